/*
 * Reads a menu description out of a JSON object whose "button" array holds top-level entries, each
 * with name, type, key and url fields and an optional "sub_button" array of entries shaped the
 * same way. The constructor pulls that array once and caps the visible count at three. Every
 * accessor then indexes into it by position, and the sub-menu accessors take a second index into
 * the chosen entry's sub_button array. The type checks compare the stored type text against the
 * click, home and view constants.
 */
package im.xinda.youdu.sdk.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** 自定义按钮的管理 */
public class CustomButtonHelper {

    public static final String CLICK = "click";
    public static final String HOME = "home";
    public static final String KEY = "key";
    public static final String TYPE = "type";
    public static final String URL = "url";
    public static final String VIEW = "view";

    private JSONObject jsonObject;
    private JSONArray jsonArray;
    private int menuSize;

    public CustomButtonHelper(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        if (jsonObject != null) {
            this.jsonArray = jsonObject.getJSONArray("button");
        }

        // A null object or a missing "button" array gives 0. Otherwise at most three entries
        // count, so a five-entry array reports 3 while entries 3 and 4 can still be reached by
        // index.
        this.menuSize = jsonArray == null ? 0 : Math.min(3, jsonArray.size());
    }

    /**
     * There are no bounds or null checks, so callers keep pos below getMenuSize and call only when
     * the "button" array exists.
     */
    private String getString(JSONArray jsonArray, int pos, String key) {
        return jsonArray.getJSONObject(pos).getString(key);
    }

    private String getType(int pos) {
        return getString(jsonArray, pos, TYPE);
    }

    public String getKey(int pos) {
        return getString(jsonArray, pos, KEY);
    }

    public String getName(int pos) {
        return jsonArray.getJSONObject(pos).getString("name");
    }

    /**
     * The entry's sub_button array is looked up again on each call, and subPos indexes into it.
     */
    public String getSubMenuKey(int pos, int subPos) {
        JSONObject js = jsonArray.getJSONObject(pos);
        JSONArray subButton = js.getJSONArray("sub_button");
        return getString(subButton, subPos, KEY);
    }

    /**
     * Returns an empty list when the entry has no sub_button array.
     */
    public List<String> getSubMenuNameList(int pos){
        List<String> tempList = new ArrayList<>();
        if(haveSubMenu(pos)){
            JSONObject js = jsonArray.getJSONObject(pos);
            JSONArray subButton = js.getJSONArray("sub_button");
            for(int i = 0; i < subButton.size(); i++){
                JSONObject jsonObject = subButton.getJSONObject(i);
                String subNameTemp = jsonObject.getString("name");
                // Null names become empty strings, so the list keeps one item per sub_button entry
                // and its indexes line up with subPos in the other sub-menu accessors.
                if(subNameTemp == null){
                    subNameTemp = "";
                }
                tempList.add(subNameTemp);
            }
        }

        return tempList;
    }

    public String getSubMenuType(int pos, int subPos) {
        JSONObject js = jsonArray.getJSONObject(pos);
        JSONArray subButton = js.getJSONArray("sub_button");
        return getString(subButton, subPos, TYPE);
    }

    public String getSubMenuUrl(int pos, int subPos) {
        JSONObject js = jsonArray.getJSONObject(pos);
        JSONArray subButton = js.getJSONArray("sub_button");
        return getString(subButton, subPos, URL);
    }

    public String getUrl(int pos) {
        return getString(jsonArray, pos, URL);
    }

    public boolean haveSubMenu(int pos) {
        // Positions above menuSize return false without touching the array. Otherwise the answer
        // is only whether a sub_button array is present, even an empty one.
        return pos > menuSize ? false : jsonArray.getJSONObject(pos).getJSONArray("sub_button") != null;
    }

    public boolean isClick(int pos) {
        // Calling equals on the constant makes a missing type count as not a click instead of
        // throwing, and the other type checks behave the same way.
        if (CLICK.equals(getType(pos))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isClickForSubMenu(int pos, int subPos) {
        String type = getSubMenuType(pos, subPos);
        if (CLICK.equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isHome(int pos) {
        if (HOME.equals(getType(pos))) {
            return true;
        } else {
            return false;
        }

    }

    public boolean isHomeForSubMenu(int pos, int subPos) {
        String type = getSubMenuType(pos, subPos);
        if (HOME.equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isView(int pos) {
        if (VIEW.equals(getType(pos))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isViewForSubMenu(int pos, int subPos) {
        String type = getSubMenuType(pos, subPos);
        if (VIEW.equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This capped count, not the raw array size, is the bound callers use for pos.
     */
    public int getMenuSize() {
        return menuSize;
    }
}
