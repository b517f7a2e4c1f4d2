/*
 * Measures a video view so the video fills the whole given area at its own aspect ratio, letting
 * one side overflow.
 */
package com.priberix.garouter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.priberix.gacommon.log.GALog;

public class DMVideoView extends VideoView {
    protected static GALog logger = new GALog(DMVideoView.class);

    public DMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // When VideoView knows the video size, super.onMeasure gives a size at the video's aspect
        // ratio, e.g. 1.78 for 16:9. In a 1080 x 1920 area (0.5625) the width becomes 1920 * 1.78,
        // about 3413, and the height stays 1920.
        float nativeRatio = getMeasuredWidth() * 1.0f / (getMeasuredHeight() * 1.0f);
        int mMeasuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mMeasuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        float sizeRatio = mMeasuredWidth / (1.0f * mMeasuredHeight);

        // 按视频原始比例放大, 使其覆盖整个可用区域
        if (nativeRatio > sizeRatio) {
            mMeasuredWidth = (int) (mMeasuredHeight * nativeRatio);
        } else {
            mMeasuredHeight = (int) (mMeasuredWidth / nativeRatio);
        }

        logger.debug("size width:%d height:%d", mMeasuredWidth, mMeasuredHeight);
        this.setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
    }
}
