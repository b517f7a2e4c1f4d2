/*
 * Stand-in for React Native's ViewManager. The app only uses it as a type (the element type of
 * ReactPackage.createViewManagers); no JS runs here, so nothing ever renders through it.
 */
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
}
