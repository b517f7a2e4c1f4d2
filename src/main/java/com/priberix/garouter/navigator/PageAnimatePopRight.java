/*
 * Reverses a push: the leaving page slides right by its full width, and the page beneath slides in
 * from the left and starts darkened under a black cover that fades from 40% to clear. Only the
 * incoming slide has an end listener; there, fireCallbackOnce runs the callback and removes the
 * cover. cancel stops all three animations and takes the same path. getInstance returns one shared
 * instance whose fields are overwritten by each animate call.
 */
package com.priberix.garouter.navigator;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class PageAnimatePopRight extends PageAnimateBase {
    private Runnable callback;
    private View to;
    private View from;
    /**
     * Dimming view added into `to` for the length of the transition.
     */
    private View cover;

    private static PageAnimatePopRight gInstance;

    public static PageAnimatePopRight getInstance() {
        if (gInstance == null) {
            gInstance = new PageAnimatePopRight();
        }
        return gInstance;
    }

    @Override
    public void cancel() {
        if (from != null) {
            from.clearAnimation();
            from.setAnimation(null);
        }
        if (to != null) {
            to.clearAnimation();
            to.setAnimation(null);
        }
        if (cover != null) {
            cover.clearAnimation();
            cover.setAnimation(null);
        }
        fireCallbackOnce();
    }

    /**
     * The cover lives inside `to`, which the cast requires to be a ViewGroup.
     */
    private void fireCallbackOnce() {
        if (callback != null) {
            callback.run();
            callback = null;
        }
        if (cover != null) {
            ((ViewGroup) to).removeView(cover);
            cover = null;
        }
    }

    @Override
    public void animate(final View from, final View to, Runnable callback) {
        this.callback = callback;
        this.to = to;
        this.from = from;

        // Slides right by the page width: for 1080, from 0 to 1080 px.
        TranslateAnimation animation = new TranslateAnimation(0, from.getWidth(), 0, 0);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        from.startAnimation(animation);

        // The cover is sized to the leaving page, and the animation fades it from 0.4 to 0 while
        // its view alpha stays 1.
        cover = new View(to.getContext());
        cover.setBackgroundColor(0xFF000000);
        cover.setAlpha(1.0f);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(from.getWidth(), from.getHeight());
        ((ViewGroup) to).addView(cover, lp);

        AlphaAnimation coverAnimation = new AlphaAnimation(0.4f, 0.0f);
        coverAnimation.setDuration(duration);
        coverAnimation.setInterpolator(interpolator);
        cover.startAnimation(coverAnimation);

        TranslateAnimation animation2;
        // On API 21 and above the page beneath moves only a third of its width (−360 for 1080, so
        // a parallax effect); below that it enters from a full width to the left.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animation2 = new TranslateAnimation(-to.getWidth() / 3, 0, 0, 0);
        } else {
            animation2 = new TranslateAnimation(-to.getWidth(), 0, 0, 0);
        }
        animation2.setDuration(duration);
        animation2.setInterpolator(interpolator);
        // All three animations share the same duration, so this end marks the end of the whole
        // transition.
        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fireCallbackOnce();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        to.startAnimation(animation2);
    }
}
