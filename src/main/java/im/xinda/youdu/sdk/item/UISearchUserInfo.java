/*
 * Holds one user row of search results: gid, user name, status, position, head image and a gender
 * code, all set only by the constructor.
 */
package im.xinda.youdu.sdk.item;

public class UISearchUserInfo extends UISearchInfo {

    /**
     * Values for m_gender and getGender; the constructor does not check that gender is one of
     * them.
     */
    public static final int MALE = 1;
    public static final int FEMALE = 0;

    private long m_gid;
    private String m_userName;
    private String m_status;
    private String m_position;
    private String m_headImage;
    private int m_gender;

    public UISearchUserInfo(long gid, String userName, String status, String position, String headImage, int gender) {
        m_gid = gid;
        m_userName = userName;
        m_status = status;
        m_position = position;
        m_headImage = headImage;
        m_gender = gender;
    }

    public int getGender() {
        return m_gender;
    }

    public long getGid() {
        return m_gid;
    }

    public String getHeadImage() {
        return m_headImage;
    }

    public String getPosition() {
        return m_position;
    }

    public String getStatus() {
        return m_status;
    }

    /**
     * Reports type 0 to the UISearchInfo base for this kind of result.
     */
    @Override
    public int getType() {
        return 0;
    }

    public String getUserName() {
        return m_userName;
    }

}
