/*
 * Looks up WebViewActivity's five bound views by id, all of them required, and attaches a
 * debounced listener to iv_left that calls click. unbind() nulls the fields and removes the
 * listener. A second unbind throws IllegalStateException because target is already null.
 */
package com.priberix.pop.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.priberix.pop.R;

/**
 * Fills WebViewActivity's bound views and wires iv_left to click(). unbind() reverses both.
 */
public class WebViewActivity_ViewBinding<T extends WebViewActivity> implements Unbinder {
  protected T target;

  private View ivLeftView;

  public WebViewActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.titlebar_root = finder.findRequiredView(source, R.id.titlebar_root, "field 'titlebar_root'");
    target.tv_title = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // iv_left is found as a plain View so that the same object can be cast for the field and also
    // kept in ivLeftView for unbind.
    view = finder.findRequiredView(source, R.id.iv_left, "field 'iv_left' and method 'click'");
    target.iv_left = finder.castView(view, R.id.iv_left, "field 'iv_left'", ImageView.class);
    ivLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.wv = finder.findRequiredViewAsType(source, R.id.wv, "field 'wv'", WebView.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titlebar_root = null;
    target.tv_title = null;
    target.iv_left = null;
    target.wv = null;
    target.progressBar = null;

    // The listener holds target, so clearing it keeps the view from holding the activity after
    // unbind.
    ivLeftView.setOnClickListener(null);
    ivLeftView = null;

    this.target = null;
  }
}
