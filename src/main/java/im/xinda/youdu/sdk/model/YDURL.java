/*
 * Collects the server endpoint addresses the SDK calls, grouped into nested enums that each
 * implement ID so any constant can be passed around as one type. Most constants return a fixed
 * relative /v3/api path, and a few return absolute https addresses. Some build their address on
 * each getUrl call: DNS adds the last account's buin, Html adds the current language, JgStatics
 * adds device and network query parameters, and Menu.UPLOAD_ZIP is built from the jgapp server
 * address held by ApiWrapper. Several enums read their paths from the private static fields at the
 * top instead of from literals.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.R;
import im.xinda.youdu.sdk.analytics.AnalyticsUtils;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.utils.DeviceUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.LanguageUtil;

public abstract class YDURL {

    /**
     * Session endpoint paths read by the Session enum below. A nested enum can read these private
     * fields, and it copies each value into its own constant when that enum is initialized.
     */
    private static String sessionUpdateInfoPath = "/v3/api/jgmsg/client.session.update.info";
    private static String sessionUpdateMemberPath = "/v3/api/jgmsg/client.session.update.member";
    private static String sessionInfoListPath = "/v3/api/jgmsg/client.session.info.list";
    private static String sessionOpenSinglePath = "/v3/api/jgmsg/client.session.open.single";
    private static String sessionOpenMultiplePath = "/v3/api/jgmsg/client.session.open.multiple";
    private static String sessionHistorySnippetPath = "/v3/api/jgmsg/client.session.history.snippet";
    private static String sessionUnreadListSnippetPath = "/v3/api/jgmsg/client.session.unread.list.snippet";
    private static String sessionRemovePath = "/v3/api/jgmsg/client.session.remove";
    private static String appSessionOpenPath = "/v3/api/jgmsg/appsession.open";
    private static String sessionDestroyPath = "/v3/api/jgmsg/session.destroy";
    private static String sessionUpdateRightPath = "/v3/api/jgmsg/session.updateright";
    private static String sessionUpdateAdminPath = "/v3/api/jgmsg/session.updateadmin";
    private static String sessionExitPath = "/v3/api/jgmsg/session.exit";
    private static String sessionUpdateGroupPath = "/v3/api/jgmsg/session.updategroup";

    /**
     * Search paths read by the Search enum.
     */
    private static String searchAudioPath = "/v3/api/jgfile/search.audio";
    private static String searchImagePath = "/v3/api/jgfile/search.image";
    private static String searchFilePath = "/v3/api/jgfile/search.file";

    /**
     * Upload paths read by the Upload enum, and the original-file download path read by the
     * Download enum.
     */
    private static String uploadAudioPath = "/v3/api/jgfile/upload.audio";
    private static String uploadOriginalImagePath = "/v3/api/jgfile/upload.original.image";
    private static String uploadFilePath = "/v3/api/jgfile/upload.file";
    private static String downloadOrgPath = "/v3/api/jgfile/download.org";

    /**
     * Format string with one %s slot, which receives the jgapp base address after its trailing
     * slash is removed.
     */
    private static String uploadZipFormat = "%s/v3/api/jgapp/export/upload.complex.zip";
    public static String getUploadZipUrl() {
        // Asks ApiWrapper for the jgapp address on every call, so the result follows any change to
        // that address.
        String jgapp = ApiWrapper.getInstance().getServerAddr("jgapp");
        // When no jgapp address is known, the method returns an empty string instead of a bare
        // path with no host.
        if("".equals(jgapp)) {
            return "";
        }
        String base = jgapp;
        if(jgapp.lastIndexOf("/") == jgapp.length()-1 && jgapp.length() != 0) {
            base = jgapp.substring(0, jgapp.length()-1);
        }
        return String.format(uploadZipFormat, base);
    }

    /**
     * Common contract for every endpoint constant. getUrl returns either a path relative to a
     * server or a full https address.
     */
    public interface ID {
        String getUrl();
    }

    public enum DNS implements ID {
        QUERY_SERVER("/v3/api/jgdns/service.query");

        private  String path;
        DNS(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            // Reads the buin of the last account on every call, so the query parameter matches
            // whichever account ApiWrapper last recorded. The stored path itself is never changed.
            final String buin = String.valueOf(ApiWrapper.getInstance().getLastAccountInfo().GetBuin());
            return DisplayUtils.appendQueryParam(path, "buin", buin);
        }
    }

    public enum Menu implements ID {
        /**
         * getUrl builds this one from the current jgapp address on every call, so an address that
         * was empty when Menu was loaded, or changed later, is picked up.
         */
        UPLOAD_ZIP(YDURL.getUploadZipUrl()),
        MENU_LOGO("/v3/api/jgfile/download.common.logo");

        private String path;

        Menu(String path) {
            this.path = path;
        }

        @Override
        public String getUrl() {
            // UPLOAD_ZIP ignores its stored path, which holds the address as it was when the enum
            // was first loaded, and rebuilds the address. MENU_LOGO returns its fixed path.
            return this == UPLOAD_ZIP ? YDURL.getUploadZipUrl() : path;
        }
    }

    public enum Privacy implements ID {
        PrivacyTerm("/v3/api/jginfo/term.ios");

        private  String path;

        Privacy(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    public enum About implements ID {
        HELP_LIST("/v3/api/jginfo/get.help.list");

        private  String path;

        About(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    /**
     * Statistics collection endpoints. CollectToYoudu is an absolute address; the other constants
     * are relative paths that getUrl extends with query parameters.
     */
    public enum JgStatics implements ID {
        CollectCfg("/v3/api/jgstatisc/collect.cfg"),
        CollectDo("/v3/api/jgstatisc/collect.do"),
        CollectGet("/v3/api/jgstatisc/collect.get"),
        CollectDel("/v3/api/jgstatisc/collect.del"),
        CollectToYoudu("https://ver.site.example/v3/version.new");


        private  String path;

        JgStatics(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {

            // Each branch first resets path to its bare literal and only then appends. path is the
            // constant's own field and is overwritten here, so without the reset every call would
            // append another copy of the parameters. Comparing ordinals picks the same constant as
            // comparing with ==.
            if (ordinal() == CollectCfg.ordinal()) {
                path = "/v3/api/jgstatisc/collect.cfg";
                path = DisplayUtils.appendDevType(path);
                path = DisplayUtils.appendQueryParam(path, "net", String.valueOf(AnalyticsUtils.getNetworkType()));
                // The device id comes from DeviceUtils, using the application context held by
                // YDApiClient.
                path = DisplayUtils.appendQueryParam(path, "devId", DeviceUtils.getDeviceIdFromLocal(YDApiClient.INSTANCE.getContext()));
            } else if (ordinal() == CollectDo.ordinal()) {
                path = "/v3/api/jgstatisc/collect.do";
                path = DisplayUtils.appendQueryParam(path, "devId", DeviceUtils.getDeviceIdFromLocal(YDApiClient.INSTANCE.getContext()));
            } else if (ordinal() == CollectGet.ordinal()) {
                path = "/v3/api/jgstatisc/collect.get";
                path = DisplayUtils.appendDevType(path);
                path = DisplayUtils.appendQueryParam(path, "net", String.valueOf(AnalyticsUtils.getNetworkType()));
                path = DisplayUtils.appendQueryParam(path, "devId", DeviceUtils.getDeviceIdFromLocal(YDApiClient.INSTANCE.getContext()));
            } else if (ordinal() == CollectDel.ordinal()) {
                path = "/v3/api/jgstatisc/collect.del";
                path = DisplayUtils.appendDevType(path);
                path = DisplayUtils.appendQueryParam(path, "net", String.valueOf(AnalyticsUtils.getNetworkType()));
                path = DisplayUtils.appendQueryParam(path, "devId", DeviceUtils.getDeviceIdFromLocal(YDApiClient.INSTANCE.getContext()));
            }

            // CollectToYoudu matches no branch, so its absolute address is returned untouched.
            return path;
        }
    }

    public enum NetDisk implements ID {
        Search("/v3/api/ydnetdisk/netdisk.file.search"),
        Upload("/v3/api/ydnetdisk/netdisk.file.upload"),
        Download("/v3/api/ydnetdisk/netdisk.file.download"),
        MoveTo("/v3/api/ydnetdisk/file.moveto.netdisk"),
        DirectoryTree("/v3/api/ydnetdisk/netdisk.dtree"),
        DIRFILEINFO("/v3/api/ydnetdisk/netdisk.dirfile.info"),
        /**
         * Uses the same path as Apps.UrlGet.
         */
        DIRFILEURL("/v3/api/jgapp/app.url.get");
        private  String path;
        NetDisk(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    /**
     * Offers the same four operations as NetDisk, but on the session.file and file.moveto.session
     * paths.
     */
    public enum SessionSpace implements ID {
        Search("/v3/api/ydnetdisk/session.file.search"),
        Upload("/v3/api/ydnetdisk/session.file.upload"),
        Download("/v3/api/ydnetdisk/session.file.download"),
        MoveTo("/v3/api/ydnetdisk/file.moveto.session");
        private  String path;
        SessionSpace(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    /**
     * Some constant names differ from their server paths: MessageRecall maps to msgrevoke,
     * UserList maps to gidlist and Detail maps to rcainfo.
     */
    public enum RCA implements ID {
        List("/v3/api/jgrca/rcalist"),
        Detail("/v3/api/jgrca/rcainfo"),
        Expand("/v3/api/jgrca/deptexpand"),
        UserList("/v3/api/jgrca/gidlist"),
        UserDetail("/v3/api/jgrca/userdetail"),
        SessionOpen("/v3/api/jgrca/sessionopen"),
        SessionUpdate("/v3/api/jgrca/sessionupdate"),
        SessionDestroy("/v3/api/jgrca/sessiondestroy"),
        SessionExit("/v3/api/jgrca/sessionexit"),
        MessageSend("/v3/api/jgrca/msgsend"),
        MessageRecall("/v3/api/jgrca/msgrevoke");

        private  String path;
        RCA(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }

        /**
         * Nested enum reached as RCA.File.Search. Its path sits under jgfile rather than jgrca.
         */
        public enum File implements ID {
            Search("/v3/api/jgfile/rca.search");

            private  String path;
            File(String path) {
                this.path = path;
            }
            @Override
            public String getUrl() {
                return path;
            }
        }
    }

    /**
     * Call-room endpoints under client.voip.session, except Config, which sits under jginfo.
     */
    public enum VOIP implements ID {
        CreateRoom("/v3/api/jgmsg/client.voip.session.invite"),
        LeaveRoom("/v3/api/jgmsg/client.voip.session.close"),
        JoinRoom("/v3/api/jgmsg/client.voip.session.join"),
        GetRoomInfo("/v3/api/jgmsg/client.voip.session.info"),
        ChangeType("/v3/api/jgmsg/client.voip.session.change"),
        MyRoom("/v3/api/jgmsg/client.voip.session.myinfo"),
        Session("/v3/api/jgmsg/client.voip.session.related"),
        Config("/v3/api/jginfo/client.voip.cfg");
        private  String path;
        VOIP(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    public enum Watch implements ID {
        UserAdd("/v3/api/jginfo/watch.user.add"),
        UserRemove("/v3/api/jginfo/watch.user.rem"),
        UserGet("/v3/api/jginfo/watch.user.get");
        private  String path;
        Watch(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    //html页面
    public enum Html implements ID {
        /**
         * The app name is read from resources while this enum initializes. The YDApiClient context
         * must therefore already be available the first time any Html constant is used.
         */
        CopyRight("https://site.example/copyright/terms.html?appname=" +
                YDApiClient.INSTANCE.getContext().getString(R.string.appName)),
        PrivacyPolicy("https://site.example/copyright/ios_conceal.html?appname=" +
                YDApiClient.INSTANCE.getContext().getString(R.string.appName)),
        FaqIndex("https://site.example/faq/index.html"),
        App("https://site.example/phone_page/app.html"),
        LaunchPermission("https://site.example/android_power/index.html"),
        LaunchCustomPermission("https://site.example/android_power_custom/index.html");
        private  String path;
        Html(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            // Appends the current language code on each call without storing it in path. Repeated
            // calls never pile up lang parameters, and a language change takes effect on the next
            // call.
            return DisplayUtils.appendQueryParam(path, "lang",
                    LanguageUtil.getLanguageCode());
        }
    }

    public enum Security implements ID {
        DeviceList("/v3/api/jginfo/login.devicelist"),
        WIPELIST("/v3/api/jginfo/device.wipelist"),
        DeviceWipe("/v3/api/jginfo/device.setwipe"),
        DeviceWiped("/v3/api/jginfo/device.loginwiped"),
        ChangePsw("/v3/api/jginfo/get.changepwd.switch"),
        /**
         * ChangeStrongPsw reads the v2 common config endpoint, not a password-specific path.
         */
        ChangeStrongPsw("/v3/api/jginfo/get.common.cfg.v2"),
        ForgotPsw("/v3/api/jginfo/get.forgotpwd.switch"),
        ForgotPswCode("/v3/api/jginfo/forgotpwd.code.send"),
        ForgotPswCodeCheck("/v3/api/jginfo/forgotpwd.code.check"),
        ForgotPswReset("/v3/api/jginfo/forgotpwd.reset");
        private  String path;
        Security(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    //统计
    public enum Statistics implements ID {
        VersionCheck1("/v3/api/jgstatisc/version.check.1"),
        VersionCheck2("/v3/api/jgstatisc/version.check.2"),
        VersionCheck3("/v3/api/jgstatisc/version.check.3"),
        VersionCheck4("/v3/api/jgstatisc/version.check.4"),
        /**
         * Unlike the numbered VersionCheck paths, this constant is an absolute address.
         */
        Statistics("https://ver.site.example/version.check");
        private  String path;
        Statistics(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    //app session的接口
    public enum AppSession implements ID {
        GetArticle("/v3/api/jgapp/get.mpnews.article"),
        GetAppMenuMsg("/v3/api/jgapp/ent.app.menumsg.get");

        private  String path;
        AppSession(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    public enum LoginInfo implements ID {
        GET_TOKEN("/v3/api/jginfo/identify.gen");

        private  String path;
        LoginInfo(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    public enum Multiclient implements ID {
        /**
         * Mixes the jgpush and jginfo services: KICK_OUT is the only constant under jginfo.
         */
        LOGINDEVICES_LIST("/v3/api/jgpush/logindevices.list"),
        KICK_OUT("/v3/api/jginfo/kickout.mine"),
        LOGIN_SET("/v3/api/jgpush/pushmode/login.set"),
        LOGIN_GET("/v3/api/jgpush/pushmode/login.get"),
        MSGALWAYS_SET("/v3/api/jgpush/pushmode/msgalways.set"),
        MSGALWAYS_GET("/v3/api/jgpush/pushmode/msgalways.get");

        private  String path;
        Multiclient(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    public enum Invitation implements ID {
        MSGTAIL("/v3/api/jginfo/msgtail.get"),
        INVITATION_GET("/v3/api/jginfo/invite.get"),
        INVITE_SMSSEND("/v3/api/jginfo/invite.smssend");

        private  String path;
        Invitation(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    //应用相关
    public enum Apps implements ID {
        /**
         * AppInfoGet and AppLogoDownload point at jgfile; the rest point at jgapp.
         */
        FETCH_APP_LIST("/v3/api/jgapp/list.ent.app"),
        AppInfoGet("/v3/api/jgfile/logo.info.get"),
        AppLogoDownload("/v3/api/jgfile/logo.download"),
        APP_NOTICE("/v3/api/jgapp/ent.app.notice"),
        ChatExtGet("/v3/api/jgapp/chatext/get"),
        AppSessionOpen("/v3/api/jgapp/ent.app.open"),
        UrlGet("/v3/api/jgapp/app.url.get"),
        ConfigGet("/v3/api/jgapp/statis.cfgs.get"),
        DataSet("/v3/api/jgapp/statis.data.set");
        private  String path;
        Apps(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    /**
     * Helper-session endpoints under jghelper. FeedBack is the one exception and sits under
     * jgview.
     */
    public enum Assistant implements ID {
        SessionInfo("/v3/api/jghelper/session.info"),
        MessageList("/v3/api/jghelper/message.list"),
        HasRead("/v3/api/jghelper/set.has.read"),
        Send("/v3/api/jghelper/message.send"),
        UploadLog("/v3/api/jghelper/upload.log"),
        UploadImage("/v3/api/jghelper/upload.photo"),
        Download("/v3/api/jghelper/download"),
        SignIn("/v3/api/jghelper/sign.in"),
        SendExtend("/v3/api/jghelper/message.send.extend"),
        //意见反馈
        FeedBack("/v3/api/jgview/feedback/add");


        private  String path;
        Assistant(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }

    }

    //token
    public enum Token implements ID {
        Set("/v3/api/jgpush/apntoken.set");

        private  String path;
        Token(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    public enum Avatar implements ID {
        GetSessionFileId("/v3/api/jgfile/get.session.avatar"),
        UserFileIdList("/v3/api/jgfile/avatar.fileid.list"),
        Switch("/v3/api/jginfo/get.avatar.switch"),
        Upload("/v3/api/jgfile/upload.client.avatar"),
        UploadGroup("/v3/api/jgfile/upload.group.client.avatar"),
        DownloadSmall("/v3/api/jgfile/download.client.avatar.small"),
        DownloadLarge("/v3/api/jgfile/download.client.avatar.large");

        private  String path;
        Avatar(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    public enum QRCode implements ID {
        Confirm("/v3/api/jginfo/qrcode.confirm"),
        Scan("/v3/api/jginfo/qrcode.scan");

        private  String path;
        QRCode(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    public enum Setting implements ID {
        /**
         * Set and Get are push-mode endpoints for Android. Check shares the jgstatisc service with
         * the Statistics enum.
         */
        Set("/v3/api/jgpush/pushmode/set.android"),
        Get("/v3/api/jgpush/pushmode/get.android"),
        CommonConfig("/v3/api/jginfo/ent.common.cfg.get"),
        Check("/v3/api/jgstatisc/version.check"),
        IMG_AUTO_DOWNLOAD_SIZE("/v3/api/jginfo/get.download.ori.size"),
        CommonCfg("/v3/api/jginfo/get.common.cfg"),
        SetCommonCfg("/v3/api/jginfo/set.common.cfg"),
        LanguageSet("/v3/api/jginfo/usercfg.set"),
        LanguageGet("/v3/api/jginfo/usercfg.get"),
        CommonConfigSingle("/v3/api/jginfo/get.ent.common.cfg.single");
        private  String path;
        Setting(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }


    public enum Collection implements ID {
        MsgList("/v3/api/jginfo/collect.msg.list"),
        MsgAdd("/v3/api/jginfo/collect.msg.add"),
        MsgRemove("/v3/api/jginfo/collect.msg.rem");

        private  String path;
        Collection(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    public enum Frequent implements ID {
        ContactList("/v3/api/jginfo/freqcontact.list"),
        ContactAdd("/v3/api/jginfo/freqcontact.add"),
        ContactRemove("/v3/api/jginfo/freqcontact.rem"),
        DepartmentList("/v3/api/jginfo/freqdept.list"),
        DepartmentAdd("/v3/api/jginfo/freqdept.add"),
        DepartmentRemove("/v3/api/jginfo/freqdept.rem"),
        SessionList("/v3/api/jginfo/freqsession.list"),
        /**
         * Add and remove use the favosession paths that FavoSessionList also reads, while
         * SessionList uses freqsession.
         */
        SessionAdd("/v3/api/jginfo/favosession.add"),
        SessionRemove("/v3/api/jginfo/favosession.rem"),
        HotContactList("/v3/api/jginfo/hotcontacts/get"),
        HotContactAdd("/v3/api/jginfo/hotcontacts/add"),
        FavoSessionList("/v3/api/jginfo/favosession.list"); //常用Session的列表


        private  String path;
        Frequent(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    public enum Upgrade implements ID {
        ServerInfo("/v3/api/jginfo/serverinfo"),
        Info("/v3/api/jgupgrade/get.upgrade.info");

        private  String path;
        Upgrade(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    public enum Download implements ID {
        /**
         * Takes its path from YDURL.downloadOrgPath. Reading the outer class's static field runs
         * YDURL's static initializer first, so the value is already set.
         */
        Org(YDURL.downloadOrgPath);
        private String path;
        Download(String path){
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    public enum Upload implements ID {
        /**
         * Each constant copies the matching outer field when this enum initializes. Image uses the
         * original-image upload path.
         */
        Audio(YDURL.uploadAudioPath),
        Image(YDURL.uploadOriginalImagePath),
        File(YDURL.uploadFilePath);
        private String path;
        Upload(String path){
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    public enum Search implements ID {
        /**
         * Paths come from the jgfile search fields at the top of YDURL.
         */
        Audio(YDURL.searchAudioPath),
        Image(YDURL.searchImagePath),
        File(YDURL.searchFilePath);
        private String path;
        Search(String path){
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    /**
     * Organization data endpoints under jgorg, plus the enterprise name and signature endpoints
     * under jginfo.
     */
    public enum Organization implements ID {
        UserList("/v3/api/jgorg/userinfo.list"),
        UserDetail("/v3/api/jgorg/user.detail"),
        EnterpriseName("/v3/api/jginfo/get.ent.shortname"),
        DBFileIdGet("/v3/api/jgorg/org.db"),
        Expand("/v3/api/jgorg/dept.expand"),
        UserUpdate("/v3/api/jgorg/userinfo.update"),
        AuthUpdate("/v3/api/jgorg/authinfo.update"),
        SignatureSet("/v3/api/jginfo/sign"),
        SignatureList("/v3/api/jginfo/sign.list");

        private  String path;
        Organization(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    /**
     * All four paths sit under the jgfile service.
     */
    public enum QINIUUPLOAD implements ID {
        UPLOAD_API_TYPE("/v3/api/jgfile/get.upload.api.type"),
        QINIU_UPLOAD_RECORD("/v3/api/jgfile/qiniu.upload.record"),
        QINIU_UPLOAD_TOKEN("/v3/api/jgfile/qiniu.get.upload.token"),
        QINIU_GET_DOWNLOAD_URL("/v3/api/jgfile/qiniu.get.download.url");

        private  String path;
        QINIUUPLOAD(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }


    public enum Message implements ID {
        Send("/v3/api/jgmsg/client.message.send"),
        SendAt("/v3/api/jgmsg/client.message.at.send"),
        List("/v3/api/jgmsg/client.message.list"),
        ReadSet("/v3/api/jgmsg/client.message.set.has.read"),
        LastList("/v3/api/jgmsg/client.message.list.lasts"),
        AtGet("/v3/api/jginfo/message.at.list"),
        AtDelete("/v3/api/jginfo/message.at.delete"),
        EventGet("/v3/api/jginfo/event.list"),
        EventRead("/v3/api/jginfo/event.read"),
        TipsLower("/v3/api/jginfo/tips.lowver"),
        /**
         * SendApp posts to the appsession path instead of a client.message path.
         */
        SendApp("/v3/api/jgmsg/appsession.send"),

        RevocationMessage("/v3/api/jgmsg/client.message.revoke"),

        SendSms("/v3/api/jgmsg/client.message.send.sms"),

        ReceiptNew("/v3/api/jgmsg/receipt.new"),
        ReceiptMultiSet("/v3/api/jgmsg/receipt.mset"),
        ReceiptStatus("/v3/api/jgmsg/receipt.status");

        /**
         * Separate enum nested inside Message and reached as Message.State.Set and so on. Its
         * paths sit under jginfo, unlike most Message paths, which are under jgmsg.
         */
        public enum State implements ID {
            Set("/v3/api/jginfo/msg.state.set"),
            Single("/v3/api/jginfo/msg.state.get.single"),
            Multi("/v3/api/jginfo/msg.state.get.multi"),
            Session("/v3/api/jginfo/msg.state.get.session");

            private  String path;

            State(String path) {
                this.path = path;
            }

            @Override
            public String getUrl() {
                return path;
            }
        }

        private  String path;
        Message(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }

    public enum Session implements ID {
        /**
         * Every constant takes its path from the session fields at the top of YDURL. The enum
         * holds both client.session paths and session.* paths, and CreateAppSession uses
         * appsession.open.
         */
        TitleUpdated(sessionUpdateInfoPath),
        MemberUpdated(sessionUpdateMemberPath),
        List(sessionInfoListPath),
        CreateSingle(sessionOpenSinglePath),
        CreateMulti(sessionOpenMultiplePath),
        CreateAppSession(appSessionOpenPath),
        HistorySnippet(sessionHistorySnippetPath),
        UnreadSnippet(sessionUnreadListSnippetPath),
        Remove(sessionRemovePath),
        Destroy(sessionDestroyPath),
        UpdateRight(sessionUpdateRightPath),
        UpdateAdmin(sessionUpdateAdminPath),
        Exit(sessionExitPath),
        UpdateGroup(sessionUpdateGroupPath);

        private  String path;
        Session(String path) {
            this.path = path;
        }
        @Override
        public String getUrl() {
            return path;
        }
    }
}
