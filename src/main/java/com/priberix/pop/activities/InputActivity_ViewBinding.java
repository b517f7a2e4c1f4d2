/*
 * Binds InputActivity's title, back image and four input fields from the source. It attaches
 * debouncing click listeners to the back image and the submit and reset buttons, and all three
 * call the activity's single click method, which switches on the view id. The three clicked views
 * are kept in fields so unbind can detach their listeners after nulling the activity's fields; a
 * second unbind throws.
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

public class InputActivity_ViewBinding<T extends InputActivity> implements Unbinder {
  protected T target;

  /**
   * Held only for unbind; the submit and reset buttons have no activity field, so these fields are
   * the binding's only references to them.
   */
  private View ivLeftView;

  private View btnSubmitView;

  private View btnResetView;

  public InputActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.tv_title = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    View view;
    view = finder.findRequiredView(source, R.id.iv_left, "field 'iv_left' and method 'click'");
    target.iv_left = finder.castView(view, R.id.iv_left, "field 'iv_left'", ImageView.class);
    ivLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.et_phone = finder.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
    target.et_name = finder.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.et_identity = finder.findRequiredViewAsType(source, R.id.et_identity, "field 'et_identity'", EditText.class);
    target.et_address = finder.findRequiredViewAsType(source, R.id.et_address, "field 'et_address'", EditText.class);
    // Submit and reset are looked up only to attach click listeners; they are not assigned to the
    // activity.
    view = finder.findRequiredView(source, R.id.btn_submit, "method 'click'");
    btnSubmitView = view;
    // The debouncing listener ignores rapid repeat clicks, so a quick double tap on submit does
    // not reach click twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_reset, "method 'click'");
    btnResetView = view;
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
    // A second unbind ends here, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_title = null;
    target.iv_left = null;
    target.et_phone = null;
    target.et_name = null;
    target.et_identity = null;
    target.et_address = null;

    ivLeftView.setOnClickListener(null);
    ivLeftView = null;

    // Each listener is detached before its reference is dropped, so no view keeps the activity
    // reachable through it.
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
    btnResetView.setOnClickListener(null);
    btnResetView = null;

    this.target = null;
  }
}
