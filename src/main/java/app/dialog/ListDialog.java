/*
 * Shows a list of strings; tapping a row dismisses the dialog and passes that string to an
 * ItemClickListener. Button presses and cancels reach the same listener through the base
 * ConfirmListener, with a cancel reported as "/out_side" instead of an empty string. The adapter
 * picks each row's background from its position and from whether a title or a button bar frames
 * the list.
 */
package app.dialog;

import im.xinda.youdu.R;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;


public class ListDialog extends BaseDialog {
    private List items;
    private View contentView;
    private ItemClickListener itemClickListener;

    public ListDialog(Context context, List items) {
        super(context);
        this.items = items;
    }

    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (itemClickListener != null) {
            // Items are cast to String here and to CharSequence in getView, so the list must hold
            // strings.
            itemClickListener.onItemClick((String) items.get(position));
        }
    }

    private void onSelectItem(String selected) {
        if (itemClickListener == null) {
            return;
        }
        if ("".equals(selected)) {
            itemClickListener.onItemClick("/out_side");
        } else {
            itemClickListener.onItemClick(selected);
        }
    }

    @Override
    protected View createContentView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.list_dialog, null);
        ListView listView = contentView.findViewById(R.id.list_dialog_list);
        listView.setAdapter(new ListDialog.ItemAdapter());
        ListDialog td = this;
        listView.setOnItemClickListener((parent, view, position, id) -> td.onItemClicked(parent, view, position, id));
        // Set in createContentView, so it replaces any listener given through setListener before
        // the first show.
        setListener((text) -> td.onSelectItem(text));

        // titleView is already assigned, because BaseDialog's onCreate looks it up before it calls
        // createContentView.
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.list_dialog_title));

        return contentView;
    }

    @Override
    public void show() {
        super.show();
    }

    public ListDialog setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    @Override
    public ListDialog setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    public interface ItemClickListener {
        void onItemClick(String item);
    }

    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // A null list or an out-of-range position gives null rather than throwing.
            return (items == null || position >= items.size() || position < 0) ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // A recycled row reuses the TextView stored in its tag instead of searching for it
            // again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_dialog_item, null);
                textView = convertView.findViewById(R.id.list_dialog_item_text);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            int background;
            // Example: three items with a title and no button text give middle, middle, bottom;
            // one item with neither a title nor button text gives the single background.
            if (this.getCount() == 1 && !hasTitle() && !hasNegativeText()) {
                background = R.drawable.list_item_bg_single;
            } else if (position == 0 && !hasTitle()) {
                background = R.drawable.list_item_bg_top;
            } else if (position == this.getCount() - 1 && !hasNegativeText()) {
                background = R.drawable.list_item_bg_bottom;
            } else {
                background = R.drawable.list_item_bg_middle;
            }
            textView.setBackgroundResource(background);
            textView.setText((CharSequence) items.get(position));
            return convertView;
        }

    }

}
