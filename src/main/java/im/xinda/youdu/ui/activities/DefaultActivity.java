/*
 * Starts the app: it resets the network state, opens either the migration screen or
 * LaunchActivity, and then closes itself. When it is not the root of its task, it finishes at once
 * and does nothing else. Otherwise it sets muted from the IsReloadUserYOUDU flag in the Common
 * preferences and marks the network as not connected and not ready before navigating. onResume
 * also finishes it, so it never stays on screen.
 */
package im.xinda.youdu.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.chat.view.AppNavigator;
import im.xinda.youdu.sdk.model.NetworkConfig;
import im.xinda.youdu.sdk.utils.AttachmentMigrator;
import im.xinda.youdu.sdk.utils.DBMigrationModel;

public class DefaultActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            finish();
            return;
        }
        SharedPreferences sp = getSharedPreferences("Common", Context.MODE_PRIVATE);
        boolean muted = sp.getBoolean("IsReloadUserYOUDU", false);
        NetworkConfig.setMuted(muted);

        NetworkConfig.setConnected(false);
        NetworkConfig.setReady(false);

        // The migration screen opens when databases need encryption or attachments need migration.
        // DBMigrationActivity checks each condition again before running that step.
        if (DBMigrationModel.isNeededToEncrypt() || AttachmentMigrator.INSTANCE.needsMigration()) {
            AppNavigator.openDbMigration(this);
        } else {
            Intent intent = new Intent(this, LaunchActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }
}
