/*
 * Binds LoginActivity's icon, account and password fields and version label from the source. It
 * attaches debouncing click listeners to the login button and the find-password text, and both
 * call the activity's click method. The two clicked views are kept so unbind can remove their
 * listeners after nulling the activity's fields; unbind can run only once, and a second call
 * throws.
 */
package com.priberix.pop.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.priberix.pop.R;
import com.priberix.pop.views.LoginEditText;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  /**
   * Held only for unbind, since neither clickable view has a field on the activity.
   */
  private View btnLoginView;

  private View tvFindPwdView;

  public LoginActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.iv_icon = finder.findRequiredViewAsType(source, R.id.iv_icon, "field 'iv_icon'", ImageView.class);
    // The typed lookup fails if the view with this id is not a LoginEditText.
    target.et_acc = finder.findRequiredViewAsType(source, R.id.et_acc, "field 'et_acc'", LoginEditText.class);
    target.et_pwd = finder.findRequiredViewAsType(source, R.id.et_pwd, "field 'et_pwd'", LoginEditText.class);
    target.tv_version_name = finder.findRequiredViewAsType(source, R.id.tv_version_name, "field 'tv_version_name'", TextView.class);
    View view;
    view = finder.findRequiredView(source, R.id.btn_login, "method 'click'");
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_find_pwd, "method 'click'");
    tvFindPwdView = view;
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

    target.iv_icon = null;
    target.et_acc = null;
    target.et_pwd = null;
    target.tv_version_name = null;

    // Listeners are removed before the references are dropped, so the views no longer reach the
    // activity.
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;

    tvFindPwdView.setOnClickListener(null);
    tvFindPwdView = null;

    this.target = null;
  }
}
