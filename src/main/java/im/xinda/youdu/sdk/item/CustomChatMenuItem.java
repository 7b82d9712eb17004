/*
 * Describes a custom chat menu entry and the message kinds it applies to. setMenuType parses the
 * comma-separated type text into the compatibleType bit mask, and isCompatible tests bits against
 * that mask. convertMsgType turns a message type number into one of the same bits, so the two can
 * be used together to test a message against the menu.
 */
package im.xinda.youdu.sdk.item;

import im.xinda.youdu.sdk.lib.utils.StringUtils;

import java.io.Serializable;

public class CustomChatMenuItem extends IChatMenuItem implements Serializable {

    /**
     * These are bits of compatibleType. Each is a distinct power of two, so several can be set at
     * once.
     */
    public final static int MENU_TYPE_PLAIN_TEXT = 0x01;

    public final static int MENU_TYPE_COMPLEX = 0x02;

    public final static int MENU_TYPE_FILE = 0x04;

    private String logo;
    private String menuId;
    private String menuType;
    private String menuUrl;
    private int openType;
    private int popHeight;
    private int popWidth;

    /**
     * This bit mask is derived from menuType. It stays 0 until setMenuType gets a non-empty
     * string.
     */
    private int compatibleType;

    public int getCompatibleType() {
        return compatibleType;
    }

    public String getLogo() {
        return logo;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getMenuType() {
        return menuType;
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    public int getOpenType() {
        return openType;
    }

    public int getPopHeight() {
        return popHeight;
    }

    public int getPopWidth() {
        return popWidth;
    }

    /**
     * Returns true when type shares any bit with the mask, so a type of 0 is never compatible.
     */
    public boolean isCompatible(int type) {
        return (type & compatibleType) != 0;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;

        // Null or empty input keeps the mask from the previous call instead of clearing it.
        if (!StringUtils.isEmptyOrNull(menuType)) {

            compatibleType = 0x00;

            // Matching is case-insensitive and unknown tokens are ignored. For example,
            // "text,FILE" gives 0x01 | 0x04 = 0x05.
            String[] types = menuType.split(",");
            for (int i = 0; i < types.length; i++) {
                if ("text".equalsIgnoreCase(types[i])) {
                    compatibleType |= MENU_TYPE_PLAIN_TEXT;
                }
                if ("complex".equalsIgnoreCase(types[i])) {
                    compatibleType |= MENU_TYPE_COMPLEX;
                }
                if ("file".equalsIgnoreCase(types[i])){
                    compatibleType |= MENU_TYPE_FILE;
                }
            }
        }
    }

    public void setMenuUrl(String menuUrl) {
        this.menuUrl = menuUrl;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public void setPopHeight(int popHeight) {
        this.popHeight = popHeight;
    }

    public void setPopWidth(int popWidth) {
        this.popWidth = popWidth;
    }

    /**
     * Maps 0 to the text bit, 5 to the complex bit, and 1, 2 and 9 to the file bit. Any other
     * number gives 0, which isCompatible always rejects.
     */
    public static int convertMsgType(int msgType) {
        switch (msgType) {
            case 0:
                return MENU_TYPE_PLAIN_TEXT;
            case 5:
                return MENU_TYPE_COMPLEX;
            case 1:
            case 2:
            case 9:
                return MENU_TYPE_FILE;
        }
        return 0x00;
    }
}
