package im.xinda.youdu.sdk.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import im.xinda.youdu.sdk.item.UILinkInfo;
import im.xinda.youdu.sdk.item.UITextInfo;
import im.xinda.youdu.sdk.segment.MsgSegmentBase;
import im.xinda.youdu.sdk.segment.SegmentInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the expressions ("/:" codes), links, e-mail addresses and phone numbers in a text and
 * marks them: expressions as images, the others as ClickableLinkSpans of type 1 (URL), 2 (phone),
 * 3 (mobile), 4 (e-mail) or 5 (vote).
 */
public class SpannableStringParser {
    private static final Pattern URL = Pattern.compile("((https?|ftp)://|www\\.)[\\w\\-.~:/?#\\[\\]@!$&'*+,;=%]+", Pattern.CASE_INSENSITIVE);
    private static final Pattern EMAIL = Pattern.compile("[\\w.%+\\-]+@[\\w\\-]+(\\.[\\w\\-]+)*\\.[A-Za-z]{2,}");
    private static final Pattern MOBILE = Pattern.compile("(\\+?86)?1[3-9]\\d{9}");
    private static final Pattern PHONE = Pattern.compile("(\\+?\\d{1,4}[ \\-]?)?(\\(?\\d{2,4}\\)?[ \\-]?)?\\d{5,8}([ \\-]\\d{1,6})?");
    private static final int LONGEST_EXPRESSION = 20;

    /**
     * The last link span parseLinks made, or null.
     */
    public ClickableLinkSpan linkSpan;

    /**
     * A link found in a text: its range, its type and the text it holds.
     */
    public static class LinkMatch {
        public final int start;
        public final int end;
        public final int type;
        public final String content;

        LinkMatch(int start, int end, int type, String content) {
            this.start = start;
            this.end = end;
            this.type = type;
            this.content = content;
        }
    }

    /**
     * Hears each expression found. parse reports through onExpressionFound; parseExpressions
     * through onExpression and onCustomExpression.
     */
    public interface OnExpression {
        default String getDisplayText(int index, String key, int type) {
            return key;
        }

        default void onExpressionFound(int index, String res, int type) {
        }

        default String onExpression(int start, String expression, int index) {
            return null;
        }

        default void onCustomExpression(int start, String expression, int index) {
        }
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isValidEmail(String text) {
        return isEmail(text);
    }

    public static boolean isMobileNumber(String text) {
        return text != null && MOBILE.matcher(text.replaceAll("[ \\-]", "")).matches();
    }

    public static boolean isValidMobile(String text) {
        return isMobileNumber(text);
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && (isMobileNumber(text) || PHONE.matcher(text.trim()).matches());
    }

    /**
     * A strong password holds letters, digits and symbols.
     */
    public static boolean isStrongPassword(String password) {
        return password != null && password.matches(".*[A-Za-z].*") && password.matches(".*\\d.*")
                && password.matches(".*[^A-Za-z\\d].*");
    }

    /**
     * The expression starting at position i of the text, or null.
     */
    private static String expressionAt(String text, int i) {
        if (!text.startsWith("/:", i)) {
            return null;
        }
        for (int end = Math.min(text.length(), i + LONGEST_EXPRESSION); end > i + 2; end--) {
            String key = text.substring(i, end);
            if (ExpressionUtils.findExpressionIndex(key) != -1) {
                return key;
            }
        }
        return null;
    }

    public void parse(String text, OnExpression listener) {
        for (int i = 0; i < text.length(); i++) {
            String key = expressionAt(text, i);
            if (key != null) {
                listener.onExpressionFound(i, key, ExpressionUtils.findExpressionIndex(key));
                i += key.length() - 1;
            }
        }
    }

