/*
 * Task that ends room creation by removing the own account's gid from the creating task's members,
 * then passing result to its callback.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.lib.task.Task;

class RoomCreatedTask extends Task {

    final CreateRoomTask createRoomTask;
    final int result;

    RoomCreatedTask(CreateRoomTask createRoomTask, int result) {
        this.createRoomTask = createRoomTask;
        this.result = result;
    }

    @Override
    public void run() {
        // Runs before the callback, so the callback sees members after this removal.
        createRoomTask.members.remove(createRoomTask.agoraModel.modelMgr.getYdAccountInfo().getGid());
        createRoomTask.callback.onFinished(result);
    }
}
