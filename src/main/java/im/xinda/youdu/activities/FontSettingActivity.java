package im.xinda.youdu.activities;

import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.adapter.FontPreviewAdapter;
import im.xinda.youdu.datastructure.tables.MessageInfo.MsgState;
import im.xinda.youdu.item.ChatMsgInfo;
import im.xinda.youdu.model.AccountManager;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the chat font size with a slider and previews it on three sample chat
 * messages.
 */
public class FontSettingActivity extends BaseActivity {

	private SeekBar seekBar;
	private ListView previewList;
	private FontPreviewAdapter previewAdapter;
	TextView fontDescriptionText;

	/**
	 * Index of the chosen size; it picks the text from fontSizeDescriptions, so it must stay
	 * within that array's length.
	 */
	int fontSizeMode = 0;
	String[] descriptions;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_font_setting);
	}

	@Override
	public void setToolbar() {
		setToolbar(getResources().getString(R.string.chatFontSize), NavigationIcon.BACK);
	}

	@Override
	public String getTag() {
		return "FontSettingActivity";
	}

	@Override
	public void findViewIds() {

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		previewList = (ListView) findViewById(R.id.listView);
		fontDescriptionText = (TextView) findViewById(R.id.tvFontDescription);

		descriptions = getResources().getStringArray(R.array.fontSizeDescriptions);
	}

	@Override
	public void bindDataAndSetListeners() {

		fontDescriptionText.setText(descriptions[fontSizeMode]);
		seekBar.setOnSeekBarChangeListener(new FontSeekBarListener(this));
	}

	@Override
	public void setPart() {
		// Three sample text messages for the preview: the first is marked as the user's own and
		// sent from the last account's gid, and the other two come from sender 0. All three are in
		// the success state.
		List<ChatMsgInfo> msgList = new ArrayList<ChatMsgInfo>();

		ChatMsgInfo msg1 = new ChatMsgInfo();
		msg1.setMsgType(0);
		msg1.setIsMine(true);
		msg1.setMsgState(MsgState.MSG_SUCC.getValue());
		msg1.setMsgId(1L);
		msg1.setSender(AccountManager.getInstance().getLastAccountInfo().GetGid());
		msg1.getUiTextInfo().setContent("预览字体大小");

		ChatMsgInfo msg2 = new ChatMsgInfo();
		msg2.setMsgType(0);
		msg2.setIsMine(false);
		msg2.setSender(0L);
		msg2.setMsgState(MsgState.MSG_SUCC.getValue());
		msg2.setMsgId(2L);
		msg2.getUiTextInfo().setContent("拖动下面的滑块,可以设置字体的大小");

		ChatMsgInfo msg3 = new ChatMsgInfo();
		msg3.setMsgType(0);
		msg3.setIsMine(false);
		msg3.setSender(0L);
		msg3.setMsgState(MsgState.MSG_SUCC.getValue());
		msg3.setMsgId(3L);
		msg3.getUiTextInfo().setContent("设置后，会改变聊天内容里的字体大小,如果在使用过程中存在问题或意见可反馈给有度团队");

		msgList.add(msg1);
		msgList.add(msg2);
		msgList.add(msg3);

		previewAdapter = new FontPreviewAdapter(this, msgList);
		previewList.setAdapter(previewAdapter);

		// The stored mode is applied to both the slider and the preview, so the screen opens at
		// the saved size.
		fontSizeMode = ModelLocator.getModelMgr().getSettingModel().getChatFontSizeMode();
		// Slider progress is the mode itself, so each slider position maps to exactly one size
		// mode.
		seekBar.setProgress(fontSizeMode);

		applyFontSize(fontSizeMode);
	}

	/**
	 * Sets the index on the adapter and then notifies it, so the visible rows are rebound at the
	 * new size.
	 */
	private void applyFontSize(int index) {
		previewAdapter.setFontSize(index);
		previewAdapter.notifyDataSetChanged();
	}

}
