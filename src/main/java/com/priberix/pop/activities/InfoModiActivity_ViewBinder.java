/*
 * Lets ButterKnife bind an InfoModiActivity by building an InfoModiActivity_ViewBinding from the
 * target, finder and source.
 */
package com.priberix.pop.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InfoModiActivity_ViewBinder implements ViewBinder<InfoModiActivity> {
  @Override
  public Unbinder bind(Finder finder, InfoModiActivity target, Object source) {
    return new InfoModiActivity_ViewBinding<>(target, finder, source);
  }
}
