package im.xinda.youdu.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.chat.view.AppNavigator;
import im.xinda.youdu.R;
import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.ui.fragment.ShareFragment;
import im.xinda.youdu.ui.widget.YDEditText;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A link that another app shares reaches the login screen, which (logged in) hands it to the share
 * screen; after the user picks a session and confirms, it goes to that session; forwarded from the
 * chat's menu to Chen Jie, the message arrives there as itself. A file opened with the app goes the same way.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the program's state stays between tests: the logged-out one goes first
public class ShareActivityTest {
    private static final String LINK = "https://news.example/today";
    private Long loginSucc;
    private SessionInfo sessionCreated;
    private MessageInfo sent;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loginSucc = gid; }

    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    private void onSessionCreated(boolean succ, SessionInfo info, int code) { sessionCreated = info; }

    @NotificationHandler(name = "RECEIVE_NEW_MSG")
    private void onNewMessage(MessageInfo msg, boolean isNew) {
        // Only a sent message (a positive id): a pending one is in the temp table until the send
        // succeeds, and a forward of its temp id finds nothing once it has moved.
        if (msg.getSender() == 100001L && msg.getMsgId() > 0) sent = msg;
    }

    private static <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertNotNull("did not come", got.call());
        return got.call();
    }

    private static View reading(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = reading(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Logged in as Zhang Wei, another app's intent reaches the login screen, which hands it to the share screen; Li Na's chat is picked and the send confirmed. */
    private ShareActivity shareToLiNa(Intent other) throws Exception {
        NotificationCenter.scanHandlers(this);
        // The program drops a login success within a second of the one before (the other test's).
        Thread.sleep(1000);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loginSucc);
        YDApiClient.INSTANCE.getModelManager().getSessionModel().createSingleSession(100002L);
        String sessionId = await(() -> sessionCreated).getSessionId();

        assertEquals(LoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(other, 0).activityInfo.name);
        Intent share = shadowOf(Robolectric.buildActivity(LoginActivity.class, other).create().get()).getNextStartedActivity();
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ShareFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).selectSession(sessionId);
        confirm(null);
        return activity;
    }

    @Test
    public void sharedLinkIsSentToTheChosenSession() throws Exception {
        ShareActivity activity = shareToLiNa(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, LINK));
        String sessionId = sessionCreated.getSessionId();

        MessageInfo message = await(() -> sent);
        assertEquals(sessionId, message.getSessionId());
        assertEquals(LINK, UIModel.toChatMsgInfo(message).getUiTextInfo().getContent());

        sessionCreated = null;
        YDApiClient.INSTANCE.getModelManager().getSessionModel().createSingleSession(100004L);
        String chenJie = await(() -> sessionCreated).getSessionId();
        AppNavigator.shareMessage(activity, sessionId, message.getMsgId(), 7);
        ShareActivity forward = Robolectric.buildActivity(ShareActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ShareFragment) forward.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).selectSession(chenJie);
        sent = null;
        confirm(ShadowDialog.getLatestDialog());
        MessageInfo forwarded = await(() -> sent);
        assertEquals(chenJie, forwarded.getSessionId());
        assertEquals(LINK, UIModel.toChatMsgInfo(forwarded).getUiTextInfo().getContent());
    }

    /** A file opened with the app from another app (its VIEW intent of the file) goes to the chat as a file. */
    @Test
    public void viewedFileIsSentToTheChosenSession() throws Exception {
        File notes = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Notes.txt");
        Files.writeString(notes.toPath(), "Meeting notes\n");
        shareToLiNa(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(notes), "text/plain"));

        // The previous test's forward to Chen Jie may still come in after this login.
        MessageInfo message = await(() -> sent != null && sent.getSessionId().equals(sessionCreated.getSessionId()) ? sent : null);
        assertEquals("Notes.txt", UIModel.toChatMsgInfo(message).getUIFileInfo().getName());
    }

    /**
     * Shared while logged out, over the login screen that a sign-out leaves: the share's login
     * screen asks for the enterprise number, the login screen made anew keeps the share and, after
     * the login, hands it to the share screen; the other login screen opens nothing.
     */
    @Test
    public void linkSharedWhileLoggedOutReachesThePickerAfterTheLogin() throws Exception {
        LoginActivity signedOut = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, LINK);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, send).setup();
        login.get().findViewById(R.id.protocol_check).performClick();
        ((TextView) login.get().findViewById(R.id.login_account)).setText("zhangwei");
        ((TextView) login.get().findViewById(R.id.login_passwd)).setText(StandInApi.accounts().getProperty("zhangwei.password"));
        login.get().findViewById(R.id.login_button).performClick();
        ServerSettingActivity settings = Robolectric.buildActivity(ServerSettingActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup().get();
        ((YDEditText) settings.findViewById(R.id.Value)).getEditText().setText(StandInApi.accounts().getProperty("zhangwei.buin"));
        // The program drops a login success within a second of the one before (the other test's).
        Thread.sleep(1000);
        settings.findViewById(R.id.save).performClick();
        login.pause().stop().destroy();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();

        Intent share = await(() -> shadowOf(again).peekNextStartedActivity());
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(LINK, share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(again).getNextStartedActivity();
        assertNull("the signed-out login screen opened a screen too", shadowOf(signedOut).getNextStartedActivity());
    }

    /** Presses Send in the confirm dialog that shows after the one given. */
    private static void confirm(Dialog before) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() == before ? null : reading(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Send")).performClick();
    }
}
