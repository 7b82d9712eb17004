package im.xinda.youdu.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.datastructure.searchresult.SearchContactItem;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contact search: the login downloads the organisation's database (its search index, its departments from the root) and switches to it; a name finds the user in it. */
@RunWith(RobolectricTestRunner.class)
public class SearchContactsTest {
    private Long loginSucc;
    private Boolean synced;
    private List<?> contacts;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loginSucc = gid; }

    @NotificationHandler(name = "kSynOrgAndSwitch")
    private void onSynced(boolean success) { synced = success; }

    @NotificationHandler(name = "kSearchAllCompleted")
    private void onResult(String key, String type, List<?> items, int offset, int count) {
        if (YDSearchModel.kResultTypeContacts.equals(type)) contacts = items;
    }

    private static <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("notification did not come", got.call());
        return got.call();
    }

    @Test
    public void theLoginsOrgDatabaseFindsLiNaByHerName() throws Exception {
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loginSucc);
        assertTrue("org database switched", await(() -> synced));
        assertTrue(YDApiClient.INSTANCE.getModelManager().getOrgModel().orgDbIsDownloaded());
        // Department 0, the root that the department screen goes back up to, is the enterprise.
        assertEquals("Xinda Information Technology Co., Ltd.", YDApiClient.INSTANCE.getModelManager().getOrgModel().getDeptById(0, 0L).getDeptName());

        YDApiClient.INSTANCE.getModelManager().getSearchModel().searchAllByKey("Li Na", 0, 4);
        List<?> found = await(() -> contacts);
        assertEquals(1, found.size());
        assertEquals(100002L, ((SearchContactItem) found.get(0)).getUserGid());
    }
}
