/*
 * Receives the map screenshot taken on send. It saves the bitmap at quality 80 in the account's
 * temporary folder and posts the session id, the selected place, the zoom and the file path, then
 * closes the activity.
 */
package im.xinda.youdu.ui.activities;

import android.graphics.Bitmap;

import com.amap.api.maps.AMap;

import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.presenter.ImagePresenter;

class ScreenshotCallback implements AMap.OnMapScreenShotListener {

    final MapLocationActivity activity;

    ScreenshotCallback(MapLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int status) {
        // Cleared before the null check, so a failed capture lets the user press send again.
        activity.screenshotInProgress = false;

        //判断图片是否为空
        if (bitmap == null) {
            return;
        }
        String dir = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Tmp);
        String filename = "location" + System.currentTimeMillis();
        ImagePresenter.saveImage(bitmap, dir, filename, 80);

        // When the first item is selected, its coordinate is replaced by the current map center
        // before sending.
        if (activity.poiAdapter.getSelectedPosition() == 0) {
            activity.poiAdapter.getItem(activity.poiAdapter.getSelectedPosition()).setLatLng(activity.nowLatLng);
        }

        NotificationCenter.post(MapLocationActivity.ON_SEND_LOCATION_NOTIFICATION,
                new Object[]{activity.sessionId,
                        activity.poiAdapter.getItem(activity.poiAdapter.getSelectedPosition()),
                        activity.zoomLevel,
                        dir + "/" + filename});

        activity.finish();
    }
}
