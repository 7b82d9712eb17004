/*
 * Routes image loads to one of five size-budgeted caches owned by a lazily built singleton. Each
 * Flag is mapped by its int value to an AsyImageLoader: small, small-collect, large or minor.
 * Every cache call, helper registration and load for that flag goes to that loader. Avatar,
 * banner, menu and app icons go to a separate AsyHeadLoader instead. Session and user icons are
 * resolved here. Some session kinds get a locally drawn avatar, app sessions load by app id,
 * group-like sessions load by session id, and single chats load by the other member's gid.
 */
package im.xinda.youdu.sdk.loader;

import android.graphics.Bitmap;

import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.AvatarHelper;

public class ImageLoader {
    public static final int CHAT = 0x00;
    public static final int CHAT_PREVIEW = 0x01;
    public static final int ALBUM = 0x02;
    public static final int PREVIEW = 0x03;
    public static final int CHAT_PREVIEW_MORE = 0x04;
    public static final int HEAD = 0x05;
    public static final int APPHEAD = 0x6;
    public static final int APP_SESSION_LINK_IMG = 0x7;// 应用session中发出的卡片

    public static final int STICKER = 0x8;//表情
    /**
     * CHAT_RECORD has the same value as HEAD (0x05). A Flag.HEAD lookup therefore lands on the
     * CHAT_RECORD case in getAsyImageLoader.
     */
    public static final int CHAT_RECORD = 0x05;
    public static final int COLLECT = 0x9;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile ImageLoader imageLoader;
    private AsyImageLoader smallLoader;
    private AsyImageLoader largeLoader;
    private AsyImageLoader minorLoader;
    private AsyImageLoader smallCollectLoader;
    /**
     * Avatar cache with its own budget. It is reached only through the head methods below, never
     * through a Flag.
     */
    private AsyHeadLoader headLoader;

    private ImageLoader() {
        // Budgets come from the heap ceiling in bytes (an int: a larger heap counts as
        // Integer.MAX_VALUE). Dividing before multiplying keeps small
        // within int range; with 268435456 bytes, small is 268435456 / 20 * 3 = 40265316 and minor
        // is 26843545.
        int mem = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
        Logger.info("Runtime Memory Maxsize:" + mem);

        int small = mem / 20 * 3;
        // small, smallCollect and large all get the same budget. minor and the head loader share
        // the other figure.
        smallLoader = new AsyImageLoader(small).setSizeType(0);
        smallCollectLoader = new AsyImageLoader(small).setSizeType(0);

        largeLoader = new AsyImageLoader(small).setSizeType(1);
        largeLoader.setAlwaysPutBack();

        int minor = mem / 10;
        headLoader = new AsyHeadLoader(minor);
        headLoader.setLoaderHelper(new HeadLoaderHelper());
        minorLoader = new AsyImageLoader(minor).setSizeType(0);
    }


    /**
     * Picks the loader by Flag.getValue() against the int constants. Flag.CHAT (0) gives small.
     * CHAT_PREVIEW (1) and PREVIEW (3) give large. CHAT_COLLECT (9) gives smallCollect. Flag.HEAD
     * (5) matches the CHAT_RECORD case and gives minor. APPHEAD (6) matches no case and falls
     * through to the default, which is also minor.
     */
    private AsyImageLoader getAsyImageLoader(Flag flag) {
        switch (flag.getValue()) {
            case ImageLoader.CHAT:
                return smallLoader;
            case ImageLoader.CHAT_PREVIEW_MORE:
                return minorLoader;
            case ImageLoader.CHAT_RECORD:
                return minorLoader;
            case ImageLoader.ALBUM:
                return minorLoader;
            case ImageLoader.CHAT_PREVIEW:
                return largeLoader;
            case ImageLoader.STICKER:
                return minorLoader;
            case ImageLoader.APP_SESSION_LINK_IMG:
                return minorLoader;
            case ImageLoader.PREVIEW:
                return largeLoader;
            case ImageLoader.COLLECT:
                return smallCollectLoader;
        }
        return minorLoader;
    }

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
     * second test inside the lock stops two racing first callers from each building an instance.
     */
    public static ImageLoader getInstance() {
        if (imageLoader == null) {
            synchronized (ImageLoader.class) {
                if (imageLoader == null) {
                    imageLoader = new ImageLoader();
                }
            }
        }
        return imageLoader;
    }

