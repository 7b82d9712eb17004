/*
 * Describes one @-mention inside a message: the start position, the count, the mentioned gid and
 * the name shown. valueOf reads it from a JSON object and toJSONObject writes the same four keys
 * back, so the two round-trip.
 */
package im.xinda.youdu.sdk.item;

import com.alibaba.fastjson.JSONObject;

public class AtMsgInfo {
    private int start;
    private int count;
    private long gid;
    private String name;

    public static AtMsgInfo valueOf(JSONObject jobj) {

        try {
            AtMsgInfo atMsgInfo = new AtMsgInfo();
            atMsgInfo.start = jobj.getIntValue("start");
            atMsgInfo.count = jobj.getIntValue("count");
            atMsgInfo.gid = jobj.getLongValue("gid");
            atMsgInfo.name = jobj.getString("name");
            return atMsgInfo;
        } catch (Exception e) {

        }
        return null;
    }

    public int getCount() {
        return count;
    }

    public long getGid() {
        return gid;
    }

    public String getName() {
        return name;
    }

    public int getStart() {
        return start;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public JSONObject toJSONObject() {
        JSONObject jobj = new JSONObject();
        jobj.put("gid", gid);
        jobj.put("name", name);
        jobj.put("count", count);
        jobj.put("start", start);
        return jobj;
    }
}
