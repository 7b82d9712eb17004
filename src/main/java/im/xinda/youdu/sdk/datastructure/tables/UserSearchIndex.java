package im.xinda.youdu.sdk.datastructure.tables;

/**
 * A search index entry: the user it names and the name shown for the hit.
 */
public interface UserSearchIndex {
    long getGid();

    String getVisibleName();
}
