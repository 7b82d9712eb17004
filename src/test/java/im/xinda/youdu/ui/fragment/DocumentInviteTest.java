package im.xinda.youdu.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import app.jsbridge.InteractWebBridge;
import im.xinda.youdu.R;
import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.server.ReplacementServer;
import im.xinda.youdu.ui.activities.DeptActivity;
import im.xinda.youdu.ui.activities.DocumentManageActivity;
import im.xinda.youdu.ui.activities.MainActivity;

import java.util.ArrayList;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Documents tab: its page's invite opens the member selector, whose result MainActivity hands to the tab, which opens the manage screen. */
@RunWith(RobolectricTestRunner.class)
public class DocumentInviteTest {

    /** Runs the main looper until the program's threads have given a value. */
    private static <T> T await(Supplier<T> got) throws InterruptedException {
        T value = got.get();
        for (int i = 0; i < 500 && value == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            value = got.get();
        }
        return value;
    }

    @Test
    public void theDocumentsPagesInviteReachesTheManageScreenWithTheChosenMembers() throws Exception {
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> YDLoginModel.isAuthed() ? true : null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        DocFragment docs = (DocFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DocFragment).findFirst().get();
        WebView page = await(() -> docs.getCurrentWebView() == null ? null : (WebView) docs.getCurrentWebView().getView());
        assertEquals(ReplacementServer.address() + "/apps/docs.html", await(() -> shadowOf(page).getLastLoadedUrl()));

        ((InteractWebBridge) shadowOf(page).getJavascriptInterface("youdu"))
                .onInvite("{\"docName\":\"Holiday schedule 2026\",\"disabledUserIds\":[],\"disabledDeptIds\":[]}");
        Intent selector = shadowOf(main).getNextStartedActivity();
        assertEquals(DeptActivity.class.getName(), selector.getComponent().getClassName());

        ArrayList<String> chosen = new ArrayList<>();
        chosen.add("10086_2");
        shadowOf(main).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("SELECTED_DEPTANDUSERIDS", chosen));
        Intent manage = shadowOf(main).getNextStartedActivity();
        assertEquals(DocumentManageActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals(chosen, manage.getSerializableExtra("selectedEndIDAndDeptIds"));
        assertEquals("Holiday schedule 2026", manage.getStringExtra("docName"));
    }
}
