/*
 * Lists people in rows that slide open to show an action button, and keeps track of which rows are
 * open. A new SlideStateListener is attached to each row on every bind. It records open rows in
 * openedLayout and openedLayouts, both shared with the adapter. getView shows the action button
 * only for people who are neither initiator nor admin, and only when canEdit is true. Tapping the
 * button closes the row and reports the gid to the listener. Tapping the row body opens that
 * person's page.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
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
import im.xinda.youdu.ui.lib.library.SlideLayout;
import im.xinda.youdu.ui.widget.HeadPortraitView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import im.xinda.youdu.R;

import app.chat.view.AppNavigator;

public class SlidePeopleAdapter extends BaseAdapter {

    /**
     * Inner class, so every instance reads and writes the adapter's openedLayout and
     * openedLayouts.
     */
    class SlideStateListener implements SlideLayout.OnStateChangeListener {
        @Override
        public void onOpen(SlideLayout slideLayout) {
            openedLayout = slideLayout;
            // Close any other row that is still open
            if (openedLayouts.size() > 0) {
                // Closes each row already recorded in openedLayouts and drops it from the set. The
                // opened row is then recorded.
                for (SlideLayout layout : openedLayouts) {
                    layout.close();
                    openedLayouts.remove(layout);
                }
            }
            openedLayouts.add(slideLayout);
        }

        @Override
        public void onScrollStart(SlideLayout slideLayout) {
            // When a different row starts to scroll, the last opened row is closed and the
            // recorded set is emptied.
            if (openedLayout != null && openedLayout != slideLayout) {
                openedLayout.close();
            }
            if (openedLayouts.size() > 0) {
                for (SlideLayout layout : openedLayouts) {
                    openedLayouts.remove(layout);
                }
            }
        }

        @Override
        public void onClose(SlideLayout slideLayout) {
            // Drops the closed row, then empties the rest of the set.
            if (openedLayouts.size() > 0) {
                openedLayouts.remove(slideLayout);
            }
            if (openedLayouts.size() > 0) {
                for (SlideLayout layout : openedLayouts) {
                    openedLayouts.remove(layout);
                }
            }
            // Clears openedLayout only when it points at the row that closed, so a newer open row
            // stays recorded.
            if (openedLayout == slideLayout) {
                openedLayout = null;
            }
        }

    }

    private Context context;
    private List items;
    private OnItemClickListener itemClickListener;
    /**
     * The row opened most recently, or null. It is public, so code outside the adapter can read or
     * change it.
     */
    public SlideLayout openedLayout;
    private Set itemSet = new HashSet();
    private Set<SlideLayout> openedLayouts = new HashSet<>();
    /**
     * Boxed Boolean. It must be set to a non-null value before the first getView, because !canEdit
     * unboxes it.
     */
    private Boolean canEdit;

    public SlidePeopleAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        openedLayout = null;
    }

    /**
     * Empties the open-row set, then opens the person's page using the gid and the fixed arguments
     * 1 and 0L.
     */
    private void onActionClick(UIPeopleInfo item, View view) {
        if (openedLayouts.size() > 0) {
            for (SlideLayout layout : openedLayouts) {
                openedLayouts.remove(layout);
            }
        }

        AppNavigator.openUser(context, item.getGid(), 1, 0L);
    }

    @Override
    public UIPeopleInfo getItem(int position) {
        return (UIPeopleInfo) items.get(position);
    }

    public void setCanEdit(Boolean flag) {
        canEdit = flag;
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
        PeopleViewHolder peopleViewHolder;
        final UIPeopleInfo item = (UIPeopleInfo) items.get(position);
        if (convertView == null) {
            peopleViewHolder = new PeopleViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_people_slide, null);
            peopleViewHolder.icon = (ImageView) convertView.findViewById(R.id.group_member_tag);
            peopleViewHolder.avatar = (HeadPortraitView) convertView.findViewById(R.id.portrait);
            peopleViewHolder.extraText = (TextView) convertView.findViewById(R.id.group_item_extra);
            peopleViewHolder.stateText = (TextView) convertView.findViewById(R.id.user_state);
            peopleViewHolder.adminText = (TextView) convertView.findViewById(R.id.group_badge);
            // Saves the badge text from the layout at inflation so it can be put back after an
            // initiator row has replaced it.
            peopleViewHolder.adminLabel = peopleViewHolder.adminText.getText();
            peopleViewHolder.nameText = (TextView) convertView.findViewById(R.id.group_item_name);
            peopleViewHolder.entText = (TextView) convertView.findViewById(R.id.ent_name);
            peopleViewHolder.container = (LinearLayout) convertView.findViewById(R.id.container);
            peopleViewHolder.actionButton = (TextView) convertView.findViewById(R.id.btn_edit);
            convertView.setTag(peopleViewHolder);
        } else {
            peopleViewHolder = (PeopleViewHolder) convertView.getTag();
        }
        // Requires the root of item_people_slide to be a SlideLayout.
        SlideLayout slideLayout = (SlideLayout) convertView;
        // A new listener is attached on each bind, replacing the one this recycled row had before.
        slideLayout.setOnStateChangeListener(new SlideStateListener());
        // Initiators and admins, and every row when canEdit is false, get no action button and
        // pass true to setOnMoveScroll. The other rows get the button and pass false.
        if (item.isInitiator() || item.isAdmin() || !canEdit) {
            peopleViewHolder.actionButton.setVisibility(View.GONE);
            slideLayout.setOnMoveScroll(true);
        } else {
            peopleViewHolder.actionButton.setVisibility(View.VISIBLE);
            slideLayout.setOnMoveScroll(false);
        }
        // The button's parent must be a SlideLayout. The row is closed and the list redrawn before
        // the gid is reported, as a string, to the listener.
        peopleViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SlideLayout) view.getParent()).close();
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick("" + item.getGid());
                }
            }
        });

        peopleViewHolder.nameText.setText(item.getName());
        // The badge is visible only for admins. Its text switches between the initiator label and
        // the saved label on every bind.
        peopleViewHolder.adminText.setVisibility(item.isAdmin() ? View.VISIBLE : View.GONE);
        if (item.isInitiator()) {
            peopleViewHolder.adminText.setText(R.string.group_initiator);
        } else {
            peopleViewHolder.adminText.setText(peopleViewHolder.adminLabel);
        }
        // Builds the same state line as the picker: the bracketed user state, then the job if
        // there is one.
        String status = "[" + UIModel.getUserState(item.getGid()) + "]";
        if (!StringUtils.isEmptyOrNull(item.getJob())) {
            status = status + " " + item.getJob();
        }
        peopleViewHolder.stateText.setText(status);

        if (UserInfo.isOtherEnt(item.getGid())) {
            peopleViewHolder.entText.setVisibility(View.VISIBLE);
            peopleViewHolder.entText.setText(" \u00b7 " + item.getEntName());
            int screenWidth = DisplayUtils.getScreenWidth(context);
            // Same width cap as the picker. For example, screen width 720 gives (2 - 1) * 15 = 15
            // dp extra, so an admin's name is capped at 145 dp.
            int offsetDp = (screenWidth / 360 - 1) * 15;
            float adminWidth = item.isAdmin() ? 130 : 160;
            peopleViewHolder.nameText.setMaxWidth(DisplayUtils.dpToPx(context, adminWidth + offsetDp));
        } else {
            // Removes any cap left from a previous bind of this recycled row.
            peopleViewHolder.nameText.setMaxWidth(Integer.MAX_VALUE);
            peopleViewHolder.entText.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().loadHead(peopleViewHolder.avatar, item.getGid());
        // Reset on each bind so the recycled row opens the person it now shows.
        peopleViewHolder.container.setOnClickListener(view -> onActionClick(item, view));
        return convertView;
    }

    /**
     * Only swaps the reference. Rows change after notifyDataSetChanged is called.
     */
    public void setItems(List all) {
        this.items = all;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    class PeopleViewHolder {
        ImageView icon;
        HeadPortraitView avatar;
        TextView nameText;
        TextView extraText;
        TextView adminText;
        CharSequence adminLabel;
        TextView stateText;
        TextView entText;
        LinearLayout container;
        TextView actionButton;
    }

}
