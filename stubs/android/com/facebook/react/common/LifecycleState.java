/*
 * Stand-in for React Native's LifecycleState: the host state the ReactInstanceManager stand-in
 * records (initial state from the builder, then onHostResume / onHostPause / onHostDestroy).
 */
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
