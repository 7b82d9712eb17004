/*
 * Backs the "more" info list. Each MoreInfo renders either as a clickable row with an optional
 * icon and title or as a blank spacer, and either kind can show two unread markers. Row clicks
 * forward the item's tag string to the OnItemClickListener. The class also works as a touch
 * listener: it greys a view while pressed, then restores white on release or once the finger
 * drifts more than 3dp from where it went down. touchPoint carries the down position between those
 * events.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xinda.youdu.sdk.item.MoreInfo;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.GeometryUtils;
import im.xinda.youdu.sdk.utils.ResourceUtils;

import java.util.List;

import im.xinda.youdu.R;

/**
 * 类描述：“更多”里的“信息”
 */
public class MoreInfoAdapter extends BaseAdapter implements View.OnTouchListener {
    private Context context;
    private PointF touchPoint = new PointF();
    /**
     * This is a package-visible, untyped list, and every element is cast to MoreInfo in getView.
     */
    List items;
    private OnItemClickListener listener;

    public MoreInfoAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The tag serves both as the title shown in the row and as the key passed to the listener.
     */
    private void notifyItemClick(MoreInfo moreInfo, View v) {
        if (null != listener) {
            listener.onItemClick(moreInfo.tag);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // This always returns null, so callers cannot fetch a MoreInfo through the adapter;
        // getView reads items directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoreInfoViewHolder vh;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.more_info_item, null);
            vh = new MoreInfoViewHolder();
            vh.contentLayout = (LinearLayout) convertView.findViewById(R.id.more_info_content_layout);
            vh.iconView = (ImageView) convertView.findViewById(R.id.more_info_icon);
            vh.titleView = (TextView) convertView.findViewById(R.id.more_info_title);
            vh.emptyLayout = (LinearLayout) convertView.findViewById(R.id.more_info_empty_layout);
            vh.unreadView = (TextView) convertView.findViewById(R.id.more_info_unread);
            vh.unread1View = (TextView) convertView.findViewById(R.id.more_info_unread1);
            convertView.setTag(vh);
        } else {
            vh = (MoreInfoViewHolder) convertView.getTag();
        }

        final MoreInfo item = (MoreInfo) items.get(position);

        // Only content rows get a click listener. A spacer row keeps any listener a recycled view
        // had on its content layout, but that layout is GONE and so receives no touches.
        if (item.isContent) {
            vh.contentLayout.setVisibility(View.VISIBLE);
            vh.emptyLayout.setVisibility(View.GONE);
            vh.contentLayout.setOnClickListener(v -> {
                notifyItemClick(item, v);
            });

            // A drawableId of 0 marks an item without an icon. The view is then set GONE rather
            // than left showing a stale image from a recycled row.
            if (((MoreInfo) items.get(position)).drawableId != 0) {
                vh.iconView.setVisibility(View.VISIBLE);
                vh.iconView.setImageDrawable(ResourceUtils.getDrawable(((MoreInfo) items.get(position)).drawableId));
            } else {
                vh.iconView.setVisibility(View.GONE);
            }
            vh.titleView.setText(((MoreInfo) items.get(position)).tag);
        } else {
            vh.contentLayout.setVisibility(View.GONE);
            vh.emptyLayout.setVisibility(View.VISIBLE);
        }

        // The markers are applied outside the isContent branch, so spacer rows can show them too.
        vh.unreadView.setVisibility(item.showUnReaded ? View.VISIBLE : View.GONE);
        vh.unread1View.setVisibility(item.showUnread1 ? View.VISIBLE : View.GONE);

        return convertView;
    }


    class MoreInfoViewHolder {
        LinearLayout contentLayout;
        ImageView iconView;
        TextView titleView;
        LinearLayout emptyLayout;
        TextView unreadView;
        TextView unread1View;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.x = event.getX();
                touchPoint.y = event.getY();
                v.setBackgroundColor(Color.argb(255, 220, 220, 220));
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(Color.argb(255, 255, 255, 255));
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_MOVE:
                // Example: at 2x density the threshold is 6 px, so a drag to 7 px from the down
                // point drops the pressed colour while the gesture continues.
                if (GeometryUtils.distance(touchPoint, event.getX(), event.getY()) > DisplayUtils.dpToPx(context, 3.0F)) {
                    v.setBackgroundColor(Color.argb(255, 255, 255, 255));
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;

    }
}
