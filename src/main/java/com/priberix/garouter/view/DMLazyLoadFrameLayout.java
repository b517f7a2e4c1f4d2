/*
 * Builds its child view on first draw rather than at construction, and runs the current populator
 * once on a draw after each new populator is set. A loader must be set before the layout first
 * draws. The static maxLazyLoadCount caps loads across all instances. When it is used up, drawing
 * keeps retrying every 200 ms. clear resets the state so the next draw loads and populates again.
 */
package com.priberix.garouter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.priberix.gacommon.log.GALog;

/**
 * 在首次绘制时才加载内部View，并在设置新的数据注入器后注入数据
 */
public class DMLazyLoadFrameLayout extends FrameLayout {

    private static GALog logger = new GALog(DMLazyLoadFrameLayout.class);

    /**
     * Shared by every instance, and each load lowers it by one. Nothing in this class raises it,
     * so once it reaches zero the loads wait for other code to raise it.
     */
    public static int maxLazyLoadCount = Integer.MAX_VALUE;

    private ViewLoader viewLoader;
    private ViewPopulator populator;
    private ViewPopulator lastPopulator;

    private View innerView;

    public DMLazyLoadFrameLayout(Context context) {
        super(context);
    }

    public DMLazyLoadFrameLayout(Context context, AttributeSet set) {
        super(context, set);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (innerView == null) {
            logger.debug("innerView is null try load view => tag:%s", getTag());

            // 可加载次数已用完时不加载，延时刷新一次界面后再尝试
            if(maxLazyLoadCount <= 0) {
                // Schedules another draw, so the check runs again after 200 ms.
                this.postInvalidateDelayed(200);
                return;
            }

            maxLazyLoadCount--;

            innerView = viewLoader.loadView();
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(innerView, layoutParams);
        }

        // Compares references, so setting the same populator again does not repopulate, while a
        // new instance does.
        if (lastPopulator != populator) {
            logger.debug("populate data => tag:%s", getTag());

            populator.populate();
            lastPopulator = populator;
        }
    }

    /**
     * 当前动态加载的View,有可能还没有加载完成
     */
    public View getInnerView() {
        return innerView;
    }

    public interface ViewLoader {
        View loadView();
    }

    public interface ViewPopulator {
        void populate();
    }

    /**
     * 清理这些对象用来触发再次加载以及数据注入
     */
    public void clear() {
        // Clearing both populators here lets the next populator set after a reload run again.
        removeView(this.innerView);
        this.innerView = null;
        this.populator = null;
        this.lastPopulator = null;
    }

    /**
     * 设置View的实际动态加载器
     */
    public void setViewLoader(ViewLoader viewLoader) {
        this.viewLoader = viewLoader;
    }

    public void setViewPopulator(ViewPopulator vp) {
        this.populator = vp;
        // Requests a redraw so that dispatchDraw runs the new populator.
        this.invalidate();
    }

}
