/*
 * Wraps a Mozilla Rhino context as the app's script engine. The constructor enters a context,
 * builds a safe standard global scope in interpreted mode and creates the globals window,
 * window.__engine__ and galleon before defining helper functions. The helpers log, decodeURI and
 * encodeURI call back into this Java object through window.__engine__.engine, so that property is
 * set before they are defined. Every script goes through evaluate, which wraps a non-null result
 * in a JSRhinoObject and turns any failure into null.
 */
package com.priberix.gabridge.jsengine.rhino;

import android.util.Log;

import com.priberix.gabridge.jsengine.DMEvaluateScript;
import com.priberix.gabridge.jsengine.JSEngine;
import com.priberix.gabridge.jsengine.JSObject;
import com.priberix.gacommon.base.UrlEncoder;
import com.priberix.gacommon.log.GALog;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class JSRhinoEngine implements JSEngine, DMEvaluateScript {
    private static GALog logger = new GALog(JSRhinoEngine.class);
    public org.mozilla.javascript.Context rhino;
    Scriptable globalScope;
    JSObject windowObject;
    JSObject engineObject;
    JSObject galleonObject;

    public JSRhinoEngine() {
        // Context.enter binds the Rhino context to the current thread, so evaluations are expected
        // on the thread that built the engine.
        rhino = org.mozilla.javascript.Context.enter();
        globalScope = rhino.initSafeStandardObjects();
        // Level -1 makes Rhino interpret scripts rather than compile them to JVM bytecode, which
        // Android cannot load.
        rhino.setOptimizationLevel(-1);
        // An assignment expression evaluates to the assigned value, so each of these calls returns
        // the new empty object, wrapped.
        windowObject = evaluate("window={}");
        engineObject = evaluate("window.__engine__ = {};");
        engineObject.setProperty("engine", this);
        galleonObject = evaluate("galleon = {};");
        injectGlobalFunctions();
    }

    @Override
    public JSObject getGalleonObject() {
        return galleonObject;
    }

    @Override
    public JSObject getWindowObject() {
        return windowObject;
    }
    /**
     * 注入基本方法
     */
    private void injectGlobalFunctions() {
        evaluate("function log(msg){window.__engine__.engine.log(msg);}");
        // Defining decodeURI and encodeURI here shadows the JavaScript built-ins in the global
        // scope, routing them to UrlEncoder.unescape and UrlEncoder.escape.
        evaluate("function decodeURI(msg){return window.__engine__.engine.decodeURI(msg);}");
        evaluate("function encodeURI(msg){return window.__engine__.engine.encodeURI(msg);}");
    }

    @Override
    public JSObject evaluate(String script) {
        try {
            Object result = rhino.evaluateString(globalScope, script, "defaultSourceName", 1, null);
            if (result != null) {
                return new JSRhinoObject(result, this);
            }
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 提供给js的方法，打印日志。
     */
    public void log(String msg) {
        Log.e("UPAPPENGINE", msg);
    }
    /**
     * 提供给js的方法，支持decodeURI操作。
     */
    public String decodeURI(String uri) {
        return UrlEncoder.unescape(uri);
    }
    /**
     * 提供给js的方法，支持encodeURI操作。
     */
    public String encodeURI(String uri) {
        return UrlEncoder.escape(uri);
    }

    @Override
    public String evaluateScript(String script) {
        JSObject obj = evaluate(script);
        if (obj != null) {
            Object v = obj.unwrap();
            if (v != null) {
                return obj.toString();
            }
        }
        return null;
    }


    /**
     * 执行js的方法。
     */
    @Override
    public String evaluateMethodScript(String script) {
        JSObject obj = evaluate(script);
        if (obj != null) {
            Object v = obj.unwrap();
            if (v != null) {
                return obj.toString();
            }
        }
        return null;
    }

}
