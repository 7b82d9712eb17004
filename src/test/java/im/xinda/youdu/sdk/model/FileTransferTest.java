package im.xinda.youdu.sdk.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.UIFileInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.segment.MsgSegmentBase;
import im.xinda.youdu.ui.utils.FileHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A file sent in a chat is uploaded, and downloaded again by its file id, through the program's models. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    private Long loginSucc;
    private SessionInfo sessionCreated;
    private MessageInfo sent;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loginSucc = gid; }

    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    private void onSessionCreated(boolean succ, SessionInfo info, int code) { sessionCreated = info; }

    @NotificationHandler(name = "RECEIVE_NEW_MSG")
    private void onNewMessage(MessageInfo msg, boolean isNew) {
        if (msg.getMsgState() == MessageInfo.MsgState.MSG_SUCC.getValue() && msg.getSender() == 100001L) sent = msg;
    }

    private static <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("notification did not come", got.call());
        return got.call();
    }

    private static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void sentFileIsUploadedAndDownloadsByItsId() throws Exception {
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        assertEquals(100001L, (long) await(() -> loginSucc));
        ModelBaseManager models = YDApiClient.INSTANCE.getModelManager();
        models.getSessionModel().createSingleSession(100002L);
        String sessionId = await(() -> sessionCreated).getSessionId();

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.txt");
        byte[] content = "minutes of the Monday meeting".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), content);
        models.getMsgModel().sendFile(sessionId, file.getPath(), 0);
        UIFileInfo fileInfo = UIModel.toChatMsgInfo(await(() -> sent)).getUIFileInfo();
        assertEquals("minutes.txt", fileInfo.getName());

        // Gone from this device: the program fetches it from the server by its id.
        AttachmentModel attachments = AppSessionManager.getAccountModel().getAttachmentModel();
        String local = offMain(() -> attachments.requestFile(fileInfo.getId()).getFilePath());
        assertTrue(new File(local).delete());
        Attachment downloaded = offMain(() -> attachments.getFilePath(fileInfo.getId(), "minutes.txt", false, MsgSegmentBase.ContentType.FILE, true));
        assertEquals(Attachment.AttachmentState.READY.getValue(), downloaded.getFileState());
        assertArrayEquals(content, Files.readAllBytes(new File(downloaded.getFilePath()).toPath()));

        Attachment unknown = offMain(() -> attachments.getFilePath("0123456789abcdef0123456789abcdef", "gone.txt", false, MsgSegmentBase.ContentType.FILE, true));
        assertEquals(Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue(), unknown.getFileState());
    }

    @Test
    public void aSavedFileOfTheSameNameKeepsTheOneInDownloads() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File first = new File(cache, "chat1/report.txt"), second = new File(cache, "chat2/report.txt");
        first.getParentFile().mkdirs();
        second.getParentFile().mkdirs();
        Files.write(first.toPath(), "first report".getBytes(StandardCharsets.UTF_8));
        Files.write(second.toPath(), "second report".getBytes(StandardCharsets.UTF_8));
        FileHelper helper = new FileHelper(RuntimeEnvironment.getApplication());
        helper.saveToDisk(first.getPath());
        helper.saveToDisk(second.getPath());

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertEquals("first report", new String(Files.readAllBytes(new File(downloads, "report.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("second report", new String(Files.readAllBytes(new File(downloads, "report (1).txt").toPath()), StandardCharsets.UTF_8));
    }
}
