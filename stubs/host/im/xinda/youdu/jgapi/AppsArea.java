// Host side, part of the core's stand-in (see StandInHttp): the area of the enterprise's apps.
// app.url.get answers an app's web address: the HTTP replacement server's address (the system
// property youdu.pages.base, "http://host:port", set where that server is started) and the path
// of the app's page in the deployment's data (app.<appId>.page in jgapi-deployment.properties).
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class AppsArea {
    /** The system property that holds the address of the server of the apps' pages. */
    static final String PAGES_BASE = "youdu.pages.base";
    /** Status codes of app.url.get, as RemoteDataApi.getAppUrl reads them: no such app, no address. */
    static final int NO_SUCH_APP = 3100;
    static final int NO_ADDRESS = 3103;

    private AppsArea() {
    }

    /** Registers this area's paths with StandInHttp.register. */
    static void register() {
        StandInHttp.register("/v3/api/jgapp/app.url.get", (http, req) -> url(req));
    }

    /** The app's page address, with the caller's params handed on to the page as "param". */
    private static HttpResp url(JSONObject req) {
        String page = StandInApi.deployment().getProperty("app." + req.getString("appId") + ".page");
        if (page == null) return new StandInHttp.Resp(NO_SUCH_APP, "no such app");
        String base = System.getProperty(PAGES_BASE);
        if (base == null) return new StandInHttp.Resp(NO_ADDRESS, "the apps' server is not running");
        String url = base + page;
        String params = req.getString("params");
        if (params != null && !params.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + "param=" + URLEncoder.encode(params, StandardCharsets.UTF_8);
        }
        return StandInHttp.ok(new JSONObject().fluentPut("url", url));
    }
}
