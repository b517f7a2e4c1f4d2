/*
 * Factory that Butter Knife calls to create an InputActivity_ViewBinding for the activity and its
 * view source.
 */
package com.priberix.pop.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InputActivity_ViewBinder implements ViewBinder<InputActivity> {
  @Override public Unbinder bind(Finder finder, InputActivity target, Object source) {
    return new InputActivity_ViewBinding<>(target, finder, source);
  }
}
