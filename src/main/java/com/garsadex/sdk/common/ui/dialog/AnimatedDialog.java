/*
 * A modal dialog whose close is delayed by a 300 ms fade of its content, plus a builder that
 * assembles that content and the window. Builder setters only record values. create() builds a
 * DialogContentView and the dialog, applies the recorded values, styles the buttons by how many
 * are shown, and sizes the window from the shorter screen side. The update and subtitle-visibility
 * methods write straight into the built view, so they only take effect after create(). dismiss()
 * starts the fade, and the real Dialog dismissal happens only when the animation ends.
 */
package com.garsadex.sdk.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.garsadex.sdk.util.drawable.CornerRadiusDrawable;
import com.garsadex.sdk.util.drawable.RoundRectDrawable;
import com.garsadex.sdk.util.screen.ScreenUtils;
import com.garsadex.sdk.util.theme.ThemeColors;

/**
 * 带动画的对话框类。
 */
public class AnimatedDialog extends Dialog{

    private Context context;
    /**
     * The view that dismiss() fades out. The Builder passes the same DialogContentView it installs
     * as the dialog's content.
     */
    private View contentView;

    public AnimatedDialog(final Context context, View view) {
        super(context);
        contentView = view;
        attachContext(context);
    }

    @Override
    public void dismiss() {
        // Dismissal is deferred: the window stays open while the content fades, and Dialog.dismiss
        // runs only from onAnimationEnd.
        final Animation animation = new FadeOutAnimation();

        contentView.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The qualified super call reaches Dialog.dismiss directly. Calling this.dismiss()
                // here would start another fade instead of closing the dialog.
                AnimatedDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * An AnimationSet built with shareInterpolator false that holds a single alpha animation from
     * 1 to 0 over 300 ms.
     */
    private static class FadeOutAnimation extends AnimationSet{
        public FadeOutAnimation() {
            super(false);
            init();
        }

        private void init() {
            Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(300);
            addAnimation(fadeOut);
        }
    }

    private void attachContext(Context context) {
        this.context = context;
    }

    public static class Builder {
        private Context context;

        private String title;
        private String positiveText;
        private String negativeText;
        /**
         * -1 means "keep the button's default text color". As an int, -1 is 0xFFFFFFFF (opaque
         * white), so opaque white can't be chosen through this field.
         */
        private int positiveColor = -1;
        private int negativeColor = -1;
        /**
         * Boxed so that null can mean "not set". create() calls Dialog.setCancelable only when a
         * value was given, and otherwise leaves the Dialog default in place.
         */
        private Boolean cancelable;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private boolean scrollable = false;
        /**
         * Read only when scrollable is true, and then passed to messageView.setMaxLines.
         */
        private int maxLines;
        private boolean headerVisible = false;
        private boolean hasSubtitle = false;
        private String subtitle = "";

        /**
         * Both stay null until create(), and each call to create() replaces them with a new view
         * and a new dialog.
         */
        private DialogContentView dialogView;
        private AnimatedDialog dialog;

        /**
         * 文字大小（单位 sp）
         */
        private int textSize = -1;
        /**
         * 文字位置
         */
        private int gravity = -1;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Needs create() first, because dialogView is dereferenced here without a check.
         */
        public void updateMessage(String msg) {
            dialogView.messageView.setText(msg);
        }

        /**
         * 设置对话框正文文字
         * @param title String
         * @return Builder
         */
        public Builder setTitle(String title) {
            // The title text goes into messageView, the dialog's body text, because create()
            // removes the window's own title bar.
            this.title = title;
            return this;
        }

        public AnimatedDialog getDialog(){
            return dialog;
        }

        /**
         * Before create() dialogView is null, so nothing happens. positiveText is not updated
         * either, so a later create() still shows the old text.
         */
        public Builder updatePositiveText(String text) {
            if (dialogView != null && dialogView.positiveView != null){
                dialogView.positiveView.setText(text);
            }
            return this;
        }

        /**
         * 设置确定按钮回调
         *
         * @param text 按钮文案
         * @param listener 监听回调
         * @return Builder
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /**
         * 更新副标题文字
         * @param text String
         */
        public void updateSubtitle(String text) {
            // Needs create() first, like updateMessage.
            dialogView.subtitleView.setText(text);
        }

        /**
         * 设置副标题可见
         * @param isVisible boolean
         */
        public void setSubtitleVisible(boolean isVisible){
            dialogView.subtitleView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }


        /**
         * 设置弹窗可否由外部取消
         *
         * @param cancelable boolean
         * @return Builder
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The subtitle text is written to the view only when showSubtitle is true. Otherwise
         * create() hides the subtitle view.
         */
        public Builder setSubtitle(boolean showSubtitle, String subtitle) {
            hasSubtitle = showSubtitle;
            this.subtitle = subtitle;
            return this;
        }

        /**
         * 创建对话框
         *
         * @return AnimatedDialog
         */
        public AnimatedDialog create() {
            dialogView = new DialogContentView(context);
            dialog = new AnimatedDialog(context, dialogView);
            // Touches outside the dialog never cancel it. The cancelable flag set further down
            // still governs cancelling with the back key.
            dialog.setCanceledOnTouchOutside(false);

            dialogView.setBackground(new RoundRectDrawable(Color.WHITE, CORNER_RADIUS));
            // Must come before addContentView, because Android rejects a window feature request
            // once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //把内容view添加到dialog
            dialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The header is hidden unless headerVisible is true, and it defaults to false.
            if (!headerVisible) {
                dialogView.headerView.setVisibility(View.GONE);
            }
            if (!hasSubtitle) {
                dialogView.subtitleView.setVisibility(View.GONE);
            } else {
                dialogView.subtitleView.setText(subtitle);
            }

            boolean hasPositive;
            boolean hasNegative;
            // A final reference for the click handlers. They pass the dialog to the listener but
            // don't dismiss it, so closing is up to the listener.
            final AnimatedDialog createdDialog = dialog;
            //处理positiveBtn
            if (TextUtils.isEmpty(positiveText)) {
                dialogView.positiveView.setVisibility(View.GONE);
            } else {
                dialogView.positiveView.setVisibility(View.VISIBLE);
                dialogView.positiveView.setText(positiveText);
                if (positiveColor != -1) {
                    dialogView.positiveView.setTextColor(positiveColor);
                }
                if (null != positiveListener) {
                    dialogView.positiveView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveListener.onClick(createdDialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }

            //处理negativeBtn
            if (TextUtils.isEmpty(negativeText)) {
                dialogView.negativeView.setVisibility(View.GONE);
            } else {
                dialogView.negativeView.setVisibility(View.VISIBLE);
                dialogView.negativeView.setText(negativeText);
                if (negativeColor != -1) {
                    dialogView.negativeView.setTextColor(negativeColor);
                }
                if (null != negativeListener) {
                    dialogView.negativeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(createdDialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }


            // Visibility is read back from the views after the branches above, so an empty text
            // counts as no button.
            hasPositive = dialogView.positiveView.getVisibility() == View.VISIBLE;
            hasNegative = dialogView.negativeView.getVisibility() == View.VISIBLE;
            // The divider only makes sense between two buttons, so it is hidden when either button
            // is missing.
            if (!hasPositive || !hasNegative) {
                dialogView.dividerView.setVisibility(View.GONE);
            }
            //设置背景色
            if (hasPositive && hasNegative) {
                // With two buttons, the positive button puts CORNER_RADIUS in the third slot and
                // the negative button in the fourth. A lone button below gets it in both slots, so
                // the buttons' rounding matches the dialog's rounded background.
                dialogView.positiveView.setBackground(new CornerRadiusDrawable(ThemeColors.BUTTON_BACKGROUND, 0, 0, CORNER_RADIUS, 0));
                dialogView.negativeView.setBackground(new CornerRadiusDrawable(ThemeColors.BUTTON_BACKGROUND, 0, 0, 0, CORNER_RADIUS));
            } else if (hasPositive) {
                dialogView.positiveView.setBackground(new CornerRadiusDrawable(ThemeColors.BUTTON_BACKGROUND,
                        0,
                        0,
                        CORNER_RADIUS,
                        CORNER_RADIUS));
            } else if (hasNegative) {
                dialogView.negativeView.setBackground(new CornerRadiusDrawable(ThemeColors.BUTTON_BACKGROUND,
                        0,
                        0,
                        CORNER_RADIUS,
                        CORNER_RADIUS));
            }

            // When the title is empty, textSize, gravity and the scroll settings are skipped as
            // well.
            if (!TextUtils.isEmpty(title)){
                dialogView.messageView.setText(title);
                if (textSize > 0) {
                    // The value is in sp; for example, 16 gives 16sp, which scales with the user's
                    // font setting.
                    dialogView.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }
                // -1 and any other value of 0 or below leave the TextView's gravity unchanged.
                if (gravity > 0) {
                    dialogView.messageView.setGravity(gravity);
                }

                if (scrollable) {
                    // Scrolling needs both the movement method and a line limit. The scrollbar is
                    // kept visible so users can see there is more text.
                    dialogView.messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
                    dialogView.messageView.setMaxLines(maxLines);
                    dialogView.messageView.setScrollbarFadingEnabled(false);
                }
            }

            // 设置弹窗可否由外部取消
            if (cancelable != null) {
                // Unboxes the Boolean, which was checked for null just above.
                dialog.setCancelable(cancelable);
            }

            // The window is styled before setContentView, and the same dialogView is set as
            // content again there.
            applyWindowStyle(dialog);

            //设置主页面ui
            dialog.setContentView(dialogView);

            return dialog;
        }

        /**
         * 调整窗口的尺寸等
         *
         * @param dialog Dialog
         */
        private void applyWindowStyle(Dialog dialog) {
            // The window is null-checked, and all window styling is skipped when there is no
            // window.
            Window window = dialog.getWindow();
            if (window != null) {
                // 窗口背景透明
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // A light dim of the content behind the dialog: 0 is no dim and 1 is full black.
                window.setDimAmount(0.2f);
                WindowManager.LayoutParams attributes = window.getAttributes();
                // The width comes from the shorter screen side. For example, a 1080x2340 phone
                // gives 1080 × 0.8 = 864 px, and a 1600x2560 tablet gives 1600 × 0.5 = 800 px.
                if (ScreenUtils.isTablet(context)) {
                    attributes.width =
                            (int) (Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) * 0.5f);
                } else {
                    attributes.width =
                            (int) (Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) * 0.8f);
                }
                // The width is set explicitly, the height keeps the window's default, and the
                // dialog is centered.
                attributes.gravity = Gravity.CENTER;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * 8dp is converted to pixels once, when the class is initialized, and shared by the dialog
     * background and the button backgrounds.
     */
    private static final int CORNER_RADIUS = ScreenUtils.dpToPx(8);
}
