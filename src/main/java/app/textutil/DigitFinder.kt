package app.textutil

object DigitFinder {
    /**
     * 把文本中第一个符合位数的数字提取出来
     */
    fun findDigits(message: String, digitOfDays: Int): String? {
        // \d{n} bounded by non-digits matches only a run of exactly n digits.
        val regex = "(?<!\\d)\\d{$digitOfDays}(?!\\d)".toRegex()
        return regex.find(message)?.value
    }
}
