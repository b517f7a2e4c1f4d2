/*
 * Builds a Rhino engine, puts the navigator, storage and sys bridges on its galleon object, and
 * then runs the pixie scripts found under the hot-update source dir. refreshPixieJs does all of
 * this on a fresh engine and assigns the static field only at the end. Until then, getEngine keeps
 * returning the previous engine, or null before the first refresh. evaluatePixie walks the
 * directory tree recursively and passes down whether an ancestor directory already matched.
 */
package com.priberix.gabridge.jsengine;

import android.content.Context;

import com.priberix.gabridge.jsengine.jsobject.PriberixGalleonNavigatorJsBridge;
import com.priberix.gabridge.jsengine.jsobject.PriberixGalleonStorageJsBridge;
import com.priberix.gabridge.jsengine.jsobject.PriberixGalleonSysJsBridge;
import com.priberix.gabridge.jsengine.rhino.JSRhinoEngine;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.base.SdUtil;
import com.priberix.gacommon.log.GALog;

import java.io.File;

/**
 * Holds the script engine that runs the "pixie" scripts of the hot update, with the galleon
 * bridges (galleon.navigator, galleon.storage, galleon.sys) on it.
 */
public class JSEngineHelper {
    private static GALog logger = new GALog(JSEngineHelper.class);
    /**
     * Null until the first refreshPixieJs call has finished.
     */
    private static JSRhinoEngine engine;

    public static JSRhinoEngine getEngine() {
        return engine;
    }

    /**
     * Builds a new engine and runs every updated pixie script found in the source dir.
     */
    public static void refreshPixieJs(Context context) {
        JSRhinoEngine newEngine = new JSRhinoEngine();
        PriberixGalleonNavigatorJsBridge navigator = new PriberixGalleonNavigatorJsBridge();
        navigator.priberixJscontext = newEngine;
        PriberixGalleonStorageJsBridge storage = new PriberixGalleonStorageJsBridge();
        storage.priberixJscontext = newEngine;
        PriberixGalleonSysJsBridge sys = new PriberixGalleonSysJsBridge();
        sys.priberixJscontext = newEngine;
        // The bridges are attached before any script is evaluated, so pixie scripts can use
        // galleon.navigator, galleon.storage and galleon.sys while they load.
        sys.setContext(context);
        newEngine.getGalleonObject().setProperty("navigator", navigator);
        newEngine.getGalleonObject().setProperty("storage", storage);
        newEngine.getGalleonObject().setProperty("sys", sys);
        evaluatePixie(newEngine, new File(ResourcePath.getSourceDirPath(context)), false);
        // Assigned only after every script has run.
        engine = newEngine;
    }

    private static void evaluatePixie(JSRhinoEngine engine, File file, boolean inPixie) {
        File[] files = file.listFiles();
        // listFiles gives null when the directory is missing or is not a directory, for example
        // before any hot update has been unzipped, and then nothing is evaluated.
        if (files == null) {
            return;
        }
        // Scripts run in listFiles order, which File does not define.
        for (File f : files) {
            // A file counts as pixie when its own name, or the name of any directory between it
            // and the source dir, contains "pixie". For example, source/a-pixie/lib/x.js is run
            // and source/lib/x.js is not. The source dir's own name is never checked.
            boolean pixie = inPixie || f.getName().contains("pixie");
            if (f.isDirectory()) {
                evaluatePixie(engine, f, pixie);
            } else if (pixie && f.getName().endsWith(".js")) {
                logger.info("evaluate " + f.getAbsolutePath());
                engine.evaluate(SdUtil.getFileFromSd(f.getAbsolutePath()));
            }
        }
    }
}
