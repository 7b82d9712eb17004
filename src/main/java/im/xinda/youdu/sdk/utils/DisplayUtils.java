/*
 * Static helpers for a messaging client, grouped loosely by task. Message content types are mapped
 * to server upload, download and search paths; the path tables are static SparseArrays built on
 * first use and then reused. Search matching compares a query with text or user fields, falling
 * back to pinyin forms, and feeds the ellipsized highlight builders, which measure width with a
 * one-or-two-unit-per-character GBK count. The download helpers resolve a file name from a
 * Content-Disposition header, the URL query or the URL path, then pick a local path that is not
 * yet taken. Many methods read the application Context from YDApiClient.INSTANCE, so that client
 * must hold a Context before they are called.
 */
package im.xinda.youdu.sdk.utils;

import im.xinda.youdu.R;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;


import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;

import im.xinda.youdu.jgapi.CipherHttp;
import im.xinda.youdu.jgapi.UserState;
import im.xinda.youdu.sdk.datastructure.tables.UpgradeInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.CommonConfig;
import im.xinda.youdu.sdk.item.MatchResultInfo;
import im.xinda.youdu.sdk.item.MatchResultInfo.Type;
import im.xinda.youdu.sdk.item.UISimpleUserInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.PackageUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.model.ApiWrapper;
import im.xinda.youdu.sdk.model.AppSessionManager;
import im.xinda.youdu.sdk.model.YDHttpResponse;
import im.xinda.youdu.sdk.model.YDStateModel;
import im.xinda.youdu.sdk.model.YDURL;
import im.xinda.youdu.sdk.segment.AudioSegment;
import im.xinda.youdu.sdk.segment.FileSegment;
import im.xinda.youdu.sdk.segment.ImageSegment;
import im.xinda.youdu.sdk.segment.MsgSegmentBase;
import im.xinda.youdu.sdk.segment.MsgSegmentBase.ContentType;
import im.xinda.youdu.sdk.segment.VideoSegment;
import im.xinda.youdu.sdk.storage.YDAccountInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Declared abstract and holds only static members, so callers use it without an instance.
 */
public abstract class DisplayUtils {

    /**
     * Widest highlight text in GBK width units. It is null until the first buildHighlightText
     * call, which computes it from the screen width once and caches it.
     */
    private static Integer textMaxWidth;
    /**
     * Each of these four tables maps ContentType.getValue() to a server path. Each starts null and
     * is filled the first time getUploadUrl or getDownloadUrl needs it.
     */
    private static SparseArray uploadUrls;
    private static SparseArray rcaUploadUrls;
    private static SparseArray downloadUrls;
    private static SparseArray rcaDownloadUrls;

