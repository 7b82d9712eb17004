/*
 * Builds the display data for an application session: it looks up the stored session, picks a
 * title and type, and fetches the custom button JSON for that session. isShowCustomBar combines
 * the caller's flag with whether that JSON was found, so the bar is shown only when both hold.
 */
package im.xinda.youdu.sdk.item;

import im.xinda.youdu.R;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.ResourceUtils;

public class UIAppSessionInfo {

    public UIAppSessionInfo(String sessionId,String editTextTip,boolean showCustomBar){

        this.sessionInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(sessionId);
        this.sessionId = sessionId;
        this.editTextTip = editTextTip;
        this.showCustomBar = showCustomBar;
        // The fixed id "assistant-10000" gets type 1 and a localized resource title; every other
        // id gets type 0 and a title built from the session info. A null sessionId throws here.
        if (sessionId.equals("assistant-10000")){
            type = 1;
            title = ResourceUtils.getFormattedString(R.string.assistant_session_title);
        } else {
            type = 0;
            title = UIModel.getTitleName(sessionInfo);
        }

        // The button JSON is fetched once at construction; later changes are seen only through
        // setCustomBarJsonObject.
        customBarJsonObject = YDApiClient.INSTANCE.getModelManager().getApplicationSessionModel().findCustomButtonJsonObject(sessionId);
    }

    private SessionInfo sessionInfo;
    private String sessionId;
    private String editTextTip;
    private boolean showCustomBar;
    private int type;
    private String title;

    private JSONObject customBarJsonObject;

    public JSONObject getCustomBarJsonObject() {
        return customBarJsonObject;
    }

    public String getEditTextTip() {
        return editTextTip;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isShowCustomBar() {
        return showCustomBar && customBarJsonObject != null;
    }

    public void setCustomBarJsonObject(JSONObject customBarJsonObject) {
        this.customBarJsonObject = customBarJsonObject;
    }

    public void setEditTextTip(String editTextTip) {
        this.editTextTip = editTextTip;
    }

    /**
     * Changes only the id; sessionInfo, type, title and the button JSON keep the values computed
     * for the old id.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionInfo(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public void setShowCustomBar(boolean showCustomBar) {
        this.showCustomBar = showCustomBar;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
