/*
 * Holds one search hit: the record that matched (gid), the field it matched in (stype), the
 * matched text, the keyword, and where the keyword starts in that text. compareTo orders hits and
 * uses the org name mode from the setting model to decide whether lower or higher field types come
 * first.
 */
package im.xinda.youdu.sdk.item;

import im.xinda.youdu.sdk.impl.YDApiClient;

public class SearchInfo implements Comparable{

    public static final int kYDSearchValueTypeAccount = 0;
    public static final int kYDSearchValueTypeEngName = 1;
    public static final int kYDSearchValueTypeChsName = 2;
    public static final int kYDSearchValueTypeChsPinyin = 3;
    public static final int kYDSearchValueTypeChsPinyinHeader = 4;
    /**
     * Hits with negative types are compared with each other only by their value text.
     */
    public static final int kYDSearchValueTypeMobile = -100;
    public static final int kYDSearchValueTypePhone = -101;
    public static final int kYDSearchValueTypeEmail = -102;

    private long gid;
    private int stype;
    private String value;
    private String keyWord;
    private int index;

    public SearchInfo(long gid, int stype, String value, String keyWord) {
        this.gid = gid;
        this.stype = stype;
        this.value = value;
        this.keyWord = keyWord;
        // The index is fixed at construction and is -1 when keyWord does not occur in value.
        // setValue and setKeyWord do not recompute it.
        this.index = value.indexOf(keyWord);
    }

    @Override
    public int compareTo(Object another) {

        SearchInfo other = ((SearchInfo) another);
        if (stype < 0 && other.stype < 0){
            return value.compareTo(other.getValue());
        }
        // In modes 2 and 4 the lower stype sorts first. In any other mode the higher stype sorts
        // first, so stype 2 precedes 0 and a negative type lands last.
        switch (YDApiClient.INSTANCE.getModelManager().getSettingModel().getOrgNameMode()) {
            case 2:
            case 4:
                if (stype != other.stype) {
                    return (stype >= other.stype) ? 1 : -1;
                }
                break;
            default:
                if (stype != other.stype) {
                    return (stype < other.stype) ? 1 : -1;
                }
        }

        // Hits with equal stype are ordered by the earlier keyword position, then by plain string
        // order of value.
        if (this.index != other.index) {
            return (index >= other.index) ? 1 : -1;
        }
        return value.compareTo(other.getValue());
    }

    public long getGid() {
        return gid;
    }

    public int getIndex() {
        return this.index;
    }

    public String getKeyWord() {
        return this.keyWord;
    }

    public int getStype() {
        return stype;
    }

    public String getValue() {
        return value;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
