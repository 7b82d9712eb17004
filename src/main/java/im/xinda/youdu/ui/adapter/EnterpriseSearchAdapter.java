/*
 * Shows server search results held in a fastjson JSONArray, where each element is an object with
 * "name" and "buin" string fields. getView reuses or inflates a row, then writes the name and a
 * label-prefixed buin. A click on a row hands that row's JSON object back to the hosting search
 * activity.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.ui.activities.EnterpriseServerInfoSearchActivity;

import im.xinda.youdu.R;

/**
 * 类描述：服务器搜索列表。
 **/
public class EnterpriseSearchAdapter extends BaseAdapter {
    private Context context;
    private JSONArray data;

    public EnterpriseSearchAdapter(Context context, JSONArray data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return data.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(context, R.layout.enterprise_search_item, null);
        }
        TextView ent_name = (TextView) view.findViewById(R.id.enterprise_name);
        ent_name.setText(data.getJSONObject(position).getString("name"));
        TextView buin = (TextView) view.findViewById(R.id.enterprise_buin);
        buin.setText(ResourceUtils.getFormattedString(R.string.buin_label) + data.getJSONObject(position).getString("buin"));
        view.setOnClickListener(v -> {
            onEnterpriseClick(position, v);
        });
        return view;
    }

    /**
     * The adapter's context must be an EnterpriseServerInfoSearchActivity, or this cast throws
     * ClassCastException on the first click.
     */
    private void onEnterpriseClick(int position, View view) {
        ((EnterpriseServerInfoSearchActivity) context).onTouch(data.getJSONObject(position));
    }
}
