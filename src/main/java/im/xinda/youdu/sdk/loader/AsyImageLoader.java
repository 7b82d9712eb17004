/*
 * Loads bitmaps and GIF drawables into Thumbnail views in the background for one size type, and
 * keeps the results in memory caches. loadImage runs on the caller's thread. It shows a cached
 * image at once, or else shows an interim image and queues a MyThumbnail for one worker thread
 * that starts on first use. The worker asks the LoaderHelper for a local path, decodes the file
 * and posts view updates to the main executor; an update is dropped if the view has since been
 * bound to another uri. When the helper starts a download, the entry waits in downloadingSet until
 * a download notification puts it back on the queue with downloaded set.
 */
package im.xinda.youdu.sdk.loader;

import im.xinda.youdu.R;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Pair;

import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.utils.MemoryCache;
import im.xinda.youdu.sdk.utils.ResourceUtils;

import pl.droidsonroids.gif.GifDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 异步图片加载器
 */

public class AsyImageLoader {

    /**
     * Read each time a cached GIF is handed out: true restarts its animation, false stops it.
     */
    public static boolean GIF_CAN_ANIMATE = true;//是否需要播放gif动画

    /**
     * Static, so every loader instance shares it. It is filled when the helper reports the
     * "FILE_NOT_IN_SERVER" path, and it is only checked when sizeType is 0.
     */
    private static Set<String> notInServerSet = new HashSet<>(); // 服务器不存在的图片列表
    //loaders
    private final BlockingQueue<MyThumbnail> queue = new LinkedBlockingQueue<>();
    private final Stack<MyThumbnail> stack = new Stack<>();
    /**
     * Holds the entries whose download the helper accepted. updateForImageDownloaded removes them
     * and queues them again when their uri is announced.
     */
    private final Set<MyThumbnail> downloadingSet = new HashSet<>(0);
    //图片尺寸
    private int sizeType;
    //图片缓存
    private ImageCache cache;
    /**
     * When set, updateBitmap also puts bitmaps that came from the memory cache back into the
     * cache, not only newly decoded ones.
     */
    private boolean alwaysPutBack;
    private ImageLoader.Flag flag;//imageloader 的 flag
    //downloader
    private LoaderHelper loaderHelper;
    private Drawable failDrawable;
    /**
     * Keyed by the Thumbnail view, with a (uri, drawable) pair as the value. A view that is reused
     * for another uri therefore misses.
     */
    private MemoryCache gifDrawableInfoCache = new MemoryCache(8);
    private LoadImageThread loadImageThread;//首次加载时才启动
    AsyImageLoader(int sizeType) {
        this.cache = new ImageCache(sizeType);//图片缓存
        this.loadImageThread = new LoadImageThread();//加载图片线程
        this.loadImageThread.setPriority(Thread.NORM_PRIORITY);
        NotificationCenter.scanHandlers(this);//添加Handler监听
    }

    /**
     * gif清缓存
     */
    private void clearGifCache() {
        gifDrawableInfoCache.clear();
    }

    /**
     * 根据文件路径、尺寸和图片类型生成要显示的图片
     */
    private Bitmap getBitmap(String path, int sizeType,int type) throws OutOfMemoryError {
        if (path == null)//保证传入的path不为空
            return null;

        Bitmap bitmap = null;

        // Tags 4, 3 and 2 pick their decoders only when sizeType is 0. For example, tag 2 with
        // sizeType 1 falls through to getImagePreview, and tag 1 with sizeType 1 uses
        // getVideoPreview.
        if (type == 4 && sizeType == 0)  //设置地图缩略图
            bitmap = ImagePresenter.getMapViewThumbnail(path);
        else if (type == 3 && sizeType == 0)   //原图预览
            bitmap = ImagePresenter.getOriginalPreview(path);
        else if (type == 2 &&sizeType ==0 )     //表情预览
            bitmap = ImagePresenter.getStickerThumbnail(path);
        else if (path.endsWith(".mp4") || type == 1) { // 视频 全屏预览/缩略图预览
            // A .mp4 path is replaced by the path of a generated preview image before decoding.
            if (path.endsWith(".mp4"))
                path = ImagePresenter.createVideoPreview(path);

            bitmap = sizeType == 0 ? ImagePresenter.getVideoThumbnail(path) : ImagePresenter.getVideoPreview(path);
        } else // 图片
            bitmap = sizeType == 0 ? ImagePresenter.getChatThumbnail(path) : ImagePresenter.getImagePreview(path);

        return bitmap;
    }

