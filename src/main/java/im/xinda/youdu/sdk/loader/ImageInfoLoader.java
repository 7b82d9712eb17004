/*
 * Reads image and video records from the device media store into one shared Album of Image
 * entries. loadAllImage runs the image query and, when showVideo is set, appends mp4 videos and
 * sorts the album. asyLoadAllImage does the same on the global executor and hands the album to the
 * callback on the main executor. loadImage splits that album into per-folder albums plus one
 * combined entry. The findLast methods run their own queries for the newest item modified after a
 * given time.
 */
package im.xinda.youdu.sdk.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.utils.Album;
import im.xinda.youdu.sdk.utils.Image;
import im.xinda.youdu.sdk.utils.RUtilsKt;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import u2.StringResources;

public class ImageInfoLoader {
    /**
     * Column order matters: the image readers fetch by index, 0 to 4 being path, id, folder name,
     * size in bytes and date added.
     */
    private static final String[] STORE_IMAGES =
            {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATE_ADDED,
            };

    /**
     * Unlike the image projection, size comes before folder name, so the video readers take index
     * 2 as size and 3 as folder; index 5 is the MIME type.
     */
    private static final String[] STORE_VIDEOS =
            {
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.MIME_TYPE,
            };

    /**
     * 图片少于20k的判定为无效图片
     */
    private static int minSizeKb;
    private Context context;
    /**
     * Set only after load reads the whole cursor; loadImage checks it to skip a second query.
     */
    private boolean isLoad;
    /**
     * Entries are appended by load and loadVideo, never cleared, and loadImage groups whatever is
     * present.
     */
    private Album album;
    private boolean showVideo;


    public ImageInfoLoader(Context context) {
        this.context = context;
        isLoad = false;
        album = new Album();
        album.setName(RUtilsKt.getString(StringResources.all_images));
        // The field is static, so every instance uses the value set by the most recent
        // construction.
        minSizeKb = 20;
    }

    private void load() {
        Cursor mCursor = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (mCursor == null)
            return;
        while (mCursor.moveToNext()) {
            // 获取图片的路径
            String path = mCursor.getString(0); // 路径

            if (path == null)
                continue;

            long id = mCursor.getLong(1);
            String dir = mCursor.getString(2);
            int bytes = mCursor.getInt(3);
            long time = mCursor.getLong(4);
            // Both checks use integer division, so 20479 bytes gives 19 and is dropped while 20480
            // gives 20 and is kept; a path whose file is absent reports length 0 and is dropped
            // too.
            if ((bytes / 1024) < minSizeKb || new File(path).length() / 1024 < minSizeKb) {
                continue;
            }
            album.pushBack(new Image(id, path, bytes, time, dir));
        } // end while
        mCursor.close();
        // Stays false when the query returns a null cursor, so loadImage will try again.
        isLoad = true;
    }

    public void asyLoadAllImage(final TaskCallback<Album> callback) {
        TaskManager.getGlobalExecutor().post(new Task() {

            @Override
            public void run() throws Exception {
                // Runs even with a null callback, so the album is filled either way.
                loadAllImage();
                if (callback != null) {
                    TaskManager.getMainExecutor().post(new Task() {

                        @Override
                        public void run() throws Exception {
                            callback.onFinished(album);
                        }
                    });
                }
            }

        });

    }

    /**
     * 查找最后的一张图片
     */
    public Image findLastImage(long lastTime) {
        // Rows are filtered to DATE_MODIFIED above lastTime and sorted newest first, so the first
        // row is the result; no size limit is applied here.
        Cursor mCursor = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                STORE_IMAGES, MediaStore.Images.Media.DATE_MODIFIED + ">" + lastTime, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (mCursor == null)
            return null;
        Image image = null;
        if (mCursor.moveToNext()) {
            // 获取图片的路径
            String path = mCursor.getString(0); // 路径

            long id = mCursor.getLong(1);
            String dir = mCursor.getString(2);
            int bytes = mCursor.getInt(3);
            long time = mCursor.getLong(4);
            image = new Image(id, path, bytes, time, dir);
        }
        mCursor.close();
        return image;
    }

