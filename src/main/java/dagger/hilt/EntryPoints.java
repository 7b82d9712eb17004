/*
 * Resolves an entry-point interface from a Hilt component, or from an object that manages one, by
 * casting the component to the requested interface. get unwraps managers recursively until it
 * reaches a GeneratedComponent. For a TestSingletonComponent it first rejects entry points that
 * carry the EarlyEntryPoint annotation.
 */
package dagger.hilt;

import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.TestSingletonComponent;

import java.lang.annotation.Annotation;

/** Provides a convenience method for getting an entry point from a component or holder. */
public abstract class EntryPoints {

  /**
   * Annotations are matched by their canonical name string, so the annotation class itself is
   * never referenced here.
   */
  private static boolean hasAnnotationReflection(Class<?> klass, String qualifiedName) {
    for (Annotation annotation : klass.getAnnotations()) {
      if (annotation.annotationType().getCanonicalName().contentEquals(qualifiedName)) {
        return true;
      }
    }
    return false;
  }

  public static Object get(Object componentHolder, Class<?> entryPoint) {
    if (componentHolder instanceof GeneratedComponent) {
      if (componentHolder instanceof TestSingletonComponent) {
        Preconditions.checkState(
            !hasAnnotationReflection(entryPoint, "dagger.hilt.android.EarlyEntryPoint"),
            "Interface, %s, annotated with @EarlyEntryPoint should be called with EarlyEntryPoints"
                + ".get() rather than EntryPoints.get()",
            entryPoint.getCanonicalName());
      }
      // Class.cast throws ClassCastException if the component does not implement the requested
      // interface.
      return entryPoint.cast(componentHolder);
    } else if (componentHolder instanceof GeneratedComponentManager) {
      // The call recurses, so nested managers are unwrapped in turn.
      return get(((GeneratedComponentManager<?>) componentHolder).generatedComponent(), entryPoint);
    } else {
      throw new IllegalStateException(
          String.format(
              "Given component holder %s does not implement %s or %s",
              componentHolder.getClass(), GeneratedComponent.class, GeneratedComponentManager.class));
    }
  }
}
