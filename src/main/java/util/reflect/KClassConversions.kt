/*
 * Converts between Kotlin KClass and Java Class through the Kotlin JVM internals, and maps
 * primitive classes to their boxed wrapper types.
 */
package util.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

/**
 * The cast throws ClassCastException for any KClass that is not class-based.
 */
fun KClass<*>.toJavaClass() = (this as ClassBasedDeclarationContainer).jClass as Class<*>

fun KClass<*>.toJavaObjectType(): Class<*> {
    val c: Class<*> = (this as ClassBasedDeclarationContainer).jClass
    return when {
        // For example, Int::class gives int, which maps to java.lang.Integer; String passes
        // through unchanged; void maps to Void.
        !c.isPrimitive -> c
        else -> when (c.name) {
            "boolean" -> Boolean::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "double" -> Double::class.javaObjectType
            "void" -> Void::class.java
            else -> c
        }
    }
}

fun Class<*>.toKClass(): KClass<*> = Reflection.getOrCreateKotlinClass(this)
