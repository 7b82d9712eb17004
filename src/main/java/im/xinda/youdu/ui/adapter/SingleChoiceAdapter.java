/*
 * Renders a list of strings with a check mark on the row at selectedPosition and a divider under
 * every row but the last. A row click reads its position from a view tag. It then moves the check
 * mark by editing the on-screen rows directly, instead of rebinding the list, updates
 * selectedPosition, and reports the position to the listener as a string. setSelectedPosition is
 * the path for outside callers and redraws through notifyDataSetChanged.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import im.xinda.youdu.R;

public class SingleChoiceAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * This is the index into items of the checked row; a value outside 0..size-1 leaves every row
     * unchecked.
     */
    private int selectedPosition;
    private ArrayList items;
    private OnItemClickListener listener;

    public SingleChoiceAdapter(Context context, ArrayList data, int selectedPosition) {
        this.context = context;
        this.items = data;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public String getItem(int position) {
        return (String) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 外层调用，设置item选择
     *
     * @param selectedPosition
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChoiceViewHolder vh;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.single_choice_item, null);
            vh = new ChoiceViewHolder();
            vh.checkIcon = convertView.findViewById(R.id.single_choice_check);
            vh.divider = convertView.findViewById(R.id.single_choice_divider);
            vh.textView = (TextView) convertView.findViewById(R.id.single_choice_text);
            vh.clickLayout = convertView.findViewById(R.id.single_choice_layout);
            convertView.setTag(vh);
        } else {
            vh = (ChoiceViewHolder) convertView.getTag();
        }

        vh.checkIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
        vh.textView.setText((CharSequence) items.get(position));
        // With three items, rows 0 and 1 show a divider and row 2 does not.
        vh.divider.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);

        vh.clickLayout.setOnClickListener(this);
        // The position is stored under a resource-id key and refreshed on each bind, so a click on
        // a recycled row reads the position it currently shows.
        vh.clickLayout.setTag(R.id.single_choice_position, position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.single_choice_layout) {
            int position = (int) v.getTag(R.id.single_choice_position);
            updateSelection(v, position);
            // The listener fires even when the clicked row was already selected, and it receives
            // the unchanged position.
            if (null != listener) {
                listener.onItemClick(selectedPosition + "");
            }
        }
    }

    private void updateSelection(View v, int position) {
        if (position == selectedPosition) {
            return;
        }

        // This requires the click layout's grandparent to be the ListView, meaning the row root is
        // a direct child of it; otherwise the cast throws.
        ListView parent = (ListView) v.getParent().getParent();
        //--remove selected one
        int count = parent.getChildCount();
        LinearLayout itemLayout;
        // Only visible children are scanned. If the old selection is scrolled off screen, nothing
        // is unchecked here, and getView later draws that row unchecked from the new
        // selectedPosition.
        for (int i = 0; i < count; i++) {
            itemLayout = (LinearLayout) parent.getChildAt(i).findViewById(R.id.single_choice_layout);
            if ((int) itemLayout.getTag(R.id.single_choice_position) == selectedPosition) {
                setCheckedIcon(itemLayout, false);
                break;
            }
        }

        //--set checked
        setCheckedIcon(v, true);
        // selectedPosition is updated after the scan because the scan matches rows against the old
        // value.
        selectedPosition = position;
    }

    private void setCheckedIcon(View v, boolean checked) {
        v.findViewById(R.id.single_choice_check).setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }

    public class ChoiceViewHolder {
        ImageView checkIcon;
        TextView textView;
        View divider;
        LinearLayout clickLayout;
    }

}
