/*
 * Holds one row inflated from list_simple_text and exposes its container, title and detail views
 * for an adapter to fill; create builds it against the RecyclerView.
 */
package im.xinda.youdu.ui.adapter.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.xinda.youdu.R;

public class ListSimpleTextViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout container;
    public TextView titleView;
    public TextView detailView;

    public ListSimpleTextViewHolder(Context context, ViewGroup parent) {
        // Passing parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching to the RecyclerView.
        super(LayoutInflater.from(context).inflate(R.layout.list_simple_text, parent, false));
        container = itemView.findViewById(R.id.simple_text_container);
        titleView = itemView.findViewById(R.id.simple_text_title);
        detailView = itemView.findViewById(R.id.simple_text_detail);
    }

    public static ListSimpleTextViewHolder create(Context context, RecyclerView parent) {
        return new ListSimpleTextViewHolder(context, parent);
    }
}
