/*
 * Height and fade animations for views, each lasting 300 ms. expand and collapse set the view's
 * layout-param height on every frame, capped at the max_detail_layout_height dimension, while
 * fadeIn and fadeOut use the view's property animator and switch visibility around the fade.
 */
package com.pelmeto.qr.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.pelmeto.qr.R;

public class AnimationUtil {

    public static void expand(final View view, float targetHeight, Animation.AnimationListener listener) {
        // getDimension already gives pixels for the screen's density.
        float maxHeight = view.getResources().getDimension(R.dimen.max_detail_layout_height);
        // Clamp example: a 500 px target with a 400 px maximum animates only to 400.
        final float finalTargetHeight = targetHeight > maxHeight ? maxHeight : targetHeight;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height grows from 0 whatever the view's height was before; with a 400 px target
                // it is 200 at interpolatedTime 0.5. requestLayout makes each new height take
                // effect.
                view.getLayoutParams().height = (int) (finalTargetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Reports that this animation changes the view's bounds.
                return true;
            }
        };
        if (listener != null)
            a.setAnimationListener(listener);
        a.setDuration(300);
        view.startAnimation(a);
    }

    public static void collapse(final View view, float initialHeight) {
        float maxHeight = view.getResources().getDimension(R.dimen.max_detail_layout_height);
        final float finalInitialHeight = initialHeight > maxHeight ? maxHeight : initialHeight;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Shrinks from the clamped height to 0; with 400 px at interpolatedTime 0.25 the
                // height is 400 - 100 = 300. The view stays VISIBLE at height 0 afterwards.
                view.getLayoutParams().height = (int) (finalInitialHeight - (int) (finalInitialHeight * interpolatedTime));
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(300);
        view.startAnimation(a);
    }

    public static void fadeIn(final View view) {
        // Made visible first so the fade can be seen; alpha animates from whatever value it has
        // now.
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(1f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setAlpha(1f);
                    }
                });
    }

    public static void fadeOut(final View view) {
        view.animate()
                .alpha(0.0001f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setAlpha(0);
                        view.setVisibility(View.GONE);
                    }
                });
    }
}
