package im.xinda.youdu.sdk.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Message bodies sent to an ordinary session: text is a type-1 body whose "text" array holds one
 * "txt" item, the form UIModel's image bodies also take.
 */
final class SessionMessages {

    static JSONObject createTextMessage(String text) {
        JSONObject item = new JSONObject();
        item.put(UIModel.TXT, text);
        JSONArray array = new JSONArray();
        array.add(item);
        JSONObject result = new JSONObject();
        result.put("msgType", 1);
        result.put(UIModel.TEXT, array);
        return result;
    }
}
