/*
 * Builds and fills Android views for single chat messages, and keeps one shared list adapter in a
 * static field. createView picks a layout from the message's type code and hands the inflated view
 * to a matching bind method. Every bind method reads its display options from a ViewConfig.
 * Text-bearing binders go through bindTextInfo, which applies the chat font-size setting, link
 * handling and keyword highlighting; image and video binders start loads through the ImageLoader
 * singleton and size their target views. setupAdapter must run before refreshAdapter, because both
 * use the same static adapter.
 */
package app.chat.view;

import im.xinda.youdu.R;


import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.item.UIImageInfo;
import im.xinda.youdu.sdk.item.UITextInfo;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.loader.Thumbnail;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.utils.DateUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.FileIconHelper;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.SpannableStringParser;
import im.xinda.youdu.ui.adapter.ChatAdapter;
import im.xinda.youdu.ui.adapter.ChatMessageAdapter;
import im.xinda.youdu.ui.widget.AsyImageButton;
import im.xinda.youdu.ui.widget.AsyImageView;

import java.util.List;


public abstract class ChatMsgViewBinder {

    /**
     * Display options passed to every bind method. keyword starts as an empty string and must
     * never be set to null, because the binders call length() on it to decide whether to
     * highlight. maxHeight only limits video previews, and only when it is above zero.
     */
    public static class ViewConfig {
        public ImageLoader.Flag imageFlag;
        public View.OnClickListener clickListener;
        public boolean readOnly;
        public String keyword = "";
        public int maxHeight;
        public ChatAdapter.OnItemClickListener itemClickListener;
    }

    /**
     * Shared by setupAdapter and refreshAdapter; it holds only the most recent adapter, so a
     * second setupAdapter call replaces the one a previous list used.
     */
    private static ChatMessageAdapter adapter;

    /**
     * Creates a new adapter over the given message list, passes on the config's item click
     * listener, and installs the adapter on the list view, replacing the stored static adapter.
     */
    public static void setupAdapter(Context context, ListView listView, List<ChatMsgInfo> messages,
                                    ViewConfig config) {
        adapter = new ChatMessageAdapter(context, messages);
        adapter.setItemClickListener(config.itemClickListener);
        listView.setAdapter(adapter);
    }

    /**
     * Only asks the stored adapter to redraw its rows. It throws if setupAdapter has not run
     * first, because the field is still null.
     */
    public static void refreshAdapter(String keyword, String ddId, boolean key) {
        adapter.notifyDataSetChanged();
    }

    /**
     * 关键字高亮
     */
    public static SpannableStringBuilder highlightKeyword(String src, String keyword) {
        // Each match from StringUtils.getIndices gets a colour span running from its index to
        // index plus the keyword length. For example, keyword "ab" in "xabyab" colours positions
        // 1–3 and 4–6, assuming getIndices returns every start index.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(src);
        List<Integer> indeces = StringUtils.getIndices(keyword, src);
        for (Integer index :
                indeces) {
            stringBuilder.setSpan(new ForegroundColorSpan(
                            ResourceUtils.getColor(R.color.highlight)),
                    index, index + keyword.length(), 33);
        }
        return stringBuilder;
    }