    /**
     * Reports the expressions from the last to the first, so a listener that edits a copy of the
     * content at the reported positions keeps the earlier positions valid. Expressions without an
     * image go to onCustomExpression.
     */
    public void parseExpressions(String content, OnExpression listener) {
        List<Integer> starts = new ArrayList<>();
        for (int i = 0; i < content.length(); i++) {
            String key = expressionAt(content, i);
            if (key != null) {
                starts.add(i);
                i += key.length() - 1;
            }
        }
        for (int k = starts.size() - 1; k >= 0; k--) {
            int start = starts.get(k);
            String key = expressionAt(content, start);
            int index = ExpressionUtils.findExpressionIndex(key);
            if (index < ExpressionUtils.expressionDrawables.length) {
                listener.onExpression(start, key, index);
            } else {
                listener.onCustomExpression(start, key, index);
            }
        }
    }

    /**
     * The text cut into expression and plain text pieces, in order.
     */
    public List<SegmentInfo> parse(Context context, String content) {
        List<SegmentInfo> segments = new ArrayList<>();
        int textStart = 0;
        for (int i = 0; i < content.length(); i++) {
            String key = expressionAt(content, i);
            if (key != null) {
                if (i > textStart) {
                    segments.add(new SegmentInfo(MsgSegmentBase.ContentType.PLAIN_TEXT, textStart, i));
                }
                segments.add(new SegmentInfo(MsgSegmentBase.ContentType.EMOJI, i, i + key.length()));
                i += key.length() - 1;
                textStart = i + 1;
            }
        }
        if (textStart < content.length()) {
            segments.add(new SegmentInfo(MsgSegmentBase.ContentType.PLAIN_TEXT, textStart, content.length()));
        }
        return segments;
    }

    /**
     * Marks the expressions of the text, which the builder holds, as images.
     */
    public void parse(Context context, String text, SpannableStringBuilder builder) {
        addExpressions(context, text, builder, DisplayUtils.dpToPx(context, 18f) / 1.3f);
    }

    /**
     * As above, with expression images sized to the given text size in pixels.
     */
    public void parse(Context context, String text, SpannableStringBuilder builder, float textSize) {
        addExpressions(context, text, builder, textSize);
    }

    public CharSequence parse(Context context, String content, boolean isMine) {
        return match(context, content, isMine);
    }

    /**
     * The content with its expressions as images and its links, e-mail addresses and numbers
     * clickable, coloured for the sender's own (isMine) or another's bubble.
     */
    public SpannableStringBuilder match(Context context, String content, boolean isMine) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        addLinks(context, content, builder, isMine);
        parse(context, content, builder);
        return builder;
    }

    public void parseRecord(Context context, String content, SpannableStringBuilder builder) {
        addLinks(context, content, builder, false);
        parse(context, content, builder);
    }

    public void parseReference(Context context, String content, SpannableStringBuilder builder) {
        addLinks(context, content, builder, false);
        parse(context, content, builder);
    }

    /**
     * Smaller expression images, for titles.
     */
    public void changeExpressionSmall(Context context, String text, SpannableStringBuilder builder) {
        addExpressions(context, text, builder, DisplayUtils.dpToPx(context, 14f) / 1.3f);
    }

    public void parseLink(Context context, String text, SpannableStringBuilder builder, UILinkInfo linkInfo) {
        addLink(context, builder, linkInfo, false);
        parse(context, text, builder);
    }

    /**
     * The text of a message with its links, the names it mentions (from atUserNames) and its
     * expressions marked. The result is kept in the text info and reused until it is reset.
     */
    public SpannableStringBuilder parseText(Context context, UITextInfo textInfo, List atUserNames) {
        if (textInfo.getTextBuilder() == null) {
            parseLinks(context, textInfo, atUserNames);
        }
        return textInfo.getTextBuilder();
    }

