/*
 * Applies one fetched device list to DevicesActivity on the main executor. It stops the refresh
 * spinner, sets up the list the first time, then swaps in the items and updates the empty hint.
 */
package im.xinda.youdu.ui.activities;

import androidx.recyclerview.widget.LinearLayoutManager;

import im.xinda.youdu.sdk.lib.task.Task;

import java.util.List;

class DevicesUpdateTask extends Task {

  final DevicesActivity activity;
  final List devices;

  DevicesUpdateTask(DevicesActivity activity, List devices) {
    this.activity = activity;
    this.devices = devices;
  }

  @Override public void run() {
    activity.refreshLayout.setRefreshing(false);
    // Runs on the first result only: it creates the adapter and layout manager and inserts the
    // divider at index 0. Later results reuse all of these.
    if (activity.adapter == null) {
      activity.adapter = activity.new DeviceAdapter();
      activity.recyclerView.setHasFixedSize(true);
      activity.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
      activity.recyclerView.addItemDecoration(activity.divider, 0);
      activity.recyclerView.setAdapter(activity.adapter);
    }
    activity.adapter.setItems(devices);
    activity.adapter.notifyDataSetChanged();
    // Runs after the notification so the empty hint reflects the new item count.
    activity.updateEmptyView();
  }
}
