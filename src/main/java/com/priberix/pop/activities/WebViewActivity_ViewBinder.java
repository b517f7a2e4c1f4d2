/*
 * Produces the Unbinder for a WebViewActivity by constructing a WebViewActivity_ViewBinding from
 * the target, finder and source it receives.
 */
package com.priberix.pop.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WebViewActivity_ViewBinder implements ViewBinder<WebViewActivity> {
    @Override
    public Unbinder bind(Finder finder, WebViewActivity target, Object source) {
        return new WebViewActivity_ViewBinding<>(target, finder, source);
    }
}
