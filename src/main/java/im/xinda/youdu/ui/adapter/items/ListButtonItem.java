package im.xinda.youdu.ui.adapter.items;

import android.view.View;

import im.xinda.youdu.ui.adapter.base.Item;

/**
 * A switch row of a grouped list (isChecked is the switch state), or, made with a text colour and
 * a background, the button in the middle of a list.
 */
public class ListButtonItem extends Item {
    private boolean checked;
    private boolean showDivider = true;
    private int textColor;
    private int backgroundRes;
    public View.OnClickListener clickListener;

    public ListButtonItem(String tag) {
        super(tag, true, true);
        setType(Type.Button);
    }

    public ListButtonItem(String text, int textColor, int backgroundRes) {
        this(text);
        this.textColor = textColor;
        this.backgroundRes = backgroundRes;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public boolean getShowDivider() {
        return showDivider;
    }

    public static class Builder {
        private final ListButtonItem item;

        public Builder(String tag) {
            item = new ListButtonItem(tag);
        }

        public Builder setChecked(boolean checked) {
            item.checked = checked;
            return this;
        }

        public Builder setSelected(boolean selected) {
            return setChecked(selected);
        }

        public Builder setPosition(int icon) {
            item.setDepth(icon);
            return this;
        }

        public Builder setShowDivider(boolean show) {
            item.showDivider = show;
            return this;
        }

        public ListButtonItem build() {
            return item;
        }
    }
}
