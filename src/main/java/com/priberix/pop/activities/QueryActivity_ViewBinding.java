/*
 * Connects QueryActivity's title, back and help icons, ViewPager and indicator to the views found
 * in source, and routes taps on both icons to the activity's click method. The constructor does
 * all the lookups and keeps each clickable view in its own field. unbind nulls the activity's
 * fields, detaches both listeners and clears target. A second unbind call throws
 * IllegalStateException because target is already null.
 */
package com.priberix.pop.activities;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.priberix.pop.R;
import com.priberix.pop.views.QueryViewIndicator;

public class QueryActivity_ViewBinding<T extends QueryActivity> implements Unbinder {
  protected T target;

  private View ivLeftView;

  private View ivRightView;

  public QueryActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Each quoted description names the field or method in the error raised when a required view
    // is missing or has the wrong type.
    target.tv_title = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // Both icons are fields and click sources at once, so each is found as a plain View, then
    // cast, and that same view receives the listener.
    view = finder.findRequiredView(source, R.id.iv_left, "field 'iv_left' and method 'click'");
    target.iv_left = finder.castView(view, R.id.iv_left, "field 'iv_left'", ImageView.class);
    ivLeftView = view;
    // The debouncing listener filters out rapid repeat taps before forwarding the tap to click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_right, "field 'iv_right' and method 'click'");
    target.iv_right = finder.castView(view, R.id.iv_right, "field 'iv_right'", ImageView.class);
    ivRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // The pager and indicator are only assigned and get no listeners, so unbind has nothing to
    // detach for them.
    target.vp = finder.findRequiredViewAsType(source, R.id.vp, "field 'vp'", ViewPager.class);
    target.indicator = finder.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", QueryViewIndicator.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_title = null;
    target.iv_left = null;
    target.iv_right = null;
    target.vp = null;
    target.indicator = null;

    // Removing the listeners stops the icons from holding references to the activity through the
    // anonymous listeners.
    ivLeftView.setOnClickListener(null);
    ivLeftView = null;
    ivRightView.setOnClickListener(null);
    ivRightView = null;

    this.target = null;
  }
}
