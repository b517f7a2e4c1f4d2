/*
 * Runs a shared-element page transition. Both whole pages cross-fade over DURATION ms. Each page
 * can expose a keyed map of elements through GAMagicMoveSet; for every key whose value is non-null
 * in both maps, the old and new elements then move, scale and flip 180 degrees into each other's
 * place. Every view that gets an animation is recorded in animatedViewList so cancel can detach
 * them all. The caller's callback is attached only to the incoming page's fade.
 */
package com.priberix.garouter.navigator;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.priberix.garouter.protocol.GAMagicMoveSet;
import com.priberix.garouter.protocol.GAPageAnimate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局按钮跳转新页面效果
 */
public class PageAnimateMagicMove implements GAPageAnimate {

    /**
     * Length in ms of the fades and of every element animation.
     */
    private static final long DURATION = 400;
    /**
     * Factor for DecelerateInterpolator; values above 1 make the slowdown at the end stronger.
     */
    private static final float FACTOR = 1.4f;

    /**
     * Every view given an animation by this instance; cancel empties it.
     */
    private ArrayList<View> animatedViewList = new ArrayList<>();
    private Runnable callback;

    public PageAnimateMagicMove() {
    }

    @Override
    public void animate(View activity_from, final View activity_to, final Runnable callback) {

        // Sizes and lays out the incoming page to the outgoing page's dimensions now, because the
        // element sizes and screen positions read below must be valid before the first frame.
        int width = activity_from.getWidth();
        int height = activity_from.getHeight();
        activity_to.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        activity_to.layout(0, 0, width, height);
        // Order matters: startAlphaAnimation overwrites this.callback each time, so the call with
        // null must come first and the one with the real callback last.
        startAlphaAnimation(activity_from, 1, 0, DURATION, null);
        startAlphaAnimation(activity_to, 0, 1, DURATION, callback);

        Map<String, Object> f = null;
        if (activity_from instanceof GAMagicMoveSet) {
            f = ((GAMagicMoveSet) activity_from).magicMoveSet();
        }

        Map<String, Object> t = null;
        if (activity_to instanceof GAMagicMoveSet) {
            t = ((GAMagicMoveSet) activity_to).magicMoveSet();
        }

        // If either page supplies no map, only the cross-fade runs, and the callback still fires
        // when the incoming fade ends.
        if (f == null || t == null) {
            return;
        }

        HashMap<String, MagicCell> magicCellMap = new HashMap<>();
        // Pairs are matched by key: keys found only in the incoming map are ignored, and pairs
        // with a null value on either side are skipped.
        for (Map.Entry<String, Object> entry : f.entrySet()) {
            String key = entry.getKey();
            Object objFrom = entry.getValue();
            Object objTo = t.get(key);

            if (objFrom == null || objTo == null)
                continue;

            MagicCell magicCell = new MagicCell();
            magicCell.key = key;
            magicCell.fromView = objFrom;
            magicCell.toView = objTo;
            magicCellMap.put(key, magicCell);
        }

        // 启动 magic move 动画
        for (Map.Entry<String, MagicCell> entry : magicCellMap.entrySet()) {
            MagicCell magicCell = entry.getValue();

            // The old element starts in place and moves to where the new one sits, growing to the
            // new one's size while turning from 0 to 180 degrees. For example, old at screen x 100
            // with width 50 and new at x 300 with width 100: it translates by 200 and scales from
            // 1 to 2.
            this.startTranlateAndScaleAnimation(
                    magicCell.getFromView(),
                    magicCell.getFromSourceLocation(),
                    magicCell.getFromTargetLocation(),
                    0,
                    magicCell.getNeedRotate3DByX(),
                    magicCell.getNeedRotate3DByY(),
                    1,
                    magicCell.getFromScaleX(),
                    1,
                    magicCell.getFromScaleY(),
                    DURATION);

            // The new element starts at the old one's offset and size (−200 and 0.5 in the example
            // above) and ends at its own place at full size, turning from −180 to 0 so it finishes
            // face-on.
            this.startTranlateAndScaleAnimation(
                    magicCell.getToView(),
                    magicCell.getToSourceLocation(),
                    magicCell.getToTargetLocation(),
                    -180,
                    magicCell.getNeedRotate3DByX(),
                    magicCell.getNeedRotate3DByY(),
                    magicCell.getToScaleX(),
                    1,
                    magicCell.getToScaleY(),
                    1,
                    DURATION);
        }
    }

