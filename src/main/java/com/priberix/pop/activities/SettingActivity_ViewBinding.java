/*
 * Fills a SettingActivity's title, left icon and version fields from the source when constructed,
 * and sends clicks on the icon to the activity's click method. unbind reverses this by nulling
 * those fields and detaching the listener, and the binding can be used only once.
 */
package com.priberix.pop.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.priberix.pop.R;

public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
    protected T target;
    private View ivLeftView;

    public SettingActivity_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;
        target.tv_title = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        // The icon is fetched once untyped so the same View both fills the typed field and carries
        // the listener that unbind must later remove.
        View view = finder.findRequiredView(source, R.id.iv_left, "field 'iv_left' and method 'click'");
        target.iv_left = finder.castView(view, R.id.iv_left, "field 'iv_left'", ImageView.class);
        this.ivLeftView = view;
        // The debouncing listener drops rapid repeat clicks before doClick runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
        target.tv_version = finder.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
    }

    @Override
    public void unbind() {
        T t = this.target;
        // A second unbind finds target already null and throws.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.tv_title = null;
        t.iv_left = null;
        t.tv_version = null;
        // Removing the listener drops the anonymous listener's hold on the activity.
        this.ivLeftView.setOnClickListener(null);
        this.ivLeftView = null;
        this.target = null;
    }
}
