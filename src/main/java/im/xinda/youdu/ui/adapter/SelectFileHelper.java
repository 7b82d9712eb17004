/*
 * Callback contract for file selection: a file is selected, removed or checked for selection by
 * its key string, a group of keys arrives together, and a download is requested.
 */
package im.xinda.youdu.ui.adapter;

import im.xinda.youdu.sdk.utils.File;

import java.util.HashSet;

public interface SelectFileHelper {
    boolean onSelected(String fileKey);
    boolean onRemoved(String fileKey);
    boolean contain(String fileKey);
    void onMultiSelected();
    boolean onSelected(HashSet<String> selectedKeys);
    void requestDownload(File file);
}
