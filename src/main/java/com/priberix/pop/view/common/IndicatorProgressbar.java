/*
 * Draws a grey track, a green fill and the percentage text in one onDraw pass from a single
 * progress value that updateProgress clamps to 0..100 before requesting a redraw.
 */
package com.priberix.pop.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with the percentage written at the end of the filled part.
 */
public class IndicatorProgressbar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public IndicatorProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#DDDDDD"));
        barPaint.setColor(Color.parseColor("#2E7D32"));
        textPaint.setColor(Color.parseColor("#212121"));
        // 12 sp turned into pixels, so the label follows the user's font scale.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void updateProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float barHeight = getHeight() / 4f;
        float top = (getHeight() - barHeight) / 2f;
        // The track leaves the label's width free at its right end so the text fits even at 100%;
        // e.g. width 300, text 30 and progress 50 give a track of 270 and a fill of 135, with the
        // text starting at x 135.
        float trackWidth = getWidth() - textWidth;
        float filled = trackWidth * progress / 100f;
        canvas.drawRect(0, top, trackWidth, top + barHeight, trackPaint);
        canvas.drawRect(0, top, filled, top + barHeight, barPaint);
        // Ascent is negative and descent positive, so subtracting half their sum from the centre
        // puts the text's visual middle on the bar's centre line.
        canvas.drawText(text, filled, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
