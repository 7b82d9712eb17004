package im.xinda.youdu.sdk.datastructure.searchresult;

/**
 * The title row, with its icon, above one group of search results.
 */
public class SearchHeaderItem extends SearchItem {
    private String title;
    private int drawableId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }
}
