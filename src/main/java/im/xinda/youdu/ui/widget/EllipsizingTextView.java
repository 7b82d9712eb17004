package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import im.xinda.youdu.sdk.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView that ellipsizes its text itself by overriding the onDraw event.
 * <p>
 * To keep the line count right, set the line spacing and the maximum lines through:
 * </p>
 * <ul>
 * <li>{@link #setLineSpacing(float, float)}
 * <li>{@link #setMaxLines(int )}
 * </ul>
 */
public class EllipsizingTextView extends AppCompatTextView {

    /**
     * Interface definition for a callback to be invoked when an {@link EllipsizingTextView ellipsized}
     * state changes.
     */
    public interface EllipsizeListener {
        /**
         * Method that is called when the ellipsized state changes.
         *
         * @param isEllipsized The ellipsized state.
         */
        void onEllipsizeChanged(final boolean isEllipsized);
    }

    private final List listeners = new ArrayList();
    private boolean ellipsized;
    /**
     * true while this class sets the truncated text, so onTextChanged keeps fullText as the
     * untruncated original.
     */
    private boolean settingText;
    private String fullText;

    /**
     * -1 means no limit. Read from the superclass after construction, then only setMaxLines on
     * this class changes it.
     */
    private int maxLines = -1;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private boolean needsEllipsize;

    @Override
    public void setEllipsize(final TextUtils.TruncateAt where) {
        // Ellipsize settings are not respected, as the desired ellipsized behavior is not well defined
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readInflatedValues();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readInflatedValues();
    }

    private void readInflatedValues() {
        maxLines = super.getMaxLines();
        lineSpacingMultiplier = getLineSpacingMultiplier();
        lineSpacingExtra = getLineSpacingExtra();
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    private Layout buildLayout(final String text) {
        // Wraps at the content width, meaning the view width minus horizontal padding, so line
        // counts match what is drawn.
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }

    private void ellipsizeText() {
        final int maxLines = getMaxLines();
        // Ellipsizing only works when we have defined some wrapping criteria and the system calls for
        // re-measure
        int linesCount;
        boolean didEllipsize = false;
        String ellipsizedText = fullText;
        if (maxLines != -1) {
            Layout layout = buildLayout(ellipsizedText);
            linesCount = layout.getLineCount();
            if (linesCount > maxLines) {
                // There is some ellipsize
                didEllipsize = true;

                // Estimate next line to avoid word breaking
                int end = layout.getLineEnd(maxLines - 1);
                ellipsizedText = fullText.substring(0, end).trim();

                // loop to fix \n and word breaking
                while (true) {
                    layout = buildLayout(ellipsizedText + "...");
                    linesCount = layout.getLineCount();
                    if (linesCount > maxLines) {
                        // Drops one word at a time until the text plus "..." fits. When no space
                        // remains it stops, even if the text is still too long.
                        int i = ellipsizedText.lastIndexOf(' ');
                        if (i == -1) {
                            break;
                        } else {
                            ellipsizedText = ellipsizedText.substring(0, i);
                        }
                    } else {
                        break;
                    }
                }
                try {
                    // Swaps the last three characters for "...". With fewer than three characters
                    // this throws, and the text stays cut but without dots.
                    ellipsizedText = ellipsizedText.substring(0, ellipsizedText.length() - 3) + "...";
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }

        // This check allows us to avoid infinite loop
        if (!ellipsizedText.equals(getText())) {

            // Setting text to current ellipsized text
            // NOTE setText will trigger requestLayout
            settingText = true;

            try {
                setText(ellipsizedText);
            } finally {
                settingText = false;
            }
        }
        // Resetting needsEllipsize as we have ellipsized for the current size
        needsEllipsize = false;

        // Alert listeners of ellipsize changes
        if (didEllipsize != ellipsized) {
            ellipsized = didEllipsize;
            for (EllipsizeListener listener : (List<EllipsizeListener>) listeners) {
                listener.onEllipsizeChanged(didEllipsize);
            }
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        // Ellipsize if required
        if (needsEllipsize) {
            // Temporary disable the "ellipsize" value
            // We need to disable it because we want to ellipsize it by ourselves
            super.setEllipsize(null);

            // Ellipsize ourself
            ellipsizeText();
        }
        super.onDraw(canvas);
    }


    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);

        // Only outside text updates replace fullText and request a new pass.
        if (!settingText) {
            fullText = text.toString();
            needsEllipsize = true;
        }
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {
        // Kept so buildLayout measures with the same spacing the view draws with.
        lineSpacingExtra = add;
        lineSpacingMultiplier = mult;

        super.setLineSpacing(add, mult);
    }

    @Override
    public void setMaxLines(final int maxLines) {
        super.setMaxLines(maxLines);

        this.maxLines = maxLines;
        needsEllipsize = true;
    }
}
