/*
 * Builds a pattern-lock screen entirely in code, in one of two modes fixed at construction. In
 * auth mode, every drawn pattern is passed to the submit listener, and the host reports the result
 * back through setDisplayMode. In record mode, the user draws a new pattern twice, and the view
 * submits it only when both drawings match. Pattern events from LockPatternView go to one of two
 * listener objects picked by type. Record mode keeps its phase and first pattern in fields, and a
 * delayed handler message moves it to the second phase. Public setters let the host show results,
 * toggle input and show a logout state.
 */
package com.garsadex.sdk.nativeauth;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsadex.sangforsdk.R;
import com.garsadex.sdk.utils.BitmapCache;
import com.garsadex.sdk.utils.IoUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Class encapsulates pattern lock view
 */
public class LockPageView extends LinearLayout {
    private static final String TAG = "EasyApp.Lock.LockPageView";
    /**
     * Values accepted by setDisplayMode; any value other than DISPLAY_WRONG is treated as correct.
     */
    public static final int DISPLAY_CORRECT = 1;
    public static final int DISPLAY_WRONG = 0;
    /**
     * Mode values for the constructor. The listener choice tests only for TYPE_AUTH, while the
     * record-only views test for TYPE_RECORD, so callers pass one of these two.
     */
    public static final int TYPE_AUTH = 0;
    public static final int TYPE_RECORD = 1;

    private final int mType;

    private TextView mTipsView = null;
    private ProgressBar mProgressBar = null;
    private LockPatternView mLockView = null;
    /**
     * Created only in record mode, so it stays null for auth pages.
     */
    private Button mResetButton = null;

    private Resources mRes;
    private OnSubmitListener mSubmitListener = null;
    private OnMoreOperateListener mMoreOperateListener = null;
    /**
     * Chosen once in the constructor and attached to the lock view; it never changes afterwards.
     */
    private final LockPatternView.OnPatternListener mPatternListener;

    public interface OnSubmitListener {
        public void onSubmit(String pattern);
    }

    public interface OnMoreOperateListener {
        void onMoreOperate();
    }

