/*
 * A settings screen with two rows: one opens server settings, and the other shows a single-choice
 * dialog for automatic download of installer packages. bindDataAndSetListeners reads the stored
 * choice, and the dialog marks it as checked. AutoDownloadOptionListener handles the pick.
 */
package im.xinda.youdu.activities;

import android.view.View;
import android.widget.LinearLayout;

import im.xinda.youdu.R;
import im.xinda.youdu.dialog.OptionListDialog;
import im.xinda.youdu.navigation.Navigator;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.BaseActivity.NavigationIcon;

import java.util.ArrayList;
import java.util.List;

public class GeneralSettingActivity extends BaseActivity implements
		View.OnClickListener {


	int upgradeOption=0;
	List options = new ArrayList();
	@Override
	public String getTag() {
		return null;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.general_setting);
	}

	@Override
	public void setToolbar() {
		setToolbar("通用",
				NavigationIcon.BACK);
	}

	@Override
	public void findViewIds() {
		
		LinearLayout ll_server_setting = (LinearLayout) securityFindViewById(R.id.ll_server_setting);
		LinearLayout ll_auto_download = (LinearLayout) securityFindViewById(R.id.ll_auto_download);
		
		
		ll_auto_download.setOnClickListener(this);
		ll_server_setting.setOnClickListener(this);
	}

	@Override
	public void bindDataAndSetListeners() {
		// upgradeOption is used as a list index: 0 maps to the first option added below and 1 to
		// the second.
		upgradeOption=ModelLocator.getModelMgr().getDataManager().getUpgradeSqliteManager().getUpgradeOption();
		options.add("仅WIFI");
		options.add("从不");
	}

	@Override
	public void setPart() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_server_setting:
			Navigator.gotoServerSetting(this);
			break;
		case R.id.ll_auto_download:
			
			// The dialog gets the stored position as its checked item and a single cancel button.
			OptionListDialog dialog=new OptionListDialog(this, options);
			dialog.setTitle("自动下载安装包").setOneButton("取消");
			
			dialog.setCheckedPos(upgradeOption);
			dialog.setOnItemClickListener(new AutoDownloadOptionListener(this));
			dialog.show();
			break;
		}
	}

}
