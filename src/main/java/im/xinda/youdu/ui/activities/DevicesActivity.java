/*
 * Lists the account's devices and lets the user wipe any device other than the current one. A
 * fetch callback posts a DevicesUpdateTask to the main executor, which builds the adapter on first
 * use and swaps in each new list after that. Pull-to-refresh repeats the fetch. Each row shows a
 * label, the login time and the device name, and its flag chooses between a wipe button and a
 * status text. A wipe click asks the model to wipe the device, sets its flag to 1 locally and
 * posts a WipeRefreshTask to redraw the list.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.DeviceInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.utils.DateUtils;
import im.xinda.youdu.ui.adapter.ItemViewHolder;
import im.xinda.youdu.ui.widget.DividerItemDecoration;

import java.util.List;

import im.xinda.youdu.R;

public class DevicesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
  /**
   * Stays null until the first fetch result is applied, when DevicesUpdateTask creates and
   * attaches it.
   */
  DeviceAdapter adapter;
  RecyclerView recyclerView;
  /**
   * Built in loadDataAndBindListeners but added to the list only when the adapter is first set up.
   */
  DividerItemDecoration divider;
  SwipeRefreshLayout refreshLayout;
  private TextView emptyText;
  private View emptyView;

  @Override public int getContentViewId() {
    return R.layout.activity_devices;
  }

  @Override public void findViewsId() {
    refreshLayout = findViewById(R.id.devices_refresh_layout);
    refreshLayout.setColorSchemeResources(R.color.refresh_scheme_color);
    refreshLayout.setOnRefreshListener(this);
    recyclerView = findViewById(R.id.devices_recycler_view);
    // The empty hint is inflated without a parent and laid over the whole content area (-1 is
    // MATCH_PARENT for both sides). It stays hidden until a fetch result shows the list is empty.
    emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
    emptyText = emptyView.findViewById(R.id.empty_hint_text);
    emptyText.setText(getString(R.string.devices_empty_hint));
    addContentView(emptyView, new AbsListView.LayoutParams(-1, -1));
    emptyView.setVisibility(View.GONE);
  }

  @Override public void initSetting(ToolbarConfig tb) {
    tb.title = getString(R.string.devices_title);
    tb.navigationIcon = NavigationIcon.BACK;
  }

  @Override public void loadDataAndBindListeners() {
    divider = new DividerItemDecoration(this, 1,
      drawableOf(R.drawable.device_list_divider));
    divider.setDividerHeight(1);
    // Records that the device list has been opened before the first fetch starts.
    YDApiClient.INSTANCE.getModelManager().getOtherModel().setHasEnterDeviceList(true);
    loadDevices();
  }

  private void loadDevices() {
    // The callback only posts a task, so every view change happens in DevicesUpdateTask on the
    // main executor.
    YDApiClient.INSTANCE.getModelManager()
        .getOtherModel()
        .fetchDevices(devices -> onDevicesFetched(devices));
  }

  private void onDevicesFetched(List devices) {
    TaskManager.getMainExecutor().post(new DevicesUpdateTask(this, devices));
  }

  @Override public void onRefresh() {
    loadDevices();
    // Fallback that stops the spinner after 10000 ms even if no fetch result arrives. A result
    // that comes sooner stops it first in DevicesUpdateTask.
    TaskManager.getMainExecutor().postDelayed(new Task() {
      @Override public void run() {
        refreshLayout.setRefreshing(false);
      }
    }, 10000);
  }

  final void updateEmptyView() {
    // Reads the adapter, so this must run only after DevicesUpdateTask has created it.
    if (adapter.getItemCount() == 0) {
      emptyView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
    }
  }

  @Override public boolean handleIntent(Intent intent) {return false;}

  @Override public void initSecondaryIfOvermuch() {}

  //region adapter and holder
  class DeviceAdapter extends RecyclerView.Adapter {

    private List items;

    /**
     * A null list, before setItems is called, counts as empty.
     */
    @Override public int getItemCount() {
      if (items == null) return 0;
      return items.size();
    }

    public void bindItem(ItemViewHolder holder, int position) {
      holder.bindData(items.get(position), position);
    }

    @Override public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new DeviceViewHolder(R.layout.item_device, parent, viewType);
    }

    /**
     * Keeps the given list by reference and sends no notification, so callers follow this with
     * notifyDataSetChanged.
     */
    public void setItems(List items) {
      this.items = items;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItem((ItemViewHolder) holder, position);
    }
  }

  class DeviceViewHolder extends ItemViewHolder {

    final DevicesActivity activity;
    private TextView labelText;
    private TextView infoText;
    private TextView wipeButton;
    private TextView statusText;

    public DeviceViewHolder(int layout, ViewGroup parent, int viewType) {
      super(layout, parent, viewType);
      // Keeps the outer activity so that WipeRefreshTask can reach the adapter from a holder.
      activity = DevicesActivity.this;
      labelText = itemView.findViewById(R.id.device_label);
      infoText = itemView.findViewById(R.id.device_info);
      wipeButton = itemView.findViewById(R.id.device_wipe_button);
      statusText = itemView.findViewById(R.id.device_status);
    }

    @Override public void bindData(Object object, int position) {
      bindDevice((DeviceInfo) object, position);
    }

    public void bindDevice(DeviceInfo device, int position) {
      super.bindData(device, position);
      // The listener is replaced on every bind, so a recycled holder wipes the device it currently
      // shows.
      wipeButton.setOnClickListener((v) -> onWipeClicked(device, v));
      labelText.setText(device.getDeviceLabel());
      String info = DateUtils.formatDateTime(device.getLoginTime()) + " " + device.getDeviceName();
      infoText.setText(info);
      // Flag 0 shows the wipe button, except on the current device, which gets a status text
      // instead. Flags 1 and 2 show the wiping or wiped status with no button. Any other value
      // leaves the visibilities from the holder's previous bind.
      switch (device.getFlag()) {
        case 0: {
          if (device.isCurrentDevice()) {
            wipeButton.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.current_device_status));
          } else {
            wipeButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
          }
          break;
        }
        case 1: {
          statusText.setVisibility(View.VISIBLE);
          statusText.setText(getString(R.string.device_wiping_status));
          wipeButton.setVisibility(View.GONE);
          break;
        }
        case 2: {
          statusText.setVisibility(View.VISIBLE);
          statusText.setText(getString(R.string.device_wiped_status));
          wipeButton.setVisibility(View.GONE);
          break;
        }
      }
    }

    private void onWipeClicked(DeviceInfo device, View v) {
      Logger.info("wipe device" + device.getDeviceName());
      // The result pair passed to the callback is not read, so any completed callback marks the
      // device as wiping.
      YDApiClient.INSTANCE.getModelManager()
          .getOtherModel()
          .wipe(device.getDeviceId(), (result) -> markWiping(device, result));
    }

    // flag 1 marks a device whose wipe has been requested
    private void markWiping(DeviceInfo device, Pair result) {
      device.setFlag(1);
      // The flag is changed on the DeviceInfo held in the adapter's list, so a full redraw posted
      // on the main executor is enough to show the new status.
      TaskManager.getMainExecutor().post(new WipeRefreshTask(this));
    }
  }
  //endregion
}
