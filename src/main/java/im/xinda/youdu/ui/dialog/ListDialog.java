/*
 * Shows a list of strings inside the base dialog and reports the chosen string through its own
 * OnItemClickListener. Tapping a row dismisses the dialog and reports that row's text. A button
 * click reports the button's text, and cancelling reports "/out_side". Row backgrounds vary with
 * position and with whether a title or buttons are present.
 */
package im.xinda.youdu.ui.dialog;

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

import im.xinda.youdu.R;

public class ListDialog extends BaseButtonDialog {

    private View view;
    private Context dialogContext;
    /**
     * A raw list whose elements are cast to String and CharSequence when read, so it must hold
     * strings.
     */
    private List items;
    private ListDialog.OnItemClickListener listener;

    public ListDialog(Context dialogContext, List items) {
        super(dialogContext);
        this.dialogContext = dialogContext;
        this.items = items;
    }

    private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissing does not trigger cancel, so a row tap reports only the row's text.
        dismiss();
        if (listener != null) {
            listener.onItemClick((String) items.get(position));
        }
    }

    private void handleSelection(String text) {
        if (listener == null) {
            return;
        }
        // An empty label comes from cancelling the dialog
        if ("".equals(text)) {
            // A cancel is turned into the literal "/out_side" so listeners can tell it apart from
            // any item.
            listener.onItemClick("/out_side");
        } else {
            listener.onItemClick(text);
        }
    }
    @Override
    protected View createContentView() {

        view = LayoutInflater.from(dialogContext).inflate(R.layout.dialog_list, null);
        ListView listView = view.findViewById(R.id.dialog_list_view);
        listView.setAdapter(new ItemAdapter());
        ListDialog self = this;
        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) ->
            self.handleItemClick(parent, view, position, id)
        );
        // This is set during onCreate, so it replaces any button listener passed to
        // setButtonListener before show.
        setButtonListener((String positiveText) ->
            handleSelection(positiveText)
        );
        // titleView is ready here because the base onCreate finds it before calling
        // createContentView.
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(ContextCompat.getColor(dialogContext, R.color.dialog_list_title));
        return view;
    }

    @Override
    public void show() {
        super.show();
    }

    public ListDialog setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public ListDialog setTitleText(String string) {
        super.setTitleText(string);
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(String result);
    }

    class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return (items != null && position < items.size() && position >= 0) ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; handleItemClick uses the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            TextView textView;
            // Reused rows keep their TextView in the tag, which avoids a lookup on each bind.
            if (v == null) {
                v = LayoutInflater.from(dialogContext).inflate(R.layout.dialog_list_item, null);
                textView = v.findViewById(R.id.dialog_list_item_text);
                v.setTag(textView);
            } else {
                textView = (TextView) v.getTag();
            }
            // Picks a background so the rounded ends meet the title or the buttons. For example,
            // three rows with a title and no buttons get middle, middle, bottom; one row with
            // neither gets single.
            if (getCount() == 1 && !hasTitle() && !hasButtons()) {
                textView.setBackgroundResource(R.drawable.dialog_list_item_single);
            } else if (position == 0 && !hasTitle()) {
                textView.setBackgroundResource(R.drawable.dialog_list_item_top);
            } else if (position == getCount() - 1 && !hasButtons()) {
                textView.setBackgroundResource(R.drawable.dialog_list_item_bottom);
            } else {
                textView.setBackgroundResource(R.drawable.dialog_list_item_middle);
            }
            textView.setText((CharSequence) items.get(position));
            return v;
        }
    }
}