    /**
     * Builds the marked text of a message into the text info, as parseText shows it.
     */
    public void parseLinks(Context context, UITextInfo textInfo, List atUserNames) {
        String content = textInfo.getContent() == null ? "" : textInfo.getContent();
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        addLinks(context, content, builder, false);
        if (textInfo.getLinkInfos() != null) {
            for (UILinkInfo linkInfo : textInfo.getLinkInfos()) {
                addLink(context, builder, linkInfo, false);
            }
        }
        if (atUserNames != null) {
            for (Object name : atUserNames) {
                String at = "@" + name;
                for (int i = content.indexOf(at); i != -1; i = content.indexOf(at, i + at.length())) {
                    builder.setSpan(new ForegroundColorSpan(ClickableLinkSpan.linkColor), i, i + at.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        parse(context, content, builder);
        textInfo.setBuilder(builder);
    }

    /**
     * The URLs, e-mail addresses and numbers of the text, leaving out the ranges already taken.
     */
    public List<LinkMatch> markLinks(String content, List<Pair<Integer, Integer>> taken) {
        boolean[] used = new boolean[content.length()];
        for (Pair<Integer, Integer> range : taken) {
            for (int i = Math.max(0, range.first); i < Math.min(content.length(), range.second); i++) {
                used[i] = true;
            }
        }
        List<LinkMatch> matches = new ArrayList<>();
        addMatches(URL.matcher(content), 1, used, matches);
        addMatches(EMAIL.matcher(content), 4, used, matches);
        addMatches(MOBILE.matcher(content), 3, used, matches);
        addMatches(PHONE.matcher(content), 2, used, matches);
        return matches;
    }

    public void applyLinkSpans(Context context, List<LinkMatch> matches, boolean isMine, SpannableStringBuilder builder) {
        for (LinkMatch match : matches) {
            linkSpan = newSpan(context, match.content, match.type, isMine);
            builder.setSpan(linkSpan, match.start, match.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void addExpressions(Context context, String text, SpannableStringBuilder builder, float size) {
        parse(text, new OnExpression() {
            @Override
            public void onExpressionFound(int index, String res, int type) {
                if (type < ExpressionUtils.expressionDrawables.length) {
                    builder.setSpan(ExpressionUtils.createScaledExpressionSpan(context, type, size), index, index + res.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        });
    }

    private void addLink(Context context, SpannableStringBuilder builder, UILinkInfo linkInfo, boolean isMine) {
        int start = linkInfo.getStart() + (linkInfo.isDocRe() ? linkInfo.getDocStart() : 0);
        int end = linkInfo.getStart() + (linkInfo.getText() == null ? 0 : linkInfo.getText().length());
        if (start < 0 || end > builder.length() || start >= end) {
            return;
        }
        linkSpan = newSpan(context, linkInfo.getLink(), linkInfo.getType() == 1 ? 5 : 1, isMine);
        linkSpan.setUnderlined(linkInfo.getAction() == 1);
        linkSpan.setExtraInfo(linkInfo.getSessionId());
        builder.setSpan(linkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void addLinks(Context context, String content, SpannableStringBuilder builder, boolean isMine) {
        applyLinkSpans(context, markLinks(content, new ArrayList<>()), isMine, builder);
    }

    /**
     * Adds each match that overlaps no range used before.
     */
    private void addMatches(Matcher matcher, int type, boolean[] used, List<LinkMatch> matches) {
        while (matcher.find()) {
            boolean free = true;
            for (int i = matcher.start(); i < matcher.end() && free; i++) {
                free = !used[i];
            }
            if (!free) {
                continue;
            }
            for (int i = matcher.start(); i < matcher.end(); i++) {
                used[i] = true;
            }
            matches.add(new LinkMatch(matcher.start(), matcher.end(), type, matcher.group()));
        }
    }

    private ClickableLinkSpan newSpan(Context context, String content, int type, boolean isMine) {
        return isMine ? new ClickableLinkSpan(context, content, type, ClickableLinkSpan.whiteColor, ClickableLinkSpan.pressedColor)
                : new ClickableLinkSpan(context, content, type, ClickableLinkSpan.linkColor, ClickableLinkSpan.highlightColor);
    }
}
