/*
 * A TextView that cuts its text to the line limit given by setMaxLines and ends it with three
 * dots, measuring candidate strings with its own StaticLayout. onTextChanged keeps the untruncated
 * text in fullText and marks the view dirty. The next onDraw calls updateEllipsis, which writes
 * the shortened text back with settingText raised so that the write is not taken as new full text.
 * Registered OnEllipsizeListeners are told whenever the ellipsized state flips.
 */
package im.xinda.youdu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import im.xinda.youdu.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends TextView {
    private boolean ellipsized;
    private boolean settingText;
    private boolean needsEllipsize;
    private String fullText;
    private final List listeners = new ArrayList();
    /**
     * Read through getMaxLines, which gives -1 when no line limit was set, and updateEllipsis
     * then keeps the full text. No initializers here, so a value set by the super constructor stays.
     */
    private int maxLines;
    private boolean maxLinesSet;
    /**
     * Kept in step with the super class through setLineSpacing, so buildLayout measures with the
     * same spacing the view draws with.
     */
    private float lineSpacingMultiplier = 1.0F;
    private float lineSpacingExtra = 0.0F;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.lineSpacingMultiplier = this.getLineSpacingMultiplier();
        this.lineSpacingExtra = this.getLineSpacingExtra();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.lineSpacingMultiplier = this.getLineSpacingMultiplier();
        this.lineSpacingExtra = this.getLineSpacingExtra();
    }

    public void addEllipsizeListener(OnEllipsizeListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        } else {
            this.listeners.add(listener);
        }
    }

    public void removeEllipsizeListener(OnEllipsizeListener listener) {
        this.listeners.remove(listener);
    }

    public boolean isEllipsized() {
        return this.ellipsized;
    }

    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        this.maxLines = maxlines;
        this.maxLinesSet = true;
        this.needsEllipsize = true;
    }

    public int getMaxLines() {
        return this.maxLinesSet ? this.maxLines : -1;
    }

    public void setLineSpacing(float add, float mult) {
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    /**
     * Calls are ignored; onDraw also switches off the built-in truncation before updateEllipsis
     * runs, so only this class shortens the text.
     */
    public void setEllipsize(TextUtils.TruncateAt where) {
    }

    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // settingText is true only while updateEllipsis writes its own result, so the shortened
        // text never replaces fullText.
        if (!this.settingText) {
            this.fullText = text.toString();
            this.needsEllipsize = true;
        }

    }

    protected void onDraw(Canvas canvas) {
        if (this.needsEllipsize) {
            super.setEllipsize((TextUtils.TruncateAt) null);
            this.updateEllipsis();
        }

        super.onDraw(canvas);
    }

    private void updateEllipsis() {
        boolean changed = false;
        int targetLines = this.getMaxLines();
        String ellipsizedText = this.fullText;
        if (targetLines != -1) {
            Layout layout = this.buildLayout(ellipsizedText);
            // 计算textView一共多少行
            if (layout.getLineCount() > targetLines) {
                // 最后一行末尾字符的索引
                int lastCharPos = layout.getLineEnd(targetLines - 1);
                // 去掉首尾空格
                ellipsizedText = this.fullText.substring(0, lastCharPos).trim();

                // Drops whole words from the end, cutting at the last space, until the text plus
                // dots fits the limit; if no space is left, the loop stops even if the text still
                // overflows.
                while (this.buildLayout(ellipsizedText + "...").getLineCount() > targetLines) {
                    int lastSpace = ellipsizedText.lastIndexOf(' ');
                    if (lastSpace == -1) {
                        break;
                    }

                    ellipsizedText = ellipsizedText.substring(0, lastSpace);
                }
                // 用省略号替换末尾三个字符
                try {
                    // With fewer than three characters left, substring throws; the error is logged
                    // and the truncated text is used without dots.
                    ellipsizedText = ellipsizedText.substring(0, ellipsizedText.length() - 3) + "...";
                } catch (Exception ex) {
                    Logger.error(ex);
                }

                changed = true;

            }
        }

        if (!ellipsizedText.equals(this.getText())) {
            this.settingText = true;

            try {
                this.setText(ellipsizedText);
            } finally {
                this.settingText = false;
            }
        }

        this.needsEllipsize = false;
        // Listeners run only when the state changes, not on every redraw.
        if (changed != this.ellipsized) {
            this.ellipsized = changed;
            for (Object listener : this.listeners) {
                ((OnEllipsizeListener) listener).ellipsizeStateChanged(changed);
            }
        }

    }

    private Layout buildLayout(String text) {
        // Width excludes the horizontal padding, matching the width the text is drawn into.
        return new StaticLayout(text, this.getPaint(), this.getWidth() - this.getPaddingLeft() - this.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, this.lineSpacingExtra, false);
    }
}
