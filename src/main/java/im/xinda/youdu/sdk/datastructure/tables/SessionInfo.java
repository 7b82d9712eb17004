/*
 * Holds one chat session row of the sessions table plus some in-memory-only state, and sorts
 * sessions into kinds by id pattern or by numeric type. createByDbModel rebuilds an object from a
 * query row column by column. getReplaceSql and getReplaceBindArgs are a matching pair for writing
 * it back, so their column lists must stay in the same order. Permission checks read bit flags
 * from right, and admin checks combine initiator with adminList, which is parsed lazily into the
 * admins cache. compareTo puts sticky sessions first, then orders by the latest of recover, sticky
 * and active time, and several static helpers read the logged-in account's gid through
 * YDApiClient.
 */
package im.xinda.youdu.sdk.datastructure.tables;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Column;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Id;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Table;
import im.xinda.youdu.sdk.lib.xutils.db.annotation.Transient;
import im.xinda.youdu.sdk.lib.xutils.db.table.DbModel;
import im.xinda.youdu.sdk.utils.DisplayUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Table(name = "sessions")
public class SessionInfo implements Comparable, Serializable {

    /**
     * Bit flags combined in the right field, tested by canEdit, canAdd, canExit and canUpload and
     * set by createRight and createRightAddUpload. They are distinct powers of two so they can be
     * ORed together; for example, edit plus exit gives 5.
     */
    public static final int RIGHT_EDIT = 1;//编辑标题
    public static final int RIGHT_ADD = 2;//邀请参与者
    public static final int RIGHT_EXIT = 4;//退出群组
    public static final int RIGHT_UPLOAD = 8;//支持上传



    @Id(column = "sessionId")
    private String sessionId;
    @Column(column = "type")
    private int type;
    @Column(column = "isGroup")
    private boolean isGroup;// is group
    @Column(column = "cellId")
    private long cellId; // type(int 32bits)+内容id(int
    // 32bits)，内置无会话消息无此值
    @Column(column = "maxMsgId")
    private long maxMsgId; // max message id
    private long oldMaxMsgId; //old max message id
    @Column(column = "activeTime")
    private long activeTime; // last update message
    @Column(column = "title")
    private String title; // 标题，针对多人会话，单人即用户名
    @Column(column = "version")
    private int version; // session version
    /**
     * Read by getOtherGid() and getMemberSize. getMemberSize dereferences it directly, so it must
     * be set first, while getOtherGid() returns 0 when it is null.
     */
    private List<Long> member; // 一开始消息的参与者,包含已经被删除的成员
    /**
     * Cache of adminList as parsed by getAdmins. setAdminList resets it to null so the next call
     * parses the new text.
     */
    private Set<Long> admins;
    @Column(column = "deleted")
    private boolean deleted;//标记会话是否已经被删除
    @Column(column = "initiator")
    private long initiator;//发起人gid
    @Column(column = "adminList")
    private String adminList;//管理员gid列表
    @Column(column = "lastReadMsgId")
    private long lastReadMsgId; //最后已读的消息id
    @Column(column = "firstMsgId")
    private long firstMsgId; //不支持expression消息的消息id
    @Column(column = "sessionRight")
    private int sessionRight; //0:无权操作 1:可编辑标题 2:可邀请参与者 4:可清空消息 8: 可退出群组 -1:可进行所有操作
    @Column(column = "visibility")
    private int visibility; //是否展示,type为2-公告有效, 不可展示为1，可展示为0
    @Column(column = "maxShowId")
    private long maxShowId; //展示批次maxid

    @Column(column = "right")
    private int right; //编辑,添加,退出群组权限, 0:没有任何权限, 1:编辑权限, 2:添加权限, 4:退出群权限
    @Column(column = "isDeptGroup")
    private boolean isDeptGroup;//是否是部门群
    @Column(column = "belongDeptId")
    private int belongDeptId;//如果是部门群组，其归属的部门id