    /**
     * 获取失败的图片
     */
    private Drawable getFailDrawable(int type) {
        // The helper's default drawable for the tag wins. Otherwise one shared failure drawable is
        // created on first use and reused.
        if (loaderHelper != null) {
            Drawable ret = loaderHelper.defaultDrawable(type);
            if (ret != null)
                return ret;
        }

        if (failDrawable == null)
            failDrawable = ResourceUtils.getDrawable(R.drawable.imageLoadFailed);

        return failDrawable;
    }

    /**
     * 从缓存获取gif图片
     */
    private GifDrawable getGifCache(Thumbnail thumbnail, String uri) {
        // A hit needs the cached uri to match, because the key is the view and not the uri.
        Pair<String, GifDrawable> pair = (Pair<String, GifDrawable>) gifDrawableInfoCache.get(thumbnail);
        if (pair != null && pair.first.equals(uri)) {
            if (GIF_CAN_ANIMATE)
                pair.second.start();
            else
                pair.second.stop();

            return pair.second;
        }
        return null;
    }

    /**
     * 预览的图片  如果loaderHelper的defaultDrawable不为空 返回defaultDrawable,默认图片
     */
    private Drawable getPreDrawable(boolean isGif, int type) {
        if (loaderHelper != null) {
            Drawable ret = loaderHelper.defaultDrawable(type);
            if (ret != null)
                return ret;
        }
        // The placeholder is used only for non-GIF images when sizeType is not 1. In every other
        // case the view is cleared to transparent.
        return ResourceUtils.getDrawable(!isGif && sizeType != 1 ? R.drawable.imagePlaceholder :
                android.R.color.transparent);
    }

    /**
     * 通知中心下载完的notification
     */
    @NotificationHandler(name = "ON_FILE_DOWNLOADED")
    private void onFileDownload(String id, Attachment attachment) {
        updateForImageDownloaded(id);
    }

    /**
     * 图片下载完成  在notificationCenter中监听
     */
    @NotificationHandler(name = "ON_IMAGE_DOWNLOADED")
    private void onImageDownloadFinish(String id, int sizeType, String result) {
        // Notifications for a larger size than this loader handles are ignored. For example, a
        // loader with sizeType 0 skips a sizeType 1 notification.
        if (sizeType > this.sizeType)
            return;

        updateForImageDownloaded(id);
    }

    @NotificationHandler(name = "ON_VIDEO_PREVIEW_DOWNLOADED")
    private void onVideoPreviewDownload(String id, String path) {
        updateForImageDownloaded(id);
    }

    /**
     * 更新下载图片的队列
     * @param uri 图片的uri
     */
    private void updateForImageDownloaded(String uri) {
        List<MyThumbnail> list = null;
        // Several views can wait on the same uri, so every match is collected. Setting downloaded
        // makes the worker decode the new file instead of reusing a cached bitmap, and makes this
        // a final load.
        for (MyThumbnail thumbnail : downloadingSet) {
            if (thumbnail.uri.equals(uri)) {
                if (list == null)
                    list = new ArrayList<>();
                thumbnail.downloaded = true;
                list.add(thumbnail);
            }
        }

        if (list == null)
            return;

        // Removal happens after the loop, because changing a HashSet while iterating it with
        // for-each would throw ConcurrentModificationException.
        downloadingSet.removeAll(list);
        for (MyThumbnail thumbnail : list) {
            queue.offer(thumbnail);
        }
    }

    /**
     * 在内存中加入图片
     */
    protected void add(String uri, Bitmap bitmap) {
        cache.put(uri, bitmap);
    }

    /**
     * 清除图片缓存
     */
    protected void clear(int flag) {
        cache.clear(flag);
        clearGifCache();
    }

    /**
     * 从缓存获取图片
     */
    protected Bitmap get(String id) {
        return cache.get(id);
    }

    /**
     * 获取sizeType
     */
    protected int getSizeType() {
        return sizeType;
    }

    /**
     * 加载应用链接的图片
     */
    public void loadAppLinkImage(Thumbnail thumbnail, String thumbnailUri) {
        loadImage(thumbnail, thumbnailUri, false, 1);
    }

    public void loadImage(Thumbnail thumbnail, String uri, boolean isGif) {
        loadImage(thumbnail, uri, isGif, 0);
    }