    /**
     * Group 1 captures an optional opening quote and \1 requires the same closing quote. Group 2
     * is the name, and the trailing $ means the name must end the header. For example, attachment;
     * filename="a b.txt" yields a b.txt.
     */
    private final static Pattern attachmentFilenamePattern = Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$",
            Pattern.CASE_INSENSITIVE);
    /**
     * Same shape as the attachment pattern, but for headers that start with inline.
     */
    private final static Pattern inlineFilenamePattern = Pattern.compile("inline;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$",
            Pattern.CASE_INSENSITIVE);
    /**
     * Takes group 2 as the text after =UTF-8, with an optional surrounding quote, up to the end of
     * the header.
     */
    private final static Pattern attachmentUtf8Pattern = Pattern.compile("attachment;\\s*filename*\\s*=UTF-8\\s*(\"?)([^\"]*)\\1\\s*$",
            Pattern.CASE_INSENSITIVE);
    private final static Pattern attachmentSpacePattern = Pattern.compile("attachment; \\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$",
            Pattern.CASE_INSENSITIVE);
    private final static Pattern combinedFilenamePattern = Pattern.compile("attachment; \\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$;\\s*filename*\\s*=UTF-8\\s*(\"?)([^\"]*)\\1\\s*$",
            Pattern.CASE_INSENSITIVE);

    /**
     * Pixel width of the default display. buildHighlightText uses it to size its cached text
     * width.
     */
    public static int getScreenWidth(Context context) {
        return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    /**
     * Compares era, year and day of year in the default time zone, so 23:59 and 00:01 of the next
     * day give false. A null on either side also gives false.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)) &&	(cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) &&
                    (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
        } else {
            return false;
        }
    }

    /**
     * Looks the type up in the rca table when rca is set, otherwise in the normal table, building
     * the table on first use. SparseArray.get returns null for a type without an entry. For
     * example, the rca table has no session-space or net-disk entry.
     */
    public static String getDownloadUrl(boolean rca, ContentType type) {
        if (rca) {
            if (rcaDownloadUrls == null) {
                rcaDownloadUrls = new SparseArray();
                rcaDownloadUrls.put(ContentType.AUDIO.getValue(), "/v3/api/jgfile/rca.download.audio");
                rcaDownloadUrls.put(ContentType.FILE.getValue(), "/v3/api/jgfile/rca.download.file");
                rcaDownloadUrls.put(ContentType.IMAGE.getValue(), "/v3/api/jgfile/rca.download.img.ori");
                rcaDownloadUrls.put(ContentType.VIDEO.getValue(), "/v3/api/jgfile/rca.download.video");
            }

            // The cast is needed because the table is a raw SparseArray holding String values.
            return (String)rcaDownloadUrls.get(type.getValue());
        } else {
            if (downloadUrls == null) {
                downloadUrls = new SparseArray();
                downloadUrls.put(ContentType.AUDIO.getValue(), "/v3/api/jgfile/download");
                downloadUrls.put(ContentType.FILE.getValue(), "/v3/api/jgfile/download");
                downloadUrls.put(ContentType.IMAGE.getValue(), "/v3/api/jgfile/download.original.image");
                downloadUrls.put(ContentType.VIDEO.getValue(), "/v3/api/jgfile/download.video");
                downloadUrls.put(ContentType.SESSION_SPACE_FILE.getValue(), YDURL.SessionSpace.Download.getUrl());
                downloadUrls.put(ContentType.NET_DISK_FILE.getValue(), YDURL.NetDisk.Download.getUrl());
            }

            return (String)downloadUrls.get(type.getValue());
        }
    }

    /**
     * Uses the keyguard's restricted-input state as the lock test, read through the Context held
     * by YDApiClient.
     */
    public static boolean isScreenLocked() {
        KeyguardManager mKeyguardManager = (KeyguardManager) YDApiClient.INSTANCE.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * When the response body parsed as JSON, the status code inside that JSON wins. Otherwise the
     * response's own error code is returned.
     */
    public static int getErrorCode(YDHttpResponse response) {
        if (response.getJson() != null) {
            return response.getJsonStatusCode();
        } else {
            return response.getErrorCode();
        }
    }

    /**
     * Returns true only when an active network exists, is connected and is of Wi-Fi type. Any
     * exception is logged and reported as false.
     */
    public static boolean isWifiActive(Context context) {
        try {
            ConnectivityManager mConnectivity = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivity.getActiveNetworkInfo();

            if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception ex) {
            Logger.error("isWiFiActive " + ex.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Handles one ';'-separated piece of a header. Leading spaces are stripped one at a time by
     * recursion. The startsWith test is case-sensitive, but the regex that extracts the name is
     * not. For example, ' filename="a.txt"' becomes a.txt, while 'attachment' returns null.
     */
    public static String parseFilenameHeader(String param) {
        if (param.startsWith(" ")) {
            return parseFilenameHeader(param.substring(1));
        } else if (param.startsWith("filename=")) {
            return param.replaceFirst("(?i)^.*filename=\"?([^\"]+)\"?.*$", "$1").trim();
        } else
            return null;
    }

    /**
     * Copies every top-level key of the JSON object into the map, keeping the values as returned
     * by json.get. A failing put is ignored for that key, so the remaining keys are still copied.
     * A null json leaves the map untouched.
     */
    public static void copyJsonToMap(JSONObject json, Map map) {
        if (json == null)
            return;
        Iterator iter = json.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            try {
                map.put(key, json.get(key));
            } catch (Exception ex) {

            }
        }
    }

    // 文件已存在时在扩展名前追加序号 (n)
    public static String getUniqueFilePath(String dir, String fileName, int seq) {
        // The name is split at its last dot. A name without a dot keeps the whole name as its base
        // and gets an empty extension.
        String filenameNoExt = fileName;
        String ext = "";

        int index = fileName.lastIndexOf(".");
        if (index == -1) {
            index = fileName.length();
        }

        filenameNoExt = fileName.substring(0, index);
        ext = index == -1 ? "" : fileName.substring(index);

        // Sequence 0 adds nothing. For example, if a.txt and a(1).txt exist, the calls go a.txt,
        // then a(1).txt, then a(2).txt, and a(2).txt is returned. Each existing copy adds one
        // recursive call.
        String seqPart = seq != 0 ? String.format("(%d)", seq) : "";
        String filePath = FileUtils.combineFilePath(dir, filenameNoExt + seqPart + ext);
        File file = new File(filePath);
        if (file.exists()) {
            return getUniqueFilePath(dir, fileName, ++seq);
        }
        else {
            return filePath;
        }
    }

    /**
     * Tries three stages in order and returns at the first hit. First it looks for a plain
     * substring (Content), then a short pinyin variant (ShortPinyin), then a full pinyin
     * combination whose match starts on a segment boundary (Pinyin). A null text or search gives
     * null.
     */
    public static MatchResultInfo matchText(String text, String search) throws BadHanyuPinyinOutputFormatCombination {
        if (text == null || search == null)
            return null;

        // Both strings are lowercased with the default locale, so matching ignores case for the
        // first two stages.
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerSearch = search.toLowerCase(Locale.getDefault());
        int patternIndex = lowerText.indexOf(lowerSearch);
        if (patternIndex != -1) {
            int patternLength = lowerSearch.length();
            // A direct hit reports the character offset and length within text, plus the value of
            // HttpRequestHelper.toPinyin(text).
            return new MatchResultInfo(MatchResultInfo.Type.Content, text,
                    patternIndex, patternLength, HttpRequestHelper.toPinyin(text));
        } else {
            // patterns records, for each split segment, where that segment starts in the
            // concatenated string built here. A list position therefore equals a segment index.
            // For example, two segments with pinyin zhang and san give patterns [0, 5] over
            // zhangsan.
            List patterns = new ArrayList(lowerText.length());
            StringBuilder pinyinBuilder = new StringBuilder();
            PinyinUtils pinyinUtils = PinyinUtils.INSTANCE;

            ArrayList pinyinSegments = PinyinSplitter.getInstance().split(lowerText);
            if (pinyinSegments != null && pinyinSegments.size() > 0) {
                for (Iterator it = pinyinSegments.iterator(); it.hasNext();) {
                    PinyinSplitter.PinyinSegment segment = (PinyinSplitter.PinyinSegment) it.next();
                    // Segments of type 2 add their pinyin to the concatenation; all other segments
                    // add their original text.
                    if (2 == segment.type) {
                        patterns.add(pinyinBuilder.length());
                        pinyinBuilder.append(segment.pinyin);
                        segment.pinyin.charAt(0);
                    } else {
                        patterns.add(pinyinBuilder.length());
                        pinyinBuilder.append(segment.text);
                    }
                }
            }
            // The two lists are read in parallel. The i-th short variant is reported together with
            // the i-th full combination, so pinyinCombinations must have at least as many entries
            // as shortPinyin.
            List pinyinCombinations = pinyinUtils.getPinyinCombinations(lowerText);
            List shortPinyin = pinyinUtils.getPinyinVariants(lowerText);

            patternIndex = -1;
            int i;
            // The first short variant that contains the query wins, and patternIndex is the offset
            // within that variant.
            for (i = 0; i < shortPinyin.size(); ++i) {
                patternIndex = ((String) shortPinyin.get(i)).indexOf(lowerSearch);
                if (patternIndex != -1) {
                    int len = lowerSearch.length();
                    return new MatchResultInfo(MatchResultInfo.Type.ShortPinyin, text, patternIndex, len, (String) pinyinCombinations.get(i));
                }
            }

            // For each full combination, the loop walks every occurrence of the query. A hit is
            // kept only when it starts exactly at a segment start, and patternIndex then becomes
            // that segment's index. With zhangsan and the query san, indexOf gives 5 and
            // patterns.indexOf(5) gives segment 1.
            for (i = 0; i < pinyinCombinations.size(); ++i) {
                int k;
                for (k = 0; k < ((String) pinyinCombinations.get(i)).length(); ++k) {
                    // k jumps to the found position, and the loop's ++k then resumes the search
                    // one character later. When there are no further occurrences, k becomes -1 and
                    // the scan of this combination ends.
                    k = ((String) pinyinCombinations.get(i)).indexOf(lowerSearch, k);
                    if (k == -1)
                        break;
                    patternIndex = patterns.indexOf(k);
                    if (patternIndex != -1)
                        break;
                }

                if (patternIndex != -1) {
                    // k now counts the segments the match covers. It grows while the next segment
                    // starts before the match ends. For example, zhangs starting at segment 0 ends
                    // at 6, segment 1 starts at 5, so k becomes 2.
                    k = 1;

                    for (int j = patternIndex + 1; j < patterns.size()
                            && (((Integer) patterns.get(patternIndex))
                            .intValue() + lowerSearch.length() > ((Integer) patterns
                            .get(j)).intValue()); ++j) {
                        k = j - patternIndex + 1;
                    }
                    return new MatchResultInfo(MatchResultInfo.Type.Pinyin, text,
                            patternIndex, k, (String) pinyinCombinations.get(i));
                }
            }
        }
        // Returned when no stage matched.
        return null;
    }

    /**
     * File-like types keep the last part of the sender's name and are made unique in the File
     * directory. Image, video and audio files are named by segment id plus the original suffix, so
     * the same id always maps to the same path. Other types give null and create no directory.
     */
    public static String getSegmentFilePath(Map path, MsgSegmentBase segment) {
        String filepath = null;
        switch (segment.getContentType()) {
        case FILE:
        case QINIUFILE:
        case SESSION_SPACE_FILE:
        case NET_DISK_FILE:
            FileSegment fs = (FileSegment)segment;
            // lastPathComponent keeps only the final name, so '/' or '\' parts of a received name
            // do not become subdirectories.
            String filename = lastPathComponent(fs.getName());
            filepath = DisplayUtils.getUniqueFilePath(
                    (String) path.get(FileUtils.PathType.File), filename, 0);
            break;
        case IMAGE:
            ImageSegment is = (ImageSegment) segment;
            String imageFileName = is.getId();
            String imageSuffix = FileUtils.getSuffix(lastPathComponent(is.getName()));
            filepath = (String)path.get(FileUtils.PathType.Image) + "/" + imageFileName + imageSuffix;
            break;
        case VIDEO:
            VideoSegment vs = (VideoSegment)segment;
            String videoFileName = vs.getId();
            String videoSuffix = FileUtils.getSuffix(lastPathComponent(vs.getName()));
            filepath = (String)path.get(FileUtils.PathType.Video) + "/" + videoFileName + videoSuffix;
            break;
        case AUDIO:
            AudioSegment as = (AudioSegment)segment;
            String audioFileName = as.getId();
            String audioSuffix = FileUtils.getSuffix(lastPathComponent(as.getName()));
            filepath = (String)path.get(FileUtils.PathType.Audio) + "/" + audioFileName + audioSuffix;
            break;
        default:
            break;
        }

        if (filepath != null) {
            // Creates the parent directories of the chosen path before it is returned, so callers
            // can write to it at once.
            FileUtils.makeDirectoryForFullPath(filepath);
        }
        return filepath;
    }

    /**
     * Cuts at the last '/' or '\', whichever comes later. For example, a\b/c.txt gives c.txt, a
     * name ending in a separator gives an empty string, and null stays null.
     */
    private static String lastPathComponent(String name) {
        if (name == null) {
            return null;
        }
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return index >= 0 ? name.substring(index + 1) : name;
    }

    /**
     * Considers only users that are non-null and not fake, and either not deleted or marked as
     * leave. Fields are tried in a fixed order: mobile, then phone (both only when fullMatch is
     * set), then account, then the Chinese name through matchText. The first field that contains
     * the lowercased query wins.
     */
    public static MatchResultInfo matchUser(UserInfo user, String search, boolean fullMatch) throws BadHanyuPinyinOutputFormatCombination {
        if (user != null && ((!user.isDeleted() || user.isLeave())) && !user.isFake() && search != null) {
            String lowerSearch = search.toLowerCase(Locale.getDefault());
            int patternIndex = -1;
            int patternLength = lowerSearch.length();
            if (fullMatch) {
                if (user.getMobile() != null)
                    patternIndex = user.getMobile().toLowerCase(Locale.getDefault()).indexOf(lowerSearch);

                // A null mobile leaves patternIndex at -1, so the phone check still runs.
                if (patternIndex != -1) {
                    return new MatchResultInfo(MatchResultInfo.Type.Mobile, user.getMobile(), patternIndex, patternLength,
                            user.getMobile().toLowerCase(Locale.getDefault()));
                }

                if (user.getPhone() != null) {
                    patternIndex = user.getPhone().toLowerCase(Locale.getDefault()).indexOf(lowerSearch);
                }

                if (patternIndex != -1) {
                    return new MatchResultInfo(MatchResultInfo.Type.Phone, user.getPhone(), patternIndex, patternLength,
                            user.getPhone().toLowerCase(Locale.getDefault()));
                }
            }

            if (user.getAccount() != null) {
                patternIndex = user.getAccount().toLowerCase(Locale.getDefault()).indexOf(lowerSearch);
            }
            if (patternIndex != -1) {
                return new MatchResultInfo(MatchResultInfo.Type.Account, user.getAccount(), patternIndex, patternLength,
                        user.getAccount().toLowerCase(Locale.getDefault()));
            }

            // The already-lowercased query is passed on; matchText lowercases it again, which
            // leaves it unchanged.
            return matchText(user.getChsName(), lowerSearch);
        } else {
            return null;
        }
    }

    public static SpannableStringBuilder buildHighlightText(String content, Pair index) {
        if (textMaxWidth == null) {
            // Computed once. The screen width in pixels is turned into sp and divided by 9.119F.
            // For example, 1080 px at scaledDensity 3 gives 360, and 360 / 9.119 truncates to 39.
            // Later changes in screen size do not update the cached value.
            textMaxWidth = (int)(pxToSp(YDApiClient.INSTANCE.getContext(), getScreenWidth(YDApiClient.INSTANCE.getContext())) / 9.119F);
        }
        return buildEllipsizedHighlight(content, index, textMaxWidth);
    }

    /**
     * Tries five patterns in a fixed order and returns group 2 of the first one that finds a
     * match. For example, attachment;filename=report.pdf matches the first pattern and gives
     * report.pdf. When no pattern matches, or matching throws IllegalStateException, the result is
     * null.
     */
    static String parseContentDispositionName(String contentDisposition) {
        try {
            String fileName = null;

            Matcher matcher = attachmentFilenamePattern.matcher(contentDisposition);
            if (matcher.find()) {
                fileName = matcher.group(2);
                return fileName;
            }

            matcher = inlineFilenamePattern.matcher(contentDisposition);
            if (matcher.find()) {
                fileName = matcher.group(2);
                return fileName;
            }

            matcher = attachmentUtf8Pattern.matcher(contentDisposition);
            if (matcher.find()) {
                fileName = matcher.group(2);
                return fileName;
            }

            matcher = attachmentSpacePattern.matcher(contentDisposition);
            if(matcher.find())
            {
                fileName = matcher.group(2);
                return fileName;
            }

            matcher = combinedFilenamePattern.matcher(contentDisposition);
            if (matcher.find()) {
                fileName = matcher.group(2);
                return fileName;
            }
        }
        catch (IllegalStateException e)
        {
            Logger.debug(e.getLocalizedMessage());
        }
        return null;
    }

    public static SpannableStringBuilder buildEllipsizedHighlight(String content, Pair index, int maxWidth) {
        // Passes the highlight colour resource on to ellipsizeWithHighlight.
        return ellipsizeWithHighlight(content, index, maxWidth, ResourceUtils.getColor(R.color.highlight));
    }

    public static String decodeBase64Suffix(String data, String prefix) {
        // Strips the prefix by length alone, so data must start with the prefix and be at least
        // that long, or substring throws. The rest is decoded as Base64 without line wrapping and
        // read as UTF-8. An empty rest gives an empty string.
        String rawText = data.substring(prefix.length());
        if (StringUtils.isEmptyOrNull(rawText)) {
            return "";
        }
        byte[] decodedBytes = Base64.decode(rawText, Base64.NO_WRAP);
        return new String(decodedBytes, Charset.forName("UTF-8"));
    }

    /**
     * The index pair holds the start (inclusive) and end (exclusive) character offsets of the
     * highlight. A window around the highlight grows until its GBK width reaches maxWidth. The
     * cut-off sides are marked with "..", and the colour span is shifted to match.
     */
    public static SpannableStringBuilder ellipsizeWithHighlight(String content, Pair index, int maxWidth, int color) {
        int start = (Integer)index.first;
        int end = (Integer)index.second;
        StringBuilder builder = new StringBuilder();

        int highlightWidth = getTextWidth(content.substring((Integer)index.first, (Integer)index.second));
        int width = highlightWidth;

        // Even passes add one character on the right and odd passes add one on the left, each
        // adding 1 or 2 width units. The loop stops at maxWidth or when the whole string is
        // covered. For example, abcdefghij with (4, 6) and maxWidth 4 widens to d..g.
        for (int i = 0; width < maxWidth && (start > 0 || end < content.length()); ++i) {
            if (i % 2 == 0 && end < content.length()) {
                int newStart = end + 1;
                width += getGbkCharWidth(content.substring(end, newStart));
                end = newStart;
            }
            if (i % 2 == 1 && start > 0) {
                int newStart = start - 1;
                width += getGbkCharWidth(content.substring(newStart, start));
                start = newStart;
            }
        }

        // A cut left side gets a leading "..". When the window ends at, or one character before,
        // the end of the content, start moves right by end + 2 - length. That is 2 or 1
        // characters, balancing the two dots added in front.
        if (start > 0) {
            builder.append("..");
            if (highlightWidth < maxWidth) {
                if (end + 1 >= content.length()) {
                    start += end + 2 - content.length();
                }
            }
        }
        builder.append(content, start, end);
        if (start > 0) {
            // Lowering start by 2 accounts for the leading "..". The span offsets below therefore
            // become positions in the built string. In the abcdefghij example, start 3 becomes 1,
            // so ef lands at 3..5 of ..defg...
            start -= 2;
        }
        if (end < content.length()) {
            builder.append("..");
        }

        int highlightEnd = (Integer)index.second - start;
        int highlightStart = (Integer)index.first - start;
        SpannableStringBuilder text = new SpannableStringBuilder(builder);
        text.setSpan(new ForegroundColorSpan(color), highlightStart, highlightEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * tokenMode 0 replaces an existing token placeholder only. tokenMode 1 replaces it, or appends
     * token=%24token%24 when there is none. Other modes leave the token alone. Then lang and
     * devtype=android are appended if missing, and every appVer placeholder is replaced with the
     * app's version name.
     */
    public static String fillUrlPlaceholders(String sourceUrl, int tokenMode) {
        String currentUrl = sourceUrl;

        Pair<Integer, Integer> tokenPos = findTokenPlaceholder(currentUrl);
        if ((tokenMode == 0 && tokenPos != null) || tokenMode == 1) {
            if (tokenPos != null) {
                // The placeholder is replaced by its URL-encoded form, so findTokenPlaceholder
                // still finds it in the result.
                String encodedToken = urlEncode("$token$");
                currentUrl = currentUrl.substring(0, tokenPos.first)
                        + encodedToken + currentUrl.substring(tokenPos.second);
            } else {
                // 未检测到URL中有token参数，自行添加
                currentUrl = appendQueryParam(currentUrl, "token", "$token$");
            }
        }
        currentUrl = appendDevTypeAndroid(appendLanguage(currentUrl));
        // Each pass replaces one appVer placeholder, in either literal or encoded form. The loop
        // returns once none is left.
        while (true) {
            Pair<Integer, Integer> appVerPos = findAppVerPlaceholder(currentUrl);
            if (appVerPos != null) {
                String appVer = PackageUtils.getVersionName(YDApiClient.INSTANCE.getContext());
                currentUrl = currentUrl.substring(0, appVerPos.first) + appVer
                        + currentUrl.substring(appVerPos.second);
            } else {
                return currentUrl;
            }
        }
    }

    public static String getHost(String url) {
        try
        {
            URL urlObject = new URL(url);

            return urlObject.getHost();
        } catch (Exception ex) {

        }
        return "";
    }

    /**
     * Divides by display density and rounds by adding 0.5 before truncating. For example, 300 px
     * at density 2.0 gives 150.
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Type 0 picks the preview path, 1 the resize path and 2 the original path, each in an rca or
     * a normal form. Type 2 gives the same paths as the IMAGE entries in getDownloadUrl. Any other
     * type gives an empty string.
     */
    public static String getImageDownloadUrl(boolean rca, int type) {
        switch(type)
        {
            case 0:
                return rca ? "/v3/api/jgfile/rca.download.img.pre" : "/v3/api/jgfile/download.preview.image";
            case 1:
                return rca ? "/v3/api/jgfile/rca.download.img.res" : "/v3/api/jgfile/download.resize.image";
            case 2:
                return rca ? "/v3/api/jgfile/rca.download.img.ori" : "/v3/api/jgfile/download.original.image";
        }

        return "";
    }

    /**
     * scaledDensity includes the user's font scale, so the same pixels give fewer sp when the font
     * is enlarged.
     */
    public static int pxToSp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Gives the length of the extra field shown after a match, plus one separator character.
     * Mobile and phone give 0. An account match at fromIndex 0 gives the Chinese name's length +
     * 1, and any type at fromIndex 1 gives the account's length + 1. For example, a two-character
     * name gives 3.
     */
    public static int getMatchSuffixLength(UserInfo fetchedUser, Type matchType, int fromIndex) {
        if (matchType == Type.Mobile || matchType == Type.Phone)
            return 0;
        if (matchType == Type.Account && fromIndex == 0 && !StringUtils.isEmptyOrNull(fetchedUser.getChsName()))
            return fetchedUser.getChsName().length() + 1;
        if (fromIndex == 1 && !StringUtils.isEmptyOrNull(fetchedUser.getAccount()))
            return fetchedUser.getAccount().length() + 1;
        return 0;
    }

    public static String toLikeKeyword(String keyword) {
        // The backslash is escaped first, so the backslashes added for _ and % are not escaped
        // again. For example, a_b becomes %a\_b%.
        String escaped = keyword.replaceAll("\\\\", "\\\\\\\\").replaceAll("_", "\\\\_").replaceAll("%", "\\\\%");
        return '%' + escaped + '%';
    }

    /**
     * For non-negative a and positive b this rounds the quotient up: 7 and 3 give 3, 6 and 3 give
     * 2. A b of 0 throws ArithmeticException.
     */
    public static int ceilDivide(int a, int b) {
        int rest = a % b;
        if (rest != 0)
            return a / b + 1;
        else
            return a / b;
    }

    /**
     * Queries under 6 characters are escaped but get no wildcards. Lengths 7 or 8 become a
     * contains pattern. Up to 11 characters with a leading '0' keep only the last 7 characters.
     * Exactly 11 becomes a contains pattern. Anything else puts % before every character. The
     * lengths are measured after escaping.
     */
    public static String toSearchLikePattern(String keyword) {
        boolean shortPinyinMatch = keyword.length() < 6;
        String escaped = keyword.replaceAll("\\\\", "\\\\\\\\").replaceAll("_", "\\\\_")
                .replaceAll("%", "\\\\%");
        if (shortPinyinMatch) {
            return escaped;
        }
        // 电话精确匹配
        if (escaped.length() == 8 || escaped.length() == 7) {
            return '%' + escaped + '%';
        } else if (escaped.charAt(0) == '0' && escaped.length() <= 11) { // 固定电话号码
            // For example, 010123456 (9 characters, leading '0') keeps 0123456, giving %0123456%.
            // A 6-character value starting with '0' keeps all 6.
            return '%' + escaped.substring(Math.max(0, escaped.length() - 7)) + '%';
        } else if (escaped.length() == 11) {
            return '%' + escaped + '%';
        } else {
            // A subsequence pattern: for example, abcdefghij becomes %a%b%c%d%e%f%g%h%i%j%, which
            // matches those letters in order with anything between them.
            StringBuilder dataKeywordBuilder = new StringBuilder();
            for (int i = 0; i < escaped.length(); ++i) {
                dataKeywordBuilder.append("%");
                dataKeywordBuilder.append(escaped.charAt(i));
            }
            if (dataKeywordBuilder.length() > 0) {
                dataKeywordBuilder.append("%");
            }
            return dataKeywordBuilder.toString();
        }
    }

    /**
     * Splits the ids into (own enterprise, other enterprise) using UserInfo.isOtherEnt, keeping
     * their order. The elements must be Long. A null list gives two empty lists.
     */
    public static Pair splitOtherEnt(List userIds) {
        List inter = new ArrayList();
        List outer = new ArrayList();
        if (userIds != null) {
            for (Long id : (List<Long>)userIds) {
                if (UserInfo.isOtherEnt(id)) {
                    outer.add(id);
                } else {
                    inter.add(id);
                }
            }
        }
        return new Pair(inter, outer);
    }

    public static Object findViewOrNull(View root, int resId) {
        // A null root gives null instead of calling findViewById.
        if (root != null) {
            return nullSafe(root.findViewById(resId));
        } else {
            return null;
        }
    }

    /**
     * Returns null unless the text contains both '&' and '=', so a single a=1 gives null. Each
     * value is the text between the first and second '=': a=b=c maps a to b, and a part without
     * '=' maps to an empty string. A repeated key keeps its last value, and nothing is
     * URL-decoded.
     */
    public static Map parseQueryString(String data) {
        Map map = null;
        if (data != null && data.contains("&") && data.contains("=")) {
            map = new HashMap();
            String[] parts = data.split("&");
            for (String p : parts) {
                String[] keyValue = p.split("=", -1);
                map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
        }
        return map;
    }

    // 持久化保存设置
    public static void saveBooleanPref(boolean val, String key, String prefName) {
        // apply() updates memory at once and writes to disk in the background, so the new value
        // can be read back right away.
        SharedPreferences preference = YDApiClient.INSTANCE.getContext().getSharedPreferences(prefName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    public static String getUpperCaseKey(String key) {
        // Uppercases with the default locale and then converts with HttpRequestHelper.toPinyin. A
        // null key is passed on as null.
        return HttpRequestHelper.toPinyin(key != null? key.toUpperCase() : null);
    }

    public static void saveStringSetPref(Set val, String key, String prefName) {
        SharedPreferences preference = YDApiClient.INSTANCE.getContext().getSharedPreferences(prefName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putStringSet(key, val);
        editor.apply();
    }

    /**
     * Joins province, city, area name and snippet, skipping a part that repeats the one before it.
     * A null item gives an empty string.
     */
    public static String getPoiAddress(PoiItem item) {
        if (item == null) {
            return "";
        } else {
            return joinAddressParts(item.getProvinceName(), item.getCityName(), item.getAdName(), item.getSnippet());
        }
    }

    public static String sha1Hex(String rawData) throws NoSuchAlgorithmException {
        MessageDigest dg = MessageDigest.getInstance("SHA1");
        // Hashes the string's bytes in the platform default charset. Each byte gets 0x100 added
        // before hex conversion and the leading 1 is dropped, which keeps its leading zero: 0x0a
        // becomes 10a, then 0a. The result has 40 lowercase hex characters.
        byte[] sha = dg.digest(rawData.getBytes());
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < sha.length; i++) {
            hexString.append(Integer.toString((sha[i] & 0xff) + 0x100, 16).substring(1));
        }
        return hexString.toString();
    }

    public static Pair<String, String> getRegeocodeAddressParts(RegeocodeAddress addr) {
        if (addr == null) {
            return new Pair<>("", "");
        } else {
            String title = "";
            if (addr.getPois() != null && addr.getPois().size() > 0) {
                // The title is taken from the first POI only. With no POIs it stays empty.
                title = addr.getPois().get(0).getTitle();
            }
            // The neighbourhood and building are added directly after the joined parts, with no
            // repeat check.
            String address = joinAddressParts(addr.getProvince(), addr.getCity(), addr.getDistrict(), addr.getTownship()) + addr.getNeighborhood() + addr.getBuilding();
            return new Pair<>(title, address);
        }
    }

    public static boolean showKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to open even when the view did not request it. The
        // input method manager's acceptance is returned.
        return inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Compares the integer values of the types. Video and every unlisted type fall back to the
     * file search id.
     */
    public static YDURL.ID getSearchUrl(ContentType type) {
        if (type.getValue() == ContentType.AUDIO.getValue()) {
            return YDURL.Search.Audio;
        } else if (type.getValue() == ContentType.FILE.getValue()) {
            return YDURL.Search.File;
        } else if (type.getValue() == ContentType.IMAGE.getValue()) {
            return YDURL.Search.Image;
        } else if (type.getValue() == ContentType.SESSION_SPACE_FILE.getValue()) {
            return YDURL.SessionSpace.Search;
        } else if (type.getValue() == ContentType.NET_DISK_FILE.getValue()) {
            return YDURL.NetDisk.Search;
        } else {
            return YDURL.Search.File;
        }
    }

    public static void sortUsers(List sortedUsers) {
        if (sortedUsers == null) {
            return;
        }
        try {
            // Whether to sort by user state is read once before sorting, so the comparator behaves
            // the same for every pair.
            final boolean sortByState = AppSessionManager.getAccountModel().getStateModel().stateSort();
            Collections.sort(sortedUsers, new Comparator<UISimpleUserInfo>() {
                @Override
                public int compare(UISimpleUserInfo user1, UISimpleUserInfo user2) {
                    // With state sorting on, the higher state type comes first. Then the higher
                    // sortId comes first. Ties are ordered by pinyin, ascending and ignoring case.
                    if (sortByState) {
                        int estate1 = YDStateModel.getUserStateType(user1.getStateIndex());
                        int estate2 = YDStateModel.getUserStateType(user2.getStateIndex());

                        if (estate1 < estate2) {
                            return 1;
                        } else if (estate1 > estate2) {
                            return -1;
                        }
                    }

                    if (user1.getSortId() < user2.getSortId())
                        return 1;
                    else if (user1.getSortId() > user2.getSortId())
                        return -1;
                    else {
                        return user1.getPinyin().compareToIgnoreCase(user2.getPinyin());
                    }
                }
            });
        } catch (Exception e) {
            // Any failure during sorting, such as a wrong element type or a null pinyin, is logged
            // and not rethrown.
            Logger.error(e.toString());
        }
    }

    // 读取保存的设置
    public static boolean getBooleanPref(String key, String prefName) {
        SharedPreferences preference = YDApiClient.INSTANCE.getContext().getSharedPreferences(prefName, Activity.MODE_PRIVATE);

        // A key that was never saved reads as false.
        return preference.getBoolean(key, false);
    }

    public static int dpToSp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Multiplies by scaledDensity and rounds. For example, 10 at scaledDensity 3 gives 30.
        return (int) (pxValue * scale + 0.5f);
    }

    // 默认值为空集合，所以一定不为null
    public static Set getStringSetPref(String key, String prefName) {
        SharedPreferences preference = YDApiClient.INSTANCE.getContext().getSharedPreferences(prefName, Activity.MODE_PRIVATE);

        // The empty HashSet default means callers always get a set back, even for a key that was
        // never saved.
        return preference.getStringSet(key, new HashSet());
    }

    public static void clearCookies(Context context) {
        // createInstance has to run before CookieSyncManager.getInstance, which otherwise throws.
        // The final sync pushes the removal to storage.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Returns the first signing certificate's toCharsString encoding, or an empty string when
     * there are no signatures. An empty package name or a failed package lookup gives null.
     */
    public static String getSignatureHash() {
        try {
            Context context = YDApiClient.INSTANCE.getContext();
            String packageName = context.getPackageName();
            if (StringUtils.isEmptyOrNull(packageName)) {
                return null;
            }
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = pi.signatures;

            StringBuilder builder = new StringBuilder();

            if (signatures.length > 0) {
                builder.append(signatures[0].toCharsString());
            }
            return builder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String ensureHttpPrefix(String url) {
        if (!DisplayUtils.hasUrlScheme(url)) {
            return "http://" + url;
        } else {
            return url;
        }
    }

    /**
     * The unit is chosen by integer division, but the value shown comes from the unit below. For
     * example, 1536 bytes gives 1.5 KB, and 1,572,864 bytes (1536 KB) gives 1.5 MB. MB and GB drop
     * any remainder below the lower unit. DecimalFormat uses the default locale's decimal
     * separator.
     */
    public static String formatFileSize(long sizeInByte) {
        if (sizeInByte < 1024) {
            return sizeInByte + " B";
        } else {
            long sizeInKb = sizeInByte / 1024;
            if (sizeInKb < 1024) {
                return new DecimalFormat("0.#").format(sizeInByte / 1024.0) + " KB";
            } else {
                long sizeInMb = sizeInKb / 1024;
                if (sizeInMb < 1024) {
                    return new DecimalFormat("0.#").format(sizeInKb / 1024.0) + " MB";
                } else {
                    return new DecimalFormat("0.##").format(sizeInMb / 1024.0) + " GB";
                }
            }
        }
    }

    /**
     * Negative sizes are clamped to 0. The result has up to two decimals, a single-letter unit and
     * no space. For example, 1,000,000 bytes gives 976.56K.
     */
    public static String formatSizeShort(int sizeInByte) {
        int size = Math.max(0, sizeInByte);
        DecimalFormat formater = new DecimalFormat("0.##");
        if (size < 1024) {
            return size + "B";
        } else {
            int sizeInKb = size / 1024;
            if (sizeInKb < 1024) {
                return formater.format(size / 1024.0) + "K";
            } else {
                int sizeInMb = sizeInKb / 1024;
                if (sizeInMb < 1024) {
                    return formater.format(sizeInKb / 1024.0) + "M";
                } else {
                    return formater.format(sizeInMb / 1024.0) + "G";
                }
            }
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // The context is cast to Activity, so any other Context throws ClassCastException. The top
        // of the window's visible frame is taken as the status bar height.
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        return frame.top;
    }

    /**
     * Same steps as formatSizeShort but with one decimal: 1,000,000 bytes gives 976.6K.
     */
    public static String formatSizeOneDecimal(int sizeInByte) {
        int size = Math.max(0, sizeInByte);
        DecimalFormat formater = new DecimalFormat("0.#");
        if (size < 1024) {
            return size + "B";
        } else {
            int sizeInKb = size / 1024;
            if (sizeInKb < 1024) {
                return formater.format(size / 1024.0) + "K";
            } else {
                int sizeInMb = sizeInKb / 1024;
                if (sizeInMb < 1024) {
                    return formater.format(sizeInKb / 1024.0) + "M";
                } else {
                    return formater.format(sizeInMb / 1024.0) + "G";
                }
            }
        }
    }

    public static float measureTextWidth(TextView textView, String text) {
        // Measures with that TextView's own paint, so its text size and typeface apply. The result
        // is in pixels.
        TextPaint paint = textView.getPaint();
        float width = paint.measureText(text);
        return width;
    }

    /**
     * Null or empty input gives an empty string. URLEncoder uses form encoding, so a space becomes
     * + and $ becomes %24. Any exception is logged and gives an empty string.
     */
    public static String urlEncode(String input) {
        if (input == null || "".equals(input)) {
            return "";
        }

        try {
            // Turns the string into default-charset bytes and reads them back as UTF-8 before
            // encoding.
            input = new String(input.getBytes(), Charset.forName("UTF-8"));
            return URLEncoder.encode(input, "UTF-8");
        } catch (Exception ex) {
            Logger.error(ex);
            return "";
        }
    }

    /**
     * Minutes are not padded and seconds always have two digits. For example, 5 gives 0:05, 75
     * gives 1:15 and 3700 gives 61:40.
     */
    public static String formatDuration(int seconds) {
        if (seconds < 60) {
            return String.format("0:%02d", seconds);
        } else {
            return String.format("%d:%02d", seconds / 60, seconds % 60);
        }
    }

    /**
     * Keeps the first occurrence of each value and removes later equal ones in place, which takes
     * O(n²) comparisons. The inner loop runs from the end, so removals never shift an index still
     * to be checked. A null element at position i throws NullPointerException.
     */
    public static void removeDuplicates(List list) {
        for (int i = 0; i < list.size() - 1; ++i) {
            for (int j = list.size() - 1; j > i; --j) {
                if (list.get(i).equals(list.get(j))) {
                    list.remove(j);
                }
            }
        }
    }

    public static String appendDevType(String url) {
        // Any URL that already contains the text devType=1 is returned unchanged.
        if (url.contains("devType=1")) {
            return url;
        } else {
            return appendQueryParam(url, "devType", "1");
        }
    }

    /**
     * The rca table covers four types and the normal table nine, with app images and app files
     * sharing the image and file paths. A type with no entry gives null.
     */
    public static String getUploadUrl(boolean rca, ContentType type) {
        if (rca) {
            if(rcaUploadUrls == null) {
                rcaUploadUrls = new SparseArray();
                rcaUploadUrls.put(ContentType.AUDIO.getValue(), "/v3/api/jgfile/rca.upload.audio");
                rcaUploadUrls.put(ContentType.FILE.getValue(), "/v3/api/jgfile/rca.upload.file");
                rcaUploadUrls.put(ContentType.IMAGE.getValue(), "/v3/api/jgfile/rca.upload.img");
                rcaUploadUrls.put(ContentType.VIDEO.getValue(), "/v3/api/jgfile/rca.upload.video");
            }

            return (String)rcaUploadUrls.get(type.getValue());
        } else {
            if (uploadUrls == null) {
                uploadUrls = new SparseArray();
                uploadUrls.put(ContentType.AUDIO.getValue(), "/v3/api/jgfile/upload.audio");
                uploadUrls.put(ContentType.FILE.getValue(), "/v3/api/jgfile/upload.file");
                uploadUrls.put(ContentType.IMAGE.getValue(), "/v3/api/jgfile/upload.original.image");
                uploadUrls.put(ContentType.VIDEO.getValue(), "/v3/api/jgfile/upload.video");
                uploadUrls.put(ContentType.APP_IMG.getValue(), "/v3/api/jgfile/upload.original.image");
                uploadUrls.put(ContentType.APP_FILE.getValue(), "/v3/api/jgfile/upload.file");
                uploadUrls.put(ContentType.SESSION_SPACE_FILE.getValue(), YDURL.SessionSpace.Upload.getUrl());
                uploadUrls.put(ContentType.NET_DISK_FILE.getValue(), YDURL.NetDisk.Upload.getUrl());
                uploadUrls.put(ContentType.ONLINEDOC.getValue(), "/v3/api/jgfile/upload.file.online");
            }

            return (String)uploadUrls.get(type.getValue());
        }
    }

    public static void vibrate(long time) {
        Vibrator testVibrator = (Vibrator)YDApiClient.INSTANCE.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // The duration is in milliseconds. The call does nothing when the device offers no
        // vibrator service.
        if (testVibrator == null)
            return;
        testVibrator.vibrate(time);
    }

    public static String appendDevTypeAndroid(String url) {
        // The check is case-sensitive and uses the lowercase key devtype, unlike the devType key
        // written by appendDevType.
        if (url.contains("devtype=android")) {
            return url;
        } else {
            return appendQueryParam(url, "devtype", "android");
        }
    }

    public static String getChannelName(Context context) {
        // The public package maps to public, and both internal packages map to internal. Any other
        // package name is returned as it is.
        String pkgName = PackageUtils.getPackageName(context);
        if ("im.xinda.youdu".equals(pkgName)) { // Main build
            return "public";
        } else if ("im.xinda.youdu.internal".equals(pkgName) || "im.xinda.youdu.internal.debug".equals(pkgName)) { // Internal build
            return "internal";
        }

        return pkgName;
    }

    public static void requestViewFocus(View view) {
        // The view is made focusable in both modes first, so the two focus requests can succeed
        // even in touch mode.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.requestFocusFromTouch();
    }

    public static String appendLanguage(String url) {
        // A URL that carries a different lang value is not matched here, so a second lang
        // parameter is appended.
        if (url.contains(("lang=" + LanguageUtil.getLanguageCode()))) {
            return url;
        } else {
            return appendQueryParam(url, "lang", LanguageUtil.getLanguageCode());
        }
    }

    public static boolean isInternalBuild(Context context) {
        String pkgName = PackageUtils.getPackageName(context);
        // The check is by suffix only, so any package ending in .internal or .internal.debug
        // counts.
        if (pkgName.endsWith(".internal") || pkgName.endsWith(".internal.debug")) {
            return true;
        } else {
            return false;
        }
    }

    public static Rect getViewScreenRect(Context context, View view)
    {
        int[] location = new int[2] ;

        // A null view gives null before any layout lookup.
        if(view == null) return null ;

        view.getLocationOnScreen(location);
        int x = location[0];
        // Subtracts the status bar height, so y is measured from just below the status bar. This
        // goes through getStatusBarHeight, so the context must be an Activity.
        int y = location[1] - getStatusBarHeight(context);
        Rect frame =new Rect(x, y, x+view.getWidth(), y+view.getHeight());
        return frame ;
    }

    /**
     * Only the value is URL-encoded, not the key. A null URL gives just key=value. A trailing & is
     * followed directly by the new pair, a URL that already has ? gets &, and any other URL gets
     * ?. For example, p?a=1 becomes p?a=1&k=v.
     */
    public static String appendQueryParam(String url, String key, String value) {
        String part = key + "=" + urlEncode(value);
        if (url == null) {
            return part;
        } else {
            if (url.endsWith("&")) {
                return url + part;
            } else if (url.contains("?")) {
                return url + "&" + part;
            } else {
                return url + "?" + part;
            }
        }
    }

    /**
     * Tries four sources in order until one gives a name. These are the Content-Disposition
     * patterns, a filename= piece of the header, a filename= query parameter of the decoded URL,
     * and finally the last path segment of the URL.
     */
    public static String getDownloadFileName(String url, String contentDisposition, String explicitExtension) {
        String fileName = null;
        if (contentDisposition != null) {
            fileName = DisplayUtils.parseContentDispositionName(contentDisposition);
            // 文件名中含有路径，截取出文件名
            if (fileName != null) {
                // Keeps only the text after the last '/'. A name without '/' gives index 0 and
                // stays unchanged.
                int index = fileName.lastIndexOf('/') + 1;
                if (index > 0) {
                    fileName = fileName.substring(index);
                }
            }
        }

        if (fileName == null && contentDisposition != null) {
            // Checked piece by piece so that a filename= parameter can appear anywhere in the
            // header. The first piece that parses wins.
            String[] splitDatas = contentDisposition.split(";");
            for (String str: splitDatas) {
                fileName = DisplayUtils.parseFilenameHeader(str);
                if (fileName != null) {
                    break;
                }
            }
        }

        if (fileName == null) {
            String realUrlQuery = Uri.decode(url);
            if (realUrlQuery != null) {
                int queryIndex = realUrlQuery.indexOf('?');
                // Scans every query parameter. The check ignores case, and the last parameter
                // containing filename= wins because the loop does not stop early.
                if (queryIndex > 0 && realUrlQuery.toLowerCase().contains("filename")) {
                    String queryParam = realUrlQuery.substring(queryIndex + 1, realUrlQuery.length());
                    String[] params = queryParam.split("&");
                    for (String p : params) {
                        if (p.toLowerCase().contains("filename=")) {
                            int index = p.toLowerCase().indexOf("filename=") + "filename=".length();
                            if (index > 0) {
                                fileName = p.substring(index, p.length());
                            }
                        }
                    }
                }
            }
        }

        if (fileName == null) {
            // 使用url里的文件名，需要decode之后进行处理
            String realUrl = Uri.decode(url);
            if (realUrl != null) {
                int queryIndex = realUrl.indexOf('?');
                if (queryIndex > 0) {
                    realUrl = realUrl.substring(0, queryIndex);
                }
                // A path ending in '/' has no last segment, so fileName stays null.
                if (!realUrl.endsWith("/")) {
                    int index = realUrl.lastIndexOf('/') + 1;
                    if (index > 0) {
                        fileName = realUrl.substring(index);
                    }
                }
            }
        }

        // With no name found, the result is downloadfile plus explicitExtension, or
        // downloadfile.bin without it. With a name, the extension is removed by cutting as many
        // characters from the end as FileUtils.getSuffix returned, and explicitExtension replaces
        // it when given.
        String titleWithoutExt = "downloadfile";
        String ext = ".bin";
        if (StringUtils.isEmptyOrNull(fileName)) {
            if (!StringUtils.isEmptyOrNull(explicitExtension)) {
                ext = explicitExtension;
            }
        } else {
            // take extension
            String oriExt = FileUtils.getSuffix(fileName);
            // cut end
            titleWithoutExt = fileName.substring(0, fileName.length() - oriExt.length());

            // prefer explicit extension over ori one
            if (StringUtils.isEmptyOrNull(explicitExtension)) {
                ext = oriExt;
            } else {
                ext = explicitExtension;
            }
        }
        // If the chosen extension is empty, for example a name without a suffix and no explicit
        // extension, .bin is added.
        return titleWithoutExt + (StringUtils.isEmptyOrNull(ext) ? ".bin" : ext);
    }

    /**
     * The list must be sorted by ascending gid. The loop finds the first index whose gid is
     * greater than the target, then steps back one, so with duplicates the last equal entry is
     * returned. For example, gids [3, 5, 5, 9] and 5 give 2, while 4 gives -1. A null list gives
     * -1.
     */
    public static int binarySearchGid(ArrayList o, long gid) {
        if (o == null) {
            return -1;
        }
        int l = 0;
        int u = o.size();
        while (l < u) {
            int idx = (l + u) / 2;
            if (((UserState)o.get(idx)).getGid() > gid) {
                u = idx;
            } else {
                l = idx + 1;
            }
        }
        --l;
        if (l >= 0 && ((UserState)o.get(l)).getGid() == gid) {
            return l;
        }
        return -1;
    }

    public static boolean hideKeyboard(Context context, View view)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token. It returns whether the input method accepted the request.
        return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isLimitEnabled() {
        // A limit of 1 or any negative value counts as disabled, and every other value from 0 up
        // counts as enabled. A missing or disabled config makes getConfigLimit return 80, which
        // counts as enabled.
        int limit = getConfigLimit();
        if (limit == 1) {
            return false;
        } else if (limit > -1) {
            return true;
        } else {
            return false;
        }
    }

    public static SpannableStringBuilder buildSpannedPair(String key, String value) {
        String fullText = key + value;
        // Colours the value part, with maxWidth equal to the character count. ASCII-only text
        // therefore grows to the whole string with no dots, while wide characters count 2 units
        // each and can stop the window early.
        return ellipsizeWithHighlight(fullText, new Pair(key.length(), fullText.length()), fullText.length(),
                ResourceUtils.getColor(R.color.pairValue)) ;
    }

    public static boolean checkAppSignature() {
        try {
            String packageName = YDApiClient.INSTANCE.getContext().getPackageName();
            // Only the public package is checked. Every other package, and any exception during
            // the check, gives true.
            if (!"im.xinda.youdu".equals(packageName)) {
                return true;
            } else {
                return ApiWrapper.getInstance().checkSignature(packageName, getSignatureHash());
            }
        } catch (Exception e) {
            Logger.error("checkSignature " + e.getLocalizedMessage());
        }

        return true;
    }

    /**
     * 是否数字
     *
     * @param str
     * @return 是true，否false
     */
    public static boolean isNumeric(String str) {
        // Only the ASCII digits 0 to 9 count, so a sign or decimal point fails. An empty or null
        // string gives false.
        if (str == null || str.length() == 0) {
            return false;
        }

        for (int i = 0; i < str.length(); ++i) {
            if (str.charAt(i) < '0' || str.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives -1, 0 or 1 by comparing k with j.
     */
    public static int compareInts(int k, int j) {
        if (k < j)
            return -1;
        else if (k == j)
            return 0;
        else
            return 1;
    }

    public static boolean isShortNumber(String phone) {
        // True for text shorter than 5 characters made only of digits and '-'. The hyphens are
        // replaced with '0' before the digit test, so 12-3 passes. A null phone throws
        // NullPointerException.
        return phone.length() < 5 && isNumeric(phone.replace("-", "0"));
    }

    // 比较版本号大小
    public static int compareVersions(String version1, String version2) {
        // If either version is null or empty, the result is 0. Otherwise the dot-separated parts
        // are compared as integers from left to right. For example, 1.10 against 1.9 gives 1.
        if (!StringUtils.isEmptyOrNull(version1) && !StringUtils.isEmptyOrNull(version2)) {

            if (version1.equals(version2)) {
                return 0;
            }

            int j;
            int k;

            String[] versionDatas1 = version1.split("\\.");
            String[] versionDatas2 = version2.split("\\.");

            int maxLength = Math.max(versionDatas1.length, versionDatas2.length);

            for (int i = 0; i < maxLength; i++) {
                try {
                    j = Integer.parseInt(versionDatas1[i]);
                    k = Integer.parseInt(versionDatas2[i]);
                } catch (IndexOutOfBoundsException e) {
                    // One version ran out of parts first, so the one with more parts is greater:
                    // 1.2 against 1.2.1 gives -1.
                    k = compareInts(versionDatas1.length, versionDatas2.length);
                    return k;
                } catch (Exception e) {
                    // A part that is not a number switches to a plain string comparison of the
                    // whole versions. That can return any sign-carrying int, not only -1, 0 or 1.
                    k = version1.compareTo(version2);
                    return k;
                }
                k = compareInts(j, k);
                if (k != 0)
                    return k;
            }
            return -1;
        }
        return 0;
    }

    /**
     * 是否英文数字大小写的组合
     */
    public static boolean isAlphanumeric(String str) {
        // Only ASCII letters and digits are allowed. An empty string passes because the loop never
        // runs, while null fails.
        if (str == null) {
            return false;
        }

        for (int i = 0; i < str.length(); ++i) {
            char ch = str.charAt(i);
            if ((ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && (ch < '0' || ch > '9')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks for the literal placeholder, then its URL-encoded form, ignoring case. The first form
     * found wins, even if the other form appears earlier in the text. Returns (start, exclusive
     * end) or null.
     */
    public static Pair findAppVerPlaceholder(String text) {
        Pair index = null;
        String[] possibleItems = { "$appVer$", "%24appVer%24" };
        for (final String item : possibleItems) {
            int pos = StringUtils.indexOfIgnoreCase(text, item);
            if (pos != -1) {
                index = new Pair(pos, pos + item.length());
                break;
            }
        }
        return index;
    }

    public static boolean isAllAsterisks(String data) {
        // Null gives false. An empty string gives true because no character fails the test.
        if (data == null) {
            return false;
        }
        for (int i = 0; i < data.length(); ++i) {
            if (data.charAt(i) != '*') {
                return false;
            }
        }
        return true;
    }

    public static boolean containsOtherEnt(List userIds) {
        // True as soon as any id passes UserInfo.isOtherEnt. A null or empty list gives false.
        if (userIds != null && userIds.size() != 0) {
            for (Long id : (List<Long>)userIds) {
                if (UserInfo.isOtherEnt(id)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same search as findAppVerPlaceholder, applied to the token placeholder and its URL-encoded
     * form.
     */
    public static Pair findTokenPlaceholder(String text) {
        Pair index = null;
        String[] possibleItems = { "$token$", "%24token%24" };
        for (final String item : possibleItems) {
            int pos = StringUtils.indexOfIgnoreCase(text, item);
            if (pos != -1) {
                index = new Pair(pos, pos + item.length());
                break;
            }
        }
        return index;
    }

    public static boolean isAppOnForeground() {
        try {
            Context context = YDApiClient.INSTANCE.getContext();
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Matches only a foreground process named exactly like the package, so secondary
                // processes named package:suffix do not count. A null process list or any
                // exception gives false.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error("isAppOnForeground " + e.getLocalizedMessage());
        }
        return false;
    }

    public static String encryptLogFile(String srcFile) {
        String outDir = AppSessionManager.getAccountModel().getDataManager().getAccountPath(FileUtils.PathType.File);
        // Only .log files under FileUtils.LOG_ROOT are encrypted. The end check ignores case. The
        // encrypted copy goes to the account's File directory under a unique name.
        if (srcFile.toLowerCase(Locale.getDefault()).endsWith(".log")
                && srcFile.contains(FileUtils.LOG_ROOT)) {
            String outFile = getUniqueFilePath(outDir,
                    FileUtils.getFileName(srcFile), 0);
            FileUtils.mkdirs(outDir);
            String secretKey = FileUtils.getCurrentKey();
            // On success the encrypted copy's path replaces the source path, and on failure the
            // result is null. Files that do not qualify are returned unchanged.
            if (CipherHttp.EncryptFile(srcFile, secretKey, outFile)) {
                srcFile = outFile;
            } else {
                srcFile = null;
            }
        }
        return srcFile;
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        PackageManager manager = context.getPackageManager();
        // Scans the installed package list linearly for an exact name match.
        List<PackageInfo> infos = manager.getInstalledPackages(0);
        if(infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                if (pkgName.equals(infos.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int getGbkCharWidth(String c) {
        int w = 0;
        try {
            // Encodes in gb2312. A one-byte result such as ASCII counts as 1 and any longer result
            // counts as 2. An empty string also counts as 2. Only an exception from the encoding
            // falls through to 0.
            byte[] b = c.getBytes("gb2312");
            if (b.length < 2 && b.length > 0) {
                return 1;
            }

            return 2;
        } catch (Exception e) {

        }

        return w;
    }

    // 汉字及中文标点
    private static boolean isCjkChar(char ch) {
        // Besides CJK ideographs, this includes general punctuation, CJK symbols and full-width
        // forms, so characters such as the full-width comma count as CJK.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    // 获取字符串GBK编码长度的总值
    public static int getTextWidth(String text) {
        if (StringUtils.isEmptyOrNull(text)) {
            return 0;
        }

        // Adds up one character at a time, so a followed by 中 gives 1 + 2 = 3.
        int result = 0;
        for (int i = 0; i < text.length(); ++i) {
            int charWidth = getGbkCharWidth(text.substring(i, i + 1));
            result += charWidth;
        }

        return result;
    }

    public static boolean isCustomBuild(Context context) {
        String pkg = PackageUtils.getPackageName(context);
        // True for any package other than the three fixed ones: public, internal and internal
        // debug.
        if (!"im.xinda.youdu".equals(pkg)
                && !"im.xinda.youdu.internal".equals(pkg)
                && !"im.xinda.youdu.internal.debug".equals(pkg)) {
            return true;
        } else {
            return false;
        }
    }

    public static String joinAddressParts(String province, String city,
                                          String district, String street) {
        // A part is added only when it is non-null and differs from the part just before it, not
        // from earlier ones. For example, A, A, B, null gives AB. A null province makes the
        // StringBuilder constructor throw.
        StringBuilder builder = new StringBuilder(province);
        if (city != null && !city.equals(province)) {
            builder.append(city);
        }
        if (district != null && !district.equals(city)) {
            builder.append(district);
        }
        if (street != null && !street.equals(district)) {
            builder.append(street);
        }
        return builder.toString();
    }

    public static boolean hasUrlScheme(String url) {
        String[] supportList = new String[]{ "http://" , "https://", "rtsp://", "file://" };
        int prefixLen = Math.min(url.length(), 8);
        String prefix = url.substring(0, prefixLen).toLowerCase(Locale.getDefault());
        for (String s : supportList) {
            if (prefix.startsWith(s)) {
                return true;
            }
        }
        return false;
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Multiplies by density and rounds. For example, 16 dp at density 2.75 gives 44.5, which
        // truncates to 44.
        return (int) (dp * scale + 0.5f);
    }

    public static boolean hasActivityForPackage(Context context, String packageName) {
        // The intent has a package and no action, so any activity of that package that resolves
        // counts.
        Intent intent = new Intent();
        intent.setPackage(packageName);
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }

    /**
     * A blocking GET with a 3-second connect timeout. Only a 200 response is written, overwriting
     * any file at folder/fileName, and its path is returned. Other response codes return null
     * without creating the file. An exception deletes the partial file and gives null.
     */
    public static String downloadFile(String strUrl, String folder, String fileName, TaskCallback progressCallback) {
        if(StringUtils.isEmptyOrNull(strUrl))
            return null;
        String filePath = FileUtils.combineFilePath(folder, fileName);

        if(!FileUtils.isFileExists(folder)) {
            FileUtils.mkdirs(folder);
        }
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setRequestMethod("GET");
            // Asking for identity encoding keeps the bytes read equal to the Content-Length that
            // the progress figure is based on.
            connection.setRequestProperty("Accept-Encoding", "identity");
            int code = connection.getResponseCode();
            if (code == 200) {
                inputStream = connection.getInputStream();
                outputStream = new FileOutputStream(filePath);
                byte[] buffer = new byte[1024];
                int len = 0;
                int progress = 0;
                int total = connection.getContentLength();

                while ((len = inputStream.read(buffer, 0, 1024)) >= 0) {
                    progress = progress + len;
                    outputStream.write(buffer, 0, len);
                    // The percentage is bytes read so far over Content-Length, reported after
                    // every chunk of up to 1024 bytes. When the length is unknown (-1), the values
                    // are negative.
                    if (progressCallback != null)
                        progressCallback.onFinished((int) (progress * 100.0 / total));
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();

                return filePath;
            }
        } catch (Exception e) {
            FileUtils.deleteFile(filePath);
            Logger.error(e);
        } finally {
            // Also runs after a successful download, where the streams are already closed.
            // closeQuietly only logs what a second close throws.
            closeQuietly(outputStream);
            closeQuietly(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    /**
     * Closes the stream and logs a failure instead of throwing, so cleanup in finally blocks
     * always finishes.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    public static boolean isLatestVersion(Context context, UpgradeInfo info) {
        // True whenever no comparison is possible or needed: null context, null info, no upgrade
        // flagged, an empty offered version, or a failed package lookup. Otherwise true only when
        // the installed versionName compares equal to or greater than the offered one.
        if (context == null) {
            Logger.error("is latest context isnull");
            return true;
        }

        if (info == null) {
            return true;
        }

        if (!info.isNeedUpgrade() || StringUtils.isEmptyOrNull(info.getVersionName())) {
            return true;
        }
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return compareVersions(pi.versionName, info.getVersionName()) >= 0;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
            return true;
        }
    }

    public static Object nullSafe(Object o) {
        return o != null? o : null;
    }

    public static boolean shouldShowMatch(Type matchType, int resultIndex) {
        // Account matches are shown unless resultIndex is 2. Other types, except mobile and phone,
        // are shown unless resultIndex is 3. Mobile and phone matches are never shown.
        return (matchType == Type.Account && resultIndex != 2) ||
                (matchType != Type.Account && matchType != Type.Mobile && matchType != Type.Phone && resultIndex != 3);
    }

    public static Pair getLocationAddress(AMapLocation location) {
        if (location == null) {
            return new Pair("", "");
        }
        // The title joins street and street number with no separator. The second value is the
        // location's full address. A null location gives two empty strings.
        String title = location.getStreet() + location.getStreetNum();
        String loc = location.getAddress();
        return new Pair(title, loc);
    }

    public static boolean isMostlyPunctuation(String query) {
        if (query == null)
            return false;

        // 首先去除换行制表及空格字符
        Pattern p = Pattern.compile("\\s*|\t*|\r*|\n*");
        Matcher m = p.matcher(query);
        String removeSpaceQuery = m.replaceAll("");
        // 需要去除全角标点
        removeSpaceQuery = removeSpaceQuery.replaceAll("\\p{P}", "").trim();

        char c;
        // The count is made after whitespace and \p{P} punctuation are removed. What remains and
        // is neither a letter, a digit nor CJK, such as $ or +, counts as punctuation. For
        // example, $$a gives 2/3, so true, while !!a strips to a and gives false.
        float total = (float)removeSpaceQuery.toCharArray().length;
        float pun = 0;
        for (int i = 0; i < removeSpaceQuery.toCharArray().length; i++) {
            c = removeSpaceQuery.toCharArray()[i];
            // 非中文字符、非字母数字，则属于标点符号
            if (!Character.isLetterOrDigit(c) && !isCjkChar(c)) {
                pun++;
            }
        }

        // If nothing remains after stripping, 0/0 is NaN, the comparison is false and so is the
        // result.
        return pun / total > 0.4;
    }

    public static int getConfigLimit() {
        // A missing or disabled create-group config gives the default of 80. An enabled value of 0
        // means unlimited and is returned as Integer.MAX_VALUE.
        CommonConfig config = AppSessionManager.getAccountModel().getDataManager().getMemoDao().getCreateGroupConfig();
        if (config == null || !config.isEnable()) {
            return 80;
        }
        if (config.getValue() == 0) {
            return Integer.MAX_VALUE;
        } else {
            return config.getValue();
        }
    }

    public static boolean isNetworkConnected() {
        Context context = YDApiClient.INSTANCE.getContext();
        ConnectivityManager mgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(mgr == null) {
            return false;
        }
        // Only the mobile network type is checked here, so a Wi-Fi-only connection gives false.
        NetworkInfo mobileNetInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetInfo != null && mobileNetInfo.isConnected()) {
            return true;
        } else
            return false;
    }

    public static int getConfigEnabledFlag() {
        CommonConfig config = AppSessionManager.getAccountModel().getDataManager().getMemoDao().getCreateGroupConfig();
        if (config == null) {
            return 0;
        }
        // 1 when a create-group config exists and is enabled, otherwise 0.
        return config.isEnable() ? 1 : 0;
    }

    public static boolean isMockLocation(Location location) {
        // A null location gives false rather than asking the platform.
        if (location == null) {
            return false;
        }
        return location.isFromMockProvider();
    }

    public static String getLimitMessage(int count) {
        // A count of 1 gives the limit tip with the current limit, or the unlimited tip. Any other
        // count joins the multi prefix, a full-width comma and the count tip.
        if (count == 1) {
            if (isLimitEnabled()) {
                return ResourceUtils.getFormattedString(R.string.limitTip, getConfigLimit() + "");
            } else {
                return ResourceUtils.getFormattedString(R.string.unlimitedTip);
            }
        } else {
            return ResourceUtils.getFormattedString(R.string.multiPrefix) + "，" + ResourceUtils.getFormattedString(R.string.countTip, String.valueOf(count));
        }
    }

    public static Boolean isMockLocationAllowed(Context context){
        // Only the value "0" counts as disallowed, so a missing setting (null) counts as allowed.
        return !"0".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
    }

    public static String getAccountDbPath(YDAccountInfo account) {
        if (account == null) {
            // A null account throws instead of returning a path.
            throw new IllegalStateException("accountInfo is null");
        } else {
            // For example, buin 7 and gid 42 give /buin_7_user_42/ under FileUtils.DB_PATH.
            String dbFolder = String.format("/buin_%d_user_%d/", account.getBuin(), account.getGid());
            return FileUtils.combineFilePath(FileUtils.DB_PATH, dbFolder);
        }
    }

    public static boolean isNetworkAvailable() {
        Context context = YDApiClient.INSTANCE.getContext();

        ConnectivityManager mgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean availNetwork = false;
        // Mobile is checked first and Wi-Fi second. Other network types such as Ethernet do not
        // count.
        NetworkInfo mobileNetInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetInfo != null && mobileNetInfo.isConnected()) {
            availNetwork = true;
        } else {
            NetworkInfo wifi = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            availNetwork = wifi != null && wifi.isConnected();
        }

        return availNetwork;
    }

    public static int getDaysInMonth(int year, int month) {
        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        // The month argument is 1-based, so 1 means January. Setting day 1 and then rolling the
        // date back by one wraps to the last day of the same month without changing the month.
        // February of a leap year gives 29.
        a.set(Calendar.MONTH, month -1);
        a.set(Calendar.DATE, 1);
        a.roll(Calendar.DATE, -1);
        int maxDate = a.get(Calendar.DATE);
        return maxDate;
    }

    public static boolean isBlank(String data) {
        // Only spaces, \n and \r count as blank, so a tab makes the text non-blank. An empty
        // string gives true and null throws.
        for (int i = 0; i < data.length(); i++) {
            if (data.charAt(i) != ' '
                    && data.charAt(i) != '\n'
                    && data.charAt(i) != '\r') {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取屏幕的高度
     *
     * @param context
     * @return screenHeight
     */
    public static int getScreenHeight(Context context) {
        return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    public static boolean isMainBuild(Context context) {
        String pkg = PackageUtils.getPackageName(context);
        // True for the public package and the internal release package, but not for the internal
        // debug package.
        return "im.xinda.youdu".equals(pkg) || "im.xinda.youdu.internal".equals(pkg);
    }

    /**
     * True when the name holds a character that a file name may not contain.
     */
    public static boolean hasIllegalChars(String fileName) {
        // Looks for any of \ / : * ? " < > |. A null name gives false.
        return fileName != null && fileName.matches(".*[\\\\/:*?\"<>|].*");
    }

    /**
     * The query parameters of a URL, by name; empty when it has none.
     */
    public static Map<String, String> parseUrlParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        // Uri decodes the values. For a repeated name, getQueryParameter returns its first value.
        // A null url gives an empty map.
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /**
     * True for a phone number made of digits, spaces, '+' and '-' only.
     */
    public static boolean isValidNumber(String number) {
        // Needs at least one digit among digits, '+', '-' and spaces. For example, +86 138-0000
        // passes, while +- and an empty string fail.
        return number != null && number.matches("[0-9+\\- ]*[0-9][0-9+\\- ]*");
    }

    /**
     * True for a number shown with '*' in place of some digits.
     */
    public static boolean isMaskedNumber(String number) {
        // No digit check is made, so a lone * also gives true.
        return number != null && number.contains("*");
    }

    /**
     * The name followed by the suffix, e.g. a sender and the enterprise he belongs to.
     */
    public static String appendSuffix(String name, String suffix) {
        // A null name becomes an empty string, so only the suffix remains.
        return (name == null ? "" : name) + suffix;
    }

}
