package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.datastructure.tables.UpgradeInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.model.AppSessionManager;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.ui.widget.UpgradeNotifier;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The deployment offers a newer client; its package downloads and ends in the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckerTest {
    private Long loginSucc;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loginSucc = gid; }

    private static <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertNotNull("did not come", got.call());
        return got.call();
    }

    @Test
    public void newerVersionIsOfferedAndItsPackageGoesToTheInstaller() throws Exception {
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loginSucc);
        UpgradeChecker checker = AppSessionManager.getAccountModel().getDataManager().getUpgradeChecker();
        UpgradeInfo info = Executors.newSingleThreadExecutor().submit(() -> checker.checkUpgrade(true)).get();

        assertTrue(info.isNeedUpgrade());
        assertEquals("4.1.0", info.getVersionName());
        assertFalse("the manifest's version is older", DisplayUtils.isLatestVersion(RuntimeEnvironment.getApplication(), info));
        assertTrue(info.getUpgradeUrl().endsWith("/files/history.html"));
        UpgradeNotifier.getInstance().downloadApk(info.getUrl().substring(0, info.getUrl().indexOf('?')), info.getVersionName());
        Intent install = await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("the installer may read the package", "content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
