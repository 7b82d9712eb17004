/*
 * Switches the status bar between dark and light text and icons, and sets its colour.
 * setStatusBarMode chooses the path. On MIUI, or when the manufacturer is Xiaomi, it calls
 * setDarkStatusBarIcon, which finds the MIUI window flag by reflection, applies it through
 * setExtraFlags and also sets the standard system UI flags. Elsewhere it toggles
 * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR directly on the decor view. setStatusBarColor applies a colour
 * together with the same light-status-bar toggle to a given window.
 */
package im.xinda.youdu.ui.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class StatusBarUtils {
    /**
     * 通过MIUI扩展标志设置状态栏字体及图标颜色
     *
     * @param darkIcon 是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setDarkStatusBarIcon(Activity act, boolean darkIcon) {

        boolean result = false;
        final Window window = act.getWindow();
        if (window != null) {

            Class clazz = window.getClass();
            try {

                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The flag is a static field, so the object passed to getInt is not used. Its
                // value is passed to setExtraFlags below in both branches.
                int tranceFlag = field.getInt(layoutParams);

                Method method = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
                if (darkIcon) {
                    method.invoke(window, tranceFlag, tranceFlag);  //状态栏透明且黑色字体
                } else {
                    method.invoke(window, 0, tranceFlag);           //清除黑色字体

                }

                // This inner try lets result stay true even if setting the standard flags throws,
                // since the MIUI flag has already been applied. Unlike the non-MIUI branch, it
                // replaces the whole visibility value instead of toggling one bit.
                try { //增大状态栏区域
                    if (darkIcon) {
                        act.getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                } catch (Exception e) {
                }

                // Reached only when every reflective lookup and call succeeded. A missing class,
                // field or method, as on non-MIUI systems, goes to the outer catch and leaves
                // result false.
                result = true;
            } catch (Exception e) {
                // 非MIUI系统时反射失败，返回false
            }
        }

        return result;
    }


    /**
     * 代码设置状态栏背景色
     */
    public static void setStatusBarColorRes(Activity act, int color) {
        // color is a resource id, resolved to a colour value before it is applied, whereas
        // setStatusBarColor takes the colour value itself.
        act.getWindow().setStatusBarColor(act.getResources().getColor(color));
    }


    /**
     * Sets the status bar's colour; darkText gives it dark text and icons (for a light colour).
     */
    public static void setStatusBarColor(Window window, int color, boolean darkText) {
        // Drawing the system bar backgrounds and clearing translucent status are what let the
        // window paint the given status bar colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Only the light-status-bar bit changes. All other visibility flags are kept, because the
        // bit is ORed into the current value or masked out of it.
        decorView.setSystemUiVisibility(darkText ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 设置状态栏样式
     */
    public static void setStatusBarMode(Activity act, boolean darkMode) {

        if (act == null) {
            return;
        }

        // Either check alone is enough to take the MIUI path. The boolean result of
        // setDarkStatusBarIcon is ignored, so a reflection failure does not fall back to the
        // standard flags below.
        if (MiuiDetector.isMiui() ||
                "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            StatusBarUtils.setDarkStatusBarIcon(act, darkMode);
        } else {

            final Window window = act.getWindow();
            // Uses the same window flags and light-status-bar toggle as setStatusBarColor, but
            // leaves the colour unchanged.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int flags = window.getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(darkMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        }
    }

}
