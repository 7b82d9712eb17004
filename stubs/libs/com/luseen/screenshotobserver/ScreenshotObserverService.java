package com.luseen.screenshotobserver;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Stand-in for the screenshot-observer library (not served by the registry): a service that
 * watches the media store for new images whose path names a screenshot and hands each one's path
 * and file name to a(path, name).
 */
public abstract class ScreenshotObserverService extends Service {

    private ContentObserver observer;

    protected abstract void a(String path, String name);

    @Override
    public void onCreate() {
        super.onCreate();
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                onMediaChanged(uri);
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    private void onMediaChanged(Uri uri) {
        if (uri == null) {
            return;
        }
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        try (Cursor cursor = getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                String name = cursor.getString(1);
                if (path != null && path.toLowerCase().contains("screenshot")) {
                    a(path, name);
                }
            }
        } catch (RuntimeException ignored) {
            // A row that vanished or a denied read leaves nothing to report.
        }
    }

    @Override
    public void onDestroy() {
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
