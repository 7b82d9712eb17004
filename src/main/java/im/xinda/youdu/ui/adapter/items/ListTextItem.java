package im.xinda.youdu.ui.adapter.items;

import im.xinda.youdu.ui.adapter.base.Item;

/**
 * A row of a grouped list: the title (tag) on the left, a value text (or its hint) on the right,
 * an optional icon (depth) before the title and an arrow or action icon (iconRes) at the end.
 * iconRes: below 0 no arrow, 0 the default arrow, else a drawable resource.
 */
public class ListTextItem extends Item {
    private String text = "";
    private String hint;
    private int textColor = 0xFF999999;
    private int iconRes = 0;
    private int fallbackIcon = 0;
    private boolean alignEnd = true;
    private boolean showDivider = true;

    public ListTextItem(String tag) {
        super(tag, true, true);
        setType(Type.Text);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getContent() {
        return text;
    }

    public void setContent(String content) {
        setText(content);
    }

    public void setTitle(String title) {
        setTag(title);
    }

    public String getHint() {
        return hint;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getFallbackIcon() {
        return fallbackIcon;
    }

    public boolean getAlignEnd() {
        return alignEnd;
    }

    public boolean getShowDivider() {
        return showDivider;
    }

    public void setDetailColor(int color) {
        this.textColor = color;
    }

    public static class Builder {
        private final ListTextItem item;

        public Builder(String tag) {
            item = new ListTextItem(tag);
        }

        public Builder setText(String text) {
            item.setText(text);
            return this;
        }

        public Builder tips(String text) {
            return setText(text);
        }

        public Builder title(String text) {
            return setText(text);
        }

        public Builder setDetail(String text) {
            return setText(text);
        }

        public Builder setDescription(String text) {
            return setText(text);
        }

        public Builder setHint(String hint) {
            item.hint = hint;
            return this;
        }

        public Builder setTextColor(int color) {
            item.textColor = color;
            return this;
        }

        public Builder textColor(int color) {
            return setTextColor(color);
        }

        public Builder setTitleColor(int color) {
            return setTextColor(color);
        }

        public Builder setShowArrow(boolean show) {
            item.iconRes = show ? 0 : -1;
            return this;
        }

        public Builder showArrow(boolean show) {
            return setShowArrow(show);
        }

        public Builder setActionIcon(int iconRes) {
            item.iconRes = iconRes;
            return this;
        }

        public Builder setIcon(int icon) {
            item.setDepth(icon);
            return this;
        }

        public Builder setClickable(boolean clickable) {
            item.setEnabled(clickable);
            return this;
        }

        public Builder editable(boolean editable) {
            return setClickable(editable);
        }

        public Builder setShowDivider(boolean show) {
            item.showDivider = show;
            return this;
        }

        public ListTextItem build() {
            return item;
        }
    }
}
