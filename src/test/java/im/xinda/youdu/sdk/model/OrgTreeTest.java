package im.xinda.youdu.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.UIDepartmentInfo;
import im.xinda.youdu.sdk.item.UISimpleUserInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The organisation tree through the program's org model, against the deployment's data in the core's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrgTreeTest {
    private Long loginSucc;
    private UIDepartmentInfo root, expanded;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loginSucc = gid; }

    @NotificationHandler(name = "kBuildUIDepartmentInfoSuccess")
    private void onBuilt(int entId, UIDepartmentInfo dept) {
        if (dept.getDeptId() == 0 && dept.hasUserOrDepartment()) root = dept;
    }

    @NotificationHandler(name = "kExpandUIDepartmentInfoSuccess")
    private void onExpanded(int entId, UIDepartmentInfo dept, boolean success, int errorCode) {
        if (success) expanded = dept;
    }

    private Boolean freqDone, freqReady;

    @NotificationHandler(name = "ADD_FREQ_USER_RESULT")
    private void onFreqAdded(long gid, boolean ok) { freqDone = ok; }

    @NotificationHandler(name = "REMOVE_FREQ_USERS_RESULT")
    private void onFreqRemoved(long gid, boolean ok) { freqDone = ok; }

    @NotificationHandler(name = "FREQ_DATA_READY")
    private void onFreqReady() { freqReady = true; }

    private static <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("notification did not come", got.call());
        return got.call();
    }

    private static List<String> names(List<UIDepartmentInfo> depts) {
        List<String> names = new ArrayList<>();
        for (UIDepartmentInfo dept : depts) names.add(dept.getName());
        return names;
    }

    @Test
    public void rootExpandsToTheDeploymentsDepartmentsAndATeamToItsUsers() throws Exception {
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loginSucc);

        YDApiClient.INSTANCE.getModelManager().getOrgModel().findOrgTree(0, 0L, false);
        UIDepartmentInfo company = await(() -> root).getDepartments().get(0);
        assertEquals("Xinda Information Technology", company.getName());
        assertEquals(List.of("Research and Development", "Sales", "Human Resources"), names(company.getDepartments()));

        YDApiClient.INSTANCE.getModelManager().getOrgModel().findOrgTree(0, 3L, true);
        List<UISimpleUserInfo> users = await(() -> expanded).getUsers();
        assertEquals(2, users.size());
        UISimpleUserInfo lina = users.stream().filter(u -> u.getGid() == 100002L).findFirst().get();
        assertEquals("Li Na(lina)", lina.getName());
        assertEquals("Product Manager", lina.getPosition());
    }

    /** The frequent lists load again as the contacts tab opens again; a contact then taken off is no longer frequent. */
    @Test
    public void aFrequentContactTakenOffAfterTheListsLoadedTwiceIsNoLongerFrequent() throws Exception {
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loginSucc);
        YDCollectionModel freq = YDApiClient.INSTANCE.getModelManager().getCollectionModel();
        freq.addFreqUser(100002L);
        await(() -> freqDone);
        for (int i = 0; i < 2; i++) {
            freqReady = null;
            freq.fetchFreqUsersAndSessions();
            await(() -> freqReady);
        }
        freqDone = null;
        freq.removeUsers(100002L);
        await(() -> freqDone);
        assertFalse(freq.isFreqUser(100002L));
    }
}
