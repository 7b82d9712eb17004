/*
 * Shows one system message whose title, content and time arrive as intent extras, placed as the
 * header view of an otherwise empty list. The content extra is parsed as a JSON array and turned
 * into display text by ChatMsgConverter.getSystemText. bindDataAndSetListeners writes into the
 * text views that findViewIds inflates, so it relies on findViewIds having run first. A long press
 * on the header or on the content opens a one-item popup that copies the shown content text to the
 * clipboard.
 */
package im.xinda.youdu.activities;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.dialog.ListPopupDialog;
import im.xinda.youdu.model.ChatMsgConverter;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.BaseActivity.NavigationIcon;
import im.xinda.youdu.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SystemMsgActivity extends BaseActivity implements View.OnLongClickListener {
    private String title;
    private String content;
    private String time;
    private TextView titleView;
    TextView contentView;
    private TextView timeView;
    private ListView listView;
    Context context = this;

    @Override
    public String getTag() {
        return SystemMsgActivity.class.getSimpleName();
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_single_listview);
    }

    @Override
    public void setToolbar() {
        setToolbar("系统消息详情", NavigationIcon.BACK);
    }

    @Override
    public void findViewIds() {
        listView = (ListView) findViewById(R.id.activity_listview);
        // Inflated with no parent, so it is only attached to the screen through addHeaderView
        // below.
        LinearLayout v = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_systemmsg, null);
        titleView = (TextView) v.findViewById(R.id.system_msg_title);
        contentView = (TextView) v.findViewById(R.id.system_msg_content);
        timeView = (TextView) v.findViewById(R.id.system_time);
        ((RelativeLayout) findViewById(R.id.bottom_ll)).setVisibility(View.GONE);
        listView.addHeaderView(v);
        // The header is added before the adapter is set. With a null adapter the list holds only
        // the header.
        listView.setAdapter(null);
        // Both the header and the content text get the listener, so a long press on either one
        // opens the copy popup.
        v.setOnLongClickListener(this);
        contentView.setOnLongClickListener(this);
    }

    @Override
    public void bindDataAndSetListeners() {
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        time = getIntent().getStringExtra("time");
        titleView.setText(title);
        JSONArray ja = null;
        try {
            // A missing extra skips parsing and leaves ja null. Invalid JSON lands in the catch
            // and also leaves ja null.
            if (content != null) ja = new JSONArray(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getSystemText receives null whenever the content was missing or could not be parsed.
        contentView.setText(ChatMsgConverter.getSystemText(this, ja));
        // Makes clickable spans in the converted text respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        timeView.setText(time);
    }

    @Override
    public void setPart() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // The home button finishes the screen and still falls through to the superclass, like
        // every other item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onLongClick(View v) {
        List<String> list = new ArrayList<String>();
        list.add("复制");
        // Declared final so the item listener can dismiss the same dialog it belongs to.
        final ListPopupDialog erd = new ListPopupDialog(context, list);
        erd.setOnItemClickListener(new ListPopupDialog.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Copies the converted text shown in contentView, not the raw JSON extra.
                        CommonUtils.copyToClipboard(context, "消息内容", contentView.getText().toString());
                        break;
                    default:
                        break;
                }
                erd.dismiss();
            }
        });
        erd.show();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
