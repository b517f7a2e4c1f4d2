package com.priberix.garouter.navigator;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.priberix.garouter.protocol.GAPageAnimate;

/**
 * Duration and interpolator shared by the slide and fade transitions.
 */
public abstract class PageAnimateBase implements GAPageAnimate {
    protected long duration = 300;
    protected Interpolator interpolator = new DecelerateInterpolator(1.4f);
}
