/*
 * Lets the user pick one of four name-display modes, numbered 1 to 4, and ticks the chosen row.
 * Each row previews the account's own user info as getOrgDisplayName renders it in that mode.
 * setPart loads the stored mode, and a click or a post under NOTIFICATIONAME_ORGNAME_PREFERENCE
 * sends a mode to setOptionView. setOptionView redraws the ticks, stores the mode and sets it as
 * the activity result. A click also saves the mode through the setting model. onDestroy posts the
 * final value under NOTIFICATION_SET_ORGNAME_PREFERENCE.
 */
package im.xinda.youdu.activities;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.account.YdAccountInfo;
import im.xinda.youdu.datastructure.tables.UserInfo;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.ChatMsgConverter;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.BaseActivity;

public class OrgNamePreferedActivity extends BaseActivity implements View.OnClickListener {

	private ImageView nameIcon;
	private ImageView accountIcon;

	private ImageView nameOnlyIcon;
	private ImageView accountOnlyIcon;
	private ListView optionListView;
	private View headerView;
	private TextView nameText;
	private TextView accountText;

	private TextView accountOnlyText;
	private TextView nameOnlyText;

	private final String notificationName = "NOTIFICATIONAME_ORGNAME_PREFERENCE";
	private int orgNamePreference = 0;

	@Override
	public void setContentView() {
		// Scans this activity for its @NotificationHandler methods so that setOptionView receives
		// posted modes.
		NotificationCenter.scanHandlers(this);
		setContentView(R.layout.activity_orgname_preference);
	}

	@Override
	public String getTag() {
		return "OrgNamePreferedActivity";
	}

	@Override
	public void setToolbar() {
		setToolbar(this.getResources().getString(R.string.orgNamePreference), NavigationIcon.BACK);
	}

	@Override
	public void findViewIds() {
		optionListView = (ListView) findViewById(R.id.listView);
		headerView = LayoutInflater.from(this).inflate(R.layout.font_setting_options, null);
		accountOnlyIcon = (ImageView) headerView.findViewById(R.id.ivAccountOnlyPrefered);
		nameIcon = (ImageView) headerView.findViewById(R.id.ivNamePrefered);
		
		nameOnlyIcon = (ImageView) headerView.findViewById(R.id.ivNameOnlyPrefered); 
		accountIcon = (ImageView) headerView.findViewById(R.id.ivAccountPrefered);
        
		accountOnlyText = (TextView) headerView.findViewById(R.id.tvAccountOnlyPrefered);
		accountText = (TextView) headerView.findViewById(R.id.tvAccountPrefered);
		nameText = (TextView) headerView.findViewById(R.id.tvNamePrefered);
		nameOnlyText = (TextView) headerView.findViewById(R.id.tvNameOnlyPrefered);
	}

	@Override
	public void bindDataAndSetListeners() {
		headerView.findViewById(R.id.llAccountOnlyPrefered).setOnClickListener(this);
		headerView.findViewById(R.id.llNameOnlyPrefered).setOnClickListener(this);
		headerView.findViewById(R.id.llNamePreference).setOnClickListener(this);
		headerView.findViewById(R.id.llAccountPreference).setOnClickListener(this);

		YdAccountInfo ydAccountInfo = ModelLocator.getModelMgr().getYdAccountInfo();
		// Looks up the user info for the account's gid, so each row previews that user's name in
		// its mode.
		UserInfo userInfo = ModelLocator.getModelMgr().getOrgModel().findUserInfo(ydAccountInfo.getGid());

		// The mode numbers match the ones onClick stores for each row: 2 account, 4 account only,
		// 1 name, 3 name only.
		accountText.setText(ChatMsgConverter.getOrgDisplayName(userInfo, 2));
		accountOnlyText.setText(ChatMsgConverter.getOrgDisplayName(userInfo, 4));
		nameText.setText(ChatMsgConverter.getOrgDisplayName(userInfo, 1));
		nameOnlyText.setText(ChatMsgConverter.getOrgDisplayName(userInfo, 3));

		// The header is added before setAdapter, and the null adapter leaves only the header row
		// visible.
		optionListView.addHeaderView(headerView);
		optionListView.setAdapter(null);
	}

	@Override
	public void setPart() {
		orgNamePreference = ModelLocator.getModelMgr().getDataManager().getSettingDataManager().getOrgNamePreference();
		setOptionView(orgNamePreference);
	}

	@NotificationHandler(name = "NOTIFICATIONAME_ORGNAME_PREFERENCE")
	private void setOptionView(int which) {
		// Clearing all four icons first leaves at most one tick. A value outside 1 to 4, including
		// 0, leaves none ticked.
		accountIcon.setImageBitmap(null);
		nameOnlyIcon.setImageBitmap(null);
		nameIcon.setImageBitmap(null);
		accountOnlyIcon.setImageBitmap(null);
		
		switch (which) {
		case 2: {
            accountIcon.setImageResource(R.drawable.tick);
        }break;
		case	1:{
			
			nameIcon.setImageResource(R.drawable.tick);
		}
		break	;
		case 3:{
		
			nameOnlyIcon.setImageResource(R.drawable.tick);
		}break;
		case 4 :{
			
			accountOnlyIcon.setImageResource(R.drawable.tick);
		}break;
		default:
			
			  break;
		}
		// Reports the field, which is kept in step with which for every caller.
		orgNamePreference = which;
		sendResult();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		 case R.id.llNamePreference:{
			 // Example: tapping this row sets 1, ticks nameIcon, puts kOrgNamePreference = 1 into
			 // the result, then setOrgNameMode(1) saves it.
			 orgNamePreference = 1;
			  
			  setOptionView(orgNamePreference);
			  ModelLocator.getModelMgr().getSettingModel().setOrgNameMode(orgNamePreference);
			  
		 }break;

		 case R.id.llAccountPreference:{
			 
			  orgNamePreference = 2;
			  setOptionView(orgNamePreference); 
			  ModelLocator.getModelMgr().getSettingModel().setOrgNameMode(orgNamePreference);
		  }
		 break;
		 case R.id.llNameOnlyPrefered :{
			 
			 
			  orgNamePreference = 3;
			  setOptionView(orgNamePreference); 
			  ModelLocator.getModelMgr().getSettingModel().setOrgNameMode(orgNamePreference);
			 
		 }
		 break;
		 case R.id.llAccountOnlyPrefered:{
			 
			 
			  orgNamePreference = 4;
			  setOptionView(orgNamePreference); 
			  ModelLocator.getModelMgr().getSettingModel().setOrgNameMode(orgNamePreference);
		 }break;
		}
	}

	protected void sendResult(){
		// 0 means no mode was chosen, so no result is set and the caller gets the default
		// RESULT_CANCELED.
		if(orgNamePreference != 0){
			Intent result = new Intent();  
			result.putExtra("kOrgNamePreference", orgNamePreference);  

			setResult(RESULT_OK, result);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Posts the last value before the superclass teardown; this can be 0 if no mode was ever
		// set.
		NotificationCenter.post("NOTIFICATION_SET_ORGNAME_PREFERENCE", orgNamePreference);
		
		super.onDestroy();
	}
	
	

}
