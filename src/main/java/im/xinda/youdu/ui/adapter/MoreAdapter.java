/*
 * Shows a list of MoreInfo entries, each row displaying its tag and an unread marker when
 * showUnReaded is set; a click on a row passes that entry's tag to the registered listener.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.xinda.youdu.sdk.item.MoreInfo;

import java.util.List;

import im.xinda.youdu.R;

public class MoreAdapter extends BaseAdapter {
    /**
     * Raw list expected to hold MoreInfo objects; getView casts each element.
     */
    List items;
    private Context context;
    private OnItemClickListener itemClickListener;

    public MoreAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Forwards the clicked entry's tag to the listener, and does nothing when none is set.
     */
    private void onItemClicked(MoreInfo moreInfo, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(moreInfo.tag);
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.itemClickListener = l;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoreHolder holder;
        // Inflates the row and caches its text views in a holder only when no view is recycled.
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(context);
            convertView = vi.inflate(R.layout.message_more, null);
            holder = new MoreHolder();
            holder.tagText = (TextView) convertView.findViewById(R.id.tag_text);
            holder.unreadText = (TextView) convertView.findViewById(R.id.unread_text);
            convertView.setTag(holder);
        } else {
            holder = (MoreHolder) convertView.getTag();
        }
        final MoreInfo info = (MoreInfo) items.get(position);
        holder.tagText.setText(((MoreInfo) items.get(position)).tag);

        // Visibility is set in both branches on every bind, since a recycled row may carry the
        // state of another entry.
        if (info.showUnReaded) {
            holder.unreadText.setVisibility(View.VISIBLE);
        } else {
            holder.unreadText.setVisibility(View.GONE);
        }
        // A new listener is set on every bind so the click reports the entry now bound, not the
        // one the recycled view first showed.
        convertView.setOnClickListener(v -> {
            onItemClicked(info, v);
        });
        return convertView;
    }

    class MoreHolder {
        TextView tagText;
        TextView unreadText;
    }
}
