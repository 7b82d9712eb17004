/*
 * Base for the app's activities: onCreate starts YouduService, registers a tag on ActivityStack,
 * then runs a fixed sequence of abstract hooks. It also offers a counted toolbar progress bar, a
 * short-lived hint overlay and a dismissable @ message notice, each added with addContentView,
 * faded out by alpha animation and timed by delayed tasks on the main executor. Lifecycle
 * overrides report resume and pause to MobclickAgent, track the current activity in YouduApp, and
 * mark the app as in background when stopped while not in front.
 */
package im.xinda.youdu.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import im.xinda.youdu.R;
import im.xinda.youdu.activities.ChatActivity;
import im.xinda.youdu.app.YouduApp;
import im.xinda.youdu.permission.PermissionHelper;
import im.xinda.youdu.permission.PermissionsCallback;
import im.xinda.youdu.lib.executor.GlobalExecutor;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.service.MessageService;
import im.xinda.youdu.service.YouduService;
import im.xinda.youdu.widget.ToolbarProgressbar;

public abstract class BaseActivity extends android.support.v7.app.ah {
	public Toolbar toolbar;
    public ToolbarProgressbar toolbarProgressbar;
	/**
	 * Number of showProgressbar calls not yet matched by stopProgressbar; the bar stops only when
	 * this returns to 0.
	 */
	private int progressCount;

    public String tag;
    public PermissionsCallback permissionsCallback = new ActivityPermissionsCallback(this);

    public PermissionsCallback getPermissionsCallback() {
        return permissionsCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every activity creation; starting an already running service only delivers
        // another onStartCommand.
        startService(new Intent(this, YouduService.class));
        tag = getTag();
        // A null tag falls back to "void" so the put here and the pop in onDestroy get the same
        // non-null key.
        if (tag == null) {
            tag = "void";
        }
        ModelLocator.checkAndUpdateCurrentAccountInfo();
        ActivityStack.getInstance().put(tag);
        // Order matters: the layout must be set before initToolbarViews and findViewIds look up
        // views, and setToolbar runs only after toolbar became the support action bar.
        setContentView();

        initToolbarViews();

        findViewIds();
        setToolbar();
        bindDataAndSetListeners();
        setPart();
    }

	@Override
	protected void onStart() {
		super.onStart();
		MessageService.getInstance().clear();
	}

