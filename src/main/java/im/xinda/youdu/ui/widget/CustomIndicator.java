/*
 * Horizontal tab bar built from a list of items. Each item is inflated into an equal-weight child
 * whose view id is the item's id, and that id is then the key for selection, title changes and
 * badge counts. Text color and size are read once from the XML attributes in the constructor and
 * apply to every tab added afterwards. A click selects the tab, except that id 1 is selected only
 * when the setting model's online document style is above 1, and then reports the id to the
 * listener. The last badge count is kept as a view tag on each tab so getBadgeCount can read it
 * back.
 */
package im.xinda.youdu.ui.widget;

import app.activity.SdkBootstrap;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import im.xinda.youdu.sdk.impl.YDApiClient;

import java.util.List;

import im.xinda.youdu.R;

public class CustomIndicator extends LinearLayout {

    private Context context;
    /**
     * Static, so it is resolved once per process from the application context rather than from the
     * view's context.
     */
    private static final int defaultTextColor = ContextCompat.getColor(SdkBootstrap.getAppContext(), R.color.N);
    private int textColor;
    /**
     * 1 means textColor holds a color resource id, applied as a color state list; 0 means it
     * already holds an ARGB value.
     */
    private int textColorMode = 1;
    private float textSize = 2.0f;
    private int selectedId;

    private OnSelectedListener selectedListener;

    //key = tab id, value = whether the badge may be shown
    private SparseBooleanArray badgeVisibility = new SparseBooleanArray();
    private int extraFlags = 0;

    public CustomIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(HORIZONTAL);

        // The color attribute is first read as a resource id. A literal color gives 0 there, so it
        // is read again as a plain color and the mode drops to 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.g0);
        final int cnt = ta.getIndexCount();
        for (int i = 0; i < cnt; ++i) {
            int attr = ta.getIndex(i);
            if (attr == R.styleable.g0_h0) {
                textColor = ta.getResourceId(R.styleable.g0_h0, 0);
                if (textColor == 0) {
                    textColor = ta.getColor(R.styleable.g0_h0, defaultTextColor);
                    textColorMode = 0;
                }
                continue;
            } else if (attr == R.styleable.g0_i0) {
                textSize = ta.getFloat(R.styleable.g0_i0, 2.0f);
            }
        }

        ta.recycle();
        // With no color attribute at all, textColor is still 0 in mode 1. Falling back to the
        // default color here keeps addTab from looking up resource id 0.
        if (textColorMode == 1 && textColor == 0) {
            textColor = defaultTextColor;
            textColorMode = 0;
        }
    }

    private void addTab(final int id, int src, String title, boolean missingMarkVisible) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the LayoutParams built below are the only ones applied. The
        // badge starts hidden and only setBadgeCount can reveal it.
        final RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.custom_indicator_tab, null);
        TextView titleTV = (TextView) item.findViewById(R.id.H8);
        titleTV.setText(title);
        if (textColorMode == 1)
            titleTV.setTextColor(ContextCompat.getColorStateList(context, textColor));
        else
            titleTV.setTextColor(textColor);
        // setTextSize(float) takes scaled pixels, so the default of 2.0f means 2sp.
        titleTV.setTextSize(textSize);

        ImageView icon = item.findViewById(R.id.G8);
        icon.setImageResource(src);
        TextView badge = item.findViewById(R.id.I8);
        badge.setVisibility(View.GONE);
        // Recorded per id so setBadgeCount can later decide whether any mark may appear on this
        // tab.
        badgeVisibility.put(id, missingMarkVisible);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.weight = 1;
        addView(item, lp);

        // findTabById, setTabText and selectTab all match on this id, so ids must be unique across
        // items.
        item.setId(id);
        if (selectedId == id) {
            item.setSelected(true);
        } else {
            item.setSelected(false);
        }

        item.setOnClickListener(v->{onTabClicked(item, v);});
    }

    private RelativeLayout findTabById(int id){
        for (int i=0; i<getChildCount(); i++){
            View tab = getChildAt(i);
            if (tab instanceof RelativeLayout && tab.getId()== id)
                return (RelativeLayout) tab;
        }
        return null;
    }

    private void onTabClicked(RelativeLayout container, View v) {
        // Tab id 1 is marked selected only when getOnLineDocStyle() is above 1. The listener below
        // is still told of every click, including that one.
        if (YDApiClient.INSTANCE.getModelManager().getSettingModel().getOnLineDocStyle() > 1 || container.getId() != 1) {
            selectTab(container.getId());
        }
        if (selectedListener != null) {
            selectedListener.onSelected(container.getId());
        }
    }

    /**
     * Returns 0 for an unknown id or for a tab that was never given a count.
     */
    public int getBadgeCount(int id){
        RelativeLayout container = findTabById(id);
        if (container == null)
            return 0;
        if (container.getTag(R.id.wg)==null)
            return 0;
        return (int) container.getTag(R.id.wg);
    }

    /**
     * Tabs are appended and existing children are not removed, so a second call adds a second set.
     * A null or empty list throws NullPointerException, and every element must be an IndicatorItem
     * or the cast fails.
     */
    public void setItems(List items) {
        if (items == null || items.size() == 0) {
            throw new NullPointerException("item count is 0");
        }
        IndicatorItem firstItem = (IndicatorItem) items.get(0);
        // This is set before the loop so that addTab marks the first tab selected as it is
        // created.
        selectedId = firstItem.getId();
        for (Object obj : items) {
            IndicatorItem item = (IndicatorItem) obj;
            addTab(item.getId(), item.getIconRes(), item.getTitle(), item.isMissingMarkVisible());
        }
    }

    public void setTabText(int id, String title) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            if (tab.getId() == id) {
                TextView txt = tab.findViewById(R.id.H8);
                txt.setText(title);
            }
        }
    }

    /**
     * Does nothing for an unknown id. The number badge can appear only on ids 0 and 2; other tabs
     * get at most the grey mark.
     */
    public void setBadgeCount(int id, int count) {
        RelativeLayout container = findTabById(id);
        if (container == null)
            return;
        TextView badge = container.findViewById(R.id.I8);
        ImageView greyMark = container.findViewById(R.id.K8);
        final boolean greyVisible = badgeVisibility.get(id, false);
        // Example: id 1, count 5 and flag true gives a hidden badge and a visible grey mark. Id 0,
        // count 5 and flag false hides both. Id 2, count 150 and flag true shows the badge with
        // overflow text.
        if ((id != 0 && id!=2) || count == 0 || !greyVisible) {
            badge.setVisibility(View.GONE);
            greyMark.setVisibility(count == 0 || !greyVisible ? View.GONE : View.VISIBLE);
        } else {
            greyMark.setVisibility(View.GONE);
            badge.setVisibility(VISIBLE);
            if (count > 99) {
                // Counts above 99 show "99+" or "..." depending on Build.MANUFACTURER.
                if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
                    badge.setText("99+");
                } else {
                    badge.setText("...");
                }

            } else {
                badge.setText(count + "");
            }
        }
        // Stored even when nothing is shown, so getBadgeCount returns the raw count.
        container.setTag(R.id.wg, count);
    }

    /**
     * An unknown id deselects every tab. The listener is not notified from here.
     */
    public void selectTab(int id){
        for (int i=0; i<getChildCount(); i++){
            View tab = getChildAt(i);
            if (tab.getId() == id)
                tab.setSelected(true);
            else
                tab.setSelected(false);
        }
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        selectedListener = listener;
    }

    public interface OnSelectedListener {
        void onSelected(int id);
    }
}
