package im.xinda.youdu.sdk.utils;

import app.activity.ArrayIds;
import app.activity.DrawableIds;
import app.activity.StringIds;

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

/**
 * Maps expression text codes such as "/::)" to indexes, drawables and names. All tables are filled
 * once by the static block at the end of the class.
 */
public abstract class ExpressionUtils {

    /**
     * expressionToIndex holds only the first 144 texts. expressionToIndexAll holds every entry of
     * expressionTexts.
     */
    public static final HashMap expressionToIndex = new HashMap(576);
    public static final HashMap expressionToIndexAll = new HashMap(576);

    public static ImageSpan createIconSpan() {
        Drawable drawable = ResourceUtils.getDrawable(DrawableIds.suffixIcon);
        int size = DisplayUtils.dpToPx(YDApiClient.INSTANCE.getContext(), 15f);
        drawable.setBounds(0, 0, size, size);
        // Alignment 1 is ALIGN_BASELINE. The expression spans below use 0, ALIGN_BOTTOM.
        return new ImageSpan(drawable, 1);
    }

    public static SpannableStringBuilder createTextWithIcon(String text) {
        // The first space is a gap and the icon replaces the second. For "ab" the text becomes "ab
        // " and the span covers index 3.
        SpannableStringBuilder sb = new SpannableStringBuilder(text + "  ");
        ImageSpan iconSpan = createIconSpan();
        sb.setSpan(iconSpan, text.length() + 1, text.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * expressionResIds must hold at least expressionCountAll entries, because the static loop
     * indexes it up to 143.
     */
    private static final int expressionCount = 114;
    private static final int expressionCountAll = 144;
    public static final ExpressInfo[] expressInfos = new ExpressInfo[114];
    public final static Drawable[] expressionDrawables = new Drawable[144];
    public final static Drawable[] expressionDrawablesTinted = new Drawable[144];

    private static final int column = 23;

    public static SpannableString getExpressionSpannable(Context context, int index) {
        // Splits a flat index into row and column, and createExpressionSpannable joins them back.
        // For example, 50 gives row 2, column 4, and 2 * 23 + 4 = 50.
        return createExpressionSpannable(context, index / column, index % column);
    }

    public static SpannableString createExpressionSpannable(Context context, int i, int j) {
        int index = i * column + j;
        ImageSpan span = createExpressionIconSpan(context, index);
        // The span covers the whole text code, so copying the text yields the code.
        SpannableString spannableString = new SpannableString(expressionTexts[index]);
        spannableString.setSpan(span, 0, expressionTexts[index].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static ImageSpan createExpressionDrawableSpan(Context context, int index, float dpToPx) {
        // Uses a shared cached drawable. setBounds changes it for every span already built from
        // the same index.
        Drawable drawable = expressionDrawables[index];
        // Scales the given pixel size by 1.3 and truncates. For example, 100 gives 130.
        int size = (int) (dpToPx * 1.3f);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, 0);
    }

    public static ImageSpan createExpressionIconSpan(Context context, int index) {
        // Only indices below 144 have a drawable. Texts at 144 and above can be looked up but not
        // rendered.
        Drawable drawable = ResourceUtils.getDrawable(expressionResIds[index]);
        int size = DisplayUtils.dpToPx(context, 18f);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, 0);
    }

    public static ImageSpan createScaledExpressionSpan(Context context, int index, float dpToPx) {
        Drawable drawable = ResourceUtils.getDrawable(expressionResIds[index]);
        int px = (int) (dpToPx * 1.3f);
        drawable.setBounds(0, 0, px, px);
        return new ImageSpan(drawable, 0);
    }

    public static ImageSpan createTintedExpressionSpan(Context context, int index, float dpToPx) {
        Drawable drawable = expressionDrawablesTinted[index];
        int px = (int) (dpToPx * 1.3f);
        drawable.setBounds(0, 0, px, px);
        return new ImageSpan(drawable, 0);
    }

    public static SpannableStringBuilder createTextWithBothIcons(String text) {
        // Four spaces: the second icon sits at length+1 and the first at length+3. For "ab" the
        // spans cover indices 3 and 5.
        SpannableStringBuilder sb = new SpannableStringBuilder(text + "    ");
        ImageSpan iconSpan = createSecondIconSpan();
        sb.setSpan(iconSpan, text.length() + 1, text.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        iconSpan = createIconSpan();
        sb.setSpan(iconSpan, text.length() + 3, text.length() + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    public static ImageSpan createSecondIconSpan() {
        Drawable drawable = ResourceUtils.getDrawable(DrawableIds.secondSuffixIcon);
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
        // String keys only match a String. A SpannableString with the same characters returns -1.
        Integer value = (Integer) expressionToIndexAll.get(key);
        return value != null ? value : -1;
    }

    public static int findExpressionIndex(CharSequence key) {
        Integer value = (Integer) expressionToIndexAll.get(key);
        return value != null ? value : -1;
    }

    public static String getExpressionLabel(CharSequence expressionText) {
        return formatExpressionLabel(expressionText, findExpressionIndex(expressionText));
    }

    public static String formatExpressionLabel(CharSequence expressionText, int index) {
        // -1 shows the fallback label. Any other index must be valid for expressionNames.
        return String.format("[%s]", index == -1 ? ResourceUtils.getFormattedString(StringIds.expressionFallbackLabel) : expressionNames[index]);
    }

    /**
     * Loaded during class init. reloadNames re-reads the array so later labels use the new values.
     */
    private static String[] expressionNames = ResourceUtils.getStringArray2(ArrayIds.expressionNames);

    public static void reloadNames() {
        expressionNames = ResourceUtils.getStringArray2(ArrayIds.expressionNames);
    }

    /**
     * Order defines each expression's index and must match expressionResIds entry by entry. The
     * trailing entries past 144 have no drawable.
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
    public final static Integer[] expressionResIds = new Integer[]{
            DrawableIds.expressionFacepalm,
            DrawableIds.expressionLaughandcry,
            DrawableIds.expressionHappy,
            DrawableIds.expressionAwesome,
            DrawableIds.expressionYeah,
            DrawableIds.expressionCongratulations,
            DrawableIds.expressionCheers,
            DrawableIds.expressionPushglasses,
            DrawableIds.expressionWhat,
            DrawableIds.expressionRoger,
            DrawableIds.expressionSalute,
            DrawableIds.expressionDrinkcola,
            DrawableIds.expressionShoot,
            DrawableIds.expressionCooldog,
            DrawableIds.expressionColonCloseParen,
            DrawableIds.expressionColonTilde,
            DrawableIds.expressionColonUpperB,
            DrawableIds.expressionColonPipe,
            DrawableIds.expressionEightDashCloseParen,
            DrawableIds.expressionColonLessThan,
            DrawableIds.expressionColonDollar,
            DrawableIds.expressionColonUpperX,
            DrawableIds.expressionColonUpperZ,
            DrawableIds.expressionColonQuoteOpenParen,
            DrawableIds.expressionColonDashPipe,
            DrawableIds.expressionColonAt,
            DrawableIds.expressionColonUpperP,
            DrawableIds.expressionColonUpperD,
            DrawableIds.expressionColonUpperO,
            DrawableIds.expressionColonOpenParen,
            DrawableIds.expressionDashDashB,
            DrawableIds.expressionColonUpperQ,
            DrawableIds.expressionColonUpperT,
            DrawableIds.expressionCommaAtUpperP,
            DrawableIds.expressionColonLowerD,
            DrawableIds.expressionCommaAtLowerO,
            DrawableIds.expressionColonLowerG,
            DrawableIds.expressionPipeDashCloseParen,
            DrawableIds.expressionColonUpperL,
            DrawableIds.expressionColonGreaterThan,
            DrawableIds.expressionCommaAtLowerF,
            DrawableIds.expressionColonDashUpperS,
            DrawableIds.expressionQuestionMark,
            DrawableIds.expressionCommaAtLowerX,
            DrawableIds.expressionCommaAtAt,
            DrawableIds.expressionCommaAtExclamation,
            DrawableIds.expressionBye,
            DrawableIds.expressionDig,
            DrawableIds.expressionHandclap,
            DrawableIds.expressionAmpersandDashOpenParen,
            DrawableIds.expressionUpperBDashCloseParen,
            DrawableIds.expressionColonDashUpperO,
            DrawableIds.expressionGreaterThanDashPipe,
            DrawableIds.expressionUpperPDashOpenParen,
            DrawableIds.expressionColonQuotePipe,
            DrawableIds.expressionUpperXDashCloseParen,
            DrawableIds.expressionColonAsterisk,
            DrawableIds.expressionEightAsterisk,
            DrawableIds.expressionOh,
            DrawableIds.expressionPeep,
            DrawableIds.expressionChigua,
            DrawableIds.expressionSpeechless,
            DrawableIds.expressionPuzzled,
            DrawableIds.expressionSmugshrug,
            DrawableIds.expressionJealous,
            DrawableIds.expressionAnger,
            DrawableIds.expressionWws,
            DrawableIds.expressionBusy,
            DrawableIds.expressionDarkcircle,
            DrawableIds.expressionBald,
            DrawableIds.expressionPlease,
            DrawableIds.expressionGangster,
            DrawableIds.expressionHug,
            DrawableIds.expressionRaise,
            DrawableIds.expressionStrong,
            DrawableIds.expressionWeak,
            DrawableIds.expressionShare,
            DrawableIds.expressionV,
            DrawableIds.expressionAtCloseParen,
            DrawableIds.expressionJj,
            DrawableIds.expressionAtAt,
            DrawableIds.expressionBad,
            DrawableIds.expressionLvu,
            DrawableIds.expressionNo,
            DrawableIds.expressionOk,
            DrawableIds.expressionBixin,
            DrawableIds.expressionFlower,
            DrawableIds.expressionRose,
            DrawableIds.expressionFade,
            DrawableIds.expressionShowlove,
            DrawableIds.expressionHeart,
            DrawableIds.expressionBreak,
            DrawableIds.expressionCoffee,
            DrawableIds.expressionMilktea,
            DrawableIds.expressionCoke,
            DrawableIds.expressionBeer,
            DrawableIds.expressionAngleW,
            DrawableIds.expressionCake,
            DrawableIds.expressionPinkcake,
            DrawableIds.expressionCelebrate,
            DrawableIds.expressionGift,
            DrawableIds.expressionFirecracker,
            DrawableIds.expressionHongbao,
            DrawableIds.expressionBroadcast,
            DrawableIds.expressionLi,
            DrawableIds.expressionBome,
            DrawableIds.expressionFootb,
            DrawableIds.expressionBasketb,
            DrawableIds.expressionOo,
            DrawableIds.expressionDoge,
            DrawableIds.expressionPig,
            DrawableIds.expressionLadybug,
            DrawableIds.expressionMoon,
            DrawableIds.expressionSun,
            DrawableIds.expressionColonPlus,
            DrawableIds.expressionCommaAtDashUpperD,
            DrawableIds.expressionColonExclamation,
            DrawableIds.expressionColonCommaAt,
            DrawableIds.expressionColonEight,
            DrawableIds.expressionTripleExclamation,
            DrawableIds.expressionXx,
            DrawableIds.expressionWipe,
            DrawableIds.expressionLessThanAt,
            DrawableIds.expressionAtGreaterThan,
            DrawableIds.expressionAtLowerX,
            DrawableIds.expressionEat,
            DrawableIds.expressionKn,
            DrawableIds.expressionShit,
            DrawableIds.expressionLove,
            DrawableIds.expressionAngleL,
            DrawableIds.expressionJump,
            DrawableIds.expressionShake,
            DrawableIds.expressionAngleO,
            DrawableIds.expressionCircle,
            DrawableIds.expressionKotow,
            DrawableIds.expressionTurn,
            DrawableIds.expressionSkip,
            DrawableIds.expressionOY,
            DrawableIds.expressionHashDashZero,
            DrawableIds.expressionHiphot,
            DrawableIds.expressionKiss,
            DrawableIds.expressionLessThanAmpersand,
            DrawableIds.expressionAmpersandGreaterThan,
            DrawableIds.expressionPd
    };

    // true for characters that XML does not allow, except '\0'
    public static boolean isInvalidXmlChar(char value) {
        // Works on single UTF-16 units. Surrogate halves (0xD800-0xDFFF), 0xFFFE and 0xFFFF all
        // return true.
        return value != 0x00
                && value != 0x09
                && value != 0x0A
                && value != 0x0D
                && (value < 0x20 || value > 0xD7FF)
                && (value < 0xE000 || value > 0xFFFD)
                && (value < 0x10000 || value > 0x10FFFF);
    }

    public static boolean containsExpression(CharSequence text) {
        // Covers only the first 144 texts and, like the lookups above, matches String keys only.
        return expressionToIndex.containsKey(text);
    }


    static {
        // Must stay below expressionTexts and expressionResIds. Static initializers run in source
        // order, and this block reads both.
        int index = 0;
        for (; index < expressionTexts.length; index++)
            expressionToIndexAll.put(expressionTexts[index], index);

        for (index = 0; index < expressionCountAll; ++index) {
            expressionToIndex.put(expressionTexts[index], index);


            // Only the first 114 expressions get an ExpressInfo. The rest still get drawables.
            if (index < expressionCount) {
                expressInfos[index] = new ExpressInfo(index,
                        expressionTexts[index], expressionResIds[index]);
            }

            expressionDrawables[index] = ResourceUtils.getDrawable(expressionResIds[index]);
            expressionDrawablesTinted[index] = new BitmapDrawable(ResourceUtils.getBitmap2(expressionResIds[index]));
            // Paints white at alpha 100 over the image's opaque pixels only. SRC_ATOP leaves
            // transparent areas untouched.
            expressionDrawablesTinted[index].setColorFilter(Color.argb(100, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
