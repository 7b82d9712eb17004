package common;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Pair;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.utils.LanguageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Small helpers of the reports and requests: password digests for the organisation server, the
 * languages, the network type, pairs as JSON and a text file writer.
 */
public final class CommonHelper {
    private CommonHelper() {
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The standard digest: hex MD5 of the UTF-8 text.
     */
    public static String encodeStdPwd(String password) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(password.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The RTX digest: Base64 MD5 of the UTF-16LE text.
     */
    public static String encodeRtxPwd(String password) {
        return Base64.encodeToString(md5(password.getBytes(StandardCharsets.UTF_16LE)), Base64.NO_WRAP);
    }

    /**
     * The language the app shows.
     */
    public static String getLanguage() {
        return LanguageUtil.getLanguageCode();
    }

    /**
     * The system's language, whatever the app shows.
     */
    public static String getOsLanguage() {
        return Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * ConnectivityManager's type of the active network, or -1 with none.
     */
    public static int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) YDApiClient.INSTANCE.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    public static JSONObject toJson(List<Pair<String, String>> pairs) {
        JSONObject json = new JSONObject();
        for (Pair<String, String> pair : pairs) {
            json.put(pair.first, pair.second);
        }
        return json;
    }

    /**
     * Replaces the file's content, making the directory if needed.
     */
    public static void writeFile(String content, String dir, String name) {
        File folder = new File(dir);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error(e);
        }
    }
}
