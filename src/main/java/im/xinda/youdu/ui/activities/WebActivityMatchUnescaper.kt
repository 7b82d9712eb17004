/*
 * Used as a regex replacement transform, it turns the hex code in group 1 into one character. For
 * example, "41" gives 65, which is "A".
 */
package im.xinda.youdu.ui.activities

import kotlin.text.MatchResult

// 把匹配结果第一个分组中的十六进制码转换为对应字符
internal object WebActivityMatchUnescaper : (MatchResult) -> CharSequence {
    override fun invoke(matchResult: MatchResult): CharSequence {
        val hex = matchResult.groupValues[1]
        val code = hex.toInt(16)
        return code.toChar().toString()
    }
}