    /**
     * 加载视频图片
     */
    public void loadVideoPreview(Thumbnail thumbnail, String uri) {
        loadImage(thumbnail, uri, false, 1);
    }

    protected void remove(String id) {
        cache.remove(id);
    }

    /**
     * Pending work is dropped only when the caller's flag matches. Clearing the helper also makes
     * isValid fail for entries the worker is already handling.
     */
    protected boolean removeLoaderHelper(ImageLoader.Flag flag) {
        if (this.flag == flag && loaderHelper != null) {
            queue.clear();
            stack.clear();
            downloadingSet.clear();
            loaderHelper = null;
            return true;
        }
        return false;
    }

    protected void setAlwaysPutBack() {
        this.alwaysPutBack = true;
    }

    protected AsyImageLoader setFlag(ImageLoader.Flag flag) {
        this.flag = flag;
        return this;
    }

    /**
     * A new helper discards all queued and waiting work from the old one.
     */
    protected AsyImageLoader setLoaderHelper(LoaderHelper loaderHelper) {
        queue.clear();
        stack.clear();
        downloadingSet.clear();
        this.loaderHelper = loaderHelper;
        return this;
    }

    protected AsyImageLoader setSizeType(int sizeType) {
        this.sizeType = sizeType;
        return this;
    }

    @Override
    public String toString() {
        return cache.toString();
    }

    /**
     * 加载图片
     *
     * @param thumbnail   要加载的view
     * @param uri         图片文件的uri,作为在缓存中的key
     * @param gif         图片是不是gif
     * @param thumbnailTag 图片类型
     */
    public void loadImage(Thumbnail thumbnail, String uri, boolean gif, int thumbnailTag) {
        // Binding the uri first lets isValid reject earlier queued requests for this same view,
        // because their uri no longer matches the view's.
        thumbnail.setUri(uri);//将图片uri放入thumbnail

        // Fails at once for a null uri, when there is no helper, or, for sizeType 0, when the
        // server is known not to have the file.
        if (uri == null || loaderHelper == null || (sizeType == 0 && notInServerSet.contains(uri))) {
            thumbnail.setDrawable(getFailDrawable(thumbnailTag));//如果找不到文件直接显示“预览失败”的图片
            return;
        }
        Bitmap bitmap = null;
        if (gif) {
            GifDrawable drawable = getGifCache(thumbnail, uri);
            if (drawable != null) {//缓存中有gif则直接显示
                thumbnail.setDrawable(drawable);
                return;
            }
        } else {
            // Tag 3 is cached under uri + "sticker", so it does not share a cache entry with other
            // tags for the same uri.
            bitmap = cache.get(thumbnailTag == 3 ? uri + "sticker" : uri);//如果从内存中加载到了图片，直接加载出来
            if (bitmap != null) {
                thumbnail.setSelect(loaderHelper.isSelected(uri));//给thumbnail设置“选中”状态
                thumbnail.setBitmap(bitmap, false);
                return;
            }
        }

        //如果在内存中找不到对应uri的图片
        Bitmap preBitmap = null;
        // A preview loader (sizeType 1) borrows the smaller bitmap that the CHAT or ALBUM loader
        // may already hold, and uses it as the interim image.
        if (sizeType == 1) {
            if (flag.equals(ImageLoader.Flag.CHAT_PREVIEW))
                preBitmap = ImageLoader.getInstance().get(ImageLoader.Flag.CHAT, uri);
            else if (flag.equals(ImageLoader.Flag.PREVIEW))
                preBitmap = ImageLoader.getInstance().get(ImageLoader.Flag.ALBUM, uri);
        }
        if (preBitmap != null) {
            thumbnail.setSelect(loaderHelper.isSelected(uri));//设置thumbnail的“选中”状态
            thumbnail.setBitmap(preBitmap, false);
        } else if (thumbnailTag != 3)//原图预览不设置初始图
            thumbnail.setDrawable(getPreDrawable(gif, thumbnailTag));

        // The state check makes sure start runs only once, since a second Thread.start would throw
        // IllegalThreadStateException.
        queue.offer(new MyThumbnail(thumbnail, uri, thumbnailTag, gif));
        if (this.loadImageThread.getState() == Thread.State.NEW)
            this.loadImageThread.start();//开启线程

    }

    protected void clear() {
        cache.clear();
        clearGifCache();
    }

    /******************************************************************************************************
     *                                       Nested class
     ******************************************************************************************************/

