/*
 * Assigns the given list to ChatActivity.imageAttachmentList when the task runs.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.lib.task.Task;

import java.util.List;

class SetMsgListTask extends Task {

	private final List list;
	private final ChatActivity chatActivity;

	SetMsgListTask(ChatActivity chatActivity, List list) {
		this.chatActivity = chatActivity;
		this.list = list;
	}

	@Override
	protected void run() {
		chatActivity.imageAttachmentList = list;
	}
}