	private void initToolbarViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar1);
        toolbarProgressbar = (ToolbarProgressbar) findViewById(R.id.toolbar_progressbar);
		// Layouts without toolbar1 leave toolbar null and set no support action bar, so the
		// setToolbar overloads need a layout that has one.
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
	}

	public abstract String getTag();

	public abstract void setContentView();

	public abstract void findViewIds();

	public abstract void setToolbar();
	public void setToolbar(String title){
	setToolbar(title, NavigationIcon.NONE);
}

	public void setToolbar(String title, NavigationIcon icon) {
		getSupportActionBar().setTitle(title);
		// Switches on the enum's code: 0 removes the icon, 1 shows the back icon, 2 the cancel
		// icon; a tap on the navigation icon arrives as android.R.id.home and finishes the
		// activity.
		switch (icon.getType()) {
			case 0: {
				toolbar.setNavigationIcon(null);
				break;
			}
			case 1: {
				toolbar.setNavigationIcon(R.drawable.ic_title_back);
				break;
			}
			case 2: {
				toolbar.setNavigationIcon(R.drawable.ic_title_cancel);
				break;
			}
		}
	}

	public abstract void bindDataAndSetListeners();

	public abstract void setPart();

	public void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * Counts only when the bar exists, so a stop without a bar just clamps the count at 0.
	 */
	public void showProgressbar() {
        if (toolbarProgressbar != null) {
            progressCount++;
            toolbarProgressbar.show();
        }
	}

	public void stopProgressbar() {
        progressCount--;
        // Clamping keeps extra stop calls from driving the count negative, which would otherwise
        // need extra shows before the next stop could hide the bar.
        if (progressCount < 0) {
            progressCount = 0;
        }
		if (toolbarProgressbar != null && progressCount == 0) {
            toolbarProgressbar.stop();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Pops the tag pushed in onCreate and clears this activity's NotificationCenter handlers
		// so none outlive it.
		ActivityStack.getInstance().pop(tag);
        NotificationCenter.clearHandlers(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
        YouduApp.setCurrentActivity(this);
        ModelLocator.getAppModel().restore();
	}

	public Object securityFindViewById(@IdRes int id) {
		return DensityUtils.forceTransform(findViewById(id));
	}

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // With no current activity, showAtString's front-chat check fails while paused; a visible
        // @ notice starts fading out at once.
        YouduApp.setCurrentActivity(null);
        if (atVisible && atView != null)
            hideAtView(atView);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!DensityUtils.isAppOnForeground()) {
            ModelLocator.getAppModel().setIsInBackground(this, true);
        }
    }

    View hintView;
    TextView hintText;
    ImageView hintIcon;
    boolean hintFirstShow = true;

    public void showHint(String hint) {
        showHint(hint, true);
    }

    public void showHint(String hint, boolean hasIcon) {
        if (hintView == null) {
            hintView = View.inflate(this, R.layout.hintview, null);
        }
        hintText = (TextView) hintView.findViewById(R.id.tvHint);
        hintText.setText(hint);

        hintIcon = (ImageView) hintView.findViewById(R.id.ivIcon);
        hintIcon.setImageDrawable(getResources().getDrawable(hasIcon ? R.drawable.a1000_009 : R.drawable.a1000_010));
        showHint(hintView);
    }

    long hintShownTime;

    public void showHint(View v) {
        // The fade-in runs only while hintFirstShow is true, so a hint shown again while visible
        // only changes text; each call still posts its own 1500 ms HintTimeoutTask and
        // hintShownTime keeps the latest call.
        hintShownTime = System.currentTimeMillis();
        if (v.getParent() == null)
            addContentView(v, new ViewGroup.LayoutParams(-1, -1));
        if (hintFirstShow) {
            AnimationUtils2.setAlphaIn(v, 300);
            hintFirstShow = false;
        }
        GlobalExecutor.getMainExecutor().postDelayed(new HintTimeoutTask(this, v), 1500);
    }

    private void hideHint(View v) {
        // Resetting hintFirstShow makes the next showHint fade in again; after the 300 ms fade the
        // view goes to HintHideListener.
        hintFirstShow = true;
        AnimationUtils2.setAlphaOut(v, 300, new HintHideListener(this, v));
    }

    View atView;
    TextView atText;
    ImageView atCancelView;
    long atShownTime;
    String atSessionId;
    long atMsgId;
    boolean atVisible = false;

    /**
     * Shows text for message msgId of sessionId unless a ChatActivity is current and already on
     * that session; while a notice is visible, new calls change nothing.
     */
    public void showAtString(String sessionId, long msgId, String text) {
        Activity activity = YouduApp.currentActivity();
        // Skip when the chat of this session is already in front
        if (!(activity instanceof ChatActivity) || MessageService.currentSessionId == null || !sessionId.equals(MessageService.currentSessionId)) {
            if (atView == null) {
                atView = View.inflate(this, R.layout.at_msg_view, null);
                atText = (TextView) atView.findViewById(R.id.tvHint);
                atCancelView = (ImageView) atView.findViewById(R.id.ivCancel);
                atCancelView.setOnClickListener(new AtCancelClickListener(this));
            }
            if (!atVisible) {
                atSessionId = sessionId;
                atMsgId = msgId;
                atText.setText(text);
                // A fresh click listener is set per notice, holding the activity that was current
                // at call time.
                atText.setOnClickListener(new AtClickListener(this, activity));
                showAtView(atView);
            }
        }
    }

    private void showAtView(View v) {
        atShownTime = System.currentTimeMillis();
        if (v.getParent() == null)
            addContentView(v, new ViewGroup.LayoutParams(-1, -1));

        if (!atVisible) {
            AnimationUtils2.setAlphaIn(v, 300);
            atVisible = true;
        }

        // Each show posts its own 3000 ms AtTimeoutTask with the view; the view is added to the
        // content only when it has no parent.
        GlobalExecutor.getMainExecutor().postDelayed(new AtTimeoutTask(this, v), 3000);
    }

    private void hideAtView(View v) {
        // Clearing atVisible before the fade lets showAtString accept a new notice as soon as
        // hiding begins.
        atVisible = false;
        AnimationUtils2.setAlphaOut(v, 300, new AtHideListener(this, v));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public enum NavigationIcon {

        NONE(0),
        BACK(1),
        CLOSE(2);
        private int type;

        private NavigationIcon(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
