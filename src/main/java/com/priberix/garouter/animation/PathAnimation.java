/*
 * Plays an animation along a path: setPath measures the path once and stores its length, and on
 * each frame applyTransformation turns the interpolated time into a distance along that path,
 * looks up the point there with evaluate, and passes the point and the time to the subclass's
 * applyAnimate. setPath has to be called before the animation runs, or every frame sees a null
 * position.
 */
package com.priberix.garouter.animation;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public abstract class PathAnimation extends Animation {
    private Path path;//路径动画

    private PathMeasure pathMeasure;//path对象的管理类

    /**
     * Total path length, cached by setPath; 0 when no path is set.
     */
    private float totolLength;

    /**
     * Scratch buffer that getPosTan fills with x and y; evaluate reuses it on every frame and
     * copies it into a new PointF.
     */
    private float[] currentPosition = new float[2];/** 当前的坐标 */

    public void setPath(final Path path) {
        this.path = path;
        if (path != null) {
            /* 初始路径测量类对象 */
            pathMeasure = new PathMeasure(path, false);
        } else {
            pathMeasure = null;
        }
        // With no path the length is reset to 0, so evaluate returns null rather than using a
        // stale measure.
        if (pathMeasure != null) {
            totolLength = pathMeasure.getLength();
        } else {
            totolLength = 0;
        }
    }

    /**
     * 计算当前View的状态
     *
     * @param interpolatedTime   0 - 1
     * @param transformationMatrix View的状态变化矩阵
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformationMatrix) {
        super.applyTransformation(interpolatedTime, transformationMatrix);
        // Subclasses get the position first and then the time, so applyAnimate must handle a null
        // position when no path was set.
        PointF position = evaluate(interpolatedTime);
        applyAnimate(position, interpolatedTime);
    }

    /**
     * 估算动画的位置，继承此方法来实现自己的动画
     *
     * @param time 0 - 1
     * @return 返回view当前的位置
     */
    public PointF evaluate(float time) {
        // Time maps linearly to distance: for a length of 200 and time 0.25, the point is read 50
        // units along the path.
        float currentLen = totolLength * time;/** 当前的长度 */
        /* 获取当前坐标 */
        if (pathMeasure != null) {
            pathMeasure.getPosTan(currentLen, currentPosition, null);
            PointF point = new PointF(currentPosition[0], currentPosition[1]);
            return point;
        }
        return null;
    }

    /**
     * 执行动画
     *
     * @param position     动画位置
     * @param interpolatedTime 动画时间百分比0-1
     */
    abstract public void applyAnimate(PointF position, float interpolatedTime);
}