    /**
     * 查找最新的图片或者视频
     */
    public Image findLastImageOrVideo(long lastTime) {
        Image image = findLastImage(lastTime);
        Image video = findLastVideo(lastTime);
        if (image == null) {
            return video;
        }
        if (video == null) {
            return image;
        }
        // A tie in time goes to the video, since the comparison is strict.
        return image.time > video.time ? image : video;
    }

    /**
     * 查找最新的视频，并且支持过滤。
     */
    public Image findLastVideo(long lastTime) {
        Cursor mCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, STORE_VIDEOS,
                MediaStore.Images.Media.DATE_MODIFIED + "> " + lastTime, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (mCursor == null)
            return null;

        Image image = null;
        // Sorted newest first, so the first row whose path ends in .mp4 is the newest match and
        // the loop stops there.
        while (mCursor.moveToNext()) {
            String path = mCursor.getString(0); // 路径
            long id = mCursor.getLong(1);
            String dir = mCursor.getString(3);
            int bytes = mCursor.getInt(2);
            long time = mCursor.getLong(4);
            if (path == null || !path.endsWith(".mp4")) {
                continue;
            } else {
                image = new Image(id, path, bytes, time, dir);
                break;
            }
        }
        mCursor.close();
        return image;
    }

    public Album getAlbum() {
        return album;
    }

    public Album loadAllImage() {
        load();
        if (showVideo) {
            loadVideo();
            // Videos are appended after all images, so sorting is needed to interleave them.
            album.sort();
        }
        return album;
    }

    public Map<String, Album> loadImage() {
        if (!isLoad)
            load();
        Map<String, Album> groupMap = new HashMap<String, Album>();
        // The combined key matches the album name set by setShowVideo, and its value is the full
        // shared album.
        groupMap.put(showVideo ? RUtilsKt.getString(StringResources.images_and_videos) : RUtilsKt.getString(StringResources.all_images), album);
        for (int i = 0; i < album.size(); i++) {
            String key = album.get(i).dir;
            // Any .mp4 path is grouped under the videos key whatever folder it is in.
            if (album.get(i).path.endsWith(".mp4")) {
                key = RUtilsKt.getString(StringResources.videos);
            }
            if (groupMap.containsKey(key))
                groupMap.get(key).pushBack(album.get(i));
            else {
                Album alb = new Album();
                alb.setName(key);
                alb.pushBack(album.get(i));
                groupMap.put(key, alb);
            }
        }
        return groupMap;
    }

    public void loadVideo() {
        Cursor mCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, STORE_VIDEOS, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (mCursor == null)
            return;
        // Walks the cursor by its row count from moveToFirst, so an empty result skips the loop.
        int totleCount = mCursor.getCount();
        mCursor.moveToFirst();
        for (int i = 0; i < totleCount; i++) {
            String path = mCursor.getString(0); // 路径
            long id = mCursor.getInt(1);
            int bytes = mCursor.getInt(2);
            String dir = mCursor.getString(3);
            long time = mCursor.getLong(4);
            String mimeType = mCursor.getString(5);
            // A video is kept only if its MIME type and suffix are both mp4 and its recorded size
            // reaches minSizeKb; the file length on disk is not checked.
            if (path != null && "video/mp4".equals(mimeType) && path.endsWith(".mp4") && bytes / 1024 >= minSizeKb)
                album.pushBack(new Image(id, path, bytes, time, dir));
            mCursor.moveToNext();
        }
        mCursor.close();
    }

    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
        album.setName(showVideo ? RUtilsKt.getString(StringResources.images_and_videos) : RUtilsKt.getString(StringResources.all_images));
    }
}
