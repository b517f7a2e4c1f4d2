/*
 * Slides the leaving page down off screen by its own height, while a black cover added inside the
 * page beneath fades from 40% opacity to clear to reveal it. Completion is tied to the slide's
 * end: fireCallbackOnce runs the callback and removes the cover, and cancel uses the same path.
 * getInstance hands out one shared instance whose fields each animate call overwrites.
 */
package com.priberix.garouter.navigator;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 向下滑动离开(pop_bottom)
 */
public class PageAnimatePopBottom extends PageAnimateBase {
    private Runnable callback;
    private View to;
    private View cover;
    /**
     * The view carrying the slide, kept so cancel can stop it.
     */
    private View animateHost;

    /**
     * Created lazily by the first getInstance call and reused after that.
     */
    private static PageAnimatePopBottom gInstance;

    public static PageAnimatePopBottom getInstance() {
        if (gInstance == null) {
            gInstance = new PageAnimatePopBottom();
        }
        return gInstance;
    }

    public PageAnimatePopBottom() {
    }

    @Override
    public void cancel() {
        if (animateHost != null) {
            if (animateHost.getAnimation() != null) {
                animateHost.clearAnimation();
                animateHost.setAnimation(null);
            }
        }
        fireCallbackOnce();
    }

    /**
     * The cover is removed from `to`, the group it was added to, so `to` must be a ViewGroup.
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

        // Moves vertically from 0 to the page height; for a height of 1920, the page ends 1920 px
        // lower and fully off screen.
        final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, from.getHeight());
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        from.startAnimation(animation);
        this.animateHost = from;


        // The cover matches the leaving page's size. Its view alpha stays at 1, so the
        // AlphaAnimation alone sets the visible fade from 0.4 to 0.
        cover = new View(to.getContext());
        cover.setBackgroundColor(0xFF000000);
        cover.setAlpha(1.0f);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(from.getWidth(), from.getHeight());
        ((ViewGroup) to).addView(cover, lp);

        // The cover animation has no listener; the cover is removed only through fireCallbackOnce.
        AlphaAnimation coverAnimation = new AlphaAnimation(0.4f, 0.0f);
        coverAnimation.setDuration(duration);
        coverAnimation.setInterpolator(interpolator);
        cover.startAnimation(coverAnimation);
    }
}