    /**
     * Flags that map to the same loader configure the same AsyImageLoader instance. For example,
     * ALBUM and Sticker both reach minorLoader.
     */
    public void register(Flag flag, LoaderHelper loaderHelper) {
        AsyImageLoader asyImageLoader = getAsyImageLoader(flag);
        asyImageLoader.setLoaderHelper(loaderHelper).setFlag(flag);
    }

    public void unregister(Flag flag) {
        AsyImageLoader asyImageLoader = getAsyImageLoader(flag);
        // If the loader reports that no helper was removed for this flag, the method returns at
        // once and clears nothing.
        if (!asyImageLoader.removeLoaderHelper(flag))
            return;
        if (asyImageLoader == minorLoader) {
            minorLoader.clear();
        } else if (asyImageLoader == smallLoader) {
            largeLoader.clear();
            smallLoader.clear(50);
        } else if (asyImageLoader == smallCollectLoader) {
            smallCollectLoader.clear(50);
        } else if (asyImageLoader == largeLoader) {
            largeLoader.clear(50);
        }
    }

    /**
     * Empties every cache, including the head loader. clear(Flag) never reaches the head loader.
     */
    public void clearAll() {
        minorLoader.clear();
        largeLoader.clear();
        smallLoader.clear();
        smallCollectLoader.clear();
        headLoader.clear();
    }

    public void clear(Flag flag) {
        AsyImageLoader asyImageLoader = getAsyImageLoader(flag);
        asyImageLoader.clear();
    }

    public void remove(Flag flag, String uri) {
        AsyImageLoader asyImageLoader = getAsyImageLoader(flag);
        asyImageLoader.remove(uri);
    }

    public void add(Flag flag, String uri, Bitmap bm) {
        AsyImageLoader asyImageLoader = getAsyImageLoader(flag);
        asyImageLoader.add(uri, bm);
    }

    public Bitmap get(Flag flag, String uri) {
        AsyImageLoader asyImageLoader = getAsyImageLoader(flag);
        return asyImageLoader.get(uri);
    }

    public void loadImage(Thumbnail holder, String uri, boolean selected,
                          Flag flag) {
        AsyImageLoader asyImageLoader = getAsyImageLoader(flag);
        asyImageLoader.loadImage(holder, uri, selected);
    }

    public void loadVideoPreview(Thumbnail holder, String uri, Flag flag) {
        AsyImageLoader asyImageLoader = getAsyImageLoader(flag);
        asyImageLoader.loadVideoPreview(holder, uri);
    }

    public void loadImage(Thumbnail holder, String uri, Flag flag) {
        AsyImageLoader asyImageLoader = getAsyImageLoader(flag);
        asyImageLoader.loadImage(holder, uri, false);
    }

    /**
     * The loader is picked by the flag, but the call always passes selected=true with the ALBUM
     * type.
     */
    public void loadImagePreview(Thumbnail holder, String uri, Flag flag) {
        AsyImageLoader asyImageLoader = getAsyImageLoader(flag);
        asyImageLoader.loadImage(holder, uri, true, ALBUM);
    }

    /**
     * Stickers load unselected with the ALBUM type. loadStickerPreview below uses selected=true
     * with the PREVIEW type.
     */
    public void loadSticker(Thumbnail holder, String uri, Flag flag) {
        AsyImageLoader asyImageLoader = getAsyImageLoader(flag);
        asyImageLoader.loadImage(holder, uri, false, ALBUM);
    }

    public void loadStickerPreview(Thumbnail holder, String uri, Flag flag) {
        AsyImageLoader asyImageLoader = getAsyImageLoader(flag);
        asyImageLoader.loadImage(holder, uri, true, PREVIEW);
    }

    public void loadMapImage(Thumbnail holder, String uri, Flag flag) {
        AsyImageLoader asyImageLoader = getAsyImageLoader(flag);
        // 0x04 equals CHAT_PREVIEW_MORE.
        asyImageLoader.loadImage(holder, uri, false, 0x04);
    }


    /**
     * Does the same as the four-argument loadImage above.
     */
    public void loadUrlImage(Thumbnail holder, String uri, boolean selected,
                             Flag flag) {
        AsyImageLoader asyImageLoader = getAsyImageLoader(flag);
        asyImageLoader.loadImage(holder, uri, selected);
    }

    // ------head-------

