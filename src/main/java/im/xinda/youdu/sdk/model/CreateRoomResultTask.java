/*
 * On the main thread, removes the current account's gid from the caller's member list and then
 * passes the create-room status code (0 on success) to the callback.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.lib.task.Task;

class CreateRoomResultTask extends Task {
    final CreateRoomTask createRoomTask;
    final int resultCode;

    CreateRoomResultTask(CreateRoomTask createRoomTask, int code) {
        this.createRoomTask = createRoomTask;
        resultCode = code;
    }

    @Override
    public void run() {
        createRoomTask.members.remove(createRoomTask.agoraModel.modelMgr.getYdAccountInfo().getGid());
        createRoomTask.callback.onFinished(resultCode);
    }
}
