/*
 * Message states with fixed int codes, which MessageInfo stores in msgState.
 */
package im.xinda.youdu.datastructure.tables;

public enum MessageInfo$MsgState {
	MSG_SUCC(0),
	MSG_PENDING(1),
	MSG_FAIL(2),
	MSG_CREATE_SESSION(3),		
	MSG_UNREAD(4),
	MSG_ISREAD_NOT_SERVER(5),	
	MSG_ISREAD(6),
	MSG_DELETED(7);
	
	private int value;
	
	private MessageInfo$MsgState(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
}
