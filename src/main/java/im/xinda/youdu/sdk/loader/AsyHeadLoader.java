/*
 * Loads avatar, app icon, banner and menu images into Thumbnail views in the background, caching
 * decoded bitmaps by load id. loadImage serves cache hits at once; on a miss it shows a default
 * drawable and queues a request for a single worker thread. The worker asks the LoaderHelper for a
 * file path, decodes it, and posts the result to the main executor. When no usable file exists, it
 * asks for a download and parks the request in a downloading set. The download notifications move
 * parked requests back onto the queue so they are decoded again.
 */
package im.xinda.youdu.sdk.loader;

import im.xinda.youdu.R;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.AvatarHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class AsyHeadLoader {
    private ImageCache cache;
    private LoadImageThread loadImageThread;
    private LoaderHelper loaderHelper;


    /**
     * Unbounded FIFO of pending requests; the worker thread blocks on take until one arrives.
     */
    private BlockingQueue<WeakReference<MyThumbnail>> queue = new LinkedBlockingDeque();
    /**
     * Requests whose download has been started, waiting for a matching download notification;
     * entries are added on the main executor.
     */
    private final Set<WeakReference<MyThumbnail>> downloadingSet = new HashSet(0);

    AsyHeadLoader(int size) {
        this.cache = new ImageCache(size);
        this.loadImageThread = new LoadImageThread();
        this.loadImageThread.setPriority(Thread.NORM_PRIORITY);
        NotificationCenter.scanHandlers(this);
    }


    /**
     * large == 1 and Banner both take the large-bitmap path, Menu decodes through
     * getBitmapByBase64, and every other type gets a head bitmap. Callers must catch
     * OutOfMemoryError, as run does.
     */
    private Bitmap getBitmap(String path, int large, Type type) throws OutOfMemoryError {
        return (large == 1 || Type.Banner == type) ? ImagePresenter.getLargeHeadBitmap(path) : (Type.Menu == type ? ImagePresenter.getBitmapByBase64(path) : ImagePresenter.getHeadBitmap(path, true));
    }

    /**
     * For example "123" with Gid yields the user avatar for id 123, while "abc" with Gid falls
     * through to the session avatar, as do Session and any other unmatched type.
     */
    private Drawable getDefaultDrawable(String loadId, Type type) {
        if (Type.Banner.equals(type)) {
            return ResourceUtils.getDrawable(R.drawable.bannerDefault);
        }
        if (DisplayUtils.isNumeric(loadId) && Type.Gid.equals(type)) {

            return AvatarHelper.getUserAvatar(Long.parseLong(loadId));
        } else {
            if (Type.App.equals(type)) {
                return AvatarHelper.getAssistantAvatar(loadId);
            } else if (Type.Menu.equals(type)) {
                return ResourceUtils.getDrawable(R.drawable.menuDefault);
            }
            return AvatarHelper.getSessionAvatarById(loadId);
        }
    }

    /**
     * Gives a placeholder a 1-pixel border coloured from the uri; a real bitmap later resets the
     * width to 0.
     */
    private void initDefaultDrawable(Thumbnail item, String uri, Type type) {
        item.setBorderWidth(1);
        item.setBorderColor(AvatarHelper.getSessionColor(uri, Type.App.equals(type)));
        item.setDrawable(this.getDefaultDrawable(uri, type));
    }

    @NotificationHandler(name = "ON_APP_ICON_DOWNLOADED")
    private void onAppIconDonwloaded(String appId, String url) {
        this.updateForImageDownloaded(appId);
    }

    @NotificationHandler(name = "ON_BANNER_DOWNLOADED")
    private void onBannberDonwloaded(String bannerId, String url) {
        this.updateForImageDownloaded(bannerId);
    }

    @NotificationHandler(name = "NEW_SESSION_AVATAR_DOWNLAODED")
    private void onSessionAvatarDownloaded(String avatarId) {
        this.updateForImageDownloaded(avatarId);
    }

    @NotificationHandler(name = "NEW_USER_AVATAR_DOWNLAODED")
    private void onUserAvatarDownloaded(String avatar) {
        this.updateForImageDownloaded(avatar);
    }

    /**
     * Null, empty and "-111" ids are ignored. Besides requests matching the id, entries whose
     * referent has been cleared are also collected so they are purged from the set.
     */
    private void updateForImageDownloaded(String avatarId) {
        if (avatarId != null && !avatarId.isEmpty()) {
            if (!"-111".equals(avatarId)) {
                List<WeakReference<MyThumbnail>> list = null;
                for (WeakReference<MyThumbnail> r : downloadingSet) {
                    MyThumbnail myItem = r.get();
                    if (myItem == null || myItem.loadId.equals(avatarId)) {
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        if (myItem != null) {
                            // The downloaded flag stops the worker from asking for a second
                            // download if the file still cannot be decoded.
                            myItem.downloaded = true;
                        }
                        list.add(r);
                    }
                }
                // No matching or cleared entries means there is nothing to remove or requeue.
                if (list == null) {
                    return;
                }
                downloadingSet.removeAll(list);
                // Re-queue the still-alive thumbnails so they get loaded from the downloaded file
                for (WeakReference<MyThumbnail> r : list) {
                    if (r.get() != null) {
                        queue.offer(r);
                    }
                }
            }
        }
    }


    protected void add(String key, Bitmap bm) {
        this.cache.put(key, bm);
    }

    protected void clear(int level) {
        this.cache.clear(level);
    }

    protected Bitmap get(String key) {
        return this.cache.get(key);
    }

    /**
     * setUri runs first on every call, so any earlier queued request for the same thumbnail fails
     * isValid and is dropped. Without a helper, or with a null or empty id, only the default
     * drawable is shown.
     */
    public void loadImage(Thumbnail thumbnail, String loadId, Type type, boolean common) {
        thumbnail.setUri(loadId);
        if (loadId != null && !loadId.isEmpty() && this.loaderHelper != null) {
            thumbnail.setCommon(common);
            Bitmap bm = this.cache.get(loadId);
            if (bm != null) {
                thumbnail.setBitmap(bm, false);
                thumbnail.setBorderWidth(0);
            } else {
                // Banner and Menu keep whatever the thumbnail already shows until the real image
                // arrives.
                if (Type.Banner != type && Type.Menu != type) {
                    initDefaultDrawable(thumbnail, loadId, type);
                }
                final MyThumbnail myThumbnail = new MyThumbnail(thumbnail, loadId, type);
                // get is overridden to return the captured request, so a queued entry keeps its
                // request reachable until the worker takes it.
                queue.offer(new WeakReference<MyThumbnail>(myThumbnail) {
                    @Override
                    public MyThumbnail get() {
                        return myThumbnail;
                    }
                });
                // The thread can only be started once, so the state check makes the start happen
                // on the first queued miss only.
                if (this.loadImageThread.getState() == Thread.State.NEW) {
                    this.loadImageThread.start();
                }
            }
        } else {
            initDefaultDrawable(thumbnail, loadId, type);
        }
    }

    protected void remove(String key) {
        this.cache.remove(key);
    }

    AsyHeadLoader setLoaderHelper(LoaderHelper h) {
        this.loaderHelper = h;
        return this;
    }

    @Override
    public String toString() {
        return this.cache.toString();
    }

    protected void clear() {
        this.cache.clear();
    }

    enum Type {
        Gid,
        Session,
        App,
        Banner,
        Menu
    }

    class LoadImageThread extends Thread {

        /**
         * Runs on the main executor and rechecks validity there, because the thumbnail may have
         * been rebound after decoding. Bitmaps that came from the cache are not put back.
         */
        private void updateBitmap(final MyThumbnail myItem, final Bitmap bm, final boolean fromCache) {
            TaskManager.getMainExecutor().post(new Task() {
                @Override
                public void run() {
                    if (!LoadImageThread.this.isValid(myItem)) return;
                    if (bm != null) {
                        if (!fromCache) {
                            AsyHeadLoader.this.cache.put(myItem.loadId, bm);
                        }
                        myItem.item.setBitmap(bm, false);
                        myItem.item.setBorderWidth(0);
                    }
                }
            });
        }

        /**
         * A request is stale once the thumbnail's uri no longer equals the id it was queued for,
         * or once the helper is gone.
         */
        public boolean isValid(MyThumbnail t) {
            return loaderHelper != null && t.item.getUri().equals(t.loadId);
        }


        @Override
        public void run() {
            while (true) {
                try {
                    MyThumbnail myItem = queue.take().get();
                    if (myItem != null && isValid(myItem)) {
                        // The pair carries the local path and a force-download flag; a null pair
                        // leaves the path null and disables the download branch.
                        Pair<String, Boolean> pair = loaderHelper.getPath(myItem.loadId, myItem.type.ordinal());
                        String filePath = null;
                        boolean forceDownload = false;
                        if (pair != null) {
                            filePath = pair.first;
                            forceDownload = pair.second;
                        }
                        // getPath may take a while, so validity is checked again before any
                        // decoding work.
                        if (!isValid(myItem)) continue;
                        // Another request for the same id may have filled the cache while this one
                        // waited in the queue.
                        Bitmap bm = AsyHeadLoader.this.cache.get(myItem.loadId);
                        boolean fromCache = false;
                        if (bm == null) {
                            try {
                                int large = myItem.item.isLarge() ? 1 : 0;
                                // The "FILE_NOT_IN_SERVER" marker means there is nothing to decode
                                // and nothing to download.
                                if (filePath != null && !"FILE_NOT_IN_SERVER".equals(filePath)) {
                                    bm = AsyHeadLoader.this.getBitmap(filePath, large, myItem.type);
                                }
                            } catch (OutOfMemoryError e) {
                                Logger.error(e);
                            }
                        } else {
                            fromCache = true;
                        }
                        if (bm != null) {
                            updateBitmap(myItem, bm, fromCache);
                        } else if (pair != null && !"FILE_NOT_IN_SERVER".equals(filePath) && !myItem.downloaded && (forceDownload || !FileUtils.pathIsOK(filePath))
                                && loaderHelper.download(myItem.loadId, myItem.type.ordinal())) {
                            TaskManager.getMainExecutor().post(new Task() {
                                @Override
                                protected void run() throws Exception {
                                    if (LoadImageThread.this.isValid(myItem)) {
                                        AsyHeadLoader.this.downloadingSet.add(new WeakReference<>(myItem));
                                        myItem.item.onDownloading();
                                    }
                                }
                            });
                        }
                    }
                } catch (InterruptedException e) {
                    Logger.error(e);
                }
            }
        }
    }

    /**
     * One queued request: the target thumbnail, the id and type it was queued for, and whether its
     * download has finished.
     */
    class MyThumbnail {
        boolean downloaded;
        String loadId;
        Thumbnail item;
        Type type;

        MyThumbnail(Thumbnail r, String loadId, Type type) {
            this.item = r;
            this.loadId = loadId;
            this.type = type;
        }
    }
}
