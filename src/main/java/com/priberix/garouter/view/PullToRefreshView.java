/*
 * A FrameLayout that lets the user drag its content down to reveal a header above it, and that
 * starts a refresh when the header is pulled far enough. The header (child 0) and the content
 * (child 1) are both positioned from one shared pixel offset, pullOffsetY. dispatchTouchEvent
 * turns a downward drag into that offset, and the expand and unexpand animations step it over
 * time. Every change passes through updatePullOffsetY, which clamps the value, lays out both views
 * and updates the header's fade, arrow and listener callbacks. A caller that gets onRefresh must
 * later call notifyDataLoaded to close the header and allow another refresh.
 */
package com.priberix.garouter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;

public class PullToRefreshView extends FrameLayout
{
    private PullToRefreshViewScrollChangeListener pullToRefreshViewScrollChangeListener;

    /**
     * Receives the clamped offset after every change, including each frame of the open and close
     * animations.
     */
    public interface PullToRefreshViewScrollChangeListener
    {
        void onScrollChange(int pullOffsetY);
    }


    /**
     * onPullBegin fires when the offset first rises above zero, and onPullEnd fires when it
     * returns to zero. onRefresh fires after the open animation finishes, but only for a release
     * that starts a new load.
     */
    public interface PullToRefreshViewListener
    {
        void onPullBegin();

        void onPullEnd();

        void onRefresh();
    }

    private PullToRefreshViewListener pullToRefreshViewListener;

    /**
     * Default arrow height and bottom gap, converted from dp to pixels. The header's onLayout
     * reads them again on each pass, so the setters below apply from the next layout.
     */
    private int arrowHeight = DMViewUtil.dip2px(30);
    private int arrowMarginBottom = DMViewUtil.dip2px(10);
    private int headerHeight = DMViewUtil.dip2px(300);

    public PullToRefreshView(Context context)
    {
        super(context);
        createInnerViews();
    }

