/*
 * Lets the user choose between a cloud setup, identified by a numeric buin, and an enterprise
 * server with an address, an optional intranet address and a port. The chosen setting is stored
 * through YDLoginModel, and the app then logs out. loadServerSetting reads the stored ServerInfo
 * when the intent arrives. refreshFormFields then rebuilds the form for the current serverType and
 * records which form index holds each field. Every text change runs updateButton, which enables
 * save and test only when isFormChanged finds a difference from the stored values. Saving or
 * resetting ends in doLogout, and the onLogoutResult notification opens the login screen after a
 * minimum delay.
 */
package im.xinda.youdu.ui.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.chat.view.PermissionHelper;
import app.chat.IntentNavigator;
import config.DeviceConfig;
import app.dialog.CountdownDialog;
import app.dialog.ListDialog;
import app.dialog.MessageDialog;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.DeviceUtils;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.ApiWrapper;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.storage.YDAccountInfo;
import im.xinda.youdu.sdk.utils.Utils;
import im.xinda.youdu.ui.widget.ColorGradButton;
import im.xinda.youdu.ui.widget.YDFormView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

public class ServerSettingActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
	/**
	 * TYPE_CLOUD and TYPE_ENTERPRISE are the values of serverType, and also of the "position"
	 * extra read back in onActivityResult.
	 */
	public static final int TYPE_CLOUD = 0;
	public static final int TYPE_ENTERPRISE = 1;
	private ListView listView;// 用与处理滑动后的键盘隐藏
	private LinearLayout typeRow;
	private LinearLayout supportRow;
	private TextView vpnStatusView;
	private TextView titleView;
	private YDFormView formView;
	private ColorGradButton saveButton;
	private ColorGradButton testButton;
	private LinearLayout enterpriseTypeRow;
	private LinearLayout contactRow;
	private LinearLayout hiddenRow;
	private LinearLayout enterpriseDeviceRow;
	private LinearLayout scanRow;

	/**
	 * These hold the positions of the fields inside formView and are assigned by the enterprise
	 * branch of refreshFormFields. The port is at index 1, or at index 2 when the intranet row is
	 * present; intranetFieldIndex is -1 without that row.
	 */
	private int serverFieldIndex;
	private int intranetFieldIndex;
	private int portFieldIndex;
	/**
	 * refreshFormFields sets this to true whenever the stored intranet is valid. After that, only
	 * onTipClick turns it off again.
	 */
	private boolean intranetEnabled = false;
	/**
	 * This is the index of the field that initSecondaryIfOvermuch focuses with the keyboard shown;
	 * -1 means no field. It is set when the field that needs input starts empty.
	 */
	private int focusFieldIndex = -1;

	private int serverType;
	private Context context = this;
	private ServerInfo serverInfo;
	/**
	 * This is the buin shown in the cloud form when it was built, or null. isFormChanged compares
	 * the typed text against it.
	 */
	private String cloudBuin;
	/**
	 * Enterprise mode is chosen at load, and the contact rows are shown, only while this file
	 * exists.
	 */
	private String qrCodePath = FileUtils.INTERNAL_FILE_PATH + "/Qrcode.jpg";
	/**
	 * This flag keeps showMoreMenu from opening a second list dialog. It is cleared on any item
	 * callback, including a tap outside the list.
	 */
	private boolean menuShowing = false;
	/**
	 * doLogout records this time so that onLogout can keep the loading dialog up for at least one
	 * second.
	 */
	private long logoutStartMillis;

	@Override
	public void findViewsId() {
		listView = (ListView) findViewById(R.id.setting_item_list);
		View header = View.inflate(this, R.layout.view_server_setting_header, null);
		View customerIcon = header.findViewById(R.id.img_service_icon);
		boolean customerServiceHidden = DeviceConfig.instance.isCustomerServiceHidden();
		customerIcon.setVisibility(customerServiceHidden ? View.INVISIBLE : View.VISIBLE);
		typeRow = (LinearLayout) header.findViewById(R.id.row_type);
		supportRow = (LinearLayout) header.findViewById(R.id.row_support);
		vpnStatusView = (TextView) header.findViewById(R.id.txt_vpn_status);
		titleView = (TextView) header.findViewById(R.id.tv_type);
		formView = (YDFormView) header.findViewById(R.id.ydformview);
		saveButton = (ColorGradButton) header.findViewById(R.id.save);
		testButton = (ColorGradButton) header.findViewById(R.id.test);
		enterpriseTypeRow = (LinearLayout) header.findViewById(R.id.row_enterprise_type);
		contactRow = (LinearLayout) header.findViewById(R.id.row_contact);
		hiddenRow = (LinearLayout) header.findViewById(R.id.row_hidden);
		enterpriseDeviceRow = (LinearLayout) header.findViewById(R.id.row_enterprise_device);
		scanRow = (LinearLayout) header.findViewById(R.id.row_scan);
		// The form and all rows sit in the header of a list that has no adapter. The list only
		// hosts them and hides the keyboard when touched.
		listView.addHeaderView(header);
		listView.setAdapter(null);
		listView.setBackgroundColor(colorOf(R.color.background_base));
		listView.setOnTouchListener(this::onListTouch);
	}

	@Override
	public void initSetting(ToolbarConfig config) {
		config.navigationIcon = NavigationIcon.BACK;
		config.title = getString(R.string.server_set);
	}

	@Override
	public boolean handleIntent(Intent intent) {
		// Only the stored setting is read here. refreshFormFields relies on the serverInfo and
		// serverType set by this call.
		loadServerSetting();
		return false;
	}

	/**
	 * Null or empty text gives 0. Any non-numeric text still makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private int parseIntOrZero(String raw) {
		if (raw == null || raw.length() <= 0) {
			return 0;
		}
		return Integer.parseInt(raw);
	}

	private void testConnection() {
		String server = formView.getItemText(serverFieldIndex);
		String portValue = formView.getItemText(portFieldIndex);
		// An empty port falls back to 7080, the same default that isFormChanged and save use.
		String port = portValue.length() == 0 ? "7080" : portValue;
		// No result is returned here. onDNSDetectResult closes the loading dialog that onClick
		// opened before this call.
		ApiWrapper.getInstance().detectIpAddress(server, Integer.parseInt(port));
	}

	private void copyDeviceId() {
		CountdownDialog dialog = new CountdownDialog(this);
		dialog.setTitle("设备标识");
		// The dialog listener receives the text of the clicked button. onDeviceIdAction copies the
		// id only when that text is the copy label.
		String ydId = DeviceUtils.getDeviceIdFromLocal(YDApiClient.INSTANCE.getContext());
		dialog.setContent(ydId)
				.setPositiveText(getString(R.string.copy_copy))
				.setListener(who -> onDeviceIdAction(ydId, who))
				.show();
	}

	private void loadServerSetting() {
		serverInfo = YDLoginModel.getInstance().getServerSetting();
		// Enterprise mode needs both a stored enterprise setting and the QR code file. Otherwise
		// the cloud form is shown, even for a stored enterprise server.
		serverType = (hasQrCodeFile() && serverInfo.isEnterprise()) ? TYPE_ENTERPRISE : TYPE_CLOUD;
	}

	/**
	 * This method rebuilds the form for serverType, fills it from serverInfo, and then sets row
	 * visibility, the buttons and the options menu. It reruns on every mode switch and intranet
	 * toggle, so the field indexes and focusFieldIndex are reassigned each time.
	 */
	private void refreshFormFields() {
		if (serverType == TYPE_CLOUD) {
			formView.setTitle(getString(R.string.server_setting_type_title));
			formView.setTip("");
			formView.setTipListener(null);
			List<YDFormView.FormItemInfo> fieldList = new ArrayList<>();
			fieldList.add(new YDFormView.FormItemInfo(getString(R.string.build_no),
					getString(R.string.input_build_no), 2, 9));
			formView.setFormItemInfoList(fieldList);
			// A stored cloud buin is shown as it is. For a setting that is neither cloud nor
			// enterprise, the buin is shown only when it equals the logged-in account's nonzero
			// buin. For example, a stored "123" with account buin 123 shows 123.
			String buin = null;
			if (serverInfo.isCloud()) {
				buin = serverInfo.buin;
			} else if (!serverInfo.isEnterprise()) {
				YDAccountInfo acc = YDApiClient.INSTANCE.getModelManager().getYdAccountInfo();
				int storedBuin = Integer.parseInt(serverInfo.buin);
				if (acc != null && 0 != acc.getBuin() && acc.getBuin() == storedBuin) {
					buin = acc.getBuin() + "";
				}
			}
			this.cloudBuin = buin;
			// When there is no buin, or the buin is "0", the field stays empty and is marked for
			// focus.
			if (buin == null || "0".equals(buin)) {
				focusFieldIndex = 0;
			} else {
				formView.getItemEditText(0).setText(buin);
			}
			testButton.setVisibility(View.GONE);
		} else {
			formView.setTitle(getString(R.string.server_setting_type_title));
			serverFieldIndex = 0;
			intranetFieldIndex = -1;
			portFieldIndex = 1;
			List<YDFormView.FormItemInfo> fieldList = new ArrayList<>();
			fieldList.add(new YDFormView.FormItemInfo(getString(R.string.enterprise_server_address),
					getString(R.string.please_input_server_or_ip_address)));
			// With the intranet row, the indexes become server 0, intranet 1 and port 2. Without
			// it they are server 0 and port 1.
			if (serverInfo.intranetValid() || intranetEnabled) {
				intranetFieldIndex = 1;
				portFieldIndex = 2;
				intranetEnabled = true;
				fieldList.add(new YDFormView.FormItemInfo(
						getString(R.string.intranet_ip_address_and_port),
						getString(R.string.please_input_server_or_ip_address)));
			}
			fieldList.add(new YDFormView.FormItemInfo(getString(R.string.port_hint), "7080", 2, 5));
			formView.setFormItemInfoList(fieldList);
			// Only a stored enterprise setting fills in the fields. Any other setting leaves them
			// empty and focuses the server field.
			if (serverInfo.isEnterprise()) {
				formView.getItemEditText(serverFieldIndex).setText(serverInfo.server);
				if (intranetEnabled) {
					formView.getItemEditText(intranetFieldIndex).setText(serverInfo.intranet);
				}
				formView.getItemEditText(portFieldIndex).setText(serverInfo.port);
			} else {
				focusFieldIndex = 0;
			}
			// The tip text offers to remove or to add the intranet field, depending on the current
			// state. Clicking it runs onTipClick.
			formView.setTip(getString(intranetEnabled ? R.string.unset_intranet : R.string.seting_intranet));
			formView.setTipListener(this::onTipClick);
			testButton.setVisibility(View.GONE);
		}
		formView.setOnItemImageClickListener(this::onFormImageClick);
		titleView.setText(getString(
				serverType == TYPE_CLOUD ? R.string.server_setting_title : R.string.enterprise_info));
		// The contact and hidden rows need enterprise mode, the QR code file, a stored enterprise
		// setting and a logged-in session.
		boolean showContact = serverType == TYPE_ENTERPRISE && hasQrCodeFile();
		showContact = showContact && serverInfo.isEnterprise();
		showContact = showContact && YDLoginModel.isAuthed();
		enterpriseTypeRow.setVisibility(serverType == TYPE_ENTERPRISE ? View.VISIBLE : View.GONE);
		scanRow.setVisibility(serverType == TYPE_ENTERPRISE ? View.VISIBLE : View.GONE);
		enterpriseDeviceRow.setVisibility(serverType == TYPE_ENTERPRISE ? View.VISIBLE : View.GONE);
		contactRow.setVisibility(showContact ? View.VISIBLE : View.GONE);
		hiddenRow.setVisibility(showContact ? View.VISIBLE : View.GONE);
		contactRow.setOnClickListener(this);
		scanRow.setOnClickListener(this);
		updateButton();
		// onCreateOptionsMenu adds the more menu only in enterprise mode, so the menu is rebuilt
		// after each refresh.
		invalidateOptionsMenu();
	}

	private boolean isFormChanged() {
		if (serverType == TYPE_CLOUD) {
			String buinStr = formView.getItemText(0);
			// In the cloud form, empty text, a zero buin or the buin already loaded counts as
			// unchanged. For example, with cloudBuin "123", the text "123" gives false and "124"
			// gives true.
			if (buinStr.length() <= 0) {
				return false;
			}
			int buin = parseIntOrZero(buinStr);
			if (buin == 0 || buinStr.equals(cloudBuin)) {
				return false;
			}
		} else {
			String server = formView.getItemText(serverFieldIndex);
			String intranet = intranetEnabled ? formView.getItemText(intranetFieldIndex) : "1";
			String portVal = formView.getItemText(portFieldIndex);
			String port = portVal.length() == 0 ? "7080" : portVal;
			// An empty server field counts as unchanged, unless the intranet field is shown and
			// holds text.
			if (server.length() <= 0 && (!intranetEnabled || intranet.length() <= 0)) {
				return false;
			}
			// It also counts as unchanged when server, port and, if shown, intranet all match
			// serverInfo. An empty port is compared as 7080.
			if (server.equals(serverInfo.server) && port.equals(serverInfo.port)
					&& (!intranetEnabled || intranet.equals(serverInfo.intranet))) {
				return false;
			}
		}
		return true;
	}

	private boolean hasQrCodeFile() {
		File qrCodeFile = new File(qrCodePath);
		return qrCodeFile.exists() && qrCodeFile.isFile();
	}

	private boolean onListTouch(View view, MotionEvent event) {
		// The keyboard is hidden through the first field's edit text. Returning false lets the
		// list still handle the touch.
		Utils.hideKeyboard(this, formView.getItemEditText(0).getEditText());
		return false;
	}

	private void onDeviceIdAction(String id, String which) {
		// Only the copy button copies the id; any other button text does nothing here.
		if (which.equals(getString(R.string.copy_copy))) {
			ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Label", id);
			cmb.setPrimaryClip(clip);
			showHint(getString(R.string.copy_hint), true);
		}
	}

	private void onTipClick(View view) {
		// Turning the intranet off while one is stored clears it and saves right away. A logged-in
		// user is then logged out, and the form is not refreshed.
		if (intranetEnabled && !StringUtils.isEmptyOrNull(serverInfo.intranet)) {
			serverInfo.intranet = "";
			YDLoginModel.getInstance().saveServerSetting(serverInfo, true);
			if (YDLoginModel.isAuthed()) {
				doLogout();
				return;
			}
		}
		intranetEnabled = !intranetEnabled;
		refreshFormFields();
	}

	private void onFormImageClick(int index) {
		// Only the icon of the first form field opens the FAQ.
		if (index == 0) {
			IntentNavigator.openFaq(context);
		}
	}

	private void onExitChoice(String which) {
		// The save label confirms saving; any other choice closes the screen without saving.
		if (which.equals(getString(R.string.ok_to_contact_me))) {
			save();
		} else {
			finish();
		}
	}

	private void onMoreMenuItem(ListDialog dlg, List<String> items, String which) {
		menuShowing = false;
		// A tap outside the list arrives as "/out_side" and only resets the guard.
		if (which.equals("/out_side")) {
			return;
		}
		dlg.dismiss();
		// Items are matched by their position in the list that showMoreMenu builds: scan, server
		// search, device id, and reset when the setting is enterprise.
		if (items.get(0).equals(which)) {
			requestFeaturePermission();
		} else if (items.get(1).equals(which)) {
			IntentNavigator.openEnterpriseSearch(context);
		} else if (items.get(2).equals(which)) {
			copyDeviceId();
		} else if (items.get(3).equals(which)) {
			// Reset clears the stored setting and then logs out.
			YDLoginModel.getInstance().clearServerSetting();
			doLogout();
		}
	}

	/**
	 * Returns true after showing the unsaved-changes dialog. Callers use that result to consume
	 * the back press or the home click.
	 */
	private boolean confirmExitIfChanged() {
		if (isFormChanged()) {
			showConfirmDialog(getString(R.string.no_save_setting), this::onExitChoice,
					getString(R.string.ok_to_contact_me), getString(R.string.cancel));
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int req, int result, Intent data) {
		// Request code 1 is the one passed to showRadioOptions. Only a result carrying the
		// "position" extra is a mode choice.
		if (req == 1 && result == RESULT_OK && data.hasExtra("position")) {
			serverType = data.getIntExtra("position", 0);
			refreshFormFields();
		}
		super.onActivityResult(req, result, data);
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_server_setting;
	}

	@Override
	public void initSecondaryIfOvermuch() {
		updateButton();
		// When a field needs input, its focus and keyboard are posted to the main executor 150 ms
		// later instead of being set right away.
		if (focusFieldIndex != -1) {
			TaskManager.getMainExecutor().postDelayed(new Task() {
				@Override
				public void run() {
					Utils.viewGetFocus(formView.getItemEditText(focusFieldIndex).getEditText());
					Utils.showKeyboard(context, formView.getItemEditText(focusFieldIndex).getEditText());
				}
			}, 150);
		}
	}

	@Override
	public void loadDataAndBindListeners() {
		saveButton.setOnClickListener(this);
		testButton.setOnClickListener(this);
		typeRow.setOnClickListener(this);
		supportRow.setOnClickListener(this);
		formView.setTextWatcher(this);
		refreshFormFields();
		saveButton.setText(getString(R.string.ok_to_contact_me));
		testButton.setText(getString(R.string.network_detect));
		// Both buttons are disabled after refreshFormFields has run. The next updateButton call
		// sets them again.
		saveButton.setEnabled(false);
		testButton.setEnabled(false);
		// This shows the current VPN mode. The same method also handles the VPN setting
		// notification.
		onVPNSwitch(YDApiClient.INSTANCE.getModelManager().getVPNModel().mustConnectVPN());
	}

	public void gotohelp(View view) {
		IntentNavigator.openFaq(context);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (serverType == TYPE_ENTERPRISE) {
			getMenuInflater().inflate(R.menu.activity_server_setting, menu);
			menu.findItem(R.id.menu_more).setTitle(getString(R.string.more));
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While there are unsaved changes, back is consumed and the confirm dialog takes over.
		if (keyCode == KeyEvent.KEYCODE_BACK && confirmExitIfChanged()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.row_type) {
			// Request code 1 marks the mode choice. onActivityResult reads the choice back from
			// the "position" extra.
			IntentNavigator.showRadioOptions(ServerSettingActivity.this, serverType == TYPE_ENTERPRISE,
					1);
		} else if (v.getId() == R.id.save) {
			save();
		} else if (v.getId() == R.id.test) {
			showLoadingDialog(getString(R.string.server_hint));
			testConnection();
		} else if (v.getId() == R.id.row_contact) {
			IntentNavigator.openServerQrcode(context);
		} else if (v.getId() == R.id.row_scan) {
			// Camera permission is requested with type 3. moreMenuCallback starts the QR scan only
			// for that type, and only when permission is granted.
			requestFeaturePermission();
		} else if (v.getId() == R.id.row_support) {
			IntentNavigator.openVpnLoginCheck(ServerSettingActivity.this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			if (confirmExitIfChanged()) {
				return true;
			}
		} else if (id == R.id.menu_more) {
			showMoreMenu();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The keyboard is hidden the same way as in onListTouch, through the first field.
		Utils.hideKeyboard(this, formView.getItemEditText(0).getEditText());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateButton();
	}

	/**
	 * Writes the form into the shared serverInfo, saves it and logs out. In enterprise mode, buin
	 * becomes "0", name is cleared, and server, port (7080 if empty) and intranet (empty when the
	 * field is hidden) are filled in. In cloud mode, the typed buin is stored, server, name and
	 * intranet are cleared, and port becomes "-1".
	 */
	public void save() {
		boolean isEnterprise;
		if (serverType == TYPE_ENTERPRISE) {
			serverInfo.buin = "0";
			serverInfo.server = formView.getItemText(serverFieldIndex);
			serverInfo.port = formView.getItemText(portFieldIndex);
			serverInfo.name = "";
			if (intranetEnabled) {
				serverInfo.intranet = formView.getItemText(intranetFieldIndex);
			} else {
				serverInfo.intranet = "";
			}
			if (serverInfo.port.length() == 0) {
				serverInfo.port = "7080";
			}
			isEnterprise = true;
		} else {
			serverInfo.buin = formView.getItemText(0);
			serverInfo.server = "";
			serverInfo.port = "-1";
			serverInfo.name = "";
			serverInfo.intranet = "";
			isEnterprise = false;
		}
		YDLoginModel.getInstance().saveServerSetting(serverInfo, isEnterprise);
		doLogout();
	}

	public void updateButton() {
		if (isFormChanged()) {
			saveButton.setEnabled(true);
			testButton.setEnabled(true);
		} else {
			saveButton.setEnabled(false);
			testButton.setEnabled(false);
		}
	}

	private void showDnsDetectResult(int tag, String uuid) {
		// The error dialog is shown through a Task on the main executor. Only the tag appears in
		// its text.
		TaskManager.getMainExecutor().post(new Task() {
			@Override
			protected void run() {
				showErrorDialog(getString(R.string.dns_detection_error, String.valueOf(tag)));
			}
		});
	}

	private PermissionHelper.PermissionCallback moreMenuCallback = new PermissionHelper.PermissionCallback() {
		@Override
		public BaseActivity getActivity() {
			// context is this activity, so the cast gives the BaseActivity that requests the
			// permission.
			return (BaseActivity) context;
		}

		@Override
		public void onPermissionResult(int type, boolean result) {
			if (type == 3 && result) {
				IntentNavigator.startQrScan((Activity) context, 1, false);
			}
		}
	};

	private void requestFeaturePermission() {
		PermissionHelper.requestPermissions(moreMenuCallback, PermissionHelper.CAMERA_PERMISSIONS, 3, true);
	}

	private void showMoreMenu() {
		// The menuShowing check stops repeated menu clicks from stacking dialogs.
		if (menuShowing) {
			return;
		}
		menuShowing = true;
		List<String> menuItems = new ArrayList<>();
		menuItems.add(getString(R.string.qrscan_title));
		menuItems.add(getString(R.string.serverSearchTitle));
		menuItems.add(getString(R.string.copy_device_id));
		// The reset item exists only for a stored enterprise setting, so the list has four items
		// only in that case.
		if (serverInfo.isEnterprise()) {
			menuItems.add(getString(R.string.reset));
		}
		ListDialog dialog = new ListDialog(context, menuItems);
		dialog.setItemClickListener(which -> onMoreMenuItem(dialog, menuItems, which));
		dialog.show();
	}

	private void showErrorDialog(String txt) {
		new MessageDialog(context)
				.setContent(txt).setTitleText(getString(R.string.tip))
				.setPositiveText(getString(R.string.confirm))
				.show();
	}

	private void doLogout() {
		// Without a login there is nothing to log out, so the login screen opens directly.
		if (!YDLoginModel.isAuthed()) {
			IntentNavigator.openLogin(this);
			return;
		}
		showLoadingDialog(getString(R.string.logout_query));
		logoutStartMillis = System.currentTimeMillis();
		// This line runs only while logged in, so showDisconnect is set to true here.
		LoginActivity.showDisconnect = YDLoginModel.isAuthed();
		YDLoginModel.getInstance().logout();
	}

	@NotificationHandler(name = "kNotificationNameDNSDetectResult")
	private void onDNSDetectResult(int errorCode, String networkType) {
		// Closes the loading dialog opened for the connection test, then shows the error code.
		dismissLoadingDialog();
		showDnsDetectResult(errorCode, networkType);
	}

	@NotificationHandler(name = "onLogoutResult")
	private void onLogout(int state) {
		// This waits out the rest of one second since logout began. For example, a result after
		// 300 ms waits 700 ms; a result after 1500 ms gives -500, which is clamped to 0.
		long diff = 1000 - (System.currentTimeMillis() - logoutStartMillis);
		TaskManager.getMainExecutor().postDelayed(new Task() {
			@Override
			public void run() {
				dismissLoadingDialog();
				IntentNavigator.openLogin(ServerSettingActivity.this);
			}
		}, Math.max(0, diff));
	}

	@NotificationHandler(name = "NOTIFICATION_SET_MUST_CONNECT_VPN")
	private void onVPNSwitch(boolean enabled) {
		// true means a VPN is required; otherwise the built-in connection label is shown.
		if (enabled) {
			vpnStatusView.setText(R.string.vpn_type_vpn);
		} else {
			vpnStatusView.setText(R.string.vpn_type_builtin);
		}
	}
}
