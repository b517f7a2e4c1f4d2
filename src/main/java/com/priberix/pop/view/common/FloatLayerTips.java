package com.priberix.pop.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tip shown floating under the action bar.
 */
public class FloatLayerTips extends TextView {

    public FloatLayerTips(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
