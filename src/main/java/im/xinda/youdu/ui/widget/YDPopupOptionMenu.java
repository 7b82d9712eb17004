/*
 * Shows an option menu in a full-screen PopupWindow whose content holds a CardView with a list of
 * MenuInfo rows, each with an optional icon. The constructor copies the items, sizes the card from
 * the widest title, and wires a private adapter that reports taps by item position without closing
 * the menu. showAsDropDown places the window and fades the card in. A tap reaching the content
 * view fades the card out over 150 ms before dismissing the window, and the dismiss listener runs
 * the same fade path. dismiss closes the window at once without the fade.
 */
package im.xinda.youdu.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import im.xinda.youdu.sdk.item.MenuInfo;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.ui.utils.ViewAnimations;

import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

public class YDPopupOptionMenu {
    public ListView listView;
    public CardView cardView;
    Context context;
    View contentView;
    private List items = new ArrayList();
    private PopupWindow popupWindow;
    private OptionMenuAdapter adapter;

    public YDPopupOptionMenu(Activity context, View header, List items, OptionMenuClickListener listener) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.popup_option_menu, null);
        listView = contentView.findViewById(R.id.MenuList);
        cardView = contentView.findViewById(R.id.yd_option_menu_container);


        View tmp = inflater.inflate(R.layout.view_option_menu_item, null);
        TextView textView = tmp.findViewById(R.id.Title);
        // Floor of 9/21 of the screen width, e.g. 462 px on a 1080 px screen; each title at 110%
        // plus padding may raise it, with no upper cap.
        int maxMenuItemWidth = DisplayUtils.getScreenWidth(context) * 9 / 21;
        // The list must be non-empty; padding is 20 dp, or 68 dp to leave room for an icon, chosen
        // from the first item alone and applied to every title.
        MenuInfo zeroItem = (MenuInfo) items.get(0);
        int padding = DisplayUtils.dpToPx(context, zeroItem.iconId == 0 ? 20 : 48 + 20);
        for (Object item : items) {
            MenuInfo option = (MenuInfo) item;
            maxMenuItemWidth = Math.max(maxMenuItemWidth, (int) (1.10f * DisplayUtils.measureTextWidth(textView, option.tag)) + padding);
        }
        // The cast requires the card's parent in popup_option_menu to be a LinearLayout.
        ViewGroup.LayoutParams params = cardView.getLayoutParams();

        ((LinearLayout.LayoutParams) params).width = maxMenuItemWidth;
        ((LinearLayout.LayoutParams) params).height = ViewGroup.LayoutParams.WRAP_CONTENT;
        cardView.setLayoutParams(params);

        // Added before setAdapter, the order older ListView versions require; adapter positions
        // still exclude the header, so reported indexes match items.
        if (header != null) {
            listView.addHeaderView(header);
        }
        // Copies the element references, so later changes to the caller's list do not affect the
        // menu.
        this.items.addAll(items);
        adapter = new OptionMenuAdapter();
        listView.setAdapter(adapter);

        adapter.setListener(listener);

        // MATCH_PARENT makes the content view cover the screen, so taps around the card reach its
        // click listener.
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.anim.dismiss_scale_out);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Both paths run the fade; when the window was closed directly, the fade's end calls
        // dismiss on a window that is no longer showing, which PopupWindow ignores.
        popupWindow.setOnDismissListener(this::onPopupDismissed);
        contentView.setOnClickListener(this::onContentClicked);

    }

    private void onPopupDismissed() {
        dismissWithAnimation();
    }

    private void onContentClicked(View v) {
        dismissWithAnimation();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * The window stays open for the 150 ms fade and closes only in onAnimationEnd.
     */
    public void dismissWithAnimation() {
        ViewAnimations.fadeOutWithListener(cardView, 150, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupWindow.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void showAsDropDown(View view) {
        // Shifts the window 48 dp up from the anchor's bottom edge before fading the card in.
        getPopupWindow().showAsDropDown(view, 0, -DisplayUtils.dpToPx(context, 48));
        ViewAnimations.fadeIn(cardView, 150);
    }

    public interface OptionMenuClickListener {
        void onItemSelected(int index);
    }

    private class OptionMenuAdapter extends BaseAdapter {
        private OptionMenuClickListener listener;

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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionMenuViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.view_option_menu_item, null);
                viewHolder = new OptionMenuViewHolder();
                viewHolder.iconView = convertView.findViewById(R.id.Icon);
                viewHolder.textView = convertView.findViewById(R.id.Title);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (OptionMenuViewHolder) convertView.getTag();
            }

            MenuInfo optionMenuItem = (MenuInfo) items.get(position);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.textView.getLayoutParams();
            // Reset first because a recycled row may still carry the 10 dp margin from an
            // icon-less item.
            params.leftMargin = 0;
            viewHolder.textView.setText(optionMenuItem.tag);
            if (optionMenuItem.iconId == 0) {
                viewHolder.iconView.setVisibility(View.GONE);
                params.leftMargin = DisplayUtils.dpToPx(context, 10);
                viewHolder.textView.setLayoutParams(params);
            } else {
                viewHolder.iconView.setVisibility(View.VISIBLE);
                viewHolder.iconView.setImageResource(optionMenuItem.iconId);
            }
            // Reports the position only; closing the menu is left to the listener or the caller.
            convertView.setOnClickListener(v -> onItemClick(position, v));
            return convertView;
        }

        private void onItemClick(int position, View v) {
            if (listener != null) {
                listener.onItemSelected(position);
            }
        }

        public void setListener(OptionMenuClickListener listener) {
            this.listener = listener;
        }
    }

    private class OptionMenuViewHolder {
        ImageView iconView;
        TextView textView;
    }
}
