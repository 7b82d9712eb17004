/*
 * Turns a string into every spelling you can make by picking one lowercase, toneless pinyin
 * reading per ideographic character, or only its first letter. Other characters stay as they are.
 * Both public functions build one option list per character and hand the lists to a recursive
 * Cartesian product.
 */
package im.xinda.youdu.sdk.utils

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

object PinyinUtils {
    private fun Char.isChinese() = Character.isIdeographic(this.code)

    /**
     * results only grows, so each instance serves one build call; that is why cartesianProduct
     * creates a new one every time.
     */
    private class CartesianProduct {
        private val results = ArrayList<String>()

        // i is the list being appended and j is the option picked from it. For [[a,b],[c]] this
        // yields "ac" and "bc". Any empty list yields no strings, and an empty array yields an
        // empty result.
        private fun expand(lists: Array<out List<String>>, i: Int, j: Int, builder: String) {
            val start = try {
                lists[i][j]
            } catch (_: IndexOutOfBoundsException) {
                null
            }
            val newBuilder = if (start != null) {
                builder + start
            } else {
                null
            }
            // If a next list exists, recurse into each of its options; otherwise the string is
            // complete.
            if (i + 1 <= lists.lastIndex) {
                lists[i + 1].forEachIndexed { index, _ ->
                    expand(lists, i + 1, index, newBuilder ?: "")
                }
            } else if (newBuilder != null) {
                results.add(newBuilder)
            }
        }

        fun build(lists: Array<out List<String>>): List<String> {
            // Starting at -1 makes the array lookup throw, so start is null and the walk begins
            // with an empty string before the first list.
            expand(lists, -1, -1, "")
            return results
        }
    }

    fun cartesianProduct(arrays: Array<out List<String>>): List<String> {
        return CartesianProduct().build(arrays)
    }

    fun getPinyinCombinations(chineseStr: String): List<String> {
        val pyArrays = Array(chineseStr.length) {
            mutableListOf<String>()
        }
        val defaultFormat = HanyuPinyinOutputFormat().apply {
            caseType = HanyuPinyinCaseType.LOWERCASE
            toneType = HanyuPinyinToneType.WITHOUT_TONE
        }
        var index = 0
        chineseStr.forEach { char ->
            if (char.isChinese()) {
                // If a character has no reading, the character itself becomes its only option, so
                // every list has at least one entry.
                PinyinHelper
                    .toHanyuPinyinStringArray(char, defaultFormat)
                    .takeUnless { it.isNullOrEmpty() }
                    ?.forEach { pyArrays[index].add(it) }
                    ?: pyArrays[index].add(char.toString())
            } else {
                pyArrays[index].add(char.toString())
            }
            index += 1
        }
        return cartesianProduct(pyArrays)
    }

    fun getPinyinVariants(chineseStr: String): List<String> {
        val pyArrays = Array(chineseStr.length) {
            mutableListOf<String>()
        }
        val defaultFormat = HanyuPinyinOutputFormat().apply {
            caseType = HanyuPinyinCaseType.LOWERCASE
            toneType = HanyuPinyinToneType.WITHOUT_TONE
        }
        var index = 0
        chineseStr.forEach { char ->
            if (char.isChinese()) {
                // only the first letter of each reading is kept
                pyArrays[index].addAll(
                    PinyinHelper.toHanyuPinyinStringArray(char, defaultFormat).takeUnless { it.isNullOrEmpty() }?.map { it.first().toString() }
                        ?: listOf(char.toString())
                )
            } else {
                pyArrays[index].add(char.toString())
            }
            index += 1
        }
        return cartesianProduct(pyArrays)
    }
}
