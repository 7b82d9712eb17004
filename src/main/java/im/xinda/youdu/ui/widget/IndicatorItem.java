package im.xinda.youdu.ui.widget;

/**
 * One tab of a CustomIndicator: its view id, icon, title and whether its grey mark may show.
 */
public class IndicatorItem {
    private final int id;
    private final int iconRes;
    private final String title;
    private final boolean missingMarkVisible;

    public IndicatorItem(int id, int iconRes, String title, boolean missingMarkVisible) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
        this.missingMarkVisible = missingMarkVisible;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public boolean isMissingMarkVisible() {
        return missingMarkVisible;
    }
}
