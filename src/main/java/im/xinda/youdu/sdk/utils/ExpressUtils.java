/*
 * Renders chat expression codes such as "/::)" as inline images. The parallel tables keys and
 * values tie each code to a drawable resource id by index. The static initializer uses them to
 * build the lookup maps, the ExpressInfo entries and two cached drawable sets, one plain and one
 * lightened. Lookups turn a code into an index, and that index selects a cached or freshly loaded
 * Drawable, which is sized and wrapped in an ImageSpan over the code text. Other helpers add small
 * icons after a string, give a bracketed text form of a code, and build JSON dumps of the table.
 */
package im.xinda.youdu.sdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ExpressInfo;
import im.xinda.youdu.sdk.lib.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import u2.b_2;
import u2.g_2;
import u2.l_2;

/**
 * Holds only static state, and all of it is filled once when the class loads. Every lookup method
 * depends on keys[i], values[i] and texts[i] describing the same expression for each index i.
 */
public class ExpressUtils {

    /**
     * Within this class it is used only to size the two key maps: 8 * 72 gives an initial capacity
     * of 576.
     */
    public static final int COLUMN_SIZE = 8;

    /**
     * Maps each of the first EXPRESSION_SIZE_WITH_PREVIOUS keys to its index. isExpression reads
     * this map, so codes stored after that range are not reported as expressions. A HashMap with
     * capacity 576 and the default 0.75 load factor holds 432 entries before it resizes.
     */
    public static final HashMap<String, Integer> keyMaps = new HashMap<>(COLUMN_SIZE * 72);
    /**
     * Maps every entry of keys to its index. getPosition, getPrefixEmoj and through them all the
     * key-based span and text helpers read this map.
     */
    public static final HashMap<String, Integer> allKeyMaps = new HashMap<>(COLUMN_SIZE * 72);

    /**
     * Number of leading keys that get a cached Drawable and a keyMaps entry. The static loop reads
     * values[0] through values[143], so values must have at least this many entries.
     */
    public static final int EXPRESSION_SIZE_WITH_PREVIOUS = 144;
    /**
     * Number of leading keys that get an ExpressInfo. The entries from 114 to 143 still get
     * drawables but stay out of expressInfos.
     */
    public static final int EXPRESSION_SIZE = 114;
    public static final int PAGE_SIZE = 5;
    public static final int ROWS_SIZE = 3;
    /**
     * Filled for indexes 0 to EXPRESSION_SIZE - 1 with (index, key, resource id). It is sized to
     * exactly that count, so an index of 114 or more throws.
     */
    public static final ExpressInfo[] expressInfos = new ExpressInfo[EXPRESSION_SIZE];
    /**
     * Cached drawables indexed like keys, shared by getImageSpan and getDrawable. The same
     * instance comes back for a given index each time, so bounds set on it reach every span
     * already holding it.
     */
    public static final Drawable[] drawables = new Drawable[EXPRESSION_SIZE_WITH_PREVIOUS];
    /**
     * A lightened copy of each cached drawable, built from its bitmap with a translucent white
     * filter. getImageSpanWithColor reads it.
     */
    public static final Drawable[] colorDrawables = new Drawable[EXPRESSION_SIZE_WITH_PREVIOUS];
    /**
     * Expression codes in display order. A code's index here is its position everywhere else:
     * values, texts, both maps, and the x * 23 + y grid used by getExpression and
     * getExpressionKey. Inserting a code in the middle shifts the position of every code after it.
     */
    public static final String keys[] = {
            "/:facepalm", "/:laughandcry", "/:happy", "/:awesome",
            "/:yeah", "/:congratulations", "/:cheers", "/:pushglasses",
            "/:what", "/:roger", "/:salute", "/:drinkcola",
            "/:shoot", "/:cooldog",


            "/::)", "/::~", "/::B", "/::|", "/:8-)", "/::<",
            "/::$", "/::X", "/::Z", "/::'(", "/::-|", "/::@",
            "/::P", "/::D", "/::O", "/::(", "/:--b", "/::Q",
            "/::T", "/:,@P", "/::d", "/:,@o", "/::g", "/:|-)",
            "/::L", "/::>", "/:,@f", "/::-S", "/:?", "/:,@x",
            "/:,@@", "/:,@!", "/:bye", "/:dig", "/:handclap",
            "/:&-(", "/:B-)", "/::-O", "/:>-|", "/:P-(", "/::'|",
            "/:X-)", "/::*", "/:8*", "/:oh", "/:peep",
            "/:chigua", "/:speechless", "/:puzzled", "/:smugshrug",
            "/:jealous", "/:anger", "/:wws", "/:busy", "/:darkcircle",
            "/:bald", "/:please", "/:gangster", "/:hug", "/:raise", "/:strong",
            "/:weak", "/:share", "/:v", "/:@)", "/:jj", "/:@@",
            "/:bad", "/:lvu", "/:no", "/:ok", "/:bixin", "/:flower",
            "/:rose", "/:fade", "/:showlove", "/:heart", "/:break",
            "/:coffee", "/:milktea", "/:coke", "/:beer", "/:<W>",
            "/:cake", "/:pinkcake", "/:celebrate", "/:gift", "/:firecracker",
            "/:hongbao", "/:broadcast", "/:li", "/:bome", "/:footb",
            "/:basketb", "/:oo", "/:doge", "/:pig", "/:ladybug", "/:moon",
            "/:sun", "/::+", "/:,@-D", "/::!", "/::,@", "/::8",
            "/:!!!", "/:xx", "/:wipe", "/:<@", "/:@>", "/:@x",
            "/:eat", "/:kn", "/:shit", "/:love", "/:<L>", "/:jump",
            "/:shake", "/:<O>", "/:circle", "/:kotow", "/:turn",
            "/:skip", "/:oY", "/:#-0", "/:hiphot", "/:kiss", "/:<&",
            "/:&>", "/:pd", "/:awkward", "/:adorable", "/:spurting",
            "/:suprise", "/:afflatus", "/:thanks", "/:helpless"
    };

    /**
     * Drawable resource ids in the same order as keys, so values[i] is the image for keys[i].
     * getExpressionID checks position < values.length before reading, so this table may be shorter
     * than keys. Keys past its end resolve to null there.
     */
    public static final Integer[] values = {
            g_2.V0, g_2.X0, g_2.g0, g_2.h0,
            g_2.s0, g_2.S0, g_2.Q0, g_2.t0,
            g_2.B0, g_2.J0, g_2.n0, g_2.r0,
            g_2.R0, g_2.l0, g_2.c1, g_2.l1,
            g_2.s1, g_2.A1, g_2.J1, g_2.k0,
            g_2.c2, g_2.n2, g_2.p2, g_2.T1,
            g_2.v0, g_2.F0, g_2.N0, g_2.W0,
            g_2.Y0, g_2.Z0, g_2.a1, g_2.b1,
            g_2.d1, g_2.e1, g_2.f1, g_2.g1,
            g_2.h1, g_2.i1, g_2.j1, g_2.k1,
            g_2.m1, g_2.n1, g_2.o1, g_2.p1,
            g_2.q1, g_2.r1, g_2.t1, g_2.u1,
            g_2.v1, g_2.w1, g_2.x1, g_2.y1,
            g_2.z1, g_2.B1, g_2.C1, g_2.D1,
            g_2.E1, g_2.F1, g_2.E0, g_2.i0,
            g_2.m0, g_2.D0, g_2.x0, g_2.T0, g_2.O0,
            g_2.C0, g_2.w0, g_2.M0, g_2.L0, g_2.P0,
            g_2.H0, g_2.K0, g_2.b2, g_2.o0,
            g_2.d2, g_2.e2, g_2.f2, g_2.g2,
            g_2.h2, g_2.i2, g_2.j2, g_2.k2,
            g_2.l2, g_2.m2, g_2.o2, g_2.A0,
            g_2.y0, g_2.N1, g_2.O1, g_2.P1,
            g_2.Q1, g_2.R1, g_2.L1, g_2.q0,
            g_2.p0, g_2.H1, g_2.G1, g_2.S1, g_2.u0,
            g_2.G0, g_2.a2, g_2.I0, g_2.z0,
            g_2.U0, g_2.U1, g_2.V1, g_2.W1,
            g_2.I1, g_2.K1, g_2.j0, g_2.M1,
            g_2.X1, g_2.Y1, g_2.Z1, g_2.B2,
            g_2.C2, g_2.D2, g_2.E2, g_2.F2,
            g_2.G2, g_2.H2, g_2.I2, g_2.J2,
            g_2.K2, g_2.L2, g_2.N2, g_2.O2,
            g_2.P2, g_2.Q2, g_2.R2, g_2.S2,
            g_2.T2, g_2.U2, g_2.V2, g_2.W2,
            g_2.X2, g_2.Y2, g_2.v2, g_2.w2,
            g_2.x2, g_2.y2, g_2.z2, g_2.A2,
            g_2.M2
    };

