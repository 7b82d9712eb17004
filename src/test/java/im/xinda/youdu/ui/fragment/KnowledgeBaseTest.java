package im.xinda.youdu.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.entity.KnowledgeBaseEntry;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.model.AppSessionManager;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.viewmodels.MainViewModel;
import im.xinda.youdu.server.ReplacementServer;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The knowledge base: after login through an enterprise server, the configuration's ydKnowledge turns it on at its server's page, and off when its onoff is 0. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeBaseTest {

    @Test
    public void theConfigurationTurnsTheKnowledgeBaseOnAtItsServersPageWithTheIdentifyToken() throws Exception {
        URI address = URI.create(ReplacementServer.address());
        ServerInfo setting = new ServerInfo();
        setting.server = address.getHost();
        setting.port = String.valueOf(address.getPort());
        setting.buin = "0";
        YDLoginModel.getInstance().saveServerSetting(setting);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        for (int i = 0; i < 500 && !YDLoginModel.isAuthed(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        new MainViewModel().loadData();
        SharedYouduViewModel shared = new SharedYouduViewModel();
        KnowledgeBaseEntry[] entry = new KnowledgeBaseEntry[1];
        shared.getKnowledgeBase().observeForever(value -> entry[0] = value);
        shared.prepareResource();
        for (int i = 0; i < 500 && !entry[0].getShow(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(entry[0].getShow());
        assertTrue(entry[0].getUrl(), entry[0].getUrl().matches(ReplacementServer.address() + "/ydwiki\\?token=[0-9a-f-]+"));

        // Listed with its onoff flag off, the knowledge base is hidden.
        String key = "entAppList:" + YDApiClient.INSTANCE.getModelManager().getYdAccountInfo().getBuin();
        boolean[] saved = new boolean[1];
        Thread save = new Thread(() -> saved[0] = AppSessionManager.getAccountModel().getDataManager()
                .getCommonConfigManager().setCommonConfig(key, "[{\"appId\":\"ydKnowledge\",\"onoff\":0}]"));
        for (save.start(); save.isAlive(); Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saved[0]);
        shared.fetchConfig();
        for (int i = 0; i < 500 && entry[0].getShow(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(entry[0].getShow());
    }
}
