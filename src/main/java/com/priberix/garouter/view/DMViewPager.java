/*
 * Implements a horizontal pager that shows one full-size child per screen, placing child i at i
 * times the view width plus a shared negative offsetX. Touch handling drags offsetX with the
 * finger. On release, it picks the current or next page from the fling velocity and how far the
 * drag has gone. flyTo then animates offsetX to that page with uniform deceleration. Every offset
 * change goes through setOffsetX, which re-lays out the children, tracks the current page and
 * notifies the listener. onInterceptTouchEvent takes over horizontal drags from children.
 */
package com.priberix.garouter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

/**
 *
 * 一个ViewPager列表，一屏幕显示一个Child
 *
 */
public class DMViewPager extends FrameLayout {

    private DMViewPageListener listener;

    public void setViewPagerListener(DMViewPageListener listener){
        this.listener = listener;
    }

    public interface DMViewPageListener{
        public void onPageChangeTo(int pageIndex);
        public void onOffsetXChangeTo(int offsetX);
    }

    public DMViewPager(Context context) {
        super(context);
        initSelf();
    }

    public DMViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSelf();
    }

    private void initSelf(){

    }

    /**
     * Offset of page 0 in pixels: 0 shows the first page, and each page further right lowers it by
     * one view width.
     */
    private float offsetX;

    /**
     * 这里直接通过offsetX来控制显示哪一屏
     *
     * @param offsetX
     */
    public void setOffsetX(float offsetX) {
        // Keeps the offset between the last page's offset and 0, so no blank space shows past
        // either end.
        if (!enableBounces) {
			if (offsetX < getMinPageOffset()) {
				offsetX = getMinPageOffset();
			}
			if (offsetX > 0) {
				offsetX = 0;
			}
		}

        this.offsetX = offsetX;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childw = getWidth();
            int childh = getHeight();
            // Example: with width 1080 and offsetX -1620, child 1 spans -540 to 540, so half of it
            // is on screen.
            int left = (int) (i * childw + offsetX);
            child.layout(left, 0, left + childw, 0 + childh);
        }

        int iPage = culCurrentPage();
        // onPageChangeTo fires only when the truncated page index changes, but onOffsetXChangeTo
        // fires on every call.
        if (iPage != currentPage) {
            currentPage = iPage;
            if (listener != null) {
                listener.onPageChangeTo(iPage);
            }
        }

        if (listener != null) {
            listener.onOffsetXChangeTo((int) this.offsetX);
        }
    }

    private boolean enableGesture = true;

    public void setEnableGesture(boolean b) {
        enableGesture = b;
    }

    public boolean isEnableGesture() {
        return enableGesture;
    }

    //矫正点击的偏移
    private float touchDownPointX;
    private float touchDownPointY;
    private float touchDownOffsetX;

    private VelocityTracker vTracker = VelocityTracker.obtain();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return false;
        }

        vTracker.addMovement(event);
        // A drag that starts inside a child is taken over by onInterceptTouchEvent, so this view
        // gets no ACTION_DOWN for it. The first MOVE is turned into a DOWN so that the anchor
        // point and offset are recorded.
        if (!touching && event.getAction() == MotionEvent.ACTION_MOVE) {
            event.setAction(MotionEvent.ACTION_DOWN);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touching = false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //点击的时候，stop
            clearAnimation();

            touchDownPointX = event.getX();
            touchDownPointY = event.getY();
            touchDownOffsetX = offsetX;

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float currentX = event.getX();
            float moveX = currentX - touchDownPointX;

            // The offset follows the finger relative to where the touch began, not relative to the
            // previous event.
            setOffsetX(touchDownOffsetX + moveX);

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Velocity is in pixels per second because of the 1000 ms unit.
            vTracker.computeCurrentVelocity(1000);
            float vX = vTracker.getXVelocity();

            float w = getWidth();
            // A left fling faster than the threshold advances a page. A slow release advances only
            // if the current page is at least half scrolled off: with width 1080 and offsetX
            // -1620, -offsetX % w is 540, which is not below 540, so page 2 is chosen.
            boolean leftVol = vX < DMViewUtil.dip2px(-512);
            boolean cmpZeroVol = Math.abs(vX) < DMViewUtil.dip2px(512);
            boolean biggerThanHalf = !(-offsetX % w < w / 2);

            float target = 0;
            // A zero velocity gets a sign pointing to the nearer side, so flyTo has a direction to
            // check.
            if (vX == 0) {
                if (!biggerThanHalf) {
                    vX = -1;
                } else {
                    vX = 1;
                }
            }
            if (leftVol || (cmpZeroVol && biggerThanHalf)) {
                target = getPageOffset(culCurrentPage() + 1);
            } else {
                target = getPageOffset(culCurrentPage());
            }

            // Clamps a target past either end back to the first or last page.
            if (target > 0) {
                target = 0;
            }
            if (target < getMinPageOffset()) {
                target = getMinPageOffset();
            }

            int pageMove = 0;

            if (target < offsetX) {
                pageMove = -1;
            } else if (target == offsetX) {
                pageMove = 0;
            } else {
                pageMove = 1;
            }
            flyTo(vX, target);

            vTracker.clear();
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are laid side by side from offsetX, each the full size of the pager.
        int w = (r - l);
        int h = (b - t);

        int count = getChildCount();
        int left = (int) offsetX;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + w, h);
            left = left + w;
        }
    }

    /**
     * Example: page 2 with width 1080 gives -2160.
     */
    public int getPageOffset(int page) {
        return -page * getWidth();
    }

    private int getMinPageOffset() {
        int count = getChildCount();
        if (count == 0) {
            return 0;
        }
        return -(count - 1) * getWidth();
    }

    private boolean enableBounces = false;

    private boolean touching = false;

    private void flyTo(double endV, final float target) {
        // If the velocity is zero or points away from the target, it is replaced by a unit speed
        // toward the target, so the minimum speed below takes over.
        if ((target < offsetX) != (endV < 0) || endV == 0) {
            if (target < offsetX) {
                endV = -1;
            } else {
                endV = +1;
            }
        }
        clearAnimation();

        final double fromOffsetX = offsetX;
        double toOffsetX = target;

        double fullLen = toOffsetX - fromOffsetX;
        if (fullLen == 0) {
            return;
        }
        {
            //匀减速到达目标，初速度至少保证0.6秒内到达
            double fullLen2 = fullLen * 2;
            // With uniform deceleration to zero, the travel time is 2·distance/speed. A speed of
            // 2·distance/0.6 therefore arrives in exactly 0.6 s, and faster flings arrive sooner.
            double endV2 = fullLen2 / 0.6;
            if (Math.abs(endV2) > Math.abs(endV)) {
                //需要与初始速度方向一致
                if (endV > 0) {
                    endV = Math.abs(endV2);
                } else {
                    endV = -Math.abs(endV2);
                }
            }
            final double initialVelocity = endV;
            // Example: distance -540 at the minimum speed -1800 gives acceleration 3000 and time
            // 0.6 s; at t=0.6, dx = -1080 + 540 = -540.
            final double acceleration = -initialVelocity * initialVelocity / fullLen2;
            final double time = -initialVelocity / acceleration;

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Converts animation progress into seconds of the motion, then applies s = v·t
                    // + a·t²/2 from the starting offset.
                    double progressIndex = interpolatedTime * time;

                    double dx = initialVelocity * progressIndex + acceleration * progressIndex * progressIndex / 2;
                    int newNum = (int) (fromOffsetX + dx);
                    setOffsetX(newNum);
                }
            };
            a.setDuration((long) (time * 1000));
            startAnimation(a);
        }
    }

    public void changePageTo(int page) {
        // A zero velocity always leads to the 0.6-second minimum-speed motion. The target is not
        // clamped here.
        flyTo(0, getPageOffset(page));
    }

    private int currentPage = 0;

    public int getCurrentPage() {
        return currentPage;
    }

    public int culCurrentPage() {
        if (getWidth() == 0) {
            return 0;
        }
        // Truncates toward zero: -1620 / 1080 = 1.5 gives page 1.
        int currentPage = (int) (-offsetX / getWidth());
        return currentPage;
    }

    private float childX;
    private float childY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture) {
            return false;
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            childX = ev.getX();
            childY = ev.getY();
        } else {
            float dx = Math.abs(childX - ev.getX());
            float dy = Math.abs(childY - ev.getY());

            // Intercepts as soon as the horizontal movement since the down point exceeds the
            // vertical one, so vertical drags stay with the child.
            if (dx > dy) {
                return true;
            }
        }
        return false;
    }

}