    /**
     * hasOldPattern only selects the auth tip text. inhibitRight hides the more-operate button in
     * auth mode while keeping its space.
     */
    public LockPageView(Context context, int type, boolean hasOldPattern, boolean inhibitRight) {
        super(context);
        mRes = context.getResources();
        mType = type;
        // Instance field initializers run before the constructor body, so both listener objects
        // already exist here even though they are declared further down.
        if (mType == TYPE_AUTH) {
            mPatternListener = AUTH_PATTERN_LISTENER;
        } else {
            mPatternListener = RECORD_PATTERN_LISTENER;
        }

        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
        setGravity(Gravity.CENTER_HORIZONTAL);


        if (mType == TYPE_RECORD) {
            // Add action bar
            LinearLayout actionbar = new LinearLayout(context);
            addView(actionbar);
            actionbar.setBackgroundResource(R.color.transparent);
            actionbar.setOrientation(LinearLayout.HORIZONTAL);
            actionbar.setGravity(Gravity.CENTER_VERTICAL);

            // Falls back to WRAP_CONTENT when the theme does not resolve actionBarSize; otherwise
            // the attribute's complex dimension is converted to pixels with the current display
            // metrics.
            int actionbarHeight = LayoutParams.WRAP_CONTENT;
            TypedValue tv = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionbarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                        context.getResources().getDisplayMetrics());
            }
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, actionbarHeight);
            actionbar.setLayoutParams(lp);

            ImageView backbutton = new ImageView(context);
            backbutton.setImageResource(R.drawable.back);
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            backbutton.setLayoutParams(lp);
            actionbar.addView(backbutton);
            // INVISIBLE rather than GONE, so the back icon still takes its width and the title
            // keeps its offset from the left edge.
            backbutton.setVisibility(View.INVISIBLE);

            // Inflated against this view only so its layout attributes resolve; attachToRoot is
            // false because it is added to the action bar instead.
            TextView title = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.pattern_lock_textview, this, false);
            actionbar.addView(title);
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            title.setLayoutParams(lp);
            title.setTextColor(Color.WHITE);
            title.setText(R.string.pattern_lock_record_title);

            View spacer = new View(context);
            actionbar.addView(spacer);
            // Zero width with weight 1 makes the spacer absorb all leftover width, which pushes
            // the reset button to the right edge.
            lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            spacer.setLayoutParams(lp);
            spacer.setVisibility(View.INVISIBLE);

            mResetButton = (Button) LayoutInflater.from(context)
                    .inflate(R.layout.pattern_lock_button, actionbar, false);
            actionbar.addView(mResetButton);
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mResetButton.setLayoutParams(lp);

            // ColorStateList uses the first matching state set, so the pressed-and-enabled entry
            // must come first. EMPTY_STATE_SET matches every state and acts as the default.
            int[][] states = new int[][]{
                    Button.PRESSED_ENABLED_STATE_SET,
                    Button.EMPTY_STATE_SET
            };
            int[] colors = new int[]{
                    mRes.getColor(R.color.pattern_lock_text_pressed),
                    mRes.getColor(R.color.pattern_lock_text_normal)
            };
            ColorStateList colorlist = new ColorStateList(states, colors);
            mResetButton.setTextColor(colorlist);
            mResetButton.setBackgroundColor(Color.TRANSPARENT);
            // Stays hidden until a second-phase mismatch reveals it.
            mResetButton.setVisibility(View.INVISIBLE);
            mResetButton.setOnClickListener(RESET_PATTERN_LISTENER);
            mResetButton.setText(R.string.pattern_lock_record_action_reset);
        }

        // Add space above keyhole
        View space1 = new View(context);
        addView(space1);
        int space1Height = mRes.getDimensionPixelOffset(R.dimen.pattern_lock_keyhole_top);
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, space1Height);
        space1.setLayoutParams(lp);
        space1.setVisibility(View.INVISIBLE);

        // Add keyhole view above lock view if is auth state
        if (mType == TYPE_AUTH) {
            // The keyhole bitmap comes through the shared cache, so repeated auth pages decode the
            // asset once.
            final BitmapDrawable keyhole = new BitmapDrawable(mRes,
                    loadBitmapFromAssets(context, "pattern_lock_keyhole.png"));
            View keyholeView = new View(context);
            addView(keyholeView);
            int keyholeWidth = mRes.getDimensionPixelSize(R.dimen.pattern_lock_keyhole_size);
            int keyholeHeight = mRes.getDimensionPixelSize(R.dimen.pattern_lock_keyhole_size);
            lp = new LinearLayout.LayoutParams(keyholeWidth, keyholeHeight);
            keyholeView.setLayoutParams(lp);
            keyholeView.setBackgroundDrawable(keyhole);
        }

        // Add tips view above lock view
        LinearLayout tipsLayout = new LinearLayout(context);
        // Zero height with weight 1 here and weight 7 on lockLayout splits the leftover vertical
        // space 1:7. For example, 800 px left after the fixed-height children gives 100 px for the
        // tips row and 700 px for the lock area.
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        tipsLayout.setLayoutParams(lp);
        tipsLayout.setGravity(Gravity.CENTER);
        tipsLayout.setOrientation(HORIZONTAL);
        addView(tipsLayout);

        mTipsView = new TextView(context);
        tipsLayout.addView(mTipsView);
        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTipsView.setLayoutParams(lp);
        mTipsView.setGravity(Gravity.CENTER);
        mTipsView.setTextColor(Color.WHITE);
        mTipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRes.getDimension(R.dimen.pattern_lock_tips_text_size));
        if (mType == TYPE_AUTH) {
            if (hasOldPattern) {
                mTipsView.setText(R.string.pattern_lock_verify_old_pattern);
            } else {
                mTipsView.setText(R.string.pattern_lock_verify_pattern);
            }
        } else {
            mTipsView.setText(R.string.pattern_lock_record_draw);
        }

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Hidden until updateLogoutView shows it beside the tip text.
        mProgressBar.setVisibility(View.GONE);
        tipsLayout.addView(mProgressBar);

        // Add lock view
        LinearLayout lockLayout = new LinearLayout(context);
        addView(lockLayout);
        lockLayout.setOrientation(LinearLayout.VERTICAL);
        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 7.0f);
        lockLayout.setLayoutParams(lp);
        lockLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        mLockView = new LockPatternView(context);
        lockLayout.addView(mLockView);
        // Inside lockLayout, the lock view's weight 6 shares height with the weight-1 more-operate
        // row in auth mode. In record mode it is the only weighted child and takes all the height.
        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 6.0f);
        mLockView.setLayoutParams(lp);
        mLockView.setOnPatternListener(mPatternListener);

        if (mType == TYPE_AUTH) {
            // Add more operate btn
            LinearLayout layout = new LinearLayout(context);
            lockLayout.addView(layout);
            layout.setOrientation(VERTICAL);
            lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 1.0f);
            lp.gravity = Gravity.CENTER;
            layout.setGravity(Gravity.CENTER);
            layout.setLayoutParams(lp);

            // minImgHeight serves both as the button's minimum height and as its top margin.
            final int minImgHeight = mRes.getDimensionPixelOffset(R.dimen.lock_operate_text_mini_height);
            final int minImgWidth = mRes.getDimensionPixelOffset(R.dimen.lock_operate_text_mini_width);
            final int padding = mRes.getDimensionPixelOffset(R.dimen.lock_operate_text_padding);

            Button moreOperate = new Button(context);
            moreOperate.setBackground(context.getDrawable(R.drawable.selector_transparent_button));
            LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            btnlp.setMargins(0, minImgHeight, 0, 0);
            moreOperate.setLayoutParams(btnlp);
            moreOperate.setMinHeight(minImgHeight);
            moreOperate.setMinWidth(minImgWidth);
            moreOperate.setMinimumHeight(minImgHeight);
            moreOperate.setMinimumWidth(minImgWidth);
            moreOperate.setPadding(padding, padding, padding, padding);
            moreOperate.setPaddingRelative(20, 20, 20, 20);
            // INVISIBLE keeps the button's space, so hiding it does not shift the lock view.
            moreOperate.setVisibility(inhibitRight == true ? View.INVISIBLE : View.VISIBLE);
            moreOperate.setOnClickListener(MORE_OPERATE_LISTENER);
            moreOperate.setText(R.string.more_operate);
            layout.addView(moreOperate);
        }
    }

    /**
     * Record phases. The first phase stores the pattern, the second compares a new drawing against
     * it, and mRecordState moves between them.
     */
    private static final int RECORD_FIRST_PHASE = 0;
    private static final int RECORD_SECOND_PHASE = 1;
    private int mRecordState = RECORD_FIRST_PHASE;
    /**
     * String form of the first-phase pattern. It is set in the first phase, read in the second,
     * and overwritten on the next first-phase drawing after a reset.
     */
    private String mPassword = null;


    /**
     * Forwards clicks on the more-operate button; does nothing while no listener is set.
     */
    private final OnClickListener MORE_OPERATE_LISTENER =
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mMoreOperateListener) {
                        mMoreOperateListener.onMoreOperate();
                    }
                }
            };

    /**
     * Returns recording to the first phase. It clears the drawing, restores the first-phase tip in
     * normal colour and hides the button that was clicked.
     */
    private final OnClickListener RESET_PATTERN_LISTENER =
            new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRecordState = RECORD_FIRST_PHASE;
                    mLockView.clearPattern();
                    mTipsView.setText(R.string.pattern_lock_record_draw);
                    mTipsView.setTextColor(mRes.getColor(R.color.pattern_lock_tips_normal));
                    view.setVisibility(View.INVISIBLE);
                }
            };

    /**
     * new Handler() binds to the calling thread's Looper, which is the UI thread for pattern
     * callbacks. The 500 ms delay leaves the first pattern visible in Correct mode before it is
     * cleared. The handler holds only a weak reference, so the pending message does not keep this
     * view alive.
     */
    private void gotoNextPhaseDelay() {
        new NextPhaseHandler(this).sendEmptyMessageDelayed(NextPhaseHandler.MSG_GOTO_NEXT_PHASE, 500);
    }

    private final LockPatternView.OnPatternListener RECORD_PATTERN_LISTENER
            = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
        }

        @Override
        public void onPatternCleared() {
            // Restores the normal tip colour when the drawing is cleared, for example after an
            // error tip turned it red.
            mTipsView.setTextColor(mRes.getColor(R.color.pattern_lock_tips_normal));
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // Patterns shorter than 4 cells are rejected in either phase without changing
            // mRecordState. For example, a 3-dot drawing in the second phase shows the error but
            // still compares the next drawing against the stored first pattern.
            if (pattern.size() < 4) {
                mTipsView.setText(R.string.pattern_lock_record_draw_error);
                mTipsView.setTextColor(mRes.getColor(R.color.pattern_lock_tips_error));
                mLockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                return;
            }

            if (mRecordState == RECORD_FIRST_PHASE) {
                mPassword = LockPatternUtils.patternToString(pattern);
                mLockView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                // Input stays disabled until NextPhaseHandler clears the pattern, re-enables the
                // view and switches to the second phase. This stops a second drawing from being
                // taken as the first.
                mLockView.setEnabled(false);
                gotoNextPhaseDelay();
            } else {
                String word = LockPatternUtils.patternToString(pattern);
                // mPassword is non-null here because the second phase is entered only after the
                // first phase stored a pattern.
                if (mPassword.equals(word)) {
                    mTipsView.setText(R.string.pattern_lock_record_draw_done);
                    mTipsView.setTextColor(mRes.getColor(R.color.pattern_lock_tips_normal));
                    mLockView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    if (null != mSubmitListener) {
                        mSubmitListener.onSubmit(mPassword);
                    }
                } else {
                    mTipsView.setText(R.string.pattern_lock_record_draw_mismatch);
                    mTipsView.setTextColor(mRes.getColor(R.color.pattern_lock_tips_error));
                    mLockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // State stays in the second phase, so the user can redraw to match the same
                    // first pattern or press reset to start over.
                    mResetButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private final LockPatternView.OnPatternListener AUTH_PATTERN_LISTENER
            = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
        }

        @Override
        public void onPatternCleared() {
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        // Every completed pattern is submitted, whatever its length. Verification and feedback are
        // left to the caller through setDisplayMode and reset.
        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (mSubmitListener != null) {
                String word = LockPatternUtils.patternToString(pattern);
                mSubmitListener.onSubmit(word);
            }
        }
    };

    /**
     * Static class with a weak reference, so it holds no implicit link to the outer view.
     */
    private static class NextPhaseHandler extends Handler {
        public static final int MSG_GOTO_NEXT_PHASE = 0x123;
        private WeakReference<LockPageView> mTarget;

        public NextPhaseHandler(LockPageView lockView) {
            mTarget = new WeakReference<>(lockView);
        }

        @Override
        public void handleMessage(Message msg) {
            LockPageView lockPage = mTarget.get();
            // The page may be collected before the 500 ms delay ends; the message is then dropped.
            if (lockPage == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GOTO_NEXT_PHASE: {
                    lockPage.mLockView.clearPattern();
                    lockPage.mTipsView.setText(R.string.pattern_lock_record_draw_next);
                    lockPage.mTipsView.setTextColor(lockPage.mRes.getColor(R.color.pattern_lock_tips_normal));
                    lockPage.mLockView.setEnabled(true);
                    lockPage.mRecordState = RECORD_SECOND_PHASE;
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Looks up the cache by filename first. On a miss it decodes the asset and stores the result
     * under that name. If opening or decoding throws, the stack trace is printed and the method
     * returns null.
     */
    private static Bitmap loadBitmapFromAssets(Context context, String filename) {
        BitmapCache cache = NativeAuthManager.getInstance().getBitmapCache();
        Bitmap bitmap = cache.get(filename);
        if (bitmap != null) {
            return bitmap;
        }

        AssetManager assets = context.getAssets();
        InputStream in = null;
        try {
            in = assets.open(filename);
            bitmap = BitmapFactory.decodeStream(in);
            cache.put(filename, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and the exception path, so the asset stream is released
            // either way.
            IoUtils.close(in);
        }
        return bitmap;
    }

    public void reset() {
        // Clears only the drawn pattern; the tip text, colours and record phase stay as they are.
        mLockView.clearPattern();
    }


    /**
     * @param displayMode DISPLAY_CORRECT, DISPLAY_WRONG only
     * @param msg         displayed tip
     */
    public void setDisplayMode(int displayMode, String msg) {
        // The tip text is set before the mode check, so it appears in both correct and wrong
        // modes.
        mTipsView.setText(msg);
        if (displayMode == DISPLAY_WRONG) {
            mLockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            mTipsView.setTextColor(mRes.getColor(R.color.pattern_lock_tips_error));
        } else {
            mLockView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            mTipsView.setTextColor(mRes.getColor(R.color.pattern_lock_tips_normal));
        }
    }

    /**
     * Uses the lock view's enableInput and disableInput, which are separate from the setEnabled
     * calls used between record phases.
     */
    public void setLockInputEnabled(boolean enabled) {
        if (enabled) {
            mLockView.enableInput();
        } else {
            mLockView.disableInput();
        }
    }

    public void setOnMoreOperateListener(OnMoreOperateListener listener) {
        mMoreOperateListener = listener;
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        mSubmitListener = listener;
    }

    /**
     * Switches the tips row to a logout message with the spinner visible. No method in this class
     * hides the progress bar again.
     */
    public void updateLogoutView() {
        if(null != mTipsView) {
            mTipsView.setText(R.string.logouting);
        }

        if(null != mProgressBar) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

}
