package im.xinda.youdu.sdk.utils

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

/**
 * Pinyin forms of names, for sorting and searching them.
 */
object HttpRequestHelper {
    /**
     * Each Chinese character becomes its first reading, lowercase and without tone; other
     * characters stay as they are. Null for null text.
     */
    @JvmStatic
    fun toPinyin(text: String?): String? {
        if (text == null) return null
        val format = HanyuPinyinOutputFormat().apply {
            caseType = HanyuPinyinCaseType.LOWERCASE
            toneType = HanyuPinyinToneType.WITHOUT_TONE
        }
        val builder = StringBuilder()
        text.forEach { char ->
            val readings = if (Character.isIdeographic(char.code)) PinyinHelper.toHanyuPinyinStringArray(char, format) else null
            if (readings.isNullOrEmpty()) builder.append(char) else builder.append(readings[0])
        }
        return builder.toString()
    }

    /**
     * The value a search hit sorts by: the pinyin of the name.
     */
    @JvmStatic
    fun toSearchValue(name: String?): String = toPinyin(name) ?: ""
}
