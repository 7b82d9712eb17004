package im.xinda.youdu.sdk.datastructure.searchresult;

/**
 * The row telling that messages are not indexed for search yet.
 */
public class SearchNoIndex extends SearchItem {
}
