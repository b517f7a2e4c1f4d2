package com.priberix.garouter.protocol;

import android.view.View;

/**
 * A page transition. onDone runs once when it ends; cancel stops it and runs onDone at once.
 */
public interface GAPageAnimate {
    void animate(View from, View to, Runnable onDone);

    void cancel();
}
