package appgrid;

import java.util.List;

import im.xinda.youdu.sdk.item.AppInfo;

/**
 * One titled grid of apps. The shortcut (primary) grid is the removable one: in edit mode its apps
 * show Remove and can be dragged; the other grids show Add.
 */
public class AppGridInfo {
    private String title;
    private List<AppInfo> appInfos;
    private boolean editMode;
    private boolean removable;
    private final int columnCount = 3;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<AppInfo> getAppInfos() {
        return appInfos;
    }

    public void setAppInfos(List<AppInfo> appInfos) {
        this.appInfos = appInfos;
    }

    public void setApps(List<AppInfo> appInfos) {
        setAppInfos(appInfos);
    }

    public List<AppInfo> getItems() {
        return appInfos;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setEditable(boolean editable) {
        setEditMode(editable);
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setShortcutGroup(boolean shortcutGroup) {
        this.removable = shortcutGroup;
    }

    public void setPrimary(boolean primary) {
        setShortcutGroup(primary);
    }

    public int getColumnCount() {
        return columnCount;
    }
}
