package im.xinda.youdu.sdk.datastructure.searchresult;

/**
 * The "more" row below one group of search results; type names the group.
 */
public class SearchFooterItem extends SearchItem {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
