/*
 * Changes one activity's status bar through its window: translucency and icon style are bits in
 * the decor view's system UI visibility flags, and colour goes through Window.setStatusBarColor,
 * optionally animated. Each flag setter reads the current flags and changes only its own bits, so
 * the calls can come in any order without undoing each other. The two getters read the activity
 * passed to them, not the wrapped one.
 */
package com.priberix.pop.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The status bar of one activity: colour, translucency and icon style ("dark-content" or
 * "light-content"), set through the window and its decor view.
 */
public class StatusBarHelper {
    private final Activity activity;

    private StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarHelper create(Activity activity) {
        return new StatusBarHelper(activity);
    }

    /**
     * With translucent on, the content is drawn under a transparent bar.
     */
    public void setTranslucent(boolean translucent) {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        // Starting from the current flags keeps bits set elsewhere, such as the light-status-bar
        // bit.
        int flags = decor.getSystemUiVisibility();
        if (translucent) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        decor.setSystemUiVisibility(flags);
        // Turning translucency off leaves the window's colour and bar-background flag as they
        // were.
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public int getStatusBarColor(Activity activity) {
        return activity.getWindow().getStatusBarColor();
    }

    public String getStatusBarStyle(Activity activity) {
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // The light-status-bar bit means dark icons, hence "dark-content" when it is set.
        return (flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0 ? "dark-content" : "light-content";
    }

    public void setDefaultColor() {
        setColor(Color.TRANSPARENT, false);
    }

    public void setBarDarkStyle() {
        setLightStatusBarFlag(true);
    }

    public void setBarLightStyle() {
        setLightStatusBarFlag(false);
    }

    private void setLightStatusBarFlag(boolean on) {
        // The light-status-bar flag exists only from Android M, so older releases keep their icon
        // style.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void setColor(int color, boolean animated) {
        final Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (!animated) {
            window.setStatusBarColor(color);
            return;
        }
        // Interpolates ARGB from the current colour to the target over 300 ms, setting the colour
        // on each frame, so alpha fades too when starting from transparent.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), window.getStatusBarColor(), color);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                window.setStatusBarColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.setDuration(300).start();
    }
}
