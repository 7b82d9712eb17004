/*
 * Shows a list of MenuInfo titles in a PopupWindow as a submenu of at most seven entries. The
 * constructor trims the list and sizes the window width from the measured titles. It then binds a
 * private adapter that shares the list and the window with the outer class. Tapping a row closes
 * the popup and then reports the row position to the listener. Showing the window is left to
 * callers through getPopupWindow, with getPopupHeight giving a height estimate.
 */
package im.xinda.youdu.ui.widget;

import app.activity.SdkBootstrap;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import im.xinda.youdu.sdk.item.MenuInfo;
import im.xinda.youdu.sdk.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

public class YDPopUpSubMenuView {
    Context context;
    private List items = new ArrayList();
    private PopupWindow popupWindow;
    private SubMenuAdapter adapter;
    View contentView;
    public ListView listView;

    public YDPopUpSubMenuView(Context context, List items, OptionMenuClickListener listener) {
        this.context = context;

        // Removes trailing entries from the caller's own list, so the caller also sees it
        // shortened to seven items.
        while (items.size() > 7) {
            items.remove(items.size() - 1);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.view_ydsubmenuview, null);
        listView = contentView.findViewById(R.id.MenuList);

        // A throwaway row inflated only so titles are measured with the same text styling as real
        // rows.
        View menuItemView = inflater.inflate(R.layout.view_ydsubmenuitem, null);
        TextView menuItemTitle = menuItemView.findViewById(R.id.Title);
        // Width starts at a quarter of the screen and grows to fit each title at 110% plus
        // padding; e.g. a 1080 px screen gives a 270 px floor, and a 300 px title needs 330 px
        // plus padding.
        int maxMenuItemWidth = DisplayUtils.getScreenWidth(context) / 4;
        int padding = 20 + DisplayUtils.dpToPx(context, 45);
        for (Object item : items) {
            MenuInfo option = (MenuInfo) item;
            maxMenuItemWidth = Math.max(maxMenuItemWidth, (int) (1.10f * DisplayUtils.measureTextWidth(menuItemTitle, option.tag)) + padding);
        }

        // Caps the result so the width never exceeds 280 dp, however long a title is.
        int maxWidth = Math.min(DisplayUtils.dpToPx(context, 280), maxMenuItemWidth);

        this.items = items;
        adapter = new SubMenuAdapter();
        listView.setAdapter(adapter);
        adapter.setListener(listener);

        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setWidth(maxWidth);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public int getPopupHeight() {

        // 48 dp per row, 1 px per gap between rows, and 24 dp more; e.g. three items give 144 dp +
        // 2 px + 24 dp, and an empty list gives 24 dp minus 1 px.
        int itemCount = Math.min(items.size(), 7);
        int height = DisplayUtils.dpToPx(SdkBootstrap.getAppContext(), 48) * itemCount + (itemCount - 1) + DisplayUtils.dpToPx(SdkBootstrap.getAppContext(), 24);

        return height;

    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public interface OptionMenuClickListener {
        void onItemSelected(int index);
    }

    private class SubMenuAdapter extends BaseAdapter {
        private OptionMenuClickListener listener;

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * getItem and getItemId return placeholders; getView reads items directly by position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubMenuViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.view_ydsubmenuitem, null);
                viewHolder = new SubMenuViewHolder();
                viewHolder.textView = convertView.findViewById(R.id.Title);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (SubMenuViewHolder) convertView.getTag();
            }

            MenuInfo subMenuInfo = (MenuInfo) items.get(position);


            viewHolder.textView.setText(subMenuInfo.tag);
            // Rebound on every call because recycled rows would otherwise report the position they
            // were first bound to.
            convertView.setOnClickListener(v -> onItemClick(position, v));
            return convertView;
        }

        private void onItemClick(int position, View v) {
            // Dismisses before notifying, so the listener runs with the popup already closed.
            popupWindow.dismiss();
            if (listener != null) {
                listener.onItemSelected(position);
            }
        }

        public void setListener(OptionMenuClickListener listener) {
            this.listener = listener;
        }
    }

    private class SubMenuViewHolder {
        TextView textView;
    }
}
