/*
 * Lists PoiInfo entries with the current keyword highlighted in each title and content, and shows
 * a check icon on the single selected row. A tap on a row reports its position, as a string, to
 * the registered listener, and binding the last row calls onScrollEnd on the hosting
 * MapLocationActivity, so the context must be that activity. Items are kept in a raw List and cast
 * to PoiInfo when read.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.xinda.youdu.sdk.item.PoiInfo;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.ui.activities.MapLocationActivity;

import java.util.List;

import im.xinda.youdu.R;

public class PoiListAdapter extends RecyclerView.Adapter {

    private Context context;

    private List items;

    /**
     * Starts at 0, so the first row shows as checked until setSelectedPosition is called.
     */
    private int selectedIndex = 0;

    private String keyword;

    private OnItemClickListener listener;

    public PoiListAdapter(Context context,List items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Converts the position to a string before passing it on; with no listener registered, taps
     * are ignored.
     */
    private void onItemClicked(int position, View v) {
        if (this.listener != null)
            this.listener.onItemClick(position + "");
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items==null?0:items.size();
    }

    public PoiInfo getItem(int pos){
        Object instance = items.get(pos);
        return (PoiInfo)instance;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getSelectedPosition() {
        return selectedIndex;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Only replaces the list; the caller must trigger a refresh for the change to show.
     */
    public void setItems(List items){
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PoiViewHolder poiHolder = (PoiViewHolder)holder;
        PoiInfo poiInfo = (PoiInfo) this.items.get(position);
        poiHolder.titleView.setText(UIModel.highLightKeyWord(context, this.getKeyword(), poiInfo.getTitle()));
        poiHolder.contentView.setText(UIModel.highLightKeyWord(context, this.getKeyword(), poiInfo.getContent()));
        poiHolder.checkIcon.setVisibility(selectedIndex == position?View.VISIBLE:View.GONE);
        poiHolder.root.setOnClickListener((view)->{onItemClicked(position,view);});
        // Runs each time the last row binds, including re-binds of that row.
        if (position == this.getItemCount() - 1)
            ((MapLocationActivity)context).onScrollEnd();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.itemview_poi_info_option, parent, false);
        PoiViewHolder holder = new PoiViewHolder(root);
        return holder;
    }

    /**
     * Redraws every row, because both the old and the new selected rows need their check icon
     * updated.
     */
    public void setSelectedPosition(int pos) {
        this.selectedIndex = pos;
        this.notifyDataSetChanged();
    }


    class PoiViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        TextView contentView;
        ImageView checkIcon;
        LinearLayout root;
        public PoiViewHolder(View itemView) {
            super(itemView);
            // The inflated row root must be a LinearLayout, because it is cast and used as the
            // click target.
            root = (LinearLayout)itemView;
            titleView = itemView.findViewById(R.id.item_title);
            contentView = itemView.findViewById(R.id.item_address);
            checkIcon = itemView.findViewById(R.id.item_icon);
        }
    }
}
