/*
 * Shows an ImageGroup as a RecyclerView grid of image cells grouped under time section rows, much
 * like the file browser but reading headers from the data source instead of inserting them. Row
 * type 1 is a header and 0 an image. Selection lives in a SelectFileHelper: binding reads it with
 * contain, and clicks or long presses change it and then refresh every row. removeByPaths edits
 * the ImageGroup's own image list and then prunes headers left without images.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.File;
import im.xinda.youdu.sdk.utils.Image;
import im.xinda.youdu.sdk.utils.ImageGroup;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.ui.widget.AsyImageView;

import java.util.HashSet;
import java.util.Set;

import im.xinda.youdu.R;

public class ImageBrowserAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private boolean selectMode;

    /**
     * Holds both header and image entries; getImage(position) maps directly to a row.
     */
    private ImageGroup dataSource;
    /**
     * Must be set before select-mode binding of headers and before long presses, since
     * isTimeTypeAllSelected and onLongClick call it without a null check.
     */
    private SelectFileHelper selectHelper;

    public ImageBrowserAdapter(Context context, ImageGroup dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        this.selectMode = false;
    }

    /**
     * 0 maps to today and 1 to yesterday; any other value maps to earlier.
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
        // Reads the data source directly, so it must not be null.
        return dataSource.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(dataSource.getImage(position).isSectionHeader()){
            return 1;
        } else{
            return 0;
        }
    }

    public File findByPath(String filePath){
        for(int i = 0; i < dataSource.size(); i++){
            // A null filePath never matches, and the first image with an equal path is returned.
            if(filePath != null && filePath.equals(dataSource.getImage(i).path)){
                return dataSource.getImage(i);
            }
        }
        return null;
    }

    /**
     * Only image rows of the given time group are checked; a group with no images counts as all
     * selected.
     */
    public boolean isTimeTypeAllSelected(int timeType) {
        for (int i = 0; i < dataSource.size(); i++) {
            if (dataSource.getImage(i).getTimeType() == timeType && !dataSource.getImage(i).isSectionHeader()) {
                if (!selectHelper.contain(dataSource.getImage(i).path)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void removeByPaths(Set<String> pathList) {
        for (String path : pathList) {
            for (int i = 0; i < dataSource.size(); i++) {
                // Removes only the first entry for each path: the break leaves the scan, and later
                // duplicates of the same path stay in place.
                if (dataSource.getImage(i).path.equals(path)) {
                    // The removal is announced before the element is taken out of the group's
                    // list, so the index still refers to the leaving row.
                    this.notifyItemRemoved(i);
                    dataSource.getImages().remove(i);
                    break;
                }

            }
        }

        // Drop section headers left at the end without any image
        while (dataSource.size() > 0 && dataSource.getImage(dataSource.size() - 1).isSectionHeader()) {
            this.notifyItemRemoved(dataSource.size() - 1);
            dataSource.getImages().remove(dataSource.size() - 1);
        }

        // Drop section headers directly followed by another header
        for (int i = 1; i < dataSource.size(); i++) {
            // The first of two adjacent headers has lost all its images; i-- checks the same index
            // again after the list shifts.
            if (dataSource.getImage(i).isSectionHeader() && dataSource.getImage(i - 1).isSectionHeader()) {
                this.notifyItemRemoved(i - 1);
                dataSource.getImages().remove(i - 1);
                i--;
            }
        }

    }

    public void setSelectHelper(SelectFileHelper selectHelper) {
        this.selectHelper = selectHelper;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Rebinds every row so check marks and header actions follow the new mode.
        this.notifyItemRangeChanged(0, dataSource.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Image image = dataSource.getImage(position);

        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) DisplayUtils.nullSafe(holder);
            imageViewHolder.videoMarkView.setVisibility(image.type == 1 ? View.VISIBLE : View.GONE);
            imageViewHolder.checkView.setVisibility(selectMode ? View.VISIBLE : View.GONE);

            ImageLoader.getInstance().loadImage(imageViewHolder.photoView, image.path, ImageLoader.Flag.ALBUM);

            if(selectMode && selectHelper != null && selectHelper.contain(image.path)) {
                // Selected images get a translucent white overlay with alpha 125 of 255, about
                // half opacity; unselected ones have the filter cleared so recycled cells do not
                // keep it.
                imageViewHolder.photoView.setColorFilter(Color.argb(125, 255, 255, 255));
                imageViewHolder.checkView.setImageResource(R.drawable.img_select_common_btn_select);
            } else{
                imageViewHolder.photoView.setColorFilter(null);
                imageViewHolder.checkView.setImageResource(R.drawable.img_select_common_btn_noselect);
            }

            // Tags carry the bound Image for the click handlers; only photoView receives click and
            // long-press listeners here.
            imageViewHolder.checkView.setTag(dataSource.getImage(position));
            imageViewHolder.photoView.setTag(dataSource.getImage(position));
            imageViewHolder.photoView.setOnClickListener(this);
            imageViewHolder.photoView.setOnLongClickListener(this);
        } else if (holder instanceof ImageSectionViewHolder) {
            String label = getTimeLabel(image.getTimeType());
            ImageSectionViewHolder sectionViewHolder = (ImageSectionViewHolder) DisplayUtils.nullSafe(holder);
            sectionViewHolder.titleView.setText(label);
            sectionViewHolder.actionView.setVisibility(selectMode ? View.VISIBLE : View.GONE);

            if (selectMode) {
                String actionTitle;
                boolean allSelected = this.isTimeTypeAllSelected(image.getTimeType());

                if (allSelected) {
                    actionTitle = ResourceUtils.getFormattedString(R.string.text_cancel);
                } else {
                    actionTitle = ResourceUtils.getFormattedString(R.string.clear_all);
                }

                sectionViewHolder.actionView.setText(actionTitle);
                sectionViewHolder.actionView.setOnClickListener(this);
                sectionViewHolder.actionView.setTag(dataSource.getImage(position));
                // The label is stored under a second key so that onClick can tell select-all from
                // deselect-all by comparing text.
                sectionViewHolder.actionView.setTag(R.id.selecting_status_title, actionTitle);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(selectHelper == null) return;

        Image image = (Image)v.getTag();

        int id = v.getId();
        if (id == R.id.check_view || id == R.id.photo_view) {
            String path = image.path;
            if(selectMode) {
                // Unlike the file list, there is no download check and no action outside select
                // mode; rows refresh only when the helper reports a change.
                boolean updated = false;

                if(selectHelper.contain(path)){
                    updated = selectHelper.onRemoved(path);
                } else{
                    updated = selectHelper.onSelected(path);
                }

                if(updated) {
                    this.notifyDataSetChanged();
                }
            }
        } else if (id == R.id.top_right_view) {
            String actionTitle = (String) v.getTag(R.id.selecting_status_title);
            HashSet<String> paths = new HashSet<>();
            for (int i = 0; i < dataSource.size(); i++) {
                if (dataSource.getImage(i).getTimeType() == image.getTimeType() && !dataSource.getImage(i).isSectionHeader()) {
                    // Paths of the clicked header's group are gathered without filtering empty
                    // values; the set removes duplicates.
                    paths.add(dataSource.getImage(i).path);
                }
            }
            if (ResourceUtils.getFormattedString(R.string.clear_all).equals(actionTitle)) {
                // A rejected bulk select returns without refreshing.
                if (!selectHelper.onSelected(paths)) {
                    return;
                }
            } else {
                for (String p : paths) {
                    selectHelper.onRemoved(p);
                }
            }
            this.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(!selectMode) {
            Image image = (Image)v.getTag();
            // A long press enters multi-select and selects this image; returning true consumes the
            // event.
            selectHelper.onMultiSelected();
            selectHelper.onSelected(image.path);
            this.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // Type 0 inflates an image cell and type 1 a section row; any other type yields
                // null, which getItemViewType never produces.
                View view = LayoutInflater.from(context).inflate(R.layout.layout_item_image, parent, false);
                return new ImageViewHolder(view);
            case 1:
                View sectionView = LayoutInflater.from(context).inflate(R.layout.layout_item_session_section, parent, false);
                return new ImageSectionViewHolder(sectionView);
        }

        return null;
    }


    class ImageViewHolder extends RecyclerView.ViewHolder {

        AsyImageView photoView;
        ImageView checkView;
        ImageView videoMarkView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            View frameView = itemView.findViewById(R.id.item_frame);
            photoView = (AsyImageView)itemView.findViewById(R.id.photo_view);
            videoMarkView = (ImageView)itemView.findViewById(R.id.type_video);
            checkView = (ImageView)itemView.findViewById(R.id.check_view);
            // Four square cells per screen row
            int width = DisplayUtils.getScreenWidth(context) / 4;
            frameView.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
        }
    }

    class ImageSectionViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView actionView;
        RelativeLayout containerView;

        public ImageSectionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.title_view);
            actionView = (TextView)itemView.findViewById(R.id.top_right_view);
            containerView = (RelativeLayout)itemView.findViewById(R.id.top_container);
        }
    }
}
