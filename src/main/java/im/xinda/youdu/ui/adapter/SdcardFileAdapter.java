/*
 * Lists files and images with a checkbox and an open area, keeping the selection outside the
 * adapter in static methods of SDCardActivity. isSelected, toggleSelect and getView all read or
 * change that shared selection. Native files are tracked there by path and other files by their
 * File object. A tap on the checkbox flips the selection and reports the path to the listener. A
 * tap on the open area opens a file in the chat file viewer, or an image in the single photo
 * viewer.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xinda.youdu.sdk.item.UIFileInfo;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.File;
import im.xinda.youdu.sdk.utils.FileIconHelper;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.ui.activities.SDCardActivity;
import im.xinda.youdu.ui.widget.AsyImageView;

import java.util.List;

import im.xinda.youdu.R;

import app.chat.view.AppNavigator;

public class SdcardFileAdapter extends BaseAdapter {
    private Context context;
    private List files;
    /**
     * Optional; told the path of each file whose selection was toggled.
     */
    private OnItemClickListener itemClickListener;

    public SdcardFileAdapter(Context context, List files) {
        this.context = context;
        this.files = files;
    }

    /**
     * Removes a selected file from the SDCardActivity selection, or adds one that is not selected.
     * Native files use the path as the key and other files use the File object, matching
     * isSelected. The checkbox drawable is set only in getView, so it shows the new state when the
     * row is next bound.
     */
    private void toggleSelect(File file, View view) {
        if (isSelected(file)) {
            if (file.nativeFile) {
                SDCardActivity.remove(file.path);
            } else {
                SDCardActivity.remove(file);
            }
        } else {
            if (file.nativeFile) {
                SDCardActivity.addFile(file.path);
            } else {
                SDCardActivity.addFile(file);
            }
        }
        // Called after the selection has changed, so the listener already sees the new state.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(file.path);
        }
    }

    /**
     * Files (isFile true) are converted to UIFileInfo and opened with their session and message
     * ids. Anything else is opened by path as a single photo.
     */
    private void openFile(File file,View view){
        if(file.isFile){
            UIFileInfo fileInfo= UIModel.toUiFileInfo(file);
            AppNavigator.openChatFile(context,fileInfo,file.getSessionId(),file.getMsgId());
        }else {
            AppNavigator.openSinglePhoto(context,file.path,"",0);
        }
    }

    /**
     * Checks the same key that toggleSelect uses: the path for native files and the File object
     * otherwise.
     */
    public boolean isSelected(File file) {
        return (file.nativeFile && SDCardActivity.contain(file.path)) || (!file.nativeFile && SDCardActivity.contain(file));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        if (files == null) return 0;
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder fileViewHolder;
        if (convertView == null) {
            fileViewHolder = new FileViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file, null);
            fileViewHolder.selectButton = (ImageButton) convertView.findViewById(R.id.cb_file_select);
            fileViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_item_name);
            fileViewHolder.thumbnail = (AsyImageView) convertView.findViewById(R.id.item_photo_image);
            fileViewHolder.badgeText = (TextView) convertView.findViewById(R.id.tv_item_left);
            fileViewHolder.openArea = (LinearLayout) convertView.findViewById(R.id.chat_file);
            convertView.setTag(fileViewHolder);
        } else {
            fileViewHolder = (FileViewHolder) convertView.getTag();
        }
        File file = (File) files.get(position);
        // The checkbox drawable is chosen on every bind from the shared selection, so a recycled
        // row never keeps another file's state.
        if (isSelected(file)) {
            fileViewHolder.selectButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.checkbox_checked));
        } else {
            fileViewHolder.selectButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.checkbox_unchecked));
        }
        // The click listeners are reset on each bind so they capture this row's file. Without
        // this, a recycled row would act on the file it showed before.
        fileViewHolder.selectButton.setOnClickListener(v -> toggleSelect(file, v));
        // The badge is hidden on every bind.
        fileViewHolder.badgeText.setVisibility(View.GONE);
        fileViewHolder.nameText.setText(file.getName());
        // Files get a fixed icon chosen from their suffix. Other entries load their own image as
        // the thumbnail.
        if (file.isFile) {
            fileViewHolder.thumbnail.setImageDrawable(ResourceUtils.getDrawable(FileIconHelper.getIconId(file.getSuffix())));
        } else {
            ImageLoader.getInstance().loadImage(fileViewHolder.thumbnail, file.path, ImageLoader.Flag.ALBUM);
        }
        fileViewHolder.openArea.setOnClickListener(v -> openFile(file, v));
        return convertView;
    }

    class FileViewHolder {
        ImageButton selectButton;
        TextView nameText;
        LinearLayout openArea;
        TextView badgeText;
        AsyImageView thumbnail;
    }

}
