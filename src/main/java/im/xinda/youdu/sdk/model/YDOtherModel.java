/*
 * Declares the abstract operations for server info, the VPN and video-conference flags, device
 * lists, wiping, password checks, QR codes, invitations and votes, which subclasses implement. It
 * also holds static helpers that need no instance. autoReplaceTag chains getServerFor and
 * getTokenFor to turn a link with placeholders into a usable URL, and reports which step failed as
 * a numeric code. getTokenFor reaches the running model through YDApiClient.INSTANCE, so it
 * depends on the client having been set up. qrcodePictureToString loads an image through
 * ImagePresenter and decodes it with ZXing's QR reader.
 */
package im.xinda.youdu.sdk.model;

import android.graphics.Bitmap;
import android.util.Pair;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ClientItem;
import im.xinda.youdu.sdk.item.DeviceInfo;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.item.WipeInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 主要用于一些辅助信息及数据请求
public abstract class YDOtherModel {

    // 新 server
    public static final int NEW_SERVER    = 0;
    // 失败
    public static final int FAIL          = 1;
    // 已经存在一个
    public static final int EXITS_SERVER  = 2;

    /**
     * Together with NEW_SERVER, FAIL and EXITS_SERVER above, this gives four distinct int status
     * codes, 0 through 3.
     */
    public static final int NOT_SERVER    = 3;

    /**
     * Protected, so instances come only from subclasses or from code in this package.
     */
    protected YDOtherModel() {}

    /********************************
     * Infos related to server.     *
     *******************************/
    public abstract Pair<Integer,ServerInfo> checkServerInfo(String server,boolean needCheck);
    public abstract void saveServerInfo(final String server,final ServerInfo serverInfo);
    public abstract void convertVideo(final String filePath, final long callId, final TaskCallback<Pair<Boolean,String>> callback);

    /*******************************
     * Infos related to log in.   *
     ******************************/
    public abstract boolean getMustConnectVPN();
    public abstract void setMustConnectVPN(boolean must);

    /******************************
     * Video conference feature.  *
     ******************************/
    public abstract boolean hasVideoConferenceFeature();
    public abstract void setHasVideoConferenceFeature(boolean isVideoConference);

    /******************************
     * Invitation config.         *
     *****************************/
    public abstract JSONObject getInvitationConfig();

    /******************************
     * Device manage.             *
     *****************************/
    public static final String kOnDeviceKickout = "kOnDeviceKickout";

    /**
     * The callback parameter is varargs, so a caller may pass none, one or several TaskCallbacks
     * for the same device list.
     */
    public abstract void fetchDevices(TaskCallback<List<DeviceInfo>>... callbacks);
    public abstract void kickOutDevice(ClientItem clientItem);
    public abstract void setHasEnterDeviceList(boolean hasEnterDeviceList);
    // 一键擦除
    public abstract void fetchWipeList(TaskCallback<Pair<Boolean,List<WipeInfo>>>... callbacks);

    public abstract void wipe(String password,TaskCallback<Pair<String,Boolean>> callbacks);

    public abstract void setWiped(long uid,String data,TaskCallback<Pair<String,Boolean>> callback);
    public abstract void showDeviceUnread(TaskCallback<Boolean> callback);

    public abstract String getIdentifyToken();
    // 更改 Psw
    public abstract void checkChangePsw();
    // 检查强密码修改
    public abstract void checkChangeStrongPsw();
    // 离线密码开关
    public abstract void offlinePswEnable(TaskCallback<Boolean> callback);

    /**
     * Resolves the server placeholder first and the token placeholder second, so the token is
     * never looked up for a link whose server can't be resolved. It returns (-502, null) when
     * getServerFor yields null, (-501, null) when getTokenFor yields null, and (0, link)
     * otherwise. A link with neither placeholder comes back unchanged with code 0.
     */
    public static Pair<Integer,String> autoReplaceTag(String link){
        String server = getServerFor(link);
        if(server == null){
            return new Pair<>(-502,null);
        } else {
            String result = getTokenFor(server);
            if(result == null){
                return new Pair<>(-501,null);
            } else {
                return new Pair<>(0,result);
            }
        }
    }

