package im.xinda.youdu.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.a.ItemListAdapter;
import im.xinda.youdu.datastructure.tables.UpgradeInfo;
import im.xinda.youdu.f.Navigator;
import im.xinda.youdu.f.UpgradeChecker;
import im.xinda.youdu.item.ListItem;
import im.xinda.youdu.lib.log.Logger;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.BaseActivity.NavigationIcon;
import im.xinda.youdu.utils.DensityUtils;
import im.xinda.youdu.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends BaseActivity {

    private ListView        listView;
    private TextView        codeTipsView;
    private RoundedImageView      logoImage;
    private View                  headerView;
    private TextView versionText;
    private TextView          newTagView;
    private RelativeLayout          progressLayout;
    private LinearLayout          newVersionLayout;
    private TextView              progressText;

    /**
     * Indices 2 and 3 become the two list rows in bindDataAndSetListeners; index 1 labels
     * upgradeItem.
     */
    String[]                 menuTitles   =
            { "扫一扫", "检查新版本", "版权信息", "服务协议" };
    Context                      context      = this;
    /**
     * Only markUpgradeItem changes this item, setting isNew when a newer version is known.
     */
    private ListItem             upgradeItem  = new ListItem(0, menuTitles[1], true);
    private ItemListAdapter adapter;
    /**
     * Set only by a tap on newVersionLayout and cleared in didFetchUpgradeInfo. As a result, only
     * a user-started check opens the update screen, and a background result just updates
     * upgradeInfo.
     */
    boolean                      upgradeRequested = false;
    /**
     * Latest known upgrade info, overwritten from the upgrade model and from both notification
     * handlers.
     */
    UpgradeInfo upgradeInfo;

    @Override
    public void setContentView() {
        // Registers the @NotificationHandler methods below so the upgrade and download
        // notifications reach this activity.
        NotificationCenter.scanHandlers(this);
        setContentView(R.layout.activity_about);
    }

    @Override
    public String getTag() {
        return "AboutActivity";
    }

    @Override
    public void setToolbar() {
        setToolbar("关于", NavigationIcon.BACK);
    }

    @Override
    public void findViewIds() {
        listView = (ListView) findViewById(R.id.about_listview);
        codeTipsView = (TextView) findViewById(R.id.code_tips);


        // The header is inflated without a parent and attached to the list later, so its child
        // views must be looked up on headerView rather than through the activity.
        headerView = LayoutInflater.from(this).inflate(R.layout.about_header, null);
        logoImage = (RoundedImageView) headerView.findViewById(R.id.code_imageview);
        versionText = (TextView) headerView.findViewById(R.id.code_tips);

        newTagView = (TextView) headerView.findViewById(R.id.tvNewTag);

        progressLayout = (RelativeLayout) headerView.findViewById(R.id.progressCharRl);
        newVersionLayout = (LinearLayout) headerView.findViewById(R.id.llNewVersion);
        progressText = (TextView) headerView.findViewById(R.id.tvProgress);

    }

    @Override
    public void bindDataAndSetListeners() {
        Pair<Bitmap, String> logoInfo = null;
        // When the model returns no custom logo, the image from the header layout stays; only the
        // bitmap half of the pair is used.
        logoInfo = ModelLocator.getModelMgr().getOtherModel().getAppCustomLogo();
        if (logoInfo != null) {
            logoImage.setImageBitmap(logoInfo.first);
        }
        List<ListItem> menuItems = new ArrayList<ListItem>();
        menuItems.add(new ListItem(0, menuTitles[2], true));
        menuItems.add(new ListItem(0, menuTitles[3], true));
        this.adapter = new ItemListAdapter(context, menuItems);
        this.adapter.setOnItemClickListener(new ItemViewClickListener() {
            @Override
            public void onItemClick(View view, int index, boolean hasChildren) {
                Intent intent = new Intent();
                switch (index) {
                    case 0:
                        intent = new Intent(AboutActivity.this, CopyrightsActivity.class);
                        AboutActivity.this.startActivity(intent);
                        break;
                    case 1:
                        // A terms URL from the model wins; when it is null, the UrlConfig external
                        // URL for kServiceTerms is used instead.
                        String termsUrl = ModelLocator.getModelMgr().getOtherModel().getTermsOfServiceUrl();
                        if (termsUrl == null) {
                            termsUrl = UrlConfig.getExternalUrl(AboutActivity.this, UrlConfig.kServiceTerms);
                        }
                        Navigator.gotoWeb(AboutActivity.this, termsUrl, "服务协议", NavigationIcon.BACK, true);
                        break;
                    default:
                        break;
                }
            }
        });

        // The header is added before setAdapter, which older Android versions require for header
        // views.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        newVersionLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The check result arrives later through the FetchUpgradeInfoComplted
                // notification, where the flag set next is read.
                UpgradeChecker.getInstance(context).checkUpgradeNow();
                upgradeRequested = true;
            }
        });

        showVersionName();
        markUpgradeItem();
        refreshUpgradeTag();
    }

    private void refreshUpgradeTag(){
        upgradeInfo = ModelLocator.getModelMgr().getUpgradeModel().getUpgradeInfo();

        // Shown only when upgrade info exists and the installed version is not the latest. This
        // method only makes the tag visible; it does not hide it again.
        if(upgradeInfo!=null && !DensityUtils.isLatesVersion(this,upgradeInfo)){
            newTagView.setVisibility(View.VISIBLE);
        }
    }

    private void showVersionName(){
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        }
        String versionName = packageInfo.versionName;
        // The installed version name gets a "V" prefix, so "2.1.0" is shown as "V2.1.0".
        versionText.setText("V"+versionName);
    }

    private void markUpgradeItem() {
        upgradeInfo = ModelLocator.getModelMgr().getUpgradeModel().getUpgradeInfo();
        // The adapter is redrawn only when a newer version is known and both the item and the
        // adapter exist.
        if (upgradeInfo != null && !DensityUtils.isLatesVersion(this, upgradeInfo) && this.upgradeItem != null && this.adapter != null) {
            upgradeItem.isNew = true;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setPart() {
        // This result also arrives through didFetchUpgradeInfo, but with upgradeRequested false it
        // only updates upgradeInfo.
        UpgradeChecker.getInstance(context).checkUpgradeWithDateChecking();
    }

    /**
     * The name string must match the sender's notification name exactly as written.
     */
    @NotificationHandler(name = "FetchUpgradeInfoComplted")
    private void didFetchUpgradeInfo(UpgradeInfo upgradeInfo, boolean willUpgrade) {
        // Always stores the fetched info, so a later refreshUpgradeTag or a later tap sees it.
        this.upgradeInfo = upgradeInfo;
        if (this.upgradeRequested) {
            initToolbarViews();
            this.upgradeRequested = false;
        }
    }

    void initToolbarViews() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        }
        String newVerName = packageInfo.versionName;

        // Opens the update screen only when some upgrade info is known; with none, the tap has no
        // visible effect.
        if (upgradeInfo != null) {
            Navigator.gotoUpdate(AboutActivity.this, upgradeInfo);
        }
    }

    @NotificationHandler(name = "kDownloadApkResult")
    void onDownloadApkResult(UpgradeInfo upgradeInfo){
        // A finished download hides the progress area, stores the returned info and re-evaluates
        // the new-version tag.
        progressLayout.setVisibility(View.GONE);
        this.upgradeInfo = upgradeInfo;
        refreshUpgradeTag();
    }

}
