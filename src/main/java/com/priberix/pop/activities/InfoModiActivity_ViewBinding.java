/*
 * Butter Knife binding for InfoModiActivity. The constructor finds each required view in the
 * source and assigns it to the activity's fields. It also routes clicks on the back image to the
 * activity's click method through a debouncing listener. unbind reverses this: it nulls the
 * fields, detaches the listener and drops the target, so it can run only once after construction.
 */
package com.priberix.pop.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.priberix.pop.R;

public class InfoModiActivity_ViewBinding<T extends InfoModiActivity> implements Unbinder {
  protected T target;
  /**
   * Kept so unbind can remove the listener it installed, because the activity's own iv_left field
   * is nulled first.
   */
  private View ivLeftView;

  public InfoModiActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.tv_title = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    View view;
    // The description names both the field and the method, so the error raised for a missing view
    // says which binding failed.
    view = finder.findRequiredView(source, R.id.iv_left, "field 'iv_left' and method 'click'");
    target.iv_left = finder.castView(view, R.id.iv_left, "field 'iv_left'", ImageView.class);
    ivLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.tv_name = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_phone = finder.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_vender = finder.findRequiredViewAsType(source, R.id.tv_vender, "field 'tv_vender'", TextView.class);
    target.tv_store = finder.findRequiredViewAsType(source, R.id.tv_store, "field 'tv_store'", TextView.class);
    target.tv_idcard = finder.findRequiredViewAsType(source, R.id.tv_idcard, "field 'tv_idcard'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind ends here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_title = null;
    target.iv_left = null;
    target.tv_name = null;
    target.tv_phone = null;
    target.tv_vender = null;
    target.tv_store = null;
    target.tv_idcard = null;

    // The listener is detached before the reference is dropped; otherwise the view would keep the
    // anonymous listener, and through it the activity, reachable.
    ivLeftView.setOnClickListener(null);
    ivLeftView = null;

    this.target = null;
  }
}
