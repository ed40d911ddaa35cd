/*
 * Moves a footer bar vertically in step with an AppBarLayout in the same CoordinatorLayout.
 * Whenever the app bar moves, the footer's translation is the app bar's scroll offset scaled by
 * the ratio of the footer's height to the app bar's height, and small results get a fixed shift
 * that is reduced by the system navigation bar height.
 */
package com.pelmeto.qr.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class FooterBarBehavior extends CoordinatorLayout.Behavior<FooterBarLayout> {

    public FooterBarBehavior() {
    }

    public FooterBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FooterBarLayout child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FooterBarLayout child, View dependency) {
        int y = -dependency.getTop();

        double factor = ((double) child.getHeight() / dependency.getHeight());
        int navbarHeight = 0;

        Resources resources = parent.getContext().getResources();
        // Looks up the platform's own navigation bar height dimension; when the lookup finds
        // nothing the id is 0 and navbarHeight stays 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navbarHeight = resources.getDimensionPixelSize(resourceId);
        }

        // A footer that has no height yet is left where it is.
        if (child.getHeight() > 0) {
            // Example with no navigation bar: footer 100 px, app bar 200 px and app bar top at -80
            // give factor 0.5 and dest 40; 40 is below 50, so dest becomes 93.
            double dest = y * factor;
            if (dest < (50 - navbarHeight))
                dest += 53 - navbarHeight;
            child.setTranslationY((float) dest);
        }

        return true;
    }

}
