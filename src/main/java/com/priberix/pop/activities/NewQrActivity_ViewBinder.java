/*
 * Gives ButterKnife a factory that creates NewQrActivity_ViewBinding from the finder, the target
 * activity and the source.
 */
package com.priberix.pop.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewQrActivity_ViewBinder implements ViewBinder<NewQrActivity> {
  @Override
  public Unbinder bind(Finder finder, NewQrActivity target, Object source) {
    return new NewQrActivity_ViewBinding<>(target, finder, source);
  }
}
