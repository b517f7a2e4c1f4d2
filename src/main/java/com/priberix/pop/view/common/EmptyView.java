/*
 * Inflates a placeholder layout into itself and keeps references to its image, two texts, button
 * and spinner. showProgress hides everything but the spinner; hideProgress brings back only the
 * image and main text, so the sub-text and button stay hidden until callers show them again, the
 * button through setButtonVisible and the sub-text through the view getSubContentView returns.
 */
package com.priberix.pop.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priberix.pop.R;

/**
 * The placeholder shown instead of content: an image, a text and a sub-text with a retry
 * button, or a spinner while loading.
 */
public class EmptyView extends FrameLayout {
    private ImageView image;
    private TextView content;
    private TextView subContent;
    private Button button;
    private ProgressBar progress;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.view_empty, this, true);
        image = (ImageView) findViewById(R.id.empty_image);
        content = (TextView) findViewById(R.id.empty_content);
        subContent = (TextView) findViewById(R.id.empty_sub_content);
        button = (Button) findViewById(R.id.empty_button);
        progress = (ProgressBar) findViewById(R.id.empty_progress);
    }

    public void setRefreshButtonClickLinstener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    public void showProgress() {
        progress.setVisibility(VISIBLE);
        image.setVisibility(GONE);
        content.setVisibility(GONE);
        subContent.setVisibility(GONE);
        button.setVisibility(GONE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
        image.setVisibility(VISIBLE);
        content.setVisibility(VISIBLE);
    }

    public void setImage(int resId) {
        image.setImageResource(resId);
    }

    /**
     * Returned as a plain View, so callers can change its visibility but need a cast to change its
     * text.
     */
    public View getSubContentView() {
        return subContent;
    }

    public void setContent(String text) {
        content.setText(text);
    }

    /**
     * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setButtonVisible(int visibility) {
        button.setVisibility(visibility);
    }

    /**
     * The retry button's text.
     */
    public void setPbText(String text) {
        button.setText(text);
    }
}
