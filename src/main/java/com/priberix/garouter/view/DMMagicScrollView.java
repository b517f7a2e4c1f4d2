/*
 * Animates a container between two layouts that a handler arranges, driven by a horizontal offset
 * running from 0 to a scroll length. prepareStates asks the DMMagicScrollHandler for the
 * right-hand layout and records the frame of this view and of each descendant. It then asks for
 * the left-hand layout and records the starting frames, keeping only views whose snapshots differ.
 * setOffsetX clamps the offset, then either restores a handler layout at an end or linearly
 * interpolates every kept view between its two frames. Drags set the offset directly, release
 * starts a decelerating fling to one end, and requestLayout schedules a fresh capture of both
 * states.
 */
package com.priberix.garouter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.log.GALog;

import java.util.ArrayList;

/**
 * 根据X偏移自动进行状态过渡的控件.
 */
public class DMMagicScrollView extends FrameLayout {
    private static GALog logger = new GALog(DMMagicScrollView.class);

    /**
     * Snapshot of one view as getFrame reads it: left and top relative to its parent, size, alpha
     * and visibility.
     */
    private static class DMViewState {
        public float x;
        public float y;
        public float width;
        public float height;
        public float alpha;
        public int visibity;

        public DMViewState(float x, float y, float width, float height, float alpha, int visibity) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.alpha = alpha;
            this.visibity = visibity;
        }