    public PullToRefreshView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        createInnerViews();
    }

    public void setPullToRefreshViewListener(PullToRefreshViewListener  pullToRefreshViewListener)
    {
        this.pullToRefreshViewListener = pullToRefreshViewListener;
    }

    public void setPullToRefreshViewScrollChangeListener(PullToRefreshViewScrollChangeListener pullToRefreshViewScrollChangeListener)
    {
        this.pullToRefreshViewScrollChangeListener = pullToRefreshViewScrollChangeListener;
    }



    public void setArrowHeight(int arrowHeight)
    {
        this.arrowHeight = arrowHeight;
    }

    public void setArrowMarginBottom(int arrowMarginBottom)
    {
        this.arrowMarginBottom = arrowMarginBottom;
    }

    /**
     * Header drawn above the content: a stretched background bitmap or a looping GIF, with an
     * arrow near its bottom edge. It fades in and flips the arrow as the pull grows, and it sends
     * the begin and end callbacks on the transitions into and out of a pull.
     */
    private class Header extends FrameLayout
    {
        private ImageView backgroundImageView;
        private ImageView arrowImageView;
        private GifView gifView;
        private boolean isArrowDown = true;
        private int pullLength = 0;
        private Bitmap backgroundImage;
        private Bitmap arrowImage;

        private boolean pullBeginNotified = false;
        private boolean pullEndNotified = false;


        /**
         * Keeps the arrow bitmap's aspect ratio at the configured height. For example, a 40 wide
         * by 80 high bitmap gives a ratio of 2, so a height of 90 gives a width of 45. With no
         * bitmap, the width is a fixed 30 px.
         */
        private int getArrowWidth()
        {
            if(arrowImage != null)
            {
                float ratio = arrowImage.getHeight() * (1.0f) / arrowImage.getWidth();

                int arrowHeight = PullToRefreshView.this.arrowHeight;

                return (int)(arrowHeight / ratio);
            }
            return 30;

        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom)
        {
            backgroundImageView.layout(0, 0, right - left, bottom - top);
            gifView.layout(0, 0, right - left, bottom - top);

            int arrowHeight = PullToRefreshView.this.arrowHeight;
            int arrowWidth = getArrowWidth();
            // Centres the arrow horizontally and rests its bottom arrowMarginBottom above the
            // header's bottom edge, which is the edge that slides into view first.
            int arrowLeft = (int) (((right - left) / 2f) - (arrowWidth / 2));
            int arrowTop = (int) ((float) (bottom - top) - arrowMarginBottom - arrowHeight);
            arrowImageView.layout(arrowLeft, arrowTop, arrowLeft + arrowWidth, arrowTop + arrowHeight);
        }

        public Header(Context context)
        {
            super(context);
            createInnerViews();
        }

        public Header(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            createInnerViews();
        }

        private void createInnerViews()
        {
            backgroundImageView = new ImageView(getContext());
            backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(backgroundImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            gifView = new GifView(getContext());
            addView(gifView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


            arrowImageView = new ImageView(getContext());
            addView(arrowImageView);
        }

        public void setBackgroundImage(Bitmap bitmap)
        {
            gifView.setVisibility(INVISIBLE);
            backgroundImageView.setVisibility(VISIBLE);

            this.backgroundImage = bitmap;
            backgroundImageView.setImageBitmap(bitmap);
        }

        public void setBackgroundGif(InputStream inputStream)
        {
            gifView.setVisibility(VISIBLE);
            backgroundImageView.setVisibility(INVISIBLE);


            gifView.loadSrc(inputStream);
            // Keeping the first frame lets getHeaderHeight size the header from the GIF's aspect
            // ratio, the same way it does for a still background.
            backgroundImage = gifView.getFirstFrameBitmap();
        }

        public void stopAnimation()
        {
            gifView.stop();
        }

        public void startAnimation()
        {
            gifView.playLoop();
        }


        public void setArrowImage(Bitmap bitmap)
        {
            this.arrowImage = bitmap;
            arrowImageView.setImageBitmap(bitmap);

        }

        /**
         * Past half the header's height, the arrow points up to show that releasing may open the
         * header.
         */
        private boolean isPulledOut()
        {
            return pullLength > getHeight() / 2;
        }

        private boolean isPulled()
        {
            return pullLength > 0;
        }

        public void setPullLength(int length)
        {
            this.pullLength = length;

            int height = getHeight();
            int width = getWidth();
            int pulledHeight = getHeight();
            invalidate();
            // Alpha grows linearly and reaches 1 at two thirds of the header height, which is also
            // the release threshold. For a 300 px header, a 100 px pull gives 100 / 200 = 0.5.
            float ratio = length / (float) ((header.getHeight() * 2) / 3);
            setAlpha(ratio > 1? 1: ratio);

            boolean newArrowState = isPulledOut();

            // Equal values mean the arrow's direction no longer matches the pull, so it is toggled
            // and animated once. It is not restarted on every layout.
            if (newArrowState == isArrowDown)
            {
                isArrowDown = !newArrowState;

                if (isArrowDown)
                {
                    rotateArrowDown();
                } else
                {
                    rotateArrowUp();
                }
            }

            // The two flags make the callbacks edge-triggered. Begin fires once while the length
            // stays positive, end fires once while it stays at zero, and each flag is re-armed by
            // the opposite state.
            if(pullLength > 0)
            {
                if(pullBeginNotified == false)
                {
                    pullBeginNotified = true;

                    if(pullToRefreshViewListener != null)
                    {
                        pullToRefreshViewListener.onPullBegin();
                    }

                    header.startAnimation();
                }
                pullEndNotified = false;
            }else
            {
                if(pullEndNotified == false)
                {
                    pullEndNotified = true;

                    if(pullToRefreshViewListener != null)
                    {
                        pullToRefreshViewListener.onPullEnd();
                    }

                    header.stopAnimation();
                }
                pullBeginNotified = false;
            }
        }

        private void rotateArrowUp()
        {
            RotateAnimation rotateAnimation = new RotateAnimation(0, 180,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(500);
            // Fill-after holds the arrow at its final angle after the 500 ms rotation, because the
            // ImageView itself is never rotated.
            rotateAnimation.setFillAfter(true);
            arrowImageView.startAnimation(rotateAnimation);
        }

        private void rotateArrowDown()
        {
            RotateAnimation rotateAnimation = new RotateAnimation(180, 0,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(500);
            rotateAnimation.setFillAfter(true);
            arrowImageView.startAnimation(rotateAnimation);
        }

    }


    private Header header;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // With no pull, the default FrameLayout layout applies, and it keeps the header above the
        // visible area through its negative top margin.
        if (pullOffsetY > 0)
        {
            layoutMePlease(left, top, right, bottom);
        } else
        {
            super.onLayout(changed, left, top, right, bottom);
        }
    }


    private void layoutMePlease(int left, int top, int right, int bottom)
    {
        View contentView = getContentView();

        if (contentView != null)
        {
            // Moves the content down by the offset at its current size, so it slides rather than
            // shrinks.
            contentView.layout(0, pullOffsetY, 0 + contentView.getWidth(), pullOffsetY + contentView.getHeight());
        }


        int headerHeight = getHeaderHeight();
        // The header's bottom edge follows the content's top edge, so only its lower pullOffsetY
        // pixels show.
        header.layout(0, -headerHeight + pullOffsetY, right - left, pullOffsetY);
        header.setPullLength(pullOffsetY);
    }

    private int getHeaderHeight()
    {
        // The height matches the background's aspect ratio at full view width. For example, a
        // 600×300 image in a 1080 px view gives 540 px. Without a background, the height is 140
        // dp.
        if (header.backgroundImage != null)
        {
            float ratio = header.backgroundImage.getHeight() * (1.0f) / header.backgroundImage.getWidth();

            return (int) (getWidth() * ratio);
        }
        return dip2px(getContext(), 140);
    }

    private int touchSlop;

    private View getContentView()
    {
        return getChildAt(1);
    }

    /**
     * For a list, the scroll is estimated as rows above the first visible one times that row's
     * height, plus the part of it scrolled off. Position 3 with 100 px rows and top −20 gives 320,
     * which assumes equal row heights. An empty list counts as 0. Any other content must be
     * non-null here.
     */
    private int getContentViewScrollY()
    {
        View contentView = getContentView();

        if (contentView instanceof AbsListView)
        {
            final AbsListView listView = (AbsListView) contentView;

            final int firstVisiblePosition = listView.getFirstVisiblePosition();
            final View child = listView.getChildAt(0);
            if (child == null)
            {
                return 0;
            }
            return firstVisiblePosition * child.getHeight() - child.getTop();
        } else
        {
            return contentView.getScrollY();
        }
    }

    private void updatePullOffsetY(int value)
    {
        // The offset is kept between 0 and the laid-out header height, so content never slides
        // above its top or past a fully revealed header.
        if(value > header.getHeight())
        {
            value = header.getHeight();
        }
        if(value < 0)
        {
            value = 0;
        }
        // The clamp uses the height from the header's last layout, which is not yet the value
        // getHeaderHeight may give in this pass.
        pullOffsetY = value;
        layoutMePlease(0, 0, getWidth(), getHeight());
        if(pullToRefreshViewScrollChangeListener != null)
        {
            pullToRefreshViewScrollChangeListener.onScrollChange(value);
        }
    }

    public int getPullOffsetY()
    {
        return pullOffsetY;
    }

    private void unexpand(final Runnable runnable)
    {
        // Uses a plain Animation as a 400 ms per-frame ticker on this view, stepping the offset
        // from its current value to 0 with deceleration.
        final float value0 = pullOffsetY;
        final float value1 = 0;

        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                float value = value0 + (value1 - value0) * interpolatedTime;
                updatePullOffsetY((int) value);
            }
        };
        animation.setInterpolator(new DecelerateInterpolator(1.2f));
        animation.setDuration(400);
        // Touch stays off during the animation so that a drag cannot fight the animated offset.
        touchEnable = false;
        startAnimation(animation);


        // The callback runs after the animation's duration on this thread's looper, so it must be
        // called from a thread that has one. The runnable must be non-null. Touch is turned back
        // on only after the runnable returns.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                clearAnimation();
                runnable.run();
                touchEnable = true;
            }
        }, animation.getDuration());

    }

    private void expand(final Runnable runnable)
    {
        final float value0 = pullOffsetY;
        // The target is the header height at the moment the animation starts, so the open
        // animation ends at the largest offset the clamp allows.
        final float value1 = header.getHeight();

        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                float value = value0 + (value1 - value0) * interpolatedTime;
                updatePullOffsetY((int) value);
            }
        };
        animation.setInterpolator(new DecelerateInterpolator(1.2f));
        animation.setDuration(400);
        touchEnable = false;
        startAnimation(animation);

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                clearAnimation();
                runnable.run();
                touchEnable = true;
            }
        }, animation.getDuration());
    }

    private float downY = 0;
    private float downSY = 0;
    /**
     * False while an open or close animation runs. Touch is off from the start of such an
     * animation until its delayed callback finishes.
     */
    private boolean touchEnable = true;
    private int paddingTop = 0;
    private int pullOffsetY = 0;
    private int touchDownY = 0;
    private int touchDownX = 0;
    /**
     * The offset at the gesture's reference point. A positive value lets a drag on an already open
     * header continue without passing the slop test.
     */
    private int touchDownPullOffsetY = 0;
    private boolean pulling = false;
    /**
     * Set when a release starts a refresh and cleared by notifyDataLoaded, so one load gets only
     * one onRefresh.
     */
    private boolean loading = false;
    private boolean pullEnable = true;

    public void setPullEnable(boolean value)
    {
        pullEnable = value;
    }

    public boolean isPullEnable()
    {
        return pullEnable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Returning false hands these events to no child, so the content cannot scroll or be
        // tapped mid-animation.
        if (!touchEnable)
        {
            return false;
        }

        if (!pullEnable)
        {
            return super.dispatchTouchEvent(event);
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        // While the content is scrolled down, every event moves the reference point. A pull then
        // starts measuring from where the content reached its top, not from the original touch.
        if (getContentViewScrollY() > 0 || event.getAction() == MotionEvent.ACTION_DOWN)
        {
            touchDownY = y;
            touchDownX = x;
            touchDownPullOffsetY = pullOffsetY;
        } else if ((y - touchDownY > touchSlop && Math.abs(x - touchDownX) < Math.abs(y - touchDownY)) || touchDownPullOffsetY > 0)
        {
            pulling = true;
            // The finger distance is damped to 30 %. From a resting header, a 300 px drag gives a
            // 90 px offset.
            int value = (int) (touchDownPullOffsetY + (0.3f) * (y - touchDownY));
            updatePullOffsetY(value);

            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                float oldPullOffsetY = pullOffsetY;

                // For a 300 px header, a release beyond 200 px opens it. A fresh pull from rest
                // during a running load also opens it at any distance, so the header shows that
                // load again.
                boolean expanding =  pullOffsetY > (header.getHeight() * 2) / 3 || loading == true && touchDownPullOffsetY == 0;
                if (expanding)
                {
                    // A load already running is not started again.
                    final boolean wasLoading = loading;
                    loading = true;
                    expand(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (pullToRefreshViewListener != null && !wasLoading)
                            {
                                pullToRefreshViewListener.onRefresh();
                            }
                        }
                    });
                } else
                {
                    unexpand(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        }
                    });
                }

                pulling = false;
            }
            // Cancel the gesture for the children while the header is being pulled
            MotionEvent e = MotionEvent.obtain(event);
            // Children get a cancelled copy rather than the real event, so they drop any press or
            // scroll started before the pull.
            e.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(e);
            return true;
        } else
        {
            // A gesture that does not count as a pull snaps any leftover offset back to 0 at once,
            // without animation.
            if(pullOffsetY != 0)
            {
                updatePullOffsetY(0);
            }
        }

        return super.dispatchTouchEvent(event);
    }


    private void createInnerViews()
    {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // The header is added first, so it is always child 0. Its negative top margin, equal to
        // its height, places it just above the visible area until a pull lays it out.
        int height = dip2px(getContext(), 140);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        lp.topMargin = -height;
        header = new Header(getContext());

        header.setBackgroundColor(Color.RED);

        addView(header, lp);
    }

    public static int dip2px(Context context, float dipValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 to round to the nearest pixel. For example, 140 dp at density 2.75 gives 385.
        return (int) (dipValue * scale + 0.5f);
    }

    public void setHeaderBackgroundImage(Bitmap bitmap)
    {
        header.setBackgroundImage(bitmap);
    }

    public void setHeaderBackgroundGif(InputStream inputStream)
    {
        header.setBackgroundGif(inputStream);
    }


    public void setHeaderArrowImage(Bitmap bitmap)
    {
        header.setArrowImage(bitmap);
    }

    public void notifyDataLoaded()
    {
        notifyDataLoaded(null);
    }

    public void notifyDataLoaded(final Runnable runnable)
    {
        // Clearing loading first means a pull made during the close animation can start a new
        // refresh.
        loading = false;
// If the content has already scrolled away from its top, the header is closed at once without
// animation. Otherwise it animates shut, and the GIF stops and the callback runs only when that
// animation finishes.
if(getContentViewScrollY() > 0)
{
    header.stopAnimation();
    if (runnable != null)
    {
        runnable.run();
    }
    touchEnable = true;
}else
{
    unexpand(new Runnable()
    {
        @Override
        public void run()
        {
            header.stopAnimation();
            if (runnable != null)
            {
                runnable.run();
            }
        }

    });
}
    }


}
