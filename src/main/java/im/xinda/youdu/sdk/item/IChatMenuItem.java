package im.xinda.youdu.sdk.item;

import java.io.Serializable;

/**
 * An entry of a chat message's menu: a built-in action (YDChatMenuItem) or one the enterprise
 * configured (CustomChatMenuItem), shown by its name.
 */
public abstract class IChatMenuItem implements Serializable {

    private String menuName;

    public IChatMenuItem() {
    }

    public IChatMenuItem(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }
}