    /**
     * -1 means unknown. getMemberSize clamps negatives to 0, so the unknown case subtracts
     * nothing.
     */
    @Transient  //不存储到本地
    private int deletedMemberSize = -1; // 已经被删除掉的参与者个数
    @Transient //不存储到本地
    private long recoverTime = 0; // deleted recoverytime

    @Transient
    private int companySize = -1; //一般性群组的企业个数

    @Transient //不存储到本地
    private long stickyTime = 0; // 置顶时间

    /**
     * Copies only the columns that are present and non-empty, so columns missing from the select
     * keep the field defaults (0, false or null). Going through setAdminList also clears the
     * admins cache. member and the transient fields are left untouched.
     */
    public static SessionInfo createByDbModel(DbModel dbModel) {
        SessionInfo sessionInfo = new SessionInfo();
        if (!dbModel.isEmpty("sessionId")) {
            sessionInfo.setSessionId(dbModel.getString("sessionId"));
        }
        if (!dbModel.isEmpty("type")) {
            sessionInfo.setType(dbModel.getInt("type"));
        }
        if (!dbModel.isEmpty("isGroup")) {
            sessionInfo.setIsGroup(dbModel.getBoolean("isGroup"));
        }
        if (!dbModel.isEmpty("isDeptGroup")){
            sessionInfo.setIsDeptGroup(dbModel.getBoolean("isDeptGroup"));
        }
        if (!dbModel.isEmpty("belongDeptId")){
            sessionInfo.setBelongDeptId(dbModel.getInt("belongDeptId"));
        }
        if (!dbModel.isEmpty("maxMsgId")) {
            sessionInfo.setMaxMsgId(dbModel.getLong("maxMsgId"));
        }
        if (!dbModel.isEmpty("activeTime")) {
            sessionInfo.setActiveTime(dbModel.getLong("activeTime"));
        }
        if (!dbModel.isEmpty("version")) {
            sessionInfo.setVersion(dbModel.getInt("version"));
        }
        if (!dbModel.isEmpty("title")) {
            sessionInfo.setTitle(dbModel.getString("title"));
        }
        if (!dbModel.isEmpty("initiator")) {
            sessionInfo.setInitiator(dbModel.getLong("initiator"));
        }
        if (!dbModel.isEmpty("adminList")) {
            sessionInfo.setAdminList(dbModel.getString("adminList"));
        }
        if (!dbModel.isEmpty("cellId")) {
            sessionInfo.setCellId(dbModel.getLong("cellId"));
        }
        if (!dbModel.isEmpty("lastReadMsgId")) {
            sessionInfo.setLastReadMsgId(dbModel.getLong("lastReadMsgId"));
        }
        if (!dbModel.isEmpty("firstMsgId")) {
            sessionInfo.setFirstMsgId(dbModel.getLong("firstMsgId"));
        }
        if (!dbModel.isEmpty("sessionRight")) {
            sessionInfo.setSessionRight(dbModel.getInt("sessionRight"));
        }
        if (!dbModel.isEmpty("visibility")) {
            sessionInfo.setVisibility(dbModel.getInt("visibility"));
        }
        if (!dbModel.isEmpty("deleted")) {
            sessionInfo.setDeleted(dbModel.getBoolean("deleted"));
        }
        if (!dbModel.isEmpty("maxShowId")) {
            sessionInfo.setMaxShowId(dbModel.getLong("maxShowId"));
        }
        if (!dbModel.isEmpty("right")) {
            sessionInfo.setRight(dbModel.getInt("right"));
        }
        return sessionInfo;
    }

    public SessionInfo() {
    }

    /**
     * Orders the two gids numerically so both participants get the same id. For example, (42, 7)
     * and (7, 42) both yield "7-42", and equal gids give "g-g".
     */
    public static String createSessionId(long gid1, long gid2) {
        // sessionId, 用户之间: small gid + "-" + big gid
        String sessionId;
        if (gid1 < gid2) {
            sessionId = new StringBuilder().append(gid1).append("-")
                    .append(gid2).toString();
        } else {
            sessionId = new StringBuilder().append(gid2).append("-")
                    .append(gid1).toString();
        }
        return sessionId;
    }

