/*
 * Shows a QR code image loaded from a fixed file in the app directory. For accounts whose last
 * account info reports authed, it also lists one option that forwards that same file through a
 * send intent. The share starts with request code 1, and onActivityResult shows a success hint
 * when that request returns RESULT_OK.
 */
package im.xinda.youdu.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import im.xinda.youdu.R;
import im.xinda.youdu.a.ItemClickListener;
import im.xinda.youdu.a.OptionAdapter;
import im.xinda.youdu.g.BitmapUtils;
import im.xinda.youdu.g.IntentHelper;
import im.xinda.youdu.item.OptionItem;
import im.xinda.youdu.lib.utils.FileUtils;
import im.xinda.youdu.model.AccountManager;
import im.xinda.youdu.utils.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ServerQrcodeActivity extends BaseActivity {

	private ListView listView;
	private OptionAdapter adapter;
	private ImageView qrcodeImage;
	
	private String shareOptions[] = { "转发给同事" };
	private Context context = this;
	/**
	 * One path serves both the displayed bitmap and the shared file, so both always refer to the
	 * same image.
	 */
	private String qrcodePath = FileUtils.appDir + "/Qrcode.jpg";
	
	@Override
	public boolean handleIntent(Intent intent) {
		return false;
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_server_setting;
	}

	@Override
	public void initSetting(TitleBarConfig config) {
		config.showTitle = true;
		config.title = "服务器二维码";
		config.navigationIcon = NavigationIcon.BACK;
	}

	@Override
	public void findViewIds() {
		listView = (ListView) findViewById(R.id.server_setting_listview);
	}

	@Override
	public void bindDataAndSetListeners() {
		// The image view is looked up here rather than in findViewIds, and this must happen before
		// setListview, which uses it at once.
		qrcodeImage = (ImageView) findViewById(R.id.qrcode_imageview);
		setListview();
	}

	@Override
	public void setPart() {
	}
	
	public void setListview()
	{
		qrcodeImage.setVisibility(View.VISIBLE);
		Bitmap bitmap = BitmapUtils.getBitmap(qrcodePath);
		qrcodeImage.setImageBitmap(bitmap);
		
		listView.setVisibility(View.VISIBLE);

		// For accounts that are not authed no adapter is built, so the list receives a null
		// adapter and shows no rows.
		if (AccountManager.getInstance().getLastAccountInfo().IsAuthed()) {
			List<OptionItem> items = new ArrayList<OptionItem>();
			items.add(new OptionItem(0, shareOptions[0], true));
			adapter = new OptionAdapter(this, items);
			adapter.setOnItemClickListener(new ItemClickListener() {
				
				@Override
				public void onItemClick(String item) {
					// Matches on the option's label text, the only option offered.
					if (item.equals(shareOptions[0])) {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(new File(qrcodePath)));
						IntentHelper.gotoShare(context, sendIntent, 1);
					} 
				}
			});
		} 
		
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 1 is the one passed to gotoShare for forwarding.
			case 1:
				showHint("转发成功", true);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
