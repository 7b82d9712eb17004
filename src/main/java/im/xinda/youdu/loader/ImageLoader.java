/*
 * Singleton that holds four bitmap caches, sized as shares of the VM's maximum heap, and sends
 * every keyed get, put, remove and load to one of them. Callers pass a Flag, and getCache turns
 * its int value into the chat, chat-preview or album cache. Head images skip that mapping and go
 * straight to headCache through the head methods. register attaches a callback to a flag's cache;
 * unregister detaches it and then clears or trims caches depending on which one it was.
 */
package im.xinda.youdu.loader;

import android.graphics.Bitmap;

import im.xinda.youdu.datastructure.tables.SessionInfo;
import im.xinda.youdu.lib.log.Logger;
import im.xinda.youdu.model.ChatMsgConverter;
import im.xinda.youdu.model.ModelLocator;

public class ImageLoader {
    private static ImageLoader instance;

    /**
     * Lazily creates the one instance; synchronized so two threads calling first at the same time
     * cannot build two sets of caches.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private ImageCache chatCache;
    private ImageCache chatPreviewCache;
    private ImageCache albumCache;
    private HeadCache headCache;

    private ImageLoader() {
        // maxMemory is a long and is cast to int here; the sizes below come from it, e.g. a 256 MB
        // heap (268435456) gives 40265318 to each chat cache and 26843545 to the head and album
        // caches.
        int max = (int) Runtime.getRuntime().maxMemory();
        Logger.info("Runtime Memory Maxsize:" + max);
        chatCache = new ImageCache((int) (max * 3 / 20)).setType(Flag.CHAT.getValue());
        chatPreviewCache = new ImageCache(max * 3 / 20).setType(Flag.CHAT_PREVIEW.getValue());
        // Only the chat-preview cache is put in preview mode.
        chatPreviewCache.setPreview(true);
        headCache = new HeadCache(max / 10);
        headCache.setLoadListener(new HeadLoadListener());
        albumCache = new ImageCache(max / 10).setType(0);
    }

    public void register(Flag flag, ImageCallback callback) {
        ImageCache imageCache = getCache(flag);
        // setCallback returns the cache itself, so the flag is set on that same cache.
        imageCache.setCallback(callback).setFlag(flag);
    }

    public void unregister(Flag flag) {
        ImageCache imageCache = getCache(flag);
        // setCallback returns the same cache, so the identity checks below pick the cleanup for
        // whichever cache the flag maps to.
        imageCache = imageCache.setCallback(null);
        if (imageCache == albumCache) {
            albumCache.clear();
        } else if (imageCache == chatPreviewCache) {
            chatPreviewCache.trimToSize(50);
        } else if (imageCache == chatCache) {
            // Leaving chat clears every preview and only trims the chat cache to 50.
            chatPreviewCache.clear();
            chatCache.trimToSize(50);
        }
    }

    public void clear(Flag flag) {
        ImageCache imageCache = getCache(flag);
        imageCache.clear();
    }

    public void clearAll() {
        albumCache.clear();
        chatPreviewCache.clear();
        chatCache.clear();
        headCache.clear();
    }

    public void remove(Flag flag, String key) {
        getCache(flag).remove(key);
    }

    public void add(Flag flag, String key, Bitmap bitmap) {
        getCache(flag).put(key, bitmap);
    }

    public void removeHead(String uid) {
        headCache.remove(uid);
    }

    public void addHead(String uid, Bitmap b) {
        headCache.put(uid, b);
    }

    public Bitmap get(Flag flag, String key) {
        return getCache(flag).get(key);
    }

    public void loadImage(ImageTarget target, String path, Flag flag) {
        getCache(flag).loadImage(target, path);
    }

    public void loadVideoPreview(ImageTarget target, String path, Flag flag) {
        getCache(flag).loadVideoPreview(target, path);
    }

    public void loadHead(ImageTarget target, long gid) {
        boolean isAppHead = false;
        // The signed-in account's own gid is never treated as an app head; other gids are checked
        // with isFreqUser.
        if (gid != ModelLocator.getModelMgr().getYdAccountInfo().getGid()) {
            isAppHead = ChatMsgConverter.isFreqUser(gid);
        }
        // The head cache key is the gid written in decimal.
        loadHeadImage(target, gid + "", isAppHead);
    }

    public void loadSessionHead(ImageTarget target, String session) {
        long gid = SessionInfo.getOtherGid(session);
        boolean isAppHead = ChatMsgConverter.isFreqSession(session);
        // A gid of 0 from getOtherGid makes the session string the key, with the session's own
        // freq flag; otherwise loadHead works out isAppHead again from the gid.
        if (gid == 0) {
            loadHeadImage(target, session, isAppHead);
        } else {
            loadHead(target, gid);
        }
    }

    private void loadHeadImage(ImageTarget target, String key, boolean isAppHead) {
        headCache.loadImage(target, key, isAppHead);
    }

    public Bitmap getHead(String gid) {
        return headCache.get(gid);
    }

    private ImageCache getCache(Flag flag) {
        ImageCache imageCache = null;
        // Values 0 and 1 or 3 pick the chat and chat-preview caches; 2, 4, 5 and any other value,
        // APPHEAD's 6 included, fall to albumCache, so this never returns null.
        switch (flag.getValue()) {
            case 0:
                imageCache = chatCache;
                break;
            case 1:
                imageCache = chatPreviewCache;
                break;
            case 2:
                imageCache = albumCache;
                break;
            case 3:
                imageCache = chatPreviewCache;
                break;
            case 4:
                imageCache = albumCache;
                break;
            case 5:
                imageCache = albumCache;
                break;
            default:
                imageCache = albumCache;
                break;
        }
        return imageCache;
    }

    public enum Flag {
        CHAT(0),
        CHAT_PREVIEW(1),
        ALBUM(2),
        PREVIEW(3),
        CHAT_PREVIEW_MORE(4),
        HEAD(5),
        APPHEAD(6);

        private int value;

        Flag(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

}
