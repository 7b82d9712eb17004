/*
 * Backs a grid of chat photos and videos split into sections. Each section starts at the position
 * where an item's type differs from the item before it. Items at those positions are bound as
 * header rows titled today, yesterday or earlier, and the rest are bound as image cells. A
 * SelectFileHelper holds the selected ids. Taps, long presses and header "select all" actions
 * update the helper and then rebind the whole list. Outside select mode, a tap is passed to the
 * hosting ChatPhotoPreviewActivity.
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

import im.xinda.youdu.sdk.item.ChatImageInfo;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.segment.MsgSegmentBase;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.ui.activities.ChatPhotoPreviewActivity;
import im.xinda.youdu.ui.widget.AsyImageView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import im.xinda.youdu.R;

public class ChatPhotoPreviewAdapter extends RecyclerView.Adapter implements View.OnClickListener
        ,View.OnLongClickListener {

    private Context context;
    /**
     * Read by position. Header rows are entries of this list too, not extra rows, so getItemCount
     * is simply its size.
     */
    private List<ChatImageInfo> items;
    /**
     * Holds the selection state. onClick returns early without it, but onLongClick and
     * isTypeAllSelected use it without a null check.
     */
    private SelectFileHelper selectFileHelper;
    /**
     * When true, every cell shows a check icon and every header shows a select-all or cancel
     * action.
     */
    private boolean selectMode;

    public ChatPhotoPreviewAdapter(Context context,
                                   List<ChatImageInfo> items) {
        this.context = context;
        this.items = items;
        this.selectMode = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Type 1 is a section header, shown where the item type changes.
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }

        // For example, types [0,0,0,1,1] give view types [1,0,0,1,0], so the first item of each
        // run is drawn as a header.
        return items.get(position).getType() == items.get(position - 1)
                .getType() ? 0 : 1;
    }

    /**
     * Maps item type to a section title. 0 is today, 1 is yesterday, and any other value falls
     * back to the before-yesterday title.
     */
    private String getTypeTitle(int type) {
        if (type == 0) {
            return ResourceUtils.getFormattedString(R.string.today);
        } else if (type == 1) {
            return ResourceUtils.getFormattedString(R.string.yesterday);
        } else {
            return ResourceUtils.getFormattedString(R.string.before_yesterday);
        }
    }

    /**
     * Returns false at the first item of the given type, with a non-zero msgId, whose image id is
     * not selected. Items with msgId 0 are skipped, and a type with no qualifying items counts as
     * fully selected.
     */
    public boolean isTypeAllSelected(int type) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == type
                    && items.get(i).getMsgId() != 0) {
                if (!selectFileHelper.contain(items.get(i).getUiImageInfo()
                        .getId())) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setSelectFileHelper(SelectFileHelper selectFileHelper) {
        this.selectFileHelper = selectFileHelper;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // A full rebind is needed because the mode changes the check icon of every cell and the
        // action on every header.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatImageInfo chatImageInfo = items.get(position);

        if (holder instanceof ImageViewHolder) {
            ImageViewHolder viewHolder = (ImageViewHolder) DisplayUtils.nullSafe(holder);

            // Reset first because holders are recycled. Only a VIDEO file type turns the icon back
            // on.
            viewHolder.videoIcon.setVisibility(View.GONE);
            if (chatImageInfo.getFileType() == MsgSegmentBase.ContentType.IMAGE
                    .getValue()) {
                viewHolder.videoIcon.setVisibility(View.GONE);
            } else if (chatImageInfo.getFileType() == MsgSegmentBase.ContentType.VIDEO
                    .getValue()) {
                viewHolder.videoIcon.setVisibility(View.VISIBLE);
            }

            viewHolder.checkIcon.setVisibility(selectMode
                    ? View.VISIBLE : View.GONE);

            ImageLoader.getInstance().loadImage(viewHolder.photoView,
                    chatImageInfo.getUiImageInfo().getId(), ImageLoader.Flag.ALBUM);
            if (selectMode && selectFileHelper != null && selectFileHelper.contain(chatImageInfo.getUiImageInfo().getId())) {
                // A half-transparent white filter lightens the photo to mark it as selected.
                viewHolder.photoView.setColorFilter(Color.argb(125, 255,
                        255, 255));
                viewHolder.checkIcon.setImageResource(R.drawable.check_on);
            } else {
                viewHolder.photoView.setColorFilter(null);
                viewHolder.checkIcon.setImageResource(R.drawable.check_off);
            }

            // Both views carry the item so that onClick and onLongClick can recover it from the
            // view they receive.
            viewHolder.checkIcon.setTag(chatImageInfo);
            viewHolder.photoView.setTag(chatImageInfo);
            viewHolder.photoView.setOnClickListener(this);
            viewHolder.photoView.setOnLongClickListener(this);
        } else if (holder instanceof TextViewHolder) {
            String typeTitle = getTypeTitle(chatImageInfo.getType());

            TextViewHolder viewHolder = (TextViewHolder) DisplayUtils.nullSafe(holder);

            viewHolder.titleText.setText(typeTitle);

            viewHolder.actionText
                    .setVisibility(selectMode
                            ? View.VISIBLE : View.GONE);

            // The header action is set up only in select mode. Outside it the text is hidden and
            // its old listener and tags are left as they were.
            if (selectMode) {
                String actionTitle;
                if (isTypeAllSelected(chatImageInfo.getType())) {
                    actionTitle = ResourceUtils.getFormattedString(R.string
                            .cancel_select_all);
                } else {
                    actionTitle = ResourceUtils.getFormattedString(R.string
                            .select_all);
                }
                viewHolder.actionText.setText(actionTitle);
                viewHolder.actionText.setOnClickListener(this);
                viewHolder.actionText.setTag(chatImageInfo);
                // onClick reads this title back under selectTextTag to decide between selecting
                // and clearing the whole section.
                viewHolder.actionText.setTag(R.id.selectTextTag, actionTitle);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (selectFileHelper == null) {
            return;
        }
        // Works for both cells and headers because onBindViewHolder tags each clickable view with
        // its ChatImageInfo.
        ChatImageInfo chatImageInfo = (ChatImageInfo) v.getTag();

        switch (v.getId()) {
            case R.id.imageView:
            case R.id.checkIcon:
                boolean needNotify = false;
                String id = chatImageInfo.getUiImageInfo().getId();
                if (selectMode) {
                    if (selectFileHelper.contain(id)) {
                        if (selectFileHelper.onRemoved(id)) {
                            needNotify = true;
                        }
                    } else {
                        if (selectFileHelper.onSelected(id)) {
                            needNotify = true;
                        }
                    }
                    // Rebinds only when the helper reports that the selection actually changed.
                    if (needNotify) {
                        notifyDataSetChanged();
                    }
                } else {
                    // Assumes the adapter was built with a ChatPhotoPreviewActivity as its
                    // context; any other context fails this cast.
                    ChatPhotoPreviewActivity chatPhotoPreviewActivity = (ChatPhotoPreviewActivity) context;
                    chatPhotoPreviewActivity.onItemClick(chatImageInfo
                            .getMsgId(), v);
                }
                break;
            case R.id.selectText:
                String actionTitle = (String) v.getTag(R.id.selectTextTag);
                HashSet<String> set = new HashSet<>();
                // Gathers the image ids of every item in the tapped header's section, skipping
                // items with msgId 0, the same filter isTypeAllSelected uses.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getType() == chatImageInfo.getType()
                            && items.get(i).getMsgId() != 0) {
                        set.add(items.get(i).getUiImageInfo()
                                .getId());
                    }
                }
                // The title saved at bind time decides the action. If it reads "select all", the
                // section is added, and any other title clears the section.
                if (ResourceUtils.getFormattedString(R.string.select_all).equals(actionTitle)) {
                    if (selectFileHelper.onSelected(set)) {
                        notifyDataSetChanged();
                    }
                } else {
                    Iterator<String> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        String next = iterator.next();
                        selectFileHelper.onRemoved(next);
                    }
                    // Unlike the select branch, the clear branch ignores the return values of
                    // onRemoved and always rebinds.
                    notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // View type 0 is an image cell and 1 is a header. getItemViewType returns only these two,
        // so the null return is not reached by it.
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(context).inflate(
                        R.layout.item_photo_image, parent,false);

                ImageViewHolder viewHolder = new ImageViewHolder(view);
                return viewHolder;
            }
            case 1:
                View view = LayoutInflater.from(context).inflate(
                        R.layout.item_photo_text, parent,false);
                TextViewHolder viewHolder = new TextViewHolder(view);
                return viewHolder;
        }

        return null;
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press outside select mode turns on multi-select through the helper, selects the
        // pressed item and consumes the event. In select mode it returns false and lets the event
        // pass on.
        if (!selectMode) {
            ChatImageInfo chatImageInfo = (ChatImageInfo) v.getTag();
            selectFileHelper.onMultiSelected();
            selectFileHelper.onSelected(chatImageInfo.getUiImageInfo()
                    .getId());
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        AsyImageView photoView;
        ImageView videoIcon;
        ImageView checkIcon;

        public ImageViewHolder(View itemView) {
            super(itemView);

            View mainLayout = itemView.findViewById(R.id.mainLayout);
            photoView = (AsyImageView) itemView.findViewById(R.id.imageView);
            videoIcon = (ImageView) itemView.findViewById(R.id.videoIcon);
            checkIcon = (ImageView) itemView.findViewById(R.id.checkIcon);
            // Makes square cells a quarter of the screen width, using integer division. For
            // example, a 1080 px wide screen gives 270 x 270 cells.
            int size = DisplayUtils.getScreenWidth(ChatPhotoPreviewAdapter.this.context) / 4;

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
            mainLayout.setLayoutParams(lp);
        }
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView actionText;
        RelativeLayout actionLayout;

        public TextViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.titleText);
            actionText = (TextView) itemView.findViewById(R.id.selectText);
            actionLayout = (RelativeLayout) itemView.findViewById(R.id.selectLayout);
        }
    }
}
