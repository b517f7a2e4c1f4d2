/*
 * Pushes a new page up from the bottom: it slides from its full height below into place, while the
 * current page stays in place and darkens under a black cover fading from clear to 40%. The new
 * page's slide end runs fireCallbackOnce, which calls the callback and removes the cover from the
 * old page; cancel stops every animation and takes the same path.
 */
package com.priberix.garouter.navigator;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 自底向上滑动(push_top)
 */
public class PageAnimatePushTop extends PageAnimateBase {
    private Runnable callback;
    private View from;
    private View to;
    private View cover;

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
     * The cover lives inside `from`, which the cast requires to be a ViewGroup.
     */
    private void fireCallbackOnce() {
        if (callback != null) {
            callback.run();
            callback = null;
        }
        if (cover != null) {
            ((ViewGroup) from).removeView(cover);
            cover = null;
        }
    }

    @Override
    public void animate(final View from, final View to, Runnable callback) {
        this.callback = callback;
        this.from = from;
        this.to = to;

        // Moves the old page vertically from 1 px to 0, which keeps it essentially still while the
        // cover darkens it.
        final TranslateAnimation animation = new TranslateAnimation(0, 0, 1, 0);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        from.startAnimation(animation);

        cover = new View(to.getContext());
        cover.setBackgroundColor(0xFF000000);
        cover.setAlpha(1.0f);
        // Match-parent makes the cover fill the whole of the old page.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) from).addView(cover, lp);

        AlphaAnimation coverAnimation = new AlphaAnimation(0.0f, 0.4f);
        coverAnimation.setDuration(duration);
        coverAnimation.setInterpolator(interpolator);
        cover.startAnimation(coverAnimation);

        // Starts a full height below (1920 for a height of 1920) and ends in place.
        final TranslateAnimation animation2 = new TranslateAnimation(0, 0, to.getHeight(), 0);
        animation2.setDuration(duration);
        animation2.setInterpolator(interpolator);
        // This is the only listener, so the end of the incoming slide completes the transition.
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
