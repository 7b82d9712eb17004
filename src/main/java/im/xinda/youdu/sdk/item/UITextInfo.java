/*
 * Pairs a message's raw text and its styled builder with the UILinkInfo entries found in it. The
 * list is created the first time addUILinkInfo runs, so getLinkInfos returns null until a link has
 * been added or setLinkInfos has been called.
 */
package im.xinda.youdu.sdk.item;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;

public class UITextInfo {

    private String content;
    private SpannableStringBuilder builder;
    private ArrayList<UILinkInfo> linkInfos;

    public void addUILinkInfo(int start, String text, String link, int length) {
        this.addUILinkInfo(new UILinkInfo(start, text, link, length));
    }

    public String getContent() {
        return content;
    }

    public SpannableStringBuilder getTextBuilder() {
        return builder;
    }

    public ArrayList<UILinkInfo> getLinkInfos() {
        return linkInfos;
    }

    public void setBuilder(SpannableStringBuilder builder) {
        this.builder = builder;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Stores the given list as is; later additions go into that same list object.
     */
    public void setLinkInfos(ArrayList<UILinkInfo> linkInfos) {
        this.linkInfos = linkInfos;
    }

    public void addUILinkInfo(UILinkInfo linkInfo) {
        if (this.linkInfos == null) {
            this.linkInfos = new ArrayList<UILinkInfo>();
        }
        this.linkInfos.add(linkInfo);
    }

    /**
     * Builds a link that also carries document positions and the isDocRe flag, then stores it
     * through the same list-creating path.
     */
    public void addUILinkInfo(int start, String text, String link, int length, int docStart, int docContentStart, boolean isDocRe) {
        UILinkInfo uiLinkInfo = new UILinkInfo(start, text, link, length);
        uiLinkInfo.setDocRe(isDocRe);
        uiLinkInfo.setDocStart(docStart);
        uiLinkInfo.setDocContentStart(docContentStart);
        addUILinkInfo(uiLinkInfo);

    }
}
