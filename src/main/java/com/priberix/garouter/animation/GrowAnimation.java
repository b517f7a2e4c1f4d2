/*
 * Plays a short scale-up on a view: KeyframeAnimation spreads the frames evenly over the duration,
 * and each frame scales the view about its centre.
 */
package com.priberix.garouter.animation;

import android.view.View;

/**
 * 地点生长动画
 */

public class GrowAnimation {

    /**
     * 伸缩的关键帧
     */
    private float[] keyframes = new float[]{0.86f, 0.92f, 0.98f, 1.01f, 1f};
    /**
     * With the default five frames, 1000 ms places them at 0, 250, 500, 750 and 1000 ms, rising
     * from 0.86 through a slight 1.01 overshoot to 1.
     */
    private long duration = 1000;


    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void animateView(final View view) {
        KeyframeAnimation animation = new KeyframeAnimation() {
            @Override
            protected void applyKeyframe(float time, float key) {
                view.setPivotX(view.getWidth()/2);
                view.setPivotY(view.getHeight()/2);

                view.setScaleX(key);
                view.setScaleY(key);
            }
        };
        animation.setKeyframes(keyframes);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    public void setKeyframes(float[] keyframes) {
        this.keyframes = keyframes;
    }

    public static void animate(View view) {
        GrowAnimation growAnimation = new GrowAnimation();
        growAnimation.animateView(view);
    }

    public static void animate(View view, float[] keyframess) {
        GrowAnimation growAnimation = new GrowAnimation();
        // KeyframeAnimation throws a RuntimeException when the array is null or has fewer than two
        // frames; that happens later, in animateView.
        growAnimation.setKeyframes(keyframess);
        growAnimation.animateView(view);
    }
}
