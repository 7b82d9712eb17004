/*
 * Lists enterprise accounts, one row per element of an untyped ArrayList, and each element is cast
 * to EntAccount when its row is bound. getView reuses rows through a view holder kept in the row's
 * tag and fills the row's two text views. It also attaches a click handler that passes the row
 * position to the OnItemClickListener as a string. The adapter keeps the list reference it is
 * given and does not make its own copy.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xinda.youdu.jgapi.EntAccount;
import im.xinda.youdu.ui.activities.LoginActivity;

import java.util.ArrayList;

import im.xinda.youdu.R;

/**
 * 类描述：选择企业账号适配器。
 */
public class EntAccountAdapter extends BaseAdapter {
    private Context context;
    private ArrayList accounts;
    private OnItemClickListener listener;

    public EntAccountAdapter(Context context, ArrayList accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    /**
     * The position is sent as decimal text, so row 2 arrives as "2"; if no listener is set, the
     * click is dropped.
     */
    private void dispatchItemClick(int position, View view) {
        if (listener != null) {
            listener.onItemClick(position + "");
        }
    }

    /**
     * This only swaps the reference; rows show the new list the next time the list view asks for
     * them, such as after notifyDataSetChanged.
     */
    public void setData(ArrayList accounts) {
        this.accounts = accounts;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntAccountViewHolder vh;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.ent_account_item, null);
            vh = new EntAccountViewHolder();
            vh.nameView = (TextView) convertView.findViewById(R.id.ent_account_name);
            vh.entNameView = (TextView) convertView.findViewById(R.id.ent_account_ent_name);
            vh.clickLayout = (LinearLayout) convertView.findViewById(R.id.ent_account_layout);
            convertView.setTag(vh);
        } else {
            vh = (EntAccountViewHolder) convertView.getTag();
        }

        // The handler is set on every bind, not only when the row is inflated, so a recycled row
        // reports the position it now shows.
        vh.clickLayout.setOnClickListener(v -> {
            dispatchItemClick(position, v);
        });
        vh.nameView.setText(((EntAccount) accounts.get(position)).getEntName());
        vh.entNameView.setText(LoginActivity.getEntName((EntAccount) accounts.get(position)));

        return convertView;
    }

    class EntAccountViewHolder {
        TextView nameView;
        TextView entNameView;
        LinearLayout clickLayout;
    }
}
