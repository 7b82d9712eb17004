/*
 * Wraps one private SharedPreferences file with typed getters and setters. The constructor opens
 * the file and creates one editor that every write reuses. Each setter commits synchronously, so
 * the value has been written by the time the call returns.
 */
package im.xinda.youdu.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {
    protected Context mContext;
    protected SharedPreferences mSettings;
    protected SharedPreferences.Editor mEditor;

    /**
     * The editor from edit() is kept and committed by the write methods instead of in the
     * constructor, which is what the suppressed lint check flags.
     */
    @SuppressLint("CommitPrefEdits")
    public SharedPreferenceManager(Context context, String preference_name) {
        this.mContext = context;
        mSettings = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE);
        mEditor = mSettings.edit();
    }

    public void clear() {
        // Removes every key in the file, not only the keys this class wrote.
        mEditor.clear().commit();
    }

    public int getIntValue(String key, int defValue) {
        int val = mSettings.getInt(key, defValue);
        return val;
    }

    public long getLongValue(String key, long defValue) {
        long val = mSettings.getLong(key, defValue);
        return val;
    }

    public String getValue(String key, String defValue) {
        String val = mSettings.getString(key, defValue);
        return val;
    }

    public void removeValue(String key) {
        if(mEditor != null) {
            mEditor.remove(key).commit();
        }
    }

    public void setValue(String key, String value) {
        mEditor.putString(key, value);
        mEditor.commit();
    }

    public boolean getValue(String key, boolean defValue) {
        boolean val = mSettings.getBoolean(key, defValue);
        return val;
    }

    public void setValue(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    public void setValue(String key, double value) {
        // A double is stored as its Double.toString text in a string entry, so it is read back
        // through getValue(key, String) and parsed.
        setValue(key, Double.toString(value));
    }

    public void setValue(String key, long value) {
        mEditor.putLong(key, value);
        mEditor.commit();
    }

    public void setValue(String key, boolean value) {
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }
}
