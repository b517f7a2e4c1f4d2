/*
 * A RelativeLayout that notifies a single optional listener after every layout pass, which serves
 * as the hook for soft keyboard changes. The listener gets no arguments and must read any state it
 * needs itself. onMeasure and onSizeChanged only delegate to the superclass.
 */
package com.priberix.pop.page.web;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 拥有键盘状态监听的相对布局
 */
public class KeyboardRelativeLayout extends RelativeLayout {

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The listener runs after super.onLayout, so child positions are final; when no listener
        // is set, the call is skipped.
        super.onLayout(changed, l, t, r, b);
        if (mSoftKeyboardListener != null) {
            mSoftKeyboardListener.onSoftKeyboardChange();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 软键盘状态的回调接口
     */
    public interface OnSoftKeyboardListener {
        public void onSoftKeyboardChange();
    }

    private OnSoftKeyboardListener mSoftKeyboardListener;

    /**
     * 设置键盘状态回调监听器
     */
    public void setSoftKeyboardListener(OnSoftKeyboardListener softKeyboardListener) {
        // Replaces any earlier listener; passing null stops notifications.
        mSoftKeyboardListener = softKeyboardListener;
    }
}
