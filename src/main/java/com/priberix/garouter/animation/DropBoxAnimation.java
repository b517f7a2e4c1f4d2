/*
 * Flies a round snapshot of one view along a curved path into another view, then gives the target
 * a springy scale pulse. The copy is added to a given container or to the parent of the nearest
 * GANavigator ancestor, and both centres are converted into that container's coordinates.
 * PathAnimation drives applyAnimate along a two-segment curve, moving and shrinking the copy; when
 * it ends, the copy is removed and startBoxSpringAnimation runs on the end view.
 */
package com.priberix.garouter.animation;

import android.content.Context;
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
 * 拖动至购物车特效
 */

public class DropBoxAnimation {

    /**
     * Dp 2 Px
     */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 2.0, 10.3 dp gives
        // 20.6 + 0.5 = 21.1, so 21 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static void animate(View startView, View endView) {
        animate(startView, endView, null);
    }

    public static void animate(View startView, View endView, View container) {
        DropBoxAnimation dropBoxAnimation = new DropBoxAnimation();
        dropBoxAnimation.animateDropView(startView, endView, container);
    }

    public void animateDropView(View startView, final View endView, final View containerIn) {
        if (startView == null || endView == null) {
            return;
        }

        final ViewGroup container;
        if (containerIn == null)
            container = getContainer(startView);
        else
            container = (ViewGroup) containerIn;

        // The animation is skipped when no container is given and getContainer finds no
        // GANavigator ancestor.
        if (container == null) {
            return;
        }

        final ImageView animatedView = copy(startView);
        container.addView(animatedView, new ViewGroup.LayoutParams(
                startView.getWidth(), startView.getHeight()
        ));

        animatedView.setAlpha(0.8f);

        Path path = new Path();
        // getCenter works in parent coordinates (getX/getY), so each centre is converted from its
        // parent's screen position, not the view's own.
        PointF startP = convertPoint(container, (View) startView.getParent(), getCenter(startView));
        PointF endP = convertPoint(container, (View) endView.getParent(), getCenter(endView));
        PointF controlP = new PointF();
        // The peak is 50 dp above the start when the target is lower, else 30 dp above the end;
        // start (100, 400) and end (300, 100) take the second branch, giving x = 300 - 200/4 =
        // 250.
        if (startP.y < endP.y) {
            controlP.set(startP.x + (endP.x-startP.x)/4f, startP.y - dip2px(startView.getContext(), 50));
        } else {
            controlP.set(endP.x - (endP.x-startP.x)/4f, endP.y - dip2px(startView.getContext(), 30));
        }
        path.moveTo(startP.x, startP.y);
        // The first curve climbs from the start with its control point straight above it and ends
        // at the peak; the second leaves the peak level and lands on the end centre.
        path.quadTo(startP.x, controlP.y + (startP.y - controlP.y)/2f, controlP.x, controlP.y);
        path.quadTo(endP.x - (endP.x - controlP.x)*3f/5f, controlP.y, endP.x, endP.y);

        // Smallest scale, equal to a 10 dp width: at density 2 with an 80 px wide start view, 20 /
        // 80 = 0.25.
        final float toScale = (float) dip2px(startView.getContext(), 10) /startView.getWidth();


        PathAnimation pathAnimation = new PathAnimation() {
            @Override
            public void applyAnimate(PointF currentPoint, float ratio) {
                animatedView.setX(currentPoint.x - animatedView.getWidth()/2);
                animatedView.setY(currentPoint.y - animatedView.getHeight()/2);

                animatedView.setPivotX(animatedView.getWidth()/2);
                animatedView.setPivotY(animatedView.getHeight()/2);
                float realToScane = 1 - ratio;
                if (realToScane < toScale) {
                    realToScane = toScale;
                }
                animatedView.setScaleX(realToScane);
                animatedView.setScaleY(realToScane);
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
                // Raises input to 1 + 1.1 × (input − 0.2): linear at 0.2, behind linear after it
                // (0.5 maps to about 0.40), and 0 and 1 map to themselves.
                return (float) Math.pow(input, 1 + 1.1*(input - 0.2f));
            }
        });
        pathAnimation.setPath(path);
        pathAnimation.setDuration(520);
        animatedView.startAnimation(pathAnimation);
    }

    private ImageView copy(View view) {
        // The view needs a non-zero laid-out size, since Bitmap.createBitmap rejects zero width or
        // height; the oval clip leaves the corners transparent.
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

        // Returns the parent of the nearest GANavigator at or above the view, or null if the walk
        // runs out of parents.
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
        pf.set(pointInChild.x + left - parentLeft, pointInChild.y + top - parentTop);
        return pf;
    }

    public static void startBoxSpringAnimation(final View boxView) {
        KeyframeAnimation animation = new KeyframeAnimation() {
            @Override
            protected void applyKeyframe(float time, float key) {
                boxView.setPivotX(boxView.getWidth()/2);
                boxView.setPivotY(boxView.getHeight()/2);

                boxView.setScaleX(key);
                boxView.setScaleY(key);
            }
        };
        animation.setKeyframes(new float[]{1f, 1.2f, 0.8f, 1.1f, 0.9f ,1f});
        animation.setDuration(600);
        boxView.startAnimation(animation);
    }

}
