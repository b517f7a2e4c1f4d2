/*
 * Pages full-size children vertically: child i sits at i * height + offsetY, so offsetY runs from
 * 0 down to -(childCount - 1) * height. Drags move offsetY directly. On release culCurrentPage
 * picks a page using a fixed threshold, the listener hears of a page change, and flyTo animates to
 * that page's offset in at most 0.6 s. onInterceptTouchEvent hands vertical drags to the pager
 * only when the current page's InnerScrollView cannot scroll further that way.
 */
package com.priberix.garouter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

/**
 * 竖直方向按页滑动的容器
 */
public class DMVerticalViewPager extends FrameLayout {
    /**
     * onPageWillChangeTo fires on every offset change with the page culCurrentPage would pick,
     * onPageChangeTo only on release when the page differs, and onOffsetYChangeTo with the offset
     * truncated to int.
     */
    public interface DMViewPageListener {
        void onPageWillChangeTo(int pageIndex);

        void onPageChangeTo(int pageIndex);

        void onOffsetYChangeTo(int newOffsetY);
    }

    /**
     * Static, so all instances share the value set by the latest initSelf; a drag must pass a page
     * boundary by this much to count as the next or previous page.
     */
    private static int sThresHold;
    private float offsetY;
    private DMViewPageListener listener;

    private VelocityTracker vTracker = VelocityTracker.obtain();

    public void setViewPagerListener(DMViewPageListener listener) {
        this.listener = listener;
    }

    public DMVerticalViewPager(Context context) {
        super(context);
        initSelf();
    }

