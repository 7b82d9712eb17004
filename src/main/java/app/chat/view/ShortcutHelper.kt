/*
 * Publishes three dynamic launcher shortcuts: search, scan QR code and workbench. Each shortcut
 * carries an intent with its own custom action, and every intent names MainActivity in this app's
 * package as an explicit component. MainActivity can only tell the shortcuts apart by that action
 * string. The three shortcuts are handed to ShortcutManager in a single call, and on devices below
 * API 25 nothing happens.
 */
package app.chat.view

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.string as StringRes
import im.xinda.youdu.sdk.lib.utils.PackageUtils
import im.xinda.youdu.sdk.utils.ResourceUtils
import java.util.Arrays

object ShortcutHelper {
    fun addShortcuts(ctx: Context) {
        // ShortcutManager and ShortcutInfo only exist from API 25, so earlier versions return
        // before touching them.
        if (Build.VERSION.SDK_INT < 25) {
            return
        }
        val shortcutManager = ctx.getSystemService(ShortcutManager::class.java)
        shortcutManager.dynamicShortcuts.size
        val packageName = PackageUtils.getPackageName(ctx)
        // All three intents target the same activity, so the action string is the only thing that
        // identifies which shortcut was tapped.
        val searchNotification = Intent("SHORTCUT_SEARCH_NOTIFICATION")
        searchNotification.`package` = packageName
        searchNotification.setComponent(ComponentName(packageName, "im.xinda.youdu.ui.activities.MainActivity"))
        // The id "search" is the shortcut's key; publishing again with the same id replaces this
        // entry rather than adding a second one.
        val searchPeople = ShortcutInfo.Builder(ctx, "search")
                .setShortLabel(ResourceUtils.getFormattedString(StringRes.shortcutSearch))
                .setLongLabel(ResourceUtils.getFormattedString(StringRes.shortcutSearch))
                .setIcon(Icon.createWithResource(ctx, DrawableRes.shortcutsearch))
                .setIntent(searchNotification)
                .build()
        val scan = Intent("SHORTCUT_SCAN_NOTIFICATION")
        scan.`package` = packageName
        scan.setComponent(ComponentName(packageName, "im.xinda.youdu.ui.activities.MainActivity"))
        val scanQrcode = ShortcutInfo.Builder(ctx, "scan_qrcode")
                .setShortLabel(ResourceUtils.getFormattedString(StringRes.shortcutScanQrcode))
                .setLongLabel(ResourceUtils.getFormattedString(StringRes.shortcutScanQrcode))
                .setIcon(Icon.createWithResource(ctx, DrawableRes.shortcutscanqrcode))
                .setIntent(scan)
                .build()
        val workIntent = Intent("SHORTCUT_WORKER_NOTIFICATION")
        workIntent.`package` = packageName
        workIntent.setComponent(ComponentName(packageName, "im.xinda.youdu.ui.activities.MainActivity"))
        val work = ShortcutInfo.Builder(ctx, "workbench")
                .setShortLabel(ResourceUtils.getFormattedString(StringRes.shortcutWorkbench))
                .setLongLabel(ResourceUtils.getFormattedString(StringRes.shortcutWorkbench))
                .setIcon(Icon.createWithResource(ctx, DrawableRes.shortcutworkbench))
                .setIntent(workIntent)
                .build()
        // setDynamicShortcuts replaces the whole dynamic set, so repeated calls keep exactly these
        // three shortcuts and drop any others previously published.
        shortcutManager.setDynamicShortcuts(Arrays.asList(searchPeople, scanQrcode, work))
    }
}
