/*
 * Answers image-viewer loader queries for a list of chat images, looking each id up by position in
 * the list and resolving its file path and whether a download is still needed. canLoad admits only
 * the image at the current index, and GIFs are always forced to level 2.
 */
package im.xinda.youdu.sdk.loader;

import android.graphics.drawable.Drawable;
import android.util.Pair;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatImageInfo;
import im.xinda.youdu.sdk.item.UIImageInfo;
import im.xinda.youdu.sdk.model.AppSessionManager;

import java.util.List;

public class ChatPhotoFragmentLoaderHelper implements LoaderHelper {

    private List<ChatImageInfo> list;
    private int nowIndex;

    /**
     * Static and private with no setter in this class; download and getPath branch on it.
     */
    private static boolean isChat = false;
    private static boolean isChat() {
        return isChat;
    }

    @Override
    public boolean canLoad(String id) {
        // Only the image at nowIndex may load; an index past the end or a null list gives false.
        return list != null && nowIndex < list.size() && list.get(nowIndex).getUiImageInfo().getId().equals(id);
    }

    @Override
    public boolean isSelected(String id) {
        return false;
    }

    @Override
    public Drawable defaultDrawable(int index) {
        return null;
    }

    @Override
    public boolean download(String id, int level) {
        // Unknown ids return false before the list entry is read.
        int position = getPosition(id);
        if (position == -1)
            return false;
        UIImageInfo uiImageInfo = list.get(position).getUiImageInfo();
        if (!isChat()) {
            return false;
        }
        // GIFs are fetched at level 2 whatever level was asked for.
        if (uiImageInfo.isGif()) {
            level = 2;
        }
        AttachmentDownloader.downloadImage(id, level);
        return true;
    }

    @Override
    public Pair<String, Boolean> getPath(String id, int level) {

        int position = getPosition(id);
        if (position == -1)
            return null;

        UIImageInfo uiImageInfo = list.get(position).getUiImageInfo();
        if (uiImageInfo.isGif()) {
            level = 2;
        }

        // Outside chat the path comes from the assistant model and is never marked as needing a
        // download.
        if (!isChat()) {
            return new Pair<>(YDApiClient.INSTANCE.getModelManager().getAssistantModel().getPathAndDownload(id, uiImageInfo.getName()), false);
        }

        Pair<String, Integer> pair = AppSessionManager.getAccountModel().getAttachmentModel().getImagePath(id, level, false);
        // The flag is true when the stored level is below the requested one or the path is the
        // not-on-server marker; for example, request level 2 with a cached level 1 gives 1 < 2, so
        // true.
        return new Pair<>(pair.first, pair.second < level || "FILE_NOT_IN_SERVER".equals(pair.first));
    }

    /**
     * Linear scan returning the first matching index, or -1 for a null list or absent id; id must
     * be non-null.
     */
    public int getPosition(String id) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).getUiImageInfo().getId())) {
                return i;
            }
        }
        return -1;
    }

    public List<ChatImageInfo> getList() {
        return list;
    }


    public void setList(List<ChatImageInfo> list) {
        synchronized (this) {
            this.list = list;
        }
    }

    public void setNowIndex(int nowIndex) {
        this.nowIndex = nowIndex;
    }
}
