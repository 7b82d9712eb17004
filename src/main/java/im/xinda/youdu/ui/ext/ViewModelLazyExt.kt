/*
 * Wraps a creation lambda in a ViewModelProvider.Factory, and gives activities and fragments lazy
 * ViewModel delegates that hand this factory to the AndroidX viewModels helpers, so the lambda
 * runs only when the provider needs a new instance.
 */
package im.xinda.youdu.ui.ext

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 *  获取ViewModelProvider.Factory方法
 */
fun viewModelFactory(create: () -> ViewModel): ViewModelProvider.Factory =
    object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is not consulted; each call runs the lambda once and returns its result
            // as T.
            return (create() as? T) ?: throw java.lang.IllegalArgumentException("Unknown viewmodel class!")
        }
    }

/**
 * 通过工厂方法获取Activity的ViewModel
 */
inline fun <reified VM : ViewModel> ComponentActivity.viewModelByFactory(noinline create: () -> VM): Lazy<VM> =
    viewModels { viewModelFactory(create) }

/**
 * 通过工厂方法获取Fragment的ViewModel
 */
inline fun <reified VM : ViewModel> Fragment.viewModelByFactory(noinline create: () -> VM): Lazy<VM> =
    viewModels { viewModelFactory(create) }
