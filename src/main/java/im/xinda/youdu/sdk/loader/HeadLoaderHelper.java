/*
 * Maps an id and a numeric level to an avatar, app icon, logo or menu image, both for starting
 * downloads and for finding local paths. The Boolean in each returned Pair is false in every
 * branch, and canLoad admits every id.
 */
package im.xinda.youdu.sdk.loader;

import android.graphics.drawable.Drawable;
import android.util.Pair;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.AppInfo;
import im.xinda.youdu.sdk.lib.utils.StringUtils;

public class HeadLoaderHelper implements LoaderHelper {

    @Override
    public Drawable defaultDrawable(int index) {
        return null;
    }

    @Override
    public boolean isSelected(String id) {
        return false;
    }

    @Override
    public boolean canLoad(String id) {
        return true;
    }

    @Override
    public boolean download(String id, int level) {
        // Levels 0 and 1 are avatars, 2 app icons and 3 logo images; any other level, including
        // the Menu type, is refused with false.
        if (level == 0 || level == 1) {
            YDApiClient.INSTANCE.getModelManager().getAvatarModel().checkHeadAndDownload(id, false, true);
        } else if (level == 2) {
            AttachmentDownloader.downloadAppIcon(id);
        } else if (level == 3) {
            AttachmentDownloader.downloadLogoImage(id);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public Pair<String, Boolean> getPath(String id, int level) {
        if (level == 0 || level == 1) {
            return new Pair<>(YDApiClient.INSTANCE.getModelManager().getAvatarModel().getHeadPath(id, false, false), false);

        } else if (level == 2 || level == 3) {
            // Level 2 ids are app ids and are turned into the app's logo id; with no app info or
            // an empty logo id the lookup runs with null.
            if (level == 2) {
                AppInfo info = YDApiClient.INSTANCE.getModelManager().getCollectionModel().findAppInfo(id, false);
                if (info != null && !StringUtils.isEmptyOrNull(info.getLogoId())) {
                    id = info.getLogoId();
                } else {
                    id = null;
                }
            }
            return new Pair<>(YDApiClient.INSTANCE.getModelManager().getAttachmentModel().getAppLogo(id, false), false);

        } else if (level == AsyHeadLoader.Type.Menu.ordinal()) {
            return new Pair<>(YDApiClient.INSTANCE.getModelManager().getAttachmentModel().getMenuLogo(id, true), false);
        }
        return null;
    }
}
