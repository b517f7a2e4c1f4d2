/*
 * Wraps any value returned by Rhino together with its engine, so Java code can set properties on
 * it, call its script functions and read it as a string. callMethod runs a function in the
 * engine's context, with the wrapped object as both scope and this. It wraps the result again, so
 * calls can be chained.
 */
package com.priberix.gabridge.jsengine.rhino;

import com.priberix.gabridge.jsengine.JSObject;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSRhinoObject implements JSObject {
	private Object rhinoObject;
	private JSRhinoEngine rhinoEngine;
	
	public JSRhinoObject(Object obj, JSRhinoEngine engine) {
		rhinoObject = obj;
		rhinoEngine = engine;
	}
	
	@Override
	public void setProperty(String name, Object value) {
		if (!(rhinoObject instanceof Scriptable)) {
			return;
		}
		Scriptable scriptableObject = (Scriptable)rhinoObject;
		// A name of the form name[i] stores the value at integer index i of a child object called
		// name, creating that child if it is missing; for example, "list[2]" sets list[2]. When
		// '[' is at position 0, or absent, the whole text is used as a plain property name. A '['
		// with no later ']' stores nothing, and a non-numeric index makes Integer.parseInt throw.
		int indexOf = name.indexOf("[");
		if (indexOf > 0){
			int indexOf2 = name.indexOf("]");
			if (indexOf2 > indexOf){
				String actualName = name.substring(0, indexOf);
				String toI = name.substring(indexOf + 1, indexOf2);
				Object object = scriptableObject.get(actualName, scriptableObject);
				NativeObject innerObject = null;
				if (object instanceof NativeObject)
					innerObject = (NativeObject)object;
				if (innerObject == null) {
					innerObject = new NativeObject();
					scriptableObject.put(actualName, (NativeObject)rhinoObject, innerObject);
				}
				// Context.javaToJS converts strings, numbers and booleans to script values and
				// wraps other Java objects so scripts can call their methods.
				innerObject.put(Integer.parseInt(toI), innerObject, org.mozilla.javascript.Context.javaToJS(value, scriptableObject));
			}
		}else{
			ScriptableObject.putProperty(scriptableObject, name, org.mozilla.javascript.Context.javaToJS(value, scriptableObject));
		}
	}

	@Override
	public Object unwrap() {
		return rhinoObject;
	}

	@Override
	public JSObject callMethod(String name, Object[] args) {
		if (!(rhinoObject instanceof NativeObject)) {
			return null;
		}
		NativeObject jsobj = (NativeObject)rhinoObject;
		Object member = jsobj.get(name);
		// A missing member or one that is not a script function gives null rather than an error.
		if (member == null || !(member instanceof NativeFunction))
			return null;
		Object rhinoResult = ((NativeFunction)member).call(rhinoEngine.rhino, jsobj, jsobj, args);
		if (rhinoResult != null)
			return new JSRhinoObject(rhinoResult, rhinoEngine);
		return null;
	}
	
	@Override
	public String toString() {
		// Java objects passed into scripts are unwrapped, so their own toString is used instead of
		// the Rhino wrapper's text.
		if (rhinoObject instanceof NativeJavaObject) {
			return ((NativeJavaObject)rhinoObject).unwrap().toString();
		}
		else {
			return rhinoObject.toString();
		}
	}

}
