package com.garsadex.sdk.sso;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the security SDK's single sign-on action: fills one control of a single sign-on form
 * with its value.
 */
public interface ActionPerformer {

    /** True when the action was performed on the view. */
    boolean perform(Activity host, SSOControl control, View view);
}
