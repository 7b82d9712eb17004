/*
 * Runs a camera QR scanner through a CaptureManager attached to the layout's barcode view, and
 * sends each decoded text through handleScanResult. Text read from a picture chosen in the album
 * takes the same route. Server-configuration codes are saved, then open login when no account is
 * authenticated or start a logout otherwise. When type is 1, only such codes are accepted; other
 * codes open a browser, start a scan-to-login request, or show the raw content. Logout and
 * scan-login results arrive as notifications, and failure paths call decode() and onResume() on
 * the capture manager to scan again.
 */
package im.xinda.youdu.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import im.xinda.youdu.R;
import im.xinda.youdu.f.Navigator;
import im.xinda.youdu.b.OnDialogButtonClick;
import im.xinda.youdu.b.SearchIndexHelper;
import im.xinda.youdu.lib.b.GlobalExecutor;
import im.xinda.youdu.lib.c.StringUtils;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.AccountManager;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.model.QrcodeParser;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.DensityUtils;
import im.xinda.youdu.widget.LoadingDialog;

public class CaptureQrcodeActivity extends BaseActivity implements com.journeyapps.barcodescanner.s {

	Context context = this;
	private CompoundBarcodeView barcodeView;
	/** 记录登出开始时间 **/
	private long logoutStartTime;
	LoadingDialog loadingDialog;
	private TextView hintView2;
	CaptureManager captureManager;
	private int type;
	private Bitmap resultBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Relies on super.onCreate having already assigned barcodeView through findViewIds; a null
		// view here would make the view-finder calls below fail.
		captureManager = new CaptureManager(this, this.barcodeView);
		// The activity itself receives the manager's decoded results, through onReturnResult.
		captureManager.setCustomCallbacker(CaptureQrcodeActivity.this);
		captureManager.initializeFromIntent(getIntent(), savedInstanceState);
		