    public DMVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSelf();
    }

    private void initSelf() {
        sThresHold = DMViewUtil.dip2px(60);
    }

    /**
     * With bounces off, the offset is clamped to [getMinPageOffset(), 0], e.g. with three pages
     * 1000 px tall, -2500 becomes -2000 and 50 becomes 0; children are then laid out directly.
     */
    public void setOffsetY(float offsetY) {
        if (!enableBounces) {
            float minPageOffset = getMinPageOffset();
            if (offsetY < minPageOffset) {
                offsetY = minPageOffset;
            }

            if (offsetY > 0) {
                offsetY = 0;
            }
        }

        Log.i("DMVerticalViewPager", "minPageOffset:" + getMinPageOffset() + " Height():" + getHeight() + " offsetY:" + offsetY + " touchDownOffsetY:" + touchDownOffsetY);

        this.offsetY = offsetY;
        int count = getChildCount();
        for (int idx = 0; idx < count; idx++) {
            View view = getChildAt(idx);

            int width = getWidth();
            int height = getHeight();
            int left = 0;
            int top = (int) (idx * height + offsetY);
            int right = left + width;
            int bottom = top + height;
            view.layout(left, top, right, bottom);
        }

        int pageIndex = culCurrentPage();
        if (listener != null) {
            listener.onPageWillChangeTo(pageIndex);
        }

        if (listener != null) {
            listener.onOffsetYChangeTo((int)this.offsetY);
        }
    }

    private boolean enableGesture = true;
    public void setEnableGesture(boolean enabled){
        enableGesture = enabled;
    }

    public boolean isEnableGesture() {
        return enableGesture;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With gestures disabled the pager consumes no events.
        if (!enableGesture){
            return false;
        }
        vTracker.addMovement(ev);

        //让当前View可以捕获touchMove.
        if ((!touching) && ev.getAction() == MotionEvent.ACTION_MOVE) {
            // A move arriving before any down is treated as the down so the drag is anchored where
            // the pager took over.
            ev.setAction(MotionEvent.ACTION_DOWN);
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            touching = false;
        }


        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            clearAnimation();
            touchDownPointX = ev.getX();
            touchDownPointY = ev.getY();
            touchDownOffsetY = offsetY;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float offsetY = ev.getY() - touchDownPointY;
            setOffsetY(touchDownOffsetY + offsetY);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            vTracker.computeCurrentVelocity(1000);
            float velocityY = vTracker.getYVelocity();

            float pageHeight = getHeight();
            // -offsetY % pageHeight is how far past the current page's top the view is scrolled,
            // e.g. offsetY -1300 with 1000 px pages gives 300, under half a page.
            boolean offsetInFront = (-offsetY % pageHeight < pageHeight / 2.0f);

            Log.i("velocityY", "velocityY:" + velocityY);
            // A release with no speed gets a unit speed; flyTo replaces it when it points away
            // from the target.
            if (velocityY == 0) {
                velocityY = offsetInFront ? -1 : 1;
            }

            int currentPage = culCurrentPage();
            // The target is the chosen page's offset, then clamped into the range of existing
            // pages.
            float pageOffset = getPageOffset(currentPage);
            if (currentPage != this.currentPage) {
                this.currentPage = currentPage;

                if (listener != null) {
                    listener.onPageChangeTo(currentPage);
                }
            }

            //不允许页面往下拖到空
            if (pageOffset > 0) {
                pageOffset = 0;
            }

            float minPageOffset = getMinPageOffset();
            if (pageOffset < minPageOffset) {
                pageOffset = minPageOffset;
            }
            flyTo(velocityY, pageOffset);

            vTracker.clear();
        }

        return true;
    }

    /**
     * Stacks each child at this view's full size starting from offsetY, so a normal layout pass
     * keeps the scroll position.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int viewWidth = r - l;
        int viewHeight = b - t;

        int ptr = (int) offsetY;

        int count = getChildCount();
        for (int idx = 0; idx < count; idx++) {
            View subView = getChildAt(idx);
            subView.layout(0, ptr, viewWidth, ptr + viewHeight);
            ptr = ptr + viewHeight;
        }
    }


    /**
     * Page 2 with a height of 1000 gives -2000.
     */
    public int getPageOffset(int pageIndex) {
        return -pageIndex * getHeight();
    }

    /**
     * With no children this is 0, otherwise -(count - 1) * height, e.g. -2000 for three 1000 px
     * pages.
     */
    private int getMinPageOffset() {
        int count = getChildCount();
        if (count == 0) {
            return 0;
        }
        count--;
        return -count * getHeight();
    }

    private float touchDownPointX, touchDownPointY,
            touchDownOffsetY;

    private boolean touching = false; //正处于touch事件中
    private boolean enableBounces = false;
    private int currentPage = 0;

    /**
     * A speed that points away from the target, or is zero, is replaced by a unit speed toward it.
     * The speed is then raised to at least 2 * distance / 0.6, so the uniformly decelerating
     * motion takes at most 0.6 s.
     */
    private void flyTo(double velocityIn, float endOffset) {
        double velocity = velocityIn;
        boolean velocityInFront = (velocity < 0);
        boolean endOffsetInFront = (endOffset < offsetY);
        if (endOffsetInFront != velocityInFront || velocity == 0) { // 速度方向与目标方向不一致时, 按目标方向处理
            velocity = endOffsetInFront ? -1 : 1;
        }

        clearAnimation();
        final double fromOffsetY = offsetY;
        final double toOffsetY = endOffset;
        double distance = toOffsetY - fromOffsetY;

        if (distance == 0) {
            return;
        }

        final double duration = 0.6;
        // E.g. distance -1000 and speed -500: the floor -3333 replaces it, acceleration is 5555
        // and the time is 0.6 s; a fling at -5000 keeps its speed and takes 2 * 1000 / 5000 = 0.4
        // s.
        double maxVelocity = 2 * distance / duration;
        if (Math.abs(maxVelocity) > Math.abs(velocity)) {
            velocity = velocity > 0 ? Math.abs(maxVelocity) : -Math.abs(maxVelocity);
        }

        final double initialVelocity = velocity;
        final double acceleration = -initialVelocity * initialVelocity / (2 * distance);
        final double time = (-initialVelocity / acceleration);

        Animation animation = new Animation() {
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                double currentTime = time * interpolatedTime;

                double currentOffsetY = currentTime * initialVelocity + acceleration * currentTime * currentTime / 2;
                setOffsetY((int) (fromOffsetY + currentOffsetY));
            }
        };

        animation.setDuration((long) (time * 1000));
        startAnimation(animation);
    }

    /**
     * Zero speed lets flyTo choose the direction and the slowest allowed motion, taking 0.6 s.
     */
    public void changePageTo(int pageIndex) {
        double velocity = 0.0;
        float endOffset = getPageOffset(pageIndex);
        flyTo(velocity, endOffset);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Moving up past the touch-down offset counts the next page after sThresHold: with height 1000
     * and threshold 60, offsetY -100 gives |-1000 + 60 - 100| / 1000 = 1. Moving back down from
     * -1000 to -900 gives (900 + 60) / 1000 = 0.
     */
    public int culCurrentPage() {
        int result;
        if (getHeight() == 0) {
            return 0;
        }

        int pageHeight = getHeight();
        if (offsetY <= touchDownOffsetY) { //手势方向往下
            result = (int) (Math.abs(-(pageHeight - sThresHold) + offsetY) / pageHeight);
        } else {
            result = (int) ((Math.abs(offsetY) + sThresHold) / pageHeight);
        }

        return result;
    }

    private float iDownX; //点击事件的坐标
    private float iDownY;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!enableGesture){
            return false;
        }

        // Only moves that are more vertical than horizontal are considered; others stay with the
        // children.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            iDownX = ev.getX();
            iDownY = ev.getY();
        } else {
            float offsetX = Math.abs(iDownX - ev.getX());
            float offsetY = Math.abs(iDownY - ev.getY());
            if (offsetX < offsetY){

                if (iDownY > ev.getY()){ //当前手势是手指在往上动
                    if (canScrollOver(false)){ //如果childView的scrollView已经滚动到最下面了,那么当前view就可以拦截一下, 让它滚动
                        return true;
                    }
                }

                if (iDownY < ev.getY()){ //当前手势是手指在往下动
                    if (canScrollOver(true)){ //如果childView的scrollView已经滚动到最上面了,那么当前view就可以拦截一下, 让它滚动
                        return true;
                    }
                }
            }
        }

        return false;
    }

    //toTop为true时判断是否允许继续向上滚动
    private boolean canScrollOver(boolean toTop){
        // Defaults to true, so a page without an InnerScrollView always lets the pager take
        // vertical drags; otherwise the page itself, or its descendant tagged "innerScrollView",
        // decides through isTop or isBottom.
        boolean rtn = true;
            View view = this.getChildAt(currentPage);
            if (view != null && view instanceof InnerScrollView){
                rtn = toTop ? ((InnerScrollView) view).isTop() : ((InnerScrollView) view).isBottom();
            } else if (view != null){
                InnerScrollView child = view.findViewWithTag("innerScrollView");
                if (child != null) {
                    rtn = toTop ? child.isTop() : child.isBottom();
                }
            }

        return rtn;
    }
}
