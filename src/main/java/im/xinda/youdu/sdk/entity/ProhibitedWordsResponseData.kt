/*
 * Groups words by category; the batch string, catalog list, categories and word lists are all
 * nullable.
 */
package im.xinda.youdu.sdk.entity

/**
 * @Explain 返回数据
 */
data class ProhibitedWordsResponseData(
        val catalogs: List<Catalog>? = null,
        val batch: String?
) {
    data class Catalog(val category: String? = null, val words: List<String>? = null)
}
