package com.priberix.pop.page.rn;

/**
 * The React Native core package, as the RN pages add it.
 */
public class MainReactPackage extends com.facebook.react.shell.MainReactPackage {
}
