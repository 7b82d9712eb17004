package im.xinda.youdu.sdk.model;

import com.alibaba.fastjson.JSONObject;

/**
 * Message bodies sent to an app session: text is a type-15 body whose "text" object holds the
 * content, as UIModel reads it back.
 */
final class AppSessionMessages {

    static JSONObject createTextMessage(String text) {
        JSONObject content = new JSONObject();
        content.put("content", text);
        JSONObject result = new JSONObject();
        result.put("msgType", 15);
        result.put(UIModel.TEXT, content);
        result.put("clientType", 3);
        return result;
    }
}
