/*
 * Feedback form with a text box, screenshot thumbnails followed by an add button, and a submit
 * button in the toolbar. screenshotPaths and the thumbnail views in screenshotsContainer are kept
 * in step, and updateAddButton adds or removes the add button as the count crosses three. Picked
 * images come back through onActivityResult. Submit sends the text, screenshot paths, current log
 * file, account ids and email through FeedbackModel. The FEEDBACK_NOTIFICATION result then
 * dismisses the loading dialog, shows a hint and clears the form.
 */
package im.xinda.youdu.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.xinda.youdu.R;
import im.xinda.youdu.dialog.InputDialog;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.widget.ColorGradButton;
import im.xinda.youdu.widget.LoadingDialog;
import im.xinda.youdu.model.FeedbackModel;
import im.xinda.youdu.model.FeedbackModelImpl;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.entity.YdAccountInfo;
import im.xinda.youdu.helper.BitmapUtils;
import im.xinda.youdu.helper.Navigator;
import im.xinda.youdu.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseActivity {

    public int imageSize;
    EditText feedbackContent;
    LinearLayout screenshotsContainer;
    /**
     * Null whenever the add button is not in the container; updateAddButton relies on this to
     * avoid adding a second one.
     */
    ImageView addButton;
    FeedbackModel feedbackModel;
    YdAccountInfo accountInfo;
    LoadingDialog loadingDialog;
    LinearLayout.LayoutParams imageParams;
    /**
     * Holds paths in the same order as the thumbnails, and each thumbnail's tag holds its path.
     */
    List<String> screenshotPaths;
    InputDialog dialog;
    ColorGradButton submitButton;


    @Override
    public void setContentView() {
        NotificationCenter.scanHandlers(this);
        setContentView(R.layout.feedback);
        // updateAddButton reads this list, so the list must exist before that method first runs.
        screenshotPaths = new ArrayList<String>();
        feedbackModel = new FeedbackModelImpl();
    }

    @Override
    public String getTag() {
        return "FeedBackActivity";
    }


    @Override
    public void setToolbar() {
        setToolbar("意见反馈", NavigationIcon.BACK);
    }


    @Override
    public void findViewIds() {
        feedbackContent = (EditText) this.findViewById(R.id.feedbackContent);
        screenshotsContainer = (LinearLayout) this
                .findViewById(R.id.llScreenShotsContainer);
    }

    @Override
    public void bindDataAndSetListeners() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        accountInfo = ModelLocator.getModelMgr().getYdAccountInfo();

        // Each thumbnail is a square an eighth of the screen width, so a 1080 px wide screen gives
        // 135 px.
        imageSize = dm.widthPixels / 8;

        imageParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        imageParams.leftMargin = 10;

        updateAddButton();

        feedbackContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The submit button exists only after the menu is built, so text typed before that
                // is ignored here. An empty box disables submit.
                if(submitButton!=null) {
                    if(s==null||s.length()==0)
                        submitButton.setEnabled(false);
                    else submitButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }
        });
    }

    @Override
    public void setPart() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            // The picker returns a count under "size" and the paths under "path0", "path1" and so
            // on, so size 2 reads path0 and path1. A missing size defaults to 0 and adds nothing.
            case 4098:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    int size = data.getIntExtra("size", 0);
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i < size; i++) {
                        list.add(data.getStringExtra("path" + i));
                    }
                    addScreenshots(list);
                }
                break;
        }
    }

    private void addScreenshots(List<String> paths) {
        // Paths already attached are skipped, so picking the same image twice adds only one
        // thumbnail.
        for (String path : paths) {
            if (!screenshotPaths.contains(path))
                addScreenshot(path);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        MenuItem itemSubmit = menu.findItem(R.id.actionSubmit);

        View customView = MenuItemCompat.getActionView(itemSubmit);
        submitButton = (ColorGradButton)customView.findViewById(R.id.submitBtn);


        // Falls back to "0" when no account info is loaded; the values are fixed at the moment the
        // menu is built.
        String buin = "0";
        String gid = "0";
        if (accountInfo != null) {
            buin = String.valueOf(accountInfo.getBuin());
            gid = String.valueOf(accountInfo.getGid());
        }
        final String finalBuin = buin;
        final String finalGid = gid;

        // Stays disabled until the TextWatcher sees non-empty text.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedback(finalBuin, finalGid,
                        feedbackContent.getText().toString(),
                        accountInfo != null ? accountInfo.getEmail() : "");
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @NotificationHandler(name = "FEEDBACK_NOTIFICATION")
    void onFeedBackNotification(boolean success) {
        // Expects sendFeedback to have shown the dialog. The form is reset after success and
        // failure alike.
        loadingDialog.dismiss();
        if (success) {
            showHint("您的反馈已经成功发送，感谢您的关注与支持");
        } else {
            showHint(getString(R.string.faile_to_feedback), false);
        }
        feedbackContent.setText("");
        screenshotPaths.clear();
        screenshotsContainer.removeAllViews();
        // removeAllViews also dropped the add button, so the reference is cleared to let
        // updateAddButton create a fresh one at index 0.
        addButton = null;
        updateAddButton();
        submitButton.setEnabled(true);
        submitButton.setFocus(true);
    }

    private void addScreenshot(String path) {
        screenshotPaths.add(path);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(BitmapUtils.getImagePreview(path));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag(path);
        // Inserting before the last child puts the new thumbnail just ahead of the add button
        // while that button is last. With two thumbnails and the button at index 2, the new one
        // lands at 2 and the button moves to 3.
        screenshotsContainer.addView(imageView,
                screenshotsContainer.getChildCount() - 1, imageParams);
        imageView.setOnClickListener(screenshotClickListener);
        updateAddButton();
    }

    /**
     * Only drops the path; callers remove the thumbnail view themselves, as
     * screenshotClickListener does before calling this.
     */
    final void removeScreenshot(String path) {
        screenshotPaths.remove(path);
        updateAddButton();
    }

    final void updateAddButton() {
        // With fewer than three paths and no button, the button goes at index size, right after
        // the thumbnails. At three or more it is removed and the reference cleared.
        if (screenshotPaths.size() < 3 && addButton == null) {
            addButton = new ImageView(this);
            addButton.setImageResource(R.drawable.a18400_001);
            addButton.setOnClickListener(addClickListener);
            screenshotsContainer.addView(addButton, screenshotPaths.size(),
                    imageParams);
        } else if (screenshotPaths.size() >= 3) {
            screenshotsContainer.removeView(addButton);
            addButton = null;
        }
    }

    /**
     * Nothing is returned; the outcome arrives later in onFeedBackNotification. The current log
     * file and the screenshotPaths list are sent along with the text.
     */
    private void sendFeedback(String grpId, String userId,
                              String feedBackMsg, String email) {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this);
        loadingDialog.show("正在提交..");
        feedbackModel.sendFeedBackInfo(grpId, userId, Logger.getCurrentLogFile(), screenshotPaths,
                feedBackMsg, email);

    }

    View.OnClickListener screenshotClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            dialog = new InputDialog(
                    FeedBackActivity.this);
            dialog.setMessage("您确定要删除此图片吗?");
            dialog.setCancelTitle("取消");
            dialog.setDialogButtonClick(new InputDialog.DialogButtonClick() {

                @Override
                public void onSubmit(String input) {
                    // The view's tag is the path set in addScreenshot, which maps the thumbnail
                    // back to its list entry.
                    screenshotsContainer.removeView(view);
                    removeScreenshot((String) view.getTag());
                }

                @Override
                public void onCancel() {
                    // do nothing
                }
            });
            dialog.show();
        }
    };

    View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (screenshotPaths.size() < 4) {
                // Asks the picker for only the remaining slots, so with one screenshot it allows 3
                // - 1 = 2 more.
                Navigator.gotoSelectLocalImage2(FeedBackActivity.this, 3 - screenshotPaths.size(), false);
            } else
                showHint("您最多只能添加3张截图");
        }
    };

}
