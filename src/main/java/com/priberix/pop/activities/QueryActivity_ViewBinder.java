/*
 * Creates a QueryActivity_ViewBinding for the given target and source and returns it as the
 * Unbinder that later releases those bindings.
 */
package com.priberix.pop.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class QueryActivity_ViewBinder implements ViewBinder<QueryActivity> {
  @Override
  public Unbinder bind(Finder finder, QueryActivity target, Object source) {
    return new QueryActivity_ViewBinding<>(target, finder, source);
  }
}
