/*
 * Looks up the indicator's views by id, stores them in its fields and routes both tab clicks to
 * click; unbind undoes this once.
 */
package com.priberix.pop.views;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.priberix.pop.R;

public class QueryViewIndicator_ViewBinding<T extends QueryViewIndicator> implements Unbinder {
  protected T target;

  private View rlTab1View;

  private View rlTab2View;

  public QueryViewIndicator_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the text names the field and method in that
    // error.
    view = finder.findRequiredView(source, R.id.rl_tab1, "field 'rl_tab1' and method 'click'");
    target.rl_tab1 = finder.castView(view, R.id.rl_tab1, "field 'rl_tab1'", RelativeLayout.class);
    rlTab1View = view;
    // DebouncingOnClickListener drops a click that follows right after another, so a double tap
    // changes the page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_tab2, "field 'rl_tab2' and method 'click'");
    target.rl_tab2 = finder.castView(view, R.id.rl_tab2, "field 'rl_tab2'", RelativeLayout.class);
    rlTab2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.tv1 = finder.findRequiredViewAsType(source, R.id.tv1, "field 'tv1'", TextView.class);
    target.v1 = finder.findRequiredView(source, R.id.v1, "field 'v1'");
    target.tv2 = finder.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
    target.v2 = finder.findRequiredView(source, R.id.v2, "field 'v2'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rl_tab1 = null;
    target.rl_tab2 = null;
    target.tv1 = null;
    target.v1 = null;
    target.tv2 = null;
    target.v2 = null;

    // Listeners are removed from the tab views so they no longer call into the target.
    rlTab1View.setOnClickListener(null);
    rlTab1View = null;
    rlTab2View.setOnClickListener(null);
    rlTab2View = null;

    this.target = null;
  }
}
