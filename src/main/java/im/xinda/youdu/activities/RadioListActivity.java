/*
 * Shows a single-choice list taken from the intent and reports the chosen index. With type 0 each
 * item tap calls onSave, which sets the selected position as the result. With type 1 a toolbar
 * save button instead sends the choice as the user's gender to updateUserInfo and finishes only
 * when the result code is 0. handleIntent must run first, since the title bar and adapter read the
 * title, items, position and type it stores.
 */
package im.xinda.youdu.activities;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.R;
import im.xinda.youdu.a.ItemClickListener;
import im.xinda.youdu.a.RadioAdapter;
import im.xinda.youdu.b.BaseDialog;
import im.xinda.youdu.b.MessageDialog;
import im.xinda.youdu.model.Callback;
import im.xinda.youdu.model.CurrentUser;
import im.xinda.youdu.model.ModelFacade;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.widget.ColorGradButton;
import im.xinda.youdu.widget.LoadingDialog;

import java.util.ArrayList;

public class RadioListActivity extends BaseActivity{
	private Context context = this;
	private ListView listView;
	private RadioAdapter adapter;
	private ArrayList<String> items;
	private int type;
	private LoadingDialog loadingDialog;
	private String title;
	private int selectedPosition;
	
	@Override
	public boolean handleIntent(Intent intent) {
		selectedPosition = intent.getIntExtra("position", 0);
		// Unchecked cast of the serialized list; if the extra is absent the adapter receives null.
		items = (ArrayList<String>) intent.getSerializableExtra("list");
		title = intent.getStringExtra("title");
		type = intent.getIntExtra("type", 0);
		return false;
	}
	
	@Override
	public int getContentViewId() {
		return R.layout.activity_radio_list;
	}

	@Override
	public void initSetting(TitleBarConfig config) {
		config.showTitle = false;
		config.title = title;
		config.navigationIcon = NavigationIcon.BACK;
	}

	@Override
	public void findViewIds() {
		listView = (ListView) findViewById(R.id.listView);
	}

	@Override
	public void bindDataAndSetListeners() {
		// selectedPosition, defaulting to 0, is the row shown as chosen when the list opens.
		adapter = new RadioAdapter(this, items,selectedPosition);
		// Only type 0 reacts to item taps; type 1 waits for the save button created in
		// onCreateOptionsMenu.
		if(type==0){
			adapter.setOnItemClickListener(new ItemClickListener() {
				
				@Override
				public void onItemClick(String item) {
					onSave();
				}
			});
		}
		listView.setAdapter(adapter);
	}

	@Override
	public void setPart() {

	}
	
	public void onSave() {
		Intent intent = new Intent();
    	// Sends whatever the adapter currently marks as selected. The activity closes only when
    	// the title contains 服务器; for other titles it stays open, and each later tap replaces the
    	// result.
    	intent.putExtra("position", adapter.getSelectPosition());
    	setResult(RESULT_OK, intent);
    	if(title.contains("服务器")){
    		this.finish();
    	}
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(type ==1){
        	// The save button exists only for type 1, so other types show no menu items from this
        	// inflation.
        	getMenuInflater().inflate(R.menu.menu_album, menu);
			final ColorGradButton sendButton = (ColorGradButton) menu.findItem(R.id.album_send)
					.getActionView().findViewById(R.id.toolbar_text_button);
			sendButton.setText("保存");
			sendButton.setEnabled(true);
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadingDialog == null)
						loadingDialog = new LoadingDialog(context);
					loadingDialog.show("正在加载...");
					JSONObject params = new JSONObject();
					params.put("gid", CurrentUser.getGid());
					// The list index is sent directly as the gender value; for example, choosing
					// the second row sends 1.
					params.put("gender", adapter.getSelectPosition());
					ModelFacade.getModelMgr().getOrgModel().updateUserInfo(params,new Callback<Integer>() {
										@Override
										public void onFinished(Integer t) {
											if (loadingDialog != null)
												loadingDialog.dismiss();
											// Result 0 sets RESULT_OK and finishes. 1045, 1044 and
											// 404 each map to a fixed hint, and any other code is
											// shown inside a generic failure message.
											if (t == 0) {
												setResult(RESULT_OK);
												RadioListActivity.this.finish();
												return;
											} else if (t == 1045) {
												showHintDialog("管理员已禁止修改个人资料");
											} else if (t == 1044) {
												showHintDialog("目前有度即时通和RTX处于并行状态，无法修改个人资料，请联系您的系统管理员获取更多信息。");
											} else if (t == 404) {
												showHintDialog("当前服务器版本低，请联系管理员升级服务器");
											} else {
                                                showHintDialog("修改" + title + "失败，请稍后重试，错误码："+t);
                                            }
										}
									});
				}
			});
    	}
        return super.onCreateOptionsMenu(menu);
    }
	
	private void showHintDialog(String hint) {
		BaseDialog dialog = new MessageDialog(context).setContent(hint)
				.setOneButton("知道了").setTitle("提示");
		// Not cancelable, so the hint stays until its single button is pressed.
		dialog.setCancelable(false);
		dialog.show();
	}
}
