/*
 * Produces the Unbinder for a SettingActivity by constructing SettingActivity_ViewBinding, whose
 * constructor performs every view lookup against the given source.
 */
package com.priberix.pop.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SettingActivity_ViewBinder implements ViewBinder<SettingActivity> {
    @Override
    public Unbinder bind(Finder finder, SettingActivity target, Object source) {
        return new SettingActivity_ViewBinding<>(target, finder, source);
    }
}
