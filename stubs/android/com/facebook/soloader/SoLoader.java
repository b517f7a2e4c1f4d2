/*
 * Stand-in for SoLoader (com.facebook.soloader), called by CommonRNPage (init(Context, boolean))
 * and by Fresco.initialize (init(Context, int)); Fresco's native image code calls loadLibrary.
 * No native code exists here (the app runs on the JVM), so nothing is ever loaded: init has no
 * library sources to prepare, and loadLibrary only records the name, returning true the first
 * time a name is asked for and false afterwards, as SoLoader does for an already loaded library.
 */
package com.facebook.soloader;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class SoLoader {

    private static final Set<String> sLoadedLibraries = new HashSet<>();

    public static void init(Context context, boolean nativeExopackage) {
        init(context, 0);
    }

    public static void init(Context context, int flags) {
        // No APK library directories to scan: there is no native code to load.
    }

    public static synchronized boolean loadLibrary(String shortName) {
        return sLoadedLibraries.add(shortName);
    }
}
