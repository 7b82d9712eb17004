/*
 * Redraws the whole device list of the holder's activity on the main executor after a wipe request
 * has marked a device.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.lib.task.Task;

class WipeRefreshTask extends Task {
  final DevicesActivity.DeviceViewHolder holder;

  WipeRefreshTask(DevicesActivity.DeviceViewHolder holder) {
    this.holder = holder;
  }

  @Override public void run() {
    holder.activity.adapter.notifyDataSetChanged();
  }
}
