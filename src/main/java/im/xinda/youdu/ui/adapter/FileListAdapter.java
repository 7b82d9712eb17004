/*
 * Lists the entries of one directory for a file picker: loadDirectory reads and filters the
 * directory into files, sorted with directories first, and getView binds each entry to either a
 * file row or a directory row. A row is recycled only when its holder's viewType matches the
 * entry's type. The row, and on file rows the check area and box, carry their position under
 * R.id.item_tag, so the single onClick can map any of them back to an entry and hand its path to
 * the listener. The check icon is read from the hosting SDCardFileActivity, so the context must be
 * that activity.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.utils.FileIconHelper;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.ui.activities.SDCardFileActivity;
import im.xinda.youdu.ui.widget.FileCoverView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import im.xinda.youdu.R;

public class FileListAdapter extends BaseAdapter implements View.OnClickListener {

    private static final int TYPE_FILE = 0;
    private static final int TYPE_DIRECTORY = 1;
    private Context context;
    private List<File> files = new ArrayList<>();
    private String currentPath;
    private OnItemClickListener itemClickListener;

    public FileListAdapter(Context context, String rootPath) {
        this.context = context;
        loadDirectory(rootPath);
    }

    /**
     * Orders directories before files, and entries of the same kind by their full path string;
     * e.g. directory "/a/z" comes before file "/a/b", and file "/a/b" before file "/a/c".
     */
    private static int compareFiles(File o1, File o2) {
        boolean isDir1 = o1.isDirectory();
        boolean isDir2 = o2.isDirectory();
        if (isDir1 && isDir2 || !isDir1 && !isDir2)
            return o1.getPath().compareTo(o2.getPath());
        else if (isDir1) {
            return -1;
        } else {
            return 1;
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.itemClickListener = l;
    }

    /**
     * Replaces the list with the visible entries of path; it does not itself call
     * notifyDataSetChanged, so a caller reloading a shown list must do that.
     */
    public void loadDirectory(String path) {
        currentPath = path;
        File dir = new File(path);
        // listFiles gives null when path is not a readable directory, and the list is then left
        // empty.
        File[] files = dir.listFiles();
        this.files.clear();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Entries whose names start with a dot, or whose length() is zero, are left out.
                if (!files[i].getName().startsWith(".") && files[i].length() > 0)
                    this.files.add(files[i]);
            }
            Collections.sort(this.files, (File o1, File o2) -> FileListAdapter.compareFiles(o1, o2));
        }
        this.currentPath = path;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (!files.get(position).isDirectory())
            return TYPE_FILE;
        return TYPE_DIRECTORY;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileBaseHolder holder;
        // A recycled view is reused only if its holder's viewType matches this entry's type;
        // otherwise a fresh row of the right layout is inflated.
        boolean needAllocateNewView = convertView == null;
        if (!needAllocateNewView) {
            holder = (FileBaseHolder) convertView.getTag();
            if (holder.viewType != getItemViewType(position))
                needAllocateNewView = true;
        } else {
            holder = null;
        }
        if (needAllocateNewView) {
            switch (getItemViewType(position)) {
                case TYPE_FILE:
                    FileHolder fileHolder = new FileHolder();
                    convertView = View.inflate(context, R.layout.sdcard_file_layout, null);
                    fileHolder.nameText = convertView.findViewById(R.id.name_text);
                    fileHolder.sizeText = convertView.findViewById(R.id.size_text);
                    fileHolder.coverView = convertView.findViewById(R.id.cover_view);
                    fileHolder.checkBox = convertView.findViewById(R.id.select_box);
                    fileHolder.checkBox.setVisibility(View.VISIBLE);
                    fileHolder.checkLayout = convertView.findViewById(R.id.check_layout);
                    fileHolder.viewType = getItemViewType(position);
                    convertView.setTag(fileHolder);
                    break;
                case TYPE_DIRECTORY:
                    DirHolder dirHolder = new DirHolder();
                    convertView = View.inflate(context, R.layout.sdcard_directory_layout, null);
                    dirHolder.viewType = getItemViewType(position);
                    dirHolder.dirNameText = convertView.findViewById(R.id.name_text);
                    convertView.setTag(dirHolder);
                    break;
            }
            holder = (FileBaseHolder) convertView.getTag();
        }
        File file = files.get(position);
        // File rows show size, name, type icon and a check icon that reflects the activity's
        // current selection; directory rows show only the name.
        if (!file.isDirectory()) {
            String fileName = file.getName();
            // The suffix from FileUtils.getSuffix picks the icon, and the shown name drops
            // suffix.length() characters from the end; e.g. a 4-character suffix on a 10-character
            // name leaves the first 6.
            String suffix = FileUtils.getSuffix(fileName);
            ((FileHolder) holder).sizeText.setText(FileUtils.fileBrowserString(file));
            ((FileHolder) holder).nameText.setText(fileName.substring(0, fileName.length() - suffix.length()));
            ((FileHolder) holder).coverView.setImageDrawable(ResourceUtils.getDrawable(FileIconHelper.getIconId(suffix)));
            ((FileHolder) holder).checkBox.setImageBitmap(((SDCardFileActivity) context).isSelected(file.getPath()) ?
                    ChatViewUtils.INSTANCE.getSmsIcon() :
                    ChatViewUtils.INSTANCE.getDialIcon());
            ((FileHolder) holder).checkLayout.setOnClickListener(this);
            ((FileHolder) holder).checkBox.setOnClickListener(this);
            ((FileHolder) holder).checkLayout.setTag(R.id.item_tag, position);
            ((FileHolder) holder).checkBox.setTag(R.id.item_tag, position);
        } else {
            ((DirHolder) holder).dirNameText.setText(file.getName());
        }
        // The position tags are set on every bind, because a recycled view may now stand for
        // another position.
        convertView.setOnClickListener(this);
        convertView.setTag(R.id.item_tag, position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the position set in getView, so the path comes from the current files
        // list; nothing happens when no listener is set.
        Integer index = (Integer) v.getTag(R.id.item_tag);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(files.get(index).getPath());
        }
    }

    abstract class FileBaseHolder {
        int viewType;
    }

    class FileHolder extends FileBaseHolder {
        FileCoverView coverView;
        TextView nameText, sizeText;
        ImageView checkBox;
        LinearLayout checkLayout;
    }

    class DirHolder extends FileBaseHolder {
        TextView dirNameText;
    }
}
