/*
 * Sets a field by name from a text value through reflection. setBasicPropertyValue walks the class
 * chain from the target's class upward and stops at the first class that declares that name.
 * convert turns the text into a String or Object, a primitive or its wrapper, or a char.
 */
package com.priberix.gacommon.base;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class GAReflectUtils {

    /**
     * Writes a text value into the field of that name, declared in the target's class or any
     * superclass, converted to the field's type. Returns false, never throws, when there is no
     * such field or the value doesn't convert.
     */
    public static boolean setBasicPropertyValue(Object target, String name, String value) {
        if (target == null || GAStringUtils.isEmpty(name)) {
            return false;
        }
        for (Class<?> cl = target.getClass(); cl != null; cl = cl.getSuperclass()) {
            try {
                Field field = cl.getDeclaredField(name);
                // A static or final field found first ends the search with false, even when a
                // superclass declares an assignable field of the same name.
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    return false;
                }
                Object converted = convert(field.getType(), value);
                // A null from convert means either null input or no matching type. A null value is
                // still written into a reference field. It fails for a primitive field, and for
                // non-null text with no match, such as "x" for a List field or "ab" for a char.
                if (converted == null && (field.getType().isPrimitive() || value != null)) {
                    return false;
                }
                // setAccessible lets private fields be written; any reflection failure here lands
                // in the generic catch and returns false.
                field.setAccessible(true);
                field.set(target, converted);
                return true;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    private static Object convert(Class<?> type, String value) {
        if (value == null) {
            return null;
        }
        if (type == String.class || type == Object.class) {
            return value;
        } else if (type == int.class || type == Integer.class) {
            // Text is trimmed first, so " 42 " gives 42. Malformed numbers throw
            // NumberFormatException, which the caller turns into false. Boolean.valueOf never
            // throws and gives false for any text other than "true" in any case.
            return Integer.valueOf(value.trim());
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(value.trim());
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value.trim());
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(value.trim());
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(value.trim());
        } else if (type == short.class || type == Short.class) {
            return Short.valueOf(value.trim());
        } else if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(value.trim());
        } else if ((type == char.class || type == Character.class) && value.length() == 1) {
            return value.charAt(0);
        }
        return null;
    }
}
