/*
 * Lays out up to five chat menu items in one horizontal row and reports taps on them to a
 * listener. setWithChatMenus inflates one child per item through createItemView, which stores the
 * item on the child as a view tag under menu_item. onClick later reads that tag back and hands it
 * to the listener. Built-in items get their icon from a resource. Custom items show a placeholder
 * icon that ImageLoader then replaces from the item's logo.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xinda.youdu.sdk.item.CustomChatMenuItem;
import im.xinda.youdu.sdk.item.IChatMenuItem;
import im.xinda.youdu.sdk.item.YDChatMenuItem;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.utils.DisplayUtils;

import java.util.List;

import im.xinda.youdu.R;

public class MenuSetView extends LinearLayout implements View.OnClickListener {
    private LayoutInflater inflater;

    public MenuSetView(Context context) {
        this(context, null);
    }

    public MenuSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        inflater = LayoutInflater.from(getContext());
    }

    /**
     * Items that are neither YDChatMenuItem nor CustomChatMenuItem keep whatever icon the layout
     * defines, and only their name is set.
     */
    private View createItemView(IChatMenuItem menuItem) {
        View view = inflater.inflate(R.layout.item_menu_set, null);
        view.setOnClickListener(this);
        view.setTag(R.id.menu_item, menuItem);
        HeadPortraitView menuLogo = (HeadPortraitView) view.findViewById(R.id.menu_logo);
        if (menuItem instanceof YDChatMenuItem) {
            YDChatMenuItem ydChatMenuItem = (YDChatMenuItem) menuItem;
            menuLogo.setImageResource(ydChatMenuItem.getMoreLogoRes());
        } else if (menuItem instanceof CustomChatMenuItem) {
            CustomChatMenuItem customChatMenuItem = (CustomChatMenuItem) menuItem;
            menuLogo.setImageResource(R.drawable.def_loading_menu_icon);
            ImageLoader.getInstance().loadMenuIcon(menuLogo, customChatMenuItem.getLogo());
        }
        TextView menuName = (TextView) view.findViewById(R.id.menu_name);
        menuName.setText(menuItem.getMenuName());
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only clicks on a view whose id is view_root are forwarded. If no listener is set yet,
        // the click is dropped.
        int i = v.getId();
        if (i == R.id.view_root) {
            if (itemClickListener != null) {
                Object tag = v.getTag(R.id.menu_item);
                itemClickListener.onItemClick((IChatMenuItem) tag);
            }
        }
    }

    ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(IChatMenuItem menuItem);
    }

    public void setWithChatMenus(List<IChatMenuItem> chatMenus) {
        if (chatMenus == null) {
            return;
        }
        // A list of more than five items is rejected as a whole, so no children are added at all.
        if (chatMenus.size() > 5) {
            return;
        }
        // The gap between icons is the screen width minus 20dp on each side, minus five 45dp icon
        // slots, divided by the four gaps between them. For example, a 360px screen at density 1
        // gives (360 - 40 - 225) / 4 = 23px after integer division.
        int d20 = (DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dpToPx(getContext(), 20.0F) * 2 - DisplayUtils.dpToPx(getContext(), 45.0F) * 5) / 4;

        // Existing children are not removed, so each call appends to what is already in the row.
        for (int i = 0; i < chatMenus.size(); i++) {
            View view = createItemView(chatMenus.get(i));
            LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                layoutParams.leftMargin = DisplayUtils.dpToPx(getContext(), 20.0F);

            }
            layoutParams.rightMargin = d20;
            // With at most five items, this matches only index 4, the fifth item. It gets the same
            // 20dp right margin as the first item's left margin.
            if (i > 0 && i % 4 == 0) {
                layoutParams.rightMargin = DisplayUtils.dpToPx(getContext(), 20.0F);
            }
            layoutParams.topMargin = DisplayUtils.dpToPx(getContext(), 5.0F);
            addView(view, layoutParams);
        }
    }
}
