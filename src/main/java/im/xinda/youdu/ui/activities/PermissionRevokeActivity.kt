/*
 * Shows one row for each runtime permission group the app uses, each row marked as granted or not,
 * and sends the user to this app's system settings page when any row is tapped. The base activity
 * hooks supply the layout, bind the ComposeView, set up the toolbar and then set the Compose
 * content. Because of that order, composeView must be bound before loadDataAndBindListeners runs.
 * Permission states are remembered per composition. Storage combines two permissions into one row,
 * and no permission is requested from inside this screen.
 */
package im.xinda.youdu.ui.activities

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_CALL_LOG
import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.rememberScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import androidx.compose.foundation.clickable
import resources.R

class PermissionRevokeActivity : BaseActivity() {

    /**
     * Assigned in findViewsId and read in loadDataAndBindListeners. Reading it before it is
     * assigned throws UninitializedPropertyAccessException, so the binding step has to come first.
     */
    private lateinit var composeView: ComposeView

    companion object {
        /**
         * Starts this screen with a plain explicit intent and no extras, so nothing is passed in.
         * Every status the screen shows comes from the system.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, PermissionRevokeActivity::class.java))
        }
    }

    /**
     * The layout must contain a ComposeView with the id compose_view, because findViewsId looks
     * the view up by that id.
     */
    override fun getContentViewId(): Int {
        return R.layout.activity_permission_revoke
    }

    override fun findViewsId() {
        composeView = findViewById(R.id.compose_view)
    }

    /**
     * Both setters use safe calls, so a null config leaves the toolbar untouched instead of
     * failing.
     */
    override fun initSetting(settings: ToolbarConfig?) {
        settings?.title = getString(R.string.permission_revoke_title)
        settings?.navigationIcon = NavigationIcon.BACK
    }

    override fun initSecondaryIfOvermuch() {
    }

    @OptIn(ExperimentalPermissionsApi::class)
    override fun loadDataAndBindListeners() {
        // Everything below is built inside the Compose content. Each rememberPermissionState keeps
        // the status of one permission for as long as this composition lives.
        composeView.setContent {
            val storagePermissionRead =
                rememberPermissionState(READ_EXTERNAL_STORAGE)
            val storagePermissionWrite =
                rememberPermissionState(WRITE_EXTERNAL_STORAGE)
            // Storage counts as granted when either permission is granted. For example, read
            // granted and write denied gives true. Wrapping derivedStateOf in remember makes it
            // recompute only when one of the two statuses changes, not on every recomposition.
            val storagePermissionIsGranted = remember {
                derivedStateOf {
                    storagePermissionRead.status.isGranted || storagePermissionWrite.status.isGranted
                }
            }

            val phoneStatePermission = rememberPermissionState(READ_PHONE_STATE)

            val audioRecordPermission = rememberPermissionState(RECORD_AUDIO)

            val callLogPermission = rememberPermissionState(READ_CALL_LOG)

            val contactsPermission = rememberPermissionState(READ_CONTACTS)

            val locationPermission = rememberPermissionState(ACCESS_FINE_LOCATION)

            val cameraPermission = rememberPermissionState(CAMERA)

            val lifecycleOwner = LocalLifecycleOwner.current
            // Keyed on lifecycleOwner. If the owner changes, onDispose removes the old observer
            // before a new one is added, so no observer stays attached to a lifecycle that is no
            // longer current.
            DisposableEffect(lifecycleOwner) {
                val observer = LifecycleEventObserver { _, event ->
                    // Always ignore lifecycle events
                    when (event) {
                        Lifecycle.Event.ON_START -> {
                        }

                        Lifecycle.Event.ON_RESUME -> {

                        }

                        Lifecycle.Event.ON_PAUSE -> {

                        }

                        Lifecycle.Event.ON_STOP -> {
                        }

                        else -> {}
                    }
                }
                lifecycleOwner.lifecycle.addObserver(observer)

                // use lifecycleOwner to add observer
                onDispose {
                    lifecycleOwner.lifecycle.removeObserver(observer)
                }
            }

            // Rows are stacked from top to bottom and aligned to the start edge. Their fixed order
            // is storage, phone state, audio, call log, contacts, location and camera, and each
            // row has 8dp of padding below it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFFE8EBEF))
                    .scrollable(
                        state = rememberScrollableState { 0f },
                        orientation = Orientation.Vertical
                    )
                ,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Every row has the same click action. Tapping any row opens the settings page
                // instead of asking for that single permission.
                PermissionItem(
                    modifier = Modifier
                        .padding(bottom = 8.dp)
                        .clickable {
                            openAppSettings()
                        },
                    title = "储存空间",
                    description = "用于保存、发送文件",
                    granted = storagePermissionIsGranted.value
                )

                PermissionItem(
                    modifier = Modifier
                        .padding(bottom = 8.dp)
                        .clickable {
                            openAppSettings()
                        },
                    title = "电话",
                    description = "用于来电显示功能",
                    granted = phoneStatePermission.status.isGranted
                )

                PermissionItem(
                    modifier = Modifier
                        .padding(bottom = 8.dp)
                        .clickable {
                            openAppSettings()
                        },
                    title = "麦克风",
                    description = "用于发送语音消息、进行语音通话等",
                    granted = audioRecordPermission.status.isGranted
                )

                // The call log and contacts rows use the same description as the phone state row,
                // so all three are shown as supporting the same feature.
                PermissionItem(
                    modifier = Modifier
                        .padding(bottom = 8.dp)
                        .clickable {
                            openAppSettings()
                        },
                    title = "通话记录",
                    description = "用于来电显示功能",
                    granted = callLogPermission.status.isGranted
                )

                PermissionItem(
                    modifier = Modifier
                        .padding(bottom = 8.dp)
                        .clickable {
                            openAppSettings()
                        },
                    title = "通讯录",
                    description = "用于来电显示功能",
                    granted = contactsPermission.status.isGranted
                )

                PermissionItem(
                    modifier = Modifier
                        .padding(bottom = 8.dp)
                        .clickable {
                            openAppSettings()
                        },
                    title = "位置信息",
                    description = "用于获取打卡定位、发送位置等",
                    granted = locationPermission.status.isGranted
                )

                PermissionItem(
                    modifier = Modifier
                        .padding(bottom = 8.dp)
                        .clickable {
                            openAppSettings()
                        },
                    title = "相机",
                    description = "用于拍摄照片和视频，进行视频通话等",
                    granted = cameraPermission.status.isGranted
                )

            }
        }
    }

    override fun handleIntent(intent: Intent?): Boolean {
        return false
    }

    // Opens this app's page in the system settings
    internal fun openAppSettings() {
        // The package scheme combined with this app's packageName points to this app's details
        // page. The third argument is the URI fragment and is left null.
        val intent: Intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", packageName, null)
        )
        // Started from this activity, so the settings page opens on top of it. Going back from
        // settings returns the user to this list.
        startActivity(intent)
    }
}
