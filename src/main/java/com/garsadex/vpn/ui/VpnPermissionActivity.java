/*
 * A title-less activity that obtains the system VPN consent, reports the outcome to
 * VpnServiceManager and then finishes. onCreate calls VpnService.prepare. If consent is needed,
 * the result of the system dialog comes back through onActivityResult; otherwise the same callback
 * is invoked directly with success, so both paths end in one place.
 */
package com.garsadex.vpn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.view.Window;

import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.vpn.base.BaseActivity;
import com.garsadex.vpn.business.VpnServiceManager;

public class VpnPermissionActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, VpnPermissionActivity.class);
        // This flag is required when the caller is not an Activity, such as a service or the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 15 is the request code that requestVpnPermission uses; any other result is only passed
        // to the superclass.
        if (requestCode == 15) {
            finish();
            if (resultCode == Activity.RESULT_OK) {
                // 用户接受
                VpnServiceManager.getInstance().onAsyncPermissionCallback(true);
                SFLogN.info("VpnPermissionActivity", "vpn request permission success");
            } else {
                // 用户拒绝
                VpnServiceManager.getInstance().onAsyncPermissionCallback(false);
                SFLogN.info("VpnPermissionActivity", "vpn request permission failed");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before any content view is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        requestVpnPermission();
    }


    private void requestVpnPermission() {
        // VPN服务授权
        Intent vpnPrepareIntent = VpnService.prepare(this);
        // prepare returns null when this app already holds VPN consent.
        if (vpnPrepareIntent != null) {
            // 需要用户确认授权
            SFLogN.info("VpnPermissionActivity", "vpn request startActivityForResult");
            startActivityForResult(vpnPrepareIntent, 15);
        } else {
            // 已获授权，直接按成功处理
            onActivityResult(15, Activity.RESULT_OK, null);
            SFLogN.info("VpnPermissionActivity", "vpn request onActivityResult");
        }
    }


}