    static {
        // texts is declared further down with no initializer, so this assignment during class
        // loading is kept. It must hold one display string per key index, because getText reads
        // texts[pos] for any index found in allKeyMaps.
        texts = RUtilsKt.getStringArray(b_2.a);

        // every key can be looked up, but only the first EXPRESSION_SIZE_WITH_PREVIOUS have drawables
        for (int i = 0; i < keys.length; i++) {
            allKeyMaps.put(keys[i], i);
        }

        // keyMaps, expressInfos and both drawable caches are filled together in this loop, so an
        // index is either in all of them or, from 114 up for expressInfos, only in the first
        // three.
        for (int i = 0; i < EXPRESSION_SIZE_WITH_PREVIOUS; i++) {
            keyMaps.put(keys[i], i);
            // ExpressInfo entries stop at EXPRESSION_SIZE. At i = 120, for example, only keyMaps
            // and the two drawable arrays are written.
            if (i < EXPRESSION_SIZE) {
                expressInfos[i] = new ExpressInfo(i, keys[i], values[i]);
            }
            // Loads each drawable once up front, so later getImageSpan and getDrawable calls do no
            // resource lookup.
            drawables[i] = RUtilsKt.getDrawable(values[i]);
            // Builds a separate BitmapDrawable from the bitmap, so the color filter below affects
            // only this copy and not the one in drawables.
            colorDrawables[i] = new BitmapDrawable(RUtilsKt.getBitmap(values[i]));
            // SRC_ATOP draws the filter color only over the image's opaque pixels, so transparent
            // areas stay clear. With alpha 100 of 255 (about 39% opaque white) the image looks
            // lighter.
            colorDrawables[i].setColorFilter(Color.argb(100, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Returns true when the UTF-16 unit falls outside the listed ranges. A char never exceeds
     * 0xFFFF, so that means surrogate halves (0xD800 to 0xDFFF), control units 0x1 to 0x1F other
     * than tab, LF and CR, and 0xFFFE and 0xFFFF. For example, 'A' (0x41) gives false and 0xD83D
     * gives true.
     */
    public static boolean isEmoji(char codePoint) {
        // The negated OR is true for any unit inside an allowed range. 0x7F lies within 0x20 to
        // 0xD7FF, so it counts as not emoji.
        return !((codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
    }

    /**
     * Returns content followed by a space and an icon. For "abc" the text becomes "abc  " (length
     * 5), and the icon span covers index 4, the second space, leaving index 3 as a gap.
     */
    public static SpannableStringBuilder getListenString(String content) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content + "  ");
        // With INCLUSIVE_EXCLUSIVE, text inserted right at the span start joins the span, and text
        // inserted at its end does not. content must not be null, or content.length() throws.
        stringBuilder.setSpan(getListenSpan(), content.length() + 1, content.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }

    /**
     * Same layout as getListenString, but the icon comes from getBotherSpan. For "ab" the span
     * covers index 3 of "ab  ".
     */
    public static SpannableStringBuilder getBotherString(String content) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content + "  ");
        stringBuilder.setSpan(getBotherSpan(), content.length() + 1, content.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }

    /**
     * Appends four spaces and puts the listen icon on the second and the bother icon on the
     * fourth, leaving single spaces as gaps. For "ab" (length 2) the text is "ab    ", with spans
     * at [3,4) and [5,6).
     */
    public static SpannableStringBuilder getListenAndBotherString(String content) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content + "    ");
        stringBuilder.setSpan(getListenSpan(), content.length() + 1, content.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(getBotherSpan(), content.length() + 3, content.length() + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }

    /**
     * Builds a new span each call from a freshly loaded drawable, so sizing it does not touch the
     * cached expression drawables.
     */
    public static ImageSpan getBotherSpan() {
        // Sizes the icon at 15 dp converted to pixels with the global client context, not a
        // caller-supplied one.
        int size = Utils.dip2px(YDApiClient.INSTANCE.getContext(), 15);
        Drawable drawable = RUtilsKt.getDrawable(g_2.a);
        drawable.setBounds(0, 0, size, size);
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        return span;
    }

    /**
     * Same as getBotherSpan except for the resource, g_2.b. Each call gets its own drawable
     * instance and bounds.
     */
    public static ImageSpan getListenSpan() {
        int size = Utils.dip2px(YDApiClient.INSTANCE.getContext(), 15);
        Drawable drawable = RUtilsKt.getDrawable(g_2.b);
        drawable.setBounds(0, 0, size, size);
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        return span;
    }

    /**
     * Looks the code up in allKeyMaps, so any code in keys resolves, including those past index
     * 143. An unknown or null key gives -1.
     */
    public static int getPosition(CharSequence key) {
        Integer position = allKeyMaps.get(key);
        return position != null ? position : -1;
    }

    /**
     * Resolves a code to its drawable resource id. It returns null both for an unknown code and
     * for a code whose index lies past the end of values, so callers must handle null before
     * unboxing.
     */
    public static Integer getExpressionID(CharSequence key) {
        int position = getPosition(key);
        if (position != -1 && position < values.length)
            return values[position];
        return null;
    }

    /**
     * The position must be within 0 to 143. Passing -1 from an unknown key throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ImageSpan getImageSpan(Context context, int position, float textSize) {
        // Uses the shared cached drawable. Calling setBounds here resizes it for every earlier
        // span from the same position, so the last text size wins. getImageSpanNotCache avoids
        // this.
        Drawable drawable = drawables[position];
        // The image is 1.3 times the text size, truncated toward zero. A textSize of 40f gives 52
        // px, and 15.5f gives 20.15, which becomes 20.
        int size = (int) (textSize * 1.3f);
        drawable.setBounds(0, 0, size, size);
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        return span;
    }

    public static ImageSpan getImageSpan(Context context, CharSequence key, float textSize) {
        return getImageSpan(context, getPosition(key), textSize);
    }

    /**
     * Loads a new Drawable from values[position] on each call, so its bounds are independent of
     * the cache. Any index below values.length works, including ones with no cached drawable.
     */
    public static ImageSpan getImageSpanNotCache(Context context, int position, float textSize) {
        Drawable drawable = RUtilsKt.getDrawable(values[position]);
        int size = (int) (textSize * 1.3f);
        drawable.setBounds(0, 0, size, size);
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        return span;
    }

    /**
     * Like getImageSpan but draws from the lightened colorDrawables cache. The same sharing
     * applies: setBounds resizes the single instance for every span that uses it.
     */
    public static ImageSpan getImageSpanWithColor(Context context, int position, float textSize) {
        Drawable drawable = colorDrawables[position];
        int size = (int) (textSize * 1.3f);
        drawable.setBounds(0, 0, size, size);
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        return span;
    }

    /**
     * An unknown key resolves to -1 and makes the indexed lookup throw, so only codes with index
     * below 144 are valid here.
     */
    public static ImageSpan getImageSpanWithColor(Context context, CharSequence key, float textSize) {
        return getImageSpanWithColor(context, getPosition(key), textSize);
    }

    /**
     * Converts the code to an index through allKeyMaps and builds an 18 dp span from a freshly
     * loaded drawable.
     */
    public static ImageSpan getImageSpanBottom(Context context, CharSequence key) {
        return getImageSpanBottom(context, getPosition(key));
    }

    /**
     * Builds a spannable whose text is the code itself with the image laid over it. Copying the
     * result copies the code, not the picture.
     */
    public static SpannableString getExpression(Context context, CharSequence key) {
        return getExpression(context, getPosition(key));
    }

    /**
     * Splits the flat index into the (x, y) form that the three-argument overload recombines. For
     * position 50, x = 50 / 23 = 2 and y = 50 % 23 = 4, and 2 * 23 + 4 gives 50 again.
     */
    public static SpannableString getExpression(Context context, int position) {
        // For -1, Java division gives x = 0 and the remainder gives y = -1, which recombine to -1
        // and throw when indexing keys. The position must therefore be non-negative.
        return getExpression(context, position / 23, position % 23);
    }

    /**
     * Checks keyMaps rather than allKeyMaps, so only the first EXPRESSION_SIZE_WITH_PREVIOUS codes
     * count. The whole CharSequence must equal a code exactly, because it is compared as a map
     * key.
     */
    public static boolean isExpression(CharSequence edittext) {
        Integer val = keyMaps.get(edittext);
        return val != null;
    }

    /**
     * Parses the embedded table into local arrays of symbol, file and three tips, indexed in table
     * order. The arrays are not stored anywhere outside the method.
     */
    public static void convertJSONToSource() {
        // One JSON object per code, in the same order as keys. Each object holds the code, a
        // drawable resource name and tips in three locales. The last seven objects have an empty
        // file value.
        String jsonString = "[{\"symbol\":\"/:facepalm\", \"file\":\"R.drawable.a_149_facepalm\", \"tip_zh_cn\":\"捂脸\", \"tip_en_us\":\"FacePalm\", \"tip_zh_hk\":\"捂臉\"}," +
                "{\"symbol\":\"/:laughandcry\", \"file\":\"R.drawable.a_150_laughandcry\", \"tip_zh_cn\":\"笑哭\", \"tip_en_us\":\"LaughAndCry\", \"tip_zh_hk\":\"笑哭\"}," +
                "{\"symbol\":\"/:happy\", \"file\":\"R.drawable.a_106_happy\", \"tip_zh_cn\":\"开心\", \"tip_en_us\":\"Happy\", \"tip_zh_hk\":\"開心\"}," +
                "{\"symbol\":\"/:awesome\", \"file\":\"R.drawable.a_107_awesome\", \"tip_zh_cn\":\"点赞\", \"tip_en_us\":\"Awesome\", \"tip_zh_hk\":\"點贊\"}," +
                "{\"symbol\":\"/:yeah\", \"file\":\"R.drawable.a_117_yeah\", \"tip_zh_cn\":\"耶\", \"tip_en_us\":\"Yeah\", \"tip_zh_hk\":\"耶\"}," +
                "{\"symbol\":\"/:congratulations\", \"file\":\"R.drawable.a_144_congratulations\", \"tip_zh_cn\":\"恭喜\", \"tip_en_us\":\"Congratulations\", \"tip_zh_hk\":\"恭喜\"}," +
                "{\"symbol\":\"/:cheers\", \"file\":\"R.drawable.a_142_cheers\", \"tip_zh_cn\":\"干杯\", \"tip_en_us\":\"Cheers\", \"tip_zh_hk\":\"乾杯\"}," +
                "{\"symbol\":\"/:pushglasses\", \"file\":\"R.drawable.a_118_pushglasses\", \"tip_zh_cn\":\"推眼镜\", \"tip_en_us\":\"PushGlasses\", \"tip_zh_hk\":\"推眼鏡\"}," +
                "{\"symbol\":\"/:what\", \"file\":\"R.drawable.a_125_puzzling\", \"tip_zh_cn\":\"费解\", \"tip_en_us\":\"Puzzling\", \"tip_zh_hk\":\"費解\"}," +
                "{\"symbol\":\"/:roger\", \"file\":\"R.drawable.a_135_roger\", \"tip_zh_cn\":\"收到\", \"tip_en_us\":\"RogerThat\", \"tip_zh_hk\":\"收到\"}," +
                "{\"symbol\":\"/:salute\", \"file\":\"R.drawable.a_112_salute\", \"tip_zh_cn\":\"敬礼\", \"tip_en_us\":\"Salute\", \"tip_zh_hk\":\"敬禮\"}," +
                "{\"symbol\":\"/:drinkcola\", \"file\":\"R.drawable.a_116_drink_cola\", \"tip_zh_cn\":\"喝可乐\", \"tip_en_us\":\"DrinkCola\", \"tip_zh_hk\":\"喝可樂\"}," +
                "{\"symbol\":\"/:shoot\", \"file\":\"R.drawable.a_143_shoot\", \"tip_zh_cn\":\"开枪\", \"tip_en_us\":\"Shot\", \"tip_zh_hk\":\"開槍\"}," +
                "{\"symbol\":\"/:cooldog\", \"file\":\"R.drawable.a_110_doge2\", \"tip_zh_cn\":\"Doge2\", \"tip_en_us\":\"Doge2\", \"tip_zh_hk\":\"Doge2\"}," +

                "{\"symbol\":\"/::)\", \"file\":\"R.drawable.a_1_smile\", \"tip_zh_cn\":\"微笑\", \"tip_en_us\":\"Smile\", \"tip_zh_hk\":\"微笑\"}," +
                "{\"symbol\":\"/::~\", \"file\":\"R.drawable.a_2_grimace\", \"tip_zh_cn\":\"撇嘴\", \"tip_en_us\":\"Grimace\", \"tip_zh_hk\":\"撇嘴\"}," +
                "{\"symbol\":\"/::B\", \"file\":\"R.drawable.a_3_drool\", \"tip_zh_cn\":\"色\", \"tip_en_us\":\"Drool\", \"tip_zh_hk\":\"色\"}," +
                "{\"symbol\":\"/::|\", \"file\":\"R.drawable.a_4_scowl\", \"tip_zh_cn\":\"发呆\", \"tip_en_us\":\"Scowl\", \"tip_zh_hk\":\"發呆\"}," +
                "{\"symbol\":\"/:8-)\", \"file\":\"R.drawable.a_5_coolguy\", \"tip_zh_cn\":\"得意\", \"tip_en_us\":\"CoolGuy\", \"tip_zh_hk\":\"得意\"}," +
                "{\"symbol\":\"/::<\", \"file\":\"R.drawable.a_10_cry\", \"tip_zh_cn\":\"流泪\", \"tip_en_us\":\"Sob\", \"tip_zh_hk\":\"流淚\"}," +
                "{\"symbol\":\"/::$\", \"file\":\"R.drawable.a_7_shy\", \"tip_zh_cn\":\"害羞\", \"tip_en_us\":\"Shy\", \"tip_zh_hk\":\"害羞\"}," +
                "{\"symbol\":\"/::X\", \"file\":\"R.drawable.a_8_silent\", \"tip_zh_cn\":\"闭嘴\", \"tip_en_us\":\"Silent\", \"tip_zh_hk\":\"閉嘴\"}," +
                "{\"symbol\":\"/::Z\", \"file\":\"R.drawable.a_9_sleep\", \"tip_zh_cn\":\"睡\", \"tip_en_us\":\"Sleep\", \"tip_zh_hk\":\"睡\"}," +
                "{\"symbol\":\"/::'(\", \"file\":\"R.drawable.a_6_sob\", \"tip_zh_cn\":\"大哭\", \"tip_en_us\":\"Cry\", \"tip_zh_hk\":\"大哭\"}," +
                "{\"symbol\":\"/::-|\", \"file\":\"R.drawable.a_11_awkward\", \"tip_zh_cn\":\"尴尬\", \"tip_en_us\":\"Awkward\", \"tip_zh_hk\":\"尷尬\"}," +
                "{\"symbol\":\"/::@\", \"file\":\"R.drawable.a_12_angry\", \"tip_zh_cn\":\"发怒\", \"tip_en_us\":\"Angry\", \"tip_zh_hk\":\"發怒\"}," +
                "{\"symbol\":\"/::P\", \"file\":\"R.drawable.a_13_tongue\", \"tip_zh_cn\":\"调皮\", \"tip_en_us\":\"Tongue\", \"tip_zh_hk\":\"調皮\"}," +
                "{\"symbol\":\"/::D\", \"file\":\"R.drawable.a_14_grin\", \"tip_zh_cn\":\"呲牙\", \"tip_en_us\":\"Grin\", \"tip_zh_hk\":\"齜牙\"}," +
                "{\"symbol\":\"/::O\", \"file\":\"R.drawable.a_15_astonish\", \"tip_zh_cn\":\"惊讶\", \"tip_en_us\":\"Astonish\", \"tip_zh_hk\":\"驚訝\"}," +
                "{\"symbol\":\"/::(\", \"file\":\"R.drawable.a_16_frown\", \"tip_zh_cn\":\"难过\", \"tip_en_us\":\"Frown\", \"tip_zh_hk\":\"難過\"}," +
                "{\"symbol\":\"/:--b\", \"file\":\"R.drawable.a_18_shame\", \"tip_zh_cn\":\"冷汗\", \"tip_en_us\":\"Shame\", \"tip_zh_hk\":\"冷汗\"}," +
                "{\"symbol\":\"/::Q\", \"file\":\"R.drawable.a_19_scream\", \"tip_zh_cn\":\"抓狂\", \"tip_en_us\":\"Scream\", \"tip_zh_hk\":\"抓狂\"}," +
                "{\"symbol\":\"/::T\", \"file\":\"R.drawable.a_20_puke\", \"tip_zh_cn\":\"吐\", \"tip_en_us\":\"Puke\", \"tip_zh_hk\":\"吐\"}," +
                "{\"symbol\":\"/:,@P\", \"file\":\"R.drawable.a_21_chuckle\", \"tip_zh_cn\":\"偷笑\", \"tip_en_us\":\"Chuckle\", \"tip_zh_hk\":\"偷笑\"}," +
                "{\"symbol\":\"/::d\", \"file\":\"R.drawable.a_23_slight\", \"tip_zh_cn\":\"白眼\", \"tip_en_us\":\"Slight\", \"tip_zh_hk\":\"白眼\"}," +
                "{\"symbol\":\"/:,@o\", \"file\":\"R.drawable.a_24_smug\", \"tip_zh_cn\":\"傲慢\", \"tip_en_us\":\"Smug\", \"tip_zh_hk\":\"傲慢\"}," +
                "{\"symbol\":\"/::g\", \"file\":\"R.drawable.a_25_hunger\", \"tip_zh_cn\":\"饥饿\", \"tip_en_us\":\"Hunger\", \"tip_zh_hk\":\"飢餓\"}," +
                "{\"symbol\":\"/:|-)\", \"file\":\"R.drawable.a_26_drowsy\", \"tip_zh_cn\":\"困\", \"tip_en_us\":\"Drowsy\", \"tip_zh_hk\":\"困\"}," +
                "{\"symbol\":\"/::L\", \"file\":\"R.drawable.a_28_sweat\", \"tip_zh_cn\":\"流汗\", \"tip_en_us\":\"Sweat\", \"tip_zh_hk\":\"流汗\"}," +
                "{\"symbol\":\"/::>\", \"file\":\"R.drawable.a_29_laugh\", \"tip_zh_cn\":\"憨笑\", \"tip_en_us\":\"Laugh\", \"tip_zh_hk\":\"憨笑\"}," +
                "{\"symbol\":\"/:,@f\", \"file\":\"R.drawable.a_31_determined\", \"tip_zh_cn\":\"奋斗\", \"tip_en_us\":\"Determined\", \"tip_zh_hk\":\"奮鬥\"}," +
                "{\"symbol\":\"/::-S\", \"file\":\"R.drawable.a_32_scold\", \"tip_zh_cn\":\"咒骂\", \"tip_en_us\":\"Scold\", \"tip_zh_hk\":\"咒罵\"}," +
                "{\"symbol\":\"/:?\", \"file\":\"R.drawable.a_33_shocked\", \"tip_zh_cn\":\"疑问\", \"tip_en_us\":\"Shocked\", \"tip_zh_hk\":\"疑問\"}," +
                "{\"symbol\":\"/:,@x\", \"file\":\"R.drawable.a_34_shhh\", \"tip_zh_cn\":\"嘘\", \"tip_en_us\":\"Shhh\", \"tip_zh_hk\":\"噓\"}," +
                "{\"symbol\":\"/:,@@\", \"file\":\"R.drawable.a_37_dizzy\", \"tip_zh_cn\":\"晕\", \"tip_en_us\":\"Dizzy\", \"tip_zh_hk\":\"暈\"}," +
                "{\"symbol\":\"/:,@!\", \"file\":\"R.drawable.a_37_toasted\", \"tip_zh_cn\":\"衰\", \"tip_en_us\":\"Toasted\", \"tip_zh_hk\":\"衰\"}," +
                "{\"symbol\":\"/:bye\", \"file\":\"R.drawable.a_40_bye\", \"tip_zh_cn\":\"再见\", \"tip_en_us\":\"Bye\", \"tip_zh_hk\":\"再見\"}," +
                "{\"symbol\":\"/:dig\", \"file\":\"R.drawable.a_42_nosepick\", \"tip_zh_cn\":\"抠鼻\", \"tip_en_us\":\"NosePick\", \"tip_zh_hk\":\"摳鼻\"}," +
                "{\"symbol\":\"/:handclap\", \"file\":\"R.drawable.a_43_clap\", \"tip_zh_cn\":\"鼓掌\", \"tip_en_us\":\"Clap\", \"tip_zh_hk\":\"鼓掌\"}," +
                "{\"symbol\":\"/:&-(\", \"file\":\"R.drawable.a_44_embarrass\", \"tip_zh_cn\":\"糗大了\", \"tip_en_us\":\"Embarrass\", \"tip_zh_hk\":\"糗大了\"}," +
                "{\"symbol\":\"/:B-)\", \"file\":\"R.drawable.a_45_trick\", \"tip_zh_cn\":\"坏笑\", \"tip_en_us\":\"Trick\", \"tip_zh_hk\":\"壞笑\"}," +
                "{\"symbol\":\"/::-O\", \"file\":\"R.drawable.a_48_yawn\", \"tip_zh_cn\":\"哈欠\", \"tip_en_us\":\"Yawn\", \"tip_zh_hk\":\"哈欠\"}," +
                "{\"symbol\":\"/:>-|\", \"file\":\"R.drawable.a_49_pooh_pooh\", \"tip_zh_cn\":\"鄙视\", \"tip_en_us\":\"Pooh-pooh\", \"tip_zh_hk\":\"鄙視\"}," +
                "{\"symbol\":\"/:P-(\", \"file\":\"R.drawable.a_50_shrunken\", \"tip_zh_cn\":\"委屈\", \"tip_en_us\":\"Shrunken\", \"tip_zh_hk\":\"委屈\"}," +
                "{\"symbol\":\"/::'|\", \"file\":\"R.drawable.a_51_tearingup\", \"tip_zh_cn\":\"快哭了\", \"tip_en_us\":\"TearingUp\", \"tip_zh_hk\":\"快哭了\"}," +
                "{\"symbol\":\"/:X-)\", \"file\":\"R.drawable.a_52_sly\", \"tip_zh_cn\":\"阴险\", \"tip_en_us\":\"Sly\", \"tip_zh_hk\":\"陰險\"}," +
                "{\"symbol\":\"/::*\", \"file\":\"R.drawable.a_53_kiss\", \"tip_zh_cn\":\"亲亲\", \"tip_en_us\":\"Kiss\", \"tip_zh_hk\":\"親親\"}," +
                "{\"symbol\":\"/:8*\", \"file\":\"R.drawable.a_55_whimper\", \"tip_zh_cn\":\"可怜\", \"tip_en_us\":\"Whimper\", \"tip_zh_hk\":\"可憐\"}," +
                "{\"symbol\":\"/:oh\", \"file\":\"R.drawable.a_128_oh\", \"tip_zh_cn\":\"哟呵\", \"tip_en_us\":\"Oh\", \"tip_zh_hk\":\"喲呵\"}," +
                "{\"symbol\":\"/:peep\", \"file\":\"R.drawable.a_108_peep\", \"tip_zh_cn\":\"暗中观察\", \"tip_en_us\":\"Peep\", \"tip_zh_hk\":\"暗中觀察\"}," +
                "{\"symbol\":\"/:chigua\", \"file\":\"R.drawable.a_111_waitandsee\", \"tip_zh_cn\":\"吃瓜\", \"tip_en_us\":\"WaitAndSee\", \"tip_zh_hk\":\"看戲\"}," +
                "{\"symbol\":\"/:speechless\", \"file\":\"R.drawable.a_127_speechless\", \"tip_zh_cn\":\"无语\", \"tip_en_us\":\"Speechless\", \"tip_zh_hk\":\"無語\"}," +
                "{\"symbol\":\"/:puzzled\", \"file\":\"R.drawable.a_121_puzzled\", \"tip_zh_cn\":\"脑壳疼\", \"tip_en_us\":\"Puzzled\", \"tip_zh_hk\":\"腦殼疼\"}," +
                "{\"symbol\":\"/:smugshrug\", \"file\":\"R.drawable.a_145_smugshrug\", \"tip_zh_cn\":\"摊手\", \"tip_en_us\":\"Smugshrug\", \"tip_zh_hk\":\"攤手\"}," +
                "{\"symbol\":\"/:jealous\", \"file\":\"R.drawable.a_140_jealous\", \"tip_zh_cn\":\"我酸了\", \"tip_en_us\":\"Jealous\", \"tip_zh_hk\":\"我酸了\"}," +
                "{\"symbol\":\"/:anger\", \"file\":\"R.drawable.a_126_snort\", \"tip_zh_cn\":\"生气\", \"tip_en_us\":\"Snort\", \"tip_zh_hk\":\"生氣\"}," +
                "{\"symbol\":\"/:wws\", \"file\":\"R.drawable.a_120_wewillsee\", \"tip_zh_cn\":\"你给我小心点\", \"tip_en_us\":\"WeWillSee\", \"tip_zh_hk\":\"你給我小心點\"}," +
                "{\"symbol\":\"/:busy\", \"file\":\"R.drawable.a_139_crazybusy\", \"tip_zh_cn\":\"忙到飞起\", \"tip_en_us\":\"CrazyBusy\", \"tip_zh_hk\":\"忙到飛起\"}," +
                "{\"symbol\":\"/:darkcircle\", \"file\":\"R.drawable.a_138_dark_circles\", \"tip_zh_cn\":\"黑眼圈\", \"tip_en_us\":\"DarkCircles\", \"tip_zh_hk\":\"黑眼圈\"}," +
                "{\"symbol\":\"/:bald\", \"file\":\"R.drawable.a_141_baldness\", \"tip_zh_cn\":\"头秃\", \"tip_en_us\":\"Baldness\", \"tip_zh_hk\":\"頭禿\"}," +
                "{\"symbol\":\"/:please\", \"file\":\"R.drawable.a_133_please\", \"tip_zh_cn\":\"拜托\", \"tip_en_us\":\"Please\", \"tip_zh_hk\":\"拜託\"}," +
                "{\"symbol\":\"/:gangster\", \"file\":\"R.drawable.a_136_respect\", \"tip_zh_cn\":\"社会社会\", \"tip_en_us\":\"Respect\", \"tip_zh_hk\":\"社會社會\"}," +
                "{\"symbol\":\"/:hug\", \"file\":\"R.drawable.a_79_hug\", \"tip_zh_cn\":\"拥抱\", \"tip_en_us\":\"Hug\", \"tip_zh_hk\":\"擁抱\"}," +
                "{\"symbol\":\"/:raise\", \"file\":\"R.drawable.a_113_raisehands\", \"tip_zh_cn\":\"举手\", \"tip_en_us\":\"RaiseHands\", \"tip_zh_hk\":\"舉手\"}," +
                "{\"symbol\":\"/:strong\", \"file\":\"R.drawable.a_80_thumbsup\", \"tip_zh_cn\":\"强\", \"tip_en_us\":\"ThumbsUp\", \"tip_zh_hk\":\"強\"}," +
                "{\"symbol\":\"/:weak\", \"file\":\"R.drawable.a_81_thumbsdown\", \"tip_zh_cn\":\"弱\", \"tip_en_us\":\"ThumbsDown\", \"tip_zh_hk\":\"弱\"}," +
                "{\"symbol\":\"/:share\", \"file\":\"R.drawable.a_82_shake\", \"tip_zh_cn\":\"握手\", \"tip_en_us\":\"Shake\", \"tip_zh_hk\":\"握手\"}," +
                "{\"symbol\":\"/:v\", \"file\":\"R.drawable.a_83_peace\", \"tip_zh_cn\":\"胜利\", \"tip_en_us\":\"Peace\", \"tip_zh_hk\":\"勝利\"}," +
                "{\"symbol\":\"/:@)\", \"file\":\"R.drawable.a_84_salute\", \"tip_zh_cn\":\"抱拳\", \"tip_en_us\":\"Salute\", \"tip_zh_hk\":\"抱拳\"}," +
                "{\"symbol\":\"/:jj\", \"file\":\"R.drawable.a_85_beckon\", \"tip_zh_cn\":\"勾引\", \"tip_en_us\":\"Beckon\", \"tip_zh_hk\":\"勾引\"}," +
                "{\"symbol\":\"/:@@\", \"file\":\"R.drawable.a_86_fist\", \"tip_zh_cn\":\"拳头\", \"tip_en_us\":\"Fist\", \"tip_zh_hk\":\"拳頭\"}," +
                "{\"symbol\":\"/:bad\", \"file\":\"R.drawable.a_87_poor\", \"tip_zh_cn\":\"差劲\", \"tip_en_us\":\"Poor\", \"tip_zh_hk\":\"差勁\"}," +
                "{\"symbol\":\"/:lvu\", \"file\":\"R.drawable.a_88_loveyou\", \"tip_zh_cn\":\"爱你\", \"tip_en_us\":\"LoveYou\", \"tip_zh_hk\":\"愛妳\"}," +
                "{\"symbol\":\"/:no\", \"file\":\"R.drawable.a_89_no\", \"tip_zh_cn\":\"NO\", \"tip_en_us\":\"NO\", \"tip_zh_hk\":\"NO\"}," +
                "{\"symbol\":\"/:ok\", \"file\":\"R.drawable.a_90_ok\", \"tip_zh_cn\":\"OK\", \"tip_en_us\":\"OK\", \"tip_zh_hk\":\"OK\"}," +
                "{\"symbol\":\"/:bixin\", \"file\":\"R.drawable.a_124_fingerheart\", \"tip_zh_cn\":\"比心\", \"tip_en_us\":\"FingerHeart\", \"tip_zh_hk\":\"比心\"}," +
                "{\"symbol\":\"/:flower\", \"file\":\"R.drawable.a_122_flower\", \"tip_zh_cn\":\"送花\", \"tip_en_us\":\"Flower\", \"tip_zh_hk\":\"送花\"}," +
                "{\"symbol\":\"/:rose\", \"file\":\"R.drawable.a_64_rose\", \"tip_zh_cn\":\"玫瑰\", \"tip_en_us\":\"Rose\", \"tip_zh_hk\":\"玫瑰\"}," +
                "{\"symbol\":\"/:fade\", \"file\":\"R.drawable.a_65_wilt\", \"tip_zh_cn\":\"凋谢\", \"tip_en_us\":\"Wilt\", \"tip_zh_hk\":\"雕謝\"}," +
                "{\"symbol\":\"/:showlove\", \"file\":\"R.drawable.a_66_lips\", \"tip_zh_cn\":\"嘴唇\", \"tip_en_us\":\"Lips\", \"tip_zh_hk\":\"嘴唇\"}," +
                "{\"symbol\":\"/:heart\", \"file\":\"R.drawable.a_67_heart\", \"tip_zh_cn\":\"爱心\", \"tip_en_us\":\"Heart\", \"tip_zh_hk\":\"愛心\"}," +
                "{\"symbol\":\"/:break\", \"file\":\"R.drawable.a_68_brokenheart\", \"tip_zh_cn\":\"心碎\", \"tip_en_us\":\"BrokenHeart\", \"tip_zh_hk\":\"心碎\"}," +
                "{\"symbol\":\"/:coffee\", \"file\":\"R.drawable.a_61_coffee\", \"tip_zh_cn\":\"咖啡\", \"tip_en_us\":\"Coffee\", \"tip_zh_hk\":\"咖啡\"}," +
                "{\"symbol\":\"/:milktea\", \"file\":\"R.drawable.a_115_milktea\", \"tip_zh_cn\":\"奶茶\", \"tip_en_us\":\"MilkTea\", \"tip_zh_hk\":\"奶茶\"}," +
                "{\"symbol\":\"/:coke\", \"file\":\"R.drawable.a_114_coke\", \"tip_zh_cn\":\"可乐\", \"tip_en_us\":\"Coke\", \"tip_zh_hk\":\"可樂\"}," +
                "{\"symbol\":\"/:beer\", \"file\":\"R.drawable.a_58_beer\", \"tip_zh_cn\":\"啤酒\", \"tip_en_us\":\"Beer\", \"tip_zh_hk\":\"啤酒\"}," +
                "{\"symbol\":\"/:<W>\", \"file\":\"R.drawable.a_57_watermelon\", \"tip_zh_cn\":\"西瓜\", \"tip_en_us\":\"Watermelon\", \"tip_zh_hk\":\"西瓜\"}," +
                "{\"symbol\":\"/:cake\", \"file\":\"R.drawable.a_69_cake\", \"tip_zh_cn\":\"蛋糕\", \"tip_en_us\":\"Cake\", \"tip_zh_hk\":\"蛋糕\"}," +
                "{\"symbol\":\"/:pinkcake\", \"file\":\"R.drawable.a_119_pinkcake\", \"tip_zh_cn\":\"粉色蛋糕\", \"tip_en_us\":\"PinkCake\", \"tip_zh_hk\":\"粉色蛋糕\"}," +
                "{\"symbol\":\"/:celebrate\", \"file\":\"R.drawable.a_132_celebrating\", \"tip_zh_cn\":\"喝彩\", \"tip_en_us\":\"Celebrating\", \"tip_zh_hk\":\"喝彩\"}," +
                "{\"symbol\":\"/:gift\", \"file\":\"R.drawable.a_78_gift\", \"tip_zh_cn\":\"礼物\", \"tip_en_us\":\"pngt\", \"tip_zh_hk\":\"禮物\"}," +
                "{\"symbol\":\"/:firecracker\", \"file\":\"R.drawable.a_134_firecracker\", \"tip_zh_cn\":\"鞭炮\", \"tip_en_us\":\"Firecracker\", \"tip_zh_hk\":\"鞭炮\"}," +
                "{\"symbol\":\"/:hongbao\", \"file\":\"R.drawable.a_123_redpacket\", \"tip_zh_cn\":\"红包\", \"tip_en_us\":\"RedPacket\", \"tip_zh_hk\":\"紅包\"}," +
                "{\"symbol\":\"/:broadcast\", \"file\":\"R.drawable.a_147_broadcast\", \"tip_zh_cn\":\"广播\", \"tip_en_us\":\"Broadcast\", \"tip_zh_hk\":\"廣播\"}," +
                "{\"symbol\":\"/:li\", \"file\":\"R.drawable.a_70_lightning\", \"tip_zh_cn\":\"闪电\", \"tip_en_us\":\"Lightning\", \"tip_zh_hk\":\"閃電\"}," +
                "{\"symbol\":\"/:bome\", \"file\":\"R.drawable.a_71_bomb\", \"tip_zh_cn\":\"炸弹\", \"tip_en_us\":\"Bomb\", \"tip_zh_hk\":\"炸彈\"}," +
                "{\"symbol\":\"/:footb\", \"file\":\"R.drawable.a_73_football\", \"tip_zh_cn\":\"足球\", \"tip_en_us\":\"Football\", \"tip_zh_hk\":\"足球\"}," +
                "{\"symbol\":\"/:basketb\", \"file\":\"R.drawable.a_59_basketball\", \"tip_zh_cn\":\"篮球\", \"tip_en_us\":\"Basketball\", \"tip_zh_hk\":\"籃球\"}," +
                "{\"symbol\":\"/:oo\", \"file\":\"R.drawable.a_60_pingpong\", \"tip_zh_cn\":\"乒乓\", \"tip_en_us\":\"Pingpong\", \"tip_zh_hk\":\"乒乓\"}," +
                "{\"symbol\":\"/:doge\", \"file\":\"R.drawable.a_109_doge\", \"tip_zh_cn\":\"Doge\", \"tip_en_us\":\"Doge\", \"tip_zh_hk\":\"Doge\"}," +
                "{\"symbol\":\"/:pig\", \"file\":\"R.drawable.a_63_pig\", \"tip_zh_cn\":\"猪头\", \"tip_en_us\":\"Pig\", \"tip_zh_hk\":\"豬頭\"}," +
                "{\"symbol\":\"/:ladybug\", \"file\":\"R.drawable.a_74_ladybug\", \"tip_zh_cn\":\"瓢虫\", \"tip_en_us\":\"Ladybug\", \"tip_zh_hk\":\"瓢蟲\"}," +
                "{\"symbol\":\"/:moon\", \"file\":\"R.drawable.a_76_moon\", \"tip_zh_cn\":\"月亮\", \"tip_en_us\":\"Moon\", \"tip_zh_hk\":\"月亮\"}," +
                "{\"symbol\":\"/:sun\", \"file\":\"R.drawable.a_77_sun\", \"tip_zh_cn\":\"太阳\", \"tip_en_us\":\"Sun\", \"tip_zh_hk\":\"太陽\"}," +
                "{\"symbol\":\"/::+\", \"file\":\"R.drawable.expression_17\", \"tip_zh_cn\":\"酷\", \"tip_en_us\":\"Cool\", \"tip_zh_hk\":\"酷\"}," +
                "{\"symbol\":\"/:,@-D\", \"file\":\"R.drawable.expression_22\", \"tip_zh_cn\":\"愉快\", \"tip_en_us\":\"Joyful\", \"tip_zh_hk\":\"愉快\"}," +
                "{\"symbol\":\"/::!\", \"file\":\"R.drawable.expression_27\", \"tip_zh_cn\":\"惊恐\", \"tip_en_us\":\"Panic\", \"tip_zh_hk\":\"驚恐\"}," +
                "{\"symbol\":\"/::,@\", \"file\":\"R.drawable.expression_30\", \"tip_zh_cn\":\"悠闲\", \"tip_en_us\":\"Commando\", \"tip_zh_hk\":\"悠閑\"}," +
                "{\"symbol\":\"/::8\", \"file\":\"R.drawable.expression_36\", \"tip_zh_cn\":\"疯了\", \"tip_en_us\":\"Crazy\", \"tip_zh_hk\":\"瘋了\"}," +
                "{\"symbol\":\"/:!!!\", \"file\":\"R.drawable.expression_38\", \"tip_zh_cn\":\"骷髅\", \"tip_en_us\":\"Skull\", \"tip_zh_hk\":\"骷髏\"}," +
                "{\"symbol\":\"/:xx\", \"file\":\"R.drawable.expression_39\", \"tip_zh_cn\":\"敲打\", \"tip_en_us\":\"Hammer\", \"tip_zh_hk\":\"敲打\"}," +
                "{\"symbol\":\"/:wipe\", \"file\":\"R.drawable.expression_41\", \"tip_zh_cn\":\"擦汗\", \"tip_en_us\":\"Speechless\", \"tip_zh_hk\":\"擦汗\"}," +
                "{\"symbol\":\"/:<@\", \"file\":\"R.drawable.expression_46\", \"tip_zh_cn\":\"左哼哼\", \"tip_en_us\":\"Bah!L\", \"tip_zh_hk\":\"左哼哼\"}," +
                "{\"symbol\":\"/:@>\", \"file\":\"R.drawable.expression_47\", \"tip_zh_cn\":\"右哼哼\", \"tip_en_us\":\"Bah!R\", \"tip_zh_hk\":\"右哼哼\"}," +
                "{\"symbol\":\"/:@x\", \"file\":\"R.drawable.expression_54\", \"tip_zh_cn\":\"吓\", \"tip_en_us\":\"Scare\", \"tip_zh_hk\":\"嚇\"}," +
                "{\"symbol\":\"/:eat\", \"file\":\"R.drawable.expression_62\", \"tip_zh_cn\":\"饭\", \"tip_en_us\":\"Rice\", \"tip_zh_hk\":\"飯\"}," +
                "{\"symbol\":\"/:kn\", \"file\":\"R.drawable.expression_72\", \"tip_zh_cn\":\"刀\", \"tip_en_us\":\"Knife\", \"tip_zh_hk\":\"刀\"}," +
                "{\"symbol\":\"/:shit\", \"file\":\"R.drawable.expression_75\", \"tip_zh_cn\":\"便便\", \"tip_en_us\":\"Poop\", \"tip_zh_hk\":\"便便\"}," +
                "{\"symbol\":\"/:love\", \"file\":\"R.drawable.expression_91\", \"tip_zh_cn\":\"爱情\", \"tip_en_us\":\"Love\", \"tip_zh_hk\":\"愛情\"}," +
                "{\"symbol\":\"/:<L>\", \"file\":\"R.drawable.expression_92\", \"tip_zh_cn\":\"飞吻\", \"tip_en_us\":\"Kissing\", \"tip_zh_hk\":\"飛吻\"}," +
                "{\"symbol\":\"/:jump\", \"file\":\"R.drawable.expression_93\", \"tip_zh_cn\":\"跳跳\", \"tip_en_us\":\"Waddle\", \"tip_zh_hk\":\"跳跳\"}," +
                "{\"symbol\":\"/:shake\", \"file\":\"R.drawable.expression_94\", \"tip_zh_cn\":\"发抖\", \"tip_en_us\":\"Tremble\", \"tip_zh_hk\":\"發抖\"}," +
                "{\"symbol\":\"/:<O>\", \"file\":\"R.drawable.expression_95\", \"tip_zh_cn\":\"怄火\", \"tip_en_us\":\"Aaagh\", \"tip_zh_hk\":\"慪火\"}," +
                "{\"symbol\":\"/:circle\", \"file\":\"R.drawable.expression_96\", \"tip_zh_cn\":\"转圈\", \"tip_en_us\":\"Twirl\", \"tip_zh_hk\":\"轉圈\"}," +
                "{\"symbol\":\"/:kotow\", \"file\":\"R.drawable.expression_97\", \"tip_zh_cn\":\"磕头\", \"tip_en_us\":\"Kowtow\", \"tip_zh_hk\":\"磕頭\"}," +
                "{\"symbol\":\"/:turn\", \"file\":\"R.drawable.expression_98\", \"tip_zh_cn\":\"回头\", \"tip_en_us\":\"Back\", \"tip_zh_hk\":\"回頭\"}," +
                "{\"symbol\":\"/:skip\", \"file\":\"R.drawable.expression_99\", \"tip_zh_cn\":\"跳绳\", \"tip_en_us\":\"RopeSkipping\", \"tip_zh_hk\":\"跳繩\"}," +
                "{\"symbol\":\"/:oY\", \"file\":\"R.drawable.expression_100\", \"tip_zh_cn\":\"投降\", \"tip_en_us\":\"Surrender\", \"tip_zh_hk\":\"投降\"}," +
                "{\"symbol\":\"/:#-0\", \"file\":\"R.drawable.expression_101\", \"tip_zh_cn\":\"激动\", \"tip_en_us\":\"Excitement\", \"tip_zh_hk\":\"激動\"}," +
                "{\"symbol\":\"/:hiphot\", \"file\":\"R.drawable.expression_102\", \"tip_zh_cn\":\"乱舞\", \"tip_en_us\":\"Flurry\", \"tip_zh_hk\":\"亂舞\"}," +
                "{\"symbol\":\"/:kiss\", \"file\":\"R.drawable.expression_103\", \"tip_zh_cn\":\"献吻\", \"tip_en_us\":\"Kiss\", \"tip_zh_hk\":\"獻吻\"}," +
                "{\"symbol\":\"/:<&\", \"file\":\"R.drawable.expression_104\", \"tip_zh_cn\":\"左太极\", \"tip_en_us\":\"Taiji-L\", \"tip_zh_hk\":\"左太極\"}," +
                "{\"symbol\":\"/:&>\", \"file\":\"R.drawable.expression_105\", \"tip_zh_cn\":\"右太极\", \"tip_en_us\":\"Taiji-R\", \"tip_zh_hk\":\"右太極\"}," +
                "{\"symbol\":\"/:pd\", \"file\":\"R.drawable.expression_56\", \"tip_zh_cn\":\"菜刀砍\", \"tip_en_us\":\"Cleaver\", \"tip_zh_hk\":\"菜刀\"}," +
                "{\"symbol\":\"/:awkward\", \"file\":\"\", \"tip_zh_cn\":\"打脸\", \"tip_en_us\":\"FaceSlap\", \"tip_zh_hk\":\"打臉\"}," +
                "{\"symbol\":\"/:adorable\", \"file\":\"\", \"tip_zh_cn\":\"卖萌\", \"tip_en_us\":\"ActingCute\", \"tip_zh_hk\":\"賣萌\"}," +
                "{\"symbol\":\"/:spurting\", \"file\":\"\", \"tip_zh_cn\":\"喷血\", \"tip_en_us\":\"Spurting\", \"tip_zh_hk\":\"噴血\"}," +
                "{\"symbol\":\"/:suprise\", \"file\":\"\", \"tip_zh_cn\":\"惊喜\", \"tip_en_us\":\"Surprise\", \"tip_zh_hk\":\"驚喜\"}," +
                "{\"symbol\":\"/:afflatus\", \"file\":\"\", \"tip_zh_cn\":\"灵感\", \"tip_en_us\":\"Afflatus\", \"tip_zh_hk\":\"靈感\"}," +
                "{\"symbol\":\"/:thanks\", \"file\":\"\", \"tip_zh_cn\":\"感谢\", \"tip_en_us\":\"Thanks\", \"tip_zh_hk\":\"感謝\"}," +
                "{\"symbol\":\"/:helpless\", \"file\":\"\", \"tip_zh_cn\":\"无奈\", \"tip_en_us\":\"Disappointed\", \"tip_zh_hk\":\"無奈\"}]";

        // Parses with fastjson. A malformed string would throw here before any array is filled.
        JSONArray jsonArray = JSON.parseArray(jsonString);
        String symbol[] = new String[jsonArray.size()];
        String tip_zh_cn[] = new String[jsonArray.size()];
        String tip_en_us[] = new String[jsonArray.size()];
        String tip_zh_hk[] = new String[jsonArray.size()];
        String file[] = new String[jsonArray.size()];
        // Fills all five arrays from the same object at index i, so index i describes one code
        // across all of them. For i = 0, symbol[0] is "/:facepalm" and file[0] is its resource
        // name.
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            symbol[i] = jsonObject.getString("symbol");
            tip_zh_cn[i] = jsonObject.getString("tip_zh_cn");
            tip_en_us[i] = jsonObject.getString("tip_en_us");
            tip_zh_hk[i] = jsonObject.getString("tip_zh_hk");
            file[i] = jsonObject.getString("file");
        }
        Logger.error("");
    }

    /**
     * Builds one JSON object per entry of keys from the local tip and file arrays and logs the
     * list at error level. The tip arrays are read at every key index, so each must be at least as
     * long as keys or the loop throws.
     */
    public static void printExpressJson() {

        // Tips follow the order of keys: entry i is the simplified-Chinese tip for keys[i].
        String[] tip_zh_cn = {
                "捂脸", "笑哭", "开心", "点赞", "耶", "恭喜", "干杯", "推眼镜", "费解", "收到", "敬礼", "喝可乐", "开枪", "Doge2",
                "微笑", "撇嘴", "色", "发呆", "得意", "流泪", "害羞", "闭嘴", "睡", "大哭",
                "尴尬", "发怒", "调皮", "呲牙", "惊讶", "难过", "冷汗", "抓狂", "吐", "偷笑", "白眼", "傲慢", "饥饿", "困", "流汗", "憨笑", "奋斗", "咒骂",
                "疑问", "嘘", "晕", "衰", "再见", "抠鼻", "鼓掌", "糗大了", "坏笑", "哈欠", "鄙视", "委屈", "快哭了", "阴险", "亲亲", "可怜", "哟呵", "暗中观察", "吃瓜",
                "无语", "脑壳疼", "摊手", "我酸了", "生气", "你给我小心点", "忙到飞起", "黑眼圈", "头秃", "拜托", "社会社会", "拥抱", "举手",
                "强", "弱", "握手", "胜利", "抱拳", "勾引", "拳头", "差劲", "爱你", "NO", "OK", "比心", "送花", "玫瑰", "凋谢", "嘴唇", "爱心", "心碎",
                "咖啡", "奶茶", "可乐", "啤酒", "西瓜", "蛋糕", "粉色蛋糕", "喝彩", "礼物", "鞭炮", "红包", "广播", "闪电", "炸弹", "足球", "篮球", "乒乓", "Doge", "猪头", "瓢虫", "月亮", "太阳",
                "酷", "愉快", "惊恐", "悠闲", "疯了", "骷髅", "敲打", "擦汗", "左哼哼", "右哼哼", "吓", "饭", "刀", "便便", "爱情", "飞吻", "跳跳", "发抖", "怄火", "转圈", "磕头", "回头", "跳绳", "投降", "激动",
                "乱舞", "献吻", "左太极", "右太极", "菜刀砍", "打脸", "卖萌", "喷血", "惊喜", "灵感", "感谢", "无奈"};

        String[] tip_en_us = {
                "FacePalm", "LaughAndCry", "Happy", "Awesome", "Yeah", "Congratulations", "Cheers", "PushGlasses", "Puzzling", "RogerThat", "Salute", "DrinkCola", "Shot", "Doge2",
                "Smile", "Grimace", "Drool", "Scowl", "CoolGuy", "Sob", "Shy", "Silent", "Sleep", "Cry",
                "Awkward", "Angry", "Tongue", "Grin", "Astonish", "Frown", "Shame", "Scream", "Puke", "Chuckle", "Slight", "Smug", "Hunger", "Drowsy", "Sweat", "Laugh", "Determined", "Scold",
                "Shocked", "Shhh", "Dizzy", "Toasted", "Bye", "NosePick", "Clap", "Embarrass", "Trick", "Yawn", "Pooh-pooh", "Shrunken", "TearingUp", "Sly", "Kiss", "Whimper", "Oh", "Peep", "WaitAndSee", "Speechless",
                "Puzzled", "Smugshrug", "Jealous", "Snort", "WeWillSee", "CrazyBusy", "DarkCircles", "Baldness", "Please", "Respect", "Hug", "RaiseHands",
                "ThumbsUp", "ThumbsDown", "Shake", "Peace", "Salute", "Beckon", "Fist", "Poor", "LoveYou", "NO", "OK", "FingerHeart", "Flower", "Rose", "Wilt", "Lips", "Heart", "BrokenHeart",
                "Coffee", "MilkTea", "Coke", "Beer", "Watermelon", "Cake", "PinkCake", "Celebrating", "pngt", "Firecracker", "RedPacket", "Broadcast", "Lightning", "Bomb", "Football", "Basketball", "Pingpong", "Doge", "Pig", "Ladybug", "Moon", "Sun",
                "Cool", "Joyful", "Panic", "Commando", "Crazy", "Skull", "Hammer", "Speechless", "Bah!L", "Bah!R", "Scare", "Rice", "Knife", "Poop", "Love", "Kissing", "Waddle", "Tremble", "Aaagh", "Twirl", "Kowtow", "Back", "RopeSkipping", "Surrender", "Excitement",
                "Flurry", "Kiss", "Taiji-L", "Taiji-R", "Cleaver", "FaceSlap", "ActingCute", "Spurting", "Surprise", "Afflatus", "Thanks", "Disappointed"};
        String[] tip_zh_hk = {
                "捂臉", "笑哭", "開心", "點贊", "耶", "恭喜", "乾杯", "推眼鏡", "費解", "收到", "敬禮", "喝可樂", "開槍", "Doge2",
                "微笑", "撇嘴", "色", "發呆", "得意", "流淚", "害羞", "閉嘴", "睡", "大哭",
                "尷尬", "發怒", "調皮", "齜牙", "驚訝", "難過", "冷汗", "抓狂", "吐", "偷笑", "白眼", "傲慢", "飢餓", "困", "流汗", "憨笑", "奮鬥", "咒罵",
                "疑問", "噓", "暈", "衰", "再見", "摳鼻", "鼓掌", "糗大了", "壞笑", "哈欠", "鄙視", "委屈", "快哭了", "陰險", "親親", "可憐", "喲呵", "暗中觀察", "看戲",
                "無語", "腦殼疼", "攤手", "我酸了", "生氣", "你給我小心點", "忙到飛起", "黑眼圈", "頭禿", "拜託", "社會社會", "擁抱", "舉手",
                "強", "弱", "握手", "勝利", "抱拳", "勾引", "拳頭", "差勁", "愛妳", "NO", "OK", "比心", "送花", "玫瑰", "雕謝", "嘴唇", "愛心", "心碎",
                "咖啡", "奶茶", "可樂", "啤酒", "西瓜", "蛋糕", "粉色蛋糕", "喝彩", "禮物", "鞭炮", "紅包", "廣播", "閃電", "炸彈", "足球", "籃球", "乒乓", "Doge", "豬頭", "瓢蟲", "月亮", "太陽",
                "酷", "愉快", "驚恐", "悠閑", "瘋了", "骷髏", "敲打", "擦汗", "左哼哼", "右哼哼", "嚇", "飯", "刀", "便便", "愛情", "飛吻", "跳跳", "發抖", "慪火", "轉圈", "磕頭", "回頭", "跳繩", "投降", "激動",
                "亂舞", "獻吻", "左太極", "右太極", "菜刀", "打臉", "賣萌", "噴血", "驚喜", "靈感", "感謝", "無奈"};

        // Resource names for the first 144 codes only, in key order. The loop below substitutes ""
        // for every later index rather than reading past this array.
        String[] file = {
                "R.drawable.a_149_facepalm", "R.drawable.a_150_laughandcry", "R.drawable.a_106_happy", "R.drawable.a_107_awesome", "R.drawable.a_117_yeah", "R.drawable.a_144_congratulations", "R.drawable.a_142_cheers", "R.drawable.a_118_pushglasses", "R.drawable.a_125_puzzling", "R.drawable.a_135_roger", "R.drawable.a_112_salute", "R.drawable.a_116_drink_cola", "R.drawable.a_143_shoot", "R.drawable.a_110_doge2",
                "R.drawable.a_1_smile", "R.drawable.a_2_grimace", "R.drawable.a_3_drool", "R.drawable.a_4_scowl", "R.drawable.a_5_coolguy", "R.drawable.a_10_cry", "R.drawable.a_7_shy", "R.drawable.a_8_silent", "R.drawable.a_9_sleep", "R.drawable.a_6_sob",
                "R.drawable.a_11_awkward", "R.drawable.a_12_angry", "R.drawable.a_13_tongue", "R.drawable.a_14_grin", "R.drawable.a_15_astonish", "R.drawable.a_16_frown", "R.drawable.a_18_shame", "R.drawable.a_19_scream", "R.drawable.a_20_puke", "R.drawable.a_21_chuckle", "R.drawable.a_23_slight", "R.drawable.a_24_smug", "R.drawable.a_25_hunger", "R.drawable.a_26_drowsy", "R.drawable.a_28_sweat", "R.drawable.a_29_laugh", "R.drawable.a_31_determined", "R.drawable.a_32_scold",
                "R.drawable.a_33_shocked", "R.drawable.a_34_shhh", "R.drawable.a_37_dizzy", "R.drawable.a_37_toasted", "R.drawable.a_40_bye", "R.drawable.a_42_nosepick", "R.drawable.a_43_clap", "R.drawable.a_44_embarrass", "R.drawable.a_45_trick", "R.drawable.a_48_yawn", "R.drawable.a_49_pooh_pooh", "R.drawable.a_50_shrunken", "R.drawable.a_51_tearingup", "R.drawable.a_52_sly", "R.drawable.a_53_kiss", "R.drawable.a_55_whimper", "R.drawable.a_128_oh", "R.drawable.a_108_peep", "R.drawable.a_111_waitandsee", "R.drawable.a_127_speechless",
                "R.drawable.a_121_puzzled", "R.drawable.a_145_smugshrug", "R.drawable.a_140_jealous", "R.drawable.a_126_snort", "R.drawable.a_120_wewillsee", "R.drawable.a_139_crazybusy", "R.drawable.a_138_dark_circles", "R.drawable.a_141_baldness", "R.drawable.a_133_please", "R.drawable.a_136_respect", "R.drawable.a_79_hug", "R.drawable.a_113_raisehands",
                "R.drawable.a_80_thumbsup", "R.drawable.a_81_thumbsdown", "R.drawable.a_82_shake", "R.drawable.a_83_peace", "R.drawable.a_84_salute", "R.drawable.a_85_beckon", "R.drawable.a_86_fist", "R.drawable.a_87_poor", "R.drawable.a_88_loveyou", "R.drawable.a_89_no", "R.drawable.a_90_ok", "R.drawable.a_124_fingerheart", "R.drawable.a_122_flower", "R.drawable.a_64_rose", "R.drawable.a_65_wilt", "R.drawable.a_66_lips", "R.drawable.a_67_heart", "R.drawable.a_68_brokenheart",
                "R.drawable.a_61_coffee", "R.drawable.a_115_milktea", "R.drawable.a_114_coke", "R.drawable.a_58_beer", "R.drawable.a_57_watermelon", "R.drawable.a_69_cake", "R.drawable.a_119_pinkcake", "R.drawable.a_132_celebrating", "R.drawable.a_78_gift", "R.drawable.a_134_firecracker", "R.drawable.a_123_redpacket", "R.drawable.a_147_broadcast", "R.drawable.a_70_lightning", "R.drawable.a_71_bomb", "R.drawable.a_73_football", "R.drawable.a_59_basketball", "R.drawable.a_60_pingpong", "R.drawable.a_109_doge", "R.drawable.a_63_pig", "R.drawable.a_74_ladybug", "R.drawable.a_76_moon", "R.drawable.a_77_sun",
                "R.drawable.expression_17", "R.drawable.expression_22", "R.drawable.expression_27", "R.drawable.expression_30", "R.drawable.expression_36", "R.drawable.expression_38", "R.drawable.expression_39", "R.drawable.expression_41", "R.drawable.expression_46", "R.drawable.expression_47", "R.drawable.expression_54", "R.drawable.expression_62", "R.drawable.expression_72", "R.drawable.expression_75", "R.drawable.expression_91", "R.drawable.expression_92", "R.drawable.expression_93", "R.drawable.expression_94", "R.drawable.expression_95", "R.drawable.expression_96", "R.drawable.expression_97", "R.drawable.expression_98", "R.drawable.expression_99", "R.drawable.expression_100", "R.drawable.expression_101", "R.drawable.expression_102", "R.drawable.expression_103", "R.drawable.expression_104", "R.drawable.expression_105",
                "R.drawable.expression_56",

        };

        // Collects the objects in key order, so the logged list is ordered like keys.
        ArrayList<JSONObject> emojis = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            JSONObject emoji = new JSONObject();
            emoji.put("symbol", keys[i]);
            // 144 equals EXPRESSION_SIZE_WITH_PREVIOUS, the number of codes with cached drawables.
            // Index 143 reads file[143], and index 144 and up get an empty file.
            if (i < 144)
                emoji.put("file", file[i]);
            else
                emoji.put("file", "");
            // Uses the same index i for all three tip arrays and keys, which keeps each object's
            // fields about one code.
            emoji.put("tip_zh_cn", tip_zh_cn[i]);
            emoji.put("tip_zh_hk", tip_zh_hk[i]);
            emoji.put("tip_en_us", tip_en_us[i]);

            emojis.add(emoji);
        }

        // Logs the whole list through JSONObject string conversion as a single message.
        Logger.error("emoji:" + emojis.toString());
    }

    /**
     * Returns the display text in square brackets. pos -1 selects the fallback string resource
     * l_2.v. Any other pos reads texts[pos], so a pos at or beyond texts.length throws.
     */
    public static String getText(CharSequence key, int pos) {
        // With texts[pos] equal to "X" the result is "[X]". The fallback is fetched at each call,
        // and texts was loaded earlier.
        return String.format("[%s]", pos == -1 ? RUtilsKt.getString(l_2.v) : texts[pos]);
    }

    /**
     * Looks the code up in allKeyMaps and formats it. An unknown code gets the bracketed fallback
     * instead of throwing.
     */
    public static String getText(CharSequence key) {
        int prefixEmoj = getPrefixEmoj(key);
        return getText(key, prefixEmoj);
    }


    /**
     * Display strings indexed like keys. It is first set in the static initializer and can be
     * replaced later by initStaticString.
     */
    private static String[] texts;

    /**
     * Reloads texts from the same array resource and replaces the whole array, so getText calls
     * after this use the newly loaded strings.
     */
    public static void initStaticString() {
        texts = RUtilsKt.getStringArray(b_2.a);
    }

    /**
     * Same lookup as getPosition: an index from allKeyMaps, or -1 when the code is unknown or
     * null.
     */
    public static int getPrefixEmoj(CharSequence key) {
        Integer val = allKeyMaps.get(key);
        return val != null ? val : -1;
    }

    /**
     * Maps a grid cell to its code with x * 23 + y. x = 1, y = 5 gives keys[28]. A pair outside
     * the array, such as a negative y at x = 0, throws.
     */
    public static String getExpressionKey(Context context, int x, int y) {
        return keys[x * 23 + y];
    }

    /**
     * Builds a spannable for the code at x * 23 + y, with the 18 dp image span over the whole code
     * text.
     */
    public static SpannableString getExpression(Context context, int x, int y) {
        int pos = x * 23 + y;
        // The span uses a fresh drawable loaded from values, so pos must also be below
        // values.length.
        ImageSpan imageSpan = getImageSpanBottom(context, pos);
        SpannableString spannable = new SpannableString(keys[pos]);
        // EXCLUSIVE_EXCLUSIVE keeps text typed just before or after the code outside the image
        // span.
        spannable.setSpan(imageSpan, 0, keys[pos].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Loads a new drawable for each call and sizes it at 18 dp converted with the given context,
     * independent of any text size. The cached drawables are left alone.
     */
    public static ImageSpan getImageSpanBottom(Context context, int pos) {
        Drawable drawable = RUtilsKt.getDrawable(values[pos]);
        // The size depends on screen density through dip2px, not on the font, so the image can be
        // a different size from the text around it.
        int size = Utils.dip2px(context, 18);
        drawable.setBounds(0, 0, size, size);
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        return span;
    }

    /**
     * Returns the shared cached instance for positions 0 to 143, so changing its bounds or filter
     * affects every span that uses it.
     */
    public static Drawable getDrawable(int pos) {
        return drawables[pos];
    }
}
