package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import im.xinda.youdu.R;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.ResourceUtils;

/**
 * One line of text a row (a helper message's titles). A tap reports the row's position as a
 * string; while messages are being selected the rows are shown highlighted.
 */
public class SimpleStringAdapter extends RecyclerView.Adapter<SimpleStringAdapter.StringViewHolder> {
    private final Context context;
    private List items;
    private boolean highlighted;
    private OnItemClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;

    public SimpleStringAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public StringViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(context, 46)));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(DisplayUtils.dpToPx(context, 15), 0, DisplayUtils.dpToPx(context, 15), 0);
        return new StringViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(StringViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        textView.setText(String.valueOf(items.get(position)));
        textView.setBackgroundColor(highlighted ? ResourceUtils.getColor(R.color.list_item_pressed) : 0);
        textView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(String.valueOf(holder.getAdapterPosition()));
            }
        });
        textView.setOnLongClickListener(v -> itemLongClickListener != null && itemLongClickListener.onLongClick(v));
    }

    static class StringViewHolder extends RecyclerView.ViewHolder {
        StringViewHolder(View itemView) {
            super(itemView);
        }
    }
}
