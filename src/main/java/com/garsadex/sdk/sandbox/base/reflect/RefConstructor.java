package com.garsadex.sdk.sandbox.base.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class RefConstructor<T> {

    private Constructor<?> constructor;

    /**
     * Parameter types come from MethodParams, else from MethodReflectParams class names, else the
     * no-arg constructor is used.
     */
    public RefConstructor(Class<?> cls, Field field) throws NoSuchMethodException {
        if (field.isAnnotationPresent(MethodParams.class)) {
            MethodParams methodParams = field.getAnnotation(MethodParams.class);
            constructor = cls.getDeclaredConstructor(methodParams.value());
        } else if (field.isAnnotationPresent(MethodReflectParams.class)) {
            Class clazz[] = null;
            MethodReflectParams methodParams = field.getAnnotation(MethodReflectParams.class);
            String[] clazzName = methodParams.value();
            clazz = new Class[clazzName.length];
            for (int i = 0; i < clazzName.length; ++i) {
                try {
                    // A class that fails to load leaves null in its slot. The error is only
                    // printed.
                    clazz[i] = Class.forName(clazzName[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            constructor = cls.getDeclaredConstructor(clazz);
        } else {
            constructor = cls.getDeclaredConstructor();
        }

        if (constructor != null && !constructor.isAccessible()) {
            constructor.setAccessible(true);
        }
    }

    /**
     * Any failure, including an exception thrown by the constructor itself, returns null instead
     * of propagating.
     */
    public T newInstance() {
        try {
            return (T) constructor.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public T newInstance(Object... args) {
        try {
            return (T) constructor.newInstance(args);
        } catch (Exception e) {
            return null;
        }
    }
}
