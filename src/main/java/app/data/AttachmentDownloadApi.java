/*
 * Downloads message attachments, avatars, app logos, images and video previews into per-account
 * folders, records each outcome in the account's attachment db, and posts progress and completion
 * through NotificationCenter. Each download method builds an Attachment, resolves a local path
 * (through childPath when the name comes from an id), and hands off to
 * CipherHttpRequests.download, whose success and failure callbacks set the attachment's path and
 * state. The caller then saves or updates the db according to that state. The downloads map is
 * shared by all methods: updateProgress writes the last percentage per file id and
 * notifyDownloadFinished removes it.
 */
package app.data;

import android.util.Pair;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.jgapi.CipherHttp;
import im.xinda.youdu.jgapi.CipherHttpCallback;
import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.datastructure.tables.MessageAttachmentInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.ApiWrapper;
import im.xinda.youdu.sdk.model.YDHttpCallback;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.model.YDURL;
import im.xinda.youdu.sdk.model.CipherHttpRequests;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.segment.AudioSegment;
import im.xinda.youdu.sdk.segment.FileSegment;
import im.xinda.youdu.sdk.segment.ImageSegment;
import im.xinda.youdu.sdk.segment.MsgSegmentBase;
import im.xinda.youdu.sdk.segment.MsgSegmentBase.ContentType;
import im.xinda.youdu.sdk.segment.VideoSegment;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.FileCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttachmentDownloadApi {
    /**
     * Supplies account paths, the device id, the attachment db and the session dao to every method
     * here.
     */
    private AccountDataManager manager;
    /**
     * Maps a file id to its last posted download percentage as an Integer. updateProgress
     * recreates the map if it is null, and notifyDownloadFinished removes an id's entry when its
     * download ends.
     */
    private HashMap downloads = new HashMap();

    protected AttachmentDownloadApi(AccountDataManager accountDataManager) {
        this.manager = accountDataManager;
    }

    /**
     * Marks a video preview's file id: toPreviewFileId turns "abc" into "abc_preview", and
     * downloadFile strips the suffix again before the request, so "abc_preview" is requested as
     * "abc".
     */
    public static String getPreviewSuffix() {
        return "_preview";
    }

    /**
     * Always drops the file's progress entry. Only when notify is true does it post
     * DOWNLOAD_ATTACHMENT_FINISHED, with the file path for READY, "FILE_NOT_IN_SERVER" for
     * NOT_EXIST_IN_SVR, and an empty string for any other state.
     */
    private void notifyDownloadFinished(final Attachment attachment, boolean notify) {
        HashMap hashMap = this.downloads;
        if (hashMap != null) {
            hashMap.remove(attachment.getFileId());
        }
        String filePath = "";
        if (notify) {
            filePath = attachment.getFileState() == Attachment.AttachmentState.READY.getValue()
                    ? attachment.getFilePath()
                    : attachment.getFileState() == Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue()?
                                "FILE_NOT_IN_SERVER": "";
            NotificationCenter.post("DOWNLOAD_ATTACHMENT_FINISHED", attachment.getFileId(), filePath);
        }
    }

    private void updateProgress(String fileId, double totalSize, double totalDownloaded) {
        // The percentage is clamped to 0..100; for example, 50 of 200 bytes gives 25. A totalSize
        // of 0 gives NaN, cast to 0, when nothing is downloaded, and Infinity, clamped to 100,
        // otherwise.
        int progress = Math.min(100, Math.max(0, (int) ((totalDownloaded * 100.0d) / totalSize)));
        if (this.downloads == null) {
            this.downloads = new HashMap();
        }
        Integer old = (Integer) this.downloads.get(fileId);
        // only notify when the percentage actually changed
        if (old == null || progress != old.intValue()) {
            this.downloads.put(fileId, progress);
            NotificationCenter.post("DOWNLOAD_ATTACHMENT_PROGRESS", fileId, progress);
        }
    }

    public static String toPreviewFileId(String fileId) {
        return fileId + getPreviewSuffix();
    }

    /**
     * Resolves name under base only if its canonical path lies strictly inside base's canonical
     * path; otherwise it returns null, and a null name or an IOException also gives null. With
     * base "/d/avatar", "abc" returns "/d/avatar/abc", while "../abc" resolves to "/d/abc" and
     * returns null. The returned string joins base and name with '/' rather than using the
     * canonical form.
     */
    private static String childPath(String base, String name) {
        if (name == null) {
            return null;
        }
        File dir = new File(base);
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = new File(dir, name).getCanonicalPath();
            if (!filePath.startsWith(dirPath + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return base + "/" + name;
    }

    /**
     * Downloads a message segment's file to the path DisplayUtils derives for it. Returns the
     * attachment with its final state, or null when the segment type sets no file id or no path is
     * available.
     */
    public Attachment downloadAttachment(MsgSegmentBase msgSegmentBase) {
        Attachment attachment = new Attachment();
        String filePath = DisplayUtils.getSegmentFilePath(this.manager.getAccountDirectories(), msgSegmentBase);
        attachment.setAttachmenType(msgSegmentBase.getContentType().getValue());
        // Only image, audio, video and the three file kinds set a file id; any other content type
        // leaves it null, so the check below returns null.
        switch (msgSegmentBase.getContentType()) {
            case IMAGE:
                ImageSegment imageSegment = (ImageSegment) msgSegmentBase;
                attachment.setFileId(imageSegment.getId());
                attachment.setName(imageSegment.getName());
                break;
            case AUDIO:
                AudioSegment audioSegment = (AudioSegment) msgSegmentBase;
                attachment.setFileId(audioSegment.getId());
                attachment.setName(audioSegment.getName());
                break;
            case VIDEO:
                VideoSegment videoSegment = (VideoSegment) msgSegmentBase;
                attachment.setFileId(videoSegment.getId());
                attachment.setName(videoSegment.getName());
                break;
            case FILE:
            case NET_DISK_FILE:
            case SESSION_SPACE_FILE:
                FileSegment fileSegment = (FileSegment) msgSegmentBase;
                attachment.setFileId(fileSegment.getId());
                attachment.setName(fileSegment.getName());
                break;
        }
        if (attachment.getFileId() == null || filePath == null) {
            return null;
        }
        if (Logger.DEBUG) {
            Logger.debug("download file: " + attachment.getFileId());
        }
        final ContentType contentType = msgSegmentBase.getContentType();
        // The download endpoint depends on the content type and on whether the file belongs to an
        // inter-session message, as looked up in the db.
        String downloadUrl = DisplayUtils.getDownloadUrl(isInterSessionMessage(attachment.getFileId()), contentType);
        // The state checks after this call read what the callbacks set, so they rely on download
        // having run one callback before it returns.
        CipherHttpRequests.download(new YDURL.ID() {
            public String getUrl() {
                return downloadUrl;
            }
        }, attachment.getFileId(), this.manager.getDeviceId(), filePath, new YDHttpCallback<Boolean>() {
            @Override
            public Boolean onSuccess(YDHttpResponse response) {
                attachment.setFilePath(filePath);
                attachment.setFileState(Attachment.AttachmentState.READY.getValue());
                return Boolean.TRUE;
            }

            @Override
            public Boolean onFailure(YDHttpResponse response) {
                int code = response.getJsonStatusCodeFromResponse();
                // Codes 1000 and 1 mark the file as missing on the server and clear its path.
                // Codes 1014 and 1000100 mark it NOT_DOWNLOAD_BANNED, and any other code marks it
                // FAILED.
                if (code == 1000 || code == 1) {
                    attachment.setFilePath(null);
                    attachment.setFileState(Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue());
                } else if (code == 1014 || code == 1000100) {
                    attachment.setFileState(Attachment.AttachmentState.NOT_DOWNLOAD_BANNED.getValue());
                    Logger.error("download attachment failed\uff0cerror code" + code);
                } else {
                    attachment.setFileState(Attachment.AttachmentState.FAILED.getValue());
                    Logger.error("download attachment failed\uff0cerror code" + code);
                }

                return Boolean.FALSE;
            }
        }, contentType == ContentType.AUDIO ? null : new CipherHttpCallback() {
            public void OnProgress(double totalSize, double totalDownloaded, double totalUploaded, double uploadSize) {
                AttachmentDownloadApi.this.updateProgress(attachment.getFileId(), totalSize, totalDownloaded);
            }
        });
        // Only READY and NOT_EXIST_IN_SVR results are saved, so a file absent on the server is
        // also kept as a db record.
        if (attachment.getFileState() == Attachment.AttachmentState.READY.getValue() || attachment.getFileState() == Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue()) {
            this.manager.getAttachmentDb().saveAttachment(attachment);
            this.manager.getAttachmentDb().saveAttachment(attachment);
            // A finished video also gets its preview generated and recorded under the preview file
            // id through saveVideoPreview.
            if (msgSegmentBase.getContentType().equals(ContentType.VIDEO)) {
                saveVideoPreview(attachment.getFileId(), filePath);
            }
            // files from session space or net disk are also recorded as plain file messages
            if (msgSegmentBase.getContentType().equals(ContentType.SESSION_SPACE_FILE) || msgSegmentBase.getContentType().equals(ContentType.NET_DISK_FILE)) {
                MessageAttachmentInfo messageAttachmentInfo = new MessageAttachmentInfo();
                messageAttachmentInfo.setMsgTime(System.currentTimeMillis());
                messageAttachmentInfo.setDisplayName(attachment.getName());
                messageAttachmentInfo.setFileId(attachment.getFileId());
                messageAttachmentInfo.setFileLength(FileUtils.getFileLength(filePath));
                messageAttachmentInfo.setFileType(ContentType.FILE.getValue());
                List list = new ArrayList();
                list.add(messageAttachmentInfo);
                this.manager.getAttachmentDb().saveAttachmentInfos(list);
            }
        } else if (attachment.getFileState() == Attachment.AttachmentState.FAILED.getValue() || attachment.getFileState() == Attachment.AttachmentState.NOT_DOWNLOAD_BANNED.getValue()) {
            // For FAILED or banned results, the record loaded by file id gets the new state copied
            // onto it.
            this.manager.getAttachmentDb().loadAttachment(attachment.getFileId()).setFileState(attachment.getFileState());
        }
        // Passing false clears the progress entry without posting a finished notification.
        notifyDownloadFinished(attachment, false);
        return attachment;
    }

    /**
     * Large avatars use sizeType 1 and small ones 0; since neither is 2, downloadFile posts no
     * progress or completion. An id that would resolve outside the avatar folder returns null.
     */
    public Attachment downloadAvatar(ImageSegment imageSegment, boolean isLarge) {
        String getUrl = (isLarge ? YDURL.Avatar.DownloadLarge : YDURL.Avatar.DownloadSmall).getUrl();
        String avatarPath = childPath(this.manager.getAccountPath(FileUtils.PathType.Avatar), imageSegment.getId());
        if (avatarPath == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setSizeType(isLarge ? 1 : 0);
        attachment.setFileId(imageSegment.getId());
        attachment.setAttachmenType(ContentType.HEAD.getValue());
        attachment.setName(imageSegment.getName());
        return downloadFile(getUrl, attachment, isLarge ? 1 : 0, avatarPath);
    }

    /**
     * App logos go to the AppLogo folder under the logo id, with sizeType 1 and a fixed endpoint
     * path, so no progress is posted.
     */
    public Attachment downloadAppLogo(String logoId) {
        String appLogoPath = childPath(this.manager.getAccountPath(FileUtils.PathType.AppLogo), logoId);
        if (appLogoPath == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setSizeType(1);
        attachment.setFileId(logoId);
        attachment.setAttachmenType(ContentType.LOGO.getValue());
        return downloadFile("/v3/api/jgapp/get.logo", attachment, 1, appLogoPath);
    }

    /**
     * Unlike avatars and logos, the path here comes from DisplayUtils for the segment rather than
     * from childPath. Only sizeType 2 yields progress and a finished notification.
     */
    public Attachment downloadImage(ImageSegment imageSegment, int sizeType) {
        String getUrl = DisplayUtils.getImageDownloadUrl(isInterSessionMessage(imageSegment.getId()), sizeType);
        String filePath = DisplayUtils.getSegmentFilePath(this.manager.getAccountDirectories(), imageSegment);
        Attachment attachment = new Attachment();
        attachment.setSizeType(sizeType);
        attachment.setFileId(imageSegment.getId());
        attachment.setAttachmenType(ContentType.IMAGE.getValue());
        attachment.setName(imageSegment.getName());
        return downloadFile(getUrl, attachment, sizeType, filePath);
    }

    /**
     * Shared download path for avatars, logos, images and video previews. Returns null when the
     * attachment has no file id or ApiWrapper gives no cipher http for the URL; otherwise it
     * returns the attachment with the state the callbacks left.
     */
    public Attachment downloadFile(final String attachmentUrl, final Attachment attachment, final int sizeType, final String attachmentPath) {
        CipherHttpCallback cipherHttpCallback;
        if (attachment.getFileId() == null) {
            return null;
        }

        // Creates the parent folders of the target path before the download writes to it.
        FileUtils.makeDirectoryForFullPath(attachmentPath);
        if (ApiWrapper.getInstance().createCipherHttp(attachmentUrl) == null) {
            return null;
        }
        // progress is only reported for size type 2
        if (sizeType == 2) {
            cipherHttpCallback = new CipherHttpCallback() {
                public void OnProgress(double totalSize, double totalDownloaded, double totalUploaded, double uploadedSize) {
                    AttachmentDownloadApi.this.updateProgress(attachment.getFileId(), totalSize, totalDownloaded);
                }
            };
        } else {
            cipherHttpCallback = null;
        }
        // preview ids carry a local suffix that the server does not know
        CipherHttpRequests.download(
                new YDURL.ID() {
                    public String getUrl() {
                        return attachmentUrl;
                    }
                },
                (attachment.getFileId().endsWith(getPreviewSuffix())
                        ? attachment.getFileId().substring(0, attachment.getFileId().length() - getPreviewSuffix().length())
                        : attachment.getFileId()),
                this.manager.getDeviceId(),
                attachmentPath,
                new YDHttpCallback<Boolean>() {
                    public Boolean onSuccess(YDHttpResponse response) {
                        attachment.setFilePath(attachmentPath);
                        attachment.setFileState(Attachment.AttachmentState.READY.getValue());
                        // Drops any thumbnail ImagePresenter holds for this path and size type, as
                        // the file there has just been rewritten.
                        ImagePresenter.deleteThumbnailFor(attachmentPath, sizeType);
                        return Boolean.TRUE;
                    }

                    public Boolean onFailure(YDHttpResponse response) {
                        int code = response.getJsonStatusCodeFromResponse();
                        // As in downloadAttachment, codes 1000 and 1 are recorded as missing on
                        // the server. There is no banned state on this path, so every other code
                        // becomes FAILED.
                        if (code == 1000 || code == 1) {
                            attachment.setFilePath(null);
                            attachment.setFileState(Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue());
                        } else {
                            attachment.setFileState(Attachment.AttachmentState.FAILED.getValue());
                            Logger.error("unkonw code " + code);
                        }
                        return null;
                    }
                },
                cipherHttpCallback);
        // Only READY and NOT_EXIST_IN_SVR outcomes are written to the attachment db; a FAILED
        // result leaves the db untouched here.
        if (attachment.getFileState() == Attachment.AttachmentState.READY.getValue() || attachment.getFileState() == Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue()) {
            this.manager.getAttachmentDb().saveAttachment(attachment);
            this.manager.getAttachmentDb().saveAttachment(attachment);
        }
        // Listeners tracking this file id get the finished notification carrying the file path or
        // "FILE_NOT_IN_SERVER".
        if (sizeType == 2) {
            notifyDownloadFinished(attachment, true);
        }
        return attachment;
    }

    /**
     * Asks the menu logo endpoint for a custom menu logo and returns its base64 string, or null on
     * failure. A non-empty string is also cached in the global FileCache under the logo id; an
     * empty or absent one is returned without being cached.
     */
    public String getCustomMenuLogo(final String logoId) {
        String params = String.format("{\"logo_id\":\"%s\",\"logo_type\":\"%s\"}", new Object[]{logoId, "custom_menu_logo"});
        return (String) CipherHttpRequests.post(YDURL.Menu.MENU_LOGO, params, new YDHttpCallback<String>() {
            @Override
            public String onSuccess(YDHttpResponse response) {
                JSONObject jsonObject = response.getJson();
                String base64LogoStr = jsonObject.getString("logo_str");

                if (!StringUtils.isEmptyOrNull(base64LogoStr)) {
                    FileCache fileCache = FileCache.getGlobal(YDApiClient.INSTANCE.getContext());
                    fileCache.putString(logoId, base64LogoStr);
                }

                return base64LogoStr;
            }

            @Override
            public String onFailure(YDHttpResponse response) {
                return null;
            }
        });
    }

    /**
     * Downloads the file at pair.first, using pair.second as the decryption token, then stores it
     * encrypted with the device id at the segment's usual path. The segment must be a FileSegment,
     * since it is cast without a check.
     */
    public Attachment downloadQiniuFile(MsgSegmentBase messageSegment, Pair<String, String> pair){
        String qiniuUrl = (String)pair.first;
        String token = (String)pair.second;

        Attachment attachment = new Attachment();
        String attachmentPath = DisplayUtils.getSegmentFilePath(this.manager.getAccountDirectories(), messageSegment);
        attachment.setFileId(((FileSegment)messageSegment).getId());
        attachment.setAttachmenType(ContentType.QINIUFILE.getValue());
        attachment.setName(((FileSegment)messageSegment).getName());

        if (attachment.getFileId() == null || attachmentPath == null) {
            return null;
        }
        if (Logger.DEBUG) {
            Logger.debug("download file: " + attachment.getFileId());
        }

        // Reuses updateProgress so this download posts DOWNLOAD_ATTACHMENT_PROGRESS like the
        // others.
        final CipherHttpCallback cipherHttpCallback = new CipherHttpCallback() {
            public void OnProgress(double totalSize, double totalDownloaded, double totalUploaded, double uploadedSize) {
                AttachmentDownloadApi.this.updateProgress(attachment.getFileId(), totalSize, totalDownloaded);
            }
        };

        // The task reports plain percentages, and passing each one as downloaded with a total of
        // 100 keeps it unchanged; for example, 40 becomes 40*100/100 = 40. onFinished reports its
        // result through the same path.
        String tmpFilePath = DisplayUtils.downloadFile(qiniuUrl, this.manager.getAccountPath(FileUtils.PathType.Tmp), ((FileSegment)messageSegment).getId(),new TaskCallback() {
            public void reportProgress(Integer progress) {
                cipherHttpCallback.OnProgress(100, progress, 100, 100);
            }

            @Override
            public void onFinished(Object result) {
                reportProgress((Integer)result);
            }
        });

        // A null or empty temp path means the download produced no file.
        if(StringUtils.isEmptyOrNull(tmpFilePath)){
            attachment.setFileState(Attachment.AttachmentState.FAILED.getValue());
        }else{
            // the downloaded file is decrypted and unzipped, then re-encrypted with the device key
            String unCompressPath = childPath(this.manager.getAccountPath(FileUtils.PathType.Tmp), ((FileSegment)messageSegment).getId()+"_qiniu");

            // READY is set only when both the decrypt-and-unzip step and the re-encryption
            // succeed; a null unCompressPath skips both steps.
            if(unCompressPath != null && CipherHttp.DecryptAndUnzipFile(tmpFilePath, token, unCompressPath)){
                if(CipherHttp.EncryptFile(unCompressPath, this.manager.getDeviceId(), attachmentPath)){
                    attachment.setFilePath(attachmentPath);
                    attachment.setFileState(Attachment.AttachmentState.READY.getValue());
                }
            }

            // Both temporary files are removed whatever the outcome, leaving only the encrypted
            // copy at attachmentPath.
            FileUtils.deleteFile(tmpFilePath);
            if (unCompressPath != null) {
                FileUtils.deleteFile(unCompressPath);
            }
        }

        // Handles the db as downloadAttachment does, except that there is no banned state to
        // update.
        if (attachment.getFileState() == Attachment.AttachmentState.READY.getValue() || attachment.getFileState() == Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue()) {
            this.manager.getAttachmentDb().saveAttachment(attachment);
            this.manager.getAttachmentDb().saveAttachment(attachment);
        } else if (attachment.getFileState() == Attachment.AttachmentState.FAILED.getValue() ) {
            this.manager.getAttachmentDb().loadAttachment(attachment.getFileId()).setFileState(attachment.getFileState());
        }

        notifyDownloadFinished(attachment, false);
        return attachment;

    }

    /**
     * Chooses the preview endpoint by whether the video belongs to an inter-session message and
     * saves to the VideoPreview folder under the raw video id. The attachment is recorded under
     * the suffixed preview id, with the raw id as its name. downloadFile gets sizeType 1, so no
     * progress or finished notification is posted.
     */
    public Attachment downloadVideoPreview(String videoFileId) {
        String videoPreviewUrl;
        if (isInterSessionMessage(videoFileId)) {
            videoPreviewUrl = "/v3/api/jgfile/rca.download.video.pre";
        } else {
            videoPreviewUrl = "/v3/api/jgfile/download.video.preview";
        }
        String videoPreviewPath = childPath(this.manager.getAccountPath(FileUtils.PathType.VideoPreview), videoFileId);
        if (videoPreviewPath == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setSizeType(2);
        attachment.setName(videoFileId);
        attachment.setFileId(toPreviewFileId(videoFileId));
        attachment.setAttachmenType(ContentType.VIDEO_PREVIEW.getValue());
        return downloadFile(videoPreviewUrl, attachment, 1, videoPreviewPath);
    }

    /**
     * Returns true only when the file id has message attachment info in the db and its session,
     * looked up by session id, exists and reports isInter. Any missing record gives false.
     */
    public boolean isInterSessionMessage(String fileId) {
        MessageAttachmentInfo messageAttachment = this.manager.getAttachmentDb().findByFileId(fileId);

        if (messageAttachment == null) {
            return false;
        }

        SessionInfo session = this.manager.getSessionDao().getSession(messageAttachment.getSessionId(), true);
        return session != null && session.isInter();
    }

    /**
     * Generates a preview from the local video and records a READY VIDEO_PREVIEW attachment under
     * the suffixed preview id, whose path is the VideoPreview folder entry for the video id.
     * Returns without doing anything when the id would resolve outside that folder.
     */
    public void saveVideoPreview(String videoFileId, String videoPath) {
        String videoPreviewPath = childPath(this.manager.getAccountPath(FileUtils.PathType.VideoPreview), videoFileId);
        if (videoPreviewPath == null) {
            return;
        }
        ImagePresenter.createVideoPreview(videoPath);
        Attachment att = new Attachment();
        att.setSizeType(2);
        att.setName(videoFileId);
        att.setFileId(toPreviewFileId(videoFileId));
        att.setAttachmenType(ContentType.VIDEO_PREVIEW.getValue());
        att.setFilePath(videoPreviewPath);
        att.setFileState(Attachment.AttachmentState.READY.getValue());
        this.manager.getAttachmentDb().saveAttachment(att);
        this.manager.getAttachmentDb().saveAttachment(att);
    }
}
