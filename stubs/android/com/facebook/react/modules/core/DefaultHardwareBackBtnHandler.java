/*
 * Stand-in for React Native's DefaultHardwareBackBtnHandler: what the host does when JS does not
 * handle a back press. The stand-in only calls it when DeviceEventManager's
 * invokeDefaultBackPressHandler is invoked (as JS would), posted to the main looper.
 */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
