/*
 * The base for search results. It orders results by their MatchResultInfo, so lists of mixed
 * result kinds sort by match quality alone.
 */
package im.xinda.youdu.sdk.datastructure.searchresult;

import im.xinda.youdu.sdk.item.MatchResultInfo;

public abstract class SearchItem implements Comparable<SearchItem> {

    private MatchResultInfo matchResultInfo;

    public MatchResultInfo getMatchResultInfo() {
        return matchResultInfo;
    }

    public void setMatchResultInfo(MatchResultInfo matchResultInfo) {
        this.matchResultInfo = matchResultInfo;
    }

    @Override
    public int compareTo(SearchItem another) {
        return matchResultInfo.compareTo(another.getMatchResultInfo());
    }
}
