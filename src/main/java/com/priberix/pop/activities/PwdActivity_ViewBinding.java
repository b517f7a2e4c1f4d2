/*
 * Connects PwdActivity's view fields to the views found in source, and routes taps on the back
 * arrow and the submit button to the activity's click method. The constructor does the lookups and
 * attaches the listeners. It keeps both clickable views in fields so that unbind can detach them.
 * unbind clears everything it set and may run only once, because a second call finds target null
 * and throws IllegalStateException.
 */
package com.priberix.pop.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.priberix.pop.R;

public class PwdActivity_ViewBinding<T extends PwdActivity> implements Unbinder {
  protected T target;

  private View ivLeftView;

  private View btnSubmitView;

  public PwdActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Each quoted description names the field or method in the error raised when a required view
    // is missing or has the wrong type.
    target.tv_title = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // iv_left is both a field and a click source, so it is found once as a plain View and then
    // cast, and that same view gets the listener.
    view = finder.findRequiredView(source, R.id.iv_left, "field 'iv_left' and method 'click'");
    target.iv_left = finder.castView(view, R.id.iv_left, "field 'iv_left'", ImageView.class);
    ivLeftView = view;
    // The debouncing listener filters out rapid repeat taps before doClick forwards the tap to
    // click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.et_former = finder.findRequiredViewAsType(source, R.id.et_former, "field 'et_former'", EditText.class);
    target.et_new1 = finder.findRequiredViewAsType(source, R.id.et_new1, "field 'et_new1'", EditText.class);
    target.et_new2 = finder.findRequiredViewAsType(source, R.id.et_new2, "field 'et_new2'", EditText.class);
    // btn_submit has no field in the activity. Only its listener is bound, and the view is kept so
    // that unbind can remove the listener.
    view = finder.findRequiredView(source, R.id.btn_submit, "method 'click'");
    btnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_title = null;
    target.iv_left = null;
    target.et_former = null;
    target.et_new1 = null;
    target.et_new2 = null;

    // Removing the listeners stops these views from holding references to the activity through the
    // anonymous listeners.
    ivLeftView.setOnClickListener(null);
    ivLeftView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;

    this.target = null;
  }
}
