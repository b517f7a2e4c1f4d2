/*
 * Stand-in for React Native's ReactContext and the bridge behind it. No JS runs here, so:
 * - getJSModule(RCTDeviceEventEmitter.class).emit(name, data) records the event; read them with
 *   getEmittedEvents();
 * - invoke(module, method, args...) plays JS calling NativeModules.<module>.<method>(args...):
 *   it finds the module's @ReactMethod by name and converts JS-like arguments (Map, List,
 *   numbers, Callback) to the method's parameter types. It runs on the caller's thread.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {

    private static final String TAG = "ReactContext";

    /** One event the app sent to JS through RCTDeviceEventEmitter.emit. */
    public static final class EmittedEvent {
        public final String name;
        public final Object data;

        EmittedEvent(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }

    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final List<EmittedEvent> mEmittedEvents = new ArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter mEventEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, Object data) {
                    synchronized (mEmittedEvents) {
                        if (mDestroyed) {
                            Log.w(TAG, "Event " + eventName + " dropped: React context destroyed");
                            return;
                        }
                        mEmittedEvents.add(new EmittedEvent(eventName, data));
                    }
                }
            };
    private WeakReference<Activity> mCurrentActivity;
    private NativeModuleCallExceptionHandler mExceptionHandler;
    private volatile boolean mDestroyed;

    public ReactContext(Context base) {
        super(base);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return jsInterface.cast(mEventEmitter);
        }
        throw new IllegalArgumentException("No JS module " + jsInterface.getName());
    }

    /** Every event emitted to JS so far, oldest first (a copy). */
    public List<EmittedEvent> getEmittedEvents() {
        synchronized (mEmittedEvents) {
            return new ArrayList<>(mEmittedEvents);
        }
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    /** After this, events to JS are dropped and modules can no longer be invoked. */
    public void destroy() {
        mDestroyed = true;
        mCurrentActivity = null;
    }

    public void setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
        mExceptionHandler = handler;
    }

    /** An exception from a native module call goes to the handler, or is rethrown without one. */
    public void handleException(Exception e) {
        if (mExceptionHandler != null) {
            mExceptionHandler.handleException(e);
        } else {
            throw new RuntimeException(e);
        }
    }

    /** Registers a module under its getName(); names must be unique, as in the bridge. */
    public void addNativeModule(NativeModule module) {
        String name = module.getName();
        if (mNativeModules.containsKey(name)) {
            throw new IllegalStateException("Native module " + module.getClass().getName()
                    + " tried to override " + mNativeModules.get(name).getClass().getName()
                    + " for module name " + name);
        }
        mNativeModules.put(name, module);
    }

    /** The module JS knows as name, or null. */
    public NativeModule getNativeModule(String name) {
        return mNativeModules.get(name);
    }

    /** The module's getConstants() (what JS reads as NativeModules.<name>.<key>). */
    public Map<String, Object> getConstants(String moduleName) {
        NativeModule module = mNativeModules.get(moduleName);
        if (!(module instanceof BaseJavaModule)) {
            throw new IllegalArgumentException("No native module named " + moduleName);
        }
        return ((BaseJavaModule) module).getConstants();
    }

    /**
     * Calls moduleName.methodName(args...) as the bridge does for a JS call. Arguments are
     * JS-like: String, Boolean, Number (converted to the int/double/float parameter), Map
     * (passed as ReadableNativeMap), List (passed as ReadableArray), Callback, or null. The
     * argument count must match. An exception thrown by the method goes to the
     * NativeModuleCallExceptionHandler (see handleException).
     */
    public void invoke(String moduleName, String methodName, Object... args) {
        if (mDestroyed) {
            throw new IllegalStateException("React context destroyed");
        }
        if (args == null) {
            args = new Object[] {null};
        }
        NativeModule module = mNativeModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module named " + moduleName);
        }
        Method method = null;
        for (Method candidate : module.getClass().getMethods()) {
            if (candidate.getName().equals(methodName)
                    && candidate.isAnnotationPresent(ReactMethod.class)) {
                method = candidate;
                break;
            }
        }
        String where = moduleName + "." + methodName;
        if (method == null) {
            throw new IllegalArgumentException("No @ReactMethod " + where);
        }
        Class<?>[] types = method.getParameterTypes();
        if (types.length != args.length) {
            throw new IllegalArgumentException(where + " got " + args.length
                    + " arguments, expected " + types.length);
        }
        Object[] javaArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            javaArgs[i] = toParameter(types[i], args[i], where + " argument " + i);
        }
        try {
            method.invoke(module, javaArgs);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(where + " is not accessible", e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            handleException((Exception) cause);
        }
    }

    private static Object toParameter(Class<?> type, Object arg, String where) {
        if (arg == null && !type.isPrimitive()) {
            return null;
        }
        if (type == String.class && arg instanceof String) {
            return arg;
        }
        if ((type == boolean.class || type == Boolean.class) && arg instanceof Boolean) {
            return arg;
        }
        if (arg instanceof Number) {
            Number number = (Number) arg;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
        }
        if (type == Callback.class && arg instanceof Callback) {
            return arg;
        }
        if (ReadableMap.class.isAssignableFrom(type) && arg instanceof Map) {
            return Arguments.toJsValue(arg);
        }
        if (ReadableArray.class.isAssignableFrom(type) && arg instanceof List) {
            return Arguments.toJsValue(arg);
        }
        if ((ReadableMap.class.isAssignableFrom(type) || ReadableArray.class.isAssignableFrom(type))
                && type.isInstance(arg)) {
            return arg;
        }
        throw new IllegalArgumentException(where + ": cannot pass "
                + (arg == null ? "null" : arg.getClass().getName()) + " as " + type.getName());
    }
}