    class MyThumbnail {

        Thumbnail item;
        String uri;
        int type;
        /**
         * Set only by updateForImageDownloaded. It forces a fresh decode and a final load.
         */
        boolean downloaded;
        /**
         * Cleared when GIF decoding throws, so this entry then falls back to the bitmap path.
         */
        boolean isGif;

        MyThumbnail(Thumbnail item, String uri, int type, boolean isGif) {
            this.item = item;
            this.uri = uri;
            this.type = type;
            this.isGif = isGif;
        }
    }

    class LoadImageThread extends Thread {

        /**
         * Checked before and after the path lookup and again on the main thread before any view
         * change. A false result means the view now wants another uri or the helper refuses it.
         */
        private boolean isValid(final MyThumbnail thumbnail) {
            return loaderHelper != null && loaderHelper.canLoad(thumbnail.uri) &&
                    thumbnail.item.getUri().equals(thumbnail.uri);
        }

        /**
         * The flag is false only for a null path or when GifDrawable throws. If decryption returns
         * null, the result is (true, null), which the caller treats as nothing to show yet.
         */
        private Pair<Boolean, GifDrawable> loadGifDrawable(String path) {//获取gif图片
            if (path == null)
                return new Pair<>(false, null);

            File file = new File(path);
            // Encrypted files are first decrypted into the account's decryption directory under
            // "gif", and decoding uses that copy.
            if (FileUtils.isEncryptionFile(path))
                path = FileUtils.decryptFile(path, FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Decryption) + "/gif", file.getName());

            boolean exceptionNullPointer = true;
            GifDrawable gifDrawable = null;
            if (path != null) {
                Uri uri = Uri.fromFile(new File(path));
                try {
                    gifDrawable = new GifDrawable(YDApiClient.INSTANCE.getContext().getContentResolver(), uri);
                } catch (Exception e) {
                    exceptionNullPointer = false;
                }
            }
            return new Pair<>(exceptionNullPointer, gifDrawable);
        }

        /**
         * 加载缩略图
         *
         * @param finalLoad 是否需要最终加载，finalLoad为true时即使没有图片也会更新显示
         */
        private boolean loadThumbnailImage(MyThumbnail thumbnail, String path,boolean finalLoad) {
            // If GIF decoding did not throw but gave no drawable, a non-final load returns false
            // so the caller can download. If it threw, the entry continues as a plain bitmap.
            if (thumbnail.isGif) {
                GifDrawable gifDrawable = getGifCache(thumbnail.item, thumbnail.uri);
                boolean exceptionNullPointer;
                if (gifDrawable == null) {
                    Pair<Boolean, GifDrawable> tmpPair = loadGifDrawable(path);
                    exceptionNullPointer = tmpPair.first;
                    gifDrawable = tmpPair.second;
                } else {
                    exceptionNullPointer = true;
                }
                if (exceptionNullPointer) {
                    if (!finalLoad && gifDrawable == null)
                        return false;

                    updateGifDrawable(thumbnail, gifDrawable);
                    return true;
                } else
                    thumbnail.isGif = false;
            }

            boolean fromMemory = false;
            Bitmap bitmap = cache.get(thumbnail.type == 3 ? thumbnail.uri + "sticker" : thumbnail.uri);//缓存是否有图

            // A cached bitmap is reused unless the file was just downloaded, because then the new
            // file is decoded instead.
            if (bitmap != null && !thumbnail.downloaded) {
                fromMemory = true;//直接调用现有缓存图
            } else if (path != null) {
                try {
                    // The sentinel path only records the uri. Nothing is decoded, so a final load
                    // falls through with whatever bitmap is already held.
                    if (path.equals("FILE_NOT_IN_SERVER"))//如果图片服务器不存在这张图片,
                        notInServerSet.add(thumbnail.uri);
                    else {
                        bitmap = getBitmap(path, sizeType, thumbnail.type);  //创建显示的缩略图
                    }
                } catch (OutOfMemoryError err) {
                    Logger.error(err);
                }
            }
            // Returning false means nothing was shown, so run may start a download instead.
            if (!finalLoad && bitmap == null)
                return false;

            updateBitmap(thumbnail, bitmap, fromMemory);//给thumbnail加载图片
            return true;
        }

