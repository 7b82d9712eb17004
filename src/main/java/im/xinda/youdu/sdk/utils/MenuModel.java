/*
 * Read-only view over a menu JSON object whose "button" array holds top-level buttons with "name",
 * "type", "key" and "url". Each button may carry a "sub_button" array with the same fields. The
 * constructor caches the array and a button count capped at 3, and every getter indexes straight
 * into the JSON. The type predicates compare a "type" string with "click", "home" or "view".
 */
package im.xinda.youdu.sdk.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MenuModel {

    private JSONObject menuJson;
    private JSONArray buttons;
    private int buttonCount;

    public MenuModel(JSONObject menuJson) {
        this.menuJson = menuJson;
        if (menuJson != null)
            this.buttons = menuJson.getJSONArray("button");
        // With 5 buttons, the count is 3. A null menuJson or a missing "button" key leaves buttons
        // null and the count at 0.
        buttonCount = buttons == null ? 0 : Math.min(3, buttons.size());
    }

    private String getStringAt(JSONArray array, int i, String key) {
        // No bounds or null checks: an index outside the array or a null array throws. Callers
        // should keep index below getButtonCount().
        return array.getJSONObject(i).getString(key);
    }

    private String getButtonType(int index) {
        return getStringAt(buttons, index, "type");
    }

    public String getButtonKey(int index) {
        return getStringAt(buttons, index, "key");
    }

    public int getButtonCount() {
        return buttonCount;
    }

    public String getButtonName(int index) {
        return buttons.getJSONObject(index).getString("name");
    }

    public String getSubButtonKey(int index, int subIndex) {
        return getStringAt(buttons.getJSONObject(index).getJSONArray("sub_button"), subIndex, "key");
    }

    /**
     * Returns an empty list when the button has no "sub_button" array or the index is at or past
     * the cap. A missing name becomes "" so list positions still line up with sub-button indices.
     */
    public List getSubButtonNames(int index) {
        List list = new ArrayList();
        if (!hasSubButtons(index))
            return list;

        JSONObject buttonObj = buttons.getJSONObject(index);
        // The sub-button count is not capped: every entry of "sub_button" is listed.
        JSONArray array = buttonObj.getJSONArray("sub_button");
        for (int i = 0; i < array.size(); ++i) {
            String name = array.getJSONObject(i).getString("name");
            if (name == null)
                name = "";

            list.add(name);
        }

        return list;
    }

    public String getSubButtonType(int index, int subIndex) {
        return getStringAt(buttons.getJSONObject(index).getJSONArray("sub_button"), subIndex, "type");
    }

    public String getSubButtonUrl(int index, int subIndex) {
        return getStringAt(buttons.getJSONObject(index).getJSONArray("sub_button"), subIndex, "url");
    }

    public String getButtonUrl(int index) {
        return getStringAt(buttons, index, "url");
    }

    public boolean hasSubButtons(int index) {
        // This method, and getSubButtonNames through it, are the only members here that respect
        // the three-button cap; the other getters still read buttons at index 3 and above.
        if (index >= buttonCount)
            return false;

        return buttons.getJSONObject(index).getJSONArray("sub_button") != null;
    }

    public boolean isClickButton(int index) {
        String type = getButtonType(index);
        // A missing type gives null, and equals on the literal then returns false instead of
        // throwing.
        return "click".equals(type);
    }

    public boolean isSubButtonClick(int index, int subIndex) {
        String type = getSubButtonType(index, subIndex);
        return "click".equals(type);
    }

    public boolean isHomeButton(int index) {
        String type = getButtonType(index);
        return "home".equals(type);
    }

    public boolean isSubButtonHome(int index, int subIndex) {
        String type = getSubButtonType(index, subIndex);
        return "home".equals(type);
    }

    public boolean isViewButton(int index) {
        String type = getButtonType(index);
        return "view".equals(type);
    }

    public boolean isSubButtonView(int index, int subIndex) {
        String type = getSubButtonType(index, subIndex);
        return "view".equals(type);
    }

}
