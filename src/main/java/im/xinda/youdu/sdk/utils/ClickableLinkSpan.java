/*
 * Styles a span of text as a link with its own color and optional underline. A click briefly
 * highlights the TextView and passes the span to the registered ActionHelper, which reads content,
 * type and extraInfo from it. Localized labels are static and are read from string resources when
 * the class loads.
 */
package im.xinda.youdu.sdk.utils;

import im.xinda.youdu.R;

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

public class ClickableLinkSpan extends ClickableSpan {
    // 系统默认标签。
    public static String defaultLabel;
    // 地址标签。
    public static String addressLabel;
    // 邮件标签。
    public static String mailLabel;
    // 链接标签。
    public static String linkLabel;
    // 邮箱标签。
    public static String emailLabel;
    // URL标签。
    public static String urlLabel;
    // 电话号码标签。
    public static String phoneLabel;

    // 初始化标签内容。
    static {
        // The labels are read from resources when the class first loads; initLabels can be called
        // again to read them once more.
        initLabels();
    }

    // 链接文字颜色。
    public static final int linkColor = Color.rgb(0, 157, 230);
    // 高亮背景色。
    public static final int highlightColor = Color.rgb(34, 169, 227);
    // 上下文。
    private Context context;
    // 超链接文字内容。
    public String content;
    // 超链接类型。
    public int type;
    // 链接生效时的文字颜色。
    private int textColor;
    // 高亮的背景颜色。
    private int highlight;
    // 下划线。
    public boolean underlined;
    // 是否允许点击。
    private boolean enabled;
    // 额外的文本信息。
    public String extraInfo;

    // 白色。
    public static final int whiteColor = Color.rgb(255, 255, 255);
    // 点击后的背景色。
    public static final int pressedColor = Color.rgb(34, 169, 227);

    /**
     * 构造一个链接。
     *
     * @param context 上下文。
     * @param content 连接文字内容。
     * @param type    连接类型。
     * @param enabled 是否允许点击。
     */
    public ClickableLinkSpan(Context context, String content, int type, boolean enabled) {
        // Takes the default link and highlight colors, then replaces the enabled value, which the
        // other constructor sets to true.
        this(context, content, type, linkColor, highlightColor);
        this.enabled = enabled;
    }

    /**
     * 构造一个链接。
     *
     * @param context   上下文。
     * @param content   连接文字内容。
     * @param type      连接类型。
     * @param textColor 文本颜色。
     * @param highlight 高亮背景色。
     */
    public ClickableLinkSpan(Context context, String content, int type, int textColor, int highlight) {
        this.context = context;
        this.content = content;
        this.type = type;
        this.textColor = textColor;
        this.highlight = highlight;
        this.enabled = true;
    }

    /**
     * 先高亮显示，延迟后取消高亮。
     */
    private void highlightThenReset(final View widget, long delay) {
        // Only a TextView is highlighted; any other view gets no highlight and no reset is
        // scheduled.
        if (widget instanceof TextView) {
            ((TextView) widget).setHighlightColor(highlight);
            TaskManager.getMainExecutor().postDelayed(new Task() {
                @Override
                public void run() {
                    clearHighlight(widget);
                }
            }, delay);
        }
    }

    // 取消高亮显示。
    private void clearHighlight(View widget) {
        if (widget instanceof TextView) {
            ((TextView) widget).setHighlightColor(Color.argb(0, 0, 0, 0));
        }
    }

    // 更新标签内容。
    public static void initLabels() {
        linkLabel = ResourceUtils.getFormattedString(R.string.linkLabel);
        emailLabel = ResourceUtils.getFormattedString(R.string.emailLabel);
        phoneLabel = ResourceUtils.getFormattedString(R.string.sendSmsLabel);
        urlLabel = ResourceUtils.getFormattedString(R.string.urlLabel);
        mailLabel = ResourceUtils.getFormattedString(R.string.mailLabel);
        addressLabel = ResourceUtils.getFormattedString(R.string.addressLabel);
        defaultLabel = ResourceUtils.getFormattedString(R.string.defaultLabel);
    }

    /**
     * 是否有下划线。
     * @param underlined 是否有下划线。
     */
    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    /**
     * 设置额外的文本信息。
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * 点击动作。
     */
    @Override
    public void onClick(View widget) {
        // A disabled span ignores the click entirely: no highlight and no callback.
        if (!enabled) {
            return;
        }
        // The highlight stays for 200 ms before clearHighlight runs on the main executor.
        highlightThenReset(widget, 200);
        ActionHelper helper = YDApiClient.INSTANCE.getActionHelper();
        if (helper != null) {
            // Nothing happens beyond the highlight when no ActionHelper is registered.
            helper.onTouchableSpanClick(context, widget, this);
        }
    }

    /**
     * 生效状态更新。
     */
    @Override
    public void updateDrawState(TextPaint textPaint) {
        // After the default drawing state is applied, the color is replaced and the underline is
        // set from underlined, which is false unless setUnderlined is called.
        super.updateDrawState(textPaint);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setUnderlineText(underlined);
    }
}