    private void loadHead(Thumbnail holder, String uri, AsyHeadLoader.Type type,
                          boolean status) {
        headLoader.loadImage(holder, uri, type, status);
    }

    public void loadBanner(Thumbnail holder, String uri) {
        loadHead(holder, uri, AsyHeadLoader.Type.Banner, false);
    }

    public void loadMenuIcon(Thumbnail holder, String uri) {
        loadHead(holder, uri, AsyHeadLoader.Type.Menu, false);
    }

    public void loadAppSessionIcon(Thumbnail holder, String uri) {
        loadHead(holder, uri, AsyHeadLoader.Type.App, false);
    }

    /**
     * test is the session id. It is used for the session lookup, the holder uri, the local avatar
     * and the frequent-session check.
     */
    public void loadSessionIcon(Thumbnail holder, String test) {
        SessionInfo sessionInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(test);
        if (sessionInfo != null) {
            // These session kinds never load a remote image. The holder gets a locally drawn
            // avatar, with its uri set first, and is marked common when the session is frequent.
            if (sessionInfo.isBroadcast() || sessionInfo.isSystem() || sessionInfo.isAssistant() || sessionInfo.isSms() || sessionInfo.isInter()) {
                boolean status = UIModel.isFreqSession(test);
                holder.setUri(test);
                holder.setDrawable(AvatarHelper.getSessionAvatarById(test));
                holder.setCommon(status);
            } else if (sessionInfo.isAppSession()) {
                loadAppSessionIcon(holder, sessionInfo.getAppId());
            } else {
                // A positive type loads the session's own avatar by session id. Otherwise it is
                // treated as a one-to-one chat, and the other member's avatar is loaded by gid.
                if (sessionInfo.getType() > 0) {
                    boolean status = UIModel.isFreqSession(test);
                    loadHead(holder, test, AsyHeadLoader.Type.Session, status);
                } else {
                    loadHead(holder, sessionInfo.getOtherGid());
                }
            }


        } else {
            // An unknown session gets the default avatar, and the holder's uri is left unchanged.
            holder.setDrawable(AvatarHelper.getDefaultAvatar());
        }

    }

    public void loadAppSessionImage(Thumbnail holder, String uri, Flag flag) {
        loadAppLinkImage(holder, uri, flag);
    }

    public void loadAppLinkImage(Thumbnail holder, String uri, Flag flag) {
        AsyImageLoader asyImageLoader = getAsyImageLoader(flag);
        asyImageLoader.loadAppLinkImage(holder, uri);
    }

    public void loadHead(Thumbnail holder, long gid) {
        // Users of another enterprise get a locally drawn avatar keyed by gid. No head load is
        // started for them.
        if (UserInfo.isOtherEnt(gid)) {
            holder.setUri("" + gid);
            holder.setDrawable(AvatarHelper.getUserAvatar(gid));
            return;
        }
        // The signed-in account is never marked common. Every other gid is marked common when it
        // is a frequent user.
        boolean status = gid == YDApiClient.INSTANCE.getModelManager().getYdAccountInfo().getGid() ? false
                : UIModel.isFreqUser(gid);
        String gidStr = gid + "";
        loadHead(holder, gidStr, AsyHeadLoader.Type.Gid, status);
    }

    public void addHead(String uri, Bitmap bm) {
        headLoader.add(uri, bm);
    }

    /**
     * The only synchronized member of this class. The other head and cache calls take no lock
     * here.
     */
    public synchronized void removeHead(String uri) {
        headLoader.remove(uri);
    }

    public Bitmap getHead(String uri) {
        return headLoader.get(uri);
    }

    /**
     * Loads a gid-type head with status forced to true.
     */
    public void loadResetHead(Thumbnail holder, String uri) {
        loadHead(holder, uri, AsyHeadLoader.Type.Gid, true);
    }

    //Flag
    public enum Flag {
        /**
         * Values line up with the int constants above. Sticker is 8 like STICKER, CHAT_COLLECT is
         * 9 like COLLECT, and HEAD is 5 like both HEAD and CHAT_RECORD.
         */
        CHAT(0), CHAT_PREVIEW(1), ALBUM(0x02), PREVIEW(0x03), CHAT_PREVIEW_MORE(0x04), HEAD(0x05), APPHEAD(
                0x06), APP_SESSION_LINK_IMG(0x07), Sticker(0x08), CHAT_COLLECT(0x9);

        private int value;

        Flag(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }
    }

}
