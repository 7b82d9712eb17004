/*
 * A clickable text span inside a chat message. On click, it asks the setting model whether the
 * session is muted for the current account's gid and hands the answer to a MuteCheckCallback,
 * which decides between a hint and re-editing. It draws as colored link text without an underline.
 */
package im.xinda.youdu.ui.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import im.xinda.youdu.sdk.impl.YDApiClient;

import im.xinda.youdu.R;

class MuteToggleSpan extends ClickableSpan {
  final String sessionId;
  final Long msgId;
  final int position;
  final ChatAdapter adapter;
  MuteToggleSpan(ChatAdapter adapter, String sessionId,Long msgId,int pos) {
    super();
    this.adapter = adapter;
    this.sessionId=sessionId;
    this.msgId=msgId;
    this.position=pos;
  }
  @Override public void onClick(View widget) {
    YDApiClient.INSTANCE.getModelManager ().getSettingModel ().isSessionMute(sessionId, YDApiClient.INSTANCE.getModelManager ().getYdAccountInfo ().getGid (), new MuteCheckCallback(this));
  }
  @Override public void updateDrawState(TextPaint ds) {
    // Sets the link color from the adapter's context and turns the underline off, so the span
    // looks like colored text.
    ds.setColor(ContextCompat.getColor(adapter.context, R.color.cl_65A6EB));
    ds.setUnderlineText(false);
  }
}
