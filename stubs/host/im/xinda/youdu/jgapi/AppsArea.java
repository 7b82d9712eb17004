// Host side, part of the core's stand-in (see StandInHttp): the area of the enterprise's apps.
// app.url.get answers an app's web address: the HTTP replacement server's address
// (ReplacementServer.address, where PagesArea serves the page) and the path of the app's page in
// the deployment's data (app.<appId>.page in jgapi-deployment.properties).
package im.xinda.youdu.jgapi;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.server.ReplacementServer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class AppsArea {
    /** The status code of app.url.get, as RemoteDataApi.getAppUrl reads it: no such app. */
    static final int NO_SUCH_APP = 3100;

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
        String url = ReplacementServer.address() + page;
        String params = req.getString("params");
        if (params != null && !params.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + "param=" + URLEncoder.encode(params, StandardCharsets.UTF_8);
        }
        return StandInHttp.ok(new JSONObject().fluentPut("url", url));
    }
}
