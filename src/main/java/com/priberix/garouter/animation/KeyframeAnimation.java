package com.priberix.garouter.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 支持关键帧动画效果
 * 在原生Animation上封装了关键帧功能，支持自定义实现该类来支持任意属性的关键帧动画
 */
public abstract class KeyframeAnimation extends Animation {
    private float[] keyframes;
    private float[] keytimes;

    public KeyframeAnimation() {
    }

    public void setKeyframes(float[] keyframess) {
        this.setKeyframes(null, keyframess);
    }

    /**
     * Requires at least two frames. With no times given, frames are spread evenly over 0..1, e.g.
     * six frames at 0, 0.2, 0.4, 0.6, 0.8 and 1. Custom times must have the same length as the
     * frames.
     */
    public void setKeyframes(float[] keytimess, float[] keyframess) {
        if (keyframess == null || keyframess.length < 2) {
            throw new RuntimeException("frames size should larger than 1");
        }

        this.keyframes = keyframess;
        if (keytimess == null) {
            keytimess = new float[this.keyframes.length];

            for(int i = 0; i < this.keyframes.length; ++i) {
                keytimess[i] = (float)i / (float)(this.keyframes.length - 1);
            }
        }

        this.keytimes = keytimess;
        if (this.keytimes.length != this.keyframes.length) {
            throw new RuntimeException("times length should equals to frames length");
        }
    }

    protected abstract void applyKeyframe(float time, float value);

    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (this.keyframes != null && this.keytimes != null) {
            // Finds the first segment whose start time is at or below the current time and whose
            // next time is at or above it, then interpolates linearly. For example, values 1 and
            // 1.2 at times 0 and 0.2 give 1.1 at time 0.1.
            for(int keyIndex = 0; keyIndex < this.keytimes.length; ++keyIndex) {
                float a = this.keytimes[keyIndex];
                float valueA = this.keyframes[keyIndex];
                float b = 1.0F;
                float valueB;
                if (keyIndex < this.keytimes.length - 1) {
                    b = this.keytimes[keyIndex + 1];
                    valueB = this.keyframes[keyIndex + 1];
                } else {
                    valueB = this.keyframes[keyIndex];
                }

                // The interval includes its end, so a time of exactly 1.0 applies the last frame.
                // Equal adjacent times form an empty interval, which keeps the division below from
                // being by zero.
                if (interpolatedTime >= a && interpolatedTime <= b && a < b) {
                    float value = valueA + (valueB - valueA) * (interpolatedTime - a) / (b - a);
                    this.applyKeyframe(interpolatedTime, value);
                    break;
                }
            }
        }
    }
}
