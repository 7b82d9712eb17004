/*
 * Runs the screen of one chat session. load fetches a window of messages by id from the message
 * model, convertMessages turns them into ChatMsgInfo rows for a ChatAdapter in a RecyclerView, and
 * loadHistory widens the window by up to 20 ids when the list reaches its end or the user pulls to
 * refresh. Methods marked NotificationHandler keep the rows current as messages arrive, send,
 * fail, are revoked, deleted or downloaded; NotificationCenter.clearHandlers in onDestroy ends
 * that. The bottom area switches between keyboard, voice button, expression pager and more panel,
 * one flag each, and each show method closes the others before opening its own. The input keeps
 * @-mention ranges in atRanges in step with every edit, and onPause saves text, reply and mentions
 * as a draft that initDraft restores; several statics, such as the edit text, the list view and
 * the audio player, are shared with other classes and overwritten by each new chat screen.
 */
package im.xinda.youdu.ui.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.R;
import im.xinda.youdu.ui.adapter.ChatAdapter;
import im.xinda.youdu.ui.adapter.ExpressPagerAdapter;
import im.xinda.youdu.ui.dialog.DialogButtonClick;
import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.ui.fragment.ChatPhotoFragment;
import app.chat.view.AppNavigator;
import app.chat.view.PermissionHelper;
import im.xinda.youdu.ui.utils.ChatActionHandler;
import im.xinda.youdu.sdk.presenter.KeyboardPresenter;
import im.xinda.youdu.sdk.item.AtMsgInfo;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.item.CommonConfig;
import im.xinda.youdu.sdk.item.CustomChatMenuItem;
import im.xinda.youdu.sdk.item.IChatMenuItem;
import im.xinda.youdu.sdk.item.PoiInfo;
import im.xinda.youdu.sdk.item.UIFileInfo;
import im.xinda.youdu.sdk.item.UIImageInfo;
import im.xinda.youdu.sdk.item.UIReferenceInfo;
import im.xinda.youdu.sdk.item.UIVideoInfo;
import im.xinda.youdu.sdk.item.YDChatMenuItem;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.loader.AttachmentDownloader;
import im.xinda.youdu.sdk.loader.ChatMediaPlayer;
import im.xinda.youdu.sdk.loader.ChatPhotoFragmentLoaderHelper;
import im.xinda.youdu.sdk.loader.ImageInfoLoader;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.loader.LoaderHelper;
import im.xinda.youdu.sdk.loader.LoaderHelperDefaults;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.service.DelegateService;
import im.xinda.youdu.sdk.utils.AudioPlayRecorder;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.Image;
import im.xinda.youdu.sdk.utils.SpannableStringParser;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.ui.utils.ViewAnimations;
import im.xinda.youdu.ui.widget.AsyImageView;
import im.xinda.youdu.ui.widget.GuidePoint;
import im.xinda.youdu.ui.widget.MoreView;
import notification.MessageNotifier;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The screen is its own click and touch listener: onClick and onTouch dispatch on the id of the
 * view that was hit.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	static long lastActionTime;
	/**
	 * Static so other classes reach the input through this class; each chat screen's findViewsId
	 * overwrites it with its own view.
	 */
	public static EditText chatEditText;
	/**
	 * Static like the input; findViewsId of the newest chat screen sets it, and scrolling,
	 * highlighting and measuring all go through it.
	 */
	public static RecyclerView messageListView;
	/**
	 * The player that voice rows play through. loadDataAndBindListeners sets it, and releasePlayer
	 * clears it only while it is still this screen's ownPlayer.
	 */
	public static ChatMediaPlayer audioPlayer;
	/**
	 * While true, the TextWatcher's onTextChanged does nothing, so edits this class makes itself
	 * (span rewrites, mention removal, draft restore) are not taken for typing.
	 */
	public static boolean suppressTextWatcher;
	/**
	 * While true, a typed "@" does not open the member selector and multi-character insertions are
	 * not parsed for expressions; addAtMember sets it around its own insert.
	 */
	public static boolean ignoreAtInsert;
	static int headerViewCount = 0;
	static int footerViewCount = 10;
	/**
	 * Set by load from sessionInfo.isSession().
	 */
	public static boolean isSessionChat = false;
	/**
	 * Read from KeyboardPresenter once, when the class is loaded. While true, openKeyBoard
	 * switches the window to ADJUST_RESIZE and showMorePage opens its panel after a delay;
	 * closeKeyBoard clears it.
	 */
	public static boolean inputMethodChanged = KeyboardPresenter.getInputMethodChanged();
	/** File names for a photo being taken; the camera screen writes to them and the result is read back. */
	public static String albumFileName;
	public static String cameraName;
	private static String cacheImgPath;
	private static boolean showChatIcon;
	/** Set while a share is under way, so the chat opened for it knows. */
	public static boolean onShare;
	/**
	 * loadLatestImage asks the album for the newest image after this time, so the bar only offers
	 * a newer picture.
	 */
	public static long lastImageTimeSec;
	private static boolean atMemberAdding;
	private static boolean showMemberName = true;
	/**
	 * Filled once by the static block; keys "0" to "5", so a stored key of "3" maps to
	 * chatBackground3.
	 */
	private static final HashMap<String, Integer> BACKGROUND_MAP = new HashMap<>();

	static {
		// The default backgrounds under the keys DefaultBackgroundActivity stores, "0" to "5".
		int[] backgrounds = {R.drawable.chatBackground0, R.drawable.chatBackground1, R.drawable.chatBackground2,
				R.drawable.chatBackground3, R.drawable.chatBackground4, R.drawable.chatBackground5};
		for (int i = 0; i < backgrounds.length; i++) {
			BACKGROUND_MAP.put(String.valueOf(i), backgrounds[i]);
		}
	}

	/** The statics as the program's callers name them (ChatActivity.Companion.x() in Kotlin and Java). */
	public static final class Companion {
		private Companion() {
		}

		public static ChatMediaPlayer getMediaPlayer() {
			return audioPlayer;
		}

		public static boolean isShowMemberName() {
			return showMemberName;
		}

		public static void setInputMethodChanged(boolean changed) {
			inputMethodChanged = changed;
		}

		/**
		 * Also sets ignoreAtInsert, so while a member is being added from elsewhere a typed "@"
		 * does not open the selector again.
		 */
		public static void setAtMemberAdding(boolean adding) {
			atMemberAdding = adding;
			ignoreAtInsert = adding;
		}

		public static String getAlbumFileName() {
			return albumFileName;
		}

		public static void setAlbumFileName(String name) {
			albumFileName = name;
		}
	}

	public static String getAlbumFileName() {
		return albumFileName;
	}

	public static void setAlbumFileName(String name) {
		albumFileName = name;
	}

	public static String getCacheImgPath() {
		return cacheImgPath;
	}

	public static void setCacheImgPath(String path) {
		cacheImgPath = path;
	}

	public static void setShowChatIcon(boolean show) {
		showChatIcon = show;
	}

	/** Chat background styles by key, to their drawable ids. */
	public static HashMap<String, Integer> backgroundMap() {
		return BACKGROUND_MAP;
	}
	
	/**
	 * The activity itself as a Context, so the anonymous classes below can pass it on without
	 * naming the outer instance.
	 */
	Context context = this;
	/**
	 * Made during construction on the UI thread, so all the runnables posted to it (delays,
	 * progress, record timeout) run on the main looper.
	 */
	Handler handler = new Handler();
	/**
	 * The session on screen. It is replaced when a multi-person session is created, by
	 * CREATE_MULTIPLE_SESSION_SUCCESS or by request 6 returning "create".
	 */
	public String sessionId;
	/**
	 * The message to jump to, stored offset by 19, or -1 for none; while it is set, taps on the
	 * input and buttons first reload the newest messages.
	 */
	public long targetMsgIdRequest;
	public SpannableStringBuilder chatTitleText;
	
	/**
	 * message views
	 */
	SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayoutManager layoutManager;
	
	/**
	 * The adapter's row list: bindListView hands it to a new ChatAdapter and updateMsgInfos and
	 * measureBottomViewHeight read it back, so adapter positions index it directly.
	 */
	List msgList;
	private List tempMsgList = new ArrayList<>();
	private List tempMsgIdList = new ArrayList<>();
	private List tempAtList = new ArrayList<>();
	
	ChatAdapter chatAdapter;
	
	/**
	 * The lowest id this screen loads from: load sets it to the larger of the locally stored first
	 * id and the session's own first id.
	 */
	private long firstMsgId;
	/**
	 * With maxMsgId it bounds the ids of the loaded window; loadHistory grows it downward and
	 * maxMsgId upward, each by up to 20.
	 */
	long minMsgId;
	long maxMsgId;
	SessionInfo sessionInfo;
	/**
	 * Send ids of messages handed to resend; addNewMsg matches a returning message against them,
	 * updates that row instead of adding one, and removes the id.
	 */
	private List resendIds;
	/**
	 * Voice message ids noted read by addReadMsg, without duplicates; onDestroy pushes them to the
	 * server in one call.
	 */
	private List readMsgIds;
	/**
	 * False while a load is pending; each load's callback sets it back, so only one load runs at a
	 * time.
	 */
	boolean canLoadHistory;
	/**
	 * Set once no older message can be loaded; pull to refresh is turned off with it.
	 */
	boolean reachedOldest;
	/**
	 * Set when the loaded window reaches the session's newest id; later scrolls to the end load
	 * nothing more.
	 */
	boolean reachedNewest;
	/**
	 * The id being jumped to in the current load, derived from targetMsgIdRequest, or -1;
	 * bindListView scrolls to its row.
	 */
	long targetMsgId;
	/** The message last jumped to from outside the list (search, link). */
	long anchorMsgId;
	/**
	 * Set when a message arrives while the screen is locked, so onResume scrolls to the bottom;
	 * while set, no new-message tip is shown either.
	 */
	boolean isScrollingToBottom;
	private long currentGid;
	private boolean loadingHistory;
	
	ImageButton addButton;
	Button sendButton;
	private RelativeLayout containLayout;
	RelativeLayout keyboardBackground;
	
	/**
	 * bottom view
	 */
	TextView voiceTextView;
	private ImageButton keyboardButton;
	private ImageButton voiceButton;
	private ImageButton smileButton;
	
	/**
	 * express view
	 */
	private ViewPager expressPager;
	private LinearLayout moreGrid;
	/** The receipt switch of the more panel: its label turns this session's receipt mode on or off. */
	private MoreView receiptMoreView;
	
	/**
	 * more view
	 */
	private RelativeLayout moreBar;
	GuidePoint expressPoint;
	private Button repostButton;
	private Button deleteButton;
	
	/**
	 * bottom board
	 */
	private RelativeLayout bottomToolBar;
	private LinearLayout bottomBarLayout;
	private LinearLayout inputTextLayout;
	private LinearLayout chatInputLayout;
	private LinearLayout chatMoreLayout;
	
	private boolean sessionDeleted;
	private boolean userDeleted;

	private RelativeLayout newMsgFloatLayout;
	private TextView newMsgFloatText;
	private LinearLayout unreadFloatLayout;
	private TextView unreadFloatText;
	private LinearLayout locationFloatLayout;
	private TextView locationFloatText;
	
	/**
	 * photo view
	 */
	private FrameLayout photoContainer;
	private FrameLayout photoBackground;
	private ChatPhotoFragment photoFragment;
	private boolean photoFragmentAdded;
	
	VoiceRecordDialog voiceRecordDialog;
	/**
	 * True from a successful startRecord until stopRecord; level updates from the recorder are
	 * shown only while it holds.
	 */
	private boolean isRecording = false;
	/** A finger is on the voice button: only then does the microphone's grant start recording. */
	private boolean voiceHeld;
	/**
	 * Start time of the current clip; stopRecord measures the clip's length from it.
	 */
	long recordStartTime;
	/**
	 * Clips are sent only between minRecordMillis and maxRecordMillis, 1000 and 60000 ms; the
	 * timeout runnable fires at the upper bound.
	 */
	int maxRecordMillis = 60000;
	int minRecordMillis = 1000;
	private long recordStopTime;
	/**
	 * startRecord refuses to record when this could not be created; the recording itself goes
	 * through audioRecorder.
	 */
	MediaRecorder mediaRecorder;
	/** Records voice messages in the core's audio format, as the player reads them. */
	AudioPlayRecorder audioRecorder;
	/** The player this screen made: a chat screen opened in its place makes the static one anew, which this one's close leaves. */
	private ChatMediaPlayer ownPlayer;
	/** The chat screen whose loader helper the rows' pictures (Flag.CHAT) use: only its close drops it. */
	private static ChatActivity chatImageOwner;
	/**
	 * File name of the clip being recorded, a millisecond timestamp with ".amr", under the
	 * account's audio directory.
	 */
	String recordFileName;
	
	/**
	 * The user's setting, read once in prepareContent.
	 */
	boolean autoDownloadImage;
	/**
	 * One flag per bottom state; each show method consults them to close what is open before
	 * opening its own panel.
	 */
	private boolean keyboardShown;
	private boolean voiceTextShown;
	private boolean morePageShown;
	private boolean expressShown;
	/**
	 * hasUnreadFloat and hasAtFloat say whether the unread and mention floats still apply; the
	 * Shown flags below track whether each float is on screen for its animations.
	 */
	private boolean hasUnreadFloat;
	private boolean hasAtFloat;
	private boolean locationFloatShown;
	private boolean newMsgFloatShown;
	private boolean unreadFloatShown;
	/**
	 * Id of the message in the new-message tip; hideNewMsgOnScroll hides the tip once the list
	 * shows that id.
	 */
	private long newMsgBoundary;
	/**
	 * When the current tip expires. showTip drops a new tip while more than one second of the
	 * current one remains.
	 */
	long newMsgDeadline;
	
	private LinearLayout latestLayout;
	private boolean latestBarShown;
	AsyImageView latestImageView;
	TextView replyTextView;
	/**
	 * The message the draft replies to, or null; send adds its author to the mentions, and onPause
	 * saves it with the draft.
	 */
	private UIReferenceInfo replyInfo;
	/**
	 * Pairs of message id and whether it is a reply, for unread messages that mention or reply to
	 * the user, sorted newest first; the location float jumps to the first.
	 */
	private List atMsgPairs;
	private List atRanges = new ArrayList<>();
	
	/**
	 * key board vars
	 */
	private int keyboardHeight;
	/**
	 * Height of containLayout when the keyboard opens; closeKeyBoard subtracts the height at
	 * closing from it to measure the keyboard.
	 */
	private int keyboardBaseHeight;
	
	/**
	 * Send id of the row to flash after scrollToMessage, compared with the rows' view ids; -1 when
	 * none.
	 */
	int highlightViewId = -1;
	long highlightDefault = -1L;
	
	/**
	 * Time of the last upload progress update, used to throttle updates to one a second.
	 */
	long lastSwipeTime = 0L;
	/**
	 * Time of the last download progress update, used to throttle updates to one every 20 ms.
	 */
	long lastDownloadTime = 0L;
	
	/**
	 * Bottom padding of the list; setBottomSpaceView fixes it on its first nonzero measurement and
	 * afterwards lets it only shrink.
	 */
	private int bottomSpaceHeight = 0;
	private boolean bottomSpaceFixed = false;
	
	long noMoreHistoryRunnableFlag = 0L;
	
	@Override
	public String getTag() {
		return "ChatActivity";
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_chat;
	}

	@Override
	public boolean handleIntent(Intent intent) {
		// Without a session there is nothing to show.
		return intent.getExtras() == null || intent.getStringExtra("sessionId") == null;
	}

	/**
	 * The chat is opened with CLEAR_TOP and SINGLE_TOP, so another chat opened over this one
	 * arrives here: it starts afresh with its own session, and a message of this session is
	 * scrolled to.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String newSessionId = intent.getStringExtra("sessionId");
		if (newSessionId == null) {
			return;
		}
		if (!newSessionId.equals(sessionId)) {
			// A different session: this screen finishes and the intent starts a fresh one, since
			// every field here belongs to the old session.
			finish();
			startActivity(intent);
		} else if (intent.hasExtra("msgId")) {
			// scrollToMessage reloads the window around the message when its row is not loaded.
			scrollToMessage(intent.getLongExtra("msgId", -1L));
		}
	}

	/**
	 * Resets per-session state before anything reads it; initSetting calls it first.
	 */
	private void prepareContent() {
		// Tells listeners that a chat screen is opening.
		NotificationCenter.post("ON_CHAT", new Object[0]);
		
		canLoadHistory = true;
		currentGid = YDLoginModel.getGid();
		
		autoDownloadImage = YDApiClient.INSTANCE.getModelManager().getSettingModel().isAutoDownloadImage();
		// An empty list until load's callback replaces it, so handlers that walk msgList never see
		// null.
		msgList = new ArrayList();
	}

	@Override
	public void initSetting(ToolbarConfig config) {
		prepareContent();
		/**
		 * session data get
		 */
		Bundle extras = getIntent().getExtras();
		sessionId = extras.getString("sessionId");
		initialTextContent = extras.getString("textContent");
		targetMsgIdRequest = extras.getLong("msgId", -1L);
		// -1 is the "no target" value, so only a real id is offset.
		if (targetMsgIdRequest != -1L) {
			// The requested id is kept offset by 19. load() subtracts 19 again and scrollToMessage
			// adds it back; -1 always means no target. Example: msgId 500 is stored as 519, and
			// load() targets 500.
			targetMsgIdRequest += 19L;
		}
		config.navigationIcon = NavigationIcon.BACK;
	}
	
	@Override
	public void findViewsId() {
		load();
		containLayout = (RelativeLayout) findViewById(R.id.contain_ll);
		keyboardBackground = (RelativeLayout) findViewById(R.id.chat_keyboard_background_fl);
		
		voiceButton = (ImageButton) findViewById(R.id.chat_voice);
		addButton = (ImageButton) findViewById(R.id.chat_add);
		smileButton = (ImageButton) findViewById(R.id.chat_smile);
		keyboardButton = (ImageButton) findViewById(R.id.chat_keyboard);
		chatEditText = (EditText) findViewById(R.id.chat_edittext);
		voiceTextView = (TextView) findViewById(R.id.chat_voice_textview);
		bottomToolBar = (RelativeLayout) findViewById(R.id.chat_bottom_bar_tool);
		sendButton = (Button) findViewById(R.id.chat_send);
		expressPager = (ViewPager) findViewById(R.id.express_viewpager);
		expressPoint = (GuidePoint) findViewById(R.id.chat_express_point);
		moreGrid = (LinearLayout) findViewById(R.id.more_grid);
		moreBar = (RelativeLayout) findViewById(R.id.chat_bottom_bar_more);
		messageListView = (RecyclerView)findViewById(R.id.chat_listview);
		layoutManager = new LinearLayoutManager(this);
		// New rows and a shrinking list keep the newest message at the bottom.
		layoutManager.setStackFromEnd(true);
		messageListView.setLayoutManager(layoutManager);
		photoContainer = (FrameLayout) findViewById(R.id.chat_frgment_contain);
		photoBackground = (FrameLayout) findViewById(R.id.chat_frgment_bg);
		bottomBarLayout = (LinearLayout) findViewById(R.id.chat_bottom_bar);
		unreadFloatLayout = (LinearLayout) findViewById(R.id.unread_float_ll);
		unreadFloatText = (TextView) findViewById(R.id.unread_float_textivew);
		locationFloatLayout = (LinearLayout) findViewById(R.id.location_float_ll);
		locationFloatText = (TextView) findViewById(R.id.location_float_textivew);
		newMsgFloatLayout = (RelativeLayout) findViewById(R.id.new_msg_float_rl);
		newMsgFloatText = (TextView) findViewById(R.id.new_msg_float_textivew);
		latestLayout = (LinearLayout) findViewById(R.id.chat_lastest_ll);
		latestImageView = (AsyImageView)findViewById(R.id.chat_lastest_imageview);
		replyTextView = (TextView) findViewById(R.id.chat_reply_textview);
		inputTextLayout = (LinearLayout) findViewById(R.id.input_text_ll);
		chatInputLayout = (LinearLayout) findViewById(R.id.chat_input_ll);
		chatMoreLayout = (LinearLayout) findViewById(R.id.chat_more_ll);
		repostButton = (Button) findViewById(R.id.chat_repost_button);
		deleteButton = (Button) findViewById(R.id.chat_delete_button);
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.logo_blue));
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
			    // A refresh while loading is ignored; loadHistory(false) loads older messages.
			    if (!loadingHistory) {					
					loadHistory(false);
				}
				// When loadHistory showed no progress bar (nothing to load, or an unread tip
				// pending), the spinner the pull started is stopped.
				if (!progressShowing) {
					stopProgressbar();
				}
			}
		});
	}
	
	@Override
	public void loadDataAndBindListeners() {
		voiceButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		smileButton.setOnClickListener(this);
		keyboardButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		voiceTextView.setOnTouchListener(this);
		bottomBarLayout.setOnClickListener(this);
		unreadFloatLayout.setOnClickListener(this);
		locationFloatLayout.setOnClickListener(this);
		newMsgFloatLayout.setOnClickListener(this);
		repostButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		chatEditText.setOnTouchListener(this);
		chatEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter sends only while the keyboard is open; otherwise the key goes on to the
				// edit text.
				if (keyboardShown && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					send();
					return true;
				}
				return false;
			}
		});
		latestImageView.setOnClickListener(this);
		chatEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!suppressTextWatcher) {				
					// An insertion. deleteExpressionAt returns false when it fell inside a
					// mention, which it then removes again; a single "@" typed freely opens the
					// member selector, whose pick comes back as request 8.
					if (count > 0) {
						if (deleteExpressionAt(start, count) && !ignoreAtInsert
								&& "@".equals(s.subSequence(start, start + count).toString())) {
							AppNavigator.openSessionMemberSelectorDefault(context, sessionId, getString(R.string.chat_at_member), false, 8);
						}
					} else if (before > 0) {
						deleteAtRange(start, before);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty input shows the add button, any text the send button.
				if (s.length() == 0) {
					showAddButton();
				} else {
					showSendButton();
				}
			}
		});
		
		expressPager.setAdapter(new ExpressPagerAdapter(this, YDApiClient.INSTANCE.getModelManager().getCollectionModel().getStickerInfos()));
		// One dot per sticker page; the page listener moves the current dot.
		expressPoint.setSize(expressPager.getAdapter().getCount());
		expressPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				expressPoint.setCurrentItem(position);
				expressPoint.invalidate();
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		// Album, capture (a photo or a video) and file, each a MoreView that starts its own picker
		// (the results come back as requests 2, 1 or 16, and 3), the location (kChooseLocationClick)
		// and the audio or video call.
		int[] icons = {R.drawable.tab_add_photo_icon, R.drawable.tab_add_camera_icon, R.drawable.tab_add_file_icon, R.drawable.ico_map_location, R.drawable.ic_call_video};
		int[] texts = {R.string.album, R.string.capture, R.string.file, R.string.location, R.string.audio_video_call};
		// Each entry takes an equal share of the row through its layout weight of 1; its tag
		// carries its label.
		for (int i = 0; i < icons.length; i++) {
			MoreView moreView = new MoreView(this, 0, 0);
			moreView.setImageDrawable(getResources().getDrawable(icons[i]));
			moreView.setTag(getString(texts[i]));
			moreGrid.addView(moreView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		receiptMoreView = new MoreView(this, 0, 0);
		receiptMoreView.setImageDrawable(getResources().getDrawable(R.drawable.receipt_progress_12));
		// The receipt entry's label depends on whether this session already sends with receipts.
		showReceiptMode(YDApiClient.INSTANCE.getModelManager().getSettingModel().isReceiptSession(sessionId));
		moreGrid.addView(receiptMoreView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		
		// 绑定适配器
		bindListView();
		// 语音播放对象
		audioPlayer = ownPlayer = new ChatMediaPlayer(this);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the recorder works with the screen off.
		audioRecorder = new AudioPlayRecorder(pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AudioRecThread"));
		audioPlayer.setAudioRecThread(audioRecorder);
		// A failure to create the recorder is only logged; startRecord then shows a hint instead
		// of recording.
		try {			
			mediaRecorder = new MediaRecorder();
		} catch (Exception e) {
			Logger.error(e);
		}
	
		voiceRecordDialog = new VoiceRecordDialog(this);
	}

	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void initSecondaryIfOvermuch() {
        readMsgIds = new ArrayList();
        resendIds = new ArrayList();
		
		// The window is not resized for the keyboard; panels of keyboardHeight take its place
		// below the input.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		
		keyboardHeight = KeyboardPresenter.getHeight();
		// 0 means no height has been saved yet, so 250 dp is used.
		if (keyboardHeight == 0) {			
			keyboardHeight = DisplayUtils.dpToPx(context, 250.0F);
		}
		setBottomViewToKeyboardHeight();
		
		// initDraft, initUnreadState and initAtMessages read sessionInfo and firstMsgId, which
		// load has set in findViewsId.
		initDraft();
		initUnreadState();
		initAtMessages();
		markSessionRead();
		// Storage permission for images and files; the shared callback ignores its grant (request
		// 1).
		PermissionHelper.requestPermissions(permissionCallback, PermissionHelper.STORAGE_PERMISSIONS, 1, true);
	}
	
	/**
	 * 草稿
	 */
	private String initialTextContent;
	/**
	 * When set, onResume scrolls to the bottom 200 ms later and clears it.
	 */
	private boolean needsRefreshOnResume;
    /**
     * Restores the saved draft: the reply it quotes, its mention ranges and its text with mentions
     * and expressions as spans.
     */
    private void initDraft() {
		JSONObject reply = YDApiClient.INSTANCE.getModelManager().getSessionModel().findDraftReference(sessionId);
		// An empty reference object means the draft had no reply.
		if (reply != null && reply.size() > 0) {
			replyInfo = JSON.toJavaObject(reply, UIReferenceInfo.class);
			// The reply is shown behind an opening quote mark and parsed for expressions, the same
			// way addReply shows it.
			String replyString = "“" + replyInfo.getContent();
			SpannableStringBuilder sb = new SpannableStringBuilder(replyString);
			new SpannableStringParser().parse(context, replyString, sb);
			replyTextView.setText(sb);
			replyTextView.setVisibility(View.VISIBLE);
		}
		
		JSONArray atList = YDApiClient.INSTANCE.getModelManager().getSessionModel().findDraftAtList(sessionId);
		atRanges.clear();
		if (atList != null) {
			for (int i = 0; i < atList.size(); i++) {
				AtMsgInfo at = AtMsgInfo.valueOf(atList.getJSONObject(i));
				if (at != null) {
					atRanges.add(at);
				}
			}
		}
		
		String text = YDApiClient.INSTANCE.getModelManager().getSessionModel().findDraftString(sessionId);
		// A draft of only "@" is set with the watcher off, so restoring it does not open the
		// member selector.
		if (text.equals("@")) {
			suppressTextWatcher = true;
			chatEditText.setText(text);
			suppressTextWatcher = false;
		} else if (text.length() > 0) {
			// Each mention range is rewritten with its name. Example: a mention of Ann at 0 has
			// count 5 ("@Ann ") and name "@Ann", so the replace covers 0 to 4 and keeps the
			// trailing space.
			if (atRanges.size() > 0) {
				suppressTextWatcher = true;
				chatEditText.setText(text);
				highlightExpressions(text, 0);
				for (int i = 0; i < atRanges.size(); i++) {
					int start = ((AtMsgInfo)atRanges.get(i)).getStart();
					int end = start + ((AtMsgInfo)atRanges.get(i)).getCount();
					String name = ((AtMsgInfo)atRanges.get(i)).getName();
					SpannableStringBuilder sb = new SpannableStringBuilder(name);
					chatEditText.getEditableText().replace(start, end - 1, sb);
				}
				suppressTextWatcher = false;
			} else {				
				chatEditText.setText(text);
			}
			chatEditText.setSelection(text.length());
		}
		// A restored draft means the screen scrolls to the bottom on resume.
		needsRefreshOnResume = text.length() > 0 ? true : false;
	}
	
	private long deletedMaxMsgId;
	boolean deletedSessionPulled;
	/**
	 * Looks for this session among the deleted-session entries: deletedMaxMsgId takes the entry's
	 * maxMsgId and deletedSessionPulled its "unpulled" flag, when present.
	 */
	private void loadDeletedSessionState() {
		List<JSONObject> sessions = YDApiClient.INSTANCE.getModelManager().getCollectionModel().getDeletedSessionIds();
		for (JSONObject session : sessions) {
			String sessionIds = session.getString("sessionId");
			if (sessionIds.equals(sessionId)) {
				deletedMaxMsgId = session.getLongValue("maxMsgId");
				if (session.getBoolean("unpulled") != null) {					
					deletedSessionPulled = session.getBoolean("unpulled");
				}
				break;
			}
		}
	}
	
	private long lastReadBoundary;
	/**
	 * Example: last read 90 and newest 100 give "10 unread"; lastReadBoundary is never below
	 * firstMsgId, so ids before the first loadable one do not count.
	 */
	private void initUnreadState() {
		hasUnreadFloat = false;
		lastReadBoundary = Math.max(firstMsgId, sessionInfo.getLastReadMsgId());
		int unread = (int) (sessionInfo.getMaxMsgId() - sessionInfo.getLastReadMsgId());
		if (unread > 0) {
			unreadFloatText.setText("还有" + unread + "条未读消息");
			hasUnreadFloat = true;
		}
	}
	
	/**
	 * 初始化at列表
	 */
	private void initAtMessages() {
		hasAtFloat = false;
		HashMap atMsgMaps = YDApiClient.INSTANCE.getModelManager().getMsgModel().getAtMsgList();
		if (atMsgMaps.get(sessionId) != null) {
			// The model's value for a session pairs the mention ids (first) with the reply ids
			// (second).
			List replyList = (List) ((Pair) atMsgMaps.get(sessionId)).second;
			atMsgPairs = new ArrayList();
			if (replyList != null) {				
				for (int j = 0; j < replyList.size(); j++) {
					if ((long)replyList.get(j) > sessionInfo.getLastReadMsgId()) {
						boolean exists = false;
						for (int k = 0; k < atMsgPairs.size(); k++) {
							if (((Pair)atMsgPairs.get(k)).first.equals(replyList.get(j))) {
								exists = true;
								break;
							}
						}
						if (!exists) {
							atMsgPairs.add(new Pair<>(replyList.get(j), true));
						}
					}
				}
			}
			List atList = (List) ((Pair) atMsgMaps.get(sessionId)).first;
			if (atList != null) {				
				for (int i = 0; i < atList.size(); i++) {				
					if ((long)atList.get(i) > sessionInfo.getLastReadMsgId()) {
						boolean exists = false;
						for (int k = 0; k < atMsgPairs.size(); k++) {
							if (((Pair)atMsgPairs.get(k)).first.equals(atList.get(i))) {
								exists = true;
								break;
							}
						}
						if (!exists) {
							atMsgPairs.add(new Pair<>(atList.get(i), false));
						}
					}
				}
			}
			
			sortAtList();
			if (atMsgPairs.size() > 0) {
				// The float's text follows the newest entry: reply or mention.
				boolean isReply = (boolean)((Pair)atMsgPairs.get(0)).second;
				locationFloatText.setText(isReply?"你有新回复":"你有@消息");
				locationFloatLayout.setVisibility(View.VISIBLE);
				hasAtFloat = true;
				locationFloatShown = true;
			}
		}
	}
	/**
	 * Sorts by id, newest first: ids 5, 9 and 7 become 9, 7, 5.
	 */
	private void sortAtList() {
		Collections.sort(atMsgPairs, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return ((Long)((Pair)rhs).first).compareTo((Long)((Pair)lhs).first);
			}
		});
	}
		
	final void showCharLimitTip() {
		showHint("字数超出限制", false);
	}

	/**
	 * Picks the id window to show and queries it; the callback rebinds the list. With first 1,
	 * last read 150, shown up to 200 and newest 300: min 149, then at most 100 back from 300, so
	 * 200 to 300.
	 */
	public void load() {
		// The old rows go at once, so nothing stale is shown while the query runs.
		if (chatAdapter != null) {				
			chatAdapter.getMessages().clear();
		}
		loadingHistory = false;
		sessionInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(sessionId);
		long peerId = sessionInfo.getOtherGid();
		// A peer gid of 0 means no single peer; only a one-to-one chat checks whether the other
		// user was deleted.
		if (peerId != 0L) {
			//判断单聊对应用户是否被删除
			UserInfo userInfo = YDApiClient.INSTANCE.getModelManager().getOrgModel().findUserInfo(peerId);
			userDeleted = userInfo.isDeleted();
			if (userDeleted) {
				NotificationCenter.post("NOTIFICATION_USER_DELETE", new Object[]{userInfo.getGid()});
			}
		}

		sessionDeleted = sessionInfo.isDeleted();
		//判断 是否是群/讨论组已解散
		if (sessionInfo.isGroup() && sessionInfo.getMember().size() == 0) {
			sessionDeleted = true;
		}

		loadDeletedSessionState();
		
		isSessionChat = sessionInfo.isSession();
		chatTitleText = UIModel.getChatTitleName(sessionInfo);
		firstMsgId = YDApiClient.INSTANCE.getModelManager().getSessionModel().findNativeFirstMsgId(sessionId);
		firstMsgId = Math.max(firstMsgId, sessionInfo.getFirstMsgId());
		// Starts one before the last read message or 20 before the last shown one, whichever is
		// lower, but not before firstMsgId.
		minMsgId = Math.max(firstMsgId, Math.min(sessionInfo.getLastReadMsgId() - 1L, sessionInfo.getMaxShowId() - 20L));
		maxMsgId = sessionInfo.getMaxMsgId();
		minMsgId = Math.max(minMsgId, maxMsgId - 100L);
		targetMsgId = -1L;
		// A jump target moves the window: one at or before firstMsgId gets a 20-id window from it;
		// an earlier unloaded one starts the window just before it, 20 ids if it was read, else up
		// to 100.
		if (targetMsgIdRequest != -1L) {
			targetMsgId = targetMsgIdRequest - 19L;
			if (targetMsgId > firstMsgId) {
				// Compares the stored value (target + 19): with newest 300 and target 290, 309
				// reaches it, so the request is dropped and the window stays at the newest
				// messages.
				if (targetMsgIdRequest >= maxMsgId) {
					targetMsgIdRequest = -1L;
				} else if (targetMsgId <= minMsgId) {
					minMsgId = targetMsgId - 1L;
					if (targetMsgIdRequest <= sessionInfo.getLastReadMsgId()) {					
						maxMsgId = minMsgId + 20L;
					} else {
						maxMsgId = Math.min(minMsgId + 100L, sessionInfo.getMaxMsgId());
					}
				}
			} else {
				minMsgId = targetMsgId - 1L;
				maxMsgId = minMsgId + 20L;
			}
			// The window now reaches into the deleted part, so the boundary is lifted and the
			// model told.
			if (deletedMaxMsgId >= minMsgId) {
				deletedSessionPulled = false;
				YDApiClient.INSTANCE.getModelManager().getCollectionModel().setDeleteSessionIsPulled(sessionId);
			}
		}
		// The clamps keep the window after firstMsgId, after the deleted boundary while it holds,
		// and non-empty.
		minMsgId = Math.max(firstMsgId, minMsgId);
		if (deletedSessionPulled) {
			minMsgId = Math.max(deletedMaxMsgId, minMsgId);
		}
		maxMsgId = Math.max(minMsgId, maxMsgId);
		// No history load may start until the callback has bound the new list.
		canLoadHistory = false;
		reachedNewest = false;
		
		// The list is rebuilt around a fresh adapter from the messages convertMessages keeps.
		YDApiClient.INSTANCE.getModelManager().getMsgModel().findMessageInfos(sessionId, minMsgId, maxMsgId, new TaskCallback<Pair<Boolean, MessageInfo[]>>() {
			@Override
			public void onFinished(final Pair<Boolean, MessageInfo[]> result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Pair pair = convertMessages(result.second);
						msgList = (List) pair.second;
						bindListView();
						canLoadHistory = true;
					}
				});
			}
		});
		
		getSupportActionBar().setTitle(chatTitleText);
	}
	
	@NotificationHandler(name = "DELETE_MESSAGE")
	private void onDeleteMessageInfo(boolean succ, String sessionId) {
		if (succ && this.sessionId.equals(sessionId)) {
			scrollToMessage(-1L);
			hideLocationFloat();
			hideUnreadFloat();
			if (atMsgPairs != null) {
				atMsgPairs.clear();
			}
			hasUnreadFloat = false;
			hasUnreadFloat = false;
		}
	}
	
	@NotificationHandler(name = "NEW_USER_AVATAR_DOWNLAODED")
	private void onNewUserAvatarDownloaded(final String gid) {
		for (int i = 0; i < msgList.size(); i++) {
			if (gid.equals("" + ((ChatMsgInfo)msgList.get(i)).getSender())) {
				chatAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	@NotificationHandler(name = "ADD_FREQ_USERS_RESULT")
	public void addFreqUserCallback(long gid, boolean result) {
		if (result) {
			onNewUserAvatarDownloaded("" + gid);
		}
	}
	
	@NotificationHandler(name = "REMOVE_FREQ_USERS_RESULT")
	void onRemoveUserResult(long gid, boolean result) {
		addFreqUserCallback(gid, result);
	}
	
	@NotificationHandler(name = "kSessionSilentModeChange")
	public void onSessionSilentModeChanged(String sessionId, boolean isSilent) {
		if (sessionId.equals(this.sessionId)) {
			getSupportActionBar().setTitle(UIModel.getChatTitleName(sessionInfo));
		}
	}
	
	@NotificationHandler(name = "kSessionSpeakerModeChange")
	public void onSessionSilentModeChanged(boolean audioSpeaker) {
		getSupportActionBar().setTitle(UIModel.getChatTitleName(sessionInfo));
	}
	
	@NotificationHandler(name = "UPLOAD_ATTACHMENT_PROGRESS")
	public void updateForUpload(MessageInfo msgInfo, String absFileId, double total, double current) {
		if (msgInfo.getSessionId().equals(sessionId)) {
			int percent = (int) (current * 100.0 / total);
			if (percent != 0 && (System.currentTimeMillis() - lastSwipeTime >= 1000 || percent == 100)) {
				lastSwipeTime = System.currentTimeMillis();
				chatAdapter.updateUploadPercent(msgInfo.getId(), percent);
			}
		}
	}
	
	@NotificationHandler(name = "DOWNLOAD_ATTACHMENT_PROGRESS")
	public void updateForDownload(String attachmentId, double total, double current) {
		if (total != 0.0) {
			int percent = Math.min(100, Math.max(0, (int) (current * 100.0 / total)));
			if (percent != 0) {			
				Logger.debug("percent:" + percent);
				if ((System.currentTimeMillis() - lastDownloadTime >= 20)
						|| percent == 100) {
					lastDownloadTime = System.currentTimeMillis();
					chatAdapter.updatePercent2(attachmentId, percent);
				}
			}
		}
	}
	
	@NotificationHandler(name = "ON_FILE_DOWNLOADED")
	private void onFileDownload(String attachmentId, Attachment attachment) {
		boolean fileExists = attachment.getFilePath() != null;
		if (fileExists) {
			fileExists = new File(attachment.getFilePath()).exists();
		}
		updateForDownloadFile(attachmentId, attachment);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		MessageNotifier.getInstance().cancelSessionNotification(sessionId);
		// maxMsgId 0 means the session had no messages at load time, so the list scrolls to
		// the bottom on resume.
		if (maxMsgId == 0 && !userDeleted) {
			needsRefreshOnResume = true;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MessageNotifier.visibleSessionId = sessionId;
		
		if (needsRefreshOnResume) {
			// The 200 ms delay lets the list lay out its rows before it scrolls.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {						
					scrollToBottom();
				}
			}, 200);
			needsRefreshOnResume = false;
		}
		
		if (isScrollingToBottom) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					scrollToBottom();
				}
			});
		}
		isScrollingToBottom = false;
	}

	/**
	 * Asks the delegate service to fetch the range ahead of time.
	 */
	void beforehandPullMessages(String sessionId, long minMsgId, long maxMsgId) {
		DelegateService.getInstance().beforehandPullMessageInfo(context, sessionId, minMsgId, maxMsgId);
	}
	
	/**
	 * Reaching the newest message reports the session read, off the UI thread.
	 */
	private void onReachedNewest() {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			protected void run() {
				markSessionRead();
			}
		});
	}
	
	private boolean unreadTipShown;
	
	/**
	 * The tip shows once per screen, and only for a session with a deleted boundary.
	 */
	public boolean showUnreadTip() {
		return !unreadTipShown && deletedMaxMsgId > 0;
	}
	
	/**
	 * Puts the tip at deletedMaxMsgId through the adapter; a positive result marks it shown.
	 * Returns what the adapter returned, 0 when nothing was done.
	 */
	public int addUnreadTipIfNeeded() {
		int offset = 0;
		if (showUnreadTip()) {
			offset = chatAdapter.insertUnreadTip(deletedMaxMsgId);
			if (offset > 0) {				
				unreadTipShown = true;
			}
		}
		return offset;
	}

    /**
     * Merges newly loaded rows and keeps the user's place: scroll inserts around the first visible
     * row, otherwise older rows are prepended (minMsgId = start) or newer ones appended (maxMsgId
     * = end).
     */
    public void updateMsgInfos(boolean scroll, boolean backward, long start, long end, final List newList) {
		// Being near the bottom before the change (last visible row within 6 of the end) means the
		// list follows to the bottom after it.
		boolean shouldScrollToEnd = layoutManager.findLastVisibleItemPosition() + 6 >= chatAdapter.getItemCount();
    	int addSize = 0;
		if (scroll) {
			addSize = chatAdapter.insertMessages(newList, layoutManager.findFirstVisibleItemPosition());
		} else if (!backward) {
			addSize = chatAdapter.prependMessages(newList);
			minMsgId = start;
		} else {
			chatAdapter.appendMessages(newList);
			maxMsgId = end;
		}
    	Logger.debug("addSize:" + addSize);
    	msgList = chatAdapter.getMessages();

		// Example: first visible row 3 with 20 rows prepended becomes 23; with its top offset kept
		// the view does not jump. Appending adds nothing to the position.
		int firstPos = layoutManager.findFirstVisibleItemPosition() + addSize;
		int firstTop = 0;
		if (messageListView.getChildCount() > 0) {			
			firstTop = messageListView.getChildAt(0).getTop();
		}
		addUnreadTipIfNeeded();

		chatAdapter.notifyDataSetChanged();
		setBottomSpaceView();
		if (shouldScrollToEnd) {			
			scrollToBottom();
		} else {
			layoutManager.scrollToPositionWithOffset(firstPos, firstTop);
		}
    }

	/**
	 * moveEnd true loads newer messages when the last row is visible; false loads older ones on
	 * pull to refresh. canLoadHistory lets only one load run at a time. While the deleted-session
	 * boundary is active, only newer messages are loaded.
	 */
	public void loadHistory(boolean moveEnd) {
		if (!deletedSessionPulled || moveEnd) {			
			if (canLoadHistory) {
				long start, end;
				if (moveEnd) {
					if (reachedNewest) {
						return;
					}
					// The window has reached the session's newest id: it is reported read, once.
					if (maxMsgId >= sessionInfo.getMaxMsgId()) {
						if (!reachedNewest) {
							onReachedNewest();
							reachedNewest = true;
						}
						return;
					}
					// The window ends before the session's first id; loadMessagesRange with end 0
					// loads up to 20 newer messages and appends them.
					if (maxMsgId < sessionInfo.getFirstMsgId()) {
						canLoadHistory = false;
						loadMessagesRange(maxMsgId, 0L);
						return;
					}
					// Example: window ends at 200, newest 210: loads 200 to 210.
					end = Math.min(sessionInfo.getMaxMsgId(), maxMsgId + 20L);
					start = maxMsgId;
				} else {
					if (reachedOldest) {
						return;
					}
					// At firstMsgId: if it is the session's own first id, one more count-limited
					// load below minMsgId is tried; if it came from the later locally stored first
					// id, nothing older loads and pull to refresh is turned off.
					if (minMsgId <= firstMsgId) {
						if (firstMsgId == sessionInfo.getFirstMsgId()) {
							canLoadHistory = false;
							loadMessagesRange(0L, minMsgId);
							return;
						}
						reachedOldest = true;
						swipeRefreshLayout.setEnabled(false);
						return;
					}
					// Example: window starts at 150, firstMsgId 1: loads 130 to 150.
					start = Math.max(firstMsgId, minMsgId - 20L);
					end = minMsgId;
				}
				canLoadHistory = false;
				loadMoreMessages(moveEnd, start, end);
			}
		}
	}
	
	private boolean progressShowing;
	private long progressStartTime;
	
	@Override
	public void showProgressbar() {
		progressShowing = true;
		handler.removeCallbacks(hideProgressRunnable);
		handler.removeCallbacks(showProgressRunnable);
		progressStartTime = System.currentTimeMillis();
		if (!swipeRefreshLayout.isRefreshing()) {			
			handler.postDelayed(showProgressRunnable, 100);
		}
	}

	@Override
	public void stopProgressbar() {
		progressShowing = false;
		handler.removeCallbacks(hideProgressRunnable);
		handler.removeCallbacks(showProgressRunnable);
		if (swipeRefreshLayout.isRefreshing()) {			
		    long delta = 1000 - (System.currentTimeMillis() - progressStartTime);
	    	handler.postDelayed(hideProgressRunnable, Math.max(0L, delta));
		}
	}
	
	private Runnable showProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if (progressShowing) {
				swipeRefreshLayout.setRefreshing(true);
			}
		}
	};
	
	private Runnable hideProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if (!progressShowing) {
				swipeRefreshLayout.setRefreshing(false);
				loadingHistory = false;
			}
		}
	};
	
	/**
	 * Loads up to 20 messages by count rather than by range. The result's ids set the bounds
	 * (first - 1 to last), and end 0 means newer messages, which are appended.
	 */
	private void loadMessagesRange(final long start, final long end) {
		YDApiClient.INSTANCE.getModelManager().getMsgModel().findMessageInfos(sessionId, start, end, 20, new TaskCallback<MessageInfo[]>() {
			@Override
			public void onFinished(final MessageInfo[] msgInfos) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						canLoadHistory = true;
						List newList = (List) convertMessages(msgInfos).second;
						if (newList.size() > 0) {
							long first = ((ChatMsgInfo) newList.get(0)).getMsgId();
							long last = ((ChatMsgInfo) newList.get(newList.size() - 1)).getMsgId();
							updateMsgInfos(false, end == 0L, first - 1L, last, newList);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Loads a range of ids; the spinner shows only for older messages and not while an unread tip
	 * is pending. An empty result still moves the bound, so the next load goes further.
	 */
	private void loadMoreMessages(final boolean backward, final long start, final long end) {
		if (!backward && !showUnreadTip()) {			
			showProgressbar();
		}
		YDApiClient.INSTANCE.getModelManager().getMsgModel().findMessageInfos(sessionId, start, end, new TaskCallback<Pair<Boolean, MessageInfo[]>>() {
			@Override
			public void onFinished(final Pair<Boolean, MessageInfo[]> result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						canLoadHistory = true;
						stopProgressbar();
						List newList = (List) convertMessages(result.second).second;
						if (newList.size() > 0) {
							updateMsgInfos(false, backward, start, end, newList);
						} else if (backward) {
							maxMsgId = end;
						} else {
							minMsgId = start;
						}
					}
				});
			}
		});
	}
	
	/**
	 * Returns the count of non-null entries and the new rows; deleted messages and ids the adapter
	 * already holds are left out, so loads that overlap add no duplicates.
	 */
	Pair convertMessages(MessageInfo[] msgInfos) {
		List list = new ArrayList<>();
		if (msgInfos == null) {
		    return new Pair<>(0, list);
		} else {
			int count = 0;
			for (int j = 0; j < msgInfos.length; j++) {
				if (msgInfos[j] != null) {					
					count++;
				}
				if (msgInfos[j] != null && !msgInfos[j].isDeleted()
						&& (chatAdapter == null || !chatAdapter.containsMsg(msgInfos[j].getMsgId()))) {
					list.add(UIModel.toChatMsgInfo(msgInfos[j], this));
				}
			}
			downloadImageAndVoice(list);
			checkState(list);
			return new Pair<>(count, list);
		}
	}
		
	/**
	 * For voice messages from others: a state below 4 is marked read on the row and its state
	 * pulled from the server; MSG_ISREAD_NOT_SERVER ids are pushed to the server as read.
	 */
	public void checkState(final List list) {
		List unreadList = new ArrayList();
		List readList = new ArrayList();
		long msgId;
		for (int i = 0; i < list.size(); i++) {
			if (((ChatMsgInfo)list.get(i)).getMsgType() == 3 && !((ChatMsgInfo)list.get(i)).isMine()) {
				msgId = ((ChatMsgInfo)list.get(i)).getMsgId();
				if (((ChatMsgInfo)list.get(i)).getMsgState() < 4) {
					readList.add(msgId);
					((ChatMsgInfo)list.get(i)).setIsRead(true);
				} else if (((ChatMsgInfo)list.get(i)).getMsgState() == MessageInfo.MsgState.MSG_ISREAD_NOT_SERVER.getValue()) {
					unreadList.add(msgId);
				}
			}
		}
		if (readList.size() != 0) {
			YDApiClient.INSTANCE.getModelManager().getMsgModel().pullMultiMessageState(sessionId, readList);
		}
		if (unreadList.size() != 0) {
			YDApiClient.INSTANCE.getModelManager().getMsgModel().setIsReadAndPushToServer(sessionId, unreadList);
		}
	}
	
	/**
	 * Only voice messages (type 3) are fetched here, newest first.
	 */
	public void downloadImageAndVoice(List list) {
		ChatMsgInfo msgInfo;
		for (int i = list.size() - 1; i >= 0; i--) {
			msgInfo = (ChatMsgInfo) list.get(i);
			if (msgInfo.getMsgType() == 3) {
				AttachmentDownloader.downloadVoice(msgInfo.getUiAudioInfo().getId());
			}
		}
	}
	
	/**
	 * Tells the server this session has been read.
	 */
	final void markSessionRead() {
		YDApiClient.INSTANCE.getModelManager().getSessionModel().pushHasRead(this.sessionId);
	}
	
	/**
	 * Long-press actions by menu type. The two playback types set the earpiece mode.
	 */
	public void onItemLongClick(final ChatMsgInfo chatMsgInfo, YDChatMenuItem.YDMenuType action) {
		if (action == YDChatMenuItem.YDMenuType.OPTION_COLLECT) {
			YDApiClient.INSTANCE.getModelManager().getCollectionModel().addCollectForMsg(chatMsgInfo.getSessionId(), chatMsgInfo.getMsgId());
		} else if (action == YDChatMenuItem.YDMenuType.OPTION_REPOST) {
			AppNavigator.shareMessage(context, chatMsgInfo.getSessionId(), chatMsgInfo.getMsgId(), 7);
		} else if (action == YDChatMenuItem.YDMenuType.OPTION_COPY || action == YDChatMenuItem.YDMenuType.OPTION_COPY_TEXT) {
			ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the text content, for both copy types.
			cmb.setText(chatMsgInfo.getUiTextInfo().getContent());
			showHint("复制成功", true);
		} else if (action == YDChatMenuItem.YDMenuType.OPTION_EAR || action == YDChatMenuItem.YDMenuType.OPTION_SPEAKER) {
			boolean earphone = action == YDChatMenuItem.YDMenuType.OPTION_EAR;
			YDApiClient.INSTANCE.getModelManager().getSettingModel().setEarphoneMode(earphone);
		} else if (action == YDChatMenuItem.YDMenuType.OPTION_DELETE) {
			showConfirmDialog("删除本机消息", new DialogButtonClick() {
				@Override
				public void onButtonClick(String option) {
					// The confirm dialog passes back the label of the button pressed, so only the
					// first button deletes.
					if ("删除".equals(option)) {
						YDApiClient.INSTANCE.getModelManager().getMsgModel().deleteMessageInfo(sessionId, chatMsgInfo.getMsgId());
					}
				}
			}, "删除", "取消");
		} else if (action == YDChatMenuItem.YDMenuType.OPTION_MORE) {
			// Multi-select starts with the long-pressed message already selected.
			setMultiMode();
			chatAdapter.addSelectedMessage(chatMsgInfo.getMsgId(), chatMsgInfo.getSendId());
		} else if (action == YDChatMenuItem.YDMenuType.OPTION_REPLY) {
			addReply(chatMsgInfo);
		} else if (action == YDChatMenuItem.YDMenuType.OPTION_ADD_STICKER) {
			YDApiClient.INSTANCE.getModelManager().getCollectionModel().addStickerWithFileId(chatMsgInfo.getUiImageInfo().getId(),
					chatMsgInfo.getUiImageInfo().isGif());
		} else if (action == YDChatMenuItem.YDMenuType.OPTION_REVOCATION) {
			// Asks the model to revoke; the result arrives as NONOTIFICATION_REVOCATION_MESSAGE.
			YDApiClient.INSTANCE.getModelManager().getMsgModel().revocation(sessionId, chatMsgInfo.getMsgId(), false);
		}
	}

	@NotificationHandler(name = "NOTIFICATION_VOICE_STATE")
	private void onVoiceStateCallback(String sessionId, final List clientIds, final List statusList) {
		if (this.sessionId.equals(sessionId)) {
			// The states come in the order of the ids; a true state marks that voice message read.
			for (int i = 0; i < clientIds.size() && i < statusList.size(); i++) {
				int position = chatAdapter.indexOfMsgId((Long) clientIds.get(i));
				if (position != -1 && Boolean.TRUE.equals(statusList.get(i))) {
					((ChatMsgInfo) msgList.get(position)).setIsRead(true);
				}
			}
			chatAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * A revoked message of this session takes its new form in its row. The text of the user's own
	 * message is kept for re-editing first.
	 */
	@NotificationHandler(name = "NONOTIFICATION_REVOCATION_MESSAGE")
	private void onRevocationMessage(Integer status, MessageInfo msgInfo) {
		if (status != 0 || msgInfo == null || chatAdapter == null || !sessionId.equals(msgInfo.getSessionId())) {
			return;
		}
		int position = chatAdapter.indexOfMsgId(msgInfo.getMsgId());
		if (position != -1) {
			// The row's current text is taken before replaceMessage swaps in the revoked form.
			TaskManager.getGlobalExecutor().post(new PutReEditTextTask((ChatMsgInfo) msgList.get(position)));
		}
		chatAdapter.replaceMessage(UIModel.toChatMsgInfo(msgInfo, this));
	}

	/** A member's read receipt of a message of this session changes its row's read state. */
	@NotificationHandler(name = "NOTIFICATION_READ_RECEIPT")
	private void onReadReceipt(String sessionId, long msgId, int readSize) {
		int position = chatAdapter == null || !this.sessionId.equals(sessionId) ? -1 : chatAdapter.indexOfMsgId(msgId);
		if (position != -1) {
			((ChatMsgInfo) msgList.get(position)).setReadReceiptSize(readSize);
			chatAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The re-edit link of a revoked message puts its text, and the message it replied to, back
	 * into the input.
	 */
	@NotificationHandler(name = "NOTIFICATION_REEDIT_MESSAGE")
	private void onReEditMessage(Long msgId) {
		TaskManager.getGlobalExecutor().post(new LoadReEditTask(msgId, this));
	}

	@NotificationHandler(name = "DELETE_SINGLE_MESSAGE")
	private void onMessageInfoDeleted(String sessionId, long msgId) {
		if (this.sessionId.equals(sessionId)) {
			chatAdapter.removeMessage(msgId);
			setBottomSpaceView();
			chatAdapter.notifyDataSetChanged();
			showHint("该消息记录已经在本机删除", true);
			if (atMsgPairs != null && atMsgPairs.size() > 0) {
				removeAtMsgList(msgId);
				if (atMsgPairs.size() == 0) {
					hideLocationFloat();
				}
			}
		}
	}
	
	/**
	 * Removes the first pair for msgId; ids are unique in the list, as every add checks.
	 */
	public void removeAtMsgList(long msgId) {
		for (int i = 0; i < atMsgPairs.size(); i++) {
			if (((Long) ((Pair) atMsgPairs.get(i)).first).longValue() == msgId) {
				atMsgPairs.remove(i);
				break;
			}
		}
	}
	
	@NotificationHandler(name = "DELETE_MULTI_MESSAGE")
	private void onMessageInfosDeleted(String sessionId, ArrayList msgIds) {
		if (this.sessionId.equals(sessionId)) {
			for (int i = 0; i < msgIds.size(); i++) {
				chatAdapter.removeMessage((Long) msgIds.get(i));
			}
			setBottomSpaceView();
			chatAdapter.notifyDataSetChanged();
			showHint("消息记录已经在本机删除", true);
			if (atMsgPairs != null && atMsgPairs.size() > 0) {
				for (int i = 0; i < msgIds.size(); i++) {
					removeAtMsgList((Long) msgIds.get(i));
				}
				if (atMsgPairs.size() == 0) {
					hideLocationFloat();
				}
			}
		}
	}
	
	/**
	 * Builds a fresh adapter over msgList, so all earlier adapter state goes; it registers the
	 * picture loader, the background, the listeners, the tip and padding, then scrolls.
	 */
	public void bindListView() {
		footerViewCount = 4;
		if (msgList == null) {
			msgList = new ArrayList();
		}
		chatAdapter = new ChatAdapter(this, msgList);
		// The rows' pictures (Flag.CHAT) are found and fetched by their attachment id.
		chatImageOwner = this;
		ImageLoader.getInstance().register(ImageLoader.Flag.CHAT, new LoaderHelper() {
			@Override
			public boolean canLoad(String id) {
				return LoaderHelperDefaults.canLoad(this, id);
			}

			@Override
			public boolean download(String id, int level) {
				AttachmentDownloader.downloadImage(id, level);
				return true;
			}

			@Override
			public Pair<String, Boolean> getPath(String id, int level) {
				Pair<String, Integer> p = YDApiClient.INSTANCE.getModelManager().getAttachmentModel().getImagePath(id, level, false);
				// The Boolean is true when the stored image is below the level asked for or the
				// path reads FILE_NOT_IN_SERVER.
				return new Pair<>(p.first, p.second < level || "FILE_NOT_IN_SERVER".equals(p.first));
			}

			@Override
			public boolean isSelected(String id) {
				return LoaderHelperDefaults.isSelected(this, id);
			}

			@Override
			public Drawable defaultDrawable(int type) {
				return null;
			}
		});
		applyBackground();
		chatAdapter.setOnItemClickListener(new ChatAdapter.OnItemClickListener() {
			@Override
			public void onAction(int position, int flag, View view) {
				closeAll();
				openMessage(position, flag, view);
			}
		});
		// Old listeners are removed, so a rebind does not stack them.
		messageListView.clearOnScrollListeners();
		messageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
				int visibleItemCount = layoutManager.findLastVisibleItemPosition() - firstVisibleItem + 1;
				int totalItemCount = chatAdapter.getItemCount();
				hideNewMsgOnScroll(firstVisibleItem, visibleItemCount);
				// Keeps the unread float's count up to date while scrolling.
				updateUnreadCount((int) (sessionInfo.getMaxMsgId() - lastReadBoundary), firstVisibleItem);
				// Reaching the last row loads newer messages.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadHistory(true);
				}
			}
		});
		messageListView.setOnTouchListener(this);
		addUnreadTipIfNeeded();
		setBottomSpaceView();
		messageListView.setAdapter(chatAdapter);
		if (targetMsgId != -1L) {
			for (int i = 0; i < msgList.size(); i++) {
				if (((ChatMsgInfo) msgList.get(i)).getMsgId() == targetMsgId) {
					// A type-4 row right before the target is scrolled into view with it.
					int position = i > 0 && ((ChatMsgInfo) msgList.get(i - 1)).getMsgType() == 4 ? i - 1 : i;
					layoutManager.scrollToPositionWithOffset(position, 0);
					break;
				}
			}
		} else {
			scrollToBottom();
		}
	}
	
	/**
	 * Opens what a tapped row holds: images in the gallery (flag is the image's index in the row),
	 * files, records, videos and locations in their screens; a voice plays (the adapter has bound the
	 * player to its row). Other rows only close the panels.
	 */
	private void openMessage(int position, int flag, View view) {
		ChatMsgInfo info = (ChatMsgInfo) msgList.get(position);
		switch (info.getMsgType()) {
			case 1:
			case 5:
				if (view != null) {
					showPhotoFragment(position, flag, view);
				}
				break;
			case 2:
				AppNavigator.openChatFile(context, info.getUIFileInfo(), info.getSessionId(), info.getMsgId());
				break;
			case 3:
				audioPlayer.playOrPause(info.getUiAudioInfo().getId());
				break;
			case 8:
				AppNavigator.openChatRecord(context, info.getUIRecordInfo().getTitle(), info.getSessionId(), info.getMsgId(), false, 0);
				break;
			case 9:
				AppNavigator.openVideoViewMsg(context, info.getSessionId(), info.getMsgId(), info.getUiVideoInfo().getId(),
						info.getUiVideoInfo().getName(), true, false);
				break;
			case 24:
				AppNavigator.openMapView(context, info.getUILocationInfo(), info.getSessionId(), info.getMsgId());
				break;
			default:
				break;
		}
	}

	private void scrollToBottom() {
		// An empty list has no position to scroll to.
		if (chatAdapter != null && chatAdapter.getItemCount() > 0) {
			messageListView.scrollToPosition(chatAdapter.getItemCount() - 1);
		}
	}

	/**
	 * Shows this session's background, a default one by its key or the picture at its path, and
	 * gives the adapter the text colour that goes with it.
	 */
	private void applyBackground() {
		Pair<String, Integer> background = YDApiClient.INSTANCE.getModelManager().getSessionModel().findBackground(sessionId);
		if (background == null || background.first == null) {
			messageListView.setBackground(null);
			return;
		}
		// A key from BACKGROUND_MAP names a default; any other value is taken as an image file
		// path.
		Integer resId = BACKGROUND_MAP.get(background.first);
		if (resId != null) {
			messageListView.setBackgroundResource(resId);
		} else {
			messageListView.setBackground(Drawable.createFromPath(background.first));
		}
		if (background.second != null) {
			chatAdapter.setTextColor(background.second);
		}
	}

	@NotificationHandler(name = "kSessionBackgroundChanged")
	private void onSessionBackgroundChanged(String sid) {
		if (sid.equals(sessionId) && chatAdapter != null) {
			applyBackground();
			chatAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * True when a row whose view id equals highlightViewId is laid out on screen.
	 */
	public boolean isInCurrentView() {
		boolean inCurrentView = false;
		for (int i = 0; i < messageListView.getChildCount(); i++) {
			if (messageListView.getChildAt(i).getId() == highlightViewId) {
				inCurrentView = true;
				break;
			}
		}
		return inCurrentView;
	}

	/**
	 * Flashes that row from white to transparent over 600 ms, tinting the picture in image rows
	 * and the background in others, then clears the target.
	 */
	public void setHighLightPosition() {
		for (int i = 0; i < messageListView.getChildCount(); i++) {
			if (messageListView.getChildAt(i).getId() == highlightViewId) {
				final View clickView = messageListView.getChildAt(i);
				View iv = clickView.findViewById(R.id.img_content);
				if (iv instanceof ImageView) {
					ViewAnimations.animateColorFilterFor((ImageView)iv, Color.WHITE, Color.argb(0, 255, 255, 255), 600L);
				} else {
					ViewAnimations.animateBackgroundColorFor(clickView,Color.WHITE, Color.argb(0, 255, 255, 255), 600L);
				}
				break;
			}
		}
    	highlightViewId = -1;
	}
	
	/**
	 * First nonzero measurement fixes the padding; after that it can only shrink. Example: 400,
	 * then 150, then 0; once it is 0 and fixed, no further measurement is taken.
	 */
	public void setBottomSpaceView() {
		if (!bottomSpaceFixed || bottomSpaceHeight != 0) {
			int measuredHeight = measureBottomViewHeight();
			if (bottomSpaceHeight == 0) {
				bottomSpaceHeight = measuredHeight;
			}
			if (bottomSpaceFixed) {
				bottomSpaceHeight = Math.min(bottomSpaceHeight, measuredHeight);
			}
			if (bottomSpaceHeight > 0) {
				bottomSpaceFixed = true;
			}
			messageListView.setPadding(messageListView.getPaddingLeft(), messageListView.getPaddingTop(),
					messageListView.getPaddingRight(), bottomSpaceHeight);
		}
	}
	
	// Space left below the messages after the deleted-session boundary, so they can scroll to the top.
	public int measureBottomViewHeight() {
		// Walks up from the last row to the newest message at or below deletedMaxMsgId, skipping
		// type-4 rows and ids at or below 0.
		int spaceHeight = 0;
		msgList = chatAdapter.getMessages();
		int i = msgList.size() - 1;
		while (i >= 0) {
			ChatMsgInfo msgInfo = (ChatMsgInfo) msgList.get(i);
			if (msgInfo.getMsgType() == 4 || msgInfo.getMsgId() > deletedMaxMsgId || msgInfo.getMsgId() <= 0L) {
				i--;
				continue;
			}
			// A type-4 row right before that message is measured with it.
			if (i > 0 && ((ChatMsgInfo) msgList.get(i - 1)).getMsgType() == 4) {
				i--;
			}
			int itemsHeight = 0;
			for (; i < chatAdapter.getItemCount(); i++) {
				// Each row is bound to a fresh holder and measured unconstrained. Example: list
				// 1200 px, rows 800 px gives 400 px of space; no such message gives 0.
				RecyclerView.ViewHolder holder = chatAdapter.createViewHolder(messageListView, chatAdapter.getItemViewType(i));
				chatAdapter.bindViewHolder(holder, i);
				View view = holder.itemView;
				view.measure(0, 0);
				itemsHeight += view.getMeasuredHeight();
			}
			spaceHeight = Math.max(0, messageListView.getHeight() - itemsHeight);
			break;
		}
		return spaceHeight;
	}
	
	/**
	 * Id of the first row at or after position that is not type 4; -1 past the end.
	 */
	private long getMsgIdAtPosition(int position) {
		for (; position < msgList.size(); position++) {
			if (((ChatMsgInfo) msgList.get(position)).getMsgType() != 4) {
				return ((ChatMsgInfo) msgList.get(position)).getMsgId();
			}
		}
		return -1L;
	}
	
	/**
	 * Id of the last real message at or before the end of the visible rows, clamped to the list;
	 * with none, one past the session's newest id.
	 */
	private long getMsgIdAt(int position, int visibleItemCount) {
		long maxPossible = sessionInfo.getMaxMsgId() + 1;
		for (int i = Math.min(position + visibleItemCount, msgList.size() - 1); i >= 0; i--) {
			if (((ChatMsgInfo)msgList.get(i)).getMsgType() != 4
					&& ((ChatMsgInfo)msgList.get(i)).getMsgId() > 0L) {
				maxPossible = ((ChatMsgInfo)msgList.get(i)).getMsgId();
				break;
			}
		}
		return maxPossible;
	}
	
	/**
	 * Hides the tip once the visible rows reach the message it announced.
	 */
	final void hideNewMsgOnScroll(int firstVisibleItem, int visibleItemCount) {
		if (newMsgFloatShown && getMsgIdAt(firstVisibleItem, visibleItemCount) >= newMsgBoundary) {
			hideNewMsgFloat();
		}
	}
	
    /**
     * Example: boundary 100 and first visible id 105 give min(4, unread). Reaching boundary + 1,
     * or firstMsgId + 1 when the boundary is the first id, hides the float for good.
     */
    final int updateUnreadCount(int unread, int position) {
    	if (hasUnreadFloat) {			
			long current = getMsgIdAtPosition(position);
			if ((lastReadBoundary == firstMsgId && current == firstMsgId + 1) || current <= lastReadBoundary + 1) {
				hasUnreadFloat = false;
				if (unreadFloatLayout.getVisibility() == View.VISIBLE) {
					hideUnreadFloat();
				} else {					
					unreadFloatLayout.setVisibility(View.GONE);
				}
				unread = 0;
			} else {
				unread = Math.min((int)(current - lastReadBoundary - 1), unread);
				unreadFloatText.setText("还有" + unread + "条未读消息");
				if (unreadFloatLayout.getVisibility() != View.VISIBLE) {
					unreadFloatLayout.setVisibility(View.VISIBLE);
					unreadFloatShown = true;
				}
			}
		}
    	return unread;
	}

	public void updateForDownloadFile(final String absFileId, final Attachment attachment) {
		for (int i = 0; i < msgList.size(); i++) {
			UIFileInfo uiFileInfo = ((ChatMsgInfo)msgList.get(i)).getUIFileInfo();
			// Every row's percent goes to 0; only the matching row gets a new state.
			uiFileInfo.setPercent(0);
			if (absFileId.equals(uiFileInfo.getId())) {
				// Not on the server, ready with a usable path, or failed otherwise.
				if (attachment.getFileState() == Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue()) {
					uiFileInfo.setState(UIFileInfo.State.NOT_IN_SERVER);
				} else if (attachment.getFileState() == Attachment.AttachmentState.READY.getValue() && FileUtils.pathIsOK(attachment.getFilePath())) {
					uiFileInfo.setState(UIFileInfo.State.EXITS);
					uiFileInfo.setPath(attachment.getFilePath());
				} else {
					uiFileInfo.setState(UIFileInfo.State.FAILED);
				}
			}
		}
		chatAdapter.notifyDataSetChanged();
	}

	public void updateForDownloadVideo(final String absFileId, final Attachment attachment) {
		for (int i = 0; i < msgList.size(); i++) {
			UIVideoInfo uiVideoInfo = ((ChatMsgInfo)msgList.get(i)).getUiVideoInfo();
			uiVideoInfo.setPercent(0);
			if (absFileId.equals(uiVideoInfo.getId())) {
				if (attachment.getFileState() == Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue()) {
					uiVideoInfo.setState(UIFileInfo.State.NOT_IN_SERVER);
				} else if (attachment.getFileState() == Attachment.AttachmentState.READY.getValue() && FileUtils.pathIsOK(attachment.getFilePath())) {
					uiVideoInfo.setState(UIFileInfo.State.EXITS);
					uiVideoInfo.setPath(attachment.getFilePath());
				} else {
					uiVideoInfo.setState(UIFileInfo.State.FAILED);
				}
			}
		}
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * original tells that absPath holds the original image rather than a resized one.
	 */
	public void updateResizeImage(String absFileId, String absPath, boolean original) {
		for (int i = 0; i < msgList.size(); i++) {
			UIImageInfo uiImageInfo = ((ChatMsgInfo)msgList.get(i)).getUiImageInfo();
			if (absFileId.equals(uiImageInfo.getId())) {
				uiImageInfo.setState(UIFileInfo.State.EXITS);
				uiImageInfo.setPath(absPath);
				uiImageInfo.setOriginal(original);
			}
		}
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (chatAdapter.isMultiSelect()) {
				setNormalMode();
				return true;
			} 
			if (morePageShown) {
				closeMorePage();
				return true;
			}
			if (expressShown) {
				closeExpressPage();
				return true;
			}
			if (keyboardShown) {
				closeKeyBoard();
				return true;
			}
			if (photoFragment != null && photoFragment.isControlsVisible()) {
				if (photoFragment.isDialogShowing()) {
					photoFragment.dismissActionDialog();
					return true;
				} else {
					closePhotoFragment();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Adds msgId once; a duplicate is ignored.
     */
    public void addReadMsg(long msgId) {
    	for (int i = 0; i < readMsgIds.size(); i++) {
    		if ((long)readMsgIds.get(i) == msgId) {
    			return;
			}
		}
    	readMsgIds.add(msgId);
	}

    public void showDeleteTip() {
		showHintConfirmDialog("提示", "该成员已被删除", null, "确定");
	}
	
	private void showSessionMissing() {
		if (sessionInfo.isGroup()) {
			showGroupMissing();
		} else if (sessionInfo.isSession()) {
			showSessionRecreateDialog();
		}
	}
	
	private void showGroupMissing() {
		showHintConfirmDialog("提示", "该会话已不存在", null, "确定");
	}
	
	private void showSessionRecreateDialog() {
		showHintConfirmDialog("提示", "该会话已不存在，是否重新创建", null, "创建", "取消");
	}

	/**
	 * Returns true after showing the matching dialog when the peer was deleted or the session no
	 * longer exists, so input is refused.
	 */
	private boolean checkSessionState() { 
		if (userDeleted) {
			showDeleteTip();
			return true;
		} else if (sessionDeleted && (sessionInfo.isSession() || sessionInfo.isGroup())) {
			showSessionMissing();
			return true;
		}
		return false;
	}
	
	@Override
	public void onClick(final View v) {
		// Every click is refused while the session or its peer is gone.
		if (checkSessionState()) {
			return;
		}
		switch (v.getId()) {
			case R.id.unread_float_ll:
				// Jumps to the first unread message; the float goes for good.
				scrollToMessage(lastReadBoundary + 1);
				hasUnreadFloat = false;
				hideUnreadFloat();
				break;
			case R.id.location_float_ll:
				// Jumps to the newest pending mention and removes it; the float then shows the
				// next one's kind or hides.
				if (atMsgPairs.size() > 0) {
					scrollToMessage((long)((Pair)atMsgPairs.get(0)).first);
					atMsgPairs.remove(0);
				}
				if (atMsgPairs.size() == 0) {
					hasAtFloat = false;
					hideLocationFloat();
				} else {
					boolean isReply = (boolean)((Pair)atMsgPairs.get(0)).second;
					locationFloatText.setText(isReply?"你有新回复":"你有@消息");
				}
				break;
			case R.id.new_msg_float_rl:
				hideNewMsgFloat();
				scrollToMessage(newMsgBoundary);
				break;
			default :
				// While a jumped-to window is shown, the newest messages are loaded first and the
				// button acts 200 ms later.
				if (targetMsgIdRequest != -1L) {
					scrollToMessage(-1L);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							handleButtonClick(v);
						}
					}, 200);
				} else {					
					handleButtonClick(v);
				}
				break;
		}
	}
	
	private void handleButtonClick(View v) {
		switch (v.getId()) {
			case R.id.chat_lastest_imageview:
				// The image path is carried in the view's tag.
				String filePath = (String) v.getTag();
				hideExpandPanel();
				sendImage(filePath, false);
				break;
			case R.id.chat_repost_button:
				repostMulti(chatAdapter.getSelectedMsgIds());
				break;
			case R.id.chat_delete_button: 
				showConfirmDialog("删除本机消息", new DialogButtonClick() {
					@Override
					public void onButtonClick(String option) {
						if ("删除".equals(option) && chatAdapter.getSelectedMsgIds().size() != 0) {
							YDApiClient.INSTANCE.getModelManager().getMsgModel().deleteMessageInfos(sessionId, chatAdapter.getSelectedMsgIds());
							setNormalMode();
						}
					}
				}, "删除", "取消");
				break;
			case R.id.chat_voice:
				showVoiceTextView();
				break;
			case R.id.chat_keyboard:
				showKeyBoard();
				break;
			case R.id.chat_smile:
				if (expressShown) {
					showKeyBoard();
				} else {
					showExpressPage();
				}
				break;
			case R.id.chat_add:
				// The add button toggles: a second tap goes back to the keyboard.
				if (morePageShown) {
					showKeyBoard();
					hideExpandPanel();
				} else {
					showMorePage();
					// Storage permission is needed before the album is searched for the latest
					// image.
					PermissionHelper.requestPermissions(new PermissionHelper.PermissionCallback() {
						@Override
						public BaseActivity getActivity() {
							return ChatActivity.this;
						}
						@Override
						public void onPermissionGranted(int request) {
							loadLatestImage();
						}
					}, PermissionHelper.STORAGE_PERMISSIONS, 1, true);
				}
				break;
			case R.id.chat_send:
				send();
				break;
			default :
				break;
		}
	}
	
	public RecyclerView getListView() {
		return messageListView;
	}

	public EditText getChatMsgET() {
		return chatEditText;
	}

	public int getFirstVisiblePosition() {
		return layoutManager.findFirstVisibleItemPosition();
	}

	public int getLastVisiblePosition() {
		return layoutManager.findLastVisibleItemPosition();
	}

	public Handler getMainHandler() {
		return handler;
	}

	/** App and assistant sessions are not prefetched. */
	boolean isAppMode() {
		return sessionInfo.isAppSession() || sessionInfo.isAssistant();
	}

	/** Group sessions of this enterprise; inter-enterprise sessions are excluded. */
	public boolean isSessionNotInter() {
		return sessionInfo.isSession() && !sessionInfo.isInter();
	}

	/** Images that are not stickers already can be added to the stickers. */
	public boolean canAddSticker(ChatMsgInfo chatMsgInfo) {
		return chatMsgInfo.getMsgType() == 1 && !chatMsgInfo.getUiImageInfo().isSticker();
	}

	/** The program holds no task screen or task model to create a task with. */
	public boolean canCreateTask() {
		return false;
	}

	public void closeKeyBoardAnd(Runnable runnable) {
		// Runs at once, or 85 ms after closing the keyboard.
		postAfterKeyboardClose(runnable);
	}

	/** Opening a row that asks for a read receipt reports it read. */
	public void readReceiptForClick(int position) {
		ChatMsgInfo chatMsgInfo = (ChatMsgInfo) msgList.get(position);
		if (chatMsgInfo.isUnreadReceipt()) {
			YDApiClient.INSTANCE.getModelManager().getMsgModel().readReceiptMessages(sessionId,
					Collections.singletonList(chatMsgInfo.getMsgId()), null);
		}
	}

	/** A menu item the server adds opens its page. */
	public void onItemLongClickForCustomMenu(ChatMsgInfo chatMsgInfo, IChatMenuItem item) {
		AppNavigator.openUrl(context, ((CustomChatMenuItem) item).getMenuUrl());
	}

	/** Receipt mode sends this session's messages with read receipts. */
	public void setReceiptMode(boolean receipt) {
		YDApiClient.INSTANCE.getModelManager().getSettingModel().setReceiptSession(sessionId, receipt);
		showReceiptMode(receipt);
	}

	/** The switch offers to turn receipt mode off while it is on, and on while it is off. */
	private void showReceiptMode(boolean receipt) {
		receiptMoreView.setTag(getString(receipt ? R.string.cancel_receipt : R.string.receipt));
	}

	/** A call with the other members of this chat. */
	public void onVideoConferenceClick(boolean video) {
		List<Long> members = new ArrayList<>();
		if (sessionInfo.getOtherGid() != 0L) {
			members.add(sessionInfo.getOtherGid());
		} else {
			for (Long gid : sessionInfo.getMember()) {
				if (gid.longValue() != YDLoginModel.getGid()) {
					members.add(gid);
				}
			}
		}
		ChatActivityVoip.startCall(this, sessionId, members, video);
	}

	/**
	 * Removes the messages that cannot be combined from selectedList in place and forwards the
	 * rest in id order; when any were removed, a dialog names the kinds first.
	 */
	public void repostMulti(ArrayList selectedList) {
		if (selectedList.size() == 0) {
			return;
		}
		final ArrayList repostMsgIds = new ArrayList();
		int index;
		ChatMsgInfo msgInfo;
		long msgId;
		boolean hasVoice = false, hasCommand = false, hasUnknown = false, hasFailed = false, hasDownload = false, except = false;
		for (int i = 0; i < selectedList.size(); i++) {
			msgId = (long)selectedList.get(i);
			index = chatAdapter.indexOfMsgId(msgId);
			// An id not in the adapter makes the selection partial without naming a kind.
			if (index != -1) {
				msgInfo = (ChatMsgInfo) chatAdapter.getMessages().get(index);
				// Only the first matching kind is noted for a message: voice, record, invalid,
				// unsent, then not downloaded.
				if (!msgInfo.canCombineRepost()) {
					// The index is stepped back, so the next entry is not skipped after removal.
					selectedList.remove(i--);
					if (msgInfo.getMsgType() == 3) {
						hasVoice = true;
						except = true;
					} else if (msgInfo.getMsgType() == 8) {
						hasCommand = true;
						except = true;
					} else if (msgInfo.isInvalid()) {
						hasUnknown = true;
						except = true;
					} else if (msgInfo.getMsgState() != 0) {
						hasFailed = true;
						except = true;
					} else if (!msgInfo.checkDownloaded()) {
						hasDownload = true;
						except = true;
					} else {
						except = true;
					}
				} else {
					repostMsgIds.add(msgInfo.getMsgId());
				}
			} else {
				except = true;
			}
		}
		// Ascending ids forward the messages in the order they were sent.
		Collections.sort(repostMsgIds);
		if (except) {
			List tipList = new ArrayList();
			if (hasVoice) {
				tipList.add("语音");
			}
			if (hasCommand) {
				tipList.add("聊天记录");
			}
			if (hasFailed) {
				tipList.add("未发送的消息");
			}
			if (hasUnknown) {
				tipList.add("不支持的消息");
			}
			if (hasDownload) {
				tipList.add("未下载的文件");
			}
			// The kinds are joined with "/" into one sentence.
			StringBuilder tipBuilder = new StringBuilder("选中的消息中，");
			for (int i = 0; i < tipList.size(); i++) {
				tipBuilder.append((String)tipList.get(i));
				if (i != tipList.size() - 1) {
					tipBuilder.append("/");
				}
			}
			tipBuilder.append("不能合并转发。");
			showHintConfirmDialog("提示", tipBuilder.toString(), new DialogButtonClick() {
				@Override
				public void onButtonClick(String option) {
					if ("确定".equals(option)) {
						if (repostMsgIds.size() > 0) {
							shareMessages(repostMsgIds);
						}
						setNormalMode();
					}
				}
			}, "确定", "取消");
		} else {
			if (repostMsgIds.size() > 0) {
				shareMessages(repostMsgIds);
			}
			setNormalMode();
		}
	}

	/** Forwards several messages through the share screen (type 1), answered as request 7. */
	private void shareMessages(ArrayList msgIds) {
		startActivityForResult(new Intent(this, ShareActivity.class).putExtra("type", 1).putExtra("sessionId", sessionId)
				.putExtra("msgId", msgIds).putExtra("requestCode", 7), 7);
	}

	/**
	 * The latest-image bar fades in once; the flag keeps repeated calls from restarting the
	 * animation.
	 */
	final void showBottomPanel() {
		if (!latestBarShown) {
			latestBarShown = true;
			latestLayout.setVisibility(View.VISIBLE);
			ViewAnimations.fadeIn(latestLayout, 150L);
		}
	}
	
	final void hideExpandPanel() {
		if (latestBarShown) {
			latestBarShown = false;
			ViewAnimations.fadeOutAndHide(latestLayout, 150L);
		}
	}
	
	private void hideUnreadFloat() {
		if (unreadFloatShown) {			
			unreadFloatShown = false;
			ViewAnimations.slideOutToRightAndHide(unreadFloatLayout, 300L);
		}
	}
	
	private void showLocationFloat() {
		if (!locationFloatShown) {			
			locationFloatShown = true;
			ViewAnimations.slideInFromRight(locationFloatLayout, 300L);
		}
	}
	
	private void hideLocationFloat() {
		if (locationFloatShown) {			
			locationFloatShown = false;
			ViewAnimations.slideOutToRightAndHide(locationFloatLayout, 300L);
		}
	}

	/**
	 * A message of another session cannot be scrolled to, so only a hint shows.
	 */
	public void locationMsgIdForReference(final String sessionId, final long msgId) {
    	if (!sessionId.equals(this.sessionId)) {
			showHint("消息不在该会话\n无法定位此消息\n", false);
		} else {
			TaskManager.getGlobalExecutor().post(new Task() {
				@Override
				protected void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							scrollToMessage(msgId);
						}
					});
				}
			});
		}
	}
	
	/**
	 * -1 reloads the newest messages. An id that is not loaded reloads the window around it
	 * (offset by 19, as initSetting keeps it); a loaded one is scrolled to the top and flashed 50
	 * ms later.
	 */
	final void scrollToMessage(long msgId) {
		if (msgId == -1L) {
			targetMsgIdRequest = -1L;
			load();
		} else {
			int position = indexOfMsgId(msgId);
			if (position == -1) {
				targetMsgIdRequest = 19L + msgId;
				load();
			} else {
				highlightViewId = (int)((ChatMsgInfo)msgList.get(position)).getSendId();
				
				int offset = 0;
				// A type-4 row right before the message is shown with it.
				if (position > 0 && ((ChatMsgInfo)msgList.get(position - 1)).getMsgType() == 4) {
					offset--;
				}
				layoutManager.scrollToPositionWithOffset(position + offset, 0);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {						
						if (isInCurrentView()) {
							setHighLightPosition();
						} else {
							highlightViewId = -1;
						}
					}
				}, 50);
			}
		}
	}
	
	/**
	 * Relies on ascending ids: it stops at the first larger id. Example: ids 3, 5, 8 and msgId 6
	 * stop at 8 and return -1.
	 */
	int indexOfMsgId(long msgId) {
    	ChatMsgInfo msgInfo;
		for (int i = 0; i < msgList.size(); i++) {
			msgInfo = (ChatMsgInfo)msgList.get(i);
			if (msgInfo.getMsgId() == msgId) {
				return i;
			} else if (msgInfo.getMsgId() > msgId) {
				break;
			}
		}
		return -1;
	}
	
	public void addAtMember(String displayName, final long friendGid) {
		ignoreAtInsert = true;
		int defaultColor = getResources().getColor(R.color.black);
		int start = chatEditText.getSelectionStart();
		AtMsgInfo at = new AtMsgInfo();
		at.setGid(friendGid);
		at.setStart(start);
		at.setCount(displayName.length() + 2);
		at.setName("@" + displayName);
        String sendText = "@" + displayName + " ";
		SpannableStringBuilder sb = new SpannableStringBuilder(sendText);
		if (start >= chatEditText.getText().length()) {			
			chatEditText.append(sb);
		} else {
			chatEditText.getEditableText().insert(start, sb);
		}
		atRanges.add(at);
		ignoreAtInsert = false;
	}
	
	/**
	 * Rewrites content, which sits at startPos in the edit text, with its expressions parsed into
	 * spans. Nothing happens unless content contains "@" or "/:".
	 */
	private void highlightExpressions(String content, final int startPos) {
		if (content.contains("@") || content.contains("/:")) {
			SpannableStringBuilder sb = new SpannableStringBuilder(content);
			new SpannableStringParser().parse(context, content, sb);
			chatEditText.getEditableText().replace(startPos, startPos + content.length(), sb);
		}
	}
	
	/**
	 * Handles an insertion of count characters at start. Inside a mention (after its first
	 * character, up to its end) the text is removed again and false is returned; otherwise later
	 * mentions move right and a multi-character insertion is parsed.
	 */
	final boolean deleteExpressionAt(int start, int count) {
		Pair range = findAtMemberAt(start, count);
		boolean pureInput;
		suppressTextWatcher = true;
		if (range == null) {
			pureInput = true;
			AtMsgInfo at;
			for (int i = 0; i < atRanges.size(); i++) {
				at = (AtMsgInfo) atRanges.get(i);
				// Example: mention at 3, typing one character at 3, moves it to 4.
				if (at.getStart() >= start) {
					at.setStart(at.getStart() + count);
				}
			}
			if (!ignoreAtInsert && count > 1) {
				highlightExpressions(chatEditText.getText().subSequence(start, start + count).toString(), start);
			}
			chatEditText.setSelection(start + count);
		} else {
			pureInput = false;
			chatEditText.getEditableText().delete(start, start + count);
			chatEditText.setSelection(start);
		}
		suppressTextWatcher = false;
		return pureInput;
	}
	
	final void deleteAtRange(int start, int count) {
		List overlapped = collectOverlappingAt(start, count);
		int delta = count;
		if (overlapped.size() > 0) {
			suppressTextWatcher = true;
			Collections.sort(overlapped, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					return ((Integer)((Pair)lhs).first).compareTo((Integer)((Pair)rhs).first);
				}
			});
			int newStart = Math.min(start, (int) ((Pair) overlapped.get(0)).first);
			int newEnd = Math.max(start + count, (int) ((Pair) overlapped.get(overlapped.size() - 1)).second + 1);
			// The editable has already lost count characters, so only the rest of the span is
			// removed.
			chatEditText.getEditableText().delete(newStart, newEnd - delta);
			chatEditText.setSelection(newStart);
			count = newEnd - newStart;
			suppressTextWatcher = false;
			start = newStart;
		}
		for (int i = 0; i < atRanges.size(); i++) {
			AtMsgInfo frag = (AtMsgInfo) atRanges.get(i);
			if (frag.getStart() > start) {
				frag.setStart(frag.getStart() - count);
			}
		}
	}
	
	/**
	 * The mention an insertion at start falls inside, as its first and last offsets; an insertion
	 * at its first offset is outside.
	 */
	private Pair findAtMemberAt(int start, int count) {
		AtMsgInfo at;
		int subStart, subEnd;
		for (int i = 0; i < atRanges.size(); i++) {
			at = (AtMsgInfo) atRanges.get(i);
			subStart = at.getStart();
			subEnd = subStart + at.getCount() - 1;
			if (start > subStart && start <= subEnd) {
				return new Pair<Integer, Integer>(subStart, subEnd);
			}
		}
		return null;
	}
	
	/**
	 * Removes from atRanges every mention that overlaps the deleted span and returns their first
	 * and last offsets.
	 */
	private List collectOverlappingAt(int start, int count) {
		List pairs = new ArrayList<>();
		AtMsgInfo at;
		int subStart, subEnd;
		for (int i = 0; i < atRanges.size(); i++) {
			at = (AtMsgInfo) atRanges.get(i);
			subStart = at.getStart();
			subEnd = subStart + at.getCount() - 1;
			int newEnd = start + count - 1;
			if ((start >= subStart && start <= subEnd)
					|| (newEnd >= subStart && newEnd <= subEnd)
					|| (start < subStart && newEnd > subEnd)) {
				atRanges.remove(i--);
				pairs.add(new Pair<Integer, Integer>(subStart, subEnd));
			}
		}
		return pairs;
	}
	
	/**
	 * Long-pressing an avatar mentions that member, unless input is refused.
	 */
	public void handleHeadOnLongClick(long friendGid, String friendName) {
		if (!checkSessionState()) {
			addAtMember(friendName, friendGid);
		}
	}
	
	public void relocationAndShowKeyboard() {
		relocationAndShowKeyboard(false);
	}
	/**
	 * A jump target is cleared first and the keyboard opens 200 ms after the reload.
	 */
	public void relocationAndShowKeyboard(final boolean fromUser) {
		if (targetMsgIdRequest != -1L) {
			scrollToMessage(-1L);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showKeyBoard(fromUser);
				}
			}, 200);
		} else {						
			showKeyBoard(fromUser);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		switch(v.getId()) {
			case R.id.chat_listview:
				// Touching the list closes the keyboard and panels.
				closeAll();
				break;
			case R.id.chat_edittext:
				if (checkSessionState()) {
					break;
				}
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// Lifting the finger from the input opens the keyboard, reloading the
						// newest messages first when a jump is shown.
						relocationAndShowKeyboard(true);
						break;
					default:
						break;
				}
				// The input's result is the activity's own touch handling, so the edit text still
				// gets the event.
				result = super.onTouchEvent(event);
				break;
			case R.id.chat_voice_textview:
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Recording starts from the permission callback, and only while the finger
						// is still down.
						voiceHeld = true;
						PermissionHelper.requestPermissions(permissionCallback, PermissionHelper.AUDIO_PERMISSIONS, 6);
						break;
					case MotionEvent.ACTION_UP: {
						voiceHeld = false;
						handler.removeCallbacks(voiceTimeoutRunnable);
						voiceTextView.setText("按住  说话");
						voiceTextView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.record_btn));
						int moveHeight = DisplayUtils.dpToPx(context, 50.0F);
						// Releasing more than 50 dp above or below the button cancels; elsewhere
						// it sends.
						if (event.getY() <= 0 - moveHeight || event.getY() > moveHeight + voiceTextView.getHeight()) {
							stopRecord(false);
						} else {
							stopRecord(true);
						}
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						// After a timeout or a too-short hint, moves no longer change the text.
						if (voiceRecordDialog.isShowing() && !voiceRecordDialog.isStart()) {
							return true;
						}
						int moveHeight = DisplayUtils.dpToPx(context, 50.0F);
						if (event.getY() <= 0 - moveHeight || event.getY() > moveHeight + voiceTextView.getHeight()) {
							voiceTextView.setText("手指松开  取消发送");
							voiceRecordDialog.setFingerUp(true);
						} else {
							voiceTextView.setText("松开  结束");
							voiceRecordDialog.setFingerUp(false);
						}
						break;
					}
					case MotionEvent.ACTION_CANCEL:
						voiceHeld = false;
						handler.removeCallbacks(voiceTimeoutRunnable);
						voiceTextView.setText("按住  说话");
						voiceTextView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.record_btn));
						stopRecord(false);
						break;
					default:
						break;
				}
				result = true;
				break;
			default:
				break;
		}
		return result;
	}
	
	/**
	 * Posted for maxRecordMillis by startRecord; it only changes the hint. A clip held past it is
	 * later discarded by stopRecord as too long.
	 */
	Runnable voiceTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			voiceRecordDialog.setRecordTimeout();
		}
	};
	
	@NotificationHandler(name = "kLoginSuccNotification")
	private void onLoginSucc(Long gid) {
		Log.d("onLoginSucc", "chat_reload");
		YDApiClient.INSTANCE.getModelManager().getSessionModel().pullSessionInfo(sessionId, new TaskCallback<SessionInfo>() {
			@Override
			public void onFinished(SessionInfo info) {
				if (info != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							load();
						}
					});
				}
			}
		});
	}
	
	@NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
	private void onCreateSingleSession(boolean succ, SessionInfo newSessionInfo) {
		if (succ) {
			ChatMsgInfo msgInfo;
			for (int i = msgList.size() - 1; i >= 0; i--) {
				msgInfo = ((ChatMsgInfo)msgList.get(i));
				if (msgInfo.getMsgState() == MessageInfo.MsgState.MSG_FAIL.getValue()) {
					resendMessage(i);
					break;
				}
			}
			showHint("创建成功", true);
		}
	}
	
	@NotificationHandler(name = "SESSION_IS_NOT_EXIST")
	private void onSessionNotInServer(String sid) {
		if (sid.equals(sessionId)) {
			sessionDeleted = true;
			checkSessionState();
		}
	}
	
	@NotificationHandler(name = "CREATE_MULTIPLE_SESSION_SUCCESS")
	private void onCreateMultipleSession(boolean succ, SessionInfo newSessionInfo) {
		if (succ && newSessionInfo != null) {
			sessionId = newSessionInfo.getSessionId();
			msgList.clear();
			chatAdapter.notifyDataSetChanged();
			scrollToMessage(-1L);
		} else{
			showHint("创建失败,"
					+ getResources().getString(R.string.server_conect_error), false);
		}
	}
	
	@NotificationHandler(name = "im.xinda.youdu.utils.BaseActivity.CLOSE_ACTIVITY")
	private void close(String name) {
		if (name.equals("ChatActivity")) {
			finish();
		}
	}

	@NotificationHandler(name = "kSessionMemberChange")
	public void onSessionMemberChanged(String sid) {
		if (sid.equals(sessionId)) {
			sessionInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(sid);
			getSupportActionBar().setTitle(UIModel.getChatTitleName(sessionInfo));
		}
	}
	
	@Override    
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		if (resultCode == RESULT_OK) {
			closeMorePage();
			if (data != null) {
				data.getBooleanExtra("isOrig", false);
			}
	        switch (requestCode) {
	        	case 1:
	        		// Hands the photo taken to albumFileName to a preview; its result arrives as
	        		// request 5.
	        		AppNavigator.openSinglePhoto(context, FileUtils.APP_ALBUM_PATH + "/" + albumFileName, "发送", 5);
	        		break;
	        	case 2: {
	        		boolean isOrig = data.getBooleanExtra("isOrig", false);
					int imageCount = data.getIntExtra("size", 0);
					List paths = new ArrayList<>(imageCount);
					// The picker returns the paths as "path0" to "path" plus size minus 1.
					for (int i = 0; i < imageCount; i++) {
						paths.add(data.getStringExtra("path" + i));
					}
					sendImages(paths, isOrig);
					if (imageCount != 0) {
						scrollToBottom();
					}
					break;
	        	}
	        	case 3: {
	        		int pathSize = data.getIntExtra("pathSize", 0);
	        		int idSize = data.getIntExtra("idSize", 0);
	        		// Files come as paths and as existing attachment ids; missing entries are
	        		// skipped.
	        		for (int i = 0; i < pathSize; i++) {
	        			String path = data.getStringExtra("path" + i);
	        			if (path != null) {
	        				sendFile(path, 0);
	        			}
	        		}
	        		long attachmentId;
	        		for (int i = 0; i < idSize; i++) {
	        			attachmentId = data.getLongExtra("id" + i, -1L);
	        			if (attachmentId != -1L) {
	        				sendFileWithMessageAttachmentId(attachmentId);
	        			}
	        		}
					if (pathSize + idSize != 0) {
						scrollToBottom();
					}
	        		break;
	        	}
	        	case 4:
	        		getWindow().setWindowAnimations(R.anim.none);
					finish();
	        		break;
				case 5:
					sendImage(data.getStringExtra("path"), false);
					break;
				case 6: {
					String method = data.getStringExtra("key");
					// "user" closes this chat; "create" switches to the new session.
					if (method.equals("user")) {
						getWindow().setWindowAnimations(R.anim.none);
						finish();
					} else if (method.equals("create")) {
						sessionId = data.getStringExtra("sessionId");
						msgList.clear();
						chatAdapter.notifyDataSetChanged();
						scrollToMessage(-1L);
					}
					break;
				}
				case 8: {
					final long friendGid = data.getLongExtra("gid", 0L);
					final String displayName = data.getStringExtra("name");
					// Removes the "@" typed just before the cursor, which opened the selector,
					// before the mention replaces it.
					int atIndex = chatEditText.getSelectionStart() - 1;
					chatEditText.getEditableText().delete(atIndex, atIndex + 1);
					addAtMember(displayName, friendGid);
					// The screen scrolls to the bottom on resume.
					needsRefreshOnResume = true;
					break;
				}
				case 9: {
					int position = data.getIntExtra("position", 0);
					if (photoFragment != null) {
						photoFragment.scrollToPosition(position);
					}
					break;
				}
				case 16:
					sendVideo(data.getStringExtra("videoPath"));
					break;
	        	default:
	        		break;
	        }
		} else {
			switch (requestCode) {
				case 6:
					// Even a cancelled settings screen may have changed the session, so its title
					// is read again.
					sessionInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(sessionId);
					getSupportActionBar().setTitle(UIModel.getChatTitleName(sessionInfo));
					break;
				case 8:
					needsRefreshOnResume = true;
					break;
				default :
					break;
			}
		}
		
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
	/**
	 * Sends the text with its mentions and reply, then clears the input and the reply.
	 */
	public void send() {
		if (this.chatEditText.getText().length() == 0) {
			return;
		}
		// Longer than 4000 characters is refused with a hint.
		if (chatEditText.getText().length() > 4000) {
			showCharLimitTip();
			return;
		}
		boolean shouldReply = replyTextView.getVisibility() == View.VISIBLE && replyInfo != null;
		if (shouldReply) {
			replyInfo.setName(UIModel.getOrgDisplayName(replyInfo.getGid()));
		}
		// One entry per member: a set, so mentioning someone twice sends their gid once.
		Set gidSet = new HashSet();
		for (int i = 0; i < atRanges.size(); i++) {
			gidSet.add(((AtMsgInfo)atRanges.get(i)).getGid());
		}
		if (shouldReply) {
			gidSet.add(replyInfo.getGid());
		}
		Pair[] atGids = new Pair[gidSet.size()];
		Iterator it = gidSet.iterator();
		int index = 0;
		Pair pair;
		while (it.hasNext()) {
			pair = null;
			Long gid = (Long) it.next();
			// The reply's author is named "@" plus the current name; others by their first
			// mention's text.
			if (shouldReply && gid.longValue() == replyInfo.getGid()) {
				pair = new Pair(gid, "@" + replyInfo.getName());
			} else {
				for (int i = 0; i < atRanges.size(); i++) {
					if (((AtMsgInfo)atRanges.get(i)).getGid() == gid.longValue()) {
						pair = new Pair(gid, ((AtMsgInfo)atRanges.get(i)).getName());
						break;
					}
				}
			}
			atGids[index++] = pair;
		}
		Logger.debug("test send Text");
		if (shouldReply) {
			YDApiClient.INSTANCE.getModelManager().getMsgModel().sendText(sessionId, this.chatEditText.getText().toString(), replyInfo, atGids);
		} else {
			YDApiClient.INSTANCE.getModelManager().getMsgModel().sendText(sessionId, this.chatEditText.getText().toString(), atGids);
		}
		
		// Clearing the input runs the watcher's deletion path, which drops every mention range.
		this.chatEditText.setText("");
		removeReply();
	}
	
	public void showResendDialog(final int position) {
		if (checkSessionState()) {
			return;
		}
		showHintConfirmDialog("提示", "重新发送消息", new DialogButtonClick() {
			@Override
			public void onButtonClick(String option) {
				if ("确定".equals(option)) {
					resendMessage(position);
				}
			}
		}, "确定", "取消");
	}

	/**
	 * The send id is kept so the returning message updates its own row.
	 */
	final void resendMessage(int position) {
		long msgId = ((ChatMsgInfo)msgList.get(position)).getMsgId();
		resendIds.add(((ChatMsgInfo)msgList.get(position)).getSendId());
		YDApiClient.INSTANCE.getModelManager().getMsgModel().resend(sessionId, msgId);
	}

	/**
	 * An album pick that is a video goes out as a video.
	 */
	public void sendImage(String absPathValue, boolean isOrig) {
		if (absPathValue.endsWith(".mp4")) {
			sendVideo(absPathValue);
		} else {
			YDApiClient.INSTANCE.getModelManager().getMsgModel().sendImage(sessionId, absPathValue, isOrig);
		}
	}
	
	private void sendImages(List pathList, boolean isOrig) {
		for (int i = 0; i < pathList.size(); i++) {
			sendImage((String) pathList.get(i), isOrig);
		}
	}

	public void sendFile(String absFileId, int localFileId) {
		YDApiClient.INSTANCE.getModelManager().getMsgModel().sendFile(sessionId, absFileId, localFileId);
	}
	
	public void sendFileWithMessageAttachmentId(long id) {
		YDApiClient.INSTANCE.getModelManager().getMsgModel().sendFileWithMessageAttachmentId(sessionId, id);
	}

	public void sendVideo(String absPathValue) {
		YDApiClient.INSTANCE.getModelManager().getMsgModel().sendVideo(sessionId, absPathValue);
	}
	
	@NotificationHandler(name = "RECEIVE_NEW_MSG")
	public void sendMsgCallback(MessageInfo msgInfo, boolean newMsg) {
		if (msgInfo.getSessionId().equals(sessionId)) {
			ChatMsgInfo chatMsgInfo = UIModel.toChatMsgInfo(msgInfo, this);
			boolean isMine = YDLoginModel.getGid() == msgInfo.getSender();
			if (!isScrollingToBottom && newMsg && !isMine && layoutManager.findLastVisibleItemPosition() + 6 < chatAdapter.getItemCount()
					&& !DisplayUtils.isScreenLocked()) {
				String content = UIModel.messageInfoToString(msgInfo);
				String orgName = UIModel.getOrgDisplayName(msgInfo.getSender());
				showNewMsgTip(msgInfo.getMsgId(), orgName + ": " + content);
			}
			addNewMsg(chatMsgInfo, msgInfo, newMsg);
		}
	}

	/**
	 * Adds or updates the row of a new or changed message of this session, after its tip is
	 * handled, and notes mentions and replies to the user.
	 */
	void addNewMsg(ChatMsgInfo chatMsgInfo, MessageInfo msgInfo, boolean newMsg) {
		if (msgInfo.getSessionId().equals(sessionId)) {
			if (photoFragment != null) {
				photoFragment.setSmoothClose(false);
			}
    		// A mention counts only when it is newer than what was read.
    		boolean onlyUnread = msgInfo.getMsgId() > sessionInfo.getLastReadMsgId();
			// Messages not yet on the server carry ids of 0 or below and do not mark the session
			// read.
			if (msgInfo.getMsgId() > 0) {
				markSessionRead();
			}
			long gid = YDLoginModel.getGid();
			boolean isMine = gid == msgInfo.getSender();
			if (!isMine && onlyUnread && chatMsgInfo.getAtList() != null && chatMsgInfo.getAtList().size() > 0) {
				List atList = chatMsgInfo.getAtList();
				boolean referMe = false;
				for (int i = 0; i < atList.size(); i++) {
					if ((long)atList.get(i) == gid) {
						referMe = true;
						break;
					}
				}
				// A type-7 message quoting the user counts as a reply.
				boolean replyMe = chatMsgInfo.getMsgType() == 7 && chatMsgInfo.getUIReferenceInfo().getGid() == gid;
				if (replyMe || referMe) {
					if (atMsgPairs == null) {
						atMsgPairs = new ArrayList();
					}
					boolean exists = false;
					for (int i = 0; i < atMsgPairs.size(); i++) {
						if (((Pair)atMsgPairs.get(i)).first.equals(chatMsgInfo.getMsgId())) {
							exists = true;
							break;
						}
					}
					if (!exists) {
						atMsgPairs.add(new Pair<>(chatMsgInfo.getMsgId(), replyMe));
						sortAtList();
					}
					boolean isReply = (boolean) ((Pair)atMsgPairs.get(0)).second;
					locationFloatText.setText(isReply?"你有新回复":"你有@消息");
					locationFloatLayout.setVisibility(View.VISIBLE);
					hasAtFloat = true;
					showLocationFloat();
				}
			}

			// Whether the window already reaches the newest message, decided before the session's
			// newest id is raised.
			boolean reachedLast = maxMsgId + 1 >= sessionInfo.getMaxMsgId();
			if (msgInfo.getMsgId() > sessionInfo.getMaxMsgId()) {
				sessionInfo.setMaxMsgId(msgInfo.getMsgId());
			}
			// With an older window shown for a jump, the message only raises the session's newest
			// id; the rows stay as they are.
			if (reachedLast || targetMsgIdRequest == -1L) {
				maxMsgId = Math.max(maxMsgId, msgInfo.getMsgId());
				sessionInfo.setMaxMsgId(maxMsgId);
				
				// A resent message updates its failed row to pending and goes no further.
				for (int i = 0; i < resendIds.size(); i++) {
					if (((Long)resendIds.get(i)).equals(msgInfo.getId())) {
						chatAdapter.markFailedAsPending(msgInfo.getMsgId(), msgInfo.getSendTime());
						resendIds.remove(i);
						chatAdapter.notifyDataSetChanged();
						return;
					}
				}
				
				boolean doneInPlace = false;
				// Success (a sent voice message comes back unread) or failure of a message already
				// shown updates its row in place. If that row is not found, the message is appended below.
				if (!newMsg && (msgInfo.getMsgState() == MessageInfo.MsgState.MSG_SUCC.getValue() || msgInfo.getMsgState() == MessageInfo.MsgState.MSG_UNREAD.getValue()
						|| msgInfo.getMsgState() == MessageInfo.MsgState.MSG_FAIL.getValue())) {
					doneInPlace = chatAdapter.replaceSentMessage(chatMsgInfo, msgInfo.getMsgState() != MessageInfo.MsgState.MSG_FAIL.getValue(),
							msgInfo.getOldMsgId(), msgInfo.getMsgId());
					if (doneInPlace) {
						chatAdapter.notifyDataSetChanged();
					}
				}
				
				if (newMsg || !doneInPlace) {
					List list = new ArrayList<>();
					list.add(chatMsgInfo);
					if (chatMsgInfo.getMsgType() == 3) {
						downloadImageAndVoice(list);
					}
					if (newMsg) {
						// A new message is inserted around the visible rows; a changed one not
						// found in place is appended.
						chatAdapter.insertMessages(list, layoutManager.findFirstVisibleItemPosition());
					} else {
						chatAdapter.appendMessage(chatMsgInfo);
					}
					setBottomSpaceView();
					chatAdapter.notifyDataSetChanged();

					// A message of the user's own, or one arriving near the bottom, scrolls the
					// list down.
					if (!newMsg || layoutManager.findLastVisibleItemPosition() + 6 >= chatAdapter.getItemCount()) {
						scrollToBottom();
						if (DisplayUtils.isScreenLocked()) {
							isScrollingToBottom = true;
						}
					}
				}

				// Failed and pending sends are announced to other listeners with their text.
				if (msgInfo.getMsgState() == MessageInfo.MsgState.MSG_FAIL.getValue()) {
					NotificationCenter.post("NOTIFICATION_FAIL_SEND_TIP", new Object[]{msgInfo.getSessionId(), chatMsgInfo.getUiTextInfo().getContent()});
				} else if (msgInfo.getMsgState() == MessageInfo.MsgState.MSG_PENDING.getValue()) {
					NotificationCenter.post("NOTIFICATION_PENDDING_SEND_TIP", new Object[]{msgInfo.getSessionId(), chatMsgInfo.getUiTextInfo().getContent()});
				}
			}
		}		
	}
	
	private void showNewMsgTip(long msgId, String content) {
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		new SpannableStringParser().changeExpressionSmall(context, content, sb);
		showTip(msgId, sb);
	}

	/**
	 * Shows the tip for 3 seconds; a newer message replaces the text only when under a second of
	 * the current tip remains.
	 */
	void showTip(long msgId, SpannableStringBuilder sb) {
		if (newMsgFloatShown) {
			long now = System.currentTimeMillis();
			if (now + 1000 <= newMsgDeadline) {
				return;
			}
		} else {			
			newMsgFloatLayout.setVisibility(View.VISIBLE);
			ViewAnimations.slideInFromBottom(newMsgFloatLayout, 150L);
		}
		newMsgFloatShown = true;
		newMsgFloatText.setText(sb);
		newMsgBoundary = msgId;
		newMsgDeadline = System.currentTimeMillis() + 3000;
		handler.removeCallbacks(hideNewMsgRunnable);
		handler.postDelayed(hideNewMsgRunnable, 3000);
	}

	final void hideNewMsgFloat() {
		if (newMsgFloatShown) {
			newMsgFloatShown = false;
			ViewAnimations.slideOutToBottomAndHide(newMsgFloatLayout, 300L);
		}
	}
	
	Runnable hideNewMsgRunnable = new Runnable() {
		@Override
		public void run() {
			hideNewMsgFloat();
		}
	};
	
	@NotificationHandler(name = "kSessionTitleChange")
	public void onSessionTitleChanged(String sid, String title) {
		if (sid.equals(sessionId)) {
			sessionInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(sid);
			getSupportActionBar().setTitle(UIModel.getChatTitleName(sessionInfo));
		}
	}
	
	@NotificationHandler(name = "SERVER_EXCEED_LIMIT")
	private void onFileExceedLimit() {
		showHint("资料存放空间已满，请联系管理员\n清理空间资料或升级空间容量", false);
	}


	/**
	 * Both multi-select buttons share the enabled state and its colour.
	 */
	public void setShowMoreBar(boolean enable) {
		int color = enable ? getResources().getColor(R.color.logo_blue)
				: getResources().getColor(R.color.disable_gray);
		repostButton.setTextColor(color);
		deleteButton.setTextColor(color);
		repostButton.setEnabled(enable);
		deleteButton.setEnabled(enable);
	}
	
	/**
	 * The options menu is rebuilt for the selection mode.
	 */
	public void setMultiMode() {
		chatAdapter.setSelectionMode(true, false);
		showMoreBar();
		chatAdapter.notifyDataSetChanged();
		invalidateOptionsMenu();
	}
	
	public void setNormalMode() {
		chatAdapter.setSelectionMode(false, false);
		closeMoreBar();
		chatAdapter.notifyDataSetChanged();
		invalidateOptionsMenu();
	}
	
	public void showMoreBar() {
		if (this.morePageShown) {
			closeMorePage();
		}
		if (this.expressShown) {
			closeExpressPage();
		}
		if (this.keyboardShown) {
			closeKeyBoard();
		}
		
		//show more bar
		this.chatInputLayout.setVisibility(View.GONE);
		this.chatMoreLayout.setVisibility(View.VISIBLE);
	}
	
	public void closeMoreBar() {
		//show normal bar
		this.chatInputLayout.setVisibility(View.VISIBLE);
		this.chatMoreLayout.setVisibility(View.GONE);
	}
	
	public void showSendButton() {
		sendButton.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.GONE);
		ViewAnimations.fadeInDefault(sendButton);
	}
	
	public void showAddButton() {
		addButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
		ViewAnimations.fadeInDefault(addButton);
	}
	
	public void showVoiceTextView() {
		if (this.keyboardShown) {
			closeKeyBoard();
		}
		if (this.morePageShown) {
			closeMorePage();
		}
		if (this.expressShown) {
			closeExpressPage();
		}
		if (!voiceTextShown) {
			openVoiceTextView();
		}
	}
	
	public void showExpressPage() {
		// Opening right after the keyboard closes waits 150 ms for it to go.
		boolean open = this.keyboardShown;
		if (this.keyboardShown) {
			closeKeyBoard();
		}
		if (this.morePageShown) {
			closeMorePage();
		}
		if (this.voiceTextShown) {
			closeVoiceTextView();
		}
		if (open) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!expressShown) {
						openExpressPage();						
					}
				}
			}, 150);
		} else if (!expressShown) {
			openExpressPage();
		}
	}
	
	public void addReply(ChatMsgInfo chatMsgInfo) {
		addReply(chatMsgInfo, true);
	}

	/**
	 * showKeyboard false leaves the keyboard to the caller.
	 */
	public void addReply(ChatMsgInfo chatMsgInfo, boolean showKeyboard) {
		String replyText = UIModel.getChatMsgInfoTip(chatMsgInfo);
		if (replyInfo == null) {
			replyInfo = new UIReferenceInfo();
		}
		replyInfo.setContent(replyText);
		replyInfo.setGid(chatMsgInfo.getSender());
		replyInfo.setTime(chatMsgInfo.getSendTime());
		replyInfo.setMsgId(chatMsgInfo.getMsgId());
		replyInfo.setSessionId(sessionId);
		// The reply is shown behind an opening quote mark, as initDraft restores it.
		replyText = "“" + replyText;
		SpannableStringBuilder sb = new SpannableStringBuilder(replyText);
		new SpannableStringParser().parse(context, replyText, sb);
		replyTextView.setText(sb);
		replyTextView.setVisibility(View.VISIBLE);
		
		// The keyboard opens 100 ms later, after a reload when a jump is shown.
		if (showKeyboard) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {					
					relocationAndShowKeyboard();
				}
			}, 100);
		}
	}
	
	public void removeReply() {
		replyTextView.setText("");
		replyInfo = null;
		replyTextView.setVisibility(View.GONE);
	}

	public void showKeyBoard() {
		showKeyBoard(false);
	}
	/**
	 * Closes the panels and the voice button, then opens the keyboard unless it is open.
	 */
	public void showKeyBoard(boolean fromUser) {
		if (this.morePageShown) {
			closeMorePage();
		}
		if (this.expressShown) {
			closeExpressPage();
		}
		if (this.voiceTextShown) {
			closeVoiceTextView();
		}
		if (!keyboardShown) {
			openKeyBoard(fromUser);
		}
	}

	public void showMorePage() {
		boolean open = this.keyboardShown;
		if (this.keyboardShown) {
			closeKeyBoard();
		}
		if (this.expressShown) {
			closeExpressPage();
		}
		if (this.voiceTextShown) {
			closeVoiceTextView();
		}
		// Also delayed while the keyboard may resize the window.
		if (open || inputMethodChanged) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!morePageShown) {
						openMorePage();						
					}
				}
			}, 150);
		} else if (!morePageShown) {
			openMorePage();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void closeAll() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		if (this.keyboardShown) {
			closeKeyBoard();
		}
		if (this.morePageShown) {
			closeMorePage();
		}
		if (this.expressShown) {
			closeExpressPage();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void openVoiceTextView() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		voiceTextShown = true;
		voiceButton.setVisibility(View.GONE);
		keyboardButton.setVisibility(View.VISIBLE);
		voiceTextView.setVisibility(View.VISIBLE);
		inputTextLayout.setVisibility(View.GONE);
		smileButton.setVisibility(View.GONE);
		ViewAnimations.fadeInDefault(keyboardButton);
		// The voice view offers the add button, since the send button does not apply there.
		if (addButton.getVisibility() == View.GONE) {
			showAddButton();
		}
	}

	@NotificationHandler(name = "NOTIFICATION_UNSUPPORT_TEXT_GET")
	private void onUnsupportTextCallback(JSONObject json) {
		for (int i = 0; i < msgList.size(); i++) {
			ChatMsgInfo msgInfo = (ChatMsgInfo)msgList.get(i);
			if (msgInfo.getMsgType() == 6) {
				msgInfo.getUiTextInfo().setContent(UIModel.setUnsupportMsg(msgInfo));
			}
		}
		chatAdapter.notifyDataSetChanged();
	}

	public void closeVoiceTextView() {
		voiceTextShown = false;
		keyboardButton.setVisibility(View.GONE);
		voiceTextView.setVisibility(View.GONE);
		voiceButton.setVisibility(View.VISIBLE);
		inputTextLayout.setVisibility(View.VISIBLE);
		smileButton.setVisibility(View.VISIBLE);
		ViewAnimations.fadeInDefault(voiceButton);
		if (chatEditText.getText().length() > 0) {
			showSendButton();
		}
	}
	
	/**
	 * Records the layout height before the keyboard opens; in resize mode the window resizes,
	 * otherwise a background panel of keyboardHeight holds the space.
	 */
	public void openKeyBoard(boolean fromUser) {
		keyboardBaseHeight = containLayout.getHeight();
		if (inputMethodChanged) {
			setInputMethodMode();
		} else {
			keyboardBackground.setVisibility(View.VISIBLE);
		}
		keyboardShown = true;
		// A tap from the user on a focusable input is left to the system; otherwise focus and the
		// keyboard are requested here.
		if (!fromUser || !this.chatEditText.isFocusable()) {
			DisplayUtils.requestViewFocus(chatEditText);
	        DisplayUtils.showKeyboard(this, chatEditText);
		}
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {				
		        scrollToBottom();
			}
		}, 200);
	}

	/**
	 * The expression, more and keyboard panels all take the keyboard's height.
	 */
	public void setBottomViewToKeyboardHeight() {
		ViewGroup.LayoutParams moreParams = bottomToolBar.getLayoutParams();
		moreParams.height = keyboardHeight;
		bottomToolBar.setLayoutParams(moreParams);
		moreBar.setLayoutParams(moreParams);
		keyboardBackground.setLayoutParams(moreParams);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setInputMethodMode() {
		if (inputMethodChanged) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		}
	}

	public void closeKeyBoard() {
		int height = DisplayUtils.getScreenHeight(context);
		int newKeyboardHeight = keyboardBaseHeight - containLayout.getHeight();
		
		// Only a plausible height is kept: with a 2000 px screen, 667 to 1000 px.
		if (newKeyboardHeight != keyboardHeight && newKeyboardHeight >= height / 3 && newKeyboardHeight <= height / 2) {
			keyboardHeight = newKeyboardHeight;
			KeyboardPresenter.saveHeight(newKeyboardHeight);
			KeyboardPresenter.saveInputMethodChanged(false);
            setBottomViewToKeyboardHeight();
		}
		
		// Once measured, the window stops resizing for the keyboard.
		inputMethodChanged = false;
		setInputMethodMode();
		keyboardShown = false;
		keyboardBackground.setVisibility(View.GONE);
		DisplayUtils.hideKeyboard(this, chatEditText);
		int[] location = new int[2];
		chatEditText.getLocationOnScreen(location);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void openExpressPage() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		expressShown = true;
		smileButton.setImageDrawable(getResources().getDrawable(
				R.drawable.express_icon_click));
		smileButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
		bottomToolBar.setVisibility(View.VISIBLE);
		ViewAnimations.fadeIn(bottomToolBar, 150L);
		// The input keeps focus, so chosen expressions go into it.
		DisplayUtils.requestViewFocus(chatEditText);
	}

	public void closeExpressPage() {
		expressShown = false;
		smileButton.setImageDrawable(null);
		smileButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_smile));
		bottomToolBar.setVisibility(View.GONE);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void openMorePage() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		morePageShown = true;
		moreBar.setVisibility(View.VISIBLE);
		ViewAnimations.fadeIn(moreBar, 150L);
	}

	public void closeMorePage() {
		morePageShown = false;
		moreBar.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		hideExpandPanel();
		markSessionRead();
	}
	
	@Override
	protected void onDestroy() {
		closeAll();
		super.onDestroy();
		NotificationCenter.clearHandlers(this);
		if (readMsgIds.size() != 0) {
			YDApiClient.INSTANCE.getModelManager().getMsgModel().setIsReadAndPushToServer(sessionId, readMsgIds);
		}
		readMsgIds = null;
		releasePlayer();
		releaseRecorder();
		// Only the screen that last registered the CHAT loader removes it.
		if (chatImageOwner == this) {
			chatImageOwner = null;
			ImageLoader.getInstance().unregister(ImageLoader.Flag.CHAT);
		}
	}

	private ChatPhotoFragmentLoaderHelper imageLoadHelper = new ChatPhotoFragmentLoaderHelper();

	/**
	 * Builds the gallery from the images of the loaded messages and opens it at the tapped one;
	 * flag is the image's index within its row. The zoom starts from the tapped view.
	 */
	public void showPhotoFragment(final int position, final int flag, View v) {
		if (!photoFragmentAdded) {
			photoFragment = new ChatPhotoFragment();
			photoFragment.setLoaderHelper(imageLoadHelper);
			getSupportFragmentManager().beginTransaction().add(R.id.chat_frgment_contain, photoFragment).commitAllowingStateLoss();
			photoFragmentAdded = true;
		}
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int left = location[0];
		int top = location[1] - DisplayUtils.getStatusBarHeight(context);
		final Rect src = new Rect(left, top ,left + v.getWidth(), top + v.getHeight());
		// Runs after the queued fragment transaction, so the fragment has its views.
		TaskManager.getMainExecutor().post(new Task() {
			@Override
			protected void run() {
				// A gallery already open ignores the tap.
				if (photoFragment.isControlsVisible()) {
					return;
				}
				photoFragment.setSmoothClose(true);
				photoFragment.setDownloadEnabled(true);
				Pair pair = chatAdapter.getImageList(position, flag);
				imageLoadHelper.setList((List) pair.first);
				Rect des = new Rect(0, 0, photoContainer.getWidth(), photoContainer.getHeight());
				photoFragment.enterPreview(src, des);
				photoFragment.setCurrentIndex(((Integer) pair.second).intValue());
			}
		});
	}

	/**
	 * Where the image of msgId shows on screen now, below the status bar; null while its row is
	 * off screen. fileId picks the second image of a row when it matches that one.
	 */
	public Rect getImageViewRect(long msgId, String fileId) {
		int position = chatAdapter.indexOfMsgId(msgId);
		View row = position == -1 ? null : layoutManager.findViewByPosition(position);
		if (row == null) {
			return null;
		}
		ChatMsgInfo info = (ChatMsgInfo) msgList.get(position);
		// A row with two images picks the second view only when fileId matches the second image.
		View image = row.findViewById(fileId != null && fileId.equals(info.getUiImageInfo(1).getId()) ? R.id.img_content_2 : R.id.img_content);
		if (image == null) {
			return null;
		}
		int[] location = new int[2];
		image.getLocationOnScreen(location);
		int top = location[1] - DisplayUtils.getStatusBarHeight(context);
		return new Rect(location[0], top, location[0] + image.getWidth(), top + image.getHeight());
	}

	/**
	 * Hiding the controls closes the gallery.
	 */
	public void closePhotoFragment() {
		photoFragment.hideControls();
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	final void startRecord() {
		if (mediaRecorder == null) {
			showHint("录音设备初始化失败!", false);
		} else {
			String storageState = Environment.getExternalStorageState();
			// Recording needs mounted external storage.
			if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
		        Toast.makeText(ChatActivity.this, "SD卡不存在，请插入SD卡！", Toast.LENGTH_SHORT).show();
		        return;
		    }
			if (audioPlayer != null && audioPlayer.isPlaying()) {
				audioPlayer.stopUI();
				audioPlayer.stop();
			}
			try {
				recordFileName = System.currentTimeMillis() + ".amr";
	    		String filePath = FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Audio) + "/" + recordFileName;
				audioRecorder.startRecord(filePath, MediaRecorder.AudioSource.MIC, voiceLevelHandler);
				
				isRecording = true;
				recordStartTime = System.currentTimeMillis();
				voiceRecordDialog.show();
				handler.postDelayed(voiceTimeoutRunnable, maxRecordMillis);
			} catch (Exception e) {
				Logger.debug(e.toString());
			}
		}
	}

	/** The recorder's level messages (what 3, the level in dB) while recording. */
	final Handler voiceLevelHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3 && isRecording) {
				voiceRecordDialog.setVoice((Integer) msg.obj);
			}
		}
	};
	
	/**
	 * Stops the clip and sends it when isPlay holds and it lasted between 1 and 60 seconds; a 2400
	 * ms clip is sent as 2 seconds. Stopping waits 200 ms before a send, none on cancel.
	 */
	public void stopRecord(final boolean isPlay) {
		recordStopTime = System.currentTimeMillis();
		final int length = (int) (recordStopTime-recordStartTime);
		try {
			if (isRecording && recordStartTime != 0) {
				int delay;
				if (isPlay) {
					delay = 200;
				} else {
					delay = 0;
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							audioRecorder.stopRecording();
						} catch (Exception e) {
							Logger.error(e);
						}
						if (isPlay && length >= minRecordMillis && length <= maxRecordMillis) {
							YDApiClient.INSTANCE.getModelManager().getMsgModel().sendAudio(sessionId, FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Audio) + "/" + recordFileName, Math.round(length / 1000f));
						}
					}
				}, delay);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		// A cancelled or out-of-bounds clip's file is deleted; a too-short one also shows its
		// hint.
		if (!isPlay || length < minRecordMillis || length > maxRecordMillis) {
			File file = new File(FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Audio) + "/" + recordFileName);
			if (file.exists()) {
				file.delete();
			}
			if (length < minRecordMillis) {
				voiceRecordDialog.setShort();
			}
		}
		// The dialog stays 500 ms more, so a too-short hint can be read.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				voiceRecordDialog.dismiss();
			}
		}, 500);
		isRecording = false;
	}
	
	/**
	 * Resets and releases the recorder made in loadDataAndBindListeners; errors are only logged.
	 */
	private void releaseRecorder() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Another chat screen's player is left alone.
	 */
	private void releasePlayer() {
		if (audioPlayer != null && audioPlayer == ownPlayer) {
			try {
				audioPlayer.stop();
				audioPlayer = null;
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}
	
	/**
	 * The 85 ms delay lets the keyboard start closing before the runnable acts.
	 */
	private void postAfterKeyboardClose(final Runnable runnable) {
		if (keyboardShown) {
			closeKeyBoard();
			handler.postDelayed(runnable, 85);
		} else {
			handler.post(runnable);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				postAfterKeyboardClose(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
				return true;
			case R.id.chat_detail:
				// Session settings open only while the session exists.
				if (!checkSessionState()) {
					postAfterKeyboardClose(new Runnable() {
						@Override
						public void run() {
							AppNavigator.openSessionSetting(ChatActivity.this, sessionId);
						}
					});
				}
				break;
			case R.id.menuCancel:
				if (chatAdapter.isMultiSelect()) {
					setNormalMode();
				}
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Multi-select shows only a cancel menu; otherwise the menu depends on whether the session
		// is a group, a multi-person session or another kind.
		if (chatAdapter != null && chatAdapter.isMultiSelect()) {
			getMenuInflater().inflate(R.menu.menu_cancel, menu);
			menu.findItem(R.id.menuSelectAll).setVisible(false);
		} else if (sessionInfo.isGroup()) {
			getMenuInflater().inflate(R.menu.menu_chat_rtx, menu);
		} else if (sessionInfo.isSession()) {
			getMenuInflater().inflate(R.menu.menu_chat_group, menu);
		} else {
			getMenuInflater().inflate(R.menu.menu_chat, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/** The more-panel's location entry: with the location permission, action 8 opens the map. */
	@NotificationHandler(name = "kChooseLocationClick")
	private void onChooseLocationClick() {
		PermissionHelper.request(new ChatActionHandler(this), PermissionHelper.LOCATION, 8, true);
	}

	/** The place chosen on the map, with the map's picture, goes out as a location message. */
	@NotificationHandler(name = MapLocationActivity.ON_SEND_LOCATION_NOTIFICATION)
	private void onSendLocation(String toSessionId, PoiInfo info, float zoomLevel, String mapImgPath) {
		YDApiClient.INSTANCE.getModelManager().getMsgModel().sendLocation(toSessionId, info, (int) zoomLevel, mapImgPath);
	}

	/** The message menu has closed: taps on the messages' parts count again. */
	@NotificationHandler(name = "QMUIPOPUPDISMISS")
	private void onMessageMenuDismiss() {
		chatAdapter.resetLongPressFlags();
	}

	@NotificationHandler(name = "ADD_FAV_MSG_RESULT")
	private void onAddFavMsgResult(int result, int errorCode) {
		switch (result) {
			case 0:
				showHint("收藏失败", false);
				break;
			case 1:
				showHint("收藏成功", true);
				break;
			case 2:
				showHint("收藏失败,会话不存在", false);
				break;
			case 3:
				showHint("收藏失败，消息不存在", false);
				break;
			case 4:
				showHint("您已收藏", true);
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		closeKeyBoard();
		audioPlayer.onPause();
		MessageNotifier.visibleSessionId = null;
		String draft = chatEditText.getText().toString();
		YDApiClient.INSTANCE.getModelManager().getSessionModel().addDraft(sessionId, draft, replyInfo, atRanges);
	}
	
	/**
	 * Offers the newest album image taken since the last one offered, in the bar above the input.
	 */
	final void loadLatestImage() {
		TaskManager.getGlobalExecutor().post(new Task() {
			@Override
			protected void run() {
				Image image = new ImageInfoLoader(context, ChatActivity.this).findLastImage(lastImageTimeSec);
				if (image != null) {
					TaskManager.getMainExecutor().post(new ShowImageTagTask(ChatActivity.this, image));
				}
			}
		});
	}

	private PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public BaseActivity getActivity() {
            return ChatActivity.this;
        }

        @Override
        public void onPermissionGranted(int request) {
            // Only the microphone grant acts here.
            switch (request) {
                case 6:
                    // Granted while asked: the hold that asked has ended, the next one records.
                    if (voiceHeld) {
                        startRecord();
                    }
                    break;
                default:
                    break;
            }
        }
    };
	
	@NotificationHandler(name = "NOTIFICATION_FILE_TOO_LARGE")
	private void notifyFileTooLarge(String sessionId, CommonConfig uploadCfg) {
		if (this.sessionId.equals(sessionId)) {
			String tip = uploadCfg.getTip();
			if (StringUtils.isEmptyOrNull(tip)) {
				tip = "文件过大,发送过大";
			}
			showHint(tip, false);
		}
	}

    @NotificationHandler(name = "NOTIFICATION_FILE_NOT_DOWNLOADED_NOR_EXIST")
    void onCheckFileNotExist(String tip) {
        showHint(tip, false);
    }
    
	@NotificationHandler(name = "NOTIFICATION_REPOST_FINISH")
	void onRepostFinish() {
		showHint("已转发", true);
	}

	/**
	 * Shown while a voice clip is recorded: the input level, and whether releasing sends or
	 * cancels. After a timeout or a too short clip it only tells so until it is dismissed.
	 */
	static class VoiceRecordDialog extends Dialog {
		private final ProgressBar levelView;
		private final TextView hintView;
		/**
		 * True from show until a too-short or timeout hint; while false, finger moves do not
		 * change the text.
		 */
		private boolean start;

		VoiceRecordDialog(Context context) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			int padding = DisplayUtils.dpToPx(context, 24.0F);
			layout.setPadding(padding, padding, padding, padding);
			levelView = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			// 20·log10 of the loudest 16-bit peak is about 90.
			levelView.setMax(90);
			hintView = new TextView(context);
			hintView.setGravity(Gravity.CENTER);
			layout.addView(levelView);
			layout.addView(hintView);
			setContentView(layout);
		}

		@Override
		public void show() {
			start = true;
			levelView.setProgress(0);
			hintView.setText(R.string.chat_record_slide_up_cancel);
			super.show();
		}

		boolean isStart() {
			return start;
		}

		void setFingerUp(boolean fingerUp) {
			hintView.setText(fingerUp ? R.string.chat_record_release_cancel : R.string.chat_record_slide_up_cancel);
		}

		void setVoice(int level) {
			levelView.setProgress(level);
		}

		void setShort() {
			start = false;
			hintView.setText(R.string.chat_record_too_short);
		}

		void setRecordTimeout() {
			start = false;
			hintView.setText(R.string.chat_record_timeout);
		}
	}
}
