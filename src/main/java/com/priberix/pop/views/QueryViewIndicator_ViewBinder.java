/*
 * Creates the binding that fills QueryViewIndicator's view fields and click handlers from the
 * given source.
 */
package com.priberix.pop.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class QueryViewIndicator_ViewBinder implements ViewBinder<QueryViewIndicator> {
  @Override
  public Unbinder bind(Finder finder, final QueryViewIndicator target, Object source) {
    return new QueryViewIndicator_ViewBinding<>(target, finder, source);
  }
}
