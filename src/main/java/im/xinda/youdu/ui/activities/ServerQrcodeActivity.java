/*
 * Without a session id, the picture is read from Qrcode.jpg under the internal file path. With
 * one, a 300 by 300 black-on-white code is generated from the id. Sharing sends an ACTION_SEND
 * intent that streams a file URI of that same saved image through AppNavigator.openShare with
 * request code SHARE_AT. A RESULT_OK coming back for that code shows a success hint.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.chat.view.AppNavigator;

import com.google.zxing.WriterException;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.MoreInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.model.OtherModelImpl;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.ui.adapter.MoreAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

/**
 * Shows the server QR code image and, for an authenticated user, an option to share it; started
 * with a "sessionId" extra, the group's code (its session id) under the group's title instead.
 */
public class ServerQrcodeActivity extends BaseActivity {

    private Context context = this;
    private ImageView qrImageView;

    /**
     * The same file is both displayed and shared, so the shared image is whatever is stored at
     * this path.
     */
    private String qrcodePath = FileUtils.INTERNAL_FILE_PATH + "/Qrcode.jpg";

    private ListView listView;
    private MoreAdapter shareAdapter;

    /**
     * Filled in initSetting. setListview and onShareOptionClick both read shareOptions[0], so it
     * must be set before either one runs.
     */
    private String[] shareOptions;

    private String sessionId;

    @Override
    public int getContentViewId() {
        return R.layout.activity_server_qrcode;
    }

    @Override
    public void findViewsId() {
        listView = (ListView) findViewById(R.id.share_list);
    }

    @Override
    public void loadDataAndBindListeners() {
        // Looked up here rather than in findViewsId; setListview needs it straight away.
        qrImageView = (ImageView) findViewById(R.id.qrcode_image);

        setListview();
    }

    @Override
    public boolean handleIntent(Intent intent) {
        sessionId = intent.getStringExtra("sessionId");
        return false;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        shareOptions = new String[]{getString(R.string.share_qrcode)};
        // With a session id, the title comes from that session's info instead of the fixed server
        // QR code title.
        config.title = sessionId == null ? getString(R.string.server_qrcode_title)
                : UIModel.getTitleName(YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(sessionId));
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void initSecondaryIfOvermuch() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the share request shows the hint; every result is still
        // passed to super.
        if (resultCode == RESULT_OK) {
            if (requestCode == SHARE_AT) {
                this.showHint(getString(R.string.share_success), true);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setListview() {
        qrImageView.setVisibility(View.VISIBLE);
        Bitmap bitmap = sessionId == null ? ImagePresenter.getBitmap(qrcodePath) : sessionQrcode();
        qrImageView.setImageBitmap(bitmap);

        listView.setVisibility(View.VISIBLE);
        // The share row is only built for the server code and an authenticated user. Otherwise
        // shareAdapter keeps its default null and the list shows no rows.
        if (sessionId == null && YDLoginModel.isAuthed()) {
            List<MoreInfo> infos = new ArrayList<MoreInfo>();
            MoreInfo shareAt = new MoreInfo(0, shareOptions[0], true);
            infos.add(shareAt);
            shareAdapter = new MoreAdapter(this, infos);
            shareAdapter.setOnItemClickListener(item -> onShareOptionClick(item));
        }

        listView.setAdapter(shareAdapter);
    }

    private Bitmap sessionQrcode() {
        try {
            // If encoding fails, the error is logged and null is returned, so the ImageView is
            // cleared and shows no code.
            return OtherModelImpl.createQrcodeBitmap(sessionId, 300, 300, Color.BLACK, Color.WHITE, null);
        } catch (WriterException e) {
            Logger.error(e);
            return null;
        }
    }

    public static final int SHARE_AT = 1;

    private void onShareOptionClick(String item) {
        // The clicked item is matched by its label text against the single share option.
        if (item.equals(shareOptions[0])) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The intent carries the saved image as a file URI in EXTRA_STREAM; SHARE_AT routes
            // the result back to onActivityResult.
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(new File(qrcodePath)));
            AppNavigator.openShare(context, intent, SHARE_AT);
        }
    }

}
