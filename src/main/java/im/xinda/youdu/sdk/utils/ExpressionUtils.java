/*
 * Maps chat expression codes such as "/::)" to positions in parallel tables and turns them into
 * Android spans. A code's position in expressionTexts selects its drawable in expressionResIds and
 * its name in the expressionNames resource array; for the first 114 it also selects an
 * ExpressInfo. The static block at the end fills both lookup maps, the info array and two cached
 * drawable arrays, one plain and one tinted, when the class initializes. Span builders take either
 * a cached drawable or one loaded through ResourceUtils, set its pixel bounds and wrap it in an
 * ImageSpan. A few helpers instead append one or two suffix icons after plain text.
 */
package im.xinda.youdu.sdk.utils;

import im.xinda.youdu.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ExpressInfo;

import java.util.HashMap;

public abstract class ExpressionUtils {

    /**
     * expressionToIndex holds only the first 144 texts, the count that have drawables.
     * expressionToIndexAll holds every entry of expressionTexts, including the seven after index
     * 143.
     */
    public static final HashMap expressionToIndex = new HashMap(576);
    public static final HashMap expressionToIndexAll = new HashMap(576);

    /**
     * 15 dp square with ImageSpan flag 1 (ALIGN_BASELINE). The size is converted with the context
     * held by YDApiClient.INSTANCE.
     */
    public static ImageSpan createIconSpan() {
        Drawable drawable = ResourceUtils.getDrawable(R.drawable.suffix_icon);
        int size = DisplayUtils.dpToPx(YDApiClient.INSTANCE.getContext(), 15f);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, 1);
    }

    public static SpannableStringBuilder createTextWithIcon(String text) {
        // Two spaces are appended and the icon replaces the second one, so the first stays as a
        // gap: "Ann" becomes "Ann  " with the span on index 4 only.
        SpannableStringBuilder sb = new SpannableStringBuilder(text + "  ");
        ImageSpan iconSpan = createIconSpan();
        sb.setSpan(iconSpan, text.length() + 1, text.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * expressionCount sizes expressInfos. expressionCountAll sizes the drawable arrays and matches
     * the 144 entries of expressionResIds, not the length of expressionTexts.
     */
    private static final int expressionCount = 114;
    private static final int expressionCountAll = 144;
    public static final ExpressInfo[] expressInfos = new ExpressInfo[114];
    public final static Drawable[] expressionDrawables = new Drawable[144];
    public final static Drawable[] expressionDrawablesTinted = new Drawable[144];

    /**
     * Row width of the expression grid: a flat index equals row * 23 + column.
     */
    private static final int column = 23;

    public static SpannableString getExpressionSpannable(Context context, int index) {
        // Splits the flat index and createExpressionSpannable recombines it, so the result is the
        // same: index 50 → row 2, column 4 → 2 * 23 + 4 = 50.
        return createExpressionSpannable(context, index / column, index % column);
    }

    public static SpannableString createExpressionSpannable(Context context, int i, int j) {
        // The index must be below 144, because expressionResIds has no entry past that and the
        // icon lookup throws.
        int index = i * column + j;
        ImageSpan span = createExpressionIconSpan(context, index);
        SpannableString spannableString = new SpannableString(expressionTexts[index]);
        // The image span covers the whole code, so the code shows as one icon while the
        // spannable's characters stay the code text.
        spannableString.setSpan(span, 0, expressionTexts[index].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static ImageSpan createExpressionDrawableSpan(Context context, int index, float dpToPx) {
        // Uses the single cached instance, so setBounds also resizes every span already holding
        // that drawable. Size is truncated: dpToPx 15 → 19.5 → 19 px.
        Drawable drawable = expressionDrawables[index];
        int size = (int) (dpToPx * 1.3f);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, 0);
    }

    public static ImageSpan createExpressionIconSpan(Context context, int index) {
        // Loads the drawable through ResourceUtils on each call instead of using the cached array,
        // at a fixed 18 dp.
        Drawable drawable = ResourceUtils.getDrawable(expressionResIds[index]);
        int size = DisplayUtils.dpToPx(context, 18f);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, 0);
    }

    public static ImageSpan createScaledExpressionSpan(Context context, int index, float dpToPx) {
        // Same 1.3 scaling and truncation as createExpressionDrawableSpan, but loaded through
        // ResourceUtils instead of taken from expressionDrawables.
        Drawable drawable = ResourceUtils.getDrawable(expressionResIds[index]);
        int px = (int) (dpToPx * 1.3f);
        drawable.setBounds(0, 0, px, px);
        return new ImageSpan(drawable, 0);
    }

    public static ImageSpan createTintedExpressionSpan(Context context, int index, float dpToPx) {
        // Draws from the tinted cache; the same shared-instance bounds rule as
        // createExpressionDrawableSpan applies.
        Drawable drawable = expressionDrawablesTinted[index];
        int px = (int) (dpToPx * 1.3f);
        drawable.setBounds(0, 0, px, px);
        return new ImageSpan(drawable, 0);
    }

    public static SpannableStringBuilder createTextWithBothIcons(String text) {
        // Four spaces follow the text: the second icon goes on the second space and the first icon
        // on the fourth. For "Ann", the spans sit on indices 4 and 6, and indices 3 and 5 stay
        // blank.
        SpannableStringBuilder sb = new SpannableStringBuilder(text + "    ");
        ImageSpan iconSpan = createSecondIconSpan();
        sb.setSpan(iconSpan, text.length() + 1, text.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        iconSpan = createIconSpan();
        sb.setSpan(iconSpan, text.length() + 3, text.length() + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    public static ImageSpan createSecondIconSpan() {
        // Same 15 dp size and baseline alignment as createIconSpan, with a different image.
        Drawable drawable = ResourceUtils.getDrawable(R.drawable.second_suffix_icon);
        int size = DisplayUtils.dpToPx(YDApiClient.INSTANCE.getContext(), 15f);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, 1);
    }

    public static SpannableStringBuilder createTextWithSecondIcon(String text) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text + "  ");
        ImageSpan iconSpan = createSecondIconSpan();
        sb.setSpan(iconSpan, text.length() + 1, text.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    public static int getExpressionIndex(CharSequence key) {
        // HashMap lookup uses equals, and String.equals matches only another String. A
        // SpannableString or StringBuilder with the same characters therefore misses and yields
        // -1, so callers should pass toString(). Searches all texts, including the seven without
        // drawables.
        Integer value = (Integer) expressionToIndexAll.get(key);
        return value != null ? value : -1;
    }

    public static int findExpressionIndex(CharSequence key) {
        // Same lookup and -1 result as getExpressionIndex.
        Integer value = (Integer) expressionToIndexAll.get(key);
        return value != null ? value : -1;
    }

    public static String getExpressionLabel(CharSequence expressionText) {
        return formatExpressionLabel(expressionText, findExpressionIndex(expressionText));
    }

    public static String formatExpressionLabel(CharSequence expressionText, int index) {
        // -1 gives the bracketed fallback string. Any other index reads expressionNames, so it
        // must lie within that resource array.
        return String.format("[%s]", index == -1 ? ResourceUtils.getFormattedString(R.string.expressionFallbackLabel) : expressionNames[index]);
    }

    /**
     * The bare name of an expression, which callers put in brackets themselves; -1 gives the
     * fallback name.
     */
    public static String getCustomExpressionLabel(CharSequence expressionText, int index) {
        return index == -1 ? ResourceUtils.getFormattedString(R.string.expressionFallbackLabel) : expressionNames[index];
    }

    /**
     * Read once during class initialization; reloadNames replaces the reference, so later labels
     * use the array as the resources then return it.
     */
    private static String[] expressionNames = ResourceUtils.getStringArray(R.array.expressionNames);

    public static void reloadNames() {
        expressionNames = ResourceUtils.getStringArray(R.array.expressionNames);
    }

    /**
     * Position is the link between tables: entry n pairs with expressionResIds[n],
     * expressionNames[n] and, below 114, expressInfos[n]. Only the first 144 entries have
     * drawables; inserting an entry shifts every later index in all tables.
     */
    public final static String[] expressionTexts = new String[]{
            "/:facepalm",
            "/:laughandcry",
            "/:happy",
            "/:awesome",
            "/:yeah",
            "/:congratulations",
            "/:cheers",
            "/:pushglasses",
            "/:what",
            "/:roger",
            "/:salute",
            "/:drinkcola",
            "/:shoot",
            "/:cooldog",
            "/::)",
            "/::~",
            "/::B",
            "/::|",
            "/:8-)",
            "/::<",
            "/::$",
            "/::X",
            "/::Z",
            "/::'(",
            "/::-|",
            "/::@",
            "/::P",
            "/::D",
            "/::O",
            "/::(",
            "/:--b",
            "/::Q",
            "/::T",
            "/:,@P",
            "/::d",
            "/:,@o",
            "/::g",
            "/:|-)",
            "/::L",
            "/::>",
            "/:,@f",
            "/::-S",
            "/:?",
            "/:,@x",
            "/:,@@",
            "/:,@!",
            "/:bye",
            "/:dig",
            "/:handclap",
            "/:&-(",
            "/:B-)",
            "/::-O",
            "/:>-|",
            "/:P-(",
            "/::'|",
            "/:X-)",
            "/::*",
            "/:8*",
            "/:oh",
            "/:peep",
            "/:chigua",
            "/:speechless",
            "/:puzzled",
            "/:smugshrug",
            "/:jealous",
            "/:anger",
            "/:wws",
            "/:busy",
            "/:darkcircle",
            "/:bald",
            "/:please",
            "/:gangster",
            "/:hug",
            "/:raise",
            "/:strong",
            "/:weak",
            "/:share",
            "/:v",
            "/:@)",
            "/:jj",
            "/:@@",
            "/:bad",
            "/:lvu",
            "/:no",
            "/:ok",
            "/:bixin",
            "/:flower",
            "/:rose",
            "/:fade",
            "/:showlove",
            "/:heart",
            "/:break",
            "/:coffee",
            "/:milktea",
            "/:coke",
            "/:beer",
            "/:<W>",
            "/:cake",
            "/:pinkcake",
            "/:celebrate",
            "/:gift",
            "/:firecracker",
            "/:hongbao",
            "/:broadcast",
            "/:li",
            "/:bome",
            "/:footb",
            "/:basketb",
            "/:oo",
            "/:doge",
            "/:pig",
            "/:ladybug",
            "/:moon",
            "/:sun",
            "/::+",
            "/:,@-D",
            "/::!",
            "/::,@",
            "/::8",
            "/:!!!",
            "/:xx",
            "/:wipe",
            "/:<@",
            "/:@>",
            "/:@x",
            "/:eat",
            "/:kn",
            "/:shit",
            "/:love",
            "/:<L>",
            "/:jump",
            "/:shake",
            "/:<O>",
            "/:circle",
            "/:kotow",
            "/:turn",
            "/:skip",
            "/:oY",
            "/:#-0",
            "/:hiphot",
            "/:kiss",
            "/:<&",
            "/:&>",
            "/:pd",
            "/:awkward",
            "/:adorable",
            "/:spurting",
            "/:suprise",
            "/:afflatus",
            "/:thanks",
            "/:helpless"};
    /**
     * 144 resources in the same order as the first 144 codes of expressionTexts; the static block
     * reads exactly that many.
     */
    public final static Integer[] expressionResIds = new Integer[]{
            R.drawable.expression_facepalm,
            R.drawable.expression_laughandcry,
            R.drawable.expression_happy,
            R.drawable.expression_awesome,
            R.drawable.expression_yeah,
            R.drawable.expression_congratulations,
            R.drawable.expression_cheers,
            R.drawable.expression_pushglasses,
            R.drawable.expression_what,
            R.drawable.expression_roger,
            R.drawable.expression_salute,
            R.drawable.expression_drinkcola,
            R.drawable.expression_shoot,
            R.drawable.expression_cooldog,
            R.drawable.expression_colon_close_paren,
            R.drawable.expression_colon_tilde,
            R.drawable.expression_colon_upper_b,
            R.drawable.expression_colon_pipe,
            R.drawable.expression_eight_dash_close_paren,
            R.drawable.expression_colon_less_than,
            R.drawable.expression_colon_dollar,
            R.drawable.expression_colon_upper_x,
            R.drawable.expression_colon_upper_z,
            R.drawable.expression_colon_quote_open_paren,
            R.drawable.expression_colon_dash_pipe,
            R.drawable.expression_colon_at,
            R.drawable.expression_colon_upper_p,
            R.drawable.expression_colon_upper_d,
            R.drawable.expression_colon_upper_o,
            R.drawable.expression_colon_open_paren,
            R.drawable.expression_dash_dash_b,
            R.drawable.expression_colon_upper_q,
            R.drawable.expression_colon_upper_t,
            R.drawable.expression_comma_at_upper_p,
            R.drawable.expression_colon_lower_d,
            R.drawable.expression_comma_at_lower_o,
            R.drawable.expression_colon_lower_g,
            R.drawable.expression_pipe_dash_close_paren,
            R.drawable.expression_colon_upper_l,
            R.drawable.expression_colon_greater_than,
            R.drawable.expression_comma_at_lower_f,
            R.drawable.expression_colon_dash_upper_s,
            R.drawable.expression_question_mark,
            R.drawable.expression_comma_at_lower_x,
            R.drawable.expression_comma_at_at,
            R.drawable.expression_comma_at_exclamation,
            R.drawable.expression_bye,
            R.drawable.expression_dig,
            R.drawable.expression_handclap,
            R.drawable.expression_ampersand_dash_open_paren,
            R.drawable.expression_upper_b_dash_close_paren,
            R.drawable.expression_colon_dash_upper_o,
            R.drawable.expression_greater_than_dash_pipe,
            R.drawable.expression_upper_p_dash_open_paren,
            R.drawable.expression_colon_quote_pipe,
            R.drawable.expression_upper_x_dash_close_paren,
            R.drawable.expression_colon_asterisk,
            R.drawable.expression_eight_asterisk,
            R.drawable.expression_oh,
            R.drawable.expression_peep,
            R.drawable.expression_chigua,
            R.drawable.expression_speechless,
            R.drawable.expression_puzzled,
            R.drawable.expression_smugshrug,
            R.drawable.expression_jealous,
            R.drawable.expression_anger,
            R.drawable.expression_wws,
            R.drawable.expression_busy,
            R.drawable.expression_darkcircle,
            R.drawable.expression_bald,
            R.drawable.expression_please,
            R.drawable.expression_gangster,
            R.drawable.expression_hug,
            R.drawable.expression_raise,
            R.drawable.expression_strong,
            R.drawable.expression_weak,
            R.drawable.expression_share,
            R.drawable.expression_v,
            R.drawable.expression_at_close_paren,
            R.drawable.expression_jj,
            R.drawable.expression_at_at,
            R.drawable.expression_bad,
            R.drawable.expression_lvu,
            R.drawable.expression_no,
            R.drawable.expression_ok,
            R.drawable.expression_bixin,
            R.drawable.expression_flower,
            R.drawable.expression_rose,
            R.drawable.expression_fade,
            R.drawable.expression_showlove,
            R.drawable.expression_heart,
            R.drawable.expression_break,
            R.drawable.expression_coffee,
            R.drawable.expression_milktea,
            R.drawable.expression_coke,
            R.drawable.expression_beer,
            R.drawable.expression_angle_w,
            R.drawable.expression_cake,
            R.drawable.expression_pinkcake,
            R.drawable.expression_celebrate,
            R.drawable.expression_gift,
            R.drawable.expression_firecracker,
            R.drawable.expression_hongbao,
            R.drawable.expression_broadcast,
            R.drawable.expression_li,
            R.drawable.expression_bome,
            R.drawable.expression_footb,
            R.drawable.expression_basketb,
            R.drawable.expression_oo,
            R.drawable.expression_doge,
            R.drawable.expression_pig,
            R.drawable.expression_ladybug,
            R.drawable.expression_moon,
            R.drawable.expression_sun,
            R.drawable.expression_colon_plus,
            R.drawable.expression_comma_at_dash_upper_d,
            R.drawable.expression_colon_exclamation,
            R.drawable.expression_colon_comma_at,
            R.drawable.expression_colon_eight,
            R.drawable.expression_triple_exclamation,
            R.drawable.expression_xx,
            R.drawable.expression_wipe,
            R.drawable.expression_less_than_at,
            R.drawable.expression_at_greater_than,
            R.drawable.expression_at_lower_x,
            R.drawable.expression_eat,
            R.drawable.expression_kn,
            R.drawable.expression_shit,
            R.drawable.expression_love,
            R.drawable.expression_angle_l,
            R.drawable.expression_jump,
            R.drawable.expression_shake,
            R.drawable.expression_angle_o,
            R.drawable.expression_circle,
            R.drawable.expression_kotow,
            R.drawable.expression_turn,
            R.drawable.expression_skip,
            R.drawable.expression_oy,
            R.drawable.expression_hash_dash_zero,
            R.drawable.expression_hiphot,
            R.drawable.expression_kiss,
            R.drawable.expression_less_than_ampersand,
            R.drawable.expression_ampersand_greater_than,
            R.drawable.expression_pd
    };

    // true for characters that XML does not allow, except '\0'
    public static boolean isInvalidXmlChar(char value) {
        // A char tops out at 0xFFFF, so the last clause holds for every char. The result is true
        // for 0x01–0x08, 0x0B, 0x0C, 0x0E–0x1F, each surrogate unit 0xD800–0xDFFF, and
        // 0xFFFE–0xFFFF. For example, 0x0B → true, 'A' → false, 0x09 → false.
        return value != 0x00
                && value != 0x09
                && value != 0x0A
                && value != 0x0D
                && (value < 0x20 || value > 0xD7FF)
                && (value < 0xE000 || value > 0xFFFD)
                && (value < 0x10000 || value > 0x10FFFF);
    }

    public static boolean containsExpression(CharSequence text) {
        // Checks the 144-entry map, so the seven codes after index 143 return false here even
        // though getExpressionIndex finds them.
        return expressionToIndex.containsKey(text);
    }


    static {
        // Static blocks run in textual order, so this one sees expressionTexts and
        // expressionResIds already built; moving it above them would fail with null arrays.
        int index = 0;
        for (; index < expressionTexts.length; index++)
            expressionToIndexAll.put(expressionTexts[index], index);

        // Bounded by expressionCountAll rather than expressionTexts.length, because
        // expressionResIds ends at index 143.
        for (index = 0; index < expressionCountAll; ++index) {
            expressionToIndex.put(expressionTexts[index], index);


            // Only the first 114 codes get an ExpressInfo; indices 114–143 get drawables and map
            // entries only.
            if (index < expressionCount) {
                expressInfos[index] = new ExpressInfo(index,
                        expressionTexts[index], expressionResIds[index]);
            }

            expressionDrawables[index] = ResourceUtils.getDrawable(expressionResIds[index]);
            // The tinted copy is built from a bitmap, so it is a separate object from the plain
            // drawable and tinting it leaves the plain cache unchanged.
            expressionDrawablesTinted[index] = new BitmapDrawable(ResourceUtils.getBitmap(expressionResIds[index]));
            // SRC_ATOP paints the white at alpha 100 only over the image's opaque pixels,
            // lightening them while transparent areas stay transparent.
            expressionDrawablesTinted[index].setColorFilter(Color.argb(100, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
