/*
 * Lets the user choose a chat font size with a seek bar and previews it on three sample text
 * messages. initSecondaryIfOvermuch builds the samples, reads the saved mode from the setting
 * model and applies it to the bar and adapter. Each seek bar change saves the new mode at once,
 * updates the label from fontSizeNames and applies the mode again.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.ui.adapter.TextMessageAdapter;

import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

public class FontSettingActivity extends BaseActivity {

    private SeekBar fontSeekBar;
    private ListView messageList;

    private TextMessageAdapter adapter;
    TextView fontSizeLabel;
    String[] fontSizeNames;
    /**
     * Serves as both the seek bar progress and an index into fontSizeNames, so the bar's maximum
     * must not go past the array's last index.
     */
    int fontSizeMode = 0;

    /**
     * Detaching and reattaching the adapter makes the ListView rebuild every row, so rows already
     * on screen also take the new size.
     */
    private void applyFontSize(int fontSizeMode) {
        adapter.applyFontSizeMode(fontSizeMode);
        messageList.setAdapter(null);
        messageList.setAdapter(adapter);
    }

    @Override
    public void findViewsId() {
        fontSeekBar = (SeekBar) findViewById(R.id.font_seekBar);
        messageList = (ListView) findViewById(R.id.message_list);
        fontSizeLabel = (TextView) findViewById(R.id.fontSizeLabel);
        fontSizeNames = getResources().getStringArray(R.array.fontSizeNames);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_font_setting;
    }

    @Override
    public void initSecondaryIfOvermuch() {
        // Three fixed samples of type 0, all marked as sent: id 1 from the current user, and ids 2
        // and 3 from sender 0 as received messages.
        List messageInfos = new ArrayList<>();
        ChatMsgInfo msg = new ChatMsgInfo();
        msg.setMsgType(0);
        msg.setIsMine(true);
        msg.setMsgState(MessageInfo.MsgState.MSG_SUCC.getValue());
        msg.setMsgId(1);
        msg.setSender(YDLoginModel.getGid());
        msg.getUiTextInfo().setContent(getString(R.string.tx_font_set_sample_dialogue1));

        ChatMsgInfo msg1 = new ChatMsgInfo();
        msg1.setMsgType(0);
        msg1.setIsMine(false);
        msg1.setSender(0);
        msg1.setMsgState(MessageInfo.MsgState.MSG_SUCC.getValue());
        msg1.setMsgId(2);
        msg1.getUiTextInfo().setContent(getString(R.string.tx_font_set_sample_dialogue2));

        ChatMsgInfo msg2 = new ChatMsgInfo();
        msg2.setMsgType(0);
        msg2.setIsMine(false);
        msg2.setSender(0);
        msg2.setMsgState(MessageInfo.MsgState.MSG_SUCC.getValue());
        msg2.setMsgId(3);
        msg2.getUiTextInfo().setContent(getString(R.string.tx_font_set_sample_dialogue3));

        messageInfos.add(msg);
        messageInfos.add(msg1);
        messageInfos.add(msg2);
        adapter = new TextMessageAdapter(this, messageInfos);
        messageList.setAdapter(adapter);
        // The stored mode sets both the bar position and the adapter, so the preview matches the
        // saved setting when the screen opens.
        fontSizeMode = YDApiClient.INSTANCE.getModelManager().getSettingModel().getChatFontSizeMode();
        fontSeekBar.setProgress(fontSizeMode);
        applyFontSize(fontSizeMode);
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getString(R.string.tx_set_font);
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void loadDataAndBindListeners() {
        fontSizeLabel.setText(fontSizeNames[fontSizeMode]);

        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Every change, including each step of a drag, is saved to settings straight away.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fontSizeMode = progress;
                fontSizeLabel.setText(fontSizeNames[progress]);
                YDApiClient.INSTANCE.getModelManager().getSettingModel().setChatFontSizeMode(fontSizeMode);
                applyFontSize(fontSizeMode);
            }
        });
    }

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }
}
