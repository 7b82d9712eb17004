/*
 * Records where a search match lies in content and orders results by match type, then by recency
 * for Time matches, then by length, position and pinyin.
 */
package im.xinda.youdu.sdk.item

class MatchResultInfo(
    var matchType: Type,
    var content: String,
    var matchIndex: Int = 0,
    var matchLen: Int = 0,
    var pinyin: String
) : Comparable<MatchResultInfo> {
    var isMatchInTitle = false

    enum class Type {
        Time, Mobile, Phone, Account, Content, ShortPinyin, Pinyin, Member
    }

    var time: Long = 0

    fun getKey(): String {
        // Throws if matchIndex plus matchLen exceeds content's length; for example "abcde" with
        // index 1 and length 2 gives "bc".
        return content.substring(matchIndex, matchIndex + matchLen)
    }

    override fun compareTo(other: MatchResultInfo): Int {
        var res = matchType.compareTo(other.matchType)
        if (res != 0) {
            return res
        }
        if (matchType == Type.Time && time != other.time) {
            // The operands are reversed so that a larger time sorts first.
            return other.time.compareTo(time)
        }
        // The subtraction is reversed so longer matches sort first: lengths 3 against 5 give 2, so
        // the length-5 match comes first.
        res = other.matchLen - matchLen
        if (res != 0) {
            return res
        }
        res = matchIndex - other.matchIndex
        return if (res != 0) {
            res
        } else pinyin.compareTo(other.pinyin)
    }
}
