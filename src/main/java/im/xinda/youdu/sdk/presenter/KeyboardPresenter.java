/*
 * Reads and persists keyboard settings in the private "Keyboard" preferences file, and measures
 * the keyboard height from a view's position on screen. Reads run synchronously on the caller's
 * thread. Writes are posted to the global task executor and run later, so a read right after a
 * save may still return the old value.
 */
package im.xinda.youdu.sdk.presenter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.utils.DisplayUtils;

public class KeyboardPresenter {

    /**
     * Returns 0 when no height has been saved yet.
     */
    public static int getHeight() {
        SharedPreferences preferences = YDApiClient.INSTANCE.getContext().getSharedPreferences("Keyboard", Activity.MODE_PRIVATE);
        return preferences.getInt("height", 0);
    }

    public static boolean getInputMethodChanged() {
        SharedPreferences preferences = YDApiClient.INSTANCE.getContext().getSharedPreferences("Keyboard", Activity.MODE_PRIVATE);
        // Defaults to true until a value has been stored.
        return preferences.getBoolean("inputMethodChanged", true);
    }

    /**
     * Estimates the keyboard height as the gap between the view's bottom edge and the bottom of
     * the screen. A view at y=1200 with height 100 on a 2000-pixel screen gives 700. The result is
     * zero or negative when the view reaches the screen bottom.
     */
    public static int getKeyboardHeight(View view) {

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int maxTop = location[1]; // 获取输入框当前的location位置

        int screenHeight = DisplayUtils.getScreenHeight(view.getContext());
        int viewBottom = maxTop + view.getHeight();
        int keyboardHeight = screenHeight - viewBottom;
        return keyboardHeight;
    }

    public static  void saveHeight(final int height) {
        // Only heights strictly between 0 and half the screen height are stored. On a 2000-pixel
        // screen, 999 is saved, while 0 and 1000 are dropped without notice.
        if (height > 0 && height < DisplayUtils.getScreenHeight(YDApiClient.INSTANCE.getContext()) /2) {
            TaskManager.getGlobalExecutor().post(new Task() {
                @Override
                public void run() throws Exception {
                    SharedPreferences preferences = YDApiClient.INSTANCE.getContext().getSharedPreferences("Keyboard", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("height", height);
                    editor.apply();
                }
            });
        }
    }

    public static void saveInputMethodChanged (final boolean flag) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() throws Exception {
                SharedPreferences preferences = YDApiClient.INSTANCE.getContext().getSharedPreferences("Keyboard", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("inputMethodChanged", flag);
                editor.apply();
            }
        });
    }
}
