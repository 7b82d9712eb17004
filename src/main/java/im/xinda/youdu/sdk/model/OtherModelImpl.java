/*
 * Handles account-side features that the other models lack: device lists and remote wipe,
 * password-change prompts, QR login, chat extensions, active-client listing and kick-out, QR image
 * files and server-info parsing. Most methods post their work to the global executor and report
 * back through a TaskCallback or a NotificationCenter post. Some then hop to the main executor
 * before calling UI-facing events. The fields devices, activeClients, activeClientsLoaded,
 * chatExtReady and strongPswNotified are shared between posted tasks and later calls. Because of
 * this, results may arrive twice: once from the cache and once from the network.
 */
package im.xinda.youdu.sdk.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import im.xinda.youdu.jgapi.AccountInfo;
import im.xinda.youdu.sdk.impl.ConfigHelper;
import im.xinda.youdu.sdk.impl.EventImpl;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ClientItem;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class OtherModelImpl extends YDOtherModel {

    /**
     * Supplies the data manager and session model; FetchActiveClientsTask and
     * ActiveClientsHttpCallback also reach it through their owner reference.
     */
    ModelManager modelContainer;

    /**
     * Holds -1 until confirmQrcode succeeds; after that it is written together with confirmTime.
     */
    private int confirmedQrcodeId = -1;
    private long confirmTime;
    /**
     * Set by the fetchChatExt callbacks; when it is true, fetchVoteEntrance answers from the cache
     * without a request.
     */
    private boolean chatExtReady = false;
    /**
     * Keeps checkChangeStrongPsw from raising onChangePsw again while the per-user strength flag
     * stays 0; it is cleared when that flag has any other value.
     */
    private boolean strongPswNotified = false;

    protected OtherModelImpl(ModelManager modelContainer){
        this.modelContainer = modelContainer;
    }

    /**
     * The last device list fetched, sorted; it is replaced only when a fetch returns non-null, so
     * a failed fetch keeps the old list.
     */
    private List devices;

    /**
     * Only the first receiver is used. It is called on the worker thread, first with the cached
     * list (which may be null) and then again with the fresh list when the fetch returns one.
     */
    @Override
    public void fetchDevices(final TaskCallback... receivers) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                TaskCallback receiver = receivers.length > 0 ? receivers[0] : null;
                if (devices != null){
                    Collections.sort(devices);
                }
                if (receiver != null){
                    receiver.onFinished(devices);
                }
                List newDevices = modelContainer.getDataManager().getAccountApi().getDeviceList();
                if (newDevices != null){
                    Collections.sort(newDevices);
                    devices = newDevices;
                }
                if (receiver != null && newDevices != null){
                    receiver.onFinished(newDevices);
                }
            }
        });
    }

    @Override
    public void showDeviceUnread(final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                if (modelContainer.getDataManager().getAccountApi().hasEnteredDeviceList()){
                    callback.onFinished(false);
                } else {
                    if (devices != null && devices.size() > 0){
                        callback.onFinished(true);
                    } else {
                        List newDevices = modelContainer.getDataManager().getAccountApi().getDeviceList();
                        if (newDevices != null && newDevices.size() > 0){
                            callback.onFinished(true);
                        } else {
                            callback.onFinished(false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setHasEnterDeviceList(boolean has) {
        // The flag is persisted before the notification so that listeners re-reading it see the
        // new value.
        modelContainer.getDataManager().getAccountApi().setHasEnteredDeviceList(has);
        NotificationCenter.post("setHasEnterDeviceList");
    }


    @Override
    public boolean getMustConnectVPN() {
        return modelContainer.getDataManager().getAccountApi().isMustConnectVPN();
    }

    @Override
    public void setMustConnectVPN(boolean val) {
        modelContainer.getDataManager().getAccountApi().setMustConnectVPN(val);
    }

    /**
     * The receiver gets the wipe list on the main executor. If it is still waiting 3000 ms after
     * the task starts, it first gets a fallback Pair(true, null). When getWipeList takes longer
     * than that, the receiver is called twice: once with the fallback and later with the real
     * pair.
     */
    @Override
    public void fetchWipeList(final TaskCallback... receivers) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                TaskCallback receiver = receivers.length > 0 ? receivers[0] : null;
                // A one-element array lets the two posted tasks share a mutable flag, since
                // captured locals must be effectively final. Both tasks run on the main executor,
                // so the flag is read and written on one thread.
                final boolean[] hasRun = new boolean[]{false};
                TaskManager.getMainExecutor().postDelayed(new Task() {
                    @Override
                    protected void run() {
                        if (!hasRun[0] && receiver != null) {
                            receiver.onFinished(new Pair(true, null));
                        }
                    }
                }, 3000);
                final Pair newWipeUUIDs = modelContainer.getDataManager().getAccountApi().getWipeList();
                if (receiver != null){
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        public void run() {
                            hasRun[0] = true;
                            receiver.onFinished(newWipeUUIDs);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void wipe(final String uuid, final TaskCallback callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                boolean success = modelContainer.getDataManager().getAccountApi().wipeDevice(uuid);
                callback.onFinished(new Pair<>(uuid, success));
            }
        });
    }

    @Override
    public void setWiped(final long wipeTime, final String uuid, final TaskCallback receiver) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                boolean uploadSuccess = modelContainer.getDataManager().getAccountApi().isDeviceWiped(wipeTime, uuid);
                if (receiver != null){
                    receiver.onFinished(new Pair<>(uuid, uploadSuccess));
                }
            }
        });
    }

    @Override
    public void checkChangePsw() {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                boolean changePsw = modelContainer.getDataManager().getAccountApi().changePassword();
                if (changePsw){
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        protected void run() {
                            YDApiClient.INSTANCE.getEventImpl().onChangePsw();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void checkChangeStrongPsw() {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                int val = modelContainer.getDataManager().getAccountApi().getCommonConfig("pwdStrengthen");
                if (val == 1){
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        protected void run() {
                            final AccountInfo accountInfo = ApiWrapper.getInstance().getLastAccountInfo();
                            TaskManager.getGlobalExecutor().post(new Task() {
                                @Override
                                protected void run() {
                                    int val = modelContainer.getDataManager().getAccountApi().getCommonConfig("userPwdStrengthen:" + accountInfo.GetGid());
                                    if (val == 0){
                                        //并且没有通知过
                                        if (strongPswNotified) return;
                                        TaskManager.getMainExecutor().post(new Task() {
                                            @Override
                                            protected void run() {
                                                YDApiClient.INSTANCE.getEventImpl().onChangePsw();
                                                // The flag is set only after the event fires, on the
                                                // main executor; the check before posting runs on
                                                // the global executor.
                                                strongPswNotified = true;
                                            }
                                        });
                                    } else { //修改了密码
                                        strongPswNotified = false;
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    public String getIdentifyToken() {
        return (String) CipherHttpRequests.request(YDURL.LoginInfo.GET_TOKEN, new YDHttpCallback<String>() {
            @Override
            public String onSuccess(YDHttpResponse response) {
                if (response.getJson() == null) return null;
                return response.getJson().getString("secret");
            }

            @Override
            public String onFailure(YDHttpResponse response) {
                return null;
            }
        });
    }

    @Override
    public void scanQrcode(final String content) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                String uuid = StringUtils.getUUID(content);
                int loginType = StringUtils.getLoginType(content);
                boolean success = false;

                if (!StringUtils.isEmptyOrNull(uuid) && loginType != -1){
                    success = modelContainer.getDataManager().getAccountApi().scanQrCode(uuid);
                }

                NotificationCenter.post("kNotificationScanCode", success, loginType, uuid);
            }
        });
    }

    @Override
    public void confirmQrcode(final int qrcodeId, final String uuid, final int yesOrNo) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                boolean success = modelContainer.getDataManager().getAccountApi().confirmQrLogin(qrcodeId,uuid,yesOrNo);
                NotificationCenter.post("kNotificationConfirmQrCode", success, qrcodeId,uuid,yesOrNo);
                if (success){
                    confirmedQrcodeId = qrcodeId;
                    confirmTime = System.currentTimeMillis();
                }
            }
        });
    }

    @Override
    public void fetchVoteEntrance(final TaskCallback callback) {
        if (chatExtReady){
            callback.onFinished(modelContainer.getDataManager().getAppStateCache().getChatExtEntrance());
        } else {
            fetchChatExt(new TaskCallback<Boolean>() {
                @Override
                public void onFinished(Boolean result) {
                    final String s = modelContainer.getDataManager().getAppStateCache().getChatExtEntrance();
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        public void run() {
                            callback.onFinished(s);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void fetchChatExt(final TaskCallback listener) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                // The request body carries the cached version; for example, a cached version of 5
                // sends {"version":5}.
                String data = String.format("{\"version\":%d}",modelContainer.getDataManager().getAppStateCache().getChatExtVersion());
                CipherHttpRequests.requestWithBody(YDURL.Apps.ChatExtGet, data, new YDHttpCallback<Void>() {
                    @Override
                    public Void onSuccess(YDHttpResponse response) {
                        // On success, both the new version and the chatexts object are taken from
                        // extInfo and saved before the ready flag is set, so readers that see the
                        // flag find the saved data.
                        long version = response.getJson().getJSONObject("extInfo").getLongValue("version");
                        JSONObject json = response.getJson().getJSONObject("extInfo").getJSONObject("chatexts");
                        modelContainer.getDataManager().getAppStateCache().setChatExtVersion(version);
                        modelContainer.getDataManager().getAppStateCache().saveChatExts(json);
                        chatExtReady = true;
                        if (listener != null) {
                            listener.onFinished(true);
                        }
                        return null;
                    }

                    @Override
                    public Void onFailure(YDHttpResponse response) {
                        chatExtReady = false;
                        if (listener != null) {
                            listener.onFinished(false);
                        }
                        return null;
                    }
                });
            }
        });
    }


    @Override
    public boolean hasVideoConferenceFeature() {
        return false;
    }

    @Override
    public void setHasVideoConferenceFeature(boolean enable) {
        // Stores the flag only while hasVideoConferenceFeature reports false.
        if (!hasVideoConferenceFeature()) {
            modelContainer.getDataManager().getAccountApi().setVideoConferenceFeature(enable);
        }

    }

    /**
     * Written by ActiveClientsHttpCallback on the worker thread. It is read by fetchActiveClients
     * and NotifyActiveClientsTask, and trimmed by kickOutDevice.
     */
    boolean activeClientsLoaded;
    /**
     * Null when the last successful fetch returned no devices.
     */
    List activeClients;

    @Override
    public void fetchActiveClients(boolean refreshView, final TaskCallback callback) {
        if (!refreshView && activeClientsLoaded) {
            if (null != callback) {
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    public void run() {
                        callback.onFinished(activeClients);
                    }
                });
            } else {
                NotificationCenter.post("FETCHACTIVECLIENTS", activeClients);
            }
        }
        TaskManager.getGlobalExecutor().post(new FetchActiveClientsTask(this, callback));
    }

    @Override
    public void kickOutDevice(final ClientItem device) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                if (StringUtils.isEmptyOrNull(device.getDeviceId())) {
                    NotificationCenter.post("kOnDeviceKickout", "");
                    return;
                }
                JSONObject param = new JSONObject();
                param.put("deviceId", device.getDeviceId());
                CipherHttpRequests.requestWithBody(YDURL.Multiclient.KICK_OUT, param.toJSONString(),
                        new YDHttpCallback<Object>() {

                            @Override
                            public Object onSuccess(YDHttpResponse response) {
                                NotificationCenter.post("kOnDeviceKickout", device.getDeviceId());
                                activeClients.remove(device);
                                return null;
                            }

                            @Override
                            public Object onFailure(YDHttpResponse response) {
                                NotificationCenter.post("kOnDeviceKickout", "");
                                return null;
                            }
                        });
            }
        });
    }

    /**
     * Returns a new list holding the current device plus every item whose client type is 1, 3, 7,
     * 9, 10 or 11; the input list is not changed.
     */
    static ArrayList collectPrimaryClients(List clients) {
        ArrayList<ClientItem> primaryClients = new ArrayList<>();
        for (int i = 0; i < clients.size(); i++) {
            ClientItem clientItem = (ClientItem) clients.get(i);
            if (clientItem.isCurrentDevice() || clientItem.getClienType() == 7
                    || clientItem.getClienType() == 9 || clientItem.getClienType() == 11
                    || clientItem.getClienType() == 10 || clientItem.getClienType() == 1
                    || clientItem.getClienType() == 3) {
                primaryClients.add(clientItem);
            }
        }
        return primaryClients;
    }

    /**
     * A null or zero-sized QR bitmap gives null, while a null or zero-sized logo returns the QR
     * bitmap unchanged. Otherwise the method draws the QR onto a new ARGB bitmap and puts the
     * logo, scaled to a quarter of the QR width, at its centre.
     */
    private static Bitmap overlayLogo(Bitmap qrcodeBitmap, Bitmap logoBitmap) {
        if (qrcodeBitmap == null) {
            return null;
        }
        if (logoBitmap == null) {
            return qrcodeBitmap;
        }
        Bitmap bitmap = null;
        int qrcodeBitmapWidth = qrcodeBitmap.getWidth();
        int qrcodeBitmapHeight = qrcodeBitmap.getHeight();
        int logoBitmapWidth = logoBitmap.getWidth();
        int logoBitmapHeight = logoBitmap.getHeight();
        if (qrcodeBitmapWidth == 0 || qrcodeBitmapHeight == 0) {
            return null;
        }
        if (logoBitmapWidth == 0 || logoBitmapHeight == 0) {
            return qrcodeBitmap;
        }
        // For example, a 300-pixel QR with a 150-pixel logo gives 300 / 4 = 75, and 75 / 150 =
        // 0.5, so the logo is drawn 75 pixels wide.
        float scaleSize = (1.0f * ((float) qrcodeBitmapWidth)) / (((float) 4));
        scaleSize /= (float) logoBitmapWidth;
        Bitmap bitmap2 = Bitmap.createBitmap(qrcodeBitmapWidth, qrcodeBitmapHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap2);
            canvas.drawBitmap(qrcodeBitmap, (float) 0, (float) 0, null);
            // Scaling about the centre keeps the logo, drawn centred in unscaled coordinates,
            // still centred after it shrinks or grows.
            canvas.scale(scaleSize, scaleSize, (float) (qrcodeBitmapWidth / 2), (float) (qrcodeBitmapHeight / 2));
            canvas.drawBitmap(logoBitmap, (float) ((qrcodeBitmapWidth - logoBitmapWidth) / 2), (float) ((qrcodeBitmapHeight - logoBitmapHeight) / 2), null);
            canvas.save();
            canvas.restore();
            bitmap = bitmap2;
        } catch (Exception e) {
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }

    /**
     * Encodes the content as UTF-8 with error correction level H. It then finds the bounding box
     * of the dark modules, crops to that box plus a margin, and paints dark and light colours into
     * a bitmap before the optional logo is added. Any WriterException from the encoder is passed
     * to the caller.
     */
    public static Bitmap createQrcodeBitmap(String content, int widthPix, int heightPix, int colorDark, int colorLight, Bitmap logoBitmap) throws WriterException {
        Hashtable hashtable = new Hashtable();
        hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix encode = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hashtable);
        // bounding box of the dark modules
        int left = -1;
        int right = -1;
        int top = -1;
        int bottom = -1;
        for (int i = 0; i < heightPix; i++) {
            for (int j = 0; j < widthPix; j++) {
                if (encode.get(j, i)) {
                    if (left == -1) {
                        left = j;
                    } else {
                        left = Math.min(left, j);
                    }
                    if (right == -1) {
                        right = j;
                    } else {
                        right = Math.max(right, j);
                    }
                    if (top == -1) {
                        top = i;
                    } else {
                        top = Math.min(top, i);
                    }
                    if (bottom == -1) {
                        bottom = i;
                    } else {
                        bottom = Math.max(bottom, i);
                    }
                }
            }
        }
        // The margin is half of the empty border found on the left, applied to all four sides and
        // clamped to the matrix. For example, dark modules spanning columns 20 to 279 of a
        // 300-wide matrix give a margin of 10, so the crop runs from column 10 to 289 and is 280
        // wide.
        int paddingSize = left / 2;
        left = Math.max(0, left - paddingSize);
        right = Math.min(widthPix - 1, right + paddingSize);
        top = Math.max(0, top - paddingSize);
        bottom = Math.min(heightPix - 1, paddingSize + bottom);
        int width = (right - left) + 1;
        int height = (bottom - top) + 1;
        int[] iArr = new int[(width * height)];
        // Pixels are laid out row by row with height as the row stride, the same stride that
        // setPixels is given below.
        for (int i2 = top; i2 <= bottom; i2++) {
            for (int j2 = left; j2 <= right; j2++) {
                paddingSize = j2 - left;
                int i3 = i2 - top;
                if (encode.get(j2, i2)) {
                    iArr[(i3 * height) + paddingSize] = colorDark;
                } else {
                    iArr[(i3 * height) + paddingSize] = colorLight;
                }
            }
        }
        Bitmap createBitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
        createBitmap.setPixels(iArr, 0, height, 0, 0, height, width);
        return overlayLogo(createBitmap, logoBitmap);
    }

    private static boolean saveQrcodeImage(String content, int qrcodeImageWidth, int qrcodeImageHeight, int color, int backGroudColor, Bitmap logoBitmap) {
        // Returns true unless an exception is thrown; a null bitmap is skipped without saving and
        // still counts as true.
        try {
            Bitmap aqBitmap = createQrcodeBitmap(content, qrcodeImageWidth, qrcodeImageHeight, color,
                    backGroudColor, logoBitmap);
            if (aqBitmap != null) {
                // Each call writes to the same Qrcode.jpg under the internal file path.
                ImagePresenter.saveImage(aqBitmap, FileUtils.INTERNAL_FILE_PATH, "Qrcode.jpg");
            }
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    public static boolean generateQrcodeFile(String content, Bitmap logoBitmap) {
        // Produces a 300 by 300 black-on-white code.
        return saveQrcodeImage(content, 300, 300, Color.BLACK, Color.WHITE, logoBitmap);
    }

    public static boolean saveQrcodeWithAppLogo(String content) {

        ConfigHelper configHelper = YDApiClient.INSTANCE.getConfigHelper();

        // Uses the app logo from the config helper when one exists, and no logo otherwise.
        return generateQrcodeFile(content, configHelper != null ? configHelper.getLogo() : null);

    }

    @Override
    public boolean saveToQrcode(String content) {
        return generateQrcodeFile(content, null);
    }

    @Override
    public void saveServerInfo(String content, ServerInfo info) {
        // The server setting is saved first; the QR file is written afterwards, and its result is
        // ignored.
        YDLoginModel.getInstance().saveServerSetting(info);
        saveQrcodeWithAppLogo(content);
    }

    @Override
    public void sendInviteMsg(final List list, final String message) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                modelContainer.getDataManager().getAccountApi().sendInviteSms(list, message);
            }
        });
    }

    @Override
    public JSONObject getInvitationConfig() {
        JSONObject invitationConfig = modelContainer.getDataManager().getAppStateCache().getInvitationText();

        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                JSONObject response = modelContainer.getDataManager().getAccountApi().getInvitationConfig();
                if (response != null) {
                    modelContainer.getDataManager().getAppStateCache().saveInvitationText(response);
                    NotificationCenter.post("kNotificationInvitationGet", response);
                }
            }
        });

        return invitationConfig;
    }

    @Override
    public void convertVideo(String path, long compressBitrate, TaskCallback callback) {
    }

    @Override
    public void offlinePswEnable(final TaskCallback listener) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                boolean enable = modelContainer.getDataManager().getAccountApi().isOfflinePswEnabled();
                final String offlinePsw = modelContainer.getDataManager().getAppStateCache().getOfflinePassword();
                final boolean inBackground = AppSessionManager.getInstance().isRunningInBackground();
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFinished(enable);
                        }
                        if (enable && StringUtils.isEmptyOrNull(offlinePsw) && !inBackground) {
                            EventImpl eventImpl = YDApiClient.INSTANCE.getEventImpl();
                            if (eventImpl != null) {
                                eventImpl.onCreatePassword();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public Pair checkServerInfo(String content, boolean isNewTypeQrcode) {
        if (content.contains("youdu_server://")) {
            // The payload is everything after the prefix's length of characters.
            String deatil = content.substring("youdu_server://".length());
            if (!StringUtils.isEmptyOrNull(deatil)) {
                try {
                    // New-type payloads are Base64 (no line wrapping) of UTF-8 JSON; older ones
                    // are the JSON text itself.
                    String text = isNewTypeQrcode ? new String(Base64.decode(deatil, Base64.NO_WRAP), Charset.forName("UTF-8")) : deatil;
                    JSONObject object = JSON.parseObject(text);
                    int buin = object.getIntValue("buin");
                    String hostName = object.getString("host");
                    int port = object.getIntValue("port");
                    String name = object.getString("org");
                    String intranetHost = object.getString("intranetHost");
                    // Missing name, intranet host and host become empty strings, so the string
                    // comparisons below never see null on the parsed side.
                    if (name == null) {
                        name = "";
                    }
                    if (intranetHost == null) {
                        intranetHost = "";
                    }
                    if (hostName == null) {
                        hostName = "";
                    }
                    ServerInfo currentSettting = YDLoginModel.getInstance().getServerSetting();
                    ServerInfo info = new ServerInfo();
                    info.name = name;
                    info.port = "" + port;
                    info.server = hostName;
                    info.buin = "" + buin;
                    info.intranet = intranetHost + "";
                    if (info.isEnterprise()) {
                        if (currentSettting.buin.equals("" + buin) && currentSettting.name.equals(name) && currentSettting.server.equals(hostName)) {
                            if (currentSettting.port.equals("" + port) && currentSettting.intranet.equals(intranetHost + "")) {
                                return new Pair(2, info);
                            }
                            return new Pair(0, info);
                        }
                        return new Pair(0, info);
                    }
                    return new Pair(1, info);
                } catch (Exception e) {
                    Logger.error(e);
                    return new Pair(1, null);
                }
            }
        }
        return new Pair(1, null);
    }

}