    /**
     * Finds the peer gid in an id of the form "a-b" by setting aside the logged-in account's gid.
     * The broadcast, system and sms- prefixes and the assistant id return 0 at once. So do ids
     * that don't split into exactly two numeric parts, and a single-part id is also logged as an
     * error. With my gid 7, "7-42" gives 42, and "3-42" gives 3, because any id whose first part
     * is not mine returns that first part.
     */
    public static Long getOtherGid(String sessionId) {
        Long other_gid = 0l;
        if(isBroadcast(sessionId)) //广播会话
            return other_gid;
        if(isSystem(sessionId)) //内置会话
            return other_gid;
        if(isAssistant(sessionId))
            return other_gid;
        if(isSms(sessionId))
            return other_gid;
        String[] split = sessionId.split("-");
        if (split.length != 2) {
            if (split.length == 1)
                Logger.error("getOtherGid sessionId : " + sessionId);
            return other_gid;
        }
        if( !(DisplayUtils.isNumeric(split[0]) && DisplayUtils.isNumeric(split[1])) ) {
            return other_gid;
        }
        // Compared as text, so the account gid must be formatted the same way as the id parts. For
        // "7-7" the first part matches, so 7 is returned.
        final String myGid = "" + YDApiClient.INSTANCE.getModelManager().getYdAccountInfo().getGid();
        if (myGid.equals(split[0])) {
            other_gid = Long.parseLong(split[1]);
        } else {
            other_gid = Long.parseLong(split[0]);
        }
        return other_gid;
    }

