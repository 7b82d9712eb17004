package com.garsadex.sdk.Internal;

import android.content.Context;

/**
 * Stand-in for the security SDK's core: its application context, kept from the SDK's start.
 */
public final class GarsadexCore {

    private static Context context;

    private GarsadexCore() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
