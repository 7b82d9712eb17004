package im.xinda.youdu.sdk.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Cuts a text into one segment per character: a Chinese character (type 2) with its first
 * reading as lowercase pinyin without tone, any other character (type 1) as it is.
 */
public class PinyinSplitter {
    private static final PinyinSplitter instance = new PinyinSplitter();

    public static class PinyinSegment {
        public final int type;
        public final String text;
        public final String pinyin;

        PinyinSegment(int type, String text, String pinyin) {
            this.type = type;
            this.text = text;
            this.pinyin = pinyin;
        }
    }

    public static PinyinSplitter getInstance() {
        return instance;
    }

    public ArrayList<PinyinSegment> split(String text) throws BadHanyuPinyinOutputFormatCombination {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        ArrayList<PinyinSegment> segments = new ArrayList<>(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = Character.isIdeographic(c) ? PinyinHelper.toHanyuPinyinStringArray(c, format) : null;
            if (readings != null && readings.length > 0) {
                segments.add(new PinyinSegment(2, String.valueOf(c), readings[0]));
            } else {
                segments.add(new PinyinSegment(1, String.valueOf(c), null));
            }
        }
        return segments;
    }
}
