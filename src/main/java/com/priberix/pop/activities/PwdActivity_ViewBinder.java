/*
 * Creates a PwdActivity_ViewBinding for the given target and source and returns it as the Unbinder
 * that later releases those bindings.
 */
package com.priberix.pop.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PwdActivity_ViewBinder implements ViewBinder<PwdActivity> {
  @Override
  public Unbinder bind(Finder finder, PwdActivity target, Object source) {
    return new PwdActivity_ViewBinding<>(target, finder, source);
  }
}
