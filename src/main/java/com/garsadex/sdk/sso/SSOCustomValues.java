/*
 * Keeps a process-wide store of string values keyed by control resource name, in two maps. values
 * is persisted as an encrypted JSON array in app-private storage, while webValues is an in-memory
 * layer filled from a web page that takes priority on reads and can be merged into values. load
 * sets the directory, file path and key that save later uses, so load has to run before save.
 * commitWebValues only merges entries into values; save must still be called to write them to
 * disk.
 */
package com.garsadex.sdk.sso;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.sdk.sso.io.StreamUtils;
import com.garsadex.sdk.sso.util.KeyProvider;
import com.garsadex.sdk.utils.SFLogN;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 保存自定义控件的值
 * 
 * 
 */
public class SSOCustomValues {
    /**
     * These three fields stay empty until load assigns them.
     */
    private String storageDir = "";
    private String filePath = "";
    private String key = "";
    private HashMap<String, String> values;
    private HashMap<String, String> webValues;

    private SSOCustomValues() {
        values = new HashMap<String, String>();
        webValues = new HashMap<String, String>();
    }

    /**
     * 单例模式
     */
    public static SSOCustomValues getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches Holder, and class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        public static SSOCustomValues INSTANCE = new SSOCustomValues();
    }

    public synchronized void load(Context context) {
        // The file is named from the data provider's custom file name plus ".sso" and stored in
        // the ".easyapp_sso" folder under the app's files directory.
        String fileName = String.format("%s.sso", SSOInfoManager.getInstance().getDataProvider().getCustomFileName());

        SFLogN.info("CustomValue", "custom file:" + fileName);
        storageDir = new File(context.getFilesDir(), ".easyapp_sso").getAbsolutePath();
        filePath = new File(storageDir, fileName).getAbsolutePath();
        key = KeyProvider.getKey(context);
        // With no file, both maps are left unchanged, but the path and key are already set, so a
        // later save still writes to this location.
        if (!new File(filePath).exists()) {
            SFLogN.info("CustomValue", "no saved sso info");
            return;
        }

        // webValues is cleared only when a saved file exists.
        webValues.clear();

        try {
            FileInputStream fis = new FileInputStream(filePath);
            // available() is taken as the file size, and the file is read with a single read call.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();

            byte[] deBuf = com.garsadex.sdk.sso.util.CryptoUtils.decrypt(buffer, key);
            String temp = new String(deBuf, "utf-8");

            // values is cleared only after decryption succeeds, so a decryption failure keeps the
            // previous values; a JSON error partway through the array leaves values partly filled.
            values.clear();
            // Expects a top-level array of objects with string "control" and "value" fields; a
            // repeated control keeps its last value.
            JSONArray arr = (JSONArray) new JSONTokener(temp).nextValue();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                String control = o.getString("control");
                String value = o.getString("value");

                values.put(control, value);
            }

            SFLogN.info("CustomValue", "saved sso info parse finish");

        } catch (Exception e) {
            // Every exception is logged and swallowed, so callers cannot tell whether loading
            // succeeded.
            SFLogN.error("CustomValue", "parse sso custom values fail", e);
        }

    }

    public synchronized void save() {
        FileOutputStream fos = null;
        byte[] cipherBytes;
        try {
            SFLogN.info("CustomValue", "save sso info");
            JSONArray arr = new JSONArray();
            // Only values is written; web values are lost unless commitWebValues ran first. The
            // order of entries follows HashMap iteration.
            for (Map.Entry<String, String> entry : values.entrySet()) {
                JSONObject o = new JSONObject();
                o.put("control", entry.getKey());
                o.put("value", entry.getValue());
                arr.put(o);
            }
            ensureDirectory();
            cipherBytes = com.garsadex.sdk.sso.util.CryptoUtils.encrypt(arr.toString().getBytes("utf-8"), key);

            // The whole file is overwritten with the new ciphertext.
            fos = new FileOutputStream(filePath);
            fos.write(cipherBytes);
        } catch (Exception e) {
            SFLogN.error("CustomValue", "save sso custom values fail", e);
        } finally {
            StreamUtils.closeQuietly(fos);
        }
    }

    /**
     * 创建保存目录
     */
    private void ensureDirectory() {
        // A plain file sitting at the directory path is deleted and replaced with a directory;
        // mkdir creates only the last path level.
        File f = new File(storageDir);
        if (f.exists()) {
            if (f.isDirectory()) {
                return;
            }
            f.delete();
        }

        f.mkdir();
    }

    /**
     * 获取对应资源ID的值
     * 
     * @param resName
     *            资源ID
     * @return 值
     */
    public String get(String resName) {
        return get(resName, true);
    }

    /**
     * raw 为 true 时优先返回网页提供的值
     */
    public String get(String resName, boolean raw) {
        // Returns the web value when raw is true and one exists, otherwise the persisted value, or
        // null when neither map has the name.
        if (raw && webValues.containsKey(resName)) {
            SFLogN.info("CustomValue", String.format("get from web cache (%s, %s)", resName, webValues.get(resName)));
            return webValues.get(resName);
        }
        return values.get(resName);
    }

    /**
     * 设置对应资源ID的值
     * 
     * @param resName
     *            资源ID
     * @param value
     *            值
     */
    public synchronized void put(String resName, String value) {
        values.put(resName, value);
    }

    /**
     * 保存网页提供的值
     */
    public synchronized void putWebValue(String resName, String value) {
        // An empty name or a null value is ignored, but an empty string value is stored.
        if (TextUtils.isEmpty(resName) || value == null) {
            return;
        }

        webValues.put(resName, value);
    }

    public synchronized boolean hasWebValues() {
        return webValues.size() != 0;
    }

    public synchronized void commitWebValues() {
        SFLogN.info("CustomValue", "commitWebValue...");

        // Copies every web entry into values, overwriting entries with the same name, and then
        // empties the web layer.
        if (webValues.size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = webValues.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> vn = iterator.next();
                String n = vn.getKey();
                String v = vn.getValue();
                values.put(n, v);
            }

            webValues.clear();
        }
    }
}
