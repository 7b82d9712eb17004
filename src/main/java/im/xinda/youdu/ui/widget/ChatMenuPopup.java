/*
 * Shows a grid of chat menu items in a QMUI popup anchored to a view and reports the tapped item
 * to a listener. The constructor inflates the layout and fills the RecyclerView through setItems.
 * show then records the message the menu is for and opens a popup sized to the grid. A tap calls
 * the listener with the item and that recorded message, then posts the "QMUIPOPUPDISMISS"
 * notification and dismisses the popup, which is kept in a field so the adapter can close it.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;

import helper.DensityUtils;

import im.xinda.youdu.R;

import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.item.IChatMenuItem;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;

import java.util.List;

public class ChatMenuPopup {

    private Context context;
    private MenuSelectListener listener;
    private ChatMsgInfo msgInfo;
    public RecyclerView recyclerView;
    private ChatMenuAdapter adapter;
    private View rootView;
    private QMUIPopup popup;

    public ChatMenuPopup(Context context, List<IChatMenuItem> list, MenuSelectListener listener) {
        this.context = context;
        this.listener = listener;
        rootView = LayoutInflater.from(context).inflate(R.layout.chat_menu_popup, null, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.chat_menu_list);
        setItems(list);
    }

    /**
     * Lays the items out in at most five columns, so three items give three columns and seven give
     * five columns over two rows. The list must hold at least one item, since GridLayoutManager
     * rejects a span count of zero. The decoration and adapter are set up only on the first call;
     * later calls swap in a layout manager for the new column count and refresh the existing
     * adapter.
     */
    public void setItems(List<IChatMenuItem> list) {
        if (adapter == null) {
            recyclerView.setLayoutManager(new GridLayoutManager(context, Math.min(5, list.size())));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                    int defaultMargin = DensityUtils.dpToPx(context, 10);

                    int maxSpan = Math.min(5, adapter.getItemCount());
                    super.getItemOffsets(outRect, view, parent, state);
                    // Fixes every cell at 54 dp wide, the same per-column width show uses, with 10
                    // dp of space above and 5 dp below.
                    view.getLayoutParams().width = DensityUtils.dpToPx(context, 54);
                    outRect.set(0, defaultMargin, 0, defaultMargin / 2);
                }
            });
            recyclerView.setHasFixedSize(true);
            adapter = new ChatMenuAdapter(list);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, Math.min(5, list.size())));
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The popup is columns × 54 dp wide, so four items give 216 dp. Its height is 65 dp for one
     * row and 130 dp once there are more than five items. A new popup is built on every call and
     * replaces the stored one.
     */
    public void show(View dependency, ChatMsgInfo msgInfo) {
        this.msgInfo = msgInfo;
        int defaultMargin = DensityUtils.dpToPx(context, 10);
        int height = 65;
        if (adapter.getItemCount() > 5) {
            height = 130;
        }
        popup = QMUIPopups.popup(context,
                Math.min(5, adapter.getItemCount()) * DensityUtils.dpToPx(context, 54),
                DensityUtils.dpToPx(context, height))
                .preferredDirection(QMUIPopup.DIRECTION_BOTTOM)
                .view(rootView)
                .edgeProtection(QMUIDisplayHelper.dp2px(context, 45))
                .dimAmount(0.6f)
                .skinManager(QMUISkinManager.defaultInstance(context))
                .animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
                .onDismiss(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Posts the same notification as the tap path, so observers hear of the
                        // close whichever way it happens.
                        NotificationCenter.post("QMUIPOPUPDISMISS", new Object[0]);
                        popup.dismiss();
                    }
                })
                .show(dependency);
    }

    /**
     * Binds each item to a ChatMenuItemView and serves as the click listener of every bound view.
     * It tags each view with its item so onClick can recover it.
     */
    private class ChatMenuAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private List<IChatMenuItem> items;

        public ChatMenuAdapter(List<IChatMenuItem> list) {
            setItems(list);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(List<IChatMenuItem> list) {
            this.items = list;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((ChatMenuItemView) holder.itemView).setDataWithMenu(items.get(position));
            holder.itemView.setTag(items.get(position));
            holder.itemView.setOnClickListener(this);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChatMenuViewHolder(context);
        }

        @Override
        public void onClick(View v) {
            // The tag read here is the menu item that onBindViewHolder attached to this view.
            if (v instanceof ChatMenuItemView) {
                listener.onMenuSelected((IChatMenuItem) v.getTag(), msgInfo);
                if (popup != null) {
                    NotificationCenter.post("QMUIPOPUPDISMISS", new Object[0]);
                    popup.dismiss();
                }
            }
        }

    }

    private class ChatMenuViewHolder extends RecyclerView.ViewHolder {

        public ChatMenuViewHolder(@NonNull Context context) {
            super(new ChatMenuItemView(context));
        }
    }

    public interface MenuSelectListener {
        void onMenuSelected(IChatMenuItem menuItem, ChatMsgInfo msgInfo);
    }

}
