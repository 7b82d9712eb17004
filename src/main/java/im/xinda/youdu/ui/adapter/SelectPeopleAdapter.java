/*
 * Shows people to pick, either a single person returned to the calling activity or several toggled
 * in a selection set. selectMode decides the behaviour. In mode 0 a tap finishes the hosting
 * Activity with the person's gid and name. In the other modes taps toggle gids in selectedIds,
 * limited by maxCount and by the disabled ids. getView draws each row's checkbox from that state,
 * and onPeopleClick redraws all rows and reports the gid to the listener after each toggle.
 */
package im.xinda.youdu.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.item.UIPeopleInfo;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.ui.activities.BaseActivity;
import im.xinda.youdu.ui.widget.HeadPortraitView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import im.xinda.youdu.R;

public class SelectPeopleAdapter extends BaseAdapter {
    private Context context;
    private List items;
    /**
     * Gids of the currently picked people. getSelectedIds returns this set itself, so callers see
     * live changes.
     */
    private Set selectedIds = new HashSet();
    /**
     * Defaults to 0, which in a multi-select mode allows no picks until setMaxCount is called.
     */
    private int maxCount;
    /**
     * 0 means a single pick that ends the activity. getView draws checkbox states only when the
     * mode is 1.
     */
    private int selectMode;
    /**
     * Gids that are shown but can't be toggled. They also use up part of maxCount.
     */
    private ArrayList disabledIds = new ArrayList();
    private OnItemClickListener itemClickListener;

    public SelectPeopleAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Requires the context to be an Activity in mode 0, and a BaseActivity when the limit alert is
     * shown.
     */
    private void onPeopleClick(UIPeopleInfo item, View view) {
        if (selectMode == 0) {
            Intent intent = new Intent();
            intent.putExtra("gid", item.getGid());
            intent.putExtra("name", item.getName());
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
        } else if (disabledIds == null || !disabledIds.contains(item.getGid())) {
            // A selected gid is always removed. A new gid is added only while the picked count is
            // below maxCount minus the number of disabled ids. For example, with maxCount 10 and 3
            // disabled ids, at most 7 can be picked. The eighth tap shows the select_limit_tip
            // alert with maxCount filled in.
            if (selectedIds.contains(item.getGid())) {
                selectedIds.remove(item.getGid());
            } else if (selectedIds.size() < maxCount - disabledIds.size()) {
                selectedIds.add(item.getGid());
            } else {
                ((BaseActivity) context).showAlertDialog(ResourceUtils.getFormattedString(R.string.select_limit_tip, maxCount));
            }
            // Redraws every row so the checkbox drawables match selectedIds.
            notifyDataSetChanged();
            // The listener gets the gid as a string after every non-disabled tap, including one
            // refused by the limit.
            if (itemClickListener != null) {
                itemClickListener.onItemClick("" + item.getGid());
            }
        }
    }

    @Override
    public UIPeopleInfo getItem(int position) {
        return (UIPeopleInfo) items.get(position);
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set getSelectedIds() {
        return selectedIds;
    }

    public void setMaxCount(int max) {
        maxCount = max;
    }

    public void setSelectMode(int mode) {
        selectMode = mode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectPeopleViewHolder selectPeopleViewHolder;
        if (convertView == null) {
            selectPeopleViewHolder = new SelectPeopleViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_people_select, null);
            selectPeopleViewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.group_member_tag);
            selectPeopleViewHolder.avatar = (HeadPortraitView) convertView.findViewById(R.id.portrait);
            selectPeopleViewHolder.stateText = (TextView) convertView.findViewById(R.id.user_state);
            selectPeopleViewHolder.adminText = (TextView) convertView.findViewById(R.id.group_badge);
            selectPeopleViewHolder.nameText = (TextView) convertView.findViewById(R.id.group_item_name);
            selectPeopleViewHolder.entText = (TextView) convertView.findViewById(R.id.ent_name);
            selectPeopleViewHolder.clickArea = (LinearLayout) convertView.findViewById(R.id.click_area);
            convertView.setTag(selectPeopleViewHolder);
        } else {
            selectPeopleViewHolder = (SelectPeopleViewHolder) convertView.getTag();
        }
        UIPeopleInfo item = (UIPeopleInfo) items.get(position);
        // Mode 0 hides the checkbox. Every other mode shows it, but only mode 1 sets its drawable
        // below.
        selectPeopleViewHolder.checkIcon.setVisibility(selectMode == 0 ? View.GONE : View.VISIBLE);
        if (selectMode == 1) {
            // Disabled gids always show the disabled box, whether or not they are in selectedIds.
            if (disabledIds != null && disabledIds.contains(item.getGid())) {
                selectPeopleViewHolder.checkIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.checkbox_disabled));
            } else {
                selectPeopleViewHolder.checkIcon.setImageDrawable(selectedIds.contains(item.getGid()) ? ResourceUtils.getDrawable(R.drawable.checkbox_checked) : ResourceUtils.getDrawable(R.drawable.checkbox_unchecked));
            }
        }
        selectPeopleViewHolder.nameText.setText(item.getName());
        selectPeopleViewHolder.adminText.setVisibility(item.isAdmin() ? View.VISIBLE : View.GONE);
        // Builds the state line as the user state in brackets, followed by the job when there is
        // one. For example, state S and job J give "[S] J", and with no job it is just "[S]".
        String status = "[" + UIModel.getUserState(item.getGid()) + "]";
        if (!StringUtils.isEmptyOrNull(item.getJob())) {
            status = status + " " + item.getJob();
        }
        selectPeopleViewHolder.stateText.setText(status);
        // When UserInfo.isOtherEnt is true, the ent name is appended after a middle dot, and the
        // name width is capped so both fit.
        if (UserInfo.isOtherEnt(item.getGid())) {
            selectPeopleViewHolder.entText.setVisibility(View.VISIBLE);
            selectPeopleViewHolder.entText.setText(" \u00b7 " + item.getEntName());
            int screenWidth = DisplayUtils.getScreenWidth(context);
            // Integer division steps the extra width by 15 dp for each whole 360 of screen width
            // beyond the first. For example, width 1080 gives (3 - 1) * 15 = 30, so a non-admin
            // name is capped at 190 dp. Width 719 gives 0, so the cap is 160 dp. A width below 360
            // gives -15.
            int offsetDp = (screenWidth / 360 - 1) * 15;
            float adminWidth = item.isAdmin() ? 130 : 160;
            selectPeopleViewHolder.nameText.setMaxWidth(DisplayUtils.dpToPx(context, adminWidth + offsetDp));
        } else {
            // Removes any cap left from a previous bind of this recycled row.
            selectPeopleViewHolder.nameText.setMaxWidth(Integer.MAX_VALUE);
            selectPeopleViewHolder.entText.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().loadHead(selectPeopleViewHolder.avatar, item.getGid());
        // The listener is reset on each bind so a recycled row acts on the person it now shows.
        selectPeopleViewHolder.clickArea.setOnClickListener(view -> onPeopleClick(item, view));
        return convertView;
    }

    public void setItems(List mData) {
        this.items = mData;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    /**
     * A null argument is ignored, so the field keeps its current list.
     */
    public void setDisabledIds(ArrayList disabledIds) {
        if (disabledIds == null) return;
        this.disabledIds = disabledIds;
    }

    class SelectPeopleViewHolder {
        ImageView checkIcon;
        HeadPortraitView avatar;
        TextView nameText;
        TextView adminText;
        TextView entText;
        TextView stateText;
        LinearLayout clickArea;
    }

}
