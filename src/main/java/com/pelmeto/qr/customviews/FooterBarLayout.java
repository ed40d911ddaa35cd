/*
 * A FrameLayout that CoordinatorLayout pairs with FooterBarBehavior by default, so it follows the
 * app bar without a behavior set in layout XML. Each constructor makes it clickable, so touches on
 * it are consumed instead of reaching the views beneath.
 */
package com.pelmeto.qr.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

@CoordinatorLayout.DefaultBehavior(FooterBarBehavior.class)
public class FooterBarLayout extends FrameLayout {
    public FooterBarLayout(Context context) {
        super(context);
        setClickable(true);
    }

    public FooterBarLayout(Context context, AttributeSet attr) {
        super(context, attr);
        setClickable(true);
    }

    public FooterBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }
}
