/*
 * Shows a list of File entries in a RecyclerView, grouped under time sections labelled today,
 * yesterday or earlier. setItems copies the caller's list and inserts a synthetic header File
 * wherever the time type changes, and getItemViewType later tells headers (1) from files (0).
 * Selection is held in the SelectFileHelper set through setSelectHelper: binding reads it with
 * contain, and clicks write to it with onSelected and onRemoved, followed by a full refresh.
 * setSelectMode switches rows between opening a file on tap and toggling its selection, and
 * removeByPaths deletes entries and then prunes headers left without files.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.item.UIFileInfo;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.File;
import im.xinda.youdu.sdk.utils.FileIconHelper;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.ui.widget.FileCoverView;
import app.chat.view.AppNavigator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import im.xinda.youdu.R;

public class FileBrowserAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Used only for inflating rows, highlighting the keyword and opening files.
     */
    private Context context;
    private boolean selectMode;
    /**
     * Created lazily by getContentHelper; no other assignment appears here.
     */
    private FileContentHelper contentHelper;

    /**
     * Adapter-owned copy that mixes section header Files with the caller's Files; setItems clears
     * and refills this same instance.
     */
    private List items;
    private String keyword;
    /**
     * Expected to be set before select-mode binding, section actions or long presses, since
     * isTimeTypeAllSelected and onLongClick call it without a null check.
     */
    private SelectFileHelper selectHelper;

    public interface FileContentHelper {
        String getBaseName(File file);
        String getSubtitle(File file);
    }

    public FileBrowserAdapter(Context context, List items) {
        this.context = context;
        this.selectMode = false;
        setItems(items);
    }

    /**
     * 0 maps to today and 1 to yesterday; any other value, negative ones included, falls through
     * to earlier.
     */
    private String getTimeLabel(int timeType){
        if (timeType == 0) {
            return ResourceUtils.getFormattedString(R.string.common_today);
        } else if(timeType == 1){
            return ResourceUtils.getFormattedString(R.string.common_yesterday);
        } else{
            return ResourceUtils.getFormattedString(R.string.common_earlier);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned values must match the cases in onCreateViewHolder, which inflates a file
        // row for 0 and a section row for 1.
        if(((File)items.get(position)).isSectionHeader()){
            return 1;
        } else{
            return 0;
        }
    }

    /**
     * Linear scan that returns the first entry whose path equals filePath, or null when none does;
     * header entries are scanned too.
     */
    public File findByPath(String filePath){
        for(int i = 0; i < items.size(); i++){
            if(((File)items.get(i)).path.equals(filePath)){
                return (File)items.get(i);
            }
        }
        return null;
    }

    /**
     * The default subtitle combines sender, time and length through FileUtils, and the default
     * base name is the full name with the suffix cut off.
     */
    public FileContentHelper getContentHelper() {
        if(contentHelper == null){
            contentHelper = new FileBrowserAdapter.FileContentHelper() {
                @Override
                public String getSubtitle(File file) {
                    return FileUtils.fileBrowserSenderString(file.getSender(), file.time, file.len);
                }
                @Override
                public String getBaseName(File file) {
                    String ext = file.getNameSuffix();
                    // Removes as many trailing characters as the suffix has: a 10-character name
                    // with a 4-character suffix keeps its first 6 characters.
                    return file.getName().substring(0, file.getName().length() - ext.length());
                }
            };
        }
        return contentHelper;
    }

    public String getKeyword() {
        return keyword;
    }

    public List getItems() {
        return items;
    }

    /**
     * Checks only the file rows of one time group and skips headers; a group with no files counts
     * as all selected. onBindViewHolder uses the result to choose the header's action label.
     */
    public boolean isTimeTypeAllSelected(int timeType) {
        for (int i = 0; i < items.size(); i++) {
            if (((File)items.get(i)).getTimeType() == timeType && !((File)items.get(i)).isSectionHeader()) {
                if (!selectHelper.contain(((File)items.get(i)).path)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void removeByPaths(Set<String> pathList) {
        for (String path : pathList) {
            for (int i = 0; i < items.size(); i++) {
                if (((File)items.get(i)).path.equals(path)) {
                    // The removal is announced at index i before the element at i is taken out, so
                    // RecyclerView sees the row that is actually leaving.
                    this.notifyItemRemoved(i);
                    items.remove(i);
                    // Restarts the whole pass over the full path set on the shortened list, so
                    // later entries with the same path, and entries for other paths, are found at
                    // their new indices. A path with no matching entry is simply skipped.
                    removeByPaths(pathList);
                    break;
                }

            }
        }

        // Drop section headers left at the end without any file
        while (items.size() > 0 && ((File)items.get(items.size() - 1)).isSectionHeader()) {
            this.notifyItemRemoved(items.size() - 1);
            items.remove(items.size() - 1);
        }

        // Drop section headers directly followed by another header
        for (int i = 1; i < items.size(); i++) {
            // When two headers sit side by side, the first one has lost every file in its group.
            // Example: [H0, H1, f] drops H0 at i=1 and leaves [H1, f]; i-- makes the same index be
            // checked again after the shift.
            if (((File)items.get(i)).isSectionHeader() && ((File)items.get(i - 1)).isSectionHeader()) {
                this.notifyItemRemoved(i - 1);
                items.remove(i - 1);
                i--;
            }
        }

    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        File file = (File)items.get(position);

        if (holder instanceof FileBrowserAdapter.FileViewHolder) {
            // File rows and section rows are bound differently; both take their File from the same
            // position, and a header's File carries only its time type.
            FileBrowserAdapter.FileViewHolder fileViewHolder = (FileBrowserAdapter.FileViewHolder) DisplayUtils.nullSafe(holder);
            if(file != null){
                String ext = file.getNameSuffix();

                fileViewHolder.infoView.setText(this.getContentHelper().getSubtitle(file));
                // The title shows the base name with the current keyword highlighted; the subtitle
                // comes from the content helper.
                fileViewHolder.titleView.setText(UIModel.highLightKeyWord(context, keyword, this.getContentHelper().getBaseName(file)));
                fileViewHolder.coverView.setCollected(file.isCollected());

                // The selection icon appears only in select mode. Its image is chosen from helper
                // membership, and a missing helper counts as not selected.
                fileViewHolder.iconView.setVisibility(selectMode ? View.VISIBLE : View.GONE);

                if(selectMode){
                    fileViewHolder.iconView.setImageBitmap(selectHelper!= null && selectHelper.contain(file.path) ? ChatViewUtils.INSTANCE.getSmsIcon():ChatViewUtils.INSTANCE.getDialIcon());
                }

                fileViewHolder.coverView.setImageDrawable(ResourceUtils.getDrawable(FileIconHelper.getIconId(ext)));
                // Both clickable views carry the bound File as their tag, which is how onClick and
                // onLongClick learn which entry was touched.
                fileViewHolder.iconView.setTag(file);
                fileViewHolder.actionLayout.setTag(file);
                fileViewHolder.iconView.setOnClickListener(this);
                fileViewHolder.actionLayout.setOnClickListener(this);
                fileViewHolder.actionLayout.setOnLongClickListener(this);

                String failedHint = "";
                // Not-exist, failed and pending states each get a hint text. Ready and any
                // unlisted state clear the text, so a recycled row loses an earlier hint.
                if (Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue() == file.getFileState()) {
                    failedHint = ResourceUtils.getFormattedString(R.string.file_not_exist);
                } else if (Attachment.AttachmentState.FAILED.getValue() == file.getFileState()) {
                    failedHint = ResourceUtils.getFormattedString(R.string.download_failed);
                } else if (Attachment.AttachmentState.PENDING.getValue() == file.getFileState()) {
                    failedHint = ResourceUtils.getFormattedString(R.string.pending);
                } else if (Attachment.AttachmentState.READY.getValue() == file.getFileState()) {
                    failedHint = "";
                } else {
                    failedHint = "";
                }
                fileViewHolder.statusView.setText(failedHint);
            }

        } else if (holder instanceof FileBrowserAdapter.FileSectionViewHolder) {
            String label = getTimeLabel(file.getTimeType());
            FileBrowserAdapter.FileSectionViewHolder sectionViewHolder = (FileBrowserAdapter.FileSectionViewHolder) DisplayUtils.nullSafe(holder);
            if (sectionViewHolder != null) {
                sectionViewHolder.titleView.setText(label);
                sectionViewHolder.actionView.setVisibility(selectMode ? View.VISIBLE : View.GONE);

                if (selectMode) {
                    String actionTitle;
                    // The label flips with the group's state: "cancel" when every file in the
                    // group is selected, "clear_all" otherwise.
                    boolean allSelected = this.isTimeTypeAllSelected(file.getTimeType());

                    if (allSelected) {
                        actionTitle = ResourceUtils.getFormattedString(R.string.text_cancel);
                    } else {
                        actionTitle = ResourceUtils.getFormattedString(R.string.clear_all);
                    }

                    sectionViewHolder.actionView.setText(actionTitle);
                    sectionViewHolder.actionView.setOnClickListener(this);
                    sectionViewHolder.actionView.setTag(file);
                    // The chosen label is stored on the view under a second key, because onClick
                    // decides between select-all and deselect-all by comparing this stored text.
                    sectionViewHolder.actionView.setTag(R.id.selecting_status_title, actionTitle);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing until a helper is set; both branches read the File stored as the
        // view's tag in onBindViewHolder.
        if(selectHelper == null) return;

        File file = (File)v.getTag();

        int id = v.getId();
        if (id == R.id.image_view || id == R.id.action_layout) {
            String path = file.path;
            if (selectMode) {
                // A file with an empty path or no local copy cannot be selected; the helper is
                // asked to download it instead, and no refresh happens.
                if (StringUtils.isEmptyOrNull(path) || !FileUtils.isFileExists(path)) {
                    selectHelper.requestDownload(file);
                } else if (selectHelper.contain(path)) {
                    selectHelper.onRemoved(path);
                    // A full refresh is used rather than a single-row update, because the section
                    // header's all-selected label may change too.
                    this.notifyDataSetChanged();
                } else {
                    selectHelper.onSelected(path);
                    this.notifyDataSetChanged();
                }
            } else {
                UIFileInfo fileInfo = UIModel.toUiFileInfo(file);
                AppNavigator.openChatFile(context, fileInfo, file.getSessionId(), file.getMsgId());
            }
        } else if (id == R.id.top_right_view) {
            String actionTitle = (String) v.getTag(R.id.selecting_status_title);
            HashSet<String> filePaths = new HashSet<>();
            for (int i = 0; i < items.size(); i++) {
                // Collects the non-empty paths of every file row that shares the clicked header's
                // time type; the set drops duplicates.
                if (((File)items.get(i)).getTimeType() == file.getTimeType() && !((File)items.get(i)).isSectionHeader()) {
                    if (!StringUtils.isEmptyOrNull(((File)items.get(i)).path)) {
                        filePaths.add(((File)items.get(i)).path);
                    }
                }
            }
            if (ResourceUtils.getFormattedString(R.string.clear_all).equals(actionTitle)) {
                // If the helper rejects a bulk select, the method returns before refreshing, so
                // the views keep their old state.
                if (!selectHelper.onSelected(filePaths)) {
                    return;
                }
            } else {
                for (String p : filePaths) {
                    selectHelper.onRemoved(p);
                }
            }
            this.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press enters multi-select and selects the pressed file. That long press is
        // consumed, so the view's click listener does not run when the finger lifts.
        if(!selectMode) {
            File file = (File)v.getTag();
            selectHelper.onMultiSelected();
            selectHelper.onSelected(file.path);
            this.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(context).inflate(R.layout.layout_item_file, parent, false);
                return new FileViewHolder(view);
            case 1:
                View sectionView = LayoutInflater.from(context).inflate(R.layout.layout_item_session_section, parent, false);
                return new FileBrowserAdapter.FileSectionViewHolder(sectionView);
        }

        // Reached only for view types other than 0 and 1, which getItemViewType never returns.
        return null;
    }

    public void setItems(List items) {
        if (this.items == null) {
            this.items = new ArrayList();
        } else {
            this.items.clear();
        }

        if (items != null) {
            // Starts at -2 so the first item always gets a header, provided no time type equals
            // -2. Example: types [0,0,1] become [H0, a, b, H1, c]. Input that is not grouped
            // repeats headers: [0,1,0] gives H0, a, H1, b, H0, c.
            int lastType = -2;
            for (int i = 0; i < items.size(); i++) {
                // Insert a section header whenever the time type changes
                if (lastType != ((File)items.get(i)).getTimeType()) {
                    lastType = ((File)items.get(i)).getTimeType();
                    // Headers are placeholder Files flagged as section headers and tagged with the
                    // group's time type, which getTimeLabel turns into their title.
                    File label = new File("");
                    label.setSectionHeader(true);
                    label.setTimeType(((File)items.get(i)).getTimeType());
                    this.items.add(label);
                }
                this.items.add(items.get(i));
            }
        }

        this.notifyDataSetChanged();
    }

    public void setSelectHelper(SelectFileHelper selectHelper) {
        this.selectHelper = selectHelper;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Every row is rebound so that selection icons and header actions appear or disappear
        // together.
        this.notifyItemRangeChanged(0, items.size());
    }

    class FileViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        FileCoverView coverView;
        ImageView iconView;
        TextView infoView;
        LinearLayout menuLayout;
        LinearLayout actionLayout;
        View dividerView;
        TextView statusView;

        public FileViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.text_view);
            coverView = (FileCoverView)itemView.findViewById(R.id.cover_view);
            iconView = (ImageView)itemView.findViewById(R.id.image_view);
            infoView = (TextView)itemView.findViewById(R.id.info_view);
            menuLayout = (LinearLayout)itemView.findViewById(R.id.menu_layout);
            actionLayout = (LinearLayout)itemView.findViewById(R.id.action_layout);
            dividerView = itemView.findViewById(R.id.divider_view);
            // The divider is always shown on file rows.
            dividerView.setVisibility(View.VISIBLE);

            statusView = (TextView)itemView.findViewById(R.id.status_view);
        }
    }

    class FileSectionViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView actionView;
        RelativeLayout containerView;

        public FileSectionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.title_view);
            // The action view has the top_right_view id, and onClick uses that id to recognise
            // header actions.
            actionView = (TextView)itemView.findViewById(R.id.top_right_view);
            containerView = (RelativeLayout)itemView.findViewById(R.id.top_container);
        }
    }
}
