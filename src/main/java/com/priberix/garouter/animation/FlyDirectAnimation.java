/*
 * Sends a round snapshot of a view in a straight line to another view, fading in and out and
 * shrinking as it goes, then gives the target a springy scale pulse. The static animate passes no
 * container, so the copy goes into the parent of the nearest GANavigator ancestor. Both centres
 * are converted into that parent's coordinates, and PathAnimation drives applyAnimate along the
 * line. When the animation ends, the copy is removed before the pulse starts.
 */
package com.priberix.garouter.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.priberix.garouter.navigator.GANavigator;

/**
 * 点击成为至购物车特效
 */

public class FlyDirectAnimation {

    public static void animate(View startView, View endView) {
        FlyDirectAnimation flyDirectAnimation = new FlyDirectAnimation();
        flyDirectAnimation.animateUpDropView(startView, endView, null);
    }

    public void animateUpDropView(View startView, final View endView, final View containerIn) {
        if (startView == null || endView == null) {
            return;
        }

        final ViewGroup container;
        if (containerIn == null)
            container = getContainer(startView);
        else
            container = (ViewGroup) containerIn;

        if (container == null) {
            return;
        }

        final ImageView animatedView = copy(startView);
        container.addView(animatedView, new ViewGroup.LayoutParams(
                startView.getWidth(), startView.getHeight()
        ));

        Path path = new Path();
        // Centres come from getX/getY, which are relative to each view's parent, so they are
        // converted from the parent's screen position into the container's.
        PointF startP = convertPoint(container, (View) startView.getParent(), getCenter(startView));
        PointF endP = convertPoint(container, (View) endView.getParent(), getCenter(endView));

        path.moveTo(startP.x, startP.y);
        path.lineTo(endP.x, endP.y);

        PathAnimation pathAnimation = new PathAnimation() {
            @Override
            public void applyAnimate(PointF currentPoint, float ratio) {
                animatedView.setX(currentPoint.x - animatedView.getWidth()/2);
                animatedView.setY(currentPoint.y - animatedView.getHeight()/2);

                animatedView.setPivotX(animatedView.getWidth()/2);
                animatedView.setPivotY(animatedView.getHeight()/2);

                // The scale falls all the way to 0 as ratio reaches 1, with no lower clamp.
                animatedView.setScaleX(1f - ratio);
                animatedView.setScaleY(1f - ratio);

                // Alpha peaks at the midpoint: ratio 0 and 1 give 0, ratio 0.25 gives 0.5, and
                // ratio 0.5 gives 1.
                animatedView.setAlpha(1 - Math.abs(ratio*2 - 1));
            }
        };
        pathAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.removeView(animatedView);
                startBoxSpringAnimation(endView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        pathAnimation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // An exponent of 1 + 1.1 × (input − 0.2) leaves 0.2 unchanged, lags linear after
                // it (0.5 maps to about 0.40) and maps 1 to 1.
                return (float) Math.pow(input, 1 + 1.1*(input - 0.2f));
            }
        });
        pathAnimation.setPath(path);
        pathAnimation.setDuration(600);
        animatedView.startAnimation(pathAnimation);
    }

    private ImageView copy(View view) {
        // Needs a laid-out view with non-zero size, since Bitmap.createBitmap rejects zero
        // dimensions; corners outside the oval clip stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        path.addOval(new RectF(0, 0, view.getWidth(), view.getHeight()), Path.Direction.CCW);
        canvas.clipPath(path);
        view.draw(canvas);
        ImageView imageView = new ImageView(view.getContext());
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    private ViewGroup getContainer(View view) {
        if (view == null)
            return null;

        // The first GANavigator met on the way up decides the container, which is its own parent
        // cast to ViewGroup.
        if (view instanceof GANavigator)
            return (ViewGroup) view.getParent();

        return getContainer((View) view.getParent());
    }

    private PointF getCenter(View view) {
        return new PointF(getCenterX(view), getCenterY(view));
    }

    private float getCenterX(View view) {
        return view.getX() + view.getWidth()/2;
    }

    private float getCenterY(View view) {
        return view.getY() + view.getHeight()/2;
    }

    private PointF convertPoint(View container, View from, PointF pointInChild) {
        int [] viewLocation = new int[2];
        from.getLocationOnScreen(viewLocation);
        int left = viewLocation[0],top = viewLocation[1];
        container.getLocationOnScreen(viewLocation);
        int parentLeft = viewLocation[0], parentTop = viewLocation[1];
        PointF pf = new PointF();
        // For a parent at screen (0, 200), a container at (0, 80) and a centre of (50, 30), the
        // result is (50, 150).
        pf.set(pointInChild.x + left - parentLeft, pointInChild.y + top - parentTop);
        return pf;
    }

    private void startBoxSpringAnimation(final View boxView) {
        KeyframeAnimation animation = new KeyframeAnimation() {
            @Override
            protected void applyKeyframe(float time, float key) {
                boxView.setPivotX(boxView.getWidth()/2);
                boxView.setPivotY(boxView.getHeight()/2);

                boxView.setScaleX(key);
                boxView.setScaleY(key);
            }
        };
        // Six evenly spaced frames over 600 ms swell to 1.2, dip to 0.8 and settle back at 1, one
        // frame every 120 ms.
        animation.setKeyframes(new float[]{1f, 1.2f, 0.8f, 1.1f, 0.9f ,1f});
        animation.setDuration(600);
        boxView.startAnimation(animation);
    }
}
