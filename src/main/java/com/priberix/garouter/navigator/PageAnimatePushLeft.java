/*
 * Pushes a new page in from the right: the current page slides left while a black cover added
 * inside it fades from clear to 40%, and the new page slides in from its full width off screen.
 * Completion is tied to the new page's slide: fireCallbackOnce runs the callback and removes the
 * cover from the old page. cancel stops all three animations and takes the same path.
 */
package com.priberix.garouter.navigator;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 向左滑动(push_left)
 */
public class PageAnimatePushLeft extends PageAnimateBase {
    private Runnable callback;
    private View from;
    private View to;
    /**
     * Dimming view added into `from`; it is removed in fireCallbackOnce.
     */
    private View cover;

    @Override
    public void cancel() {
        if (from != null) {
            from.clearAnimation();
            from.setAnimation(null);
        }
        if (cover != null) {
            cover.clearAnimation();
            cover.setAnimation(null);
        }
        if (to != null) {
            to.clearAnimation();
            to.setAnimation(null);
        }
        fireCallbackOnce();
    }

    /**
     * The cover was added to `from`, so it is removed from there, which requires `from` to be a
     * ViewGroup.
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

        TranslateAnimation animation;
        // On API 21 and above the old page moves only a third of its width (to −360 for 1080);
        // below that it moves a full width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animation = new TranslateAnimation(0, -from.getWidth() / 3, 0, 0);
        } else {
            animation = new TranslateAnimation(0, -from.getWidth(), 0, 0);
        }
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        from.startAnimation(animation);

        cover = new View(to.getContext());
        cover.setBackgroundColor(0xFF000000);
        cover.setAlpha(1.0f);
        // Match-parent makes the cover fill the whole of the old page.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) from).addView(cover, lp);

        // Darkens from 0 to 0.4, the reverse of the pop animations, so the old page dims as it is
        // covered.
        AlphaAnimation coverAnimation = new AlphaAnimation(0.0f, 0.4f);
        coverAnimation.setDuration(duration);
        coverAnimation.setInterpolator(interpolator);
        cover.startAnimation(coverAnimation);

        // Starts a full width to the right (1080 for a width of 1080) and ends in place.
        TranslateAnimation animation2 = new TranslateAnimation(to.getWidth(), 0, 0, 0);
        animation2.setDuration(duration);
        animation2.setInterpolator(interpolator);
        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e("PageAni", "PushLeft end callback");
                fireCallbackOnce();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        to.startAnimation(animation2);
    }
}
