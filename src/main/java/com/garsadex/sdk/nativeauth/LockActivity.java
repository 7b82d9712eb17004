/*
 * Runs the app lock screen. On creation it reads launch options from the intent and registers
 * itself with NativeAuthManager. It then puts a fingerprint or a gesture fragment into
 * native_auth_container, chosen either by the intent's settings flags or by the ticket lock config
 * and which methods are configured. The fragments call back through FingerFragmentCallback and
 * LockVerifyCallback, and those handlers change the shared lock model (wrong-attempt count, locked
 * flag, stored pattern) and then save it. A bottom sheet offers switching to gesture, logging off
 * or skipping recording, and the blurred background is rebuilt on each resume.
 */
package com.garsadex.sdk.nativeauth;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.garsadex.sangforsdk.R;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.nativeauth.fingerprint.FingerprintHelper;
import com.garsadex.sdk.nativeauth.util.SFBlurUtil;
import com.garsadex.sdk.nativeauth.util.TicketAuthManager;
import com.garsadex.sdk.storage.DataStorageManager;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.ui.SheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the callback target for its child fragments, so unlock, recording and logout all end
 * up here. mType is read once in getIntentData and decides whether the record callbacks have any
 * effect.
 */
public class LockActivity extends Activity implements FragmentManager.OnBackStackChangedListener, SFLogoutListener,
        FingerFragment.FingerFragmentCallback, LockVerifyCallback {

    private static final String TAG = "Lock.LockActivity";

    private static final boolean DISABLE = true;

    /**
     * Intent boolean. When true, onResume shows the back arrow and onBackPressed may finish the
     * activity. onSwitchGestureFragment also passes it as a fragment argument.
     */
    public static final String KEY_ALLOW_GO_BACK = "EasyApp.Lock.AllowGoBack";

    public static final String KEY_AUTH_PASSWORD = "EasyApp.Lock.AuthPassword";

    /**
     * Intent int holding one of the TYPE_* lock types below. When it is absent, getIntentData
     * falls back to TYPE_AUTH_LOCK_ACTIVITY.
     */
    public static final String KEY_AUTH_TYPE = "EasyApp.Lock.AuthType";

    public static final String KEY_ALLOW_LOGOUT = "EasyApp.Lock.AllowLogout";

    public static final String KEY_SHOW_GESTURES_PATTERN = "Lock.ShowGesturesPattern";

    public static final String KEY_SHOW_FINGERPRINT_PATTERN = "Lock.ShowFingerprintPattern";

    public static final String KEY_IS_FROM_SETTINGS = "Lock.IsFromSettings";

    public static final String KEY_RECORD_PATTERN  = "Lock.RecordPattern";

    public static final String KEY_IS_VERIFY_OLD_PATTERN = "EasyApp.Lock.IsVerifyOldPattern";

    public static final String KEY_SKIP_RECORD = "Key.Skip.Record";

    public static final String KEY_TYPE_UNLOCK = "Key.Type.UnLock";

    /**
     * Values of the type argument of onRecordPatternPasswordSuccess: 1 means a fingerprint was
     * recorded and 2 means a gesture was recorded.
     */
    public static final int TYPE_UNLOCK_FINGER = 1;

    public static final int TYPE_UNLOCK_GESTURE = 2;

    public static final String KEY_ALLOW_NAVIGATE_TO_LAUNCHER = "allow_goto_launcher";

    /**
     * Lock types for mType. Only TYPE_RECORD_PATTERN_LOCK is ever compared in this class, so the
     * other two values take the same paths.
     */
    public static final int TYPE_AUTH_LOCK_ACTIVITY = 0;

    public static final int TYPE_RECORD_PATTERN_LOCK = 1;

    public static final int TYPE_AUTH_GENERAL = 2;

    /**
     * These strings serve both as fragment tags and as back-stack entry names.
     */
    public static final String FRAGMENT_TAG_FINGER = "TAG.Fragment.Finger";

    public static final String FRAGMENT_TAG_GESTURE = "TAG.Fragment.Gesture";

    public static final String FRAGMENT_TAG_SHEET_DIALOG = "TAG.Fragment.Sheet.Dialog";


    // lock type
    private int mType = TYPE_AUTH_LOCK_ACTIVITY;

    /**
     * Created only by showVPNLogoutProgressDialog. It is dismissed in onLogout and in onDestroy so
     * the dialog does not outlive the window.
     */
    private ProgressDialog mProgressDialog;

    private TicketAuthManager mTicketAuthManager = null;

    private FragmentManager mFragmentManager = null;

    private FingerprintHelper mFingerprintHelper = null;

    private boolean mAllowGoBack = false;

    // 是否允许登出
    private boolean mAllowLogout = false;

    private TitleBuilder mTitleBuilder;

    // 设置，模式
    private boolean mIsFromSettings = false;

    // 设置，展示手势密码
    private boolean mShowGesturePattern = false;

    // 设置，展示指纹
    private boolean mShowFingerprintPattern = false;

    /**
     * Holds the sheet most recently built by showSheetDialog. The item click listener dismisses
     * the sheet through this field, so the field is set before the sheet is shown.
     */
    private SheetDialog mSheetDialog;

    /**
     * Shared lock state obtained from NativeAuthManager. Each change made here is followed by
     * save() so that it is persisted.
     */
    private IActivityLockServerModel mActivityLockModel;

    private ImageView mIvNativeAuthBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SFLogN.info(TAG, "Lock activity onCreate. " + getIntent().toUri(0));
        // This registration is undone in onDestroy through onDetachLockView.
        NativeAuthManager.getInstance().onAttachLockView(this);
        // requestFeature must run before setContentView, otherwise the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mTicketAuthManager = TicketAuthManager.getInstance();
        mFragmentManager = getFragmentManager();
        mFingerprintHelper = FingerprintHelper.getInstance();
        mActivityLockModel = getActivityLockServerModel();
        registerVPNLogoutEvent();

        // The flags must be read first, because selectLockFragment branches on mIsFromSettings,
        // mType and the two show flags.
        getIntentData();
        // The layout supplies native_auth_container, so it must be set before selectLockFragment
        // adds a fragment into it.
        setContentView(R.layout.activity_lock);
        mFragmentManager.addOnBackStackChangedListener(this);
        selectLockFragment();
        initTitleBar();
        Window window = getWindow();
        // 自定义沉浸状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setWindowStatusBarFullTransparent(window);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // 防截屏
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Only looked up here. freshBackground fills it from onResume, which runs after onCreate.
        mIvNativeAuthBg = findViewById(R.id.iv_native_auth_bg);
    }

    private void registerVPNLogoutEvent() {
    }

    private void unRegisterVPNLogoutEvent() {
    }

    /**
     * Get intent data, include lock type, should allow goBack and isFromSettings
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // Each boolean defaults to false, so an intent with no extras gives a non-settings lock
        // whose back action is disabled.
        mType = intent.getIntExtra(KEY_AUTH_TYPE, TYPE_AUTH_LOCK_ACTIVITY);
        mAllowGoBack = intent.getBooleanExtra(KEY_ALLOW_GO_BACK, false);
        mIsFromSettings = intent.getBooleanExtra(KEY_IS_FROM_SETTINGS, false);
        mShowGesturePattern = intent.getBooleanExtra(KEY_SHOW_GESTURES_PATTERN, false);
        mShowFingerprintPattern = intent.getBooleanExtra(KEY_SHOW_FINGERPRINT_PATTERN, false);

        SFLogN.info(TAG, "LockActivity Create." + "Type:" + mType + ". From settings:" + mIsFromSettings);
    }

    private void initTitleBar() {

        // The back arrow calls onBackPressed, so it follows the same back-stack and mAllowGoBack
        // rules as the hardware key. onResume decides whether the arrow is visible.
        mTitleBuilder = new TitleBuilder(this).setLeftImage(R.drawable.back)
                .setLeftText("").setTitleText("").setLeftOnClickListener(new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
    }

    /**
     * Load Finger Fragment
     *
     * @param isInitial Is need add stack
     */
    private void loadFingerFragment(boolean isInitial) {
        FingerFragment fingerFragment = new FingerFragment();

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // With isInitial set, this fragment becomes back-stack entry 1. onBackPressed then
        // finishes the activity instead of popping back to an empty container. Settings mode
        // passes false and adds no entry.
        if (isInitial) {
            transaction.addToBackStack(FRAGMENT_TAG_FINGER);
        }
        transaction.add(R.id.native_auth_container, fingerFragment, FRAGMENT_TAG_FINGER)
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).commit();
    }

    /**
     * Load Gesture Fragment
     *
     * @param isInitial Is need add stack
     */
    private void loadGestureFragment(boolean isInitial) {
        GestureFragment gestureFragment = new GestureFragment();

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Same back-stack rule as loadFingerFragment, applied to the gesture fragment.
        if (isInitial) {
            transaction.addToBackStack(FRAGMENT_TAG_GESTURE);
        }
        transaction.add(R.id.native_auth_container, gestureFragment, FRAGMENT_TAG_GESTURE)
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).commit();
    }

    /**
     * Select the fragment(finger or gesture) will be shown firstly by config
     */
    private void selectLockFragment() {
        // Settings mode ignores the ticket config. Gesture wins over fingerprint, and when neither
        // flag is set nothing is loaded, so the container stays empty.
        if (mIsFromSettings) {
            if (mShowGesturePattern) {
                loadGestureFragment(false);
            } else {
                if (mShowFingerprintPattern) {
                    loadFingerFragment(false);
                } else {
                    SFLogN.error(TAG, "This from settings, need some params!!!");
                }
            }
            return;
        }

        // Otherwise the ticket config picks the fragment. For example, TICKET_AUTH_FIGURE on a
        // device with no fingerprint hardware but a gesture set shows the gesture fragment; every
        // other combination shows fingerprint.
        switch (mTicketAuthManager.getTicketLockConfig()) {
            case TICKET_AUTH_FREE:
                if (mType == TYPE_RECORD_PATTERN_LOCK) {
                    // When recording, hardware presence alone decides: a device with no sensor
                    // records a gesture.
                    if (!mFingerprintHelper.isHardwareDetected()) {
                        loadGestureFragment(true);
                    } else {
                        loadFingerFragment(true);
                    }
                } else {
                    if (mTicketAuthManager.isFingerprintConfigured()) {
                        loadFingerFragment(true);
                    } else if (mTicketAuthManager.isGestureConfigured()) {
                        loadGestureFragment(true);
                    } else {
                        // Nothing is configured under the free config, so the lock is cleared and
                        // saved and the activity closes without showing any fragment.
                        mActivityLockModel.setLocked(false).updateLastHiddenTimeIfNeed().save();
                        // 结束Activity
                        finish();
                    }
                }
                break;

            case TICKET_AUTH_FIGURE:
                if (!mFingerprintHelper.isHardwareDetected() &&
                        mTicketAuthManager.isGestureConfigured()) {
                    loadGestureFragment(true);
                } else {
                    loadFingerFragment(true);
                }
                break;

            case TICKET_AUTH_GESTURE:
                loadGestureFragment(true);
                break;

            case TICKET_AUTH_INVALID:
            case TICKET_AUTH_BOTH:

                // Recording without an available fingerprint goes to gesture. Otherwise
                // fingerprint is preferred, and gesture is used only when fingerprint is not
                // configured but gesture is.
                if (mType == TYPE_RECORD_PATTERN_LOCK &&
                        !mFingerprintHelper.isFingerprintAvailable()) {
                    loadGestureFragment(true);
                } else {
                    if (mTicketAuthManager.isFingerprintConfigured() ||
                            mTicketAuthManager.isGestureConfigured()) {
                        if (mTicketAuthManager.isFingerprintConfigured()) {
                            loadFingerFragment(true);
                        } else if (mTicketAuthManager.isGestureConfigured()) {
                            loadGestureFragment(true);
                        } else {
                            // default load fingerprint
                            loadFingerFragment(true);
                        }
                    } else {
                        loadFingerFragment(true);
                    }
                }
                break;
            // Any other config value loads no fragment.
            default:
                break;
        }
    }

    /**
     * Set transparent status bar(based on version R or later)
     *
     * @param window Window view
     */
    private void setWindowStatusBarFullTransparent(Window window) {
        if (window == null) {
            return;
        }
        // Fullscreen layout with stable insets lets the content draw under the status bar.
        // Clearing the translucent flag lets the transparent colour set below take effect.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(option);
        // setStatusBarColor only applies while the window draws the system bar backgrounds, which
        // is why this flag is added.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }


    private void freshBackground() {
        Drawable drawable = DataStorageManager.getInstance().getNativeAuthBg();
        boolean allowChangeWallpaper = DataStorageManager.getInstance().isAllowChangeWallpaper();

        // The stored image is used only when it exists and wallpaper changes are allowed;
        // otherwise the bundled login_background is used.
        if (drawable == null || !allowChangeWallpaper) {
            SFLogN.info(TAG, "use default login_background");
            drawable = this.getResources().getDrawable(R.drawable.login_background);
        }
        // Both sources must be BitmapDrawable for this cast to work. The bitmap is passed to
        // toBlur with 8 and the result replaces the background image.
        Bitmap blur = SFBlurUtil.toBlur(((BitmapDrawable) drawable).getBitmap(), 8);
        mIvNativeAuthBg.setImageBitmap(blur);

    }

    /**
     * obtain IActivityLockServerModel
     *
     * @return IActivityLockServerModel
     */
    private IActivityLockServerModel getActivityLockServerModel() {
        return NativeAuthManager.getInstance().getActivityLockServerModel();
    }

    /**
     * 解锁成功
     * @param lockType 类型
     */
    @Override
    public void onUnLockVerifySuccess(int lockType) {
        SFLogN.info(TAG, "AppLock UnLock Verify Success[%s]", lockType);
        // A successful unlock turns native auth on if it was off.
        if (!DataStorageManager.getInstance().getNativeAuthEnable()) {
            DataStorageManager.getInstance().setNativeAuthEnable(true);
        }
        // Resets the wrong-attempt count, unlocks with the forced last-hidden-time update (the
        // record path uses the IfNeed variant) and saves, all before NativeAuthManager is told of
        // success.
        mActivityLockModel.setCurrentWrongTimes(0);
        mActivityLockModel.setLocked(false).updateLastHiddenTimeForce().save();
        NativeAuthManager.getInstance().onVerifySuccess();
    }

    /**
     * 图形密码设置成功
     */
    @Override
    public void onRecordPatternPasswordSuccess(int type, String resultData) {
        // 当设置类型为Lock Activity时，回调不会起作用
        if (mType != TYPE_RECORD_PATTERN_LOCK) {
            return;
        }
        SFLogN.info(TAG, "AppLock record pattern Success.");
        switch (type) {
            case TYPE_UNLOCK_FINGER:
                //指纹设置成功
                if (mType == TYPE_RECORD_PATTERN_LOCK) {
                    mTicketAuthManager.setFingerprintConfigured(true);
                }
                break;
            case TYPE_UNLOCK_GESTURE:
                //手势设置成功
                if (mType == TYPE_RECORD_PATTERN_LOCK) {
                    mTicketAuthManager.setGesturesConfigured(true);
                    // Only a gesture stores resultData as the lock password. For a fingerprint,
                    // the flag alone records success.
                    mActivityLockModel.setLockPassword(resultData);
                }
                break;
            default:
                break;
        }
        // Both record kinds, and any unknown type, reach this point: wrong attempts are reset, the
        // lock is cleared and the model is saved.
        mActivityLockModel.setCurrentWrongTimes(0);
        mActivityLockModel.setLocked(false).updateLastHiddenTimeIfNeed().save();
    }

    @Override
    public void onBackStackChanged() {

    }

    @Override
    public void onBackPressed() {
        // 1个以上的fragment需要回退
        if (mFragmentManager.getBackStackEntryCount() > 1) {
            mFragmentManager.popBackStack();
        } else {
            // With one entry or none, back closes the screen only when allowed. Otherwise the key
            // press is swallowed and the lock stays in front.
            if (mAllowGoBack) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on each resume because the title bar is built after mAllowGoBack is read in
        // onCreate.
        if (mAllowGoBack) {
            mTitleBuilder.showLeftImage();
        } else {
            mTitleBuilder.hideLeftImage();
        }
        freshBackground();
    }

    @Override
    public void onLogout(SFLogoutType sfLogoutType, SFBaseMessage sfBaseMessage) {
        SFLogN.info(TAG, "LockActivity receive LogoutEvent");
        // The progress dialog is dismissed before finishing so its window is not leaked.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // The isFinishing check keeps a repeated logout event from calling finish a second time.
        if (!LockActivity.this.isFinishing()) {
            LockActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Pairs with onAttachLockView in onCreate.
        NativeAuthManager.getInstance().onDetachLockView(this);
        unRegisterVPNLogoutEvent();
        super.onDestroy();
        SFLogN.info(TAG, "Lock activity destroy.");
    }

    @Override
    public void onVPNLogout() {
        showVPNLogoutProgressDialog();

        // The locked flag is cleared and saved before NativeAuthManager starts the logout, while
        // the non-cancelable dialog blocks input.
        mActivityLockModel.setLocked(false).save();
        NativeAuthManager.getInstance().performLogoutVpn(false, false);
    }

    /**
     * show dialog when logout from app
     */
    private void showVPNLogoutProgressDialog() {
        // Each call replaces the field with a new dialog. Setting it non-cancelable keeps back
        // from hiding it during logout.
        mProgressDialog = new ProgressDialog(LockActivity.this);
        mProgressDialog.setMessage(getString(R.string.logouting));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * show more settings sheet
     *
     * @param tag Operate TAG
     */
    @Override
    public void onShowMoreSettings(FingerFragment.OperateTAG tag) {
        showSheetDialog(tag);
    }

    @Override
    public void finish() {
        super.finish();
        SFLogN.info(TAG, "Lock activity finished.");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            int flags = intent.getFlags();
            // Only intents carrying FLAG_ACTIVITY_REORDER_TO_FRONT bring this task forward
            // together with home. Any exception from the move is logged instead of being thrown.
            if ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0) {
                ActivityManager activityManager =
                        (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                if (null != activityManager) {
                    activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                }
            }
        } catch (Exception e) {
            SFLogN.error(TAG, "moveTaskToFront failed.", e);
        }
    }

    @Override
    public void onSwitchGestureFragment(boolean add) {
        SFLogN.info(TAG, "Switch to gesture fragment");
        // 手势界面需要allow go back
        Fragment newFragment = new GestureFragment();
        Bundle args = new Bundle();
        args.putBoolean(LockActivity.KEY_ALLOW_GO_BACK, true);
        newFragment.setArguments(args);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Because this replace is put on the back stack, the entry count goes above one, so back
        // pops to the previous fragment instead of finishing.
        transaction.replace(R.id.native_auth_container, newFragment, FRAGMENT_TAG_GESTURE)
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .addToBackStack(FRAGMENT_TAG_GESTURE).commit();
    }

    /**
     * show sheet Dialog
     *
     * @param tag Operate TAG
     */
    private void showSheetDialog(FingerFragment.OperateTAG tag) {
        List<String> items = new ArrayList<>();
        // The first item reads "record gesture" while recording and "verify gesture lock"
        // otherwise.
        String modify_mesture_pwd = getString(
                mType == TYPE_RECORD_PATTERN_LOCK ? R.string.record_gesture : R.string.verify_gesture_lock);
        // Item order matters because the click listener maps positions per tag. For example,
        // SWITCH_AND_SKIP gives [gesture, skip], so position 1 calls skipRecordProcess.
        switch (tag) {
            case TAG_OPERATE_LOGOUT:
                items.add(getString(R.string.log_off));
                break;

            case TAG_OPERATE_SWITCH_GESTURE:
                items.add(modify_mesture_pwd);
                break;

            case TAG_OPERATE_SWITCH_AND_LOGOUT:
                items.add(modify_mesture_pwd);
                items.add(getString(R.string.log_off));
                break;

            case TAG_OPERATE_SWITCH_AND_SKIP:
                items.add(modify_mesture_pwd);
                items.add(getString(R.string.skip_record));
                break;

            // An unknown tag leaves the list empty, but the sheet is still built and shown.
            default:
                SFLogN.error(TAG, "This is a Wrong Operate TAG");
                break;
        }

        SheetDialog.b builder = new SheetDialog.b();
        SheetDialog sheetDialog = builder.c(Gravity.BOTTOM).b(0).a(R.style.DialogRiseUpStyle).a(true)
                .b(true).a(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos,
                                            long droppableId) {
                        // The listener captures tag, so the mapping fixed when the sheet was built
                        // is the one used. Each branch dismisses the sheet before it acts.
                        if (FingerFragment.OperateTAG.TAG_OPERATE_SWITCH_AND_LOGOUT == tag) {
                            if (pos == 0) {
                                mSheetDialog.dismiss();
                                onSwitchGestureFragment(true);
                            } else if (pos == 1) {
                                mSheetDialog.dismiss();
                                onVPNLogout();
                            }
                        } else if (FingerFragment.OperateTAG.TAG_OPERATE_SWITCH_AND_SKIP == tag) {
                            if (pos == 0) {
                                mSheetDialog.dismiss();
                                onSwitchGestureFragment(true);
                            } else if (pos == 1) {
                                mSheetDialog.dismiss();
                                skipRecordProcess();
                            }
                        } else if (FingerFragment.OperateTAG.TAG_OPERATE_LOGOUT == tag) {
                            if (pos == 0) {
                                mSheetDialog.dismiss();
                                onVPNLogout();
                            }
                        } else if (FingerFragment.OperateTAG.TAG_OPERATE_SWITCH_GESTURE == tag) {
                            if (pos == 0) {
                                mSheetDialog.dismiss();
                                onSwitchGestureFragment(true);
                            }
                        }
                    }
                }).a();


        mSheetDialog = sheetDialog;
        // Shown with the activity's fragment manager under FRAGMENT_TAG_SHEET_DIALOG.
        mSheetDialog.show(getFragmentManager(), FRAGMENT_TAG_SHEET_DIALOG);
    }

    /**
     * Skip recording: unlock and finish unless ticket auth is enabled
     */
    private void skipRecordProcess() {
        // With ticket auth enabled, only result code 0 (RESULT_CANCELED) is set and the screen
        // stays open. Otherwise the lock is cleared, saved and the activity finishes.
        if (mTicketAuthManager.isTicketAuthEnable()) {
            setResult(0);
        } else {
            mActivityLockModel.setLocked(false).save();
            finish();
        }
    }
}
