/*
 * On Android API 26 and 27, forwards each coroutine exception it receives to the handler returned
 * by Thread's getUncaughtExceptionPreHandler, which is looked up by reflection. The lookup runs
 * once, and its result, a Method or null, is cached in a volatile field. On other API levels, or
 * when no handler is found, nothing is done. Any failure along the way is rethrown unchecked.
 */
package app.exception;

import android.os.Build;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

import org.jetbrains.annotations.Nullable;

public final class PreHandlerExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
  @Nullable
  private volatile Object _preHandler = this;

  public PreHandlerExceptionHandler() {
    super(CoroutineExceptionHandler.Key);
  }

  @Nullable
  private final Method getPreHandler() {
    Object current = this._preHandler;
    if (current != this) {
      return (Method) current;
    }
    Method method = null;
    try {
      Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
      // Only a public static method is kept, because it is later invoked with a null receiver.
      if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers())) {
        method = declaredMethod;
      }
    } catch (Throwable ignored) {
    }
    this._preHandler = method;
    return method;
  }

  @Override
  public void handleException(CoroutineContext context, Throwable exception) {
    try {
      int sdkInt = Build.VERSION.SDK_INT;
      // The pre-handler is only consulted on API 26 and 27
      if (26 <= sdkInt && sdkInt < 28) {
        Method method = getPreHandler();
        Thread.UncaughtExceptionHandler handler = null;
        Object handlerObject;
        if (method != null) {
          handlerObject = method.invoke(null);
        } else {
          handlerObject = null;
        }
        // The instanceof test also rejects a null return, leaving handler null so nothing is
        // called.
        if (handlerObject instanceof Thread.UncaughtExceptionHandler) {
          handler = (Thread.UncaughtExceptionHandler) handlerObject;
        }
        if (handler != null) {
          handler.uncaughtException(Thread.currentThread(), exception);
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
