/*
 * Routes named notifications to observer methods that carry the NotificationHandler annotation.
 * Scanning an observer reflects over its declared methods and files each tagged method, paired
 * with a weak reference to the observer, under the annotation's name in a shared concurrent map.
 * Posting looks up that name and queues one task on the main executor. That task snapshots the
 * live pairs, checks the argument count and types against each method, and invokes the ones that
 * match. Observers that have been garbage collected drop out on the next post or removal, so
 * scanning does not keep them alive.
 */
package im.xinda.youdu.sdk.lib.notification;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationCenter {

    public static final String SHOW_BLACKLIST_DIALOG = "sbd";

    public static final String SHOW_BIND_MOBILE_DIALOG = "sbmd";

    /**
     * Wrapper-to-primitive and primitive-to-wrapper lookups, filled once in the static block; they
     * let a boxed argument such as an Integer match an int parameter.
     */
    private static final Map<Class<?>, Class<?>> primitiveTypeToWrapperMap = new HashMap<>(8);
    private static final Map<Class<?>, Class<?>> primitiveWrapperTypeMap = new HashMap<>(8);

    /**
     * Keyed by annotation name; once an entry is created it is never removed, only emptied.
     */
    private ConcurrentHashMap<String, NotificationHandlers> notificationHandlersMap = new ConcurrentHashMap<>();

    private static final NotificationCenter gCenter = new NotificationCenter();

    static {
        primitiveWrapperTypeMap.put(Boolean.class, Boolean.TYPE);
        primitiveWrapperTypeMap.put(Byte.class, Byte.TYPE);
        primitiveWrapperTypeMap.put(Character.class, Character.TYPE);
        primitiveWrapperTypeMap.put(Double.class, Double.TYPE);
        primitiveWrapperTypeMap.put(Float.class, Float.TYPE);
        primitiveWrapperTypeMap.put(Integer.class, Integer.TYPE);
        primitiveWrapperTypeMap.put(Long.class, Long.TYPE);
        primitiveWrapperTypeMap.put(Short.class, Short.TYPE);

        for (Map.Entry entry : primitiveWrapperTypeMap.entrySet()) {
            primitiveTypeToWrapperMap.put((Class<?>) entry.getValue(), (Class<?>) entry.getKey());
        }
    }

    private NotificationCenter() {
    }

    /**
     * One registration: the observer is held weakly, so the pair does not keep it alive, and
     * getHandler returns null once it is collected.
     */
    private static class HandlerPair {

        private final WeakReference<Object> handler;
        private final Method method;

        public HandlerPair(Object handler, Method method) {
            this.handler = new WeakReference<>(handler);
            this.method = method;
        }

        public Object getHandler() {
            return handler.get();
        }

        public Method getMethod() {
            return method;
        }
    }

    private static class NotificationHandlers {

        private final List<HandlerPair> handlers = new ArrayList<>();

        /**
         * Duplicates are not filtered, so scanning the same observer twice adds a second pair and
         * its method then runs twice per post.
         */
        public void addHandler(final Object obj, final Method method) {
            synchronized (handlers) {
                handlers.add(new HandlerPair(obj, method));
            }
        }

        /**
         * The live pairs are copied and the collected ones pruned under the lock, and the methods
         * then run outside it. A handler can therefore register or remove observers during
         * dispatch without touching the list being iterated.
         */
        public void postNotification(Object[] params) {
            List<HandlerPair> temp = new ArrayList<>();
            synchronized (handlers) {
                List<HandlerPair> needRemove = new ArrayList<>();
                for (HandlerPair pair : handlers) {
                    if (pair.getHandler() == null) {
                        needRemove.add(pair);
                    } else {
                        temp.add(pair);
                    }
                }
                handlers.removeAll(needRemove);
            }
            handlerLoop:
            for (HandlerPair pair : temp) {
                try {
                    if (!pair.getMethod().isAccessible()) {
                        pair.getMethod().setAccessible(true);
                    }
                    // The observer can be collected after the snapshot, because the snapshot holds
                    // only the weak pair.
                    Object handler = pair.getHandler();
                    if (handler == null) {
                        continue;
                    }
                    Class<?>[] parameterTypes = pair.getMethod().getParameterTypes();

                    // A method whose parameter count differs from the posted arguments is logged
                    // and skipped; the other handlers still run.
                    if (parameterTypes.length != params.length) {
                        Logger.error("parameter count is " + params.length + ", but method specified count is :"
                                + parameterTypes.length + ", method name:" + pair.getMethod().getName());
                        continue;
                    }
                    // Each argument must fit its parameter according to isAssignableValue; the
                    // first mismatch logs and skips to the next handler, not to the next argument.
                    for (int i = 0; i < parameterTypes.length; i++) {
                        if (!isAssignableValue(parameterTypes[i], params[i])) {
                            Logger.error("parameter " + i + " is " + String.valueOf(params[i] != null ? params[i].getClass() : null)
                                    + ", but method specified name is :"
                                    + parameterTypes[i].getCanonicalName() + ", method name:" + pair.getMethod().getName());
                            continue handlerLoop;
                        }
                    }
                    pair.getMethod().invoke(handler, params);
                } catch (IllegalAccessException e) {
                    Logger.error(e);
                } catch (InvocationTargetException e) {
                    Logger.error(e);
                }
            }
        }

        /**
         * Removes every pair for this observer, compared by identity, and also prunes any
         * collected ones.
         */
        public void removeHandler(Object observer) {
            synchronized (handlers) {
                List<HandlerPair> needRemove = new ArrayList<>();
                for (HandlerPair pair : handlers) {
                    Object handler = pair.getHandler();
                    if (handler == null || handler == observer) {
                        needRemove.add(pair);
                    }
                }
                handlers.removeAll(needRemove);
            }
        }
    }

    /**
     * Only methods whose annotation has a non-empty name are registered; all other methods are
     * ignored.
     */
    private void addMethodsIfNeeded(Object observer, Method[] methods) {
        for (Method m : methods) {
            if (!m.isAnnotationPresent(NotificationHandler.class)) {
                continue;
            }

            NotificationHandler ann = m.getAnnotation(NotificationHandler.class);
            if (ann == null || ann.name().length() <= 0) {
                continue;
            }

            NotificationHandlers handlerList = notificationHandlersMap.get(ann.name());
            // putIfAbsent settles a race between two scans creating the same name: the list that
            // got in first is kept and the other new one is discarded.
            if (handlerList == null) {
                NotificationHandlers created = new NotificationHandlers();
                handlerList = notificationHandlersMap.putIfAbsent(ann.name(), created);
                if (handlerList == null) {
                    handlerList = created;
                }
            }

            handlerList.addHandler(observer, m);
        }
    }

    public static void clearHandlers(Object observer) {
        getInstance().removeObserver(observer);
    }

    private static NotificationCenter getInstance() {
        return gCenter;
    }

    /**
     * Check if the given target type is assignable from the given value type,
     * assuming setting by reflection. Considers primitive wrapper classes
     * as assignable to the corresponding primitive types.
     *
     * @param targetType the target type
     * @param valueType  the value type that should be assigned to the target type
     * @return if the target type is assignable from the value type
     */
    private static boolean isAssignable(Class<?> targetType, Class<?> valueType) {
        // Example: with target int and value Integer, isAssignableFrom fails, the target is
        // primitive, and Integer maps to int, so the result is true. With target Number and value
        // int, the wrapper Integer is a Number, so the result is true.
        if (targetType.isAssignableFrom(valueType)) {
            return true;
        }
        if (targetType.isPrimitive()) {
            Class<?> resolvedPrimitive = primitiveWrapperTypeMap.get(valueType);
            return (resolvedPrimitive != null && targetType.equals(resolvedPrimitive));
        } else {
            Class<?> resolvedWrapper = NotificationCenter.primitiveTypeToWrapperMap.get(valueType);
            return (resolvedWrapper != null && targetType.isAssignableFrom(resolvedWrapper));
        }
    }

    /**
     * Check if the given value is assignable to the given target type.
     *
     * @param targetType the target type
     * @param value      the value should be assigned to the target type
     * @return if the value is assignable to the target type.
     */
    private static boolean isAssignableValue(Class<?> targetType, Object value) {
        // A null argument fits any reference parameter but no primitive one.
        return (value != null ? isAssignable(targetType, value.getClass()) : !targetType.isPrimitive());
    }


    public static void post(String name, Object... objs) {
        NotificationCenter.getInstance().postNotification(name, objs);
    }

    public static void scanHandlers(Object obj) {
        NotificationCenter.getInstance().addObserver(obj, null);
    }

    /**
     * With a null limit, only the runtime class's own declared methods are scanned, not inherited
     * ones. Otherwise superclasses are scanned up to and including limit. For C extends B extends
     * A with limit B, C and B are scanned but A is not. If limit is not an ancestor, the walk goes
     * all the way up through Object.
     */
    public void addObserver(Object observer, Class<?> limit) {
        Class<?> cls = observer.getClass();

        Method[] methods = cls.getDeclaredMethods();
        addMethodsIfNeeded(observer, methods);

        if (limit == null) {
            return;
        }

        while (cls != limit) {
            cls = cls.getSuperclass();
            if (cls == null) {
                break;
            }
            methods = cls.getDeclaredMethods();
            addMethodsIfNeeded(observer, methods);
        }

    }

    /**
     * Does nothing if no observer has ever been scanned for this name. The handler list is found
     * now, but the calls happen later on the main executor, so posting returns before any handler
     * runs.
     */
    public void postNotification(String name, final Object[] params) {
        final NotificationHandlers handlers = notificationHandlersMap.get(name);
        if (handlers == null) {
            return;
        }
        TaskManager.getMainExecutor().post(new Task() {
            @Override
            public void run() throws Exception {
                handlers.postNotification(params);
            }
        });
    }

    public void removeObserver(Object observer, String name) {
        NotificationHandlers handlers = notificationHandlersMap.get(name);
        if (handlers == null) {
            return;
        }
        handlers.removeHandler(observer);
    }

    public static void scanHandlers(Object obj, Class<?> stopClass) {
        NotificationCenter.getInstance().addObserver(obj, stopClass);
    }

    /**
     * Visits every name, since one observer may handle several.
     */
    public void removeObserver(Object observer) {
        for (NotificationHandlers handlers : notificationHandlersMap.values()) {
            handlers.removeHandler(observer);
        }
    }
}
