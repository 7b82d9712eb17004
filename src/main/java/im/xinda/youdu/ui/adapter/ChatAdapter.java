/*
 * Binds a shared, mutable list of ChatMsgInfo rows to a RecyclerView. Each row gets a layout
 * chosen by its message type and by which side it is drawn on. getItemViewType packs both into one
 * int, onCreateViewHolder unpacks it to inflate a layout and build a holder, and onBindViewHolder
 * sends MViewHolder rows through bindMessage and the per-type bind methods, and card rows straight
 * to their own binders. Synthetic rows of type 4 (time tips and the unread tip) are inserted into
 * the same list. The insert, append and remove methods keep those tips and the RecyclerView
 * notifications in step. The adapter is itself the click, long-click, touch and menu listener.
 * onTouch turns taps, double taps and a rightward drag into detail, click and reply actions.
 * Selection mode keeps a set of encoded keys.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.AppInfo;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.item.CustomChatMenuItem;
import im.xinda.youdu.sdk.item.IChatMenuItem;
import im.xinda.youdu.sdk.item.UIAppLinkInfo;
import im.xinda.youdu.sdk.item.UIAppUrlInfo;
import im.xinda.youdu.sdk.item.UIEmailInfo;
import im.xinda.youdu.sdk.item.UIFileInfo;
import im.xinda.youdu.sdk.item.UIHelperInfo;
import im.xinda.youdu.sdk.item.UILinkInfo;
import im.xinda.youdu.sdk.item.UILocationInfo;
import im.xinda.youdu.sdk.item.UITextInfo;
import im.xinda.youdu.sdk.item.UITipInfo;
import im.xinda.youdu.sdk.item.YDChatMenuItem;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.loader.ChatMediaPlayer;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.model.ApiWrapper;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.model.YDURL;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.utils.ClickObserver;
import im.xinda.youdu.sdk.utils.SimpleUser;
import im.xinda.youdu.sdk.utils.FileIconHelper;
import im.xinda.youdu.sdk.utils.OnLineDocIconHelper;
import im.xinda.youdu.sdk.utils.SpannableStringParser;
import im.xinda.youdu.sdk.utils.LanguageUtil;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.DateUtils;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.ui.activities.BaseActivity;
import im.xinda.youdu.ui.activities.ChatActivity;
import im.xinda.youdu.ui.widget.AsyImageView;
import im.xinda.youdu.ui.widget.AsyRoundedImageView;
import im.xinda.youdu.ui.widget.BarChart;
import im.xinda.youdu.ui.widget.ChatMenuPopup;
import im.xinda.youdu.ui.widget.ColorTextView;
import im.xinda.youdu.ui.widget.HeadPortraitView;
import im.xinda.youdu.ui.widget.SectorProgressView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import im.xinda.youdu.R;

import app.chat.view.AppNavigator;
import app.chat.view.ChatMsgViewBinder;

/**
 * Every handler reads the message back from the view's tag_msg_info tag. Any view that a bind
 * method wires to this adapter must carry that tag, or the handler returns early or fails on the
 * missing value.
 */
