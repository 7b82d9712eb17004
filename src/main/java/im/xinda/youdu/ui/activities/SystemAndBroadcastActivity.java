package im.xinda.youdu.ui.activities;

/**
 * The list screen of system, broadcast and SMS messages. Only its class is here: BroadcastMsgActivity
 * closes it by its tag (the simple class name) before it opens a chat.
 */
public abstract class SystemAndBroadcastActivity extends BaseActivity {
}
