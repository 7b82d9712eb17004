/*
 * Hosts a call screen drawn with Compose from VoIPCallingComposables, keeps the display awake and
 * tints the status bar. During creation it asks for microphone and camera access, requests only
 * the ones not yet granted, and shows a short toast for each one the user refuses. CallSimulator
 * runs only while the activity is in the foreground: it starts in onResume and stops in onPause.
 */
package im.xinda.youdu.ui.activities

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import im.xinda.youdu.sdk.utils.CallSimulator
import im.xinda.youdu.ui.utils.StatusBarUtils
import im.xinda.youdu.R.color as ColorRes

class VoIPCallingActivity : AppCompatActivity() {

    private fun requestMissingPermissions() {
        // This is called from onCreate, which matters because launchers must be registered before
        // the activity is started.
        val launcher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { grants -> reportDeniedPermissions(this, grants) }

        val permission = listOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
        ).filter {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_DENIED
        }.toTypedArray()
        // If both permissions are already granted, no dialog is shown and the callback never
        // fires.
        if (permission.isNotEmpty()) {
            launcher.launch(permission)
        }
    }

    private fun reportDeniedPermissions(activity: VoIPCallingActivity, grants: Map<String, Boolean>) {
        for((key, value) in grants.entries) {
            if (!value) {
                Toast.makeText(activity, "Missing permission: ${key}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColorRes(this, ColorRes.voip_status_bar)
        StatusBarUtils.setStatusBarMode(this, true)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContent {
            VoIPCallingComposables.getLambda()()
        }
        requestMissingPermissions()
    }

    override fun onPause() {
        CallSimulator.stop()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        CallSimulator.start()
    }

}
