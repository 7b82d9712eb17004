/*
 * Makes a stretch of text clickable as the kind given by spanType (URL, phone, mobile, email or
 * vote id), draws it in its text color, and briefly shows a highlight when tapped. A click paints
 * the TextView's highlight in backgroundColor and schedules it to be cleared on the main executor
 * after BACKGROUND_DELAY. It then passes the context, the view and this span to the ActionHelper
 * held by YDApiClient, if there is one. The TAG_ labels are static strings loaded when the class
 * initializes.
 */
package im.xinda.youdu.sdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import im.xinda.youdu.sdk.impl.ActionHelper;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;

import u2.l_2;

public class TouchableSpan extends ClickableSpan {

    public static final String TAG = "TouchableSpan";

    public static final int SPAN_URL = 1;
    public static final int SPAN_PHONE = 2;
    public static final int SPAN_MOBILE = 3;
    public static final int SPAN_EMAIL = 4;
    public static final int SPAN_VOTEID = 5;


    public static final long BACKGROUND_DELAY = 200;

    public static final int DEFAULT_LEFT_TEXT_COLOR = Color.rgb(0x00, 0x9d, 0xe6);
    public static final int DEFAULT_LEFT_BACKGROUND_COLOR = Color.rgb(0x22, 0xa9, 0xe3);
    public static final int DEFAULT_RIGHT_TEXT_COLOR = Color.rgb(0xff, 0xff, 0xff);
    public static final int DEFAULT_RIGHT_BACKGROUND_COLOR = Color.rgb(0x22, 0xa9, 0xe3);

    public static String TAG_EMAIL;
    public static String TAG_COPY;
    public static String TAG_SEND;
    public static String TAG_CALL;
    public static String TAG_SAVE;
    public static String TAG_CREATE;
    public static String TAG_EXIST;

    private Context context;

    public String content;

    public int spanType;

    private int textColor;
    private int backgroundColor;

    private boolean left;

    public String sessionId;
    public boolean enableSSO;

    static {
        initStaticString();
    }

    public TouchableSpan(Context context, String content, int spanType, int textColor, int backgroundColor) {
        this.context = context;
        this.content = content;
        this.spanType = spanType;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Always takes the DEFAULT_LEFT text and background colors, and stores left alongside them.
     */
    public TouchableSpan(Context context, String content, int spanType, boolean left) {
        this(context, content, spanType, DEFAULT_LEFT_TEXT_COLOR, DEFAULT_LEFT_BACKGROUND_COLOR);
        this.left = left;
    }

    public void enableSSO(boolean enableSSO) {
        this.enableSSO = enableSSO;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Applies backgroundColor as the highlight at once and resets it after delay milliseconds, so
     * with BACKGROUND_DELAY of 200 the tap highlight shows for about 0.2 seconds. Views that are
     * not TextViews are left untouched.
     */
    private void avoidHintColor(final View view, final long delay) {
        if (view instanceof TextView) {
            ((TextView) view).setHighlightColor(backgroundColor);
            TaskManager.getMainExecutor().postDelayed(new Task() {
                @Override
                public void run() {
                    hideHintColor(view);
                }
            }, delay);
        }
    }

    private void hideHintColor(View view) {
        // Sets the highlight to fully transparent with alpha 0 rather than removing it.
        if (view instanceof TextView) {
            ((TextView) view).setHighlightColor(Color.argb(0, 0, 0, 0));
        }
    }

    /**
     * Public, so the labels can be reloaded after the static initializer has already filled them
     * once.
     */
    public static void initStaticString() {
        TAG_EMAIL = RUtilsKt.getString(l_2.q1);
        TAG_COPY = RUtilsKt.getString(l_2.m2);
        TAG_SEND = RUtilsKt.getString(l_2.r1);
        TAG_CALL = RUtilsKt.getString(l_2.o);
        TAG_SAVE = RUtilsKt.getString(l_2.p1);
        TAG_CREATE = RUtilsKt.getString(l_2.H);
        TAG_EXIST = RUtilsKt.getString(l_2.d);
    }

    @Override
    public void onClick(final View view) {
        avoidHintColor(view, BACKGROUND_DELAY);
        ActionHelper helper = YDApiClient.INSTANCE.getActionHelper();
        if (helper != null) {
            helper.onTouchableSpanClick(context, view, this);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the paint's link color and an underline. The color is then overridden with
        // textColor, while the underline stays.
        super.updateDrawState(ds);
        ds.setAntiAlias(true);
        ds.setColor(textColor);
    }
}