    /**
     * Returns null for a null message and for type 8, so callers must handle a missing view. Types
     * 2 and 40 share the file layout, and any unlisted type falls back to the text layout. Layouts
     * are inflated without a parent, so each view's root layout parameters come from whoever adds
     * it.
     */
    public static View createView(Context context, ChatMsgInfo msg, ViewConfig config) {
        if (msg == null)
            return null;
        View view = null;
        switch (msg.getMsgType()) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.text_message, null);
                bindTextView(context, view, msg, config);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.image_message, null);
                bindImageMessage(context, view, msg, config);
                break;
            case 2:
            case 40:
                view = LayoutInflater.from(context).inflate(R.layout.file_message, null);
                bindFileView(context, view, msg, config);
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.audio_message, null);
                bindAudioView(context, view, msg, config);
                break;
            case 9:
                view = LayoutInflater.from(context).inflate(R.layout.video_message, null);
                bindVideoView(context, view, msg, config);
                break;
            case 5:
                view = LayoutInflater.from(context).inflate(R.layout.mixed_message, null);
                bindMixedView(context, view, msg, config);
                break;
            case 7:
                view = LayoutInflater.from(context).inflate(R.layout.reference_message, null);
                bindReferenceView(context, view, msg, config);
                break;
            case 8:
                // no view is built for this type
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.text_message, null);
                bindTextView(context, view, msg, config);
                break;
        }
        return view;
    }

    /**
     * Linear search that returns the first entry whose isMessage() is true and whose message id
     * matches, or -1. Entries that are not messages are never matched, even when their id is
     * equal.
     */
    public static int indexOfMsgId(List<ChatMsgInfo> list, long msgId) {
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).isMessage() && list.get(i).getMsgId() == msgId)
                return i;
        return -1;
    }

    /**
     * Same search as indexOfMsgId, but it compares the send id instead of the message id.
     */
    public static int indexOfSendId(List<ChatMsgInfo> list, long sendId) {
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).isMessage() && list.get(i).getSendId() == sendId)
                return i;
        return -1;
    }

    /**
     * The size label is first set from the file info for every message. For type 40, that text is
     * then replaced by the operation-info size, or by a folder label when the item type is 2.
     */
    public static void bindFileView(Context context, View view, ChatMsgInfo msg, ViewConfig config) {
        TextView fileSize = (TextView) view.findViewById(R.id.file_size);
        TextView textView = (TextView) view.findViewById(R.id.file_name);
        ImageView imageView = (ImageView) view.findViewById(R.id.file_icon);
        LinearLayout frameLayout = (LinearLayout) view.findViewById(R.id.file_layout);
        if (config.clickListener != null) frameLayout.setOnClickListener(config.clickListener);
        fileSize.setText(DisplayUtils.formatSizeShort(msg.getUIFileInfo().getSize()));
        // 网盘文件
        if (msg.getMsgType() == 40) {
            // The long size is cast to int before formatting. A value such as 3,000,000,000 wraps
            // to a negative int, which is why the size is checked against the cutoff below and, if
            // larger, formatted from the long value instead.
            String sizeText = DisplayUtils.formatSizeShort((int) msg.getOperationInfo().getItemSize());
            // sizes too large for an int use the long formatter
            if (msg.getOperationInfo().getItemSize() > 2147483600L)
                sizeText = DisplayUtils.formatFileSize(msg.getOperationInfo().getItemSize());
            fileSize.setText(msg.getOperationInfo().getItemType() ==
                    2 ? "网盘文件夹" : sizeText);
        }

        // Type 40 takes its name from the operation info and other types take it from the file
        // info. Highlighting is applied only when a keyword is set.
        if (config.keyword.length() > 0)
            if (msg.getMsgType() == 40)
                textView.setText(highlightKeyword(msg.getOperationInfo().getItemName(), config.keyword));
            else
                textView.setText(highlightKeyword(msg.getUIFileInfo().getName(), config.keyword));
        else if (msg.getMsgType() == 40)
            textView.setText(msg.getOperationInfo().getItemName());
        else
            textView.setText(msg.getUIFileInfo().getName());

        // The folder icon is the default. It is kept only for a type 40 item whose item type is 2;
        // every other case replaces it with the icon chosen from the name's suffix.
        Drawable drawable = ResourceUtils.getDrawable(R.drawable.folder_icon);
        if (msg.getMsgType() == 40) {
            if (msg.getOperationInfo().getItemType() != 2)
                drawable = ResourceUtils.getDrawable(FileIconHelper.getIconId(FileUtils.getSuffix(msg.getOperationInfo().getItemName())));
        } else
            drawable = ResourceUtils.getDrawable(FileIconHelper.getIconId(FileUtils.getSuffix(msg.getUIFileInfo().getName())));
        imageView.setImageDrawable(drawable);
    }

    /**
     * The thumbnail must also be a View that already has layout parameters, because it is cast to
     * View and its parameters are edited in place. Each dimension from countUIChatSize that comes
     * back as zero is replaced on its own by 50dp. For example, (120, 0) becomes 120 pixels by
     * 50dp.
     */
    public static void bindImage(Context context, Thumbnail thumbnail, UIImageInfo uiImage, ViewConfig config) {
        ImageLoader.getInstance().loadImage(thumbnail, uiImage.getId(), uiImage.isGif(), config.imageFlag);

        Point wh = ImagePresenter.countUIChatSize(uiImage.getWidth(), uiImage.getHeight());
        View view = (View) thumbnail;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = wh.x == 0 ? DisplayUtils.dpToPx(context, 50) : wh.x;
        layoutParams.height = wh.y == 0 ? DisplayUtils.dpToPx(context, 50) : wh.y;
        view.setLayoutParams(layoutParams);
    }

    /**
     * In read-only mode the image cannot take focus or be clicked. However, a click listener from
     * the config is still attached afterwards, and setOnClickListener makes the view clickable
     * again.
     */
    public static void bindImageMessage(Context context, View view, ChatMsgInfo msg, ViewConfig config) {
        AsyImageView imageView = (AsyImageView) view.findViewById(R.id.image);
        bindImage(context, imageView, msg.getUiImageInfo(), config);
        if (config.readOnly) {
            imageView.setFocusableInTouchMode(false);
            imageView.setFocusable(false);
            imageView.setClickable(false);
        }
        if (config.clickListener != null) imageView.setOnClickListener(config.clickListener);

    }

    /**
     * The title uses the chat font-size setting with 1.2× line spacing. The content is wrapped in
     * a builder that parseRecord fills in from the raw content string. createView never calls this
     * method.
     */
    public static void bindRecordView(Context context, View view, ChatMsgInfo msg, ViewConfig config) {
        TextView textView = (TextView) view.findViewById(R.id.record_title);
        TextView contentView = (TextView) view.findViewById(R.id.record_content);

        textView.setText(msg.getUIRecordInfo().getTitle());
        textView.setLineSpacing(0, 1.2f);
        float fontsize = UIModel.getFontSize(YDApiClient.INSTANCE
                .getModelManager().getSettingModel().getChatFontSizeMode());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);

        SpannableStringBuilder s = new SpannableStringBuilder(msg.getUIRecordInfo().getContent());
        new SpannableStringParser().parseRecord(context, msg.getUIRecordInfo().getContent(), s);
        contentView.setText(s);
    }

    /**
     * The main message text is bound first through bindTextView into the reference layout's text
     * view. The quoted block below it is then built as an opening quotation mark, the referenced
     * name, a space, the formatted time, a newline and the referenced content. That string is
     * parsed into spans by parseReference.
     */
    public static void bindReferenceView(Context context, View view, ChatMsgInfo msg, ViewConfig config) {
        bindTextView(context, view, msg, config);
        TextView refView = (TextView) view.findViewById(R.id.reference_text);
        float fontsize = UIModel.getFontSize(YDApiClient.INSTANCE
                .getModelManager().getSettingModel().getChatFontSizeMode());
        refView.setLineSpacing(0, 1.2f);
        refView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
        // Link clicks are enabled only when the view is not read-only. The same rule is used for
        // every text view bound here.
        if (!config.readOnly)
            refView.setMovementMethod(LinkMovementMethod.getInstance());
        String content = "“" + msg.getUIReferenceInfo().getName() + " " + DateUtils.formatDateTime(msg.getUIReferenceInfo().getTime())
                + "\n" + msg.getUIReferenceInfo().getContent();
        SpannableStringBuilder s = new SpannableStringBuilder(content);
        new SpannableStringParser().parseReference(context, content, s);
        refView.setText(s);
    }

    /**
     * The layout has three text slots and two image slots. Each text slot hides itself when its
     * text info is empty, so a message with fewer parts simply shows fewer views.
     */
    public static void bindMixedView(Context context, View view, ChatMsgInfo msg, ViewConfig config) {
        TextView tx1 = (TextView) view.findViewById(R.id.text);
        TextView tx2 = (TextView) view.findViewById(R.id.text2);
        TextView tx3 = (TextView) view.findViewById(R.id.text3);
        AsyImageView[] uiImageViews = new AsyImageView[2];
        uiImageViews[0] = (AsyImageView) view.findViewById(R.id.image);
        uiImageViews[1] = (AsyImageView) view.findViewById(R.id.image2);
        // 文字信息
        float fontsize = UIModel.getFontSize(YDApiClient.INSTANCE
                .getModelManager().getSettingModel().getChatFontSizeMode());
        bindTextInfo(context, tx1, msg.getUiTextInfo()
                , msg.getAtUserName(), fontsize, msg.isMine(), config.readOnly, config.keyword);
        bindTextInfo(context, tx2, msg.getUiTextInfo(1),
                msg.getAtUserName(), fontsize, msg.isMine(), config.readOnly, config.keyword);
        bindTextInfo(context, tx3, msg.getUiTextInfo(2),
                msg.getAtUserName(), fontsize, msg.isMine(), config.readOnly, config.keyword);
        // 图片信息
        for (int i = 0; i < 2; i++) {
            // An image slot is shown only when its image info has a non-null id; otherwise it is
            // removed from the layout with GONE. The read-only block after this still runs for
            // hidden slots.
            if (msg.getUiImageInfo(i).getId() != null) {
                bindImage(context, uiImageViews[i], msg.getUiImageInfo(i), config);
                if (config.clickListener != null)
                    uiImageViews[i].setOnClickListener(config.clickListener);
                uiImageViews[i].setVisibility(View.VISIBLE);
            } else {
                uiImageViews[i].setVisibility(View.GONE);
            }
            if (config.readOnly) {
                uiImageViews[i].setFocusableInTouchMode(false);
                uiImageViews[i].setFocusable(false);
                uiImageViews[i].setClickable(false);
            }
        }
    }

    /**
     * The fontsize value -1 means the view's current size is kept; the callers here always pass
     * the value from the font-size setting. isMine is accepted but not read in this method.
     */
    public static void bindTextInfo(Context context, TextView tx, UITextInfo uiTextInfo,
                                    List<String> atUserName, float fontsize,
                                    boolean isMine, boolean readonly, String highlight) {
        tx.setLineSpacing(0, 1.2f);
        if (fontsize != -1)
            tx.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
        if (!readonly)
            tx.setMovementMethod(LinkMovementMethod.getInstance());
        // Empty or null content hides the view with GONE, so it takes no space. Because the
        // builder stored on the text info is cleared first, parseText does not start from a
        // builder kept from an earlier bind.
        if (!StringUtils.isEmptyOrNull(uiTextInfo.getContent())) {
            tx.setVisibility(View.VISIBLE);
            uiTextInfo.setBuilder(null);
            SpannableStringBuilder s = new SpannableStringParser().parseText(context, uiTextInfo, atUserName);
            if (highlight.length() > 0) {
                // Matches are searched in the parsed text rather than in the raw content, so the
                // spans line up with what is actually displayed after parseText has rewritten the
                // string.
                List<Integer> indeces = StringUtils.getIndices(highlight, s.toString());
                for (Integer index : indeces) {
                    s.setSpan(new ForegroundColorSpan(
                                    ResourceUtils.getColor(R.color.highlight)),
                            index, index + highlight.length(), 33);
                }
            }
            tx.setText(s);
        } else {
            tx.setVisibility(View.GONE);
        }
    }


    public static void bindTextView(Context context, View view, ChatMsgInfo msg, ViewConfig config) {
        TextView tx = (TextView) view.findViewById(R.id.text);
        float fontsize = UIModel.getFontSize(YDApiClient.INSTANCE
                .getModelManager().getSettingModel().getChatFontSizeMode());
        bindTextInfo(context, tx, msg.getUiTextInfo(), msg.getAtUserName(),
                fontsize, msg.isMine(), config.readOnly, config.keyword);
    }


    /**
     * The preview size from countUIChatVideoSize is scaled by 1.45. If it then exceeds maxHeight,
     * only the height is cut. For example, (100, 200) becomes (145, 290), and with maxHeight 250
     * it becomes (145, 250).
     */
    public static void bindVideoView(Context context, View view, ChatMsgInfo msg, ViewConfig config) {
        TextView uiSize = (TextView) view.findViewById(R.id.video_size);
        TextView uiLength = (TextView) view.findViewById(R.id.video_length);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.video_layout);
        AsyImageButton imageButton = (AsyImageButton) view.findViewById(R.id.video_preview);
        ImageLoader.getInstance().loadVideoPreview(imageButton, msg.getUiVideoInfo().getId(), config.imageFlag);

        Point wh = ImagePresenter.countUIChatVideoSize(msg.getUiVideoInfo().getWidth(),
                msg.getUiVideoInfo().getHeight());
        wh = new Point((int) (wh.x * 1.45f), (int) (wh.y * 1.45f));
        if (config.maxHeight > 0 && wh.y > config.maxHeight)
            wh = new Point(wh.x, config.maxHeight);

        ViewGroup.LayoutParams layoutParams = imageButton.getLayoutParams();
        layoutParams.width = wh.x;
        layoutParams.height = wh.y;
        // If either dimension is zero, both dimensions fall back to a 160dp square. The same
        // fallback is repeated for the surrounding layout below so that the frame and the preview
        // stay the same size.
        if (wh.x == 0 || wh.y == 0) {
            layoutParams.width = layoutParams.height = DisplayUtils.dpToPx(context, 160);
        }
        imageButton.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams lpFrameLayout = relativeLayout.getLayoutParams();
        lpFrameLayout.width = wh.x;
        lpFrameLayout.height = wh.y;
        if (wh.x == 0 || wh.y == 0) {
            lpFrameLayout.width = lpFrameLayout.height = DisplayUtils.dpToPx(context, 160);
        }
        relativeLayout.setLayoutParams(lpFrameLayout);


        uiSize.setText(DisplayUtils.formatSizeShort(msg.getUiVideoInfo().getSize()));
        uiLength.setText(DisplayUtils.formatDuration(msg.getUiVideoInfo().getLen()));

        if (config.clickListener != null)
            imageButton.setOnClickListener(config.clickListener);
        // Read-only mode turns off focus and clicks on the preview. This runs after the listener
        // is set, so in read-only mode the button ends up not clickable even though it has a
        // listener.
        if (config.readOnly) {
            imageButton.setFocusableInTouchMode(false);
            imageButton.setFocusable(false);
            imageButton.setClickable(false);
        }
    }

    /**
     * The length label is the raw length value with the localized unit string appended. The click
     * listener, if the config has one, goes on the whole audio layout rather than on the label.
     */
    public static void bindAudioView(Context context, View view, ChatMsgInfo msg, ViewConfig config) {
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.audio_layout);
        TextView uiLen = (TextView) view.findViewById(R.id.audio_length);
        uiLen.setText(msg.getUiAudioInfo().getLen() + ResourceUtils.getFormattedString(R.string.audio_length_unit));
        if (config.clickListener != null)
            relativeLayout.setOnClickListener(config.clickListener);
    }

}
