/*
 * Sets an object's property from a string by reflection. It finds the property's type, preferring
 * the parameter of a public one-argument setter named set plus the capitalized property over a
 * field, converts the string to that type, then writes through the setter or, failing that, the
 * field. Lookups that find nothing log at debug level and return null rather than throwing.
 */
package com.priberix.gacommon.base;

import com.priberix.gacommon.log.GALog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GAReflectUtils {
    protected static GALog logger = new GALog(GAReflectUtils.class);

    /**
     * Scans public methods, inherited ones included, and returns the first match, so with
     * overloads the pick depends on the order getMethods gives; null when none matches.
     */
    public static Method getSetterForProperty(Class clazz,String property) {
        // a setter takes exactly one argument
        String setterName = "set" + GAStringUtils.firstToUpper(property);
        for(Method method : clazz.getMethods()) {
            if(method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
                return method;
            }
        }
        logger.debug("NoSuchMethodException --->" + clazz.getSimpleName() + "." + property);
        return null;
    }

    /**
     * A field declared on the class itself, of any visibility, wins; otherwise a public field,
     * inherited ones included, is tried.
     */
    public static Field getFieldForProperty(Class clazz,String property) {
        try {
            return clazz.getDeclaredField(property);
        } catch (NoSuchFieldException e) {
            logger.debug("NoSuchFieldException --->" + clazz.getSimpleName() + "." + property);
            try {
                return clazz.getField(property);
            } catch (NoSuchFieldException e1) {
            }
        }
        return null;
    }

    /**
     * The setter's parameter type wins, so a setter taking Integer over an int field gives
     * Integer.
     */
    public static Class getPropertyClass(Class clazz,String property) {
        Method setter = getSetterForProperty(clazz,property);
        if(setter != null) {
            Class[] paramTypes = setter.getParameterTypes();
            if(paramTypes != null && paramTypes.length > 0) {
                return paramTypes[0];
            }
        }

        Field field = getFieldForProperty(clazz,property);
        if(field != null) {
            return field.getType();
        }
        return null;
    }

    /**
     * Returns true only when the setter call or the field write succeeded. A conversion error in
     * the setter branch is caught and falls through to the field, but in the field branch only
     * access errors are caught, so a parse failure there propagates.
     */
    public static boolean setBasicPropertyValue(Object target,String property,String value) {
        if(target == null) {
            return false;
        }
        Class clazz = target.getClass();
        Class propertyClass = getPropertyClass(clazz,property);

        Method setter = getSetterForProperty(clazz,property);
        if(setter != null) {
            try {
                setter.invoke(target,convertBasicValue(propertyClass,value));
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        Field field = getFieldForProperty(clazz,property);
        if(field != null) {
            // Needed so that private fields found by getDeclaredField can be written.
            if(!field.isAccessible()) {
                field.setAccessible(true);
            }
            try {
                field.set(target,convertBasicValue(propertyClass,value));
                return true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Parse errors throw, and a type outside this list gives null; for example,
     * Boolean.parseBoolean("yes") gives false, and Enum.valueOf needs the exact constant name.
     */
    public static Object convertBasicValue(Class clazz,String value) {
        if(String.class.isAssignableFrom(clazz)) {
            return value;
        } else if(int.class.equals(clazz) || Integer.class.equals(clazz)) {
            return Integer.parseInt(value);
        } else if(float.class.equals(clazz) || Float.class.equals(clazz)) {
            return Float.parseFloat(value);
        } else if(double.class.equals(clazz) || Double.class.equals(clazz)) {
            return Double.parseDouble(value);
        } else if(long.class.equals(clazz) || Long.class.equals(clazz)) {
            return Long.parseLong(value);
        } else if(short.class.equals(clazz) || Short.class.equals(clazz)) {
            return Short.parseShort(value);
        } else if(boolean.class.equals(clazz) || Boolean.class.equals(clazz)) {
            return Boolean.parseBoolean(value);
        } else {
            if(clazz.isEnum()) {
                return Enum.valueOf(clazz,value);
            }
        }
        return null;
    }
}
