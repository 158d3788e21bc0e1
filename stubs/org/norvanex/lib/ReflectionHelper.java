// Stand-in for the engine's Java layer (not the real engine): constant lookup and method calls by
// reflection, null when the member is missing or the call fails.
package org.norvanex.lib;

import java.lang.reflect.Method;

public class ReflectionHelper {
    public static Object getConstantValue(Class<?> aClass, String constantName) {
        try {
            return aClass.getDeclaredField(constantName).get(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeInstanceMethod(Object instance, String methodName, Class<?>[] parameterTypes,
                                              Object[] parameters) {
        try {
            Method method = instance.getClass().getMethod(methodName, parameterTypes);
            return method.invoke(instance, parameters);
        } catch (Exception e) {
            return null;
        }
    }
}
