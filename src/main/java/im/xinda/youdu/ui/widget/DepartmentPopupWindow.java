/*
 * Wraps a full-screen popup that lists departments from an adapter supplied by the caller in a
 * vertical recycler view, shown as a drop-down under an anchor view. The constructor builds the
 * whole view once. showBelow and dismissPopup then only show and hide that same popup, and the
 * caller's dismiss listener runs on each dismissal.
 */
package im.xinda.youdu.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.ui.adapter.DepartmentListAdapter;

import im.xinda.youdu.R;

public class DepartmentPopupWindow {
    private PopupWindow popupWindow;

    Context context;
    int screenWidth;
    public YDRecyclerView recyclerView;

    public DepartmentPopupWindow(Activity context, DepartmentListAdapter adapter, PopupWindow.OnDismissListener listener) {
        screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_department_list, null);
        recyclerView = (YDRecyclerView) contentView.findViewById(R.id.department_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        boolean openWaterMark = YDApiClient.INSTANCE.getModelManager().getSettingModel().isOpenWaterMark();
        // The watermark setting is read once here, so a later change to it does not reach a popup
        // that is already built; when the setting is on, the account display name is drawn in
        // opaque white.
        recyclerView.setWaterMarkTextAndColor(openWaterMark?ChatViewUtils.INSTANCE.getAccountDisplayName():null,0xffffffff);
        // Rows are separated by one-pixel lines drawn with the divider colour.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, ResourceUtils.getDrawable(R.color.divider));
        dividerItemDecoration.setDividerHeight(1);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);

        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        // Being focusable and outside-touchable with a non-null background lets a tap outside or
        // the back key dismiss the popup, which then calls the listener.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOnDismissListener(listener);

    }

    public void dismissPopup() {
        popupWindow.dismiss();
    }

    public void showBelow(View v) {
        popupWindow.showAsDropDown(v);
    }

}
