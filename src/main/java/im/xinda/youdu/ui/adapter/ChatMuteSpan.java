/*
 * A clickable span in chat text that, when tapped, asks the settings model whether this session is
 * muted for the user's gid. The answer goes to MuteCheckCallback, which receives this span. The
 * span draws in the clickable-text color without an underline.
 */
package im.xinda.youdu.ui.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import im.xinda.youdu.sdk.impl.YDApiClient;

import im.xinda.youdu.R;

class ChatMuteSpan extends ClickableSpan {

    final ChatAdapter adapter;
    final String sessionId;
    final Long msgId;
    final int position;

    ChatMuteSpan(ChatAdapter adapter, String sessionId, Long msgId, int position) {
        this.adapter = adapter;
        this.sessionId = sessionId;
        this.msgId = msgId;
        this.position = position;
    }

    /**
     * The mute check takes a callback, so the result is handled in MuteCheckCallback and not here.
     */
    @Override
    public void onClick(View widget) {
        YDApiClient client = YDApiClient.INSTANCE;
        client
                .getModelManager()
                .getSettingModel()
                .isSessionMute(this.sessionId, client.getModelManager().getYdAccountInfo().getGid(), new MuteCheckCallback(this));
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        ds.setColor(ContextCompat.getColor(this.adapter.context, R.color.clickable_text));
        // Turns off the default link underline, so only the color marks the text as clickable.
        ds.setUnderlineText(false);
    }
}
