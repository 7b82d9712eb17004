/*
 * Receives the answer to a group-mute check for a MuteToggleSpan. If the session is muted, it
 * shows a "denied speaking" hint on the adapter's context. Otherwise it starts re-editing the
 * span's message at the span's position. The adapter context must be a BaseActivity.
 */
package im.xinda.youdu.ui.adapter;

import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.ui.activities.BaseActivity;

import im.xinda.youdu.R;

class MuteCheckCallback implements TaskCallback<Boolean> {
  final MuteToggleSpan span;
 MuteCheckCallback(MuteToggleSpan span) {
   super();
   this.span=span;

 }
  @Override
  public void onFinished(Boolean aBoolean) {
    onMuteChecked(aBoolean);
  }
  public void onMuteChecked(boolean isMute) {
    if (isMute) {
      ((BaseActivity) span.adapter.context).showHint(
          ResourceUtils.getFormattedString(R.string.denied_speaking_in_group), false);
    } else {
      span.adapter.startReEdit(span.msgId, span.position);
    }
  }
}
