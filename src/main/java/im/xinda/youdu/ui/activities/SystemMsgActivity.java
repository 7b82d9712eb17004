/*
 * Shows one system message, taken from the intent extras title, content, time and type, as the
 * only row of a chat list. handleIntent stores the extras, initSetting picks the toolbar title
 * from type, findViewsId builds the header row and loadDataAndBindListeners fills it, so the
 * fields must be set before views are bound. Long-pressing the row opens a one-item dialog that
 * copies the content text.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.SpannableStringParser;
import im.xinda.youdu.ui.dialog.ListDialog;

import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

public class SystemMsgActivity extends BaseActivity implements View.OnLongClickListener {
    private Context context = this;
    private TextView titleView;
    private TextView contentView;
    private TextView timeView;
    private String title;
    private String content;
    private String time;
    private int type;

    private ListView listView;

    @Override
    public boolean handleIntent(Intent intent) {
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        time = intent.getStringExtra("time");
        // A missing type reads as 0, which selects the first toolbar title in initSetting; any
        // other value selects the second.
        type = intent.getIntExtra("type", 0);
        return false;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getString(type == 0 ? R.string.application_switch_border : R.string.contacts_newfriends);
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_systemmsgshowactivity;
    }

    @Override
    public void findViewsId() {
        View headView;
        // The chat layout's bottom bar is hidden because this screen takes no input.
        findViewById(R.id.bottomLayout).setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.chatMsgList);

        LayoutInflater inflater = LayoutInflater.from(this);
        headView = (LinearLayout) inflater.inflate(R.layout.item_systemmsgshow, null);

        titleView = (TextView) headView.findViewById(R.id.tvtitle);
        contentView = (TextView) headView.findViewById(R.id.tvcontent);
        timeView = (TextView) headView.findViewById(R.id.tvtime);

        // With a header and a null adapter, the header is the list's only row.
        listView.addHeaderView(headView);
        listView.setAdapter(null);
        headView.setOnLongClickListener(this);
        // Both views get the listener, so a long press on the content text or elsewhere in the
        // header opens the copy dialog.
        contentView.setOnLongClickListener(this);
    }

    @Override
    public void loadDataAndBindListeners() {

        // The builder starts as the raw title and SpannableStringParser adds spans to it in place;
        // that builder is what gets shown.
        SpannableStringBuilder sp = new SpannableStringBuilder(title);
        SpannableStringParser sp1 = new SpannableStringParser();
        sp1.parse(context, title, sp);
        titleView.setText(sp);
        JSONArray textArray = null;
        // When content is null or is not a JSON array, the error is logged and getSystemText
        // receives a null array.
        try {
            if (content != null)
                textArray = JSON.parseArray(content);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        contentView.setText(UIModel.getSystemText(this, textArray));
        // LinkMovementMethod lets spans in the system text respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());


        timeView.setText(time);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and with no break control still reaches the superclass call
        // below.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void handleDialogOption(ListDialog dialog, String select) {
        // A "/out_side" selection returns before dismiss, leaving the dialog as it is.
        if (select.equals("/out_side")) {
            return;
        }
        dialog.dismiss();
        if (select.equals(getString(R.string.chat_list_popup_copy))) {
            ClipboardManager cb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // toString drops the spans, so plain text is copied.
            cb.setText(contentView.getText().toString());
            showHint(getString(R.string.longclick_copy_success), true);
        }
    }


    @Override
    public boolean onLongClick(View v) {
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.chat_list_popup_copy));
        ListDialog dialog = new ListDialog(context, items);
        dialog.setItemClickListener(select -> this.handleDialogOption(dialog, select));
        dialog.show();
        // Returning true consumes the long press.
        return true;
    }

    @Override
    public void initSecondaryIfOvermuch() {

    }
}