    // 生成替换消息的 Sql
    public static String getReplaceSql() {
        // The 19 columns and 19 placeholders must follow the order of getReplaceBindArgs. REPLACE
        // inserts a new row or overwrites the one with the same sessionId key.
        return "REPLACE INTO sessions(" + "sessionId" + ", " + "type" + ", "
                + "isGroup" + ", " + "maxMsgId" + ", " + "activeTime"
                + ", " + "version" + ", " + "title" + ", " + "initiator" + ", " + "cellId" +
                ", " + "lastReadMsgId" + ", " + "firstMsgId" + ",  "  + "sessionRight" + ", " + "visibility"
                + ", " + "deleted" + ", " + "maxShowId" + ", " + "right" + ", " + "adminList" + ", " + "isDeptGroup" + ", " + "belongDeptId" + ")"+"  "+ "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }
    public static boolean isAppSession(int typeInt) {
        return typeInt == 6;
    }
    public static boolean isInter(int typeInt) {
        return typeInt == 10 || typeInt == 11;
    }

    public boolean isDeptGroup(){
        return this.isDeptGroup;
    }

    /**
     * Tests only the numeric type, true for 10 and 11, whereas the instance isDeptGroup reads the
     * stored flag.
     */
    public static boolean isDeptGroup(int typeInt){
        return typeInt == 10 || typeInt == 11;
    }

    //是否是文件助手的ID
    public static String FILE_APP_ID = "sysFileAssistant";

    /**
     * Prefix match, so any id that begins with this text counts. A null id throws
     * NullPointerException, as do the other startsWith checks below.
     */
    public static boolean isDailyReportApp(final String sessionId){
        return sessionId.startsWith("sysDailyReportAssistant");
    }

    public static boolean isClockAssistant(final String sessionId){
        return sessionId.startsWith("sysClockAssistant");
    }

    public static boolean isFileApp(final String sessionId){
        return sessionId.startsWith(FILE_APP_ID);
    }

    /**
     * Cuts off the "-<my gid>" suffix and everything after it. With gid 7, "app1-7" gives "app1";
     * if the suffix is absent, the id comes back unchanged.
     */
    public static String getAppId(final String sessionId){
        String res = sessionId;
        final String suffix = "-"+ YDApiClient.INSTANCE.getModelManager().getYdAccountInfo().getGid();
        int index = sessionId.indexOf(suffix);
        if(index !=-1){
            res = sessionId.substring(0, index);
        }
        return res;
    }

    public static boolean isAssistant(String sessionId) {
        return "assistant-10000".equals(sessionId);
    }

    public static boolean isSms(String sessionId) {
        return sessionId.startsWith("sms-");
    }

    public static boolean isBroadcast(String sessionId) {
        return sessionId.startsWith("broadcast");
    }

    public static boolean isSystem(String sessionId) {
        return sessionId.startsWith("system");
    }

    /**
     * True for any id outside the broadcast, system, sms and assistant patterns, so a malformed id
     * still counts as a session once it has been logged.
     */
    public static boolean isSession(String sessionId) {
        getOtherGid(sessionId); // 格式异常的sessionId会在此记录日志
        return !isBroadcast(sessionId) && !isSystem(sessionId) && !isSms(sessionId) && !isAssistant(sessionId);
    }

    /**
     * Only type 6 sessions have the account suffix cut off; every other type returns the raw
     * sessionId.
     */
    public String getAppId(){
        String res = sessionId;
        if(isAppSession()){
            res = getAppId(sessionId);
        }
        return res;
    }

    public boolean isSession(){
        return type == 1 || type == 11;
    }//普通会话

    /**
     * Works from the member list rather than the id, and only for types 0 and 10. It prefers the
     * second member, then the first, whichever is not the current account; with members [7, 42]
     * and my gid 7 it returns 42. When both are mine, a self session whose id is "g-g" returns g,
     * and anything else returns 0.
     */
    public long getOtherGid() {
        if (!isUser() || this.member == null) {
            return 0l;
        }
        long mygid = YDApiClient.INSTANCE.getModelManager().getYdAccountInfo().getGid();
        // member.get(1) is a Long compared with a long, so it is unboxed and the two values
        // compare numerically.
        if (member.size() > 1 && member.get(1) != mygid) { //是另一个人的才返回
            return member.get(1);
        }
        if (member.size() > 0 && member.get(0) != mygid) { //看一下对不对
            return member.get(0);
        }
        if (sessionId.equals(mygid + "-" + mygid)) { //否则看看sessionId
            return mygid;
        }
        return 0l;
    }

    public boolean isSingleSession(){
        return type == 0 || type == 6;// 0 是好友候晤 6 是应用
    }

    /**
     * Accepts types 0 to 4, 6, 10, 11, 100 and 101. It rejects 5, 7 to 9, negative values and
     * everything else.
     */
    public boolean isSupportType() {
        if (type >= 0 && type <= 6) {
            return type != 5;
        }
        if (type > 9 && type < 12) {
            return true;
        }
        return type == 100 || type == 101;
    }

    public boolean isUser() {
        return type == 0 || type == 10;
    }

    public boolean isSystem() {
        return type == 3;
    }

    public boolean isSms() {
        return type == 4;
    }

    public boolean isBroadcast() {
        return type == 2;
    }

    public boolean isAssistant() {
        return type == 100;
    }

    public boolean isInter() {
        return type == 10 || type == 11;
    }

    public boolean isInterUser() {
        return type == 10;
    }

    public boolean isInterSession() {
        return type == 11;
    }

    public boolean isAppSession() {
        return type == 6;
    }

    public boolean canAdd() { //是否可添加
        return (right & RIGHT_ADD) != 0;
    }

    public boolean canEdit() { //是否可编辑
        return (right & RIGHT_EDIT) != 0;
    }

    public boolean canExit() { //是否可退出群
        return (right & RIGHT_EXIT) != 0;
    }

    /**
     * In the shown code, RIGHT_UPLOAD is set only by createRightAddUpload, never by createRight.
     */
    public boolean canUpload() { //是否可上传
        return (right & RIGHT_UPLOAD) != 0;
    }

    public boolean isFileApp(){
        return isFileApp(sessionId);
    }
    public boolean isSticky(){
        return stickyTime > 0;
    }

    /**
     * Builds the mask from three flags; edit and exit alone give 1 | 4 = 5. Upload is added
     * separately through createRightAddUpload.
     */
    public static int createRight(boolean canEdit, boolean canAdd, boolean canExit) {
        int right = 0;
        if (canEdit) {
            right |= RIGHT_EDIT;
        }
        if (canAdd) {
            right |= RIGHT_ADD;
        }
        if (canExit) {
            right |= RIGHT_EXIT;
        }
        return right;
    }

    /**
     * Upload is granted unless it is denied, so passing false ORs in 8 and turns 5 into 13.
     * Passing true leaves the mask as it is and never clears a bit that is already set.
     */
    public static int createRightAddUpload(int right,boolean deniedUpload) {
        if (!deniedUpload) {
            right |= RIGHT_UPLOAD;
        }
        return right;
    }

    public boolean isInitiator(long gid) { //是否是创建人
        return gid == getInitiator();
    }

    /**
     * The initiator counts as an admin even when absent from adminList; anyone else is looked up
     * in the set that getAdmins parses.
     */
    public boolean isAdmin(long gid) {
        if (gid == getInitiator()) { //是否是创建人
            return true;
        }
        return getAdmins().contains(gid);
    }

    /**
     * Holds the values in the same order as the columns of getReplaceSql. Numbers and booleans
     * become text such as "true" or "false", and a null title stays null.
     */
    public String[] getReplaceBindArgs() {
        return new String[]{
                sessionId,
                "" + type,
                "" + isGroup,
                "" + maxMsgId,
                "" + activeTime,
                "" + version,
                title,
                "" + initiator,
                "" + cellId,
                "" + lastReadMsgId,
                "" + firstMsgId,
                "" + sessionRight,
                "" + visibility,
                "" + deleted,
                "" + maxShowId,
                "" + right,
                "" + adminList,
                "" + isDeptGroup,
                "" + belongDeptId
        };
    }

    /**
     * Orders newest first, so an ascending sort yields a most-recent-first list. A sticky session
     * always comes before a non-sticky one, and two sessions with the same sticky state are
     * ordered by larger getOperationTime first. The cast throws ClassCastException for any
     * argument that is not a SessionInfo.
     */
    public int compareTo(Object o) {
        SessionInfo otherSession = ((SessionInfo) o);

        if (isSticky() ^ otherSession.isSticky()) {//是否置顶的比较
            return isSticky() ? -1 : 1; //和传统的比较相反
        }

        final long otherActiveTime = otherSession.getOperationTime();//使用operation时间
        long myActiveTime = this.getOperationTime();//使用operation时间

        if (myActiveTime > otherActiveTime) {
            return -1;
        }

        if (myActiveTime < otherActiveTime) {
            return 1;
        }

        return 0;
    }

    /**
     * Takes the latest of the three timestamps. For example, active 100, sticky 250 and recover 0
     * give 250.
     */
    public long getOperationTime(){
        return Math.max(this.recoverTime, Math.max(this.stickyTime, this.activeTime));//使用operation时间
    }

    /**
     * Counts the message ids past the last read one, less the visibility offset, floored at 0. For
     * example, maxMsgId 20, lastReadMsgId 15 and visibility 1 give 4. The long difference is cast
     * to int before the floor is applied.
     */
    public int getUnreadSize() {
        return Math.max(0, (int) (this.maxMsgId - this.lastReadMsgId - this.visibility));
    }

    /**
     * Uses the same arithmetic as getUnreadSize but without the int cast: read means that count is
     * 0 or less. With 20, 15 and 1 it returns false.
     */
    public boolean isRead(){
        return this.maxMsgId <= (this.lastReadMsgId + this.visibility);
    }

    public long getCellId() {
        return this.cellId;
    }

    public long getLastReadMsgId() {
        return lastReadMsgId;
    }

    public long getFirstMsgId() {
        return firstMsgId;
    }

    public int getSessionRight() {
        return sessionRight;
    }

    public long getInitiator() {
        return initiator;
    }

    public String getAdminList() {
        return adminList;
    }

    /**
     * Fills the admins cache lazily by parsing adminList as a JSON array with fastjson, reading
     * each entry with getLongValue, so "[3,5]" yields {3, 5}. A non-empty cache is returned as is,
     * but an empty one is parsed again on every call. A null adminList leaves the set empty, and
     * the caller receives the cached set itself.
     */
    public Set<Long> getAdmins() {
        if (admins != null && !admins.isEmpty()) {
            return admins;
        }
        if (admins == null) {
            admins = new HashSet<>();
        }
        JSONArray jsonArray = JSON.parseArray(this.adminList);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                admins.add(jsonArray.getLongValue(i));
            }
        }
        return admins;
    }

    /**
     * Returns a fresh copy of getAdmins with the initiator added, sized one larger to hold it, so
     * changing the result does not touch the cache.
     */
    public Set<Long> getAllAdmins() { //管理员列表,和本会话权限等价
        final Set<Long> admins = getAdmins();
        Set<Long> res = new HashSet<Long>(admins.size()+1);
        res.addAll(admins);
        res.add(getInitiator());
        return res;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Counts members minus deleted ones, treating an unknown (-1) deleted count as 0; 5 members
     * with 2 deleted gives 3. A group that works out to 0 reports 1 instead.
     */
    public int getMemberSize() {
        int size = getMember().size() - Math.max(0, this.getDeletedMemberSize());
        if (size == 0 && isGroup()) { //空群时
            //参与成员数目可以为0
            size = 1;
        }
        return size;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getType() {
        return type;
    }

    public boolean isGroup() {
        return isGroup;
    }

    /**
     * A maxShowId of 0 falls back to maxMsgId.
     */
    public long getMaxShowId() {
        return maxShowId==0?maxMsgId:maxShowId;
    }

    public long getMaxMsgId() {
        return this.maxMsgId;
    }

    public long getActiveTime() {
        return this.activeTime;
    }

    public String getTitle() {
        return this.title;
    }

    public List<Long> getMember() {
        return this.member;
    }

    public int getVersion() {
        return this.version;
    }

    public long getOldMaxMsgId() {
        return this.oldMaxMsgId;
    }

    public int getVisibility() {
        return this.visibility;
    }

    public int getRight() {
        return right;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }
    public void setIsDeptGroup(boolean isDeptGroup) {
        this.isDeptGroup = isDeptGroup;
    }
    public void setDeptGroup(boolean deptGroup) {
        this.isDeptGroup = deptGroup;
    }

    public void setBelongDeptId(int belongDeptId) {
        this.belongDeptId = belongDeptId;
    }

    public void setCellId(long cellId) {
        this.cellId = cellId;
    }

    public void setMaxMsgId(long maxMsgId) {
        this.maxMsgId = maxMsgId;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMember(List<Long> member) {
        this.member = member;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setOldMaxMsgId(long oldMaxMsgId) {
        this.oldMaxMsgId = oldMaxMsgId;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setInitiator(long initiator) {
        this.initiator = initiator;
    }

    /**
     * Clearing admins makes the next getAdmins parse the new list; without it, the previously
     * cached set would keep being returned.
     */
    public void setAdminList(String adminList) {
        this.adminList = adminList;
        this.admins = null;
    }

    public void setLastReadMsgId(long lastReadMsgId) {
        this.lastReadMsgId = lastReadMsgId;
    }

    public void setFirstMsgId(long firstMsgId) {
        this.firstMsgId = firstMsgId;
    }

    public void setSessionRight(int sessionRight) {
        this.sessionRight = sessionRight;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setMaxShowId(long maxShowId) {
        this.maxShowId = maxShowId;
    }

    public int getDeletedMemberSize() {
        return deletedMemberSize;
    }

    public void setDeletedMemberSize(int deletedMemberSize) {
        this.deletedMemberSize = deletedMemberSize;
    }

    public long getRecoverTime() {
        return recoverTime;
    }

    public void setRecoverTime(long recoverTime) {
        this.recoverTime = recoverTime;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBelongDeptId() {
        return belongDeptId;
    }

    public long getStickyTime() {
        return stickyTime;
    }

    public void setStickyTime(long stickyTime) {
        this.stickyTime = stickyTime;
    }

    public int getCompanySize() {
        return companySize;
    }

    public void setCompanySize(int companySize) {
        this.companySize = companySize;
    }
}