    /**
     * Replaces the segment between the "$ip:port$" tag and the next '?' with the full URL from
     * ApiWrapper. Without the tag, or without a '?' after it, the link is returned as is. For
     * "$ip:port$/api/x?id=1" the segment is "/api/x", and the result is getFullUrl("/api/x",
     * false) followed by "?id=1". A null or empty full URL yields null.
     */
    public static String getServerFor(String link){
        String tag  = "$ip:port$";
        int startIndex = link.indexOf(tag);
        if(startIndex <  0){
            return link;
        }
        startIndex += tag.length();
        int endIndex = link.indexOf("?",startIndex);
        if(endIndex < 0){
            return link;
        }
        String url = link.substring(startIndex,endIndex);
        String urlFull = ApiWrapper.getInstance().getFullUrl(url,false);
        if (StringUtils.isEmptyOrNull(urlFull)){
            return null;
        }
        int urlIndex = link.indexOf(url, startIndex);
        if (urlIndex < 0){
            return null;
        }

        // Text before the tag is not copied into the result: only the resolved URL and the text
        // from the '?' onward remain.
        return urlFull + link.substring(urlIndex + url.length());
    }

    /**
     * "%24token%24" is "$token$" in percent-encoding, and the search for it ignores case. A link
     * without it is returned unchanged, and the identify token is never fetched.
     */
    public static String getTokenFor(String link){
        String tag = "%24token%24";
        int indexStart = StringUtils.indexOfIgnoreCase(link,tag);
        if (indexStart == -1){
            return link;
        }

        YDOtherModel otherModel = YDApiClient.INSTANCE.getModelManager().getOtherModel();
        String identToken = otherModel.getIdentifyToken();

        // A null token makes the whole lookup fail, which autoReplaceTag reports as code -501.
        if (identToken == null){
            return null;
        }


        // Each occurrence is replaced by the token after DisplayUtils.urlEncode, so the token goes
        // into the link in URL-encoded form.
        while(link.contains(tag)){
            link = link.replace(tag, DisplayUtils.urlEncode(identToken));
        }

        return link;
    }

    private static Pair<String,String> getDomainAndPort(String link){
        if (link == null){
            return null;
        }
        String regex = "//"+"(.*)"+"/v";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(link);
        // Every branch inside the loop returns, so only the first match is examined.
        while(matcher.find()){
            String found = matcher.group();
            if (!found.startsWith("//") || !found.endsWith("/v")){
                continue;
            }
            found = found.substring(2,found.length() - 2).trim();
            String[] arr = found.split(":");
            if (arr.length == 1){
                return new Pair<>(arr[0],null);
            } else if (arr.length == 2) {
                return new Pair<>(arr[0],arr[1]);
            } else {
                return null;
            }

        }

        return null;
    }

    // 二维码
    abstract public boolean saveToQrcode(String key);

    /**
     * Decodes a QR code from the image at url and returns its text. It returns null when the image
     * can't be loaded or no code decodes; failures are logged, not thrown.
     */
    public static String qrcodePictureToString(String url){
        Hashtable hs = new Hashtable();
        // Tells ZXing to read the payload bytes as UTF-8 text.
        hs.put(DecodeHintType.CHARACTER_SET,"utf-8");
        Bitmap bmp;
        try {
            bmp =  ImagePresenter.getImagePreview(url,false);
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }
        if (bmp == null){
            return null;
        }

        // Copies the bitmap's ARGB pixels row by row, with a stride equal to the width, into one
        // int array for RGBLuminanceSource. A 1000x1000 image needs one million ints.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels,0,bmp.getWidth(),0,0,bmp.getWidth(),bmp.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bmp.getWidth(),bmp.getHeight(),pixels);
        // HybridBinarizer turns luminance into black and white using local thresholds rather than
        // one global cutoff.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();

        try {
            Result result = reader.decode(bitmap,hs);
            return result.getText();
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }
    }

    public abstract void scanQrcode(String text);

    public static final String kNotificationScanCode = "kNotificationScanCode";
    public static final String kNotificationConfirmQrCode  = "kNotificationConfirmQrCode";
    abstract public void confirmQrcode(int prefix,String content,int result);

    abstract public void sendInviteMsg(List<Long> uids,String clientInfo);
    public static final String kNotificationInvitationGet = "kNotificationInvitationGet";
    /**
     * Its value is "setHasEnterDeviceList", without the k prefix of the constant's name, unlike
     * the other keys here whose values repeat their names.
     */
    public static final String kSetHasEnterDeviceList = "setHasEnterDeviceList";

    public abstract void fetchVoteEntrance(TaskCallback<String> callback);
    // 显示 在线设备
    public static final String FETCHACTIVECLIENTS = "FETCHACTIVECLIENTS";
    public abstract void fetchActiveClients(boolean force, TaskCallback<List<ClientItem>> callback);
    // 聊天拓展
    public abstract void fetchChatExt(TaskCallback<Boolean> callback);
}