        /**
         * Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0; isUseless
         * relies on this comparison of position, size and alpha to drop views that would not move.
         */
        @Override
        public boolean equals(Object anObject) {
            if (null == anObject) {
                return false;
            }

            if (!(anObject instanceof DMViewState)) {
                return false;
            }

            if (this == anObject) {
                return true;
            }

            DMViewState anotherState = (DMViewState) anObject;
            if (Float.compare(x, anotherState.x) != 0) {
                return false;
            }

            if (Float.compare(y, anotherState.y) != 0) {
                return false;
            }

            if (Float.compare(width, anotherState.width) != 0) {
                return false;
            }

            if (Float.compare(height, anotherState.height) != 0) {
                return false;
            }

            if (Float.compare(alpha, anotherState.alpha) != 0) {
                return false;
            }

            return true;
        }
    }

    /**
     * Pairs a view with its left-end snapshot (fromState) and right-end snapshot (toState);
     * prepareStates fills both before setOffsetX interpolates the entry.
     */
    private static class DMMagicViewInfo {
        public View view;
        public DMViewState fromState;
        public DMViewState toState;
        public float rate;

        /**
         * Interpolates each number linearly, e.g. x from 0 to 100 at rate 0.25 gives 0 + 100 *
         * 0.25 = 25; the right and bottom edges are the interpolated position plus the
         * interpolated size, all truncated to int.
         */
        public void setRate(float rate) {
            this.rate = rate;

            float toX = fromState.x + (toState.x - fromState.x) * rate;
            float toY = fromState.y + (toState.y - fromState.y) * rate;
            float toWidth = fromState.width + (toState.width - fromState.width) * rate;
            float toHeight = fromState.height + (toState.height - fromState.height) * rate;
            float toAlpha = fromState.alpha + (toState.alpha - fromState.alpha) * rate;

            //可见性
            if (rate < 0.001) {
                // Within 0.001 of either end the exact visibility of that end is used rather than
                // the mixed one.
                view.setVisibility(fromState.visibity);
            } else if (1.0f - rate < 0.001) {
                view.setVisibility(toState.visibity);
            } else {
                view.setVisibility(getRatedVisibity());
            }

            //layout变化
            view.layout((int) toX, (int) toY, (int) (toX + toWidth), (int) (toY + toHeight));
            view.setAlpha(toAlpha);
        }

        /**
         * Mid-transition visibility is VISIBLE if either end is VISIBLE, else INVISIBLE if either
         * end is INVISIBLE, else GONE, so a view that appears or disappears stays shown for the
         * whole slide.
         */
        private int getRatedVisibity() {
            if (fromState.visibity != View.VISIBLE && toState.visibity != View.VISIBLE) {
                if (fromState.visibity == View.INVISIBLE || toState.visibity == View.INVISIBLE) {
                    return View.INVISIBLE;
                } else {
                    return View.GONE;
                }
            } else {
                return View.VISIBLE;
            }
        }

        @Override
        public String toString() {
            String toString = "";
            toString = toString + view.getClass().toString() + " fromState:" + fromState + " toState:" + toState + " rate:" + rate;
            return toString;
        }

        public boolean isUseless() {
            return fromState.equals(toState);
        }
    }


    /**
     * With no handler, prepareStates and both setup methods return early, so setOffsetX only
     * stores the offset and interpolates whatever states were captured earlier.
     */
    private DMMagicScrollHandler handler;
    public void setMagicScrollHandler(DMMagicScrollHandler handler) {
        this.handler = handler;
    }


    /**
     * Down position seen by onInterceptTouchEvent, separate from the touchDownPoint fields that
     * onTouchEvent uses.
     */
    private float iDownX; //点击事件的坐标
    private float iDownY;


    /**
     * setupLeftState and setupRightState must arrange the children for each end; the view measures
     * and lays itself out right after each call. onUpdateScrollRate gets offsetX / scrollLength,
     * from 0 to 1, on each offset change once scrollLength is positive.
     */
    public static interface DMMagicScrollHandler {
        public void setupLeftState(DMMagicScrollView holdView);

        public void setupRightState(DMMagicScrollView holdView);

        public void onUpdateScrollRate(float scrollRate);
    }

    /**
     * Set when updateStates has been posted and cleared when it runs, so several requestLayout
     * calls before the post runs lead to one capture.
     */
    private boolean requestUpdateStatus = false;
    private float offsetX = 0;
    private float scrollLength = 0;
    /**
     * Lowest fling speed in pixels per second, which bounds a fling's duration at 2 * distance /
     * minScrollV seconds.
     */
    private float minScrollV = 0;
    /**
     * Speed used by scrollToInitState and scrollToFinalState.
     */
    private float normalScrollV = 0;
    private ArrayList<DMMagicViewInfo> magicState = new ArrayList<>();
    /**
     * True while updateStates runs, so layout requests caused by the handler's changes or by the
     * end-state steps inside it do not post another capture.
     */
    private boolean updatingStatus = false;
    /**
     * Obtained once per view; it receives every event onTouchEvent sees and is cleared after each
     * release.
     */
    private VelocityTracker vTracker = VelocityTracker.obtain();

    public DMMagicScrollView(Context context) {
        super(context);
        initSelf();
    }

    public DMMagicScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSelf();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // scrollLength defaults to half the width the first time a size is known; a value already
        // given through setScrollLength is kept.
        if (scrollLength == 0) {
            scrollLength = getWidth() / 2;
        }

        // Frames depend on the view's size, so both end states are captured again whenever it
        // changes.
        if (w != oldw || h != oldh) {
            updateStates();
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();

        // Any layout request made outside a capture posts updateStates to the UI thread, so
        // changes to the children are recorded as new end states.
        if (!updatingStatus) {
            requestUpdateStatus = true;
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (requestUpdateStatus){
                        updateStates();
                    }
                }
            });
        }
    }

    private void updateStates() {
        updatingStatus = true;

        prepareStates();
        setOffsetX(offsetX);

        updatingStatus = false;
        requestUpdateStatus = false;
    }


    public void setScrollLength(float length) {
        this.scrollLength = length;
    }

    public float getScrollRate() {
        return offsetX / scrollLength;
    }

    /**
     * A non-positive scrollLength falls back to the full width; the offset is then clamped to [0,
     * scrollLength], e.g. -20 becomes 0 and 700 becomes 540 when scrollLength is 540.
     */
    public void setOffsetX(float offsetX) {
        if (scrollLength <= 0) {
            scrollLength = getWidth();
        }

        if (offsetX < 0) {
            offsetX = 0;
        }

        if (offsetX > scrollLength) {
            offsetX = scrollLength;
        }

        this.offsetX = offsetX;


        // While the view has no width, scrollLength stays 0, so the offset is stored and nothing
        // else happens.
        if (scrollLength <= 0) {
            return;
        }

        if (handler != null) {
            handler.onUpdateScrollRate(offsetX / scrollLength);
        }

        // At an end the handler's own layout is restored instead of an interpolated one, so the
        // end state is exact; the following requestLayout schedules a fresh capture.
        if (offsetX < 0.001) {

            setupLeftState();
            requestLayout();

            return;
        }

        if (scrollLength - offsetX < 0.001) {

            setupRightState();
            requestLayout();

            return;
        }

        // In between, all kept views get the same rate, e.g. offset 135 of 540 gives 0.25.
        if (magicState != null && scrollLength > 0) {
            for (final DMMagicViewInfo viewInfo : magicState) {
                viewInfo.setRate(offsetX / scrollLength);
            }
        }
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("=====MagicScrollView Debug Info Begin=====");
        for (final DMMagicViewInfo viewInfo : magicState) {
            builder.append(viewInfo);
            builder.append("\n");
        }
        builder.append("=====MagicScrollView Debug Info End=====");
        return builder.toString();
    }


    /**
     * The right state is captured first because collectToFrameForView creates the entries;
     * collectFromFrames only reads views already listed, so a view present only in the left layout
     * is not animated.
     */
    private void prepareStates() {
        if (handler == null) {
            return;
        }

        //计算右侧状态
        magicState.clear();
        setupRightState();
        collectToFrameForView(this);

        //计算左侧状态
        setupLeftState();
        collectFromFrames();

        //刷新界面
        setOffsetX(offsetX);
    }


    private void setupRightState() {
        logger.debug("setupRightState");
        if (handler == null) {
            return;
        }

        handler.setupRightState(this);
        updateLayout();
    }


    private void setupLeftState() {
        logger.debug("setupLeftState");
        if (handler == null) {
            return;
        }

        handler.setupLeftState(this);
        updateLayout();
    }

    /**
     * Measures and lays out at the current size immediately, so frames read right after a handler
     * call reflect the new arrangement instead of waiting for the next layout pass.
     */
    private void updateLayout() {
        int width = getWidth();
        int height = getHeight();
        this.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        this.layout(getLeft(), getTop(), getLeft() + width, getTop() + height);
    }

    private DMViewState getFrame(View view) {
        return new DMViewState(view.getLeft(), view.getTop(), view.getWidth(), view.getHeight(), view.getAlpha(), view.getVisibility());
    }

    /**
     * Depth-first walk that records this view first, then each descendant in child order; a
     * ViewGroup is both recorded and descended into.
     */
    private void collectToFrameForView(View view) {
        DMMagicViewInfo state = new DMMagicViewInfo();
        state.view = view;
        state.toState = getFrame(view);

        magicState.add(state);

        if (!(view instanceof ViewGroup)) {
            return;
        }

        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            collectToFrameForView(childView);
        }
    }


    /**
     * Builds a new list rather than removing while iterating; each entry takes its fromState from
     * the view's current frame, and entries whose two snapshots compare equal are dropped.
     */
    private void collectFromFrames() {
        ArrayList<DMMagicViewInfo> list = new ArrayList<>();
        for (final DMMagicViewInfo viewInfo : magicState) {
            viewInfo.fromState = getFrame(viewInfo.view);
            if (!viewInfo.isUseless()) {
                list.add(viewInfo);
            }
        }

        magicState = list;
    }

    private void initSelf() {
        minScrollV = DMViewUtil.dip2px(256);
        normalScrollV = DMViewUtil.dip2px(1500);
    }



    /**
     * Drag anchor: during a move the offset is touchDownOffsetX plus how far the finger has moved
     * in x since the down.
     */
    private float touchDownPointX, touchDownPointY,
            touchDownOffsetX; //touch信息
    private boolean touching = false; //正处于touch事件中

    /**
     * Decelerates uniformly so speed reaches zero exactly at scrollLength: acceleration is -v² /
     * (2d) and the time is 2d / v. With d = 270 and v = 540 px/s, acceleration is -540, time is 1
     * s, and the distance covered at 1 s is 540 - 270 = 270.
     */
    private void flyToRight(float velocityIn) {
        double velocity = velocityIn;
        // Speeds below minScrollV, including leftward ones, are raised to it so the fling always
        // moves right.
        if (velocity < minScrollV) {
            velocity = minScrollV;
        }

        clearAnimation();
        final double fromOffsetX = offsetX;
        final double toOffsetX = scrollLength;
        double distance = toOffsetX - fromOffsetX;

        // Already at the right end, so there is nothing to animate.
        if (distance <= 0) {
            return;
        }

        final double initialVelocity = velocity;
        final double acceleration = (-initialVelocity * initialVelocity) / (2 * (distance));
        final double time = (-initialVelocity / acceleration);

        Animation animation = new Animation() {
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The animation's interpolatedTime is scaled onto the motion time, and the
                // position follows v * t + a * t² / 2.
                double currentTime = time * interpolatedTime;

                double currentOffsetX = currentTime * initialVelocity + acceleration * currentTime * currentTime / 2;
                setOffsetX((int) (fromOffsetX + currentOffsetX));
            }
        };


        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Snaps to the exact end once the animation finishes.
                setOffsetX((int) Math.ceil(toOffsetX));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Motion time is in seconds; the animation takes milliseconds.
        animation.setDuration((long) (time * 1000));
        startAnimation(animation);
    }

    /**
     * Mirror of flyToRight with negative speeds, e.g. offset 200 and v = -400 give d = -200,
     * acceleration 400, time 1 s, and -400 + 200 = -200 covered.
     */
    private void flyToLeft(float velocityIn) {
        double velocity = velocityIn;

        // Speeds above -minScrollV, including rightward ones, become -minScrollV so the fling
        // always moves left.
        if (velocity > -minScrollV) {
            velocity = -minScrollV;
        }

        clearAnimation();
        final double fromOffsetX = offsetX;
        final double toOffsetX = 0;
        double distance = toOffsetX - fromOffsetX;

        // Already at the left end, so there is nothing to animate.
        if (distance >= 0) {
            return;
        }

        final double initialVelocity = velocity;
        final double acceleration = (-initialVelocity * initialVelocity) / (2 * (distance));
        final double time = (-initialVelocity / acceleration);

        Animation animation = new Animation() {
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                double currentTime = time * interpolatedTime;

                double currentOffsetX = currentTime * initialVelocity + acceleration * currentTime * currentTime / 2;
                setOffsetX((float) (fromOffsetX + currentOffsetX));
            }
        };


        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setOffsetX(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animation.setDuration((long) (time * 1000));
        startAnimation(animation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        vTracker.addMovement(ev);

        //让当前View可以捕获touchMove.
        if ((!touching) && ev.getAction() == MotionEvent.ACTION_MOVE) {
            // A move arriving before any down, as when onInterceptTouchEvent takes over
            // mid-gesture, is treated as the down so the drag is anchored at the current point.
            ev.setAction(MotionEvent.ACTION_DOWN);
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A new touch stops any running fling, and the drag continues from where it stopped.
            clearAnimation();
            touchDownPointX = ev.getX();
            touchDownPointY = ev.getY();
            touchDownOffsetX = offsetX;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float offsetX = ev.getX() - touchDownPointX;
            setOffsetX(touchDownOffsetX + offsetX);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            vTracker.computeCurrentVelocity(1000);
            float velocity = vTracker.getXVelocity();
            // Release rule: a rightward speed above the threshold goes right, a slow release goes
            // to the nearer end, and a fast leftward one goes left. With scrollLength 540, a slow
            // release at 300 goes right and one at 200 goes left.
            boolean velocityUp = (velocity > DMViewUtil.dip2px(256));
            boolean velocityDown = (Math.abs(velocity) < DMViewUtil.dip2px(256));
            boolean offsetInFront = offsetX < scrollLength / 2.0f;
            if (velocityUp || (velocityDown && (!offsetInFront))) { //向右速度大, 或速度小且松手点已过中线
                flyToRight(velocity);
            } else {
                flyToLeft(velocity);
            }
            vTracker.clear();
        }

        // Always consumes the event so later moves and the release keep arriving here.
        return true;
    }

    /**
     * Programmatic fling to the left end at the normal speed.
     */
    public void scrollToInitState() {
        flyToLeft(-normalScrollV);
    }

    /**
     * Programmatic fling to the right end at the normal speed.
     */
    public void scrollToFinalState() {
        flyToRight(normalScrollV);
    }

    /**
     * Takes the gesture from the children once the finger has moved more than 10 px horizontally
     * since the down and farther horizontally than vertically.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            iDownX = ev.getX();
            iDownY = ev.getY();
        } else {
            float offsetX = Math.abs(iDownX - ev.getX());
            float offsetY = Math.abs(iDownY - ev.getY());
            if (offsetX > 10 && offsetX > offsetY){
                return true;
            }
        }

        return false;
    }
}