        /**
         * fromMemory,bitmap来自内存，对应照片不是新下载的
         */
        private void updateBitmap(final MyThumbnail thumbnail, final Bitmap bitmap, final boolean fromMemory) {
            // View changes are posted to the main executor, and the worker thread never touches
            // the view directly.
            TaskManager.getMainExecutor().post(new Task() {
                @Override
                public void run() {
                    if (!isValid(thumbnail))
                        return;

                    String finalUrl = thumbnail.uri;
                    if (thumbnail.type == 3)
                        finalUrl += "sticker";
                    if (bitmap != null) {

                        // Newly decoded bitmaps are always cached. Bitmaps read from memory are
                        // cached again only when alwaysPutBack is set.
                        if (!fromMemory || alwaysPutBack)
                            cache.put(finalUrl, bitmap);

                        thumbnail.item.setBitmap(bitmap, false);//加载图片

                    } else
                        thumbnail.item.setDrawable(getFailDrawable(thumbnail.type));

                    if (loaderHelper != null)
                        thumbnail.item.setSelect(loaderHelper.isSelected(thumbnail.uri));
                }
            });
        }

        /**
         * 更新gif图片
         */
        private void updateGifDrawable(final MyThumbnail thumbnail, final GifDrawable drawable) {
            TaskManager.getMainExecutor().post(new Task() {
                @Override
                public void run() {
                    if (!isValid(thumbnail))
                        return;

                    if (drawable != null) {
                        gifDrawableInfoCache.put(thumbnail.item, new Pair<String, GifDrawable>(thumbnail.uri, drawable));
                        thumbnail.item.setDrawable(drawable);   //更新gif
                    } else
                        thumbnail.item.setDrawable(getFailDrawable(thumbnail.type));

                    if (loaderHelper != null)
                        thumbnail.item.setSelect(loaderHelper.isSelected(thumbnail.uri));
                }
            });
        }

        @Override
        public void run() {
            while (true) {//不停的执行take()，一直等待。只要有队列元素就执行整个流程

                try {
                    MyThumbnail thumbnail = queue.take();//取出队首并删除,如果队列为空，则阻塞
                    if (!isValid(thumbnail)) {
                        //不再需要加载
                        continue;
                    }

                    String path = thumbnail.uri;//图片地址

                    boolean downloading = false;//是否需要从服务器下载
                    boolean hasServerPath = false;//是否从loaderHelper取得了路径

                    // A uri that does not start with "/" is looked up through the helper. The
                    // helper returns the local path and whether a download is still needed, or
                    // null, which leaves path null.
                    if (!path.startsWith("/")) {//如果不是本地path
                        Pair<String, Boolean> pair = loaderHelper.getPath(thumbnail.uri, sizeType);
                        if (pair != null) {
                            path = pair.first;//获取本地存储路径
                            downloading = pair.second;
                            hasServerPath = true;
                        } else {
                            path = null;//如果没有本地路径，置空
                        }
                    }

                    // Checked again because the view or the helper may have changed while getPath
                    // ran.
                    if (!isValid(thumbnail)) {
                        //不再需要加载
                        continue;
                    }

                    // Example: the helper returns (p, true) for an entry that was not downloaded.
                    // finalLoad is then false, so the entry is shown only if p decodes, and the
                    // download below is still attempted because downloading is true.
                    boolean finalLoad = !hasServerPath || "FILE_NOT_IN_SERVER".equals(path) || thumbnail.downloaded ||
                            (!downloading && FileUtils.pathIsOK(path));
                    if (!loadThumbnailImage(thumbnail, path, finalLoad) || downloading) {//尝试加载路径path上的图片

                        // Whether or not the helper accepts the download, a previously decoded
                        // image may already be on screen. When it is accepted, the entry is parked
                        // on the main thread until a notification re-queues it. Otherwise a final
                        // load shows the failure drawable if nothing decodes.
                        if (loaderHelper.download(thumbnail.uri, sizeType)) {//从服务器下载图片
                            TaskManager.getMainExecutor().post(new Task() {
                                @Override
                                protected void run() throws Exception {
                                    if (!isValid(thumbnail))
                                        return;

                                    downloadingSet.add(thumbnail);
                                    thumbnail.item.onDownloading();
                                }
                            });
                        } else
                            loadThumbnailImage(thumbnail, path, true);//如果没有从服务器下载图片，就直接用当前路径加载
                    }
                } catch (Exception e) {
                    // Any exception, including an interruption of take, is logged, and the loop
                    // goes on, so the thread does not exit.
                    Logger.error(e);
                }
            }
        }
    }
}
