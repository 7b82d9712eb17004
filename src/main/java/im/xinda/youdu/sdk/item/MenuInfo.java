package im.xinda.youdu.sdk.item;

/**
 * One entry of a pop-up menu: an icon resource (0 for none) and its title, which also tells the
 * entries apart when one is chosen.
 */
public class MenuInfo {

    public final int iconId;
    public final String tag;

    public MenuInfo(int iconId, String tag) {
        this.iconId = iconId;
        this.tag = tag;
    }
}
