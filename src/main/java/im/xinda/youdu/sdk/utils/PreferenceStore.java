package im.xinda.youdu.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 内容：SharedPreferences存储器。
 */
public class PreferenceStore {
    // 程序上下文。
    protected Context context;
    // 设置接口。
    protected SharedPreferences preferences;
    // 设置编辑器。
    protected SharedPreferences.Editor editor;

    /**
     * 构造一个配置器对象。
     *
     * @param context 程序上下文。
     * @param name    SharedPreferences的文件名。
     */
    public PreferenceStore(Context context, String name) {
        this.context = context;
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * 获取某个键值为长整型的值。
     *
     * @param key          需要获取值的键。
     * @param defaultValue 默认值。
     * @return 返回键的值。
     */
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /**
     * 获取某个键值为字符串类型的值。
     *
     * @param key          需要获取值的键。
     * @param defaultValue 默认值。
     * @return 返回键的值。
     */
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * 获取某个键值为布尔类型的值。
     *
     * @param key          需要获取值的键。
     * @param defaultValue 默认值。
     * @return 返回键的值。
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * 赋值给特定的键。
     *
     * @param key   需要赋值的键。
     * @param value 需要赋的值。
     */
    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 赋值给特定的键。
     *
     * @param key   需要赋值的键。
     * @param value 需要赋的值。
     */
    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 赋值给特定的键。
     *
     * @param key   需要赋值的键。
     * @param value 需要赋的值。
     */
    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }
}
