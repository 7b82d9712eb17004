/*
 * Declares the abstract root component of the app's Hilt graph. It merges the singleton component,
 * the fragment-context, activity-retained and service-builder entry points, the application
 * injector and the VoIP service entry point, and AppComponents implements it.
 */
package im.xinda.youdu;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import im.xinda.youdu.sdk.di.VoIPServiceEntryPoint;

public abstract class AppComponent implements FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent,
        YouduApplication_GeneratedInjector, VoIPServiceEntryPoint {
}
