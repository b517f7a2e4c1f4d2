/*
 * Binds MainActivity's views by id into its fields and sends clicks on eight views to
 * MainActivity.click through one shared debouncing listener. Every id is looked up as required, so
 * the layout given as source must contain all of them. unbind() clears the same fields and
 * detaches the listeners, and may run only once, because a second call finds target null and
 * throws IllegalStateException.
 */
package com.priberix.pop.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.priberix.pop.R;

/**
 * Fills MainActivity's bound views and wires the eight menu views to click(). unbind() reverses
 * both.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  /**
   * Every view wired to click(), held so unbind() can detach the listeners.
   */
  private View[] clickViews;

  public MainActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // One listener instance serves all eight click views; the debouncing base drops a click that
    // arrives before the main thread has handled the re-enable post queued by the previous one, so
    // a fast double tap runs click() once.
    DebouncingOnClickListener listener = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    };

    target.iv_icon = finder.findRequiredViewAsType(source, R.id.iv_icon, "field 'iv_icon'", ImageView.class);
    target.linMtcarPush = finder.findRequiredViewAsType(source, R.id.parent_mtcard_push, "field 'linMtcarPush'", LinearLayout.class);
    target.tv_title = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // iv_right and tv_store are fetched as plain Views first, so the same object can be cast into
    // the field and also kept in clickViews for the listener.
    View ivRight = finder.findRequiredView(source, R.id.iv_right, "field 'iv_right' and method 'click'");
    target.iv_right = finder.castView(ivRight, R.id.iv_right, "field 'iv_right'", ImageView.class);
    View tvStore = finder.findRequiredView(source, R.id.tv_store, "field 'tv_store' and method 'click'");
    target.tv_store = finder.castView(tvStore, R.id.tv_store, "field 'tv_store'", TextView.class);
    target.tv_phone = finder.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_name = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);

    // The order here has no effect on dispatch, since click() receives the tapped view; the rl_*
    // views and btn_out get the listener but no field.
    clickViews = new View[] {
        tvStore,
        finder.findRequiredView(source, R.id.rl_scan, "method 'click'"),
        finder.findRequiredView(source, R.id.rl_code, "method 'click'"),
        finder.findRequiredView(source, R.id.rl_query, "method 'click'"),
        finder.findRequiredView(source, R.id.rl_learn, "method 'click'"),
        finder.findRequiredView(source, R.id.rl_mtcard_push, "method 'click'"),
        finder.findRequiredView(source, R.id.btn_out, "method 'click'"),
        ivRight
    };
    for (View v : clickViews) {
      v.setOnClickListener(listener);
    }
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a double unbind; the second call would otherwise run over a null clickViews
    // array.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_icon = null;
    target.linMtcarPush = null;
    target.tv_title = null;
    target.iv_right = null;
    target.tv_store = null;
    target.tv_phone = null;
    target.tv_name = null;

    // The listener captures target, so it is removed from each view to stop the views keeping the
    // activity reachable after unbind.
    for (View v : clickViews) {
      v.setOnClickListener(null);
    }
    clickViews = null;

    this.target = null;
  }
}
