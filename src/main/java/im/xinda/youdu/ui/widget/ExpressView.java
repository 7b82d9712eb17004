/*
 * Square tile that edits its host's chat input when clicked, either inserting the expression given
 * by setExpression or acting as a backspace. The host context must be a ChatActivity, otherwise
 * the click does nothing. Category and code should be set before the first click, because both
 * modes are chosen from them.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import im.xinda.youdu.sdk.utils.ExpressionUtils;
import im.xinda.youdu.ui.activities.ChatActivity;

import im.xinda.youdu.R;

public class ExpressView extends FrameLayout {
    private ImageButton deleteButton;
    private int category;
    private int code;

    public ExpressView(Context context) {
        this(context, null);
    }

    public ExpressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.g2, this);

        deleteButton = (ImageButton) findViewById(R.id.S5);
        // Every click goes through onExpressionClicked; the button also carries the image set by
        // setImageDrawable.
        deleteButton.setOnClickListener(v->{onExpressionClicked(context, v);});
    }

    private void onExpressionClicked(Context context, View v) {
        if (context instanceof ChatActivity == false)
            return;
        EditText editText = ((ChatActivity) context).getChatMsgET();

        int selectionStart = editText.getSelectionStart();
        String strContent = editText.getText().toString();

        //Delete characters
        if (this.code == 23 || (this.category == 4 && this.code == 22)) {
            if (selectionStart > 0 && !TextUtils.isEmpty(strContent)) {
                String strBeforeCursor = strContent.substring(0, selectionStart);
                //Find where the last expression code starts
                int startIndex = strBeforeCursor.lastIndexOf("/:");
                if (startIndex != -1) {//Delete the last expression
                    CharSequence seq = strBeforeCursor.subSequence(startIndex, selectionStart);
                    if (ExpressionUtils.containsExpression(seq)) {
                        editText.getEditableText().delete(startIndex, selectionStart);
                        return;
                    }
                }
                // If the character before the cursor passes isInvalidXmlChar (half of a surrogate pair), two characters go; for
                // example, cursor 5 deletes 3 to 5. Otherwise one is removed.
                if (selectionStart > 1 && ExpressionUtils.isInvalidXmlChar(strContent.charAt(selectionStart - 1))) {
                    editText.getEditableText().delete(selectionStart - 2, selectionStart);
                } else {//Delete the last char length
                    // strBeforeCursor.length() equals selectionStart, so this removes the one
                    // character before the cursor.
                    editText.getEditableText().delete(strBeforeCursor.length() - 1, selectionStart);
                }
            }
            return;
        }

        // The flag is true only for the span of the insertion and is cleared right after it.
        ChatActivity.Companion.setAtMemberAdding(true);
        // At or past the end the spannable is appended; otherwise it is inserted at the cursor.
        if (selectionStart >= strContent.length()) {
            //Show Emoticon
            editText.append(ExpressionUtils.createExpressionSpannable(context, this.category, this.code));
        } else {
            editText.getEditableText().insert(selectionStart, ExpressionUtils.createExpressionSpannable(context, this.category, this.code));
        }
        ChatActivity.Companion.setAtMemberAdding(false);
    }

    public void setExpression(int category, int code) {
        this.category = category;
        this.code = code;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the parent's spec and then used as an exact spec for both
        // dimensions, so a 120 px width gives a 120x120 tile.
        super.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setImageDrawable(Drawable d) {
        deleteButton.setImageDrawable(d);
    }
}