public class ChatAdapter extends RecyclerView.Adapter implements
        View.OnLongClickListener, View.OnClickListener,
        ChatMenuPopup.MenuSelectListener, View.OnTouchListener {
    /**
     * Picks the session behaviour through setType2, with Chat as the default. Chat turns on read
     * receipts, sender names, the avatar action and swipe-to-reply. App and FileTransfer change
     * the menus, avatar taps and link opening. Assistant blanks the file status text.
     */
    public enum Type {Chat, App, FileTransfer, Assistant}

    /**
     * These flags are static, so every adapter instance shares them. The constructor resets ready
     * and webOpened. longPressed is set by onLongClick and scrolled by onTouch.
     * resetLongPressFlags clears both, and handleItemClick also clears scrolled when it swallows a
     * click.
     */
    static public boolean ready, webOpened, longPressed, scrolled;
    /**
     * Lists the type codes that count as supported when isChatType() or FileTransfer applies.
     * isSupportedMsgType2 searches it linearly, and a code missing from it has its text replaced
     * with the unsupported-message text.
     */
    static private int[] chatMsgTypes = {0, 1, 5, 6, 2, 3, 9, 8, 7, 4, 20, 22, 21, 24, 40, 48};
    /**
     * Lists the supported type codes for App and Assistant sessions. Codes 17, 18, 19, 23 and 25
     * have dedicated card layouts in onCreateViewHolder.
     */
    static private int[] appMsgTypes = {0, 1, 5, 6, 2, 19, 4, 18, 17, 23, 24, 25, 40, 48};
    /**
     * Used to inflate layouts, resolve display sizes and open screens. Several paths cast it to
     * ChatActivity or BaseActivity, so those paths need an activity of that kind.
     */
    Context context;
    /**
     * Holds the caller's list by reference and changes it in place. Time tips and unread tips are
     * inserted into it, so every position used by this adapter counts those synthetic rows too.
     */
    private List messages;

    /**
     * Text size in pixels, read once in the constructor from the chat font-size setting. Text,
     * reference and record rows use it, and reference rows draw 2 px smaller.
     */
    private float fontSize;
    /**
     * Colour of the sender name above incoming messages. It starts from the text_sender_name
     * colour resource, and setTextColor replaces it.
     */
    private int textColor;
    /**
     * Filled from string resources by initLabels.
     */
    public static String label1, label2, label3, label4, label5, label6,
            label7, label8, label9, label10, label11, label12, label13, label14;
    /**
     * When true, bindReceipt hides the receipt icon on messages from others. setReceiptVisible
     * sets it.
     */
    private boolean receiptVisible = false;
    /**
     * Copied from canTransfer in setSelectionMode. While set, rows that cannot create a task show
     * a disabled check and ignore taps, and the 4000-character selection budget no longer rejects
     * anything.
     */
    private boolean limitEnabled;
    /**
     * Horizontal scroll of the swipe content at ACTION_DOWN. On up and cancel the content is
     * scrolled back to it, and the swipe distance is measured from it.
     */
    private int scrollStartX;

    /**
     * Reloads all fourteen label strings from resources. It is static so it can run without an
     * adapter instance; the static block below runs it once at class load.
     */
    public static void initLabels() {
        label1 = ResourceUtils.getString(R.string.label_1);
        label2 = ResourceUtils.getString(R.string.label_2);
        label3 = ResourceUtils.getString(R.string.label_3);
        label4 = ResourceUtils.getString(R.string.label_4);
        label5 = ResourceUtils.getString(R.string.label_5);
        label6 = ResourceUtils.getString(R.string.label_6);
        label7 = ResourceUtils.getString(R.string.label_7);
        label8 = ResourceUtils.getString(R.string.label_8);
        label9 = ResourceUtils.getString(R.string.label_9);
        label10 = ResourceUtils.getString(R.string.label_10);
        label11 = ResourceUtils.getString(R.string.label_11);
        label12 = ResourceUtils.getString(R.string.label_12);
        label13 = ResourceUtils.getString(R.string.label_13);
        label14 = ResourceUtils.getString(R.string.label_14);
    }

    static {
        // Runs when the class loads, so the labels hold values before any adapter exists.
        initLabels();
    }

    /**
     * Bound to the looper of the thread that builds the adapter. It holds the delayed
     * longPressTask and singleClickTask, which can only be cancelled through removeCallbacks with
     * these same Runnable instances.
     */
    private Handler mHandler = new Handler();
    // 单击事件延迟触发时间
    private int singleClickDelay = 500;
    // 移动距离阈值
    private int moveThreshold = 50;
    // 双击判定间隔
    private int doubleClickInterval = 300;

    /**
     * Created on the first showMenu call and reused afterwards; later calls only replace its
     * items.
     */
    private ChatMenuPopup menuPopup;
    /**
     * Thirteen receipt icons, indexed by computeReceiptState. That method returns 0 to 12 for any
     * read count from 0 up to the total.
     */
    private final Integer[] readReceiptIcons = {R.drawable.receipt_progress_0, R.drawable.receipt_progress_1,
            R.drawable.receipt_progress_2, R.drawable.receipt_progress_3, R.drawable.receipt_progress_4,
            R.drawable.receipt_progress_5, R.drawable.receipt_progress_6, R.drawable.receipt_progress_7,
            R.drawable.receipt_progress_8, R.drawable.receipt_progress_9, R.drawable.receipt_progress_10,
            R.drawable.receipt_progress_11, R.drawable.receipt_progress_12};
    /**
     * Defaults to Chat until setType2 changes it. Because onCreateViewHolder also reads it, it
     * should be set before the first layout.
     */
    private Type type = Type.Chat;
    /**
     * When true, tip rows use the reply divider colour, the reply tip background and black text
     * instead of white.
     */
    private boolean replyMode = false;
    /**
     * Maps a position to the holder last bound there, for image (type 1) and text-image (type 5)
     * rows only, so getHolder can find it. Entries are overwritten when a position is bound again;
     * this class never removes them.
     */
    private HashMap viewHolders = new HashMap<>();
    /**
     * Message under the current touch gesture. While scrolled is set, onTouch ignores touches on
     * any other message. dispatchReplyClick clears it after each up or cancel.
     */
    private ChatMsgInfo touchedMsg;

    /**
     * Keeps the caller's list by reference and resets the shared ready and webOpened flags. It
     * adds time tips to that list straight away, so the caller's list already contains tip rows
     * when the constructor returns.
     */
    public ChatAdapter(Context context, List messages) {
        this.context = context;
        this.messages = messages;
        ready = false;
        webOpened = false;
        // Reads the parameter but inserts into this.messages. The two are the same list here, so
        // indices agree.
        buildTimeTips(messages);
        fontSize = UIModel
                .getFontSize(YDApiClient.INSTANCE.getModelManager().getSettingModel()
                        .getChatFontSizeMode());
        textColor = ResourceUtils.getColor(R.color.text_sender_name);
    }

    /**
     * Shows the location title, text and map thumbnail. For incoming messages in Chat sessions,
     * both the bubble and the swipe area get this adapter as touch listener. They are tagged with
     * the layout to scroll, the shadow to fade and a scroll flag, all of which onTouch reads
     * without null checks.
     */
    private void bindLocation(LocationViewHolder holder, final int position,
                              ChatMsgInfo msg) {
        UILocationInfo uiLocationInfo = msg.getUILocationInfo();
        holder.titleView.setText(uiLocationInfo.getTitle());
        holder.contentView.setText(uiLocationInfo.getContent());
        ImageLoader.getInstance().loadMapImage(holder.mapView, uiLocationInfo.getFileId(), ImageLoader.Flag.CHAT);
        holder.locationLayout.setTag(R.id.tag_msg_info, msg);
        // Only incoming rows in Chat sessions can be swiped to reply. Outgoing holders have no
        // swipe views, because the holders look them up only when isMine is false.
        if (!msg.isMine() && isChatType()) {
            holder.locationLayout.setOnTouchListener(this);
            holder.locationLayout.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.locationLayout.setTag(R.id.tag_shadow_view, holder.shadowView);
            // A flag of 0 makes onTouch return false after down, up and cancel, so the bubble's
            // click and long-click listeners still fire.
            holder.locationLayout.setTag(R.id.tag_scroll_flag, 0);

            holder.swipeArea.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.swipeArea.setTag(R.id.tag_shadow_view, holder.shadowView);
            // A flag of 1 makes onTouch consume the swipe area's events and clear scrolled on up
            // and cancel.
            holder.swipeArea.setTag(R.id.tag_scroll_flag, 1);
            holder.swipeArea.setTag(R.id.tag_msg_info, msg);
            holder.swipeArea.setOnTouchListener(this);
        }
    }

    /**
     * Builds a synthetic tip row of type 4 with the given time and isMine set to true, and inserts
     * it at pos. It does not notify, so each caller must issue the matching notifyItemInserted
     * itself if the list is already shown.
     */
    private void insertTimeTip(List messages, long sendTime,
                               int pos) {
        ChatMsgInfo m = new ChatMsgInfo();
        m.setMsgType(4);
        m.setSendTime(sendTime);
        m.setIsMine(true);
        messages.add(pos, m);
    }

    /**
     * Puts a time tip at index 0 by delegating to insertTimeTip.
     */
    private void addTimeTip(List messages, long sendTime) {
        insertTimeTip(messages, sendTime, 0);
    }

    /**
     * topTime is the send time behind the tip at the top of the list. bottomTime is the send time
     * that last opened a new tip at the bottom. New messages are compared with these to decide
     * whether a tip is needed.
     */
    private long topTime, bottomTime;

    /**
     * Puts a tip with the first message's time at index 0, then scans forward. Each message that
     * has not failed and is more than 300000 ms (five minutes) after bottomTime gets a tip
     * inserted just before it and becomes the new bottomTime. Example: sends at 0 s, 60 s and 400
     * s give a tip at the top and a second tip before the 400 s message, because 400000 - 0 >
     * 300000.
     */
    private void buildTimeTips(List messages) {
        if (messages == null || messages.size() == 0) {
            return;
        }
        // Both bounds start at the first message's time, so the first gap is measured from it.
        topTime = ((ChatMsgInfo) messages.get(0)).getSendTime();
        bottomTime = topTime;
        addTimeTip(this.messages, topTime);
        // Index 0 now holds the new tip and index 1 the first message, so the scan starts at the
        // second message.
        for (int i = 2; i < messages.size(); ++i) {
            if (((ChatMsgInfo) messages.get(i)).getMsgState() == MessageInfo.MsgState.MSG_FAIL
                    .getValue()) {
                // A failed message neither opens a tip nor moves bottomTime.
                continue;
            }
            long t = ((ChatMsgInfo) messages.get(i)).getSendTime();
            // 相隔超过5分钟插入时间提示
            if (t - bottomTime > 300000L) {
                bottomTime = t;
                insertTimeTip(this.messages, t, i);
                // The message has moved up one index past the new tip. This extra step and the
                // loop's own ++i together land on the next message.
                ++i;
            }
        }
    }

    /**
     * Posts the re-edit notification with the message id and rebinds the row at position. It also
     * schedules removal of the re-edit record on the global executor after 300000 ms (five
     * minutes), so the re-edit label shown by onBindViewHolder disappears once that record is
     * gone.
     */
    final void startReEdit(Long reEditId, int position) {
        NotificationCenter.post("NOTIFICATION_REEDIT_MESSAGE", new Object[]{reEditId});
        // Runs off the main thread after the delay. Only the stored record changes, and the row
        // shows the change on its next bind.
        TaskManager
                .getGlobalExecutor()
                .postDelayed(new Task() {
                    @Override
                    protected void run() {
                        YDApiClient.INSTANCE.getModelManager()
                                .getCollectionModel()
                                .removeReEdit(reEditId);
                    }
                }, 300000L);
        notifyItemChanged(position);
    }

    /**
     * Turns a tip into the tip text, a space and a clickable re-edit label. Example: tip "X"
     * becomes "X " followed by the label.
     */
    private void setTipText(TextView textView, String sessionId,
                            Long msgId, String message, int position) {
        String prefix = message + " ";
        SpannableStringBuilder spanText = new SpannableStringBuilder(
                prefix);
        SpannableStringBuilder spanTextForEdit = new SpannableStringBuilder(
                ResourceUtils.getString(R.string.re_edit));
        // The span covers the whole label. It gets the session id, message id and row position it
        // needs to act on this adapter.
        spanTextForEdit.setSpan(new MuteToggleSpan(this, sessionId, msgId, position), 0,
                spanTextForEdit.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.append(spanTextForEdit);
        // Without LinkMovementMethod the TextView would not pass taps on to the span.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanText);
    }

    /**
     * Reads the setting on every call, so the to-do menu entries follow changes without rebuilding
     * the adapter.
     */
    private boolean isCacheEnabled() {
        return YDApiClient.INSTANCE.getModelManager().getSettingModel()
                .isCacheTODOEnable();
    }

    /**
     * Builds a quoted header from the referenced sender name, the formatted time and the quoted
     * content on a new line, and parses it into spans. It then binds the reply body through
     * bindText. Both text views get the display width minus two bubble margins, plus 40 px, as
     * their maximum width.
     */
    private void bindReference(ReferenceViewHolder holder, int position,
                               ChatMsgInfo msg) {
        holder.referenceLayout.setTag(R.id.tag_msg_info, msg);
        holder.referenceView.setTag(R.id.tag_msg_info, msg);
        holder.referenceView.setLineSpacing(0, 1.2f);
        // The reference text is set 2 px smaller than the body text, in pixel units.
        holder.referenceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize - 2);
        int margin = (int) ResourceUtils.getDimension(R.dimen.chat_bubble_margin);
        // The context must be a ChatActivity here, or the cast throws while binding.
        int maxWidth = ((ChatActivity) context).getWindowManager()
                .getDefaultDisplay().getWidth()
                - margin * 2;
        holder.referenceView.setMaxWidth(maxWidth + 40);
        holder.contentView.setMaxWidth(maxWidth + 40);
        // Example: sender "A", a time t and content "hi" give “A <t formatted>, a line break, then
        // hi.
        String message = "“" + msg.getUIReferenceInfo().getName() + " "
                + DateUtils.formatDateTime(msg.getUIReferenceInfo().getTime())
                + "\n" + msg.getUIReferenceInfo().getContent();
        SpannableStringBuilder spb = new SpannableStringBuilder(
                message);
        // The parser adds spans to spb in place; the raw message text is passed only so it can
        // find positions.
        new SpannableStringParser().parseReference(context,
                message, spb);
        holder.referenceView.setText(spb);
        // bindText also sets the bubble background, the link preview and the swipe tags for the
        // body text view.
        bindText(holder, position, msg);
        // The reference line and the reference bubble both start a swipe, and both point at
        // refSwipeContent.
        if (!msg.isMine() && isChatType()) {
            holder.referenceView.setOnTouchListener(this);
            holder.referenceView.setTag(R.id.tag_content_layout, holder.refSwipeContent);
            holder.referenceView.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.referenceView.setTag(R.id.tag_scroll_flag, 0);

            holder.referenceLayout.setOnTouchListener(this);
            holder.referenceLayout.setTag(R.id.tag_content_layout, holder.refSwipeContent);
            holder.referenceLayout.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.referenceLayout.setTag(R.id.tag_scroll_flag, 0);

            // refSwipeArea and swipeArea come from the same view id, so these tags repeat the
            // values bindText has just set on that view.
            holder.refSwipeArea.setTag(R.id.tag_content_layout, holder.refSwipeContent);
            holder.refSwipeArea.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.refSwipeArea.setTag(R.id.tag_scroll_flag, 1);
            holder.refSwipeArea.setTag(R.id.tag_msg_info, msg);
            holder.refSwipeArea.setOnTouchListener(this);
        }
    }

    /**
     * Shows up to three text blocks and two images from one message. A text view is hidden when
     * its content is empty or null. An image is shown only when its id is non-null, sized by
     * countUIChatSize, with a 100 dp square used when either side comes out as 0.
     */
    private void bindTextImage(TextImageViewHolder holder, final int position,
                               ChatMsgInfo msg) {
        setTextContent(holder.contentView, msg.getUiTextInfo(), msg.getAtUserName(), msg.isMine());
        setTextContent(holder.secondTextView, msg.getUiTextInfo(1), msg.getAtUserName(),
                msg.isMine());
        setTextContent(holder.thirdTextView, msg.getUiTextInfo(2), msg.getAtUserName(),
                msg.isMine());
        // Announcements draw the first block bold and 2 sp larger, converted to pixels by dpToSp.
        holder.contentView.getPaint().setFakeBoldText(msg.isAnnouncement());
        holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, msg.isAnnouncement() ? fontSize
                + DisplayUtils.dpToSp(context, 2) : fontSize);
        // The visibility checks run after setTextContent, so an empty block is still parsed but
        // not shown.
        holder.contentView
                .setVisibility(!StringUtils.isEmptyOrNull(msg.getUiTextInfo().getContent()) ? View.VISIBLE
                        : View.GONE);
        holder.secondTextView
                .setVisibility(!StringUtils
                        .isEmptyOrNull(msg.getUiTextInfo(1).getContent()) ? View.VISIBLE
                        : View.GONE);
        holder.thirdTextView
                .setVisibility(!StringUtils
                        .isEmptyOrNull(msg.getUiTextInfo(2)
                                .getContent()) ? View.VISIBLE
                        : View.GONE);
        holder.contentView.setTag(R.id.tag_msg_info, msg);
        holder.secondTextView.setTag(R.id.tag_msg_info, msg);
        holder.thirdTextView.setTag(R.id.tag_msg_info, msg);

        holder.bubbleLayout.setTag(R.id.tag_msg_info, msg);
        // Attaches linkClickAction, whose onTouch opens the message detail for the tagged message.
        ClickObserver.setClickAction(holder.bubbleLayout, linkClickAction);
        // An image slot counts as present by its id alone. Its width and height only drive sizing.
        if (msg.getUiImageInfo(0).getId() != null) {
            holder.firstImageView.setVisibility(View.VISIBLE);
            holder.firstImageView.setTag(R.id.tag_msg_info, msg);
            ImageLoader.getInstance().loadImage(holder.firstImageView,
                    msg.getUiImageInfo().getId(), msg.getUiImageInfo().isGif(), ImageLoader.Flag.CHAT);
            Point point = ImagePresenter.countUIChatSize(
                    msg.getUiImageInfo().getWidth(),
                    msg.getUiImageInfo().getHeight());
            // Example: if countUIChatSize returned (0, 240), the 100 dp fallback replaces both
            // sides, giving 300 × 300 px at density 3.
            ViewGroup.LayoutParams lp = holder.firstImageView.getLayoutParams();
            lp.width = point.x;
            lp.height = point.y;
            // The fallback keeps a message with unknown image size from being laid out at zero
            // size.
            if (lp.width == 0 || lp.height == 0) {
                lp.width = lp.height = DisplayUtils.dpToPx(context, 100);
            }
            holder.firstImageView.setLayoutParams(lp);
        } else {
            holder.firstImageView.setVisibility(View.GONE);
        }
        if (msg.getUiImageInfo(1).getId() != null) {
            holder.secondImageView.setVisibility(View.VISIBLE);
            holder.secondImageView.setTag(R.id.tag_msg_info, msg);
            ImageLoader.getInstance().loadImage(holder.secondImageView,
                    msg.getUiImageInfo(1).getId(),
                    msg.getUiImageInfo().isGif(), ImageLoader.Flag.CHAT);
            Point point = ImagePresenter.countUIChatSize(msg
                    .getUiImageInfo(1).getWidth(), msg
                    .getUiImageInfo(1).getHeight());
            ViewGroup.LayoutParams lp = holder.secondImageView.getLayoutParams();
            lp.width = point.x;
            lp.height = point.y;
            if (lp.width == 0 || lp.height == 0) {
                lp.width = lp.height = DisplayUtils.dpToPx(context, 100);
            }
            holder.secondImageView.setLayoutParams(lp);
        } else {
            holder.secondImageView.setVisibility(View.GONE);
        }
        // Every image and text view in the bubble gets the same swipe tags, so a drag that starts
        // on any of them moves the one swipeContent.
        if (!msg.isMine() && isChatType()) {
            holder.firstImageView.setOnTouchListener(this);
            holder.firstImageView.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.firstImageView.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.firstImageView.setTag(R.id.tag_scroll_flag, 0);

            holder.secondImageView.setOnTouchListener(this);
            holder.secondImageView.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.secondImageView.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.secondImageView.setTag(R.id.tag_scroll_flag, 0);

            holder.contentView.setOnTouchListener(this);
            holder.contentView.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.contentView.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.contentView.setTag(R.id.tag_scroll_flag, 0);
            holder.contentView.setTag(R.id.tag_text_content, 1);

            holder.secondTextView.setOnTouchListener(this);
            holder.secondTextView.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.secondTextView.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.secondTextView.setTag(R.id.tag_scroll_flag, 0);
            holder.secondTextView.setTag(R.id.tag_text_content, 1);

            holder.thirdTextView.setOnTouchListener(this);
            holder.thirdTextView.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.thirdTextView.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.thirdTextView.setTag(R.id.tag_scroll_flag, 0);
            holder.thirdTextView.setTag(R.id.tag_text_content, 1);

            holder.swipeArea.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.swipeArea.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.swipeArea.setTag(R.id.tag_msg_info, msg);
            holder.swipeArea.setTag(R.id.tag_scroll_flag, 1);
            holder.swipeArea.setOnTouchListener(this);
        }
    }

    /**
     * Sets line spacing ×1.2 and fontSize in pixels, and fills the view with the message text
     * parsed together with its @-mentioned names.
     */
    private void setTextContent(TextView textView, UITextInfo uiTextInfo,
                                List atUserNames, boolean isMine) {
        textView.setLineSpacing(0, 1.2f);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        // In selection mode there is no movement method, so links in the text do not take taps and
        // the row's tap toggles selection instead.
        textView.setMovementMethod(!selectionEnabled ? LinkMovementMethod
                .getInstance() : null);
        // A new parser is created on each call; it carries no state between rows.
        textView.setText(new SpannableStringParser().parseText(context, uiTextInfo,
                atUserNames));
    }

    /**
     * Binds text rows and everything derived from TextViewHolder. For text that holds a link, the
     * preview can be hidden, show an in-progress or failure title in gray, or show the parsed
     * title, description and fetched icon. It then sets the body text and, for incoming Chat rows,
     * the swipe tags.
     */
    private void bindText(TextViewHolder holder, final int position,
                          ChatMsgInfo msg) {
        // Layouts without layout_text_bubble give a null bubbleLayout from findViewById, hence the
        // null check.
        if (msg.isMine()) {
            if (holder.bubbleLayout != null) {
                holder.bubbleLayout.setBackgroundResource(R.drawable.bg_chat_bubble_right);
            }
        }
        // No null check on linkLayout in this branch, so a message flagged as a link must be bound
        // to a layout that has layout_link_preview.
        if (msg.isLinkURl()) {
            if (msg.isParserShow()) {
                holder.linkLayout.setOnLongClickListener(this);
                holder.linkLayout.setOnClickListener(this);
                holder.linkLayout.setTag(R.id.tag_msg_info, msg);
                ClickObserver.setClickAction(holder.linkLayout, linkClickAction);
                holder.linkLayout.setVisibility(View.VISIBLE);
                holder.linkTitleView.setTextColor(Color.GRAY);
                // Only a parsed link starts the icon download. An unparsed one keeps the detail
                // area hidden.
                if (msg.isParser()) {
                    showIconLoader(msg, holder);
                    holder.linkDetailLayout.setVisibility(View.VISIBLE);
                    holder.linkTitleView.setText(msg.getTitleUrllink());
                    holder.linkDescView.setText(msg.getDescUrllink());
                    holder.linkTitleView.setTextColor(Color.BLACK);
                    if (msg.isMine()) {
                        holder.bubbleLayout.setBackgroundResource(R.drawable.bg_chat_link_right);
                    }
                } else {
                    final String desc = msg.getTitleUrllink();
                    // A title equal to this fixed failure text is shown as is; any other unparsed
                    // title shows the fixed in-progress text.
                    if (desc != null && desc.equals("未获取到链接内容")) {
                        holder.linkTitleView.setText("未获取到链接内容");
                    } else {
                        holder.linkTitleView.setText("链接识别中...");
                    }
                    // Description and icon stay hidden until parsing completes and the row is
                    // rebound.
                    holder.linkDetailLayout.setVisibility(View.GONE);
                }

            } else {
                holder.linkLayout.setVisibility(View.GONE);
            }

        } else {
            if (holder.linkLayout != null) {
                holder.linkLayout.setVisibility(View.GONE);
            }

        }
        // The body text is always set, whatever state the preview is in.
        setTextContent(holder.contentView, msg.getUiTextInfo(), msg.getAtUserName(),
                msg.isMine());
        holder.contentView.setTag(R.id.tag_msg_info, msg);
        // Swipe wiring on the preview is added only when the preview is actually shown.
        if (!msg.isMine() && isChatType()) {
            if (msg.isLinkURl()) {
                // The preview card uses the same swipe content as the body, so dragging either
                // moves the whole bubble.
                if (msg.isParserShow() && holder.linkLayout != null) {
                    holder.linkLayout.setOnTouchListener(this);
                    holder.linkLayout.setTag(R.id.tag_content_layout, holder.swipeContent);
                    holder.linkLayout.setTag(R.id.tag_shadow_view, holder.shadowView);
                    holder.linkLayout.setTag(R.id.tag_scroll_flag, 0);
                    holder.linkLayout.setTag(R.id.tag_text_content, 1);
                    holder.linkLayout.setTag(R.id.tag_msg_info, msg);
                }
            }
            holder.contentView.setOnTouchListener(this);
            holder.contentView.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.contentView.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.contentView.setTag(R.id.tag_scroll_flag, 0);
            holder.contentView.setTag(R.id.tag_text_content, 1);

            holder.swipeArea.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.swipeArea.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.swipeArea.setTag(R.id.tag_scroll_flag, 1);
            holder.swipeArea.setTag(R.id.tag_msg_info, msg);
            holder.swipeArea.setOnTouchListener(this);
        }
    }

    /**
     * Shows only the first app-link entry. The card is tagged with position 0, so handleItemClick,
     * which matches the layout_app_link id, opens that entry. The entry list must not be empty.
     */
    private void bindAppUrl(AppUrlViewHolder holder, final int position,
                            ChatMsgInfo msg) {
        // get(0) throws on an empty list.
        UIAppLinkInfo uiAppLinkInfo = (UIAppLinkInfo) msg.getAppLinkInfos().get(0);
        holder.rootLayout.setTag(R.id.tag_msg_info, msg);
        // handleItemClick reads tag_position to pick the entry it opens.
        holder.rootLayout.setTag(R.id.tag_position, 0);
        holder.rootLayout.setOnClickListener(this);
        holder.titleView.setText(uiAppLinkInfo.getTitle());
        holder.subTitleView.setText(uiAppLinkInfo.getSubTitle());
        holder.summaryView.setText(uiAppLinkInfo.getSummary());
    }

    /**
     * Compares by reference, so only the same object instance matches; a copy with the same ids
     * gives -1. It is a linear scan.
     */
    private int indexOfMsg(ChatMsgInfo msgInfo) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i) == msgInfo) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the text of any type not supported in this session with UIModel's
     * unsupported-message text. getItemViewType calls it on every type query, so the replacement
     * happens before any bind reads the text.
     */
    private void fillUnsupportedMsg(final ChatMsgInfo msgInfo) {
        if (!isSupportedMsgType2(msgInfo.getMsgType())) {
            msgInfo.getUiTextInfo().setContent(
                    UIModel.setUnsupportMsg(msgInfo));
        }
    }

    /**
     * Finds the message by send id through ChatMsgViewBinder and adds up the lengths of its three
     * text parts, counting null parts as 0. Example: parts "ab", null and "cde" give 5. It returns
     * 0 when the send id is not found. The selection methods use it for the 4000-character budget.
     */
    private int textLengthOf(long sendId) {
        int pos = ChatMsgViewBinder.indexOfSendId(messages, sendId);
        if (pos != -1) {
            ChatMsgInfo msg = (ChatMsgInfo) messages.get(pos);
            int textLength = 0;
            // Three matches the three text slots that text-image rows show.
            for (int i = 0; i < 3; ++i) {
                if (msg.getUiTextInfo(i).getContent() != null) {
                    textLength += msg.getUiTextInfo(i).getContent().length();
                }
            }
            return textLength;
        }
        return 0;
    }

    // 后台下载链接图标后在主线程显示
    private void showIconLoader(final ChatMsgInfo msg, final TextViewHolder holder) {
        // Runs on the global executor because it does network I/O. An IOException from run is left
        // to the task framework.
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() throws IOException {
                HttpURLConnection connection = (HttpURLConnection) new URL(msg.getIconUrllink()).openConnection();
                // Only the connect timeout is set; reading the response has no timeout here.
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("GET");
                // Any status other than 200 leaves the icon view as it was.
                if (connection.getResponseCode() == 200) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                    if (bitmap != null) {
                        // The bitmap is handed to the main executor, since views may only be
                        // changed on the UI thread.
                        TaskManager.getMainExecutor().postDelayed(new Task() {
                            @Override
                            public void run() {
                                holder.linkIconView.setBitmap(bitmap, false);
                            }
                        }, 10L);
                    }
                }
            }
        });
    }

    /**
     * Sizes the voice bubble on a log scale, taking 60 seconds as the full span. The width is
     * min(max, min + log(len)/log(60)·(max − min) + 50). The maximum is three fifths of the screen
     * and the minimum is 50 dp. Example: screen 1080 px at density 3 gives min 150 and max 648; a
     * length of 1 gives 200 px, and a length of 60 gives 698, capped at 648.
     */
    private void bindVoice(VoiceViewHolder holder, final int position,
                           ChatMsgInfo msg) {
        holder.voiceLayout.setTag(R.id.tag_msg_info, msg);
        // playAudio reads the unread dot from this tag and hides it when playback starts.
        if (!msg.isRead()) {
            holder.voiceLayout.setTag(R.id.tag_position, holder.unreadView);
        }
        // playAudio passes this view to the media player to animate during playback.
        holder.voiceLayout.setTag(R.id.tag_voice_anim, holder.animView);
        holder.lenView.setText(msg.getUiAudioInfo().getLen() + "''");
        // Outgoing messages always count as read, so they never show the unread dot.
        holder.setRead(msg.isRead() || msg.isMine());
        // The height is fixed at 44 dp. Only the width varies with the duration.
        ViewGroup.LayoutParams lp = holder.voiceLayout.getLayoutParams();
        int iLen = msg.getUiAudioInfo().getLen();
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int minWidth = DisplayUtils.dpToPx(context, 50);
        int maxWidth = screenWidth * 3 / 5;
        // log(len)/log(60) reaches 1.0 at 60 seconds and grows past it for longer clips. The cap
        // on the next line keeps the width within bounds.
        int scale = (int) (Math.log(iLen) / Math.log(60) * (maxWidth - minWidth));
        lp.width = Math.min(maxWidth, minWidth + scale + 50);
        lp.height = DisplayUtils.dpToPx(context, 44);
        holder.voiceLayout.setLayoutParams(lp);
        // Voice bubbles join swipe-to-reply under the same Chat-only, incoming-only rule as the
        // other bubbles.
        if (!msg.isMine() && isChatType()) {
            holder.voiceLayout.setOnTouchListener(this);
            holder.voiceLayout.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.voiceLayout.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.voiceLayout.setTag(R.id.tag_scroll_flag, 0);
            holder.swipeArea.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.swipeArea.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.swipeArea.setTag(R.id.tag_scroll_flag, 1);
            holder.swipeArea.setTag(R.id.tag_msg_info, msg);
            holder.swipeArea.setOnTouchListener(this);
        }
    }

    /**
     * position is the index of the document button, 0 to 2, taken from handleItemClick. A message
     * whose file is not yet on the server gets a fixed hint and nothing else. Otherwise
     * ChatOnlineDocOpenTask runs on the global executor.
     */
    private void downloadFile(final int position, ChatMsgInfo msg) {
        // The NOT_IN_SERVER check reads the operation state, not the file info state.
        if (msg.getOperationInfo().getState() == UIFileInfo.State.NOT_IN_SERVER) {
            ((BaseActivity) context).showHint("文件发送中", false);
            return;
        }
        // The task receives the adapter, so it can call back into this instance.
        TaskManager.getGlobalExecutor().post(new ChatOnlineDocOpenTask(this, position, msg));
    }

    /**
     * Rebuilds the items for each press, because they depend on the message's current state and on
     * the settings.
     */
    private void showMenu(ChatMsgInfo msgInfo, View itemView) {
        List menuItems = buildMenuItems(msgInfo);
        // The popup is created once and keeps this adapter as its selection listener.
        if (menuPopup == null) {
            menuPopup = new ChatMenuPopup(context, menuItems, this);
        } else {
            menuPopup.setItems(menuItems);
        }
        menuPopup.show(itemView, msgInfo);
    }

    /**
     * True for App and FileTransfer sessions. It gates file clicks, link rewriting and the repost
     * menu.
     */
    private boolean isAppOrFileTransfer() {
        return type == Type.App || type == Type.FileTransfer;
    }

    /**
     * Decides whether a row gets read-receipt views. Codes 6, 4, 21, 22 and 20 do not; every other
     * code does, including codes no layout handles.
     */
    private static boolean isSupportedMsgType(int type) {
        return type != 6
                && type != 4
                && type != 21
                && type != 22
                && type != 20;
    }

    /**
     * Only Chat sessions show receipts, sender names and swipe-to-reply.
     */
    private boolean isChatType() {
        return type == Type.Chat;
    }

    /**
     * Time of the last ACTION_UP. With downTime it tells a tap of at most 300 ms from a longer
     * press.
     */
    private long upTime;
    private long downTime;
    /**
     * firstClickTime and secondClickTime are the times of two successive downs; a gap of at most
     * doubleClickInterval counts as a double tap.
     */
    private long firstClickTime;
    private long secondClickTime;
    /**
     * Counts downs since the last reset. It is set back to 0 by a double tap, by movement, by a
     * long or moved press, and by longPressTask and singleClickTask.
     */
    private int clickCount;
    /**
     * Set by a double tap so the following up schedules no single-click task. That up clears it
     * again.
     */
    private boolean doubleClickFlag = false;
    /**
     * Raw event coordinates at ACTION_DOWN. The finger's movement from these drives the swipe.
     */
    private float touchStartX, touchStartY;
    /**
     * Integer copies of the down, up and move coordinates, used for the tap and move thresholds.
     */
    private int downX, downY, upX, upY, curX, curY;

    /**
     * Builds the selection key. Ids strictly between -10000 and 0 are combined with sendId so that
     * such rows stay distinct: id -3 with sendId 42 gives -30000000000 - 42 = -30000000042, which
     * getSelectedMsgIds divides back to -3. Any other id is used as is, and sendId is ignored.
     */
    private long encodeMsgKey(long id, long sendId) {
        if (id < 0 && id > -10000) {
            return id * 10000000000L - sendId;
        }
        return id;
    }

    /**
     * App and Assistant sessions use appMsgTypes; Chat and FileTransfer use chatMsgTypes. Example:
     * the helper card code 19 counts as supported in an App session but not in a Chat session.
     */
    private boolean isSupportedMsgType2(int msgType) {
        // FileTransfer is tested here because it is neither Chat nor a plain app session, yet it
        // uses the chat list.
        int[] types = !isChatType() && type != Type.FileTransfer ? appMsgTypes
                : chatMsgTypes;
        for (int i = 0, n = types.length; i < n; ++i) {
            if (types[i] == msgType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set to 1.0 on up or cancel when the swipe went past reply_swipe_threshold.
     * dispatchReplyClick fires the reply and sets it back to 0.
     */
    private float replyProgress;

    /**
     * Completion callback for unread incoming voice. It continues with the next unread incoming
     * voice after pos.
     */
    private void playNext(final int pos) {
        playAudioFrom(pos);
        Logger.info("play next");
    }

    /**
     * Callback for requestFilesWithName, which looks up whether the network-disk file exists
     * locally. It reads only the first attachment, so the list must not be empty. An existing file
     * sets EXITS with the downloaded text; otherwise the state is PENDING with the not-downloaded
     * text.
     */
    private static void updateFileState(ChatMsgInfo msg,
                                        FileViewHolder holder, List list) {
        // Reads the first attachment of a one-item request.
        boolean exists = ((Attachment) list.get(0)).isExist();
        ((Attachment) list.get(0)).getFileState();
        String label;
        // The state is written back into the message, so the next bind shows the same status
        // without asking again.
        if (exists) {
            msg.getOperationInfo().setState(UIFileInfo.State.EXITS);
            label = ResourceUtils.getString(R.string.file_downloaded);
        } else {
            msg.getOperationInfo().setState(UIFileInfo.State.PENDING);
            label = ResourceUtils.getString(R.string.file_not_downloaded);
        }
        holder.stateView.setText(label);
    }

    /**
     * In selection mode a tap on a helper row acts as a tap on the whole card. Otherwise rowIndex is the
     * row index as text and picks the url to open.
     */
    private void handleHelperClick(HelperViewHolder holder, UIHelperInfo uiHelperInfo, String rowIndex) {
        if (selectionEnabled) {
            onClick(holder.rootView);
            return;
        }
        // The text must be a decimal row index within getUrls(), or parseInt or get throws.
        int index = Integer.parseInt(rowIndex);
        AppNavigator.openUrl(context, uiHelperInfo.getUrls().get(index));
    }

    /**
     * Ignores which row was pressed and long-clicks the whole card, so the menu is for the message
     * rather than one row.
     */
    private boolean handleHelperLongClick(HelperViewHolder holder, View view) {
        return onLongClick(holder.rootView);
    }

    /**
     * Fits a tip to the width of its layout on one line, adding quotes and an ellipsis. It runs
     * through post from bindAppLink and uses whatever width the layout has at that moment. With a
     * width of 0 the first prefix measured already overflows, so only the first character is kept:
     * “a...”.
     */
    private static void setTipEllipsis(RelativeLayout layout, TextView textView, String message, AppLinkViewHolder holder) {
        //获取content_layout的目标宽度
        int width = layout.getWidth();
        //创建一个画笔对象，该对象的textSize与textView控件的textSize相同
        Paint paint = textView.getPaint();
        // The paint has the TextView's text size, so measureText matches what the view will draw.
        Logger.debug("tvTips layout getWidth is " + width);
        // The result is always wrapped in curly quotes, cut or not.
        String result;
        // Text of five characters or fewer never enters the loop, because length - 4 ≤ 1, and it
        // is kept whole.
        int cutLength = -1, length = message.length();
        // Finds the first prefix of 4 + i characters that is wider than the layout. The bound length -
        // 4 keeps 4 + i below the length.
        for (int i = 1; i < length - 4; i++) {
            //利用给定画笔，以像素为单位测试指定文本所需的宽度
            float len = paint.measureText(message, 0, 4 + i);
            Logger.debug("content measure text width is " + width);
            // Example: a width of 200 px with the prefix of 7 characters measuring 210 px stops at
            // i = 3 and keeps 3 characters.
            if (len > width) {
                cutLength = i;
                break;
            }
        }
        // The text is cut to cutLength characters, four fewer than the prefix that overflowed, and an
        // ellipsis is added. If nothing overflowed, the whole text is kept.
        if (cutLength != -1) {
            // Example: "abcdefghij" with cutLength 3 becomes “abc...”.
            result = "“" + message.substring(0, cutLength) + "...”";
        } else {
            result = "“" + message + "”";
        }
        // Sets the result on the tips view taken from the holder, not on the textView argument.
        holder.tipsView.setText(result);
    }

    /**
     * True only while selection mode is on and limitEnabled is set.
     */
    public boolean isMultiSelect() {
        return isSelectionMode() && limitEnabled;
    }

    /**
     * Mirrors selectionEnabled, which setSelectionMode sets.
     */
    public boolean isSelectionMode() {
        return selectionEnabled;
    }

    /**
     * Ignores a message no longer in the list. Only a ChatActivity context handles the selection:
     * resend opens the resend dialog for the row, other built-in items go to onItemLongClick with
     * their type, and custom items go to the custom-menu handler.
     */
    @Override
    public void onMenuSelected(IChatMenuItem item, ChatMsgInfo msgInfo) {
        // Matches by reference, so the message must be the same instance that showMenu received.
        int position = indexOfMsg(msgInfo);
        if (position == -1) {
            return;
        }
        // Any other context drops the selection silently.
        if (context instanceof ChatActivity) {
            if (item instanceof YDChatMenuItem) {
                YDChatMenuItem menuItem = (YDChatMenuItem) item;
                // Resend needs the row position; every other built-in action takes the message
                // itself.
                if (menuItem.getType() == YDChatMenuItem.YDMenuType.OPTION_RESEND) {
                    ((ChatActivity) context).showResendDialog(position);
                } else {
                    ((ChatActivity) context).onItemLongClick(msgInfo,
                            menuItem.getType());
                }
            } else if (item instanceof CustomChatMenuItem) {
                ((ChatActivity) context).onItemLongClickForCustomMenu(msgInfo,
                        item);
            }
        }
    }

    // 播放消息语音
    private void playAudio(final View itemView, final int position) {
        // When the row is off screen itemView is null, and the player gets a null animation view.
        ImageView animView;
        // Both tags were set by bindVoice. The unread tag may be absent for read messages.
        if (itemView != null) {
            ImageView viewUnread = (ImageView) itemView
                    .getTag(R.id.tag_position);
            if (viewUnread != null) {
                viewUnread.setVisibility(View.GONE);
            }
            animView = (ImageView) itemView.getTag(R.id.tag_voice_anim);
        } else {
            animView = null;
        }
        // Does nothing without a media player. position must be a valid index, because the list
        // get is not bounds-checked.
        if (ChatActivity.Companion.getMediaPlayer() != null) {
            // A null element means there is nothing to play.
            if (messages != null && messages.get(position) != null) {
                ChatActivity.Companion.getMediaPlayer().setView(((ChatMsgInfo) messages.get(position)).getUiAudioInfo().getId(),
                        animView, ((ChatMsgInfo) messages.get(position)).isMine());
                // The same player is reused for every row, so its completion listener is replaced
                // on each call.
                ChatMediaPlayer player = ChatActivity.Companion.getMediaPlayer();
                ChatMediaPlayer.OnCompletionListener listener;
                // Chaining to the next voice only follows unread incoming messages. Playing an
                // already read or outgoing message stops after it.
                if (!((ChatMsgInfo) messages.get(position)).isRead() && !((ChatMsgInfo) messages.get(position)).isMine()) {
                    listener = () -> playNext(position);
                } else {
                    listener = null;
                }
                // A null listener clears any chain left from an earlier message.
                player.setOnCompletionListener(listener);
                ((ChatMsgInfo) messages.get(position)).setIsRead(true);
                // The read flag is set before the listener is told, so a rebind triggered by
                // onAction already shows the message as read. itemClickListener must be set, since
                // it is called without a null check.
                itemClickListener.onAction(position, 0, null);
            }
        }
    }

    /**
     * Finds the app from the id that SessionInfo derives from the session id, passes param to it
     * and opens it. The lookup result is used without a null check, so the app must be known.
     */
    private void openAppWithParam(String sid, String param) {
        final AppInfo appInfo = YDApiClient.INSTANCE.getModelManager()
                .getCollectionModel()
                .findAppInfo(SessionInfo.getAppId(sid), false);
        // The param is set on the shared AppInfo object that the collection model returned.
        appInfo.setParam(param);
        AppNavigator.openApp(context, appInfo, null);
    }

    /**
     * Binds the parts every MViewHolder row shares, then hands off to the type's binder. Own rows
     * show sending or resend controls. Incoming Chat rows may show the sender name, and all rows
     * get the avatar, selection check, background state and read receipts.
     */
    private void bindMessage(MViewHolder holder, int position) {
        ChatMsgInfo message = (ChatMsgInfo) messages.get(position);
        // An outgoing row never shows a sender name, and an incoming row has no progress or resend
        // views.
        if (message.isMine()) {
            int msgState = message.getMsgState();
            // State 1 shows the progress bar, state 2 shows the resend button, and any other state
            // hides both.
            if (msgState == 1) {
                holder.resendButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
            } else if (msgState == 2) {
                holder.resendButton.setVisibility(View.VISIBLE);
                holder.resendButton.setOnClickListener(this);
                holder.resendButton.setTag(R.id.tag_msg_info, message);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.resendButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }

        } else {
            // Member names are shown only in Chat sessions where ChatActivity enables them.
            if (isChatType() && ChatActivity.Companion.isShowMemberName()) {
                holder.senderNameView.setVisibility(View.VISIBLE);
                holder.senderNameView.setTextColor(textColor);
                UserInfo sender = YDApiClient.INSTANCE
                        .getModelManager()
                        .getOrgModel()
                        .findUserInfo(message.getSender());
                // Users of another enterprise get "·" and the message's enterprise name after
                // their display name.
                if (UserInfo.isOtherEnt(sender.getGid())) {
                    holder.senderNameView.setText(DisplayUtils.appendSuffix(
                            UIModel.getOrgDisplayName(sender), "·"
                                    + message.getEntName()));
                } else {
                    holder.senderNameView.setText(UIModel.getOrgDisplayName(sender));
                }
            } else {
                holder.senderNameView.setVisibility(View.GONE);
            }
        }
        // Own messages and Chat rows show the sender's head. Incoming App and FileTransfer rows
        // show the session icon instead.
        if (message.isMine() || isChatType()) {
            ImageLoader.getInstance().loadHead(holder.headView,
                    message.getSender());
        } else {
            ImageLoader.getInstance().loadSessionIcon(holder.headView,
                    message.getSessionId());
        }
        holder.headView.setTag(R.id.tag_msg_info, message);
        // Chat avatars get avatarClickAction, which supports a press action that mentions the
        // user. Elsewhere singleClickAction just forwards to onClick.
        ClickObserver.setClickAction(holder.headView, isChatType() ? avatarClickAction
                : singleClickAction);
        // In selection mode the whole row becomes clickable and is tagged, so a tap anywhere on it
        // toggles the check through handleItemClick.
        holder.checkView.setVisibility(selectionEnabled ? View.VISIBLE : View.GONE);
        if (selectionEnabled) {
            holder.rootView.setOnClickListener(this);
            holder.rootView.setTag(R.id.tag_msg_info, message);
            // Reads the row from the list by position; it is the same object as message.
            if (limitEnabled
                    && !((ChatMsgInfo) messages.get(position)).canCreateTask()) {
                holder.checkView.setImageBitmap(ChatViewUtils.INSTANCE.getDisabledCheckBitmap());
            } else {
                holder.checkView
                        .setImageBitmap(isSelected(message.getMsgId(),
                                message.getSendId()) ? ChatViewUtils.INSTANCE.getCheckedBitmap()
                                : ChatViewUtils.INSTANCE.getUncheckedBitmap());
            }
        } else {
            // Outside selection mode the root stops being clickable; the listener set earlier
            // stays attached.
            holder.rootView.setClickable(false);
        }
        // setSelecting redraws the background only when the mode changes.
        holder.setSelecting(selectionEnabled);
        // Uses the same test as onCreateViewHolder, so bindReceipt runs only on holders whose
        // receipt views were looked up.
        if (isChatType() && isSupportedMsgType(message.getMsgType())) {
            bindReceipt(holder, message);
        }
        // Each case casts to the holder that onCreateViewHolder creates for the same code, so the
        // two switches must stay in step. Codes 2, 40 and 48 share the file holder, and 20 and 22
        // share the vote holder.
        switch (message.getMsgType()) {
            case 0:
                bindText((TextViewHolder) holder, position, message);
                break;
            case 1:
                bindImage((ImageViewHolder) holder, position, message);
                // Image and text-image holders are recorded under their position for getHolder.
                viewHolders.put(position, holder);
                break;
            case 2:
            case 40:
            case 48:
                bindFile((FileViewHolder) holder, position, message);
                break;
            case 3:
                bindVoice((VoiceViewHolder) holder, position, message);
                break;
            // Tip rows use TipViewHolder, which is not an MViewHolder, so they never reach this
            // method. The case does nothing.
            case 4:
                break;
            case 5:
                bindTextImage((TextImageViewHolder) holder, position, message);
                viewHolders.put(position, holder);
                break;
            case 7:
                bindReference((ReferenceViewHolder) holder, position, message);
                break;
            case 8:
                bindRecord((RecordViewHolder) holder, position, message);
                break;
            case 9:
                bindVideo((VideoViewHolder) holder, position, message);
                break;
            case 24:
                bindLocation((LocationViewHolder) holder, position, message);
                break;
            // Code 22 reuses the vote layout to show an app URL card.
            case 20:
            case 22:
                if (message.getMsgType() == 22) {
                    bindAppUrlLink((VoteViewHolder) holder, position, message);
                } else {
                    bindVote((VoteViewHolder) holder, position, message);
                }
                break;
            case 21:
                bindCall((CallViewHolder) holder, position, message);
                break;
            // Any other code is bound as generic text, matching onCreateViewHolder's default case.
            default:
                bindGenericText((GenericViewHolder) holder, position, message);
                break;
        }
    }

    /**
     * Appends the configured custom items that accept this message type. It does so only when the
     * message may be uploaded to a third party. Every configured item is cast to
     * CustomChatMenuItem.
     */
    private void addCustomMenuItems(ChatMsgInfo msgInfo, List items) {
        // Without upload permission no custom item is added at all.
        if (msgInfo.canUploadToThirdPart()) {
            List<IChatMenuItem> menuItems = YDApiClient.INSTANCE
                    .getModelManager().getSettingModel()
                    .getCustomChatMenuItems();
            if (menuItems != null && !menuItems.isEmpty()) {
                for (int i = 0; i < menuItems.size(); i++) {
                    // The message type is converted into the custom menu's own type code before
                    // matching.
                    if (((CustomChatMenuItem) menuItems.get(i))
                            .isCompatible(CustomChatMenuItem
                                    .convertMsgType(msgInfo.getMsgType()))) {
                        items.add((IChatMenuItem) menuItems.get(i));
                    }
                }
            }
        }
    }

    /**
     * Binds three kinds of file card. Code 2 is an attached file, 40 a network-disk item and 48 an
     * online document; each fills name, size, icon and source. A shared section then shows either
     * a status text or a progress bar, and the swipe wiring comes last.
     */
    private void bindFile(FileViewHolder holder, int position, ChatMsgInfo msg) {
        // A plain file uses its own name and size and shows no source label or document buttons.
        if (msg.getMsgType() != 40 && msg.getMsgType() != 48) {
            holder.sizeView.setText(DisplayUtils.formatFileSize(msg.getUIFileInfo().getSize()));
            holder.nameView.setText(msg.getUIFileInfo().getName());
            holder.sourceLayout.setVisibility(View.GONE);
            holder.docButtonLayout.setVisibility(View.GONE);
            Drawable icon = ResourceUtils.getDrawable(FileIconHelper.getIconId(FileUtils
                    .getSuffix(msg.getUIFileInfo().getName())));
            holder.iconView.setImageDrawable(icon);
        } else if (msg.getMsgType() == 40) {
            holder.sourceIconView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_netdisk));
            holder.sourceNameView.setText("网盘");
            // The int cast only holds sizes up to 2147483647, so larger sizes use the long
            // overload. Example: 3000000000 cast to int is -1294967296, and the check below makes
            // the long value be shown instead.
            String fileSize = DisplayUtils.formatFileSize((int) msg.getOperationInfo().getItemSize());
            if (msg.getOperationInfo().getItemSize() > 2147483600L) {
                fileSize = DisplayUtils.formatFileSize(msg.getOperationInfo().getItemSize());
            }
            holder.sizeView.setText(fileSize);
            holder.nameView.setText(msg.getOperationInfo().getItemName());
            holder.sourceLayout.setVisibility(View.VISIBLE);
            holder.docButtonLayout.setVisibility(View.GONE);
            // Item type 2 is drawn as a folder, with size and status hidden.
            if (msg.getOperationInfo().getItemType() == 2) {
                holder.stateView.setVisibility(View.GONE);
                Drawable icon = ResourceUtils.getDrawable(R.drawable.ic_folder);
                holder.iconView.setImageDrawable(icon);
                holder.sizeView.setVisibility(View.GONE);
            } else {
                holder.stateView.setVisibility(View.VISIBLE);
                Drawable icon = ResourceUtils
                        .getDrawable(FileIconHelper.getIconId(FileUtils
                                .getSuffix(msg.getOperationInfo()
                                        .getItemName())));
                holder.iconView.setImageDrawable(icon);
                // When the message is neither sending (state 1) nor downloading, the attachment
                // model is asked whether the file exists locally. updateFileState writes the
                // answer asynchronously.
                if (msg.getMsgState() != 1 && !msg.getUIFileInfo().isDownloading()
                        && !msg.getOperationInfo().isDownloading()) {
                    ArrayList fileInfos = new ArrayList<>();
                    fileInfos.add(new Pair(msg.getOperationInfo()
                            .getItemId(), msg.getOperationInfo()
                            .getItemName()));
                    // The callback captures this holder and message and writes to them when the
                    // answer arrives.
                    YDApiClient.INSTANCE.getModelManager()
                            .getAttachmentModel()
                            .requestFilesWithName(fileInfos, list -> updateFileState(msg, holder, list));
                }
            }
        } else {
            // Online documents use the same int and long size choice as network-disk items.
            String fileSize = DisplayUtils.formatFileSize((int) msg.getOnLineDocInfo().getFilesize());
            if (msg.getOnLineDocInfo().getFilesize() > 2147483600L) {
                fileSize = DisplayUtils.formatFileSize(msg.getOnLineDocInfo().getFilesize());
            }
            // An unknown size, which formats as "0B", hides the status text.
            if (fileSize != null && !fileSize.equals("0B")) {
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setText(fileSize);
            } else {
                holder.stateView.setVisibility(View.GONE);
            }
            // The owner name takes the size line's place, and a null owner hides that line.
            String docOwnerName = msg.getOnLineDocInfo().getDocOwnerName();
            if (docOwnerName == null) {
                holder.sizeView.setVisibility(View.GONE);
            } else {
                holder.sizeView.setText(docOwnerName);
            }
            // Drops the last dot-separated part and joins the rest without dots. Example:
            // "report.docx" gives "report", "a.b.docx" gives "ab", and a name without a dot gives
            // an empty name.
            String[] fileType = msg.getOnLineDocInfo().getDocUrlName().split("[.]");
            String mFileName = "";
            for (int i = 0; i < fileType.length - 1; i++) {
                mFileName += fileType[i];
            }
            holder.nameView.setText(mFileName);
            holder.sourceLayout.setVisibility(View.GONE);
            holder.docButtonLayout.setVisibility(View.GONE);
            // Button settings come from the configuration as a fastjson array, and at most the
            // first three are used.
            JSONArray btns = YDApiClient.INSTANCE.getModelManager().getSettingModel().getOnLineDocBtnCfgBtns();
            // A document with a URL but no file id, or any document when no button settings exist,
            // shows the online-document source label instead of buttons.
            if (msg.getOnLineDocInfo().getDocUrl() != null
                    && (msg.getOnLineDocInfo().getFileId().length() <= 0 || btns == null)) {
                holder.sourceIconView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_online_doc));
                holder.sourceNameView.setText("在线文档");
                holder.sourceLayout.setVisibility(View.VISIBLE);
            } else {
                YDApiClient.INSTANCE.getModelManager().getSettingModel().getOnLineDocBtnCfgMode();
                // A configured but empty array hides both the source label and the buttons.
                if (btns != null) {
                    if (btns.size() <= 0) {
                        holder.sourceLayout.setVisibility(View.GONE);
                        holder.docButtonLayout.setVisibility(View.GONE);
                    } else {
                        holder.docButtonLayout.setVisibility(View.VISIBLE);
                        // With one button only the first is shown. Two show the first, a divider
                        // and the second; three or more show all three with both dividers.
                        holder.firstDocButton.setVisibility(btns.size() > 0 ? View.VISIBLE : View.GONE);
                        holder.firstDocDivider.setVisibility(btns.size() > 1 ? View.VISIBLE : View.GONE);
                        holder.secondDocButton.setVisibility(btns.size() > 1 ? View.VISIBLE : View.GONE);
                        holder.secondDocDivider.setVisibility(btns.size() > 2 ? View.VISIBLE : View.GONE);
                        holder.thirdDocButton.setVisibility(btns.size() > 2 ? View.VISIBLE : View.GONE);
                    }
                    if (btns.size() > 0) {
                        // The label is "btnName", replaced by the entry keyed with the current
                        // language code when one exists.
                        JSONObject jsonObject = btns.getJSONObject(0);
                        String btnName = jsonObject.getString("btnName");
                        String lang = LanguageUtil.getLanguageCode();

                        // The language code is looked up as a key of the button object itself.
                        if (jsonObject.containsKey(lang))
                            btnName = jsonObject.getString(lang);

                        holder.firstDocButton.setText(btnName);
                    }
                    if (btns.size() > 1) {
                        JSONObject jsonObject = btns.getJSONObject(1);
                        String btnName = jsonObject.getString("btnName");
                        String lang = LanguageUtil.getLanguageCode();

                        if (jsonObject.containsKey(lang))
                            btnName = jsonObject.getString(lang);

                        holder.secondDocButton.setText(btnName);
                    }
                    if (btns.size() > 2) {
                        JSONObject jsonObject = btns.getJSONObject(2);
                        String btnName = jsonObject.getString("btnName");
                        String lang = LanguageUtil.getLanguageCode();

                        if (jsonObject.containsKey(lang))
                            btnName = jsonObject.getString(lang);

                        holder.thirdDocButton.setText(btnName);
                    }
                }
                // All three buttons are wired even when hidden. handleItemClick tells them apart
                // by view id and passes index 0, 1 or 2 to downloadFile.
                holder.firstDocButton.setOnClickListener(this);
                holder.secondDocButton.setOnClickListener(this);
                holder.thirdDocButton.setOnClickListener(this);

                holder.firstDocButton.setTag(R.id.tag_msg_info, msg);
                holder.secondDocButton.setTag(R.id.tag_msg_info, msg);
                holder.thirdDocButton.setTag(R.id.tag_msg_info, msg);

                // Index tags matching each button's place in the configured array.
                holder.firstDocButton.setTag(R.id.tag_position, 0);
                holder.secondDocButton.setTag(R.id.tag_position, 1);
                holder.thirdDocButton.setTag(R.id.tag_position, 2);
            }

            // The icon comes from the document name's extension, looked up in the online-document
            // icon table.
            Drawable icon = ResourceUtils.getDrawable(OnLineDocIconHelper
                    .getIconId(FileUtils.getSuffix(msg.getOnLineDocInfo()
                            .getDocUrlName())));
            holder.iconView.setImageDrawable(icon);
        }

        // The file card is the view that handleItemClick matches with layout_file.
        holder.contentLayout.setTag(R.id.tag_msg_info, msg);

        // The progress bar is hidden unless a transfer is shown below.
        holder.progressLayout.setVisibility(View.INVISIBLE);
        // Idle branch: a status is chosen from the file state. Type 40 uses the operation state,
        // and type 48 returns here, keeping the size text set above and skipping the swipe wiring
        // at the end.
        if (msg.getMsgState() != 1 && !msg.getUIFileInfo().isDownloading() && !msg.getOperationInfo().isDownloading()) {
            UIFileInfo.State fileState = msg.getUIFileInfo().getState();
            // Network-disk items keep their state in the operation info.
            if (msg.getMsgType() == 40) {
                fileState = msg.getOperationInfo().getState();
            }
            // Online documents return before the status text and before the swipe wiring.
            if (msg.getMsgType() == 48) {
                return;
            }
            String status;
            // The checks run in order, so the first matching state decides the text.
            if (UIFileInfo.State.NOT_IN_SERVER == fileState) {
                status = ResourceUtils.getString(R.string.file_not_uploaded);
            } else if (UIFileInfo.State.FAILED == fileState) {
                status = ResourceUtils.getString(R.string.file_failed);
            } else if (UIFileInfo.State.PENDING == fileState) {
                status = ResourceUtils.getString(R.string.file_not_downloaded);
            } else if (msg.isMine() || UIFileInfo.State.EXITS != fileState) {
                status = "";
            } else {
                status = ResourceUtils.getString(R.string.file_downloaded);
            }
            // Assistant sessions never show a status text.
            holder.stateView.setText(type != Type.Assistant ? status : "");
        } else {
            // Sending or downloading: the percent comes from the file info, or from the document
            // info for 48 and the operation info for 40. It is drawn as a bar plus "N%".
            int percent = msg.getUIFileInfo().getPercent();
            if (msg.getMsgType() == 48)
                percent = msg.getOnLineDocInfo().getPercent();
            if (msg.getMsgType() == 40)
                percent = msg.getOperationInfo().getPercent();
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.progressChart.setPercent(percent);
            holder.stateView.setText(percent + "%");
            // Any row showing a progress bar gets its online-document state set to NOT_IN_SERVER
            // here. A type-48 row reaching 100 switches it to EXITS below.
            msg.getOnLineDocInfo().setState(UIFileInfo.State.NOT_IN_SERVER);
            // At 100 percent, network-disk and online-document rows switch to the downloaded state
            // and hide the bar on this bind.
            if ((msg.getMsgType() == 40 || msg.getMsgType() == 48)
                    && percent == 100) {
                msg.getOperationInfo().setState(UIFileInfo.State.EXITS);
                holder.stateView.setText(ResourceUtils.getString(R.string.file_downloaded));
                if (msg.getMsgType() == 48) {
                    msg.getOnLineDocInfo().setState(
                            UIFileInfo.State.EXITS);
                    // Online documents show their size in place of the downloaded text, with the
                    // same int and long choice as above.
                    String str = DisplayUtils.formatFileSize((int) msg
                            .getOnLineDocInfo().getFilesize());
                    if (msg.getOnLineDocInfo().getFilesize() > 2147483600L) {
                        str = DisplayUtils.formatFileSize(msg.getOnLineDocInfo()
                                .getFilesize());
                    }
                    holder.stateView.setText(str);
                }
                holder.progressLayout.setVisibility(View.INVISIBLE);
            }
        }
        // Swipe wiring is reached by every type except 48 when that type takes the idle branch.
        if (!msg.isMine() && isChatType()) {
            holder.contentLayout.setOnTouchListener(this);
            holder.contentLayout.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.contentLayout.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.contentLayout.setTag(R.id.tag_scroll_flag, 0);

            holder.swipeArea.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.swipeArea.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.swipeArea.setTag(R.id.tag_scroll_flag, 1);
            holder.swipeArea.setTag(R.id.tag_msg_info, msg);
            holder.swipeArea.setOnTouchListener(this);
        }
    }

    /**
     * Sizes the image from the stored width and height, with a 100 dp square when either comes out
     * as 0. It shows the upload percent while the message is pending and loads the image or GIF
     * through the chat image loader.
     */
    private void bindImage(ImageViewHolder holder, int position,
                           ChatMsgInfo msg) {
        holder.imageView.setTag(R.id.tag_msg_info, msg);
        // countUIChatSize scales the source size to the chat bubble's limits.
        Point point = ImagePresenter.countUIChatSize(msg
                .getUiImageInfo().getWidth(), msg.getUiImageInfo()
                .getHeight());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
        lp.width = point.x;
        lp.height = point.y;
        if (lp.width == 0 || lp.height == 0) {
            lp.width = lp.height = DisplayUtils.dpToPx(context, 100);
        }
        holder.imageView.setLayoutParams(lp);
        // Only pending messages show a percent; updateUploadPercent changes it and rebinds the
        // row.
        if (msg.getMsgState() == MessageInfo.MsgState.MSG_PENDING.getValue()) {
            holder.percentView.setVisibility(View.VISIBLE);
            holder.percentView.setText(msg.getUiImageInfo().getPercent() + "%");

        } else {
            holder.percentView.setVisibility(View.GONE);
        }
        // The GIF flag decides how the loader decodes the image.
        ImageLoader.getInstance().loadImage(holder.imageView,
                msg.getUiImageInfo().getId(), msg.getUiImageInfo().isGif(), ImageLoader.Flag.CHAT);
        if (!msg.isMine() && isChatType()) {
            holder.imageView.setOnTouchListener(this);
            holder.imageView.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.imageView.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.imageView.setTag(R.id.tag_scroll_flag, 0);

            holder.swipeArea.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.swipeArea.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.swipeArea.setTag(R.id.tag_msg_info, msg);
            holder.swipeArea.setTag(R.id.tag_scroll_flag, 1);
            holder.swipeArea.setOnTouchListener(this);
        }
    }

    /**
     * Inserts the message at index 0. If it is more than five minutes older than topTime, a tip
     * goes above it and topTime moves to its time. Returns the number of rows added, 1 or 2.
     * Example: with topTime at 10:00:00, a 09:54 message adds a tip and returns 2, while a 09:57
     * message returns 1.
     */
    private int insertMessageAtTop(ChatMsgInfo msg) {
        messages.add(0, msg);
        notifyItemInserted(0);
        // The check uses the message's time plus 300000 ms against topTime, so exactly five
        // minutes older adds no tip.
        if (msg.getSendTime() + 300000L < topTime) {
            topTime = msg.getSendTime();
            addTimeTip(messages, msg.getSendTime());
            notifyItemInserted(0);
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Inside this method messages is the parameter (the batch) and this.messages is the adapter's
     * list. Returns the number of rows added above the old top, tips included.
     */
    public int prependMessages(List messages) {
        if (messages.size() == 0) {
            return 0;
        }
        int cnt = 0;
        // Walks the batch from its end and inserts each message at the top, so a batch in
        // ascending order ends up in ascending order above the existing rows.
        for (int i = messages.size() - 1; i >= 0; --i) {
            if (!containsMsg(((ChatMsgInfo) messages.get(i)).getMsgId())) {
                cnt += insertMessageAtTop((ChatMsgInfo) messages.get(i));
            }
        }
        // If the new top row is not a tip, a tip with its time is added. topTime takes the batch's
        // first time, which is the same message when that message was inserted.
        if (((ChatMsgInfo) this.messages.get(0)).getMsgType() != 4) {
            topTime = ((ChatMsgInfo) messages.get(0)).getSendTime();
            addTimeTip(this.messages,
                    ((ChatMsgInfo) this.messages.get(0)).getSendTime());
            notifyItemInserted(0);
            ++cnt;
        }
        return cnt;
    }

    /**
     * Inserts at pos, then looks for the nearest tip below and above. If the tip above is more
     * than five minutes older, a new tip goes in before the message, and a tip below that is less
     * than five minutes later is removed first. Returns 1 or 2. Example: tip above at 10:00,
     * message at 10:07, tip below at 10:10 removes the 10:10 tip and adds a 10:07 tip.
     */
    public int insertMessageAt(int pos, ChatMsgInfo msg) {
        messages.add(pos, msg);
        notifyItemInserted(pos);
        int tipPos = -1;
        // Finds the first tip after the message; -1 when none follows.
        for (int i = pos + 1; i < messages.size(); ++i) {
            if (((ChatMsgInfo) messages.get(i)).getMsgType() == 4) {
                tipPos = i;
                break;
            }
        }
        // Only the nearest tip above is compared; the loop stops there either way.
        for (int i = pos - 1; i >= 0; --i) {
            if (((ChatMsgInfo) messages.get(i)).getMsgType() == 4) {
                if (((ChatMsgInfo) messages.get(i)).getSendTime() + 300000L < msg
                        .getSendTime()) {
                    // tipPos lies after pos, so removing it first does not move the insertion
                    // point.
                    if (tipPos != -1
                            && msg.getSendTime() + 300000L > ((ChatMsgInfo) messages
                            .get(tipPos)).getSendTime()
                            && ((ChatMsgInfo) messages.get(tipPos))
                            .getMsgType() == 4) {
                        messages.remove(tipPos);
                        notifyItemRemoved(tipPos);
                    }
                    // The new tip takes index pos, and the message moves to pos + 1.
                    insertTimeTip(messages, msg.getSendTime(), pos);
                    notifyItemInserted(pos);
                    return 2;
                }
                // A tip above within five minutes already covers the message, so nothing else is
                // added.
                break;
            }
        }
        return 1;
    }

    /**
     * Clears both static gesture flags, so the next click is no longer treated as ending a long
     * press or swipe.
     */
    public void resetLongPressFlags() {
        longPressed = false;
        scrolled = false;
    }

    /**
     * Adds one message to the selection. selectedMsgIds must exist, which means
     * setSelectionMode(true, …) has run. Past 100 keys, or past 4000 characters of text in Chat
     * sessions without limitEnabled, a hint is shown and nothing is added. Example: with 3990
     * characters selected, a 20-character message is refused.
     */
    public void addSelectedMessage(long msgId, long sendId) {
        // The cap counts keys, not characters, so it applies in every session type.
        if (selectedMsgIds.size() >= 100) {
            ((BaseActivity) context).showHint(
                    ResourceUtils.getString(R.string.select_limit_reached), false);
            return;
        }
        // The text budget applies only in Chat sessions; other types add nothing to the count.
        if (isChatType()) {
            int textLength = textLengthOf(sendId);
            // With limitEnabled the length is still added up, but never refused.
            if (limitEnabled || selectedTextLength + textLength <= 4000) {
                selectedTextLength += textLength;
            } else {
                ((BaseActivity) context).showHint(
                        ResourceUtils.getString(R.string.select_limit_reached), false);
                return;
            }
        }
        // The first selected message shows the more bar on ChatActivity.
        if (selectedMsgIds.size() == 0) {
            ((ChatActivity) context).setShowMoreBar(true);
        }
        // The key is built by encodeMsgKey, so isSelected and removeSelectedMessage must use the
        // same id and sendId pair.
        selectedMsgIds.add(encodeMsgKey(msgId, sendId));
    }

    /**
     * Receives file, image, voice, video, vote, call, location and record taps as (position, flag,
     * view). It must be set before any of these rows is tapped.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Receives the reply swipe. dispatchReplyClick calls it without a null check.
     */
    private OnReplyItemClickListener replyClickListener;
    /**
     * Null outside selection mode. isSelected, getSelectedMsgIds and the add and remove methods
     * all need selection mode on.
     */
    private HashSet selectedMsgIds;
    /**
     * Running total of the text length of selected Chat messages, checked against the 4000 budget.
     */
    private int selectedTextLength;
    /**
     * Read on every bind, so rows only show a change of mode after they are rebound.
     */
    private boolean selectionEnabled;

    /**
     * Entering selection mode starts a new empty set and a zero counter; leaving drops the set. It
     * does not notify, so rows show the mode on their next bind.
     */
    public void setSelectionMode(boolean isSelection, boolean canTransfer) {
        this.selectionEnabled = isSelection;
        this.limitEnabled = canTransfer;
        // Re-entering selection mode discards any earlier selection.
        if (isSelection) {
            this.selectedMsgIds = new HashSet<>();
            selectedTextLength = 0;
        } else {
            this.selectedMsgIds = null;
        }
    }

    /**
     * Replaces the list reference and adds time tips to the new list. It does not notify. topTime
     * and bottomTime change only when the new list is not empty.
     */
    public void setMessages(List messages1) {
        this.messages = messages1;
        buildTimeTips(messages1);
    }

    /**
     * Shows one to eight entries of an app card. Entry 0 sits in the cover row when it has a media
     * id and in the title row otherwise; the last entry always uses the seventh item slot. Each
     * entry view carries its index, so handleItemClick opens the matching link.
     */
    public void bindMultiAppLink(final MultiAppLinkViewHolder holder,
                                 int position, ChatMsgInfo msg) {
        final List<UIAppLinkInfo> linkInfos = msg.getAppLinkInfos();
        // setItemCount must run before getItemLayout, getItemTitle and getItemImage, which map
        // indexes through itemCount.
        holder.setItemCount(linkInfos.size());
        holder.setCover(!StringUtils.isEmptyOrNull(linkInfos.get(0).getMediaId()), linkInfos.get(0).getSummary());
        // Entries past eight are not shown.
        int max = Math.min(8, linkInfos.size());
        for (int i = 0; i < max; ++i) {
            UIAppLinkInfo info = linkInfos.get(i);
            holder.getItemLayout(i).setTag(R.id.tag_msg_info, msg);
            holder.getItemLayout(i).setTag(R.id.tag_position, i);
            holder.getItemLayout(i).setOnClickListener(this);
            holder.getItemLayout(i).setOnLongClickListener(this);
            holder.getItemTitle(i).setText(info.getTitle());
            holder.getItemImage(i).setVisibility(
                    StringUtils.isEmptyOrNull(info.getMediaId()) ? View.GONE
                            : View.VISIBLE);
            if (!StringUtils.isEmptyOrNull(info.getMediaId())) {
                ImageLoader.getInstance().loadAppSessionImage(
                        holder.getItemImage(i), info.getMediaId(), ImageLoader.Flag.CHAT);
            }
        }
        // Picks top, middle and bottom backgrounds from itemCount, with the edit variants in
        // selection mode.
        holder.updateItemBackgrounds(selectionEnabled);
        holder.rootView.setOnClickListener(this);
        holder.rootView.setTag(R.id.tag_msg_info, msg);
        holder.checkView.setVisibility(!selectionEnabled ? View.GONE : View.VISIBLE);
        // The check shows only in selection mode, from the encoded key of this message.
        if (selectionEnabled) {
            holder.checkView
                    .setImageBitmap(isSelected(msg.getMsgId(), msg.getSendId()) ? ChatViewUtils.INSTANCE
                            .getCheckedBitmap()
                            : ChatViewUtils.INSTANCE.getUncheckedBitmap());
        }
    }

    /**
     * Scans from the bottom for the last real message whose id is at most unReadMsgId. It inserts
     * an unread tip (tip type 1) after it, plus a time tip if the next row is a message. Returns
     * the rows added: 0 when no such message exists, otherwise 1 or 2. Example: rows [tip, 5, 6,
     * 7] with 6 give the unread tip at 3 and a tip with 7's time at 4, returning 2.
     */
    public int insertUnreadTip(long unReadMsgId) {
        for (int position = messages.size() - 1; position >= 0; --position) {
            // Tips and non-positive ids are skipped.
            if (((ChatMsgInfo) messages.get(position)).getMsgId() <= unReadMsgId
                    && ((ChatMsgInfo) messages.get(position)).getMsgType() != 4 && ((ChatMsgInfo) messages.get(position)).getMsgId() > 0) {
                ChatMsgInfo msg = new ChatMsgInfo();
                msg.setMsgType(4);
                msg.getUiTipInfo().setTips(
                        ResourceUtils.getString(R.string.unread_tip));
                msg.getUiTipInfo().setType(1);
                msg.setIsMine(true);
                // Placed directly after the last message counted as read.
                messages.add(position + 1, msg);
                notifyItemInserted(position + 1);
                // A message right below the unread tip gets its own time tip, so the time is shown
                // under the unread marker.
                if (messages.size() > position + 2
                        && ((ChatMsgInfo) messages.get(position + 2))
                        .getMsgType() != 4) {
                    long t = ((ChatMsgInfo) messages.get(position + 2))
                            .getSendTime();
                    insertTimeTip(messages, t, position + 2);
                    notifyItemInserted(position + 2);
                    return 2;
                }
                return 1;
            }
        }
        return 0;
    }

    /**
     * Affects sender names from the next bind on.
     */
    public void setTextColor(int color) {
        textColor = color;
    }

    /**
     * Looks the id up through ChatMsgViewBinder, not by reference, so any row with that msgId
     * counts.
     */
    public boolean containsMsg(long msgId) {
        return indexOfMsgId(msgId) != -1;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnReplyItemClickListener(
            OnReplyItemClickListener onReplyItemClickListener) {
        this.replyClickListener = onReplyItemClickListener;
    }

    /**
     * Central click router. A click that ends a long press or swipe is swallowed. In selection
     * mode the tap toggles the message's check. Otherwise the view id picks the action, usually a
     * call to itemClickListener with the message's position.
     */
    public void handleItemClick(View v) {
        System.out.println("onClickViewstatrtoScroll-->" + scrollStartX + "-->" + touchStartX);
        // The click is swallowed and scrolled is cleared, but longPressed stays set until
        // resetLongPressFlags runs.
        if (longPressed || scrolled) {
            scrolled = false;
            System.out.println("onClickViewstatrtoScrollisMoveClick:-->" + scrolled);
            return;
        }
        System.out.println("onClickViewstatrtoScrollisMoveClick:-->" + scrolled + "isLongClick-->" + longPressed);
        // Without itemClickListener no click is handled, including those that never use it.
        if (itemClickListener == null) {
            return;
        }
        ChatMsgInfo info = (ChatMsgInfo) v.getTag(R.id.tag_msg_info);
        if (info == null) {
            return;
        }
        // Every tagged view in a row toggles the same message while selecting.
        if (selectionEnabled) {
            // Rows with an old local message id only show a fixed toast.
            if (info.getOldLocalmsgId() > 0) {
                Toast.makeText(context.getApplicationContext(), "服务器回滚本地消息，暂不支持处理！", Toast.LENGTH_LONG).show();
                return;
            }
            // With limitEnabled, rows that cannot create a task cannot be selected.
            if (limitEnabled && !info.canCreateTask()) {
                return;
            }
            if (isSelected(info.getMsgId(), info.getSendId())) {
                removeSelectedMessage(info.getMsgId(), info.getSendId());
            } else {
                addSelectedMessage(info.getMsgId(), info.getSendId());
            }
            // Every row with the same msgId is rebound, so each shows the new check state.
            for (int i = 0; i < messages.size(); ++i) {
                if (((ChatMsgInfo) messages.get(i)).getMsgId() == info
                        .getMsgId()) {
                    notifyItemChanged(i);
                }
            }
            return;
        }
        // Found by reference, so the tag must hold the same instance the list holds.
        int pos = indexOfMsg(info);
        int id = v.getId();
        // File taps reach the listener in Chat, App and FileTransfer sessions but not Assistant
        // ones.
        if (id == R.id.layout_file) {
            if (isChatType() || isAppOrFileTransfer()) {
                itemClickListener.onAction(pos, 0, null);
            }
        } else if (id == R.id.layout_voice) {
            // Voice rows play directly, without itemClickListener.
            playAudio(v, pos);
        } else if (id == R.id.img_content) {
            // Flag 0 is the first image and flag 1 the second image of a text-image row. The
            // tapped view is passed along.
            itemClickListener.onAction(pos, 0, v);
        } else if (id == R.id.img_content_2) {
            itemClickListener.onAction(pos, 1, v);
        } else if (id == R.id.btn_resend) {
            if (context instanceof ChatActivity) {
                ((ChatActivity) context).showResendDialog(pos);
            }
        } else if (id == R.id.img_head) {
            // Chat avatars open the sender's profile. Elsewhere an own message from a sender id
            // above 1 opens that profile, and an incoming App or FileTransfer message opens the
            // session settings.
            if (isChatType()) {
                AppNavigator.openUserInfo(context, info.getSender(), 4, 0L);
            } else {
                if (info.isMine()) {
                    if (info.getSender() > 1) {
                        AppNavigator.openUserInfo(context, info.getSender(),
                                4, 0L);
                    }
                } else if (isAppOrFileTransfer()) {
                    AppNavigator.openSessionSetting(context, info.getSessionId());
                }
            }
        } else if (id == R.id.txt_reference) {
            ((ChatActivity) context).locationMsgIdForReference(info.getUIReferenceInfo().getSessionId(), info.getUIReferenceInfo().getMsgId());
        } else if (id == R.id.layout_record) {
            itemClickListener.onAction(pos, 0, null);
        } else if (id == R.id.img_video) {
            itemClickListener.onAction(pos, 0, null);
        } else if (id == R.id.btn_video_download) {
            // 无操作
        } else if (id == R.id.layout_vote) {
            itemClickListener.onAction(pos, 0, null);
        } else if (id == R.id.layout_call) {
            itemClickListener.onAction(pos, 0, null);
        } else if (id == R.id.layout_location) {
            itemClickListener.onAction(pos, 0, null);
        } else if (id == R.id.txt_receipt || id == R.id.img_receipt) {
            // Receipt details open only for own messages, in sessions whose type is neither 0 nor
            // 10.
            if (info.isMine()) {
                SessionInfo sessionInfo = YDApiClient.INSTANCE
                        .getModelManager().getSessionModel()
                        .findSessionInfo(info.getSessionId());
                if (sessionInfo.getType() != 0
                        && sessionInfo.getType() != 10) {
                    AppNavigator.openReceiptDetail(context, info.getSessionId(), info.getMsgId());
                }
            }
        } else if (id == R.id.layout_email) {
            // Email cards open their app with the email's parameters.
            UIEmailInfo uiEmailInfo = info.getUIEmailInfo();
            openAppWithParam(info.getSessionId(), uiEmailInfo.getParams());
        } else if (id == R.id.layout_app_link || id == R.id.layout_item_1 || id == R.id.layout_item_2
                || id == R.id.layout_item_3 || id == R.id.layout_item_4 || id == R.id.layout_item_5
                || id == R.id.layout_item_6 || id == R.id.layout_item_7 || id == R.id.layout_cover_item
                || id == R.id.layout_title_item) {

            // The index of the entry tapped. A tag past the end of the entry list ignores the tap.
            Integer i = (Integer) v.getTag(R.id.tag_position);
            if (i.intValue() >= info.getAppLinkInfos().size()) {
                return;
            }
            UIAppLinkInfo uiAppLinkInfo = (UIAppLinkInfo) info.getAppLinkInfos().get(i);
            // An entry with an article id opens the article page for that session and article in a
            // web view, titled with the session name.
            if (!StringUtils.isEmptyOrNull(uiAppLinkInfo.getArticleId())) {
                String url = YDURL.AppSession.GetArticle.getUrl()
                        + "?sessionId=" + info.getSessionId()
                        + "&articleId=" + uiAppLinkInfo.getArticleId();
                url = "http://$ip:port$" + url;
                AppNavigator.openWebView(context, url, 1,
                        UIModel.getTitleName(info.getSessionId()), false);
            } else {
                // Entries without an article id open their own url.
                String url = uiAppLinkInfo.getUrl();
                // An empty url in App or FileTransfer sessions opens the app with the entry's
                // parameters instead.
                if (StringUtils.isEmptyOrNull(url) && isAppOrFileTransfer()) {
                    openAppWithParam(info.getSessionId(), uiAppLinkInfo.getParams());
                    return;
                }
                // A link without url outside App or FileTransfer sessions opens the web view at
                // no address, as an empty one does.
                if (url != null && url.contains("youdu_doc/")) {
                    // The jgapp server url from ApiWrapper is the base for the redirect.
                    String jGuanServerUrl = ApiWrapper.getInstance().getServerUrl("jgapp");
                    // One trailing slash is dropped, so "host/" becomes "host" before "/v3/…" is
                    // added.
                    if (jGuanServerUrl.lastIndexOf("/") == jGuanServerUrl.length() - 1 && jGuanServerUrl.length() != 0) {
                        jGuanServerUrl = jGuanServerUrl.substring(0, jGuanServerUrl.length() - 1);
                    }
                    // Opens the document through the jgapp openurl redirect, passing the link,
                    // URL-encoded, as the redirect target.
                    url = String.format(
                            "%s/v3/api/jgapp/openurl?redirect=%s&devtype=mobile&deviceType=mobile",
                            jGuanServerUrl, DisplayUtils.urlEncode(url));
                    // Document links open with type 0, an empty title and no menu flag.
                    AppNavigator.openWebView(context, url, 0, "", false);
                } else {
                    // Other links in App and FileTransfer go through the same redirect with an
                    // appver field. When no jgapp server is configured the app opens instead.
                    if (isAppOrFileTransfer()) {
                        String jguanUrl = ApiWrapper.getInstance().getServerUrl("jgapp");
                        // An empty server url means the app is opened with its parameters rather
                        // than the redirect.
                        if ("".equals(jguanUrl)) {
                            openAppWithParam(info.getSessionId(),
                                    uiAppLinkInfo.getParams());
                            return;
                        }
                        // The same trailing-slash trim as for document links.
                        if (jguanUrl.lastIndexOf("/") == jguanUrl
                                .length() - 1 && jguanUrl.length() != 0) {
                            jguanUrl = jguanUrl.substring(0,
                                    jguanUrl.length() - 1);
                        }
                        url = String
                                .format("%s/v3/api/jgapp/openurl?redirect=%s&devtype=mobile&appver=$appVer$",
                                        jguanUrl,
                                        DisplayUtils.urlEncode(url));
                    }
                    // The menu is shown outside App and FileTransfer, or when AppInfo.hideMenu is
                    // false for the session.
                    AppNavigator.openWebView(
                            context,
                            url,
                            0,
                            "",
                            !isAppOrFileTransfer()
                                    || !AppInfo
                                    .hideMenu(info.getSessionId()));
                }
            }
        } else if (id == R.id.layout_link_preview) {
            // Opens the previewed link with an http prefix ensured and the message's SSO flag.
            boolean enableSSO = info.isEnableSSO();
            String link = info.getUrllink();
            // Set before opening, so shared code can tell that a web page was opened from the
            // chat.
            webOpened = true;
            AppNavigator.openLink(context,
                    DisplayUtils.ensureHttpPrefix(link), enableSSO);
        } else if (id == R.id.btn_doc_action_1) {
            ((ChatActivity) context).readReceiptForClick(pos);
            // Each document button first marks the row read, then starts the document action for
            // its index.
            downloadFile(0, info);
        } else if (id == R.id.btn_doc_action_2) {
            ((ChatActivity) context).readReceiptForClick(pos);
            downloadFile(1, info);
        } else if (id == R.id.btn_doc_action_3) {
            ((ChatActivity) context).readReceiptForClick(pos);
            downloadFile(2, info);
        } else if (id == R.id.btn_doc_agree) {
            // Agree sends the first url of the first entry, reject sends the second. The callbacks
            // update the card when a tip comes back.
            UIAppLinkInfo uiAppLinkInfo = (UIAppLinkInfo) info.getAppLinkInfos().get(0);
            YDApiClient.INSTANCE.getModelManager().getMsgModel()
                    .sendYDOnlineDocStateAgreeToReject(uiAppLinkInfo.getUrls().get(0), tip -> updateOnlineDocAgreed(info, tip));//同意
        } else if (id == R.id.btn_doc_reject) {
            // Reject uses the same request as agree, with a different url.
            UIAppLinkInfo uiAppLinkInfo = (UIAppLinkInfo) info.getAppLinkInfos().get(0);
            YDApiClient.INSTANCE.getModelManager().getMsgModel()
                    .sendYDOnlineDocStateAgreeToReject(uiAppLinkInfo.getUrls().get(1), tip -> updateOnlineDocRejected(info, tip));//拒绝
        }
    }

    /**
     * Builds the long-press menu in display order. In Chat sessions, messages with an old local id
     * get only copy items; others get sticker, task, copy, resend and, when valid, voice output,
     * repost, collect, revoke, move, delete, more, reply and to-do. Other sessions get copy,
     * resend, repost, collect and revoke, then delete and more. Custom items come last.
     */
    public List buildMenuItems(ChatMsgInfo msgInfo) {
        List menuItems = new ArrayList<>();
        // A null message gives an empty list and leaves the keyboard alone.
        if (msgInfo == null) {
            return menuItems;
        }
        // The Chat branch casts the context to ChatActivity.
        if (isChatType()) {
            // Messages with a positive old local id are limited to copying.
            if (msgInfo.getOldLocalmsgId() > 0) {
                if (msgInfo.getMsgType() == 0 || msgInfo.getMsgType() == 7)
                    menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_COPY));//可以复制文本
                if (msgInfo.getMsgType() == 5)
                    menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_COPY_TEXT));//图文复制文本
            } else {
                // Stickers need both ChatActivity's approval and no old local id.
                if (((ChatActivity) context).canAddSticker(msgInfo) && msgInfo.getOldLocalmsgId() <= 0)
                    menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_ADD_STICKER));
                // Task creation needs both the message and the activity to allow it.
                if (msgInfo.canCreateTask() && ((ChatActivity) context).canCreateTask())
                    menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_CREATE_TASK));
                if (msgInfo.getMsgType() == 0 || msgInfo.getMsgType() == 7)
                    menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_COPY));//可以复制文本
                if (msgInfo.getMsgType() == 5)
                    menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_COPY_TEXT));//图文复制文本
                // Failed messages offer resend in both kinds of session.
                if (msgInfo.getMsgState() == MessageInfo.MsgState.MSG_FAIL.getValue())
                    menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_RESEND));
                // Invalid messages skip every later item, including delete and more.
                if (!msgInfo.isInvalid()) {
                    // The voice item names the output mode other than the current one: earphone
                    // mode offers speaker, otherwise earpiece.
                    if (msgInfo.getMsgType() == 3)
                        menuItems
                                .add(new YDChatMenuItem(
                                        YDApiClient.INSTANCE
                                                .getModelManager()
                                                .getSettingModel()
                                                .isEarphoneMode() ? YDChatMenuItem.YDMenuType.OPTION_SPEAKER
                                                : YDChatMenuItem.YDMenuType.OPTION_EAR));//听筒或者扬声器
                    if (msgInfo.canShowRepostMenu())
                        menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_REPOST));
                    if (msgInfo.canCollect())
                        menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_COLLECT));    //收藏
                    if (msgInfo.isRevocable())
                        menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_REVOCATION));    //撤销
                    if (msgInfo.canMoveToSessionSpace())
                        menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_MOVE_TO_SESSION_SPACE));
                    // Delete and more are added only for messages without an old local id; the
                    // outer branch already ensured that here.
                    if (msgInfo.getOldLocalmsgId() <= 0) {
                        menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_DELETE));//删除
                        menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_MORE));
                    }
                    // Reply comes after delete and more in the menu order.
                    if (msgInfo.canReply() && msgInfo.getOldLocalmsgId() <= 0)
                        menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_REPLY));
                    if ((msgInfo.getMsgType() == 0 || msgInfo.getMsgType() == 7) && isCacheEnabled() && msgInfo.getOldLocalmsgId() <= 0)
                        menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_TODO));
                    if (msgInfo.getMsgType() == 5 && isCacheEnabled() && msgInfo.getOldLocalmsgId() <= 0 && msgInfo.getUiImageInfo() != null &&
                            "".equals(msgInfo.getUiImageInfo().getPath())) {
                        menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_TODO));
                    }
                }
            }
        } else {
            // Non-chat sessions also limit messages with an old local id to copying, and skip
            // delete and more further down.
            if (msgInfo.getOldLocalmsgId() > 0) {
                if (msgInfo.getMsgType() == 0 || msgInfo.getMsgType() == 7)
                    menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_COPY));//可以复制文本
                if (msgInfo.getMsgType() == 5)
                    menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_COPY_TEXT));//图文复制文本

            } else {
                // Outside Chat only plain text (type 0) offers copy; references (type 7) do not.
                if (msgInfo.getMsgType() == 0)
                    menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_COPY));//可以复制文本
                if (msgInfo.getMsgState() == MessageInfo.MsgState.MSG_FAIL.getValue())
                    menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_RESEND));
                // Repost outside Chat also needs an App or FileTransfer session and an
                // authenticated login.
                if (!msgInfo.isInvalid() && msgInfo.canShowRepostMenu()
                        && isAppOrFileTransfer() && YDLoginModel.isAuthed()) {
                    menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_REPOST));
                }
                // Collect outside Chat is offered only in sessions whose id starts with
                // "sysFileAssistant".
                if (msgInfo.getSessionId().startsWith("sysFileAssistant") && msgInfo.canCollect()) {
                    menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_COLLECT));//收藏
                }
                // Revoke outside Chat is offered only in FileTransfer sessions.
                if (type == Type.FileTransfer && msgInfo.isRevocable()) {
                    menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_REVOCATION));//文件传输助手可以撤回
                }
            }
            // Delete and more are added whether or not the message is valid.
            if (msgInfo.getOldLocalmsgId() <= 0) {
                menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_DELETE));//删除
                menuItems.add(new YDChatMenuItem(YDChatMenuItem.YDMenuType.OPTION_MORE));
            }
        }
        // Custom items go after the built-in ones.
        addCustomMenuItems(msgInfo, menuItems);
        // Building the menu closes the keyboard, with an empty callback.
        if (context instanceof ChatActivity) {
            ((ChatActivity) context).closeKeyBoardAnd(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        return menuItems;
    }

    /**
     * Shows the record title at the chat font size and the record content parsed into spans. For
     * incoming Chat rows it adds the same swipe wiring as other bubbles.
     */
    public void bindRecord(RecordViewHolder holder, int position,
                           ChatMsgInfo msg) {
        holder.titleView.setText(msg.getUIRecordInfo().getTitle());
        holder.titleView.setLineSpacing(0, 1.2f);
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        // The builder starts with the raw content, and parseRecord adds spans to it in place.
        SpannableStringBuilder builder = new SpannableStringBuilder(msg
                .getUIRecordInfo().getContent());
        new SpannableStringParser().parseRecord(context, msg.getUIRecordInfo().getContent(), builder);
        holder.contentView.setText(builder);
        holder.recordLayout.setTag(R.id.tag_msg_info, msg);
        if (!msg.isMine() && isChatType()) {
            holder.recordLayout.setOnTouchListener(this);
            holder.recordLayout.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.recordLayout.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.recordLayout.setTag(R.id.tag_scroll_flag, 0);
            holder.swipeArea.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.swipeArea.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.swipeArea.setTag(R.id.tag_scroll_flag, 1);
            holder.swipeArea.setTag(R.id.tag_msg_info, msg);
            holder.swipeArea.setOnTouchListener(this);
        }
    }

    /**
     * Returns what UIModel collects from the rows between the two visible positions.
     */
    public Pair getImageList(int firstVisiblePos, int lastVisiblePos) {
        return UIModel.getImageList(messages, firstVisiblePos, lastVisiblePos);
    }

    /**
     * Returns null for a missing list or an index out of range, so callers can pass unchecked
     * positions.
     */
    public ChatMsgInfo getMessage(int position) {
        if (messages == null || position < 0 || position >= messages.size()) {
            return null;
        }
        return (ChatMsgInfo) messages.get(position);
    }

    /**
     * The live list, tips included, not a copy.
     */
    public List getMessages() {
        return messages;
    }

    /**
     * Largest positive msgId among rows that are not tips; 0 when there is none. Example: ids -3,
     * 7 and 5 give 7.
     */
    public long getMaxMsgId() {
        long maxMsgId = 0;
        for (int i = messages.size() - 1; i >= 0; --i) {
            // Non-positive ids are left out.
            if (((ChatMsgInfo) messages.get(i)).getMsgType() != 4 && ((ChatMsgInfo) messages.get(i)).getMsgId() > 0) {
                maxMsgId = Math.max(maxMsgId, ((ChatMsgInfo) messages.get(i))
                        .getMsgId());
            }
        }
        return maxMsgId;
    }

    /**
     * Returns the msgId of the first row that is not a tip at or after pos. It returns 0 for a
     * negative pos or when only tips remain.
     */
    public long getFirstMsgIdFrom(int pos) {
        if (pos < 0) {
            return 0;
        }
        // Skips any run of tips, such as an unread tip followed by a time tip.
        while (pos < messages.size()
                && ((ChatMsgInfo) messages.get(pos)).getMsgType() == 4) {
            ++pos;
        }
        // A pos at or past the end gives 0.
        return pos >= messages.size() ? 0 : ((ChatMsgInfo) messages.get(pos))
                .getMsgId();
    }

    /**
     * Delegates to ChatMsgViewBinder and returns its index or -1.
     */
    public int indexOfMsgId(long msgId) {
        return ChatMsgViewBinder.indexOfMsgId(messages, msgId);
    }

    /**
     * Affects tip colours from the next bind of each tip row.
     */
    public void setReplyMode(boolean replyMode) {
        this.replyMode = replyMode;
    }

    /**
     * Must be set before rows are created and bound. The view type, holder set-up and binding all
     * read it.
     */
    public void setType2(Type type) {
        this.type = type;
    }

    /**
     * Maps the read fraction onto icon indexes 0 to 12 in 30° steps, rounding at 15°. When
     * rounding lands on a multiple of 3 that the sweep does not hit exactly, it moves one step
     * away. Examples: 1 of 4 read gives 90° and index 3; 2 of 7 gives 102° and index 4; 29 of 120
     * gives 87° and index 2.
     */
    public int computeReceiptState(int readNum, int totalNum) {
        // No reads gives index 0 whatever the total. Any other read count needs a non-zero
        // totalNum.
        if (readNum == 0) {
            return 0;
        }
        // Integer division: 2 of 7 gives 720 / 7 = 102.
        int sweep = readNum * 360 / totalNum;
        // Example: 102° gives 3 plus 0, because the remainder 12 is under 15, so 3.
        int pos = sweep / 30 + (sweep % 30 >= 15 ? 1 : 0);
        // Multiples of 3 are kept only when the sweep is an exact multiple of 30. Otherwise a
        // remainder under 15 moves up one index and a remainder of 15 or more moves down one.
        if (pos % 3 == 0) {
            if (sweep % 30 > 0 && sweep % 30 < 15) {
                ++pos;
            } else if (sweep % 30 >= 15 && sweep % 30 < 30) {
                --pos;
            }
        }
        return pos;
    }

    /**
     * Returns the selected ids in HashSet order, which has no defined order. Outside selection
     * mode the set is null.
     */
    public ArrayList getSelectedMsgIds() {
        ArrayList msgIds = new ArrayList<>();
        for (Long id : (HashSet<Long>) selectedMsgIds) {
            // Only keys that encodeMsgKey combined with a sendId are divided back to their id;
            // all other keys are returned unchanged.
            if (id <= -10000000000L) {
                id = id / 10000000000L;
            }
            msgIds.add(id);
        }
        return msgIds;
    }

    /**
     * Fallback binder for types without a layout of their own. It shows text only, which can be
     * the unsupported-message text set by fillUnsupportedMsg.
     */
    public void bindGenericText(GenericViewHolder holder, int position,
                                ChatMsgInfo msg) {
        setTextContent(holder.contentView, msg.getUiTextInfo(), msg.getAtUserName(),
                msg.isMine());
        holder.contentView.setTag(R.id.tag_msg_info, msg);
    }

    /**
     * Sizes the preview and its container from the video size, with a 160 dp square when either
     * side is 0. It shows size and duration, and either a play icon or a sector progress.
     */
    public void bindVideo(VideoViewHolder holder, int position, ChatMsgInfo msg) {
        holder.previewView.setTag(R.id.tag_msg_info, msg);
        holder.downloadButton.setTag(R.id.tag_msg_info, msg);
        ImageLoader.getInstance().loadVideoPreview(holder.previewView,
                msg.getUiVideoInfo().getId(), ImageLoader.Flag.CHAT);
        // countUIChatVideoSize uses the video limits, not the image ones.
        Point point = ImagePresenter.countUIChatVideoSize(
                msg.getUiVideoInfo().getWidth(), msg.getUiVideoInfo().getHeight());
        ViewGroup.LayoutParams lp = holder.previewView.getLayoutParams();
        lp.width = point.x;
        lp.height = point.y;
        // The fallback square is larger than the 100 dp used for images.
        if (lp.width == 0 || lp.height == 0) {
            lp.width = lp.height = DisplayUtils.dpToPx(context, 160);
        }
        holder.previewView.setLayoutParams(lp);
        // The container gets the same size, so the overlays line up with the preview.
        ViewGroup.LayoutParams lp3 = holder.videoLayout.getLayoutParams();
        lp3.width = point.x;
        lp3.height = point.y;
        if (lp3.width == 0 || lp3.height == 0) {
            lp3.width = lp3.height = DisplayUtils.dpToPx(context, 160);
        }
        holder.videoLayout.setLayoutParams(lp3);
        holder.sizeView.setText(DisplayUtils.formatFileSize(msg.getUiVideoInfo().getSize()));
        holder.lenView.setText(DisplayUtils.formatDuration(msg.getUiVideoInfo().getLen()));
        // Progress shows while sending (state 1) or downloading; otherwise the play icon shows.
        if (msg.getMsgState() != 1 && !msg.getUiVideoInfo().isDownloading()) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
            int percent = msg.getUiVideoInfo().getPercent();
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.setPercent(percent);
        }
        // The download button and the progress bar are always hidden by this bind.
        holder.downloadButton.setVisibility(View.GONE);
        if (holder.progressBar != null) {
            holder.progressBar.setVisibility(View.GONE);
        }
        if (!msg.isMine() && isChatType()) {
            holder.previewView.setOnTouchListener(this);
            holder.previewView.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.previewView.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.previewView.setTag(R.id.tag_scroll_flag, 0);
            holder.swipeArea.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.swipeArea.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.swipeArea.setTag(R.id.tag_scroll_flag, 1);
            holder.swipeArea.setTag(R.id.tag_msg_info, msg);
            holder.swipeArea.setOnTouchListener(this);
        }
    }

    /**
     * Returns the image or text-image holder last recorded at that position, or null.
     */
    public MViewHolder getHolder(int position) {
        return (MViewHolder) viewHolders.get(position);
    }

    /**
     * Shows the call text and a video or voice icon. For incoming Chat rows it wires swipe through
     * the call layout's own swipe fields.
     */
    public void bindCall(CallViewHolder holder, int position, ChatMsgInfo msg) {
        holder.contentView.setText(msg.getUiTextInfo().getContent());
        // The icon depends only on the video flag.
        holder.callIcon.setImageDrawable(ResourceUtils.getDrawable(msg.isVideo() ? R.drawable.ic_call_video
                : R.drawable.ic_call_voice));
        holder.callLayout.setTag(R.id.tag_msg_info, msg);
        if (!msg.isMine() && isChatType()) {
            holder.callLayout.setOnTouchListener(this);
            holder.callLayout.setTag(R.id.tag_content_layout, holder.callSwipeContent);
            holder.callLayout.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.callLayout.setTag(R.id.tag_scroll_flag, 0);
            holder.callSwipeArea.setTag(R.id.tag_content_layout, holder.callSwipeContent);
            holder.callSwipeArea.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.callSwipeArea.setTag(R.id.tag_scroll_flag, 1);
            holder.callSwipeArea.setTag(R.id.tag_msg_info, msg);
            holder.callSwipeArea.setOnTouchListener(this);
        }
    }

    /**
     * Shows the vote title and deadline. For incoming Chat rows it wires swipe like other bubbles.
     */
    public void bindVote(VoteViewHolder holder, int position, ChatMsgInfo msg) {
        holder.voteLayout.setTag(R.id.tag_msg_info, msg);
        holder.iconView.setImageResource(R.drawable.ic_vote);
        holder.titleView.setText(msg.getUIVoteInfo().getTitle());
        // The deadline is multiplied by 1000 before formatting, the same unit formatDateTime gets
        // for send times elsewhere.
        holder.deadlineView
                .setText(ResourceUtils
                        .getFormattedString(R.string.vote_deadline_format,
                                DateUtils.formatDateTime(msg.getUIVoteInfo()
                                        .getDeadline() * 1000L)));
        if (!msg.isMine() && isChatType()) {
            holder.voteLayout.setOnTouchListener(this);
            holder.voteLayout.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.voteLayout.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.voteLayout.setTag(R.id.tag_scroll_flag, 0);
            holder.swipeArea.setTag(R.id.tag_content_layout, holder.swipeContent);
            holder.swipeArea.setTag(R.id.tag_shadow_view, holder.shadowView);
            holder.swipeArea.setTag(R.id.tag_scroll_flag, 1);
            holder.swipeArea.setTag(R.id.tag_msg_info, msg);
            holder.swipeArea.setOnTouchListener(this);
        }
    }

    /**
     * True when a pending row's msgId equals the argument. Only msgId is compared, not the send
     * id.
     */
    public boolean hasPendingMsg(long sendId) {
        for (int i = messages.size() - 1; i >= 0; --i) {
            if (((ChatMsgInfo) messages.get(i)).getMsgState() == MessageInfo.MsgState.MSG_PENDING
                    .getValue()
                    && sendId == ((ChatMsgInfo) messages.get(i)).getMsgId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each row decides through updatePercent whether the id is its own. Rows that accept and are
     * not image (1) or text-image (5) rows are rebound. The scan does not stop at the first match.
     */
    public void updatePercent2(String sendId, int percent) {
        for (int i = messages.size() - 1; i >= 0; --i) {
            if (((ChatMsgInfo) messages.get(i)).updatePercent(sendId,
                    percent)
                    && ((ChatMsgInfo) messages.get(i)).getMsgType() != 1
                    && ((ChatMsgInfo) messages.get(i)).getMsgType() != 5) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Uses the same encoded key as addSelectedMessage. Needs selection mode, since the set is null
     * otherwise.
     */
    public boolean isSelected(long id, long sendId) {
        return selectedMsgIds.contains(encodeMsgKey(id, sendId));
    }

    /**
     * Sets the read-receipt count, clears the unread-receipt flag and rebinds. Returns whether the
     * id was found.
     */
    public boolean setReceiptCount(long sendId, int count) {
        int pos = indexOfMsgId(sendId);
        if (pos != -1) {
            ((ChatMsgInfo) messages.get(pos)).setReadReceiptSize(count);
            ((ChatMsgInfo) messages.get(pos)).setUnreadReceipt(false);
            notifyItemChanged(pos);
        }
        return pos != -1;
    }

    /**
     * Finds the failed row with this msgId nearest the bottom, marks it pending with a new send
     * time and rebinds it. Time tips are not recomputed for the new time.
     */
    public void markFailedAsPending(long sendId, long sendTime) {
        for (int i = messages.size() - 1; i >= 0; --i) {
            if (((ChatMsgInfo) messages.get(i)).getMsgState() == MessageInfo.MsgState.MSG_FAIL
                    .getValue()
                    && (sendId == ((ChatMsgInfo) messages.get(i))
                    .getMsgId())) {
                ((ChatMsgInfo) messages.get(i))
                        .setMsgState(
                                MessageInfo.MsgState.MSG_PENDING.getValue());
                ((ChatMsgInfo) messages.get(i))
                        .setSendTime(sendTime);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Replaces the row with the same msgId by the new object and rebinds it. Returns whether one
     * was found.
     */
    public boolean replaceMessage(ChatMsgInfo msg) {
        int pos = indexOfMsgId(msg.getMsgId());
        if (pos != -1) {
            messages.set(pos, msg);
            notifyItemChanged(pos);
        }
        return pos != -1;
    }

    /**
     * Swaps a sent message into its old row. Any row already carrying newId is removed first,
     * along with its tip handling. The row with oldId then gets msg, with state success or fail
     * and msgId set to newId. Returns whether oldId was found.
     */
    public boolean replaceSentMessage(ChatMsgInfo msg, boolean isSucceeded,
                                      long oldId, long newId) {
        // Removing newId first keeps the message from appearing twice once the old row takes that
        // id.
        removeMessage(newId);
        // Searches from the bottom, where recently sent messages sit.
        for (int i = messages.size() - 1; i >= 0; --i) {
            if (oldId == ((ChatMsgInfo) messages.get(i)).getMsgId()) {
                messages.set(i, msg);
                ((ChatMsgInfo) messages.get(i))
                        .setMsgState(isSucceeded ? MessageInfo.MsgState.MSG_SUCC
                                .getValue()
                                : MessageInfo.MsgState.MSG_FAIL.getValue());
                ((ChatMsgInfo) messages.get(i))
                        .setMsgId(newId);
                notifyItemChanged(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Counts every row, tips included.
     */
    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Returns 2 × msgType + 1 for rows drawn as mine and 2 × msgType otherwise. Example: own text
     * gives 1, another user's image 2, an own file 5. It also writes the side back into the
     * message, so binding sees the same side.
     */
    @Override
    public int getItemViewType(int position) {
        // Runs before the type is read, so the replaced text is in place when the row is bound.
        fillUnsupportedMsg((ChatMsgInfo) messages.get(position));
        // In FileTransfer sessions only messages from a mobile client are drawn as mine.
        boolean isMine = ((ChatMsgInfo) messages.get(position)).isMine()
                && (type != Type.FileTransfer || ((ChatMsgInfo) messages
                .get(position)).isMobileClientType());
        String sessionId = ((ChatMsgInfo) messages.get(position))
                .getSessionId();
        // Sessions whose id starts with "sysFileAssistant" draw every message as mine.
        if (sessionId != null && sessionId.startsWith("sysFileAssistant")) {
            isMine = true;
        }
        ((ChatMsgInfo) messages.get(position)).setIsMine(isMine);
        // The side bit lets one message type have separate left and right layouts.
        return 2 * ((ChatMsgInfo) messages.get(position)).getMsgType()
                + (isMine ? 1 : 0);
    }

    /**
     * Updates the stored percent of the pending row with this send id, in the info that matches
     * its type, and rebinds it. Types other than 2, 1, 9 and 48 are rebound unchanged.
     */
    public void updateUploadPercent(long sendId, int percent) {
        for (int i = messages.size() - 1; i >= 0; --i) {
            if (((ChatMsgInfo) messages.get(i)).getMsgState() == MessageInfo.MsgState.MSG_PENDING
                    .getValue()
                    && sendId == ((ChatMsgInfo) messages.get(i)).getSendId()) {
                // File uses the file info, image the image info, video the video info, and online
                // document the document info.
                if (((ChatMsgInfo) messages.get(i)).getMsgType() == 2) {
                    ((ChatMsgInfo) messages.get(i)).getUIFileInfo()
                            .setPercent(percent);
                } else if (((ChatMsgInfo) messages.get(i)).getMsgType() == 1) {
                    ((ChatMsgInfo) messages.get(i)).getUiImageInfo()
                            .setPercent(percent);
                } else if (((ChatMsgInfo) messages.get(i)).getMsgType() == 9) {
                    ((ChatMsgInfo) messages.get(i)).getUiVideoInfo()
                            .setPercent(percent);
                } else if (((ChatMsgInfo) messages.get(i)).getMsgType() == 48) {
                    ((ChatMsgInfo) messages.get(i)).getOnLineDocInfo().setPercent(percent);
                }
                notifyItemChanged(i);
            }
        }
    }

    /**
     * The two lists are parallel: the read flag at index i belongs to the id at index i. Only the
     * first row with each id is updated and rebound.
     */
    public void updateReadStatus(List msgIds,
                                 List readStatus) {
        for (int i = 0; i < msgIds.size(); ++i) {
            for (int j = 0; j < messages.size(); ++j) {
                if (((ChatMsgInfo) messages.get(j)).getMsgId() == ((Long) msgIds
                        .get(i)).longValue()) {
                    ((ChatMsgInfo) messages.get(j))
                            .setIsRead((Boolean) readStatus.get(i));
                    notifyItemChanged(j);
                    break;
                }
            }
        }
    }

    /**
     * Gives the row view the send id as its view id, then binds by holder class. MViewHolder rows
     * go to bindMessage, tip rows are bound inline, and card holders have their own binders.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {
        // The cast keeps the low 32 bits of the send id.
        holder.itemView.setId((int) (((ChatMsgInfo) messages.get(position))
                .getSendId()));
        if (holder instanceof MViewHolder) {
            bindMessage((MViewHolder) holder, position);
        } else if (holder instanceof TipViewHolder) {
            // Tip rows: divider lines show only for the unread tip (tip type 1), and the colours
            // follow replyMode.
            TipViewHolder tipHolder = (TipViewHolder) holder;
            final ChatMsgInfo message = (ChatMsgInfo) messages.get(position);
            // An unread tip is drawn with lines on both sides.
            boolean unreadVisible = message.getUiTipInfo().getType() == 1;
            tipHolder.leftLine.setVisibility(unreadVisible ? View.VISIBLE
                    : View.GONE);
            tipHolder.rightLine.setVisibility(!unreadVisible ? View.GONE
                    : View.VISIBLE);
            // Both lines share the reply or normal divider colour.
            tipHolder.leftLine
                    .setBackgroundResource(replyMode ? R.color.divider_reply
                            : R.color.divider);
            tipHolder.rightLine
                    .setBackgroundResource(replyMode ? R.color.divider_reply
                            : R.color.divider);
            tipHolder.tipView.setBackgroundResource(replyMode ? R.drawable.bg_tip_reply
                    : R.drawable.bg_tip);
            tipHolder.tipView.setTextColor(replyMode ? Color.BLACK : Color.WHITE);
            // Tip type 0 shows the formatted send time. Type 3 shows the re-edit label while the
            // message is re-editable and its re-edit record still exists. Anything else shows the
            // tip text, with link spans when a link is attached.
            if (message.getUiTipInfo().getType() == 0) {
                tipHolder.tipView.setText(DateUtils.formatDateTime(message
                        .getSendTime()));
            } else if (message.getUiTipInfo().getType() == 3
                    && message.isReEditable()
                    && YDApiClient.INSTANCE.getModelManager()
                    .getCollectionModel()
                    .getReEditPair(message.getMsgId()) != null) {
                setTipText(tipHolder.tipView, message.getSessionId(),
                        message.getMsgId(), message.getUiTipInfo()
                                .getTips(), position);
            } else {
                // Plain tips clear the movement method, so a tip reused from a linked one takes no
                // taps.
                UITipInfo uiTipInfo = message.getUiTipInfo();
                UILinkInfo linkInfo = uiTipInfo.getLinkInfo();
                // Linked tips are tappable only outside selection mode.
                if (linkInfo != null) {
                    SpannableStringBuilder sb = new SpannableStringBuilder(
                            uiTipInfo.getTips());
                    new SpannableStringParser().parseLink(context,
                            uiTipInfo.getTips(), sb,
                            uiTipInfo.getLinkInfo());
                    tipHolder.tipView.setText(sb);
                    // Selection mode turns link taps off on tips too.
                    tipHolder.tipView
                            .setMovementMethod(!selectionEnabled ? LinkMovementMethod
                                    .getInstance() : null);
                } else {
                    tipHolder.tipView.setText(uiTipInfo.getTips());
                    tipHolder.tipView.setMovementMethod(null);
                }
            }
        } else if (holder instanceof AppLinkViewHolder) {
            // Card holders are not MViewHolder, so they skip the shared avatar and receipt
            // binding.
            bindAppLink((AppLinkViewHolder) holder, position,
                    (ChatMsgInfo) messages.get(position));
        } else if (holder instanceof MultiAppLinkViewHolder) {
            bindMultiAppLink((MultiAppLinkViewHolder) holder, position,
                    (ChatMsgInfo) messages.get(position));
        } else if (holder instanceof HelperViewHolder) {
            bindHelper((HelperViewHolder) holder, position,
                    (ChatMsgInfo) messages.get(position));
        } else if (holder instanceof EmailViewHolder) {
            bindEmail((EmailViewHolder) holder, position,
                    (ChatMsgInfo) messages.get(position));
        } else if (holder instanceof AppUrlViewHolder) {
            bindAppUrl((AppUrlViewHolder) holder, position,
                    (ChatMsgInfo) messages.get(position));
        }
    }

    /**
     * All click listeners end up in handleItemClick.
     */
    @Override
    public void onClick(View v) {
        final ChatMsgInfo info = (ChatMsgInfo) v
                .getTag(R.id.tag_msg_info);
        handleItemClick(v);
    }

    /**
     * Unpacks the view type made by getItemViewType and inflates the left or right layout. Codes
     * 2, 40 and 48 share the file layouts, 20 and 22 the vote layouts, and unknown codes get the
     * generic text layout. In Chat sessions, supported types also look up their receipt views.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Example: view type 5 gives message type 2 and mine, which is the right file layout.
        int msgType = viewType / 2;
        boolean isMine = viewType % 2 == 1;
        // Tip rows (4) and card layouts (17, 18, 19, 23, 25) ignore the side bit.
        switch (msgType) {
            case 0: {
                // Plain text rows cap the content width at the display width minus two bubble
                // margins, plus 15 px. The context must be a ChatActivity.
                view = LayoutInflater.from(context).inflate(
                        isMine ? R.layout.item_chat_text_right : R.layout.item_chat_text_left,
                        parent, false);
                TextView tvContent = (TextView) view.findViewById(R.id.txt_content);
                // The margin is a dimension resource, cast to whole pixels.
                int margin = (int) ResourceUtils.getDimension(R.dimen.chat_bubble_margin);
                tvContent.setMaxWidth(((ChatActivity) context).getWindowManager()
                        .getDefaultDisplay().getWidth()
                        - margin * 2 + 15);
                holder = new TextViewHolder(view, isMine);
                break;
            }
            case 1:
                view = LayoutInflater.from(context).inflate(
                        isMine ? R.layout.item_chat_image_right : R.layout.item_chat_image_left,
                        parent, false);
                holder = new ImageViewHolder(view, isMine);
                break;
            // File, network-disk and online-document rows use one layout.
            case 2:
            case 40:
            case 48:
                view = LayoutInflater.from(context).inflate(
                        isMine ? R.layout.item_chat_file_right : R.layout.item_chat_file_left,
                        parent, false);
                holder = new FileViewHolder(view, isMine);
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(
                        isMine ? R.layout.item_chat_voice_right : R.layout.item_chat_voice_left,
                        parent, false);
                holder = new VoiceViewHolder(view, isMine);
                break;
            // Time tips and the unread tip share this layout.
            case 4:
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_chat_tip, parent, false);
                holder = new TipViewHolder(view);
                break;
            // All three text views share one maximum width, computed like the text row's but
            // without the extra 15 px.
            case 5: {
                view = LayoutInflater.from(context).inflate(
                        isMine ? R.layout.item_chat_text_image_right : R.layout.item_chat_text_image_left,
                        parent, false);
                TextView txtContent = (TextView) view.findViewById(R.id.txt_content);
                TextView tvContent2 = (TextView) view.findViewById(R.id.txt_content_2);
                TextView tvContent3 = (TextView) view.findViewById(R.id.txt_content_3);
                int margin1 = (int) ResourceUtils.getDimension(R.dimen.chat_bubble_margin);
                int maxWidth1 = ((ChatActivity) context).getWindowManager()
                        .getDefaultDisplay().getWidth()
                        - margin1 * 2;
                txtContent.setMaxWidth(maxWidth1);
                tvContent2.setMaxWidth(maxWidth1);
                tvContent3.setMaxWidth(maxWidth1);
                holder = new TextImageViewHolder(view, isMine);
                break;
            }
            case 7:
                view = LayoutInflater.from(context).inflate(
                        isMine ? R.layout.item_chat_reference_right : R.layout.item_chat_reference_left,
                        parent, false);
                holder = new ReferenceViewHolder(view, isMine);
                break;
            case 8:
                view = LayoutInflater.from(context).inflate(
                        isMine ? R.layout.item_chat_record_right : R.layout.item_chat_record_left,
                        parent, false);
                holder = new RecordViewHolder(view, isMine);
                break;
            case 9:
                view = LayoutInflater.from(context).inflate(
                        isMine ? R.layout.item_chat_video_right : R.layout.item_chat_video_left,
                        parent, false);
                holder = new VideoViewHolder(view, isMine);
                break;
            case 17:
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_chat_multi_app_link, parent, false);
                holder = new MultiAppLinkViewHolder(view);
                break;
            case 18:
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_chat_app_link, parent, false);
                holder = new AppLinkViewHolder(view);
                break;
            case 19:
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_chat_helper, parent, false);
                holder = new HelperViewHolder(view);
                break;
            // Votes and app URL links share the vote layout.
            case 20:
            case 22:
                view = LayoutInflater.from(context).inflate(
                        isMine ? R.layout.item_chat_vote_right : R.layout.item_chat_vote_left,
                        parent, false);
                holder = new VoteViewHolder(view, isMine);
                break;
            case 21:
                view = LayoutInflater.from(context).inflate(
                        isMine ? R.layout.item_chat_call_right : R.layout.item_chat_call_left,
                        parent, false);
                holder = new CallViewHolder(view, isMine);
                break;
            case 23:
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_chat_email, parent, false);
                holder = new EmailViewHolder(view);
                break;
            case 24:
                view = LayoutInflater.from(context).inflate(
                        isMine ? R.layout.item_chat_location_right : R.layout.item_chat_location_left,
                        parent, false);
                holder = new LocationViewHolder(view, isMine);
                break;
            case 25:
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_chat_app_url, parent, false);
                holder = new AppUrlViewHolder(view);
                break;
            // Unknown codes and codes such as 6 fall back to the generic text layout.
            default:
                view = LayoutInflater.from(context).inflate(
                        isMine ? R.layout.item_chat_text_right : R.layout.item_chat_text_left,
                        parent, false);
                holder = new GenericViewHolder(view, isMine);
                break;
        }
        // Must use the same test as bindMessage before it calls bindReceipt.
        if (isChatType() && holder instanceof MViewHolder
                && isSupportedMsgType(msgType)) {
            MViewHolder mViewHolder = (MViewHolder) holder;
            // Layouts that reach this point must contain txt_receipt, because the listener is set
            // without a check.
            mViewHolder.receiptText = (TextView) view.findViewById(R.id.txt_receipt);
            mViewHolder.receiptText.setOnClickListener(this);
            // The receipt icon may be missing from a layout, and bindReceipt returns early when it
            // is.
            mViewHolder.receiptIcon = (ImageView) view.findViewById(R.id.img_receipt);
            if (mViewHolder.receiptIcon != null) {
                mViewHolder.receiptIcon.setOnClickListener(this);
            }
        }
        return holder;
    }

    /**
     * Returns false during a swipe, so the long click is not consumed. Otherwise it sets
     * longPressed, so the click that follows is swallowed, and shows the menu unless selection
     * mode is on or the message has left the list.
     */
    @Override
    public boolean onLongClick(View arg0) {
        System.out.println("onClickViewstatrtoScroll--> onLongClick double double double false....");
        System.out.println("statrtoonLongClicktatrtoScroll-->" + scrollStartX + "-->" + touchStartX);

        // A drag that is under way cancels the long press.
        if (scrolled) {
            return false;
        }
        // Set before the mode checks, so a long press in selection mode also swallows the next
        // click.
        longPressed = true;
        // Consumed without a menu while selecting.
        if (selectionEnabled) {
            return true;
        }
        ChatMsgInfo msgInfo = (ChatMsgInfo) arg0
                .getTag(R.id.tag_msg_info);
        // Consumed silently when the tagged message is no longer in the list.
        if (indexOfMsg(msgInfo) == -1) {
            return true;
        }
        showMenu(msgInfo, arg0);
        return true;
    }

    /**
     * Vertical scroll of the swipe content at ACTION_DOWN, restored on up and cancel.
     */
    private int scrollStartY;
    /**
     * The view of the last short tap, stored on ACTION_UP for singleClickTask.
     */
    private View pendingView;

    /**
     * Handles the gestures on tagged bubble views when neither a long press nor selection mode is
     * active. A second down within 300 ms opens the message detail. A rightward drag with almost
     * no vertical movement slides the bubble and fades in the shadow. Letting go past
     * reply_swipe_threshold fires the reply 300 ms later, and the bubble always snaps back.
     */
    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        // 0 for bubbles, 1 for the swipe area.
        int scrollFlag;  //消息单击后是否有滑动的后续操作0：没有picture，1：有picture
        // During a long press or in selection mode it returns false, leaving events to the click
        // listeners.
        if (!longPressed && !selectionEnabled) {
            // The pending tap view is cleared at the start of every event.
            pendingView = null;
            ChatMsgInfo tagMsg = (ChatMsgInfo) view.getTag(R.id.tag_msg_info);
            // The message is pinned while a swipe is in progress, so a second finger area on
            // another message cannot take over the drag.
            if (touchedMsg == null || !scrolled) {
                touchedMsg = tagMsg;
            } else {
                if (touchedMsg.getMsgId() != tagMsg.getMsgId()) {
                    return false;
                }
            }
            // The tags set by the bind methods are read without null checks; any view with this
            // listener must carry all three.
            final LinearLayout pictureView = (LinearLayout) view
                    .getTag(R.id.tag_content_layout);
            ImageView shadowV = (ImageView) view
                    .getTag(R.id.tag_shadow_view);
            // Unboxing throws if the scroll flag tag is missing.
            scrollFlag = (Integer) view.getTag(R.id.tag_scroll_flag);
            // getAction is compared whole, so pointer events arrive as ACTION_POINTER_DOWN values,
            // not as plain ACTION_DOWN.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Down time and position are used on ACTION_UP to decide whether this was a
                    // short tap.
                    downTime = System.currentTimeMillis();
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    // Counts this down toward a possible double tap.
                    clickCount++;
                    System.out.println("onClickViewstatrtoScroll--> DOWN-->" + "mClickcount=" + clickCount + "; isDoubleClick=" + doubleClickFlag);
                    // 取消singleClickTask
                    if (singleClickTask != null) {
                        mHandler.removeCallbacks(singleClickTask);
                    }
                    // longPressTask runs 300 ms later unless a double tap is in progress, and only
                    // resets clickCount.
                    if (!doubleClickFlag) {
                        mHandler.postDelayed(longPressTask, doubleClickInterval);
                    }
                    // 第一次点击 记录第一次点击的时间
                    if (1 == clickCount) {
                        firstClickTime = System.currentTimeMillis();
                    } else if (clickCount == 2) {
                        // 第二次点击，记录第二次点击的时间
                        secondClickTime = System.currentTimeMillis();
                        // 如果是双击事件 则去除singleClickTask ，防止触发点击事件
                        if (secondClickTime - firstClickTime <= doubleClickInterval) {
                            doubleClickFlag = true;
                            clickCount = 0;
                            firstClickTime = 0;
                            secondClickTime = 0;
                            mHandler.removeCallbacks(singleClickTask);
                            mHandler.removeCallbacks(longPressTask);
                            System.out.println("onClickViewstatrtoScroll--> double double double....");
                            AppNavigator.openMessageDetail(context, tagMsg.getSessionId(), tagMsg.getMsgId());
                        }
                    }
                    // Start positions from which the drag distance and the snap-back are measured.
                    scrollStartX = pictureView.getScrollX();
                    touchStartX = event.getX();
                    touchStartY = event.getY();
                    scrollStartY = pictureView.getScrollY();
                    System.out.println("ViewstatrtoScroll-->" + scrollStartX + "-->" + touchStartX);
                    break;
                }
                // Both thresholds need movement on both axes. A purely horizontal drag keeps the
                // tap count.
                case MotionEvent.ACTION_MOVE: {
                    curX = (int) event.getX();
                    curY = (int) event.getY();
                    // Absolute movement since the down, per axis.
                    int absMx = Math.abs(curX - downX);
                    int absMy = Math.abs(curY - downY);
                    System.out.println("onClickViewstatrtoScroll--> MOVE-->" + "absMx=" + absMx + "; absMy=" + absMy);
                    // 移动超过阈值时取消单击与双击判定
                    if (absMx > moveThreshold && absMy > moveThreshold) {
                        // Movement past 50 px on both axes cancels the pending tap tasks and the
                        // double-tap state.
                        mHandler.removeCallbacks(longPressTask);
                        mHandler.removeCallbacks(singleClickTask);
                        doubleClickFlag = false;
                        clickCount = 0;
                        System.out.println("onClickViewstatrtoScroll--> mClickcount11" + clickCount);
                    }
                    // 移动距离大于5 消除双击点击判定
                    if (absMx >= 5 && absMy >= 5) {
                        // Even 5 px on both axes ends the double-tap state.
                        doubleClickFlag = false;
                        clickCount = 0;
                        System.out.println("onClickViewstatrtoScroll--> mClickcount22" + clickCount);
                    }
                    // Raw coordinates, compared with the start recorded on ACTION_DOWN.
                    float moveX = event.getX();
                    float moveY = event.getY();
                    // The finger's movement since down; positive X means a drag to the right.
                    float tmpX = moveX - touchStartX;
                    float tmpY = moveY - touchStartY;
                    // Scrolling by minus the finger delta moves the content with the finger.
                    // Example: a 40 px drag right from rest gives toScrollXfinish -40.
                    int toScrollyfinish = (int) (pictureView.getScrollY() - tmpY);
                    int toScrollXfinish = (int) (pictureView.getScrollX() - tmpX);
                    System.out.println("ViewtoScrollYYYYY-->" + toScrollyfinish + "-->" + view.getScrollY());
                    // The drag engages only while the content stays within 3 px of its vertical
                    // start and the drag is rightward, or once a swipe is already marked.
                    if ((toScrollyfinish >= -3 && toScrollyfinish <= 3 && toScrollXfinish <= 0) || scrolled) {
                        System.out.println("ViewtoScroll-->" + toScrollXfinish + "-->" + view.getScrollX());
                        // More than 5 px to the right marks the gesture as a swipe, which makes
                        // the next click be swallowed.
                        if (toScrollXfinish < -5) {
                            scrolled = true;
                        }
                        System.out.println("ViewtoScroll-->" + pictureView.getScrollX() + "-->" + scrollStartX);
                        // The content follows the finger up to reply_swipe_max to the right, and
                        // always when moving back left.
                        if (-toScrollXfinish < ResourceUtils.getDimension(R.dimen.reply_swipe_max) || toScrollXfinish > 0) {
                            pictureView.scrollTo(toScrollXfinish, view.getScrollY());
                        }
                        // Shadow alpha is the distance over reply_shadow_distance. Example: 30 px
                        // over 60 px gives 0.5.
                        shadowV.setAlpha((scrollStartX - pictureView.getScrollX())
                                / ResourceUtils.getDimension(R.dimen.reply_shadow_distance));
                        // Stops the list from taking the drag over as a scroll.
                        pictureView.getParent()
                                .requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    System.out.println("ViewtoScrollXXXXXX-->" + toScrollXfinish + "-->" + toScrollyfinish);
                    // Other moves give the event back to the list so it can scroll vertically.
                    pictureView.getParent()
                            .requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                // Decides between tap, double tap and swipe end, then snaps the content back.
                case MotionEvent.ACTION_UP: {
                    // Up time and position are compared with the values recorded on ACTION_DOWN.
                    upTime = System.currentTimeMillis();
                    upX = (int) event.getX();
                    upY = (int) event.getY();
                    // Movement from down to up, per axis.
                    int absMx = Math.abs(upX - downX);
                    int absMy = Math.abs(upY - downY);
                    System.out.println("onClickViewstatrtoScroll-->" + "UP-->" + "mx=" + absMx + "; my=" + absMy);
                    // A press that moved more than 50 px, or lasted more than 300 ms, is not a tap
                    // and resets the count.
                    if (absMx > moveThreshold || absMy > moveThreshold) {
                        clickCount = 0;
                        System.out.println("onClickViewstatrtoScroll--> double double double false....");
                    } else if (upTime - downTime > doubleClickInterval) {
                        // A press longer than doubleClickInterval resets the count.
                        clickCount = 0;
                        System.out.println("onClickViewstatrtoScroll--> double double double false....");
                    } else {
                        // A short still tap cancels longPressTask and queues singleClickTask after
                        // 500 ms, unless this up ends a double tap.
                        mHandler.removeCallbacks(longPressTask);
                        // The tapped view is kept for singleClickTask.
                        pendingView = view;
                        // After a double tap no single click is queued.
                        if (!doubleClickFlag) {
                            mHandler.postDelayed(singleClickTask, singleClickDelay);
                        }
                    }
                    // The double tap ends here, so the next down starts counting again.
                    if (doubleClickFlag) {
                        doubleClickFlag = false;
                    }
                    // Computed like the move case.
                    float uptmpX = event.getX() - touchStartX;
                    int toScrollxfinish = (int) (pictureView.getScrollX() - uptmpX);
                    System.out.println("onClickViewstatrtoScroll--> ACTION_UPViewstatrtoScroll toScrollUPX :-->" + toScrollxfinish);
                    // A rightward swipe farther than reply_swipe_threshold arms the reply.
                    if ((scrollStartX - pictureView.getScrollX()) > ResourceUtils
                            .getDimension(R.dimen.reply_swipe_threshold)) {
                        replyProgress = 1.0f;
                    }
                    System.out.println("ACTION_UPViewstatrtoScroll isContent :-->" + scrollFlag);
                    // Only the swipe area clears scrolled here. A bubble keeps it set, so the
                    // click that follows is swallowed.
                    if (scrollFlag == 1) {
                        scrolled = false;
                    }
                    System.out.println("ACTION_UPViewstatrtoScroll-->" + scrollStartX);
                    // The content returns to where it was at down, and the shadow disappears.
                    pictureView.scrollTo(scrollStartX, scrollStartY);
                    shadowV.setAlpha(0.0f);
                    // Called on every up. It fires only when the reply was armed, and it always
                    // clears touchedMsg.
                    dispatchReplyClick(indexOfMsg((ChatMsgInfo) view.getTag(R.id.tag_msg_info)));
                    break;
                }
                // A cancel, such as the list taking over, ends a swipe just like an up.
                case MotionEvent.ACTION_CANCEL: {
                    System.out.println("onClickViewstatrtoScroll--> " + "ACTION_CANCELViewstatrtoScrollACTION_CANCEL-->" + scrollStartX);
                    // The same distance is computed here as on up.
                    float tmpCX = event.getX() - touchStartX;
                    int toScrollCANCELFinish = (int) (pictureView.getScrollX() - tmpCX);
                    System.out.println("ACTION_CANCELViewstatrtoScroll toScrollCANCELX :-->" + toScrollCANCELFinish);
                    // A cancelled swipe past the threshold still arms the reply.
                    if ((scrollStartX - pictureView.getScrollX()) > ResourceUtils
                            .getDimension(R.dimen.reply_swipe_threshold)) {
                        replyProgress = 1.0f;
                    }
                    System.out.println("ACTION_CANCELViewstatrtoScroll isContent CANCEL:-->" + scrollFlag);
                    // As on up, only the swipe area clears scrolled.
                    if (scrollFlag == 1) {
                        scrolled = false;
                    }
                    System.out.println("ACTION_CANCELViewstatrtoScrollCANCEL -->" + scrollStartX);
                    // The content snaps back after a cancel too.
                    pictureView
                            .scrollTo(scrollStartX, scrollStartY);
                    shadowV.setAlpha(0.0f);
                    // Fires the armed reply and clears touchedMsg.
                    dispatchReplyClick(indexOfMsg((ChatMsgInfo) view
                            .getTag(R.id.tag_msg_info)));
                    break;
                }
                // A second finger is left to other handlers.
                case MotionEvent.ACTION_POINTER_DOWN:
                    return false;
                default:
                    break;
            }
            // The swipe area consumes its down and up. Bubbles return false, so their click
            // listeners run.
            if (scrollFlag == 1) {
                return true;
            }
        }
        // Reached only during a long press or selection mode.
        return false;
    }

    /**
     * Runs 300 ms after a down, unless removed earlier, and resets the tap count.
     */
    private Runnable longPressTask = new Runnable() {

        @Override
        public void run() {
            clickCount = 0;
            System.out.println("onClickViewstatrtoScroll--> mLongPressTask double double double false....");
        }
    };

    /**
     * Runs 500 ms after a short tap, unless a second down removes it, and resets the tap count.
     */
    private Runnable singleClickTask = new Runnable() {

        @Override
        public void run() {
            clickCount = 0;
            System.out.println("onClickViewstatrtoScroll--> mSingleClickTask double double double false....");
            // Reads the tap view stored on ACTION_UP.
            final View v = pendingView;
        }
    };

    /**
     * When a reply is armed, it resets the flag and calls onReply with the row position 300 ms
     * later. touchedMsg is cleared on every call, so the next gesture can pick any message.
     */
    private void dispatchReplyClick(final int pos) {
        // Armed only by an up or cancel past reply_swipe_threshold.
        if (replyProgress == 1.0f) {
            replyProgress = 0;
            // The Handler uses the current thread's looper, which is the UI thread for touch
            // events. replyClickListener must be set by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    replyClickListener.onReply(pos, null);
                }
            }, 300L);
        }
        // Frees the message pinned by onTouch.
        touchedMsg = null;
    }

    /**
     * Recursively scans forward for the next unread incoming voice and plays it. A visible row
     * passes its voice layout, so the dot and animation update; an off-screen row passes null.
     * Example: from 3, with a text at 4 and an unread voice at 5, it plays 5.
     */
    private void playAudioFrom(int pos) {
        // Stops at the end of the list.
        if (pos + 1 >= getItemCount()) {
            return;
        }
        // Outgoing or already played voices are skipped.
        if (((ChatMsgInfo) messages.get(pos + 1)).getMsgType() == 3
                && !((ChatMsgInfo) messages.get(pos + 1)).isMine()
                && !((ChatMsgInfo) messages.get(pos + 1)).isRead()) {
            // The child index is the row position minus the first visible position.
            int firstPos = ((ChatActivity) context).getFirstVisiblePosition();
            View nextItem;
            // Only a row inside the visible range has a child view to pass.
            if (pos + 1 >= firstPos
                    && pos + 1 <= ((ChatActivity) context)
                    .getLastVisiblePosition()) {
                // Finds the voice layout inside the visible child.
                nextItem = ((ChatActivity) context).getListView()
                        .getChildAt(pos + 1 - firstPos).findViewById(R.id.layout_voice);
            } else {
                nextItem = null;
            }
            playAudio(nextItem, pos + 1);
        } else {
            // The recursion goes one level deeper for each row skipped.
            playAudioFrom(pos + 1);
        }
    }

    /**
     * Ids are positions, so they change whenever rows are inserted or removed above.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes the first row with this msgId. When the row above is a tip, that tip goes too, and a
     * new tip is added for the message now in its place. Example: [tip, A, C] minus A gives [tip
     * with C's time, C]. Only the first match is removed.
     */
    public void removeMessage(long msgId) {
        for (int i = 0; i < messages.size(); ++i) {
            if (((ChatMsgInfo) messages.get(i)).getMsgId() == msgId) {
                // The removal is notified before the list changes.
                notifyItemRemoved(i);
                messages.remove(i);
                // A tip directly above belonged to the removed message.
                if (i > 0
                        && ((ChatMsgInfo) messages.get(i - 1))
                        .getMsgType() == 4) {
                    notifyItemRemoved(i - 1);
                    messages.remove(i - 1);
                    // When the row now below is another tip or the list ended, no new tip is
                    // added.
                    if (messages.size() > i - 1
                            && ((ChatMsgInfo) messages.get(i - 1))
                            .getMsgType() != 4) {
                        long t = ((ChatMsgInfo) messages.get(i - 1))
                                .getSendTime();
                        insertTimeTip(messages, t, i - 1);
                        notifyItemInserted(i - 1);
                    }
                }
                break;
            }
        }
    }

    /**
     * Undoes addSelectedMessage. It takes the current text length off the budget in Chat sessions,
     * removes the encoded key and hides the more bar when nothing remains selected.
     */
    public void removeSelectedMessage(long msgId, long sendId) {
        if (isChatType()) {
            // Uses the message's current text, so the subtraction matches the addition only if the
            // text has not changed.
            selectedTextLength -= textLengthOf(sendId);
        }
        selectedMsgIds.remove(encodeMsgKey(msgId, sendId));
        // The bar hides when the last selection is removed.
        if (selectedMsgIds.size() == 0) {
            ((ChatActivity) context).setShowMoreBar(false);
        }
    }

    /**
     * Reuses the vote layout: an icon chosen by app action, the title, and the tips in the
     * deadline line. getAppAction must be non-null, since it is unboxed.
     */
    public void bindAppUrlLink(VoteViewHolder holder, final int position,
                               ChatMsgInfo msg) {
        holder.voteLayout.setTag(R.id.tag_msg_info, msg);
        UIAppUrlInfo appLinkInfo = msg.getUIAppUrlInfo();
        // App action 1 gets the action icon; any other value gets the plain icon.
        int iconId = appLinkInfo.getAppAction().intValue() == 1 ? R.drawable.ic_app_url_action
                : R.drawable.ic_app_url;
        holder.iconView.setImageResource(iconId);
        holder.titleView.setText(appLinkInfo.getTitle());
        holder.deadlineView.setText(appLinkInfo.getTips());
    }

    /**
     * Affects receipt icons from the next bind.
     */
    public void setReceiptVisible(boolean visible) {
        this.receiptVisible = visible;
    }

    /**
     * Shows a receipt icon only for own receipt messages with a positive total, indexed by
     * computeReceiptState from total minus unread. Example: total 8 and unread 6 give 2 read, a
     * 90° sweep and icon 3. The icon hides when others' receipts are suppressed, on non-receipt
     * messages and while the receipt is pending.
     */
    private void bindReceipt(final MViewHolder holder, ChatMsgInfo msgInfo) {
        // Layouts without the receipt icon are skipped completely, tags included.
        if (holder.receiptIcon == null) {
            return;
        }
        // Any one of these conditions hides the icon.
        if ((receiptVisible && !msgInfo.isMine()) || !msgInfo.isReceipt()
                || msgInfo.isPendingReceipt()) {
            holder.receiptIcon.setVisibility(View.GONE);
        } else {
            holder.receiptIcon.setVisibility(View.VISIBLE);
            // A visible icon needs a positive total, which keeps computeReceiptState from dividing
            // by zero.
            if (msgInfo.isMine() && msgInfo.getTotalReceiptSize() > 0) {
                // The number of readers is total minus unread.
                int count = msgInfo.getTotalReceiptSize()
                        - msgInfo.getUnreadReceiptSize();
                int readReceiptIndex = computeReceiptState(count,
                        msgInfo.getTotalReceiptSize());
                holder.receiptIcon.setImageResource(readReceiptIcons[readReceiptIndex]);
            } else {
                holder.receiptIcon.setVisibility(View.GONE);
            }
        }
        // Tags are set in every case, so handleItemClick can find the message from either receipt
        // view.
        holder.receiptIcon.setTag(R.id.tag_msg_info, msgInfo);
        holder.receiptText.setTag(R.id.tag_msg_info, msgInfo);
    }

    /**
     * Does nothing when tip is null. Otherwise it sets the first entry's document state to 2 and
     * its return tip, then rebinds every row with that msgId. bindAppLink hides the buttons for
     * any state but 1.
     */
    private void updateOnlineDocAgreed(final ChatMsgInfo msg, String tip) { //同意在线文档
        if (tip != null) {
            List<UIAppLinkInfo> linkInfos = msg.getAppLinkInfos();
            linkInfos.get(0).setOnlineDocState(2); //已同意
            ((UIAppLinkInfo) msg.getAppLinkInfos().get(0)).setReturnTips(tip);
            // Rows are matched by msgId, and every match is rebound.
            for (int i = 0; i < messages.size(); i++) {
                if (((ChatMsgInfo) messages.get(i)).getMsgId() == msg
                        .getMsgId()) {
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Same as the agree path with state 3. A null tip leaves the card unchanged.
     */
    private void updateOnlineDocRejected(final ChatMsgInfo msg, String tip) { //拒绝在线文档
        if (tip != null) {
            List<UIAppLinkInfo> linkInfos = msg.getAppLinkInfos();
            linkInfos.get(0).setOnlineDocState(3); //已拒绝
            ((UIAppLinkInfo) msg.getAppLinkInfos().get(0)).setReturnTips(tip);
            for (int i = 0; i < messages.size(); i++) {
                if (((ChatMsgInfo) messages.get(i)).getMsgId() == msg
                        .getMsgId()) {
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * ClickObserver action for text and link views. Its onTouch opens the message detail; clicks
     * and press changes do nothing.
     */
    private ClickObserver.Action linkClickAction = new ClickObserver.Action() {
        @Override
        public void onStateChanged(View v, boolean isPressed) {
        }

        @Override
        public int getActionId() {
            // ClickObserver uses this id to tell the actions apart.
            return 2;
        }

        // Needs the message tag on the view.
        @Override
        public void onTouch(View v) {
            ChatMsgInfo message = (ChatMsgInfo) v.getTag(R.id.tag_msg_info);
            AppNavigator.openMessageDetail(context, message.getSessionId(), message.getMsgId());
        }

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * ClickObserver action for avatars outside Chat sessions. It only passes clicks on to onClick.
     */
    private ClickObserver.Action singleClickAction = new ClickObserver.Action() {
        @Override
        public void onStateChanged(View v, boolean isPressed) {
        }

        @Override
        public int getActionId() {
            return 0;
        }

        @Override
        public void onTouch(View v) {
        }

        // Routes through the adapter's own onClick, then handleItemClick.
        @Override
        public void onClick(View v) {
            ChatAdapter.this.onClick(v);
        }
    };

    /**
     * ClickObserver action for avatars in Chat sessions. For incoming, non-deleted users, a change
     * with isPressed false passes the user's gid and name to handleHeadOnLongClick; a change with
     * isPressed true relocates and shows the keyboard. Clicks pass on to onClick.
     */
    private ClickObserver.Action avatarClickAction = new ClickObserver.Action() {
        @Override
        public void onStateChanged(View v, boolean isPressed) {
            ChatMsgInfo message = (ChatMsgInfo) v
                    .getTag(R.id.tag_msg_info);
            // Own avatars ignore press changes.
            if (message.isMine()) {
                return;
            }
            UserInfo user = YDApiClient.INSTANCE
                    .getModelManager()
                    .getOrgModel()
                    .findUserInfo(
                            message.getSender());
            // Deleted users ignore press changes.
            if (user.isDeleted()) {
                return;
            }
            // The user is converted to a SimpleUser for its gid and name.
            if (!isPressed) {
                SimpleUser entry = UIModel
                        .toSimpleUser(user);
                ((ChatActivity) context)
                        .handleHeadOnLongClick(entry.gid,
                                entry.name);
            } else {
                ((ChatActivity) context)
                        .relocationAndShowKeyboard();
            }
        }

        // Id 1 only when ChatActivity reports the session as not inter and selection mode is off;
        // 0 otherwise.
        @Override
        public int getActionId() {
            return ((ChatActivity) context).isSessionNotInter()
                    && !selectionEnabled ? 1 : 0;
        }

        @Override
        public void onTouch(View v) {
        }

        @Override
        public void onClick(View v) {
            ChatAdapter.this.onClick(v);
        }
    };

    /**
     * Shows an email card with title, sender and a detail action. The card and the check area
     * carry the message and position, and the card background and check follow selection mode.
     */
    public void bindEmail(EmailViewHolder holder, int position,
                          ChatMsgInfo msg) {
        UIEmailInfo info = msg.getUIEmailInfo();
        holder.titleView.setText(info.getTitle());
        holder.senderView.setText(ResourceUtils
                .getFormattedString(R.string.email_sender_format,
                        info.getSender()));
        holder.actionView.setText(R.string.email_view_detail);
        holder.emailLayout.setTag(R.id.tag_msg_info, msg);
        // Holds the row position, which handleItemClick does not use for email cards.
        holder.emailLayout.setTag(R.id.tag_position, position);
        holder.emailLayout.setOnClickListener(this);
        holder.emailLayout.setOnLongClickListener(this);
        // Switches between the edit and normal card backgrounds.
        holder.setEditMode(selectionEnabled);
        // Tapping the check area goes through handleItemClick, which toggles the selection while
        // selecting.
        holder.checkLayout.setOnClickListener(this);
        holder.checkLayout.setTag(R.id.tag_msg_info, msg);
        holder.checkLayout.setTag(R.id.tag_position, position);
        holder.checkView.setVisibility(selectionEnabled ? View.VISIBLE : View.GONE);
        if (selectionEnabled) {
            holder.checkView
                    .setImageBitmap(isSelected(msg.getMsgId(), msg.getSendId()) ? ChatViewUtils.INSTANCE
                            .getCheckedBitmap()
                            : ChatViewUtils.INSTANCE.getUncheckedBitmap());
        }
    }

    /**
     * Merges a batch into the list by msgId order. Each new message goes before the first real row
     * with a larger id, or before that row's tip when a tip sits just above it, and with no larger
     * id it is appended. Returns the rows added above the message that was at position. An empty
     * list appends the whole batch and returns 0.
     */
    public int insertMessages(List list, int position) {
        if (list.size() == 0) {
            return 0;
        }
        // With nothing shown yet, appendMessages handles the batch.
        if (messages.size() == 0) {
            appendMessages(list);
            return 0;
        }
        int cnt = 0;
        // The first real message at position, used below to count only the rows inserted above it.
        long firstMsgId = getFirstMsgIdFrom(position);
        // Iterates from the end of the batch, so equal insertion points keep batch order.
        for (int i = list.size() - 1; i >= 0; --i) {
            long msgId = ((ChatMsgInfo) list.get(i)).getMsgId();
            if (!containsMsg(msgId)) {
                int pos = -1;
                // Tips are skipped, so positions are decided by real ids.
                for (int j = 0; j < messages.size(); ++j) {
                    if (((ChatMsgInfo) messages.get(j)).getMsgType() != 4
                            && ((ChatMsgInfo) messages.get(j))
                            .getMsgId() > msgId) {
                        pos = j;
                        // A tip right above the larger message stays with it, so the new message
                        // goes above that tip.
                        if (pos > 0
                                && ((ChatMsgInfo) messages.get(pos - 1))
                                .getMsgType() == 4) {
                            --pos;
                        }
                        break;
                    }
                }
                // A message larger than every id goes to the bottom, inserted at the top counts
                // through insertMessageAtTop, and anywhere else through insertMessageAt.
                if (pos == -1) {
                    appendMessage((ChatMsgInfo) list.get(i));
                } else if (pos == 0) {
                    cnt += insertMessageAtTop((ChatMsgInfo) list
                            .get(i));
                } else {
                    int added = insertMessageAt(pos, (ChatMsgInfo) list.get(i));
                    // Only rows added above the reference message count.
                    if (firstMsgId > msgId) {
                        cnt += added;
                    }
                }
            }
        }
        // A top tip is added when the top row is not a tip. topTime takes the batch's first time.
        if (((ChatMsgInfo) messages.get(0)).getMsgType() != 4) {
            topTime = ((ChatMsgInfo) list.get(0)).getSendTime();
            addTimeTip(messages,
                    ((ChatMsgInfo) messages.get(0)).getSendTime());
            ++cnt;
        }
        return cnt;
    }

    /**
     * Appends in order but stops at the first message already present, leaving the rest of the
     * batch unappended.
     */
    public void appendMessages(List messages) {
        if (messages == null) {
            return;
        }
        for (Object o : messages) {
            // Duplicates are found by msgId.
            if (containsMsg(((ChatMsgInfo) o).getMsgId())) {
                return;
            }
            appendMessage((ChatMsgInfo) o);
        }
    }

    /**
     * Adds the message at the end. When it is more than five minutes after bottomTime, a tip with
     * its time goes directly above it and bottomTime moves to it. Example: bottomTime 10:00 and a
     * message at 10:06 end the list with [tip 10:06, message].
     */
    public void appendMessage(ChatMsgInfo msg) {
        messages.add(msg);
        notifyItemInserted(messages.size() - 1);
        if (messages.size() == 0) {
            bottomTime = msg.getSendTime();
            topTime = bottomTime;
            addTimeTip(messages, msg.getSendTime());
            notifyItemInserted(0);
        } else if (msg.getSendTime() - bottomTime > 300000L) {
            // The tip takes the message's old index, and the message moves down one.
            bottomTime = msg.getSendTime();
            insertTimeTip(messages, bottomTime,
                    messages.size() - 1);
            notifyItemInserted(messages.size() - 2);
        }
    }

    /**
     * Shows a helper card: title, phone and QQ lines, and a list of titles with one row per title.
     * Taps on a row go to handleHelperClick with the row index as text, and long presses on a row
     * act on the whole card.
     */
    public void bindHelper(final HelperViewHolder holder, int position,
                           ChatMsgInfo msg) {
        UIHelperInfo info = msg.getUiHelperInfo();
        holder.titleView.setText(info.getTitle());

        holder.mobileView.setText(info.getMobile());
        holder.mobileTitleView.setText(info.getMobileTitle());
        holder.qqView.setText(info.getQq());
        holder.qqTitleView.setText(info.getQqTitle());

        holder.mobileLayout.setOnClickListener(this);
        holder.mobileLayout.setOnLongClickListener(this);
        holder.mobileLayout.setTag(R.id.tag_msg_info, msg);

        holder.qqLayout.setOnClickListener(this);
        holder.qqLayout.setOnLongClickListener(this);
        holder.qqLayout.setTag(R.id.tag_msg_info, msg);

        // The list adapter gets the titles, which define both the rows and the height below.
        holder.listAdapter.setItems(info.getTitles());
        holder.setItemsHighlighted(selectionEnabled);
        // The callbacks capture this holder and info and replace any earlier ones.
        holder.listAdapter
                .setOnItemClickListener(s -> handleHelperClick(holder, info, s));
        holder.listAdapter
                .setOnItemLongClickListener(view -> handleHelperLongClick(holder, view));

        // The list height is (46 dp + 1 px) per title. Example: three titles at density 2 give (92
        // + 1) × 3 = 279 px.
        holder.listView
                .setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (DisplayUtils.dpToPx(
                        context, 46) + 1)
                        * info.getTitles().size()));

        // A long press on the list area also opens the card menu.
        holder.listView.setOnLongClickListener(this);
        holder.rootView.setOnClickListener(this);
        holder.rootView.setOnLongClickListener(this);
        holder.rootView.setTag(R.id.tag_msg_info, msg);
        holder.checkView.setVisibility(selectionEnabled ? View.VISIBLE : View.GONE);
        if (selectionEnabled) {
            holder.checkView
                    .setImageBitmap(isSelected(msg.getMsgId(), msg.getSendId()) ? ChatViewUtils.INSTANCE
                            .getCheckedBitmap()
                            : ChatViewUtils.INSTANCE.getUncheckedBitmap());
        }
    }

    /**
     * Binds an app card from its first entry only. Tips containing any of three fixed report
     * keywords show whole; other tips are fitted to the width after layout. Link type 2 gets a
     * view label, link type 5 an online-document card with agree and reject buttons, and the date
     * shows as month and day of the send time.
     */
    public void bindAppLink(final AppLinkViewHolder holder, int position,
                            final ChatMsgInfo msg) {
        List<UIAppLinkInfo> appLinkInfos = msg.getAppLinkInfos();
        // Any further entries are ignored.
        final UIAppLinkInfo info = appLinkInfos.get(0);//暂时只处理一个
        // Summary must be non-null, since it is trimmed before the check.
        holder.summaryView
                .setVisibility(StringUtils.isEmptyOrNull(
                        info.getSummary().trim()) ? View.GONE
                        : View.VISIBLE);
        holder.tipsLayout
                .setVisibility(StringUtils.isEmptyOrNull(info.getTips()) ? View.GONE
                        : View.VISIBLE);
        String str = info.getTips();

        // A null tip leaves the tips view untouched.
        if (str != null) {
            // Tips containing any of these fixed keywords skip the ellipsis fitting.
            if (str.contains("日报") || str.contains("周报") || str.contains("年报")) {
                holder.tipsView.setText(str);
            } else {
                final TextView textView = holder.tipsView;
                final String message = str;
                RelativeLayout relayout = holder.tipsLayout;
                // Posted to the layout so the fitting runs after it has been laid out.
                relayout.post(() -> setTipEllipsis(
                        relayout,
                        textView,
                        message,
                        holder));
            }
        }

        holder.subTitleView
                .setVisibility(StringUtils.isEmptyOrNull(info.getSubTitle()) ? View.GONE
                        : View.VISIBLE);
        holder.subTitleView.setText(info.getSubTitle());
        holder.summaryView.setText(info.getSummary());
        holder.titleView
                .setVisibility(StringUtils.isEmptyOrNull(info.getTitle()) ? View.GONE
                        : View.VISIBLE);
        holder.titleView.setText(info.getTitle());
        // The placeholder takes the title's place when the title is empty.
        holder.titlePlaceholder
                .setVisibility(StringUtils.isEmptyOrNull(info.getTitle()) ? View.VISIBLE
                        : View.GONE);
        // 根据标题是否为空调整副标题的上边距
        if (holder.titlePlaceholder.getVisibility() == View.GONE) {
            // Subtitle top padding is 10 px below a title and 20 px when the placeholder shows.
            holder.subTitleView.setPadding(0, 10, 0, 0);
        } else {
            holder.subTitleView.setPadding(0, 20, 0, 0);
        }

        // Daily report apps hide the time line.
        holder.timeView
                .setVisibility(SessionInfo.isDailyReportApp(msg.getSessionId()) ? View.GONE
                        : View.VISIBLE);
        holder.mediaView
                .setVisibility(StringUtils
                        .isEmptyOrNull(info.getMediaId()) ? View.GONE
                        : View.VISIBLE);
        if (!StringUtils.isEmptyOrNull(info.getMediaId())) {
            ImageLoader.getInstance().loadAppSessionImage(
                    holder.mediaView, info.getMediaId(),
                    ImageLoader.Flag.CHAT);
        }
        // The document state area shows only for link type 5.
        holder.docStateLayout.setVisibility(View.GONE);
        // Link type 2 gets the view label, type 5 the document card, and any other type the detail
        // label.
        if (info.getLinkType() == 2) {
            holder.detailView.setText(R.string.app_link_view);
        } else if (info.getLinkType() == 5) { //在线文档类型
            holder.tipsView.setVisibility(View.GONE);
            // Agree and reject show only while the document state is 1 and names are given. After
            // agree (2) or reject (3) they stay hidden on rebind.
            boolean namesVisible = info.getNames() != null && info
                    .getNames().size() > 0 && info.getOnlineDocState() == 1;
            holder.docStateLayout.setVisibility(View.VISIBLE);
            holder.remarkView
                    .setVisibility(StringUtils.isEmptyOrNull(info
                            .getRemark()) ? View.GONE : View.VISIBLE);
            holder.remarkView.setText(info.getRemark());

            holder.returnTipsView
                    .setVisibility(StringUtils.isEmptyOrNull(info
                            .getReturnTips()) ? View.GONE : View.VISIBLE);
            // Strips the last extension the same way bindFile does: "plan.docx" gives "plan".
            String[] fileType = info.getTitle().split("[.]");
            String mFileName = "";
            for (int i = 0; i < fileType.length - 1; i++) {
                mFileName += fileType[i];
            }
            holder.titleView.setText(mFileName);

            holder.detailView.setText("查看详情");
            holder.timeView.setVisibility(View.GONE);
            holder.summaryView.setTextColor(ResourceUtils
                    .getColor(R.color.text_sender_name));
            holder.docIconView.setVisibility(View.VISIBLE);
            Drawable icon = ResourceUtils.getDrawable(OnLineDocIconHelper
                    .getIconId(FileUtils.getSuffix(info.getTitle())));//获取文件名字
            holder.docIconView.setImageDrawable(icon);
            holder.titleView.setLines(1);
            holder.detailView.setVisibility(View.GONE);
            holder.returnTipsView.setText(info.getReturnTips());
            // The first name labels agree and the second, if present, labels reject.
            if (namesVisible) {
                holder.agreeButton.setVisibility(info.getNames().size() > 0 ? View.VISIBLE
                        : View.GONE);
                holder.rejectButton.setVisibility(info.getNames().size() > 1 ? View.VISIBLE
                        : View.GONE);
                holder.agreeButton.setText((CharSequence) info.getNames().get(0));
                if (info.getNames().size() > 1) {
                    holder.rejectButton.setText((CharSequence) info.getNames().get(1));
                }
            } else {
                holder.agreeButton.setVisibility(View.GONE);
                holder.rejectButton.setVisibility(View.GONE);
            }
            // Both buttons are wired even when hidden, and handleItemClick matches them by view
            // id.
            holder.agreeButton.setTag(R.id.tag_msg_info, msg);
            holder.agreeButton.setOnClickListener(this);
            holder.rejectButton.setTag(R.id.tag_msg_info, msg);
            holder.rejectButton.setOnClickListener(this);

        } else {
            holder.detailView.setText(R.string.app_link_detail);
        }

        // A new formatter per bind, with the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
        final String time = formatter.format(new Date(msg.getSendTime()));
        holder.timeView.setText(time);

        // The card carries index 0, so handleItemClick opens the first entry.
        holder.cardLayout.setTag(R.id.tag_msg_info, msg);
        holder.cardLayout.setTag(R.id.tag_position, 0);
        holder.cardLayout.setOnClickListener(this);
        holder.cardLayout.setOnLongClickListener(this);
        // Switches between the edit and normal card backgrounds.
        holder.setEditing(selectionEnabled);
        holder.rootView.setOnClickListener(this);
        holder.rootView.setTag(R.id.tag_msg_info, msg);
        holder.checkView
                .setVisibility(!selectionEnabled ? View.GONE
                        : View.VISIBLE);
        if (selectionEnabled) {
            holder.checkView
                    .setImageBitmap(isSelected(msg.getMsgId(), msg.getSendId()) ? ChatViewUtils.INSTANCE
                            .getCheckedBitmap()
                            : ChatViewUtils.INSTANCE.getUncheckedBitmap());
        }

    }

    /**
     * Called with the row position, a flag (1 for a text-image row's second image, 0 otherwise)
     * and the tapped view or null.
     */
    public interface OnItemClickListener {
        void onAction(int position, int flag, View view);
    }

    /**
     * Called with the row position of a swiped message; the view is always null here.
     */
    public interface OnReplyItemClickListener {
        void onReply(int position, View view);
    }

    /**
     * Layout and behaviour are those of TextViewHolder; bindGenericText fills only the content
     * view.
     */
    class GenericViewHolder extends TextViewHolder {

        public GenericViewHolder(View view, boolean isMine) {
            super(view, isMine);
        }
    }

    /**
     * Base holder for text, reference, call and generic rows. Swipe views are looked up only for
     * incoming layouts, and the content view gets the click, long-click and link actions.
     */
    class TextViewHolder extends MViewHolder {

        TextView contentView;
        LinearLayout bubbleLayout;
        LinearLayout linkLayout;
        LinearLayout linkDetailLayout;
        TextView linkDescView;
        TextView linkTitleView;
        public AsyImageView linkIconView;
        LinearLayout swipeArea;
        LinearLayout swipeContent;

        /**
         * Views missing from a layout stay null. bindText checks linkLayout and bubbleLayout for
         * that.
         */
        public TextViewHolder(View view, boolean isMine) {
            super(view, isMine);
            contentView = (TextView) view.findViewById(R.id.txt_content);
            bubbleLayout = (LinearLayout) view.findViewById(R.id.layout_text_bubble);
            linkLayout = (LinearLayout) view.findViewById(R.id.layout_link_preview);
            linkDetailLayout = (LinearLayout) view.findViewById(R.id.layout_link_detail);
            linkDescView = (TextView) view.findViewById(R.id.txt_link_desc);
            linkTitleView = (TextView) view.findViewById(R.id.txt_link_title);
            linkIconView = (AsyImageView) view.findViewById(R.id.img_link_icon);
            // Outgoing layouts have no swipe area.
            if (!isMine) {
                swipeArea = (LinearLayout) view.findViewById(R.id.layout_swipe_area);
                swipeContent = (LinearLayout) view.findViewById(R.id.layout_swipe_content);
            }
            contentView.setOnClickListener(ChatAdapter.this);
            contentView.setOnLongClickListener(ChatAdapter.this);
            // A linkClickAction attached here can be turned off by updateBackground while
            // selecting.
            ClickObserver.setClickAction(contentView, linkClickAction);
        }

        /**
         * selecting true uses the plain bubble and false the _active variant. Own link rows with a
         * parsed, shown preview and no urllink use the link bubble. Layouts with a preview paint
         * bubbleLayout and others the content view, and link taps are turned off while selecting.
         */
        @Override
        void updateBackground(boolean selecting) {
            int drawableId;
            ChatMsgInfo msgInfo = (ChatMsgInfo) contentView.getTag(R.id.tag_msg_info);
            // Own and incoming rows use right and left drawables.
            if (mine) {
                drawableId = selecting ? R.drawable.bg_chat_bubble_right
                        : R.drawable.bg_chat_bubble_right_active;
                // All five conditions must hold for the link bubble.
                if (linkLayout != null && msgInfo != null && msgInfo.getUrllink() == null
                        && msgInfo.isParser() && msgInfo.isParserShow()
                        && msgInfo.isLinkURl()) {
                    drawableId = selecting ? R.drawable.bg_chat_link_right
                            : R.drawable.bg_chat_link_right_active;
                }
            } else {
                drawableId = selecting ? R.drawable.bg_chat_bubble_left
                        : R.drawable.bg_chat_bubble_left_active;
            }
            // Chooses which view carries the background.
            if (linkLayout != null) {
                bubbleLayout.setBackgroundResource(drawableId);
            } else {
                contentView.setBackgroundResource(drawableId);
            }
            // Matches setTextContent: no link taps in selection mode.
            contentView.setMovementMethod(selecting ? null : LinkMovementMethod
                    .getInstance());
            ClickObserver.setClickAction(contentView, !selecting ? linkClickAction : null);
        }
    }

    /**
     * Holder for voice rows; the voice layout takes clicks and long clicks.
     */
    class VoiceViewHolder extends MViewHolder {

        boolean isRead;
        TextView lenView;
        ImageView unreadView;
        ImageView animView;
        RelativeLayout voiceLayout;
        LinearLayout swipeArea;
        LinearLayout swipeContent;

        public VoiceViewHolder(View view, boolean isMine) {
            super(view, isMine);
            lenView = (TextView) view.findViewById(R.id.txt_voice_len);
            unreadView = (ImageView) view.findViewById(R.id.img_voice_unread);
            animView = (ImageView) view.findViewById(R.id.img_voice_anim);
            voiceLayout = (RelativeLayout) view.findViewById(R.id.layout_voice);
            // Only incoming layouts have swipe views.
            if (!isMine) {
                swipeArea = (LinearLayout) view.findViewById(R.id.layout_swipe_area);
                swipeContent = (LinearLayout) view.findViewById(R.id.layout_swipe_content);
            }
            // handleItemClick plays the voice when this layout is tapped.
            voiceLayout.setOnClickListener(ChatAdapter.this);
            voiceLayout.setOnLongClickListener(ChatAdapter.this);
        }

        /**
         * Selection-mode state picks plain or _active bubbles, left or right.
         */
        @Override
        void updateBackground(boolean selecting) {
            int bgId = mine ? (selecting ? R.drawable.bg_chat_bubble_right
                    : R.drawable.bg_chat_bubble_right_active)
                    : (selecting ? R.drawable.bg_chat_bubble_left
                    : R.drawable.bg_chat_bubble_left_active);
            voiceLayout.setBackgroundResource(bgId);
        }

        /**
         * Stores the read flag and hides the unread dot when read.
         */
        public void setRead(boolean read) {
            isRead = read;
            unreadView.setVisibility(read ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Holder for video rows: a rounded preview with a 1 px border and 24 px corners, a sector
     * progress, and play and download controls.
     */
    class VideoViewHolder extends MViewHolder {

        RelativeLayout videoLayout;
        AsyRoundedImageView previewView;
        TextView lenView;
        TextView sizeView;
        SectorProgressView progressView;
        LinearLayout swipeArea;
        LinearLayout swipeContent;
        ImageView playIcon;
        ImageButton downloadButton;

        /**
         * The preview and the download button both send clicks to the adapter.
         */
        public VideoViewHolder(View view, boolean isMine) {
            super(view, isMine);
            videoLayout = (RelativeLayout) view.findViewById(R.id.layout_video);
            previewView = (AsyRoundedImageView) view.findViewById(R.id.img_video);
            lenView = (TextView) view.findViewById(R.id.txt_video_len);
            sizeView = (TextView) view.findViewById(R.id.txt_video_size);
            progressView = (SectorProgressView) view.findViewById(R.id.progress_video);
            if (!isMine) {
                swipeArea = (LinearLayout) view.findViewById(R.id.layout_swipe_area);
                swipeContent = (LinearLayout) view.findViewById(R.id.layout_swipe_content);
            }
            // Set once here, since the style is the same for every bind.
            previewView.setBorderWidth(1);
            previewView.setBorderColor(ResourceUtils
                    .getColor(R.color.divider));
            previewView.setCornerRadius(24);
            // The progress is drawn in near-white on top of the preview.
            progressView.setBorderColor(Color.rgb(230, 255, 255));
            progressView.setProgressBarColor(Color.argb(230, 255, 255, 255));
            progressView.setBorder(DisplayUtils.dpToPx(ChatAdapter.this.context, 1.5f));
            progressView.setProgressBarWidth(DisplayUtils.dpToPx(ChatAdapter.this.context, 3.0f));
            progressView.setTextColor(Color.WHITE);
            // The play icon shows when the video is idle; bindVideo toggles it against the
            // progress.
            playIcon = (ImageView) view.findViewById(R.id.img_icon);
            downloadButton = (ImageButton) view.findViewById(R.id.btn_video_download);
            downloadButton.setOnClickListener(ChatAdapter.this);
            previewView.setOnClickListener(ChatAdapter.this);
            previewView.setOnLongClickListener(ChatAdapter.this);
        }

        @Override
        void updateBackground(boolean selecting) {
        }
    }

    /**
     * Holder for image rows with a rounded, bordered image and a percent label.
     */
    public class ImageViewHolder extends MViewHolder {
        public AsyRoundedImageView imageView;
        TextView percentView;
        LinearLayout swipeArea;
        LinearLayout swipeContent;

        /**
         * The image takes clicks and long clicks. handleItemClick matches img_content with flag 0.
         */
        public ImageViewHolder(View view, boolean isMine) {
            super(view, isMine);
            imageView = (AsyRoundedImageView) view.findViewById(R.id.img_content);
            percentView = (TextView) view.findViewById(R.id.txt_image_percent);
            if (!isMine) {
                swipeArea = (LinearLayout) view.findViewById(R.id.layout_swipe_area);
                swipeContent = (LinearLayout) view.findViewById(R.id.layout_swipe_content);
            }
            imageView.setBorderWidth(1);
            imageView.setBorderColor(ResourceUtils.getColor(R.color.divider));
            imageView.setCornerRadius(24);
            imageView.setOnClickListener(ChatAdapter.this);
            imageView.setOnLongClickListener(ChatAdapter.this);
        }

        /**
         * Images draw no bubble, so selection mode changes nothing here.
         */
        @Override
        void updateBackground(boolean selecting) {
        }
    }

    /**
     * Holder for text-image rows: two images, three text views and a bubble, all sending clicks
     * and long clicks to the adapter.
     */
    public class TextImageViewHolder extends MViewHolder {

        public AsyImageView firstImageView;
        public AsyImageView secondImageView;
        TextView contentView;
        TextView secondTextView;
        TextView thirdTextView;
        LinearLayout bubbleLayout;
        LinearLayout swipeArea;
        LinearLayout swipeContent;

        /**
         * The second image's id, img_content_2, gives flag 1 in handleItemClick.
         */
        public TextImageViewHolder(View view, boolean isMine) {
            super(view, isMine);
            firstImageView = (AsyImageView) view.findViewById(R.id.img_content);
            secondImageView = (AsyImageView) view.findViewById(R.id.img_content_2);
            contentView = (TextView) view.findViewById(R.id.txt_content);
            secondTextView = (TextView) view.findViewById(R.id.txt_content_2);
            thirdTextView = (TextView) view.findViewById(R.id.txt_content_3);
            bubbleLayout = (LinearLayout) view.findViewById(R.id.layout_text_image);
            if (!isMine) {
                swipeArea = (LinearLayout) view.findViewById(R.id.layout_swipe_area);
                swipeContent = (LinearLayout) view.findViewById(R.id.layout_swipe_content);
            }

            firstImageView.setOnClickListener(ChatAdapter.this);
            firstImageView.setOnLongClickListener(ChatAdapter.this);
            secondImageView.setOnClickListener(ChatAdapter.this);
            secondImageView.setOnLongClickListener(ChatAdapter.this);
            contentView.setOnLongClickListener(ChatAdapter.this);
            contentView.setOnClickListener(ChatAdapter.this);
            secondTextView.setOnLongClickListener(ChatAdapter.this);
            secondTextView.setOnClickListener(ChatAdapter.this);
            thirdTextView.setOnLongClickListener(ChatAdapter.this);
            thirdTextView.setOnClickListener(ChatAdapter.this);
            bubbleLayout.setOnClickListener(ChatAdapter.this);
            bubbleLayout.setOnLongClickListener(ChatAdapter.this);
        }

        /**
         * Paints the bubble and turns link taps off on all three text views while selecting.
         */
        @Override
        void updateBackground(boolean selecting) {
            int bgId = mine ? (selecting ? R.drawable.bg_chat_bubble_right
                    : R.drawable.bg_chat_bubble_right_active)
                    : (selecting ? R.drawable.bg_chat_bubble_left
                    : R.drawable.bg_chat_bubble_left_active);
            bubbleLayout.setBackgroundResource(bgId);
            contentView.setMovementMethod(selecting ? null : LinkMovementMethod
                    .getInstance());
            secondTextView.setMovementMethod(selecting ? null : LinkMovementMethod
                    .getInstance());
            thirdTextView.setMovementMethod(!selecting ? LinkMovementMethod.getInstance()
                    : null);
        }
    }

    /**
     * Holder for votes (20) and app URL links (22); the vote layout takes clicks and long clicks.
     */
    class VoteViewHolder extends MViewHolder {
        TextView deadlineView;
        ImageView iconView;
        TextView titleView;
        LinearLayout voteLayout;
        LinearLayout swipeArea;
        LinearLayout swipeContent;

        /**
         * Only incoming layouts have swipe views.
         */
        public VoteViewHolder(View view, boolean isMine) {
            super(view, isMine);
            deadlineView = (TextView) view.findViewById(R.id.txt_vote_deadline);
            iconView = (ImageView) view.findViewById(R.id.img_vote);
            titleView = (TextView) view.findViewById(R.id.txt_vote_title);
            voteLayout = (LinearLayout) view.findViewById(R.id.layout_vote);
            if (!isMine) {
                swipeArea = (LinearLayout) view.findViewById(R.id.layout_swipe_area);
                swipeContent = (LinearLayout) view.findViewById(R.id.layout_swipe_content);
            }
            voteLayout.setOnClickListener(ChatAdapter.this);
            voteLayout.setOnLongClickListener(ChatAdapter.this);
            voteLayout.setOnLongClickListener(ChatAdapter.this);
        }

        @Override
        void updateBackground(boolean selecting) {
            int bgId = mine ? (selecting ? R.drawable.bg_chat_bubble_right
                    : R.drawable.bg_chat_bubble_right_active)
                    : (selecting ? R.drawable.bg_chat_bubble_left
                    : R.drawable.bg_chat_bubble_left_active);
            voteLayout.setBackgroundResource(bgId);
        }
    }

    /**
     * Holder for reference rows. It adds the quoted block on top of TextViewHolder's views.
     */
    class ReferenceViewHolder extends TextViewHolder {
        LinearLayout referenceLayout;
        ColorTextView referenceView;
        LinearLayout refSwipeArea;
        LinearLayout refSwipeContent;

        /**
         * The reference text view, txt_reference, is the one handleItemClick uses to jump to the
         * quoted message.
         */
        public ReferenceViewHolder(View view, boolean isMine) {
            super(view, isMine);
            referenceLayout = (LinearLayout) view.findViewById(R.id.layout_reference);
            referenceView = (ColorTextView) view.findViewById(R.id.txt_reference);
            // Looks up the same swipe views as TextViewHolder into separate fields, which
            // bindReference uses.
            if (!isMine) {
                refSwipeArea = (LinearLayout) view.findViewById(R.id.layout_swipe_area);
                refSwipeContent = (LinearLayout) view.findViewById(R.id.layout_swipe_content);
            }
            // The long-click listeners on the body and the quote are both set here.
            contentView.setOnLongClickListener(ChatAdapter.this);
            referenceLayout.setOnLongClickListener(ChatAdapter.this);
            referenceView.setOnLongClickListener(ChatAdapter.this);
            referenceView.setOnClickListener(ChatAdapter.this);
        }

        /**
         * Paints the reference layout and turns body link taps off while selecting.
         */
        @Override
        void updateBackground(boolean selecting) {
            int bgId = mine ? (selecting ? R.drawable.bg_chat_bubble_right
                    : R.drawable.bg_chat_bubble_right_active)
                    : (selecting ? R.drawable.bg_chat_bubble_left
                    : R.drawable.bg_chat_bubble_left_active);
            referenceLayout.setBackgroundResource(bgId);
            contentView.setMovementMethod(selecting ? null : LinkMovementMethod
                    .getInstance());
        }
    }

    /**
     * Holder for record rows; the record layout takes clicks and long clicks.
     */
    class RecordViewHolder extends MViewHolder {

        TextView contentView;
        LinearLayout recordLayout;
        TextView titleView;
        LinearLayout swipeArea;
        LinearLayout swipeContent;

        public RecordViewHolder(View view, boolean isMine) {
            super(view, isMine);
            contentView = (TextView) view.findViewById(R.id.txt_record_content);
            recordLayout = (LinearLayout) view.findViewById(R.id.layout_record);
            titleView = (TextView) view.findViewById(R.id.txt_record_title);
            if (!isMine) {
                swipeArea = (LinearLayout) view.findViewById(R.id.layout_swipe_area);
                swipeContent = (LinearLayout) view.findViewById(R.id.layout_swipe_content);
            }
            recordLayout.setOnClickListener(ChatAdapter.this);
            recordLayout.setOnLongClickListener(ChatAdapter.this);
        }

        @Override
        void updateBackground(boolean selecting) {
            int bgId = mine ? (selecting ? R.drawable.bg_chat_bubble_right
                    : R.drawable.bg_chat_bubble_right_active)
                    : (selecting ? R.drawable.bg_chat_bubble_left
                    : R.drawable.bg_chat_bubble_left_active);
            recordLayout.setBackgroundResource(bgId);
        }
    }

    /**
     * Holder for location rows with a rounded, bordered map image.
     */
    class LocationViewHolder extends MViewHolder {
        RelativeLayout locationLayout;
        AsyRoundedImageView mapView;
        TextView contentView;
        TextView titleView;
        LinearLayout swipeArea;
        LinearLayout swipeContent;

        /**
         * The location layout takes clicks and long clicks, which handleItemClick matches by
         * layout_location.
         */
        public LocationViewHolder(View view, boolean isMine) {
            super(view, isMine);
            locationLayout = (RelativeLayout) view.findViewById(R.id.layout_location);
            mapView = (AsyRoundedImageView) view.findViewById(R.id.img_content);
            contentView = (TextView) view.findViewById(R.id.txt_location_content);
            titleView = (TextView) view.findViewById(R.id.txt_location_title);
            mapView.setBorderWidth(1);
            mapView.setBorderColor(ResourceUtils.getColor(R.color.divider));
            mapView.setCornerRadius(24);
            if (!isMine) {
                swipeArea = (LinearLayout) view.findViewById(R.id.layout_swipe_area);
                swipeContent = (LinearLayout) view.findViewById(R.id.layout_swipe_content);
            }
            // Both listeners go on the outer layout, not on the map image.
            locationLayout.setOnLongClickListener(ChatAdapter.this);
            locationLayout.setOnClickListener(ChatAdapter.this);
        }

        @Override
        void updateBackground(boolean selecting) {
        }
    }

    /**
     * Holder for time tips and unread tips: the text with a line on each side.
     */
    class TipViewHolder extends RecyclerView.ViewHolder {

        TextView tipView;
        View leftLine;
        View rightLine;

        public TipViewHolder(View view) {
            super(view);
            tipView = (TextView) view.findViewById(R.id.txt_tip);
            leftLine = view.findViewById(R.id.line_tip_left);
            rightLine = view.findViewById(R.id.line_tip_right);
        }
    }

    /**
     * Base for message rows. The avatar and check exist in every layout. Progress and resend exist
     * only in outgoing layouts, and the sender name and reply shadow only in incoming ones.
     * Subclasses paint their selection state in updateBackground.
     */
    public abstract class MViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set by onCreateViewHolder only for Chat sessions and supported types; null otherwise.
         */
        TextView receiptText;
        ImageView receiptIcon;
        /**
         * The last mode painted, used by setSelecting to skip repeat work.
         */
        private boolean selecting = false;
        View rootView;
        /**
         * Fixed when the holder is created from the side bit of the view type.
         */
        boolean mine;
        ProgressBar progressBar;
        ImageButton resendButton;
        TextView senderNameView;
        /**
         * Faded in by onTouch during a swipe and reset to 0 on up and cancel.
         */
        ImageView shadowView;
        HeadPortraitView headView;
        ImageView checkView;

        /**
         * Looks up the side-specific views and styles the avatar.
         */
        public MViewHolder(View view, boolean isMine) {
            super(view);
            rootView = view;
            mine = isMine;
            // The progress and resend views exist only in outgoing layouts.
            if (isMine) {
                progressBar = (ProgressBar) view.findViewById(R.id.progress_sending);
                resendButton = (ImageButton) view.findViewById(R.id.btn_resend);
            } else {
                senderNameView = (TextView) view.findViewById(R.id.txt_sender_name);
                // Every incoming layout must contain img_reply_shadow, because its alpha is set
                // without a check.
                shadowView = (ImageView) view.findViewById(R.id.img_reply_shadow);
                shadowView.setAlpha(0.0f);
            }
            // Every message layout must contain img_head.
            headView = (HeadPortraitView) view
                    .findViewById(R.id.img_head);
            headView.setClickable(true);
            headView.setBorderWidth(1);
            checkView = (ImageView) view.findViewById(R.id.img_check);
        }

        /**
         * Calls updateBackground only when the mode changes. A holder first bound outside
         * selection mode keeps its layout's own background until selection mode is turned on.
         */
        public void setSelecting(boolean isSelecting) {
            // XOR is true only when the two values differ.
            if (selecting ^ isSelecting) {
                selecting = isSelecting;
                updateBackground(isSelecting);
            }
        }

        /**
         * Subclasses repaint their bubble for the given mode.
         */
        abstract void updateBackground(boolean selecting);
    }

    class MultiAppLinkViewHolder extends RecyclerView.ViewHolder {

        /**
         * Number of entries shown, clamped to 2 to 8 by setItemCount.
         */
        private int itemCount;
        /**
         * Chooses the cover row or the title row for entry 0.
         */
        private boolean hasCover;
        /**
         * Seven item slots. Slots 0 to 5 hold middle entries and slot 6 always holds the last
         * entry.
         */
        private LinearLayout[] itemLayouts = new LinearLayout[7];
        private AsyImageView[] itemImages = new AsyImageView[7];
        private TextView[] itemTitles = new TextView[7];
        private View rootView;
        private LinearLayout contentLayout;
        private ImageView checkView;
        private RelativeLayout coverLayout;
        private AsyImageView coverImage;
        private TextView coverTitle;
        private LinearLayout titleLayout;
        private TextView titleView;
        private TextView summaryView;

        /**
         * Looks up the cover and title rows, the summary, and the seven item slots with their
         * images and titles.
         */
        public MultiAppLinkViewHolder(View view) {
            super(view);
            rootView = view;
            contentLayout = (LinearLayout) view.findViewById(R.id.layout_multi_link);
            checkView = (ImageView) view.findViewById(R.id.img_check);
            coverLayout = (RelativeLayout) view.findViewById(R.id.layout_cover_item);
            coverImage = (AsyImageView) view.findViewById(R.id.img_cover);
            coverTitle = (TextView) view.findViewById(R.id.txt_cover_title);
            titleLayout = (LinearLayout) view.findViewById(R.id.layout_title_item);
            titleView = (TextView) view.findViewById(R.id.txt_title);
            summaryView = (TextView) view.findViewById(R.id.txt_summary);
            // Slot n uses layout_item_(n+1), img_content_(n+2) and txt_item_(n+1).
            itemLayouts[0] = (LinearLayout) view.findViewById(R.id.layout_item_1);
            itemImages[0] = (AsyImageView) view.findViewById(R.id.img_content_2);
            itemTitles[0] = (TextView) view.findViewById(R.id.txt_item_1);
            itemLayouts[1] = (LinearLayout) view.findViewById(R.id.layout_item_2);
            itemImages[1] = (AsyImageView) view.findViewById(R.id.img_content_3);
            itemTitles[1] = (TextView) view.findViewById(R.id.txt_item_2);
            itemLayouts[2] = (LinearLayout) view.findViewById(R.id.layout_item_3);
            itemImages[2] = (AsyImageView) view.findViewById(R.id.img_content_4);
            itemTitles[2] = (TextView) view.findViewById(R.id.txt_item_3);
            itemLayouts[3] = (LinearLayout) view.findViewById(R.id.layout_item_4);
            itemImages[3] = (AsyImageView) view.findViewById(R.id.img_content_5);
            itemTitles[3] = (TextView) view.findViewById(R.id.txt_item_4);
            itemLayouts[4] = (LinearLayout) view.findViewById(R.id.layout_item_5);
            itemImages[4] = (AsyImageView) view.findViewById(R.id.img_content_6);
            itemTitles[4] = (TextView) view.findViewById(R.id.txt_item_5);
            itemLayouts[5] = (LinearLayout) view.findViewById(R.id.layout_item_6);
            itemImages[5] = (AsyImageView) view.findViewById(R.id.img_content_7);
            itemTitles[5] = (TextView) view.findViewById(R.id.txt_item_6);
            itemLayouts[6] = (LinearLayout) view.findViewById(R.id.layout_item_7);
            itemImages[6] = (AsyImageView) view.findViewById(R.id.img_content_8);
            itemTitles[6] = (TextView) view.findViewById(R.id.txt_item_7);
        }

        /**
         * Entry 0 gets the top background, the last entry the bottom one, and those between the
         * middle one. The edit variants are used while selecting.
         */
        public void updateItemBackgrounds(boolean isEdit) {
            getItemLayout(0).setBackgroundResource(
                    isEdit ? R.drawable.bg_app_item_top_edit
                            : R.drawable.bg_app_item_top);
            // itemCount is at least 2, so the bottom entry is never entry 0.
            getItemLayout(itemCount - 1).setBackgroundResource(
                    isEdit ? R.drawable.bg_app_item_bottom_edit
                            : R.drawable.bg_app_item_bottom);
            for (int i = 1; i < itemCount - 1; ++i) {
                getItemLayout(i).setBackgroundResource(
                        isEdit ? R.drawable.bg_app_item_middle_edit
                                : R.drawable.bg_app_item_middle);
            }
        }

        /**
         * Entry 0 uses the cover image even when the title row is shown. Example with itemCount 4:
         * entry 0 is the cover, 1 is slot 0, 2 is slot 1 and 3 is slot 6.
         */
        public AsyImageView getItemImage(int pos) {
            if (pos == 0) {
                return coverImage;
            } else if (pos == itemCount - 1) {
                return itemImages[6];
            } else {
                return itemImages[pos - 1];
            }
        }

        /**
         * Entry 0 is the cover or title row, the last entry is slot 6, and the rest are slot pos -
         * 1.
         */
        public View getItemLayout(int pos) {
            if (pos == 0) {
                return hasCover ? coverLayout : titleLayout;
            } else if (pos == itemCount - 1) {
                return itemLayouts[6];
            } else {
                return itemLayouts[pos - 1];
            }
        }

        /**
         * Uses the same mapping as getItemLayout, for titles.
         */
        public TextView getItemTitle(int pos) {
            if (pos == 0) {
                return hasCover ? coverTitle : titleView;
            } else if (pos == itemCount - 1) {
                return itemTitles[6];
            } else {
                return itemTitles[pos - 1];
            }
        }

        /**
         * Shows either the cover row or the title row. The summary must be non-null; a blank
         * summary hides the summary view, and any other is parsed into spans.
         */
        public void setCover(boolean cover, String summary) {
            this.hasCover = cover;
            coverLayout.setVisibility(cover ? View.VISIBLE : View.GONE);
            titleLayout.setVisibility(cover ? View.GONE : View.VISIBLE);
            // Only whitespace counts as empty.
            if (StringUtils.isEmptyOrNull(summary.trim())) {
                summaryView.setVisibility(View.GONE);
            } else {
                CharSequence builder = new SpannableStringParser()
                        .parse(ChatAdapter.this.context, summary, false);
                summaryView.setText(builder);
                summaryView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Clamps the count to 2 through 8, then hides unused middle slots from slot 5 downward and
         * shows slots 0 to itemCount - 3. Example: 4 hides slots 5, 4, 3 and 2 and shows 0 and 1,
         * so rows are entry 0, slots 0 and 1, and slot 6.
         */
        public void setItemCount(int size) {
            // Even one entry lays out as two, entry 0 and slot 6.
            size = Math.max(2, size);
            itemCount = Math.min(8, size);
            // Runs 8 - itemCount times, hiding slots from index 5 down.
            for (int i = 0; i < 8 - itemCount; i++) {
                itemLayouts[5 - i].setVisibility(View.GONE);
            }
            // Slot 6 is never changed here and always carries the last entry.
            for (int i = 0; i < itemCount - 2; i++) {
                itemLayouts[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holder for single app cards: text views, media, tips and the online-document controls.
     */
    class AppLinkViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private LinearLayout cardLayout;
        private RelativeLayout tipsLayout;
        private ImageView checkView;
        private TextView titleView;
        private TextView timeView;
        private AsyImageView mediaView;
        private TextView tipsView;
        private TextView subTitleView;
        private TextView summaryView;
        private TextView detailView;
        private View titlePlaceholder;
        private ImageView docIconView;
        private LinearLayout docStateLayout;
        private TextView agreeButton;
        private TextView rejectButton;
        private TextView remarkView;
        private TextView returnTipsView;

        /**
         * The card layout, layout_app_link, is what handleItemClick matches for opening the link.
         */
        public AppLinkViewHolder(View view) {
            super(view);
            rootView = view;
            cardLayout = (LinearLayout) view.findViewById(R.id.layout_app_link);
            tipsLayout = (RelativeLayout) view.findViewById(R.id.layout_tips);
            checkView = (ImageView) view.findViewById(R.id.img_check);
            titleView = (TextView) view.findViewById(R.id.txt_app_title);
            timeView = (TextView) view.findViewById(R.id.txt_app_time);
            mediaView = (AsyImageView) view.findViewById(R.id.img_app_media);
            tipsView = (TextView) view.findViewById(R.id.txt_app_tips);
            subTitleView = (TextView) view.findViewById(R.id.txt_app_subtitle);
            summaryView = (TextView) view.findViewById(R.id.txt_app_summary);
            detailView = (TextView) view.findViewById(R.id.txt_app_detail);
            titlePlaceholder = view.findViewById(R.id.view_title_placeholder);
            docIconView = (ImageView) view.findViewById(R.id.img_doc_icon);
            docStateLayout = (LinearLayout) view.findViewById(R.id.layout_doc_state);
            agreeButton = (TextView) view.findViewById(R.id.btn_doc_agree);
            rejectButton = (TextView) view.findViewById(R.id.btn_doc_reject);
            remarkView = (TextView) view.findViewById(R.id.txt_doc_remark);
            returnTipsView = (TextView) view.findViewById(R.id.txt_doc_return_tips);
        }

        /**
         * Switches between the edit and normal card backgrounds.
         */
        public void setEditing(boolean isEdit) {
            cardLayout.setBackgroundResource(isEdit ? R.drawable.bg_app_card_edit
                    : R.drawable.bg_app_card);
        }
    }

    /**
     * Holder for app URL cards; its root is layout_app_link, so taps follow the app link path in
     * handleItemClick.
     */
    class AppUrlViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout rootLayout;
        private TextView titleView;
        private TextView subTitleView;
        private TextView summaryView;

        /**
         * The subtitle reuses the txt_app_title id.
         */
        public AppUrlViewHolder(View view) {
            super(view);
            rootLayout = (LinearLayout) view.findViewById(R.id.layout_app_link);
            titleView = (TextView) view.findViewById(R.id.txt_app_url_title);
            subTitleView = (TextView) view.findViewById(R.id.txt_app_title);
            summaryView = (TextView) view.findViewById(R.id.txt_app_url_summary);
        }
    }

    /**
     * Holder for helper cards. Views are found with findViewOrNull, and the list of titles sits in
     * a nested RecyclerView with a fixed size.
     */
    class HelperViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView titleView;
        private TextView mobileView;
        private TextView mobileTitleView;
        private LinearLayout mobileLayout;
        private TextView qqView;
        private TextView qqTitleView;
        private LinearLayout qqLayout;
        private RecyclerView listView;
        private ImageView checkView;
        private SimpleStringAdapter listAdapter;

        /**
         * Builds the nested list adapter once per holder; bindHelper only replaces its items and
         * callbacks.
         */
        public HelperViewHolder(View view) {
            super(view);
            rootView = view;
            // findViewOrNull returns null for a missing id.
            titleView = (TextView) DisplayUtils.findViewOrNull(view, R.id.txt_helper_title);
            mobileView = (TextView) DisplayUtils.findViewOrNull(view, R.id.txt_helper_mobile);
            mobileTitleView = (TextView) DisplayUtils.findViewOrNull(view, R.id.txt_helper_mobile_title);
            mobileLayout = (LinearLayout) DisplayUtils.findViewOrNull(view, R.id.layout_helper_mobile);
            qqView = (TextView) DisplayUtils.findViewOrNull(view, R.id.txt_helper_qq);
            qqTitleView = (TextView) DisplayUtils.findViewOrNull(view, R.id.txt_helper_qq_title);
            qqLayout = (LinearLayout) DisplayUtils.findViewOrNull(view, R.id.layout_helper_qq);
            listView = (RecyclerView) DisplayUtils.findViewOrNull(view, R.id.list_helper);
            // A vertical LinearLayoutManager for the title list.
            listView
                    .setLayoutManager(new LinearLayoutManager(
                            ChatAdapter.this.context, LinearLayoutManager.VERTICAL,
                            false));
            listView.setHasFixedSize(true);
            checkView = (ImageView) DisplayUtils.findViewOrNull(view, R.id.img_check);
            // Starts with no items; bindHelper supplies them.
            listAdapter = new SimpleStringAdapter(ChatAdapter.this.context,
                    null);
            listView.setAdapter(listAdapter);
        }

        /**
         * Passes selection mode to the nested list, which changes its row look.
         */
        public void setItemsHighlighted(boolean isHighlighted) {
            listAdapter.setHighlighted(isHighlighted);
        }
    }

    /**
     * Holder for email cards with a check area.
     */
    class EmailViewHolder extends RecyclerView.ViewHolder {

        ImageView checkView;
        View checkLayout;
        LinearLayout emailLayout;
        TextView titleView;
        TextView senderView;
        TextView actionView;

        public EmailViewHolder(View view) {
            super(view);
            checkView = (ImageView) view.findViewById(R.id.img_check);
            checkLayout = view.findViewById(R.id.layout_email_check);
            emailLayout = (LinearLayout) view.findViewById(R.id.layout_email);
            titleView = (TextView) view.findViewById(R.id.txt_email_title);
            senderView = (TextView) view.findViewById(R.id.txt_email_sender);
            actionView = (TextView) view.findViewById(R.id.txt_email_action);
        }

        /**
         * Switches between the edit and normal card backgrounds.
         */
        public void setEditMode(boolean isEdit) {
            emailLayout.setBackgroundResource(isEdit ? R.drawable.bg_app_card_edit
                    : R.drawable.bg_app_card);
        }

    }

    /**
     * Holder for file, network-disk and online-document rows: icon, name, size, status, a progress
     * bar and source label, and up to three document buttons.
     */
    class FileViewHolder extends MViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView sizeView;
        BarChart progressChart;
        RelativeLayout progressLayout;
        TextView stateView;
        LinearLayout contentLayout;
        LinearLayout sourceLayout;
        ImageView sourceIconView;
        TextView sourceNameView;
        LinearLayout docButtonLayout;
        TextView firstDocButton;
        TextView secondDocButton;
        TextView thirdDocButton;
        View firstDocDivider;
        View secondDocDivider;
        LinearLayout swipeArea;
        LinearLayout swipeContent;

        /**
         * The file card, layout_file, takes clicks and long clicks.
         */
        public FileViewHolder(View view, boolean isMine) {
            super(view, isMine);
            iconView = (ImageView) view.findViewById(R.id.img_file_icon);
            nameView = (TextView) view.findViewById(R.id.txt_file_name);
            sizeView = (TextView) view.findViewById(R.id.txt_file_size);
            progressChart = (BarChart) view.findViewById(R.id.chart_file_progress);
            progressLayout = (RelativeLayout) view.findViewById(R.id.layout_file_progress);
            stateView = (TextView) view.findViewById(R.id.txt_file_state);
            contentLayout = (LinearLayout) view.findViewById(R.id.layout_file);
            sourceLayout = (LinearLayout) view.findViewById(R.id.layout_file_source);
            sourceIconView = (ImageView) view.findViewById(R.id.img_file_source);
            sourceNameView = (TextView) view.findViewById(R.id.txt_file_source);
            docButtonLayout = (LinearLayout) view.findViewById(R.id.layout_doc_actions);

            firstDocButton = (TextView) view.findViewById(R.id.btn_doc_action_1);
            secondDocButton = (TextView) view.findViewById(R.id.btn_doc_action_2);
            thirdDocButton = (TextView) view.findViewById(R.id.btn_doc_action_3);

            firstDocDivider = view.findViewById(R.id.divider_doc_action_2);
            secondDocDivider = view.findViewById(R.id.divider_doc_action_3);
            if (!isMine) {
                swipeArea = (LinearLayout) view.findViewById(R.id.layout_swipe_area);
                swipeContent = (LinearLayout) view.findViewById(R.id.layout_swipe_content);
            }
            // The progress chart gets two series, green with value 1 and gray with value 0;
            // bindFile then sets the percent.
            List list = new ArrayList<>();
            list.add(new Pair(Color.rgb(60, 186, 54), 1L));
            list.add(new Pair(Color.rgb(204, 204, 204), 0L));
            progressChart.setData(list);
            contentLayout.setOnClickListener(ChatAdapter.this);
            contentLayout.setOnLongClickListener(ChatAdapter.this);
        }

        /**
         * Selection-mode state picks plain or _active file backgrounds, left or right.
         */
        @Override
        void updateBackground(boolean selecting) {
            int bgId = mine ? (selecting ? R.drawable.bg_chat_file_right
                    : R.drawable.bg_chat_file_right_active)
                    : (selecting ? R.drawable.bg_chat_file_left
                    : R.drawable.bg_chat_file_left_active);
            contentLayout.setBackgroundResource(bgId);
        }

    }

    /**
     * Holder for call records, built on TextViewHolder's views with its own call layout and swipe
     * fields.
     */
    class CallViewHolder extends TextViewHolder {
        LinearLayout callLayout;
        ImageView callIcon;
        LinearLayout callSwipeArea;
        LinearLayout callSwipeContent;

        public CallViewHolder(View view, boolean isMine) {
            super(view, isMine);
            callLayout = (LinearLayout) view.findViewById(R.id.layout_call);
            callIcon = (ImageView) view.findViewById(R.id.img_icon);
            if (!isMine) {
                callSwipeArea = (LinearLayout) view.findViewById(R.id.layout_swipe_area);
                callSwipeContent = (LinearLayout) view.findViewById(R.id.layout_swipe_content);
            }
            // The content view gets no click action or click handling, so taps go to the call
            // layout.
            ClickObserver.setClickAction(contentView, null);
            contentView.setClickable(false);
            contentView.setLongClickable(false);

            callLayout.setOnLongClickListener(ChatAdapter.this);
            callLayout.setOnClickListener(ChatAdapter.this);
        }

        /**
         * Paints the call layout with the same bubble choice as the other rows.
         */
        @Override
        void updateBackground(boolean selecting) {
            int bgId = mine ? (selecting ? R.drawable.bg_chat_bubble_right
                    : R.drawable.bg_chat_bubble_right_active)
                    : (selecting ? R.drawable.bg_chat_bubble_left
                    : R.drawable.bg_chat_bubble_left_active);
            callLayout.setBackgroundResource(bgId);
        }

    }
}