    /**
     * Detaches every recorded animation and empties the list so a later run starts clean, then
     * runs the callback if the fade end has not already done so.
     */
    @Override
    public void cancel() {
        for (View view : animatedViewList) {
            view.setAnimation(null);
        }
        animatedViewList.clear();
        fireCallbackOnce();
    }

    /**
     * Nulling after the run keeps the callback from firing twice when cancel and the animation end
     * both happen.
     */
    private void fireCallbackOnce() {
        if (callback != null) {
            callback.run();
            callback = null;
        }
    }

    /**
     * Records the view, and adds an end listener only when a callback is given.
     */
    private void startAlphaAnimation(View view, float fromAlpha, float toAlpha, long duration, Runnable callback) {
        animatedViewList.add(view);
        this.callback = callback;
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setInterpolator(getInterpolator());
        if (callback != null) {
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    fireCallbackOnce();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        view.startAnimation(alphaAnimation);
    }

    /**
     * Returns a new interpolator on each call, so no interpolator instance is shared between
     * animations.
     */
    private Interpolator getInterpolator() {
        return new DecelerateInterpolator(FACTOR);
    }

    /**
     * Combines scale, 3D flip and translation in one set that uses the set's interpolator. The
     * ScaleAnimation has no pivot, so it scales about the view's top-left corner. The translation
     * is in pixels relative to the view's own position.
     */
    private void startTranlateAndScaleAnimation(View view, Point from, Point to, float startDegress, boolean axisX, boolean axisY, float scaleFormX, float scaleToX, float scaleFromY, float scaleTonY, long duration) {
        animatedViewList.add(view);
        AnimationSet set = new AnimationSet(true);
        set.setDuration(duration);
        set.setInterpolator(getInterpolator());

        ScaleAnimation sa = new ScaleAnimation(scaleFormX, scaleToX, scaleFromY, scaleTonY);
        sa.setDuration(duration);
        set.addAnimation(sa);

        // The flip turns about the view's centre, found by integer division of its size; a depth
        // of 0 and reverse false mean there is no z movement.
        Rotate3dAnimation rotation3d = new Rotate3dAnimation(
                axisX,
                axisY,
                startDegress,
                startDegress + 180,
                view.getWidth() / 2,
                view.getHeight() / 2,
                0,
                false);
        set.addAnimation(rotation3d);

        TranslateAnimation transAnim = new TranslateAnimation(from.x, to.x, from.y, to.y);
        transAnim.setDuration(duration);
        set.addAnimation(transAnim);

        view.startAnimation(set);
    }

    /**
     * Rotates the view in 3D with a Camera about the X and/or Y axis by degrees that change
     * linearly with time, pivoting at a given centre.
     */
    public class Rotate3dAnimation extends Animation {
        private final boolean mAxisX;
        private final boolean mAxisY;
        private final float mFromDegrees;
        private final float mToDegrees;
        private final float mCenterX;
        private final float mCenterY;
        private final float mDepthZ;
        private final boolean mReverse;
        /**
         * Made in initialize, which the framework calls before applyTransformation reads it.
         */
        private Camera mCamera;

        public Rotate3dAnimation(boolean axisX, boolean axisY, float fromDegrees, float toDegrees,
                                 float centerX, float centerY, float depthZ, boolean reverse) {
            mAxisX = axisX;
            mAxisY = axisY;
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mCenterX = centerX;
            mCenterY = centerY;
            mDepthZ = depthZ;
            mReverse = reverse;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            mCamera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float fromDegrees = mFromDegrees;
            // Linear in time: from −180 to 0, the angle at time 0.5 is −90, which shows the view
            // edge-on.
            float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);

            final float centerX = mCenterX;
            final float centerY = mCenterY;
            final Camera camera = mCamera;

            final Matrix matrix = t.getMatrix();

            // save and restore stop the camera's rotation from building up over successive frames.
            camera.save();
            // When reversed, the depth grows from 0 to mDepthZ over time; otherwise it starts at
            // mDepthZ and returns to 0.
            if (mReverse) {
                camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
            } else {
                camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
            }
            // If both flags are set the view turns about both axes; if neither is set, only the
            // depth changes.
            if (mAxisX) {
                camera.rotateX(degrees);
            }
            if (mAxisY) {
                camera.rotateY(degrees);
            }

            camera.getMatrix(matrix);
            camera.restore();

            // Moves the pivot from the top-left corner to the centre, so the flip turns about the
            // middle of the view.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }


    private static class Rect {
        public int x;
        public int y;
        public int width;
        public int height;
    }

    /**
     * Holds one matched pair from the two pages' maps. Each value may be a View or a
     * MagicMoveCell, and the getters reduce both kinds to a View.
     */
    private static class MagicCell {
        public Object fromView;
        public Object toView;
        public String key;

        /**
         * The old element's flag wins when it is a MagicMoveCell; the result is false when neither
         * side is one.
         */
        public boolean getNeedRotate3DByX() {
            if (fromView instanceof MagicMoveCell) {
                return ((MagicMoveCell) fromView).isRotate3DByX();
            } else if (toView instanceof MagicMoveCell) {
                return ((MagicMoveCell) toView).isRotate3DByX();
            }
            return false;
        }

        public boolean getNeedRotate3DByY() {
            if (fromView instanceof MagicMoveCell) {
                return ((MagicMoveCell) fromView).isRotate3DByY();
            } else if (toView instanceof MagicMoveCell) {
                return ((MagicMoveCell) toView).isRotate3DByY();
            }
            return false;
        }

        /**
         * Returns null when the value is neither a View nor a MagicMoveCell.
         */
        public View getFromView() {
            if (fromView instanceof View) {
                return ((View) fromView);
            } else if (fromView instanceof MagicMoveCell) {
                return ((MagicMoveCell) fromView).getView();
            }
            return null;
        }

        public View getToView() {
            if (toView instanceof View) {
                return ((View) toView);
            } else if (toView instanceof MagicMoveCell) {
                return ((MagicMoveCell) toView).getView();
            }
            return null;
        }

        /**
         * Each element's start or end is its own position, so that point is (0, 0) in translation
         * terms.
         */
        public Point getFromSourceLocation() {
            return new Point(0, 0);
        }

        /**
         * The new element's screen position minus the old one's, which is the offset the old
         * element must travel.
         */
        public Point getFromTargetLocation() {
            return convertLocation(getToView(), getFromView());
        }

        public Point getToSourceLocation() {
            return convertLocation(getFromView(), getToView());
        }

        public Point getToTargetLocation() {
            return new Point(0, 0);
        }

        /**
         * A plain float ratio of the sizes, for example 100 / 50 = 2; a zero-width old view makes
         * it infinite or NaN rather than throwing.
         */
        public float getFromScaleX() {
            return (1.0f * getToView().getWidth()) / getFromView().getWidth();
        }

        public float getFromScaleY() {
            return (1.0f * getToView().getHeight()) / getFromView().getHeight();
        }

        public float getToScaleX() {
            return (1.0f * getFromView().getWidth()) / getToView().getWidth();
        }

        public float getToScaleY() {
            return (1.0f * getFromView().getHeight()) / getToView().getHeight();
        }

        /**
         * Returns source minus destination in screen coordinates. The one array is reused for both
         * reads, so each value is copied out before the second call overwrites it.
         */
        private static Point convertLocation(View source, View destination) {

            int[] coord = new int[2];

            source.getLocationOnScreen(coord);
            int srcX = coord[0];
            int srcY = coord[1];

            destination.getLocationOnScreen(coord);
            int destX = coord[0];
            int destY = coord[1];

            return new Point(
                    srcX - destX,
                    srcY - destY);
        }
    }
}
