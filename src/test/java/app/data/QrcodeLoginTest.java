package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.model.YDOtherModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A login code read from a picture signs its client in once; the used code is refused after. */
@RunWith(RobolectricTestRunner.class)
public class QrcodeLoginTest {
    private static final String CODE = "youdu_login://1/6f1c2d9e-4b7a-4c11-9e3d-5a8b2f0c7d41";
    private Long loginSucc;
    private Boolean scanned, confirmed;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loginSucc = gid; }

    @NotificationHandler(name = "kNotificationScanCode")
    private void onScan(boolean success, int loginType, String uuid) { scanned = success; }

    @NotificationHandler(name = "kNotificationConfirmQrCode")
    private void onConfirm(boolean success, int qrcodeId, String uuid, int yesOrNo) { confirmed = success; }

    private static <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("did not come", got.call());
        return got.call();
    }

    @Test
    public void loginCodeFromAPictureSignsItsClientInOnce() throws Exception {
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loginSucc);
        BitMatrix matrix = new QRCodeWriter().encode(CODE, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String text = YDOtherModel.qrcodePictureToString(picture.getPath());
        assertEquals(CODE, text);

        YDApiClient.INSTANCE.getModelManager().getOtherModel().scanQrcode(text);
        assertTrue(await(() -> scanned));
        YDApiClient.INSTANCE.getModelManager().getOtherModel().confirmQrcode(1, "6f1c2d9e-4b7a-4c11-9e3d-5a8b2f0c7d41", 1);
        assertTrue(await(() -> confirmed));
        scanned = null;
        YDApiClient.INSTANCE.getModelManager().getOtherModel().scanQrcode(text);
        assertFalse(await(() -> scanned));
    }

    /** A scanned server code whose text is not Base64 is answered as unsupported, as the scan screen asks. */
    @Test
    public void serverCodeThatIsNotBase64IsUnsupported() {
        assertEquals(1, (int) YDApiClient.INSTANCE.getModelManager().getOtherModel().checkServerInfo("youdu_server://not-base64!", true).first);
    }
}
