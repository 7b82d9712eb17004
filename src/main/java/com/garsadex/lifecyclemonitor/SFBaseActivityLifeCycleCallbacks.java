package com.garsadex.lifecyclemonitor;

import android.app.Application;

/**
 * The security SDK's listener of activities' lifecycles (Foreground and the listeners it hands
 * the events on to).
 */
public interface SFBaseActivityLifeCycleCallbacks extends Application.ActivityLifecycleCallbacks {
}
