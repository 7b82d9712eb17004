package com.garsadex.lifecyclemonitor;

import android.app.Application;

/**
 * Stand-in for the security SDK's listener of activities' lifecycles (Foreground and the listeners
 * it hands the events on to).
 */
public interface SFBaseActivityLifeCycleCallbacks extends Application.ActivityLifecycleCallbacks {
}
