package app.textutil

object DigitFinder {
    /**
     * 把文本中第一个符合位数的数字提取出来
     */
    fun findDigits(message: String, digitOfDays: Int): String? {
        // \d{n} matches n digits anywhere, so a longer run yields only its first n digits.
        val regex = "\\d{$digitOfDays}".toRegex()
        return regex.find(message)?.value
    }
}
