/*
 * Plays a scale pulse on a view, passing KeyframeAnimation a frame list that overshoots and
 * settles back to 1. The animation starts on the UI thread after a random delay, so several views
 * pulsing together fall out of step.
 */
package com.priberix.garouter.animation;

import android.view.View;

import com.priberix.gacommon.base.ThreadUtils;

import java.util.Random;

public class BubbleAnimation {

    /**
     * 伸缩的关键帧
     */
    private float[] keyframes = new float[]{1f, 1.2f, 0.8f, 1.1f, 0.9f ,1f};
    /**
     * 多个view同时动画时,错开动画时间
     */
    private int nextRandom = 500;
    private boolean fillAfter = false;
    private long beginTime = System.currentTimeMillis();
    /**
     * With the default six frames spaced evenly by KeyframeAnimation, 1200 ms puts one frame every
     * 240 ms.
     */
    private long duration = 1200;

    public void setNextRandom(int nextRandom) {
        this.nextRandom = nextRandom;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFillAfter(boolean fillAfter) {
        this.fillAfter = fillAfter;
    }

    public void animateView(final View view) {
        if (view == null)
            return;

        KeyframeAnimation animation = new KeyframeAnimation() {
            @Override
            protected void applyKeyframe(float time, float key) {
                // The pivot is set on every frame, so the view scales about its centre at its
                // current size.
                view.setPivotX(view.getWidth()/2);
                view.setPivotY(view.getHeight()/2);

                view.setScaleX(key);
                view.setScaleY(key);
            }
        };
        animation.setKeyframes(keyframes);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);

        // The delay is drawn from 0 to nextRandom minus 1 ms, 0 to 499 with the default; a value
        // of zero or below starts at once, since Random.nextInt rejects a bound that is not
        // positive.
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(animation);
            }
        }, nextRandom<=0? 0: new Random().nextInt(nextRandom));
    }

    public void setKeyframes(float[] keyframes) {
        this.keyframes = keyframes;
    }

    public static void animate(View view) {
        BubbleAnimation bubbleAnimation = new BubbleAnimation();
        // nextInt() % 500 ranges from -499 to 499, because Java's remainder keeps the sign of the
        // dividend.
        bubbleAnimation.setBeginTime(System.currentTimeMillis() + (new Random().nextInt())%500);
        bubbleAnimation.animateView(view);
    }

    public static void animate(View view, float[] keyframess) {
        BubbleAnimation bubbleAnimation = new BubbleAnimation();
        bubbleAnimation.setKeyframes(keyframess);
        bubbleAnimation.setBeginTime(System.currentTimeMillis() + (new Random().nextInt())%500);
        bubbleAnimation.animateView(view);
    }
}
