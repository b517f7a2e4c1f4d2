/*
 * Slides views 50 dp into place as list positions are reported, keeping the last position and
 * direction between calls. Moving to a lower position only records it, and a repeated position
 * reuses the last direction.
 */
package com.priberix.garouter.animation;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.priberix.garouter.view.DMViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 翻牌效果
 *
 */

public class FlipAnimation {
    private long duration = 600; // 动画时长
    private int lastCellPosition = 0; // 记录上次的位置
    private boolean directionDown = true; // 记录最近滚动方向

    public FlipAnimation(long duration) {
        this.duration = duration;
    }

    /**
     * @param animateViews 是否真正执行动画
     */
    public void animate(List<View> views, int position, boolean animateViews) {
        // A lower position updates the state without animating, so after a backward step, a call
        // with that same position slides in from above.
        if (position < lastCellPosition) {
            directionDown = false;
            lastCellPosition = position;
            return;
        }
        if (position > lastCellPosition) {
            directionDown = true;
        }

        if (animateViews) {
            // A positive offset starts the view below its place: going from position 3 to 5 sets
            // directionDown and slides each view up.
            float fromYDelta = (directionDown ? 1 : -1) * DMViewUtil.dip2px(50);
            TranslateAnimation translateAnimation = new TranslateAnimation(0,0,fromYDelta, 0);
            translateAnimation.setDuration(duration);
            // One TranslateAnimation instance is shared by all views in the list.
            for (View view : views) {
                view.startAnimation(translateAnimation);
            }
        }
        lastCellPosition = position;
    }

    public void animate(View view, int position) {
        animate(view, position, true);
    }

    /**
     * @param animateViews 是否真正执行动画
     */
    public void animate(View view, int position, boolean animateViews) {
        List<View> list = new ArrayList<View>();
        list.add(view);
        animate(list, position, animateViews);
    }
}