		// Custom images replace the viewfinder's default result and laser drawings.
		resultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.a12400_001);
		barcodeView.getViewFinder().drawResultBitmap(resultBitmap);  
		barcodeView.getViewFinder().drawLaserBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.a12400_002));
		
	}

	@Override
	public String getTag() {
		return "CaptureActivityAnyOrientation";
	}

	@Override
	public void setContentView() {
		// Registers this activity's @NotificationHandler methods, onLogout and onScan, so the
		// logout and scan-login notifications reach them.
		NotificationCenter.scanHandlers(this);
		setContentView(R.layout.qrcode_scan);
		Bundle extras = getIntent().getExtras();
		// getExtras() must not be null, so the launching intent has to carry extras; a missing
		// "type" reads as 0. Only the value 1 changes behaviour, limiting accepted codes to server
		// configuration.
		type = extras.getInt("type");

	}

	@Override
	public void setToolbar() {
		this.setToolbar("扫一扫", NavigationIcon.BACK);
	}

	@Override
	public void findViewIds() {
		barcodeView = (CompoundBarcodeView) findViewById(R.id.barcodeView);
		hintView2 = (TextView) findViewById(R.id.tvHint);
	}

	@Override
	public void bindDataAndSetListeners() {
	}

	@Override
	public void setPart() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Decoding is started and the camera resumed each time the activity returns to the
		// foreground.
		this.captureManager.decode();
		this.captureManager.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.captureManager.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.captureManager.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.captureManager.onSaveInstanceState(outState);
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_chat_preview, menu);
		menu.findItem(R.id.perview_selected).setTitle("相册");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.perview_selected:
			// The picked picture comes back in onActivityResult under request code 2.
			Navigator.gotoAlbum(this, true, 1, false, "确定",2);
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys go to the barcode view first; only keys it does not consume reach the default
		// handling.
		return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onReturnResult(Intent intent) {
		// parseActivityResult is given the integrator's fixed request code and RESULT_OK, so the
		// intent is read as a finished scan; it yields null or null contents when there is nothing
		// to route.
		IntentResult result = IntentIntegrator.parseActivityResult(49374, Activity.RESULT_OK, intent);
		if (result != null && result.getContents() != null) {

			handleScanResult(result.getContents());

		}

	}

	/**
	 * s holds the message to show the user. While it stays null and type is not 1, the text
	 * continues to the URL, login or plain-content routing below. Error codes 1 and 2 set a
	 * message; code 0 opens login or logs out and ends here; unknown codes leave it null.
	 */
	protected void handleScanResult(String scanResult) {
		DensityUtils.vibrator(200);
	
		String s = null;
		if (StringUtils.isYouduServer(scanResult)) {
			// A result of 0 means the setting was saved, and the method ends after opening login
			// or starting logout. Results 1 and 2 set a message, and any other result leaves s
			// null, so such text is routed like ordinary content.
			int errcode = ModelLocator.getModelMgr().getOtherModel().saveServerInfo(scanResult, true);
			switch (errcode) {
			case 0:
				initToolbarViews();
				return;
			case 1:
				s = "错误二维码";
				break;
			case 2:
				s = "服务器信息相同";
				break;
			default:
				break;
			}

		} else {
			// With type 1, text that is not a server code is always rejected with this message and
			// never routed further.
			if (type == 1) {
				s = "此二维码没有服务器配置信息";
			}
		}
		if (type != 1 && s == null) {
			if (StringUtils.isAUrl(scanResult) && (scanResult.startsWith("http://") || scanResult.startsWith("https://"))) {
				Uri uri = Uri.parse(scanResult);
				Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent1);
				this.finish();
			} else if(StringUtils.isYouduLogin(scanResult)){
				// The dialog is created lazily and reused across scans; onScan dismisses it when
				// the kNotificationScanCode result arrives.
				if (loadingDialog == null)
				{
					loadingDialog = new LoadingDialog(this);
				}
				loadingDialog.show("正在解析二维码..");
				ModelLocator.getModelMgr().getOtherModel().scanQrcode (scanResult);
			}

			else {
				Navigator.displayQrcodeContent(this, scanResult);

			}}else if(s!=null){
				// Closing the hint with its single button restarts decoding so the user can scan
				// again.
				new SearchIndexHelper(context).setContent(s).setTitle("提示").setOneButton("确定").setDialogButtonClick(new OnDialogButtonClick() {
					@Override
					public void onClick() {
						captureManager.decode();
						captureManager.onResume();
					}
				}).show();

			}

		}
	
	private void initToolbarViews()
	{

		// 未登录直接跳转到登录界面
		if (!AccountManager.getInstance().getLastAccountInfo().IsAuthed())
		{
			// No logout is needed here; login opens with the newly saved server.
			Navigator.gotoLogin(this);
		}
		// 否则，就是希望退出登录
		else
		{
			// The dialog made here cannot be dismissed by the user. A dialog already created by
			// the scan-login branch is reused as it is.
			if (loadingDialog == null)
			{
				loadingDialog = new LoadingDialog(this);
				loadingDialog.setUnDismissable();
			}
			loadingDialog.show("正在退出登录");
			/** 记录登出开始时间 **/
			logoutStartTime = System.currentTimeMillis();
			// Set while the account still reads as authenticated, before logOut() runs.
			LoginActivity.serverSettingChanged = AccountManager.getInstance().getLastAccountInfo().IsAuthed();

			ModelLocator.getAppModel().logOut();
		}
		
		
	}
	/**
	 * 处理登出结果
	 */
	@NotificationHandler(name = "onLogoutResult")
	private void onLogout(int logoutResult)
	{
		// The dialog stays up for at least 1000 ms in total. For example, a logout taking 300 ms
		// is dismissed 700 ms later, while one taking 1500 ms gives max(0, -500) = 0 and is
		// dismissed at once.
		if (loadingDialog != null)
		{
			/** 登出耗时 **/
			long interval = System.currentTimeMillis() - logoutStartTime;
			/** 至少要弹出 1s 的菊花才隐藏 **/
			GlobalExecutor.getMainExecutor().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					loadingDialog.dismiss();

				}
			}, Math.max(0, (1000 - interval)));
		}
	
		
		
	}

	
	/** 扫码登录 */
	@NotificationHandler(name = "kNotificationScanCode")
	void onScan(boolean success, int reason, String tipMsg)
	{
		
		// Assumes the dialog from the scan-login branch exists, since this notification answers
		// scanQrcode.
		loadingDialog.dismiss();
		// The checks run in order. reason -1 wins over everything else, and an empty tipMsg counts
		// as failure even when success is true. Only a positive result with a message opens login
		// confirmation.
		if (reason == -1)
		{
			captureManager.decode();
			captureManager.onResume();
			showHint("未识别的设备", false);
		}
		else if (StringUtils.isEmptyOrNull(tipMsg))
		{
			captureManager.decode();
			captureManager.onResume();
			showHint("登录信息获取失败，请重试", false);
		}
		else if (success)
		{
			// The scanner closes before the confirmation screen is shown, so back does not return
			// here.
			this.finish();
			Navigator.gotoConfirmLogin(this, reason, tipMsg);
			
		}
		else
		{
			captureManager.decode();
			captureManager.onResume();
			showHint("服务器出错，请重试", false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored entirely.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{

			case 2:
				// 打开相册扫描二维码
				int albumSize = data.getIntExtra("size", 0);

				// A size of 0 means nothing was picked. Only the first picture, under "path0", is
				// decoded.
				if (albumSize != 0)
				{
					String path = data.getStringExtra("path0");

					String result = QrcodeParser.qrcodePictureToString(path);

					// A null decode shows the error dialog; decoded text follows the same routing
					// as a camera scan.
					if (result == null)
					{
						new SearchIndexHelper(context).setContent("错误二维码").setTitle("提示").setOneButton("确定").show();
					}
					else
						handleScanResult(result);

				}

				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
