/*
 * Stand-in for React Native's @ReactMethod: marks the native module methods JS may call.
 * ReactContext.invoke finds methods by this annotation and their name.
 */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
