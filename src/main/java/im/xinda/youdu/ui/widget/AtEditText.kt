/*
 * An EditText that keeps a list of mention ranges (atMsgInfos, each a start and a count) in step
 * with the user's edits. A text watcher sends each user change to onTextDeleted and then
 * onTextInserted. Deleting into any mention removes that whole mention's text and entry, and
 * inserting shifts or drops entries. Pasted text with "@" or "/:" is rewritten so that expressions
 * become spans. While isCodeChanging is true, the watcher ignores changes, which lets the class
 * edit its own text without reentering.
 */
package im.xinda.youdu.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Pair
import androidx.appcompat.widget.AppCompatEditText
import im.xinda.youdu.sdk.item.AtMsgInfo
import im.xinda.youdu.sdk.utils.ExpressionUtils
import im.xinda.youdu.sdk.utils.SpannableStringParser
import java.util.Collections
import kotlin.math.max
import kotlin.math.min

class AtEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    init {
        addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (isCodeChanging) {
                    return
                }
                // In a replacement, both before and count are positive, so the deletion is handled
                // before the insertion.
                if (before > 0) {
                    onTextDeleted(start, before)
                }
                if (count > 0) {
                    onTextInserted(start, count)
                }
            }

        })
    }

    /* 关键词集合 */
    val atMsgInfos = ArrayList<AtMsgInfo>()

    private var isCodeChanging = false

    private var skipAtParse = false

    private var lastSelection = -1

    /**
     * This returns the inclusive start and end of each removed mention. For example, with a
     * mention at 5..9 and a deletion at start 3 with count 4, the deleted span is 3..6; 6 lies in
     * 5..9, so the mention is dropped. The i-- after removeAt keeps the index on the element that
     * slid into place.
     */
    private fun removeAtRanges(start: Int, count: Int): ArrayList<Pair<Int, Int>> {
        val atDeletedMsgInfos = ArrayList<Pair<Int, Int>>()
        var i = 0
        while (i < atMsgInfos.size) {
            val s = atMsgInfos[i].start
            val e = atMsgInfos[i].start + atMsgInfos[i].count - 1
            val dStart = start
            val dEnd = start + count - 1
            if (dStart in s..e || dEnd in s..e || (dStart < s && dEnd > e)) {
                //删除区域有交集
                atMsgInfos.removeAt(i)
                i--
                atDeletedMsgInfos.add(Pair(s, e))
            }
            i++
        }
        return atDeletedMsgInfos
    }

    /**
     * 展开文本中的所有@和表情
     */
    private fun expandExpressions(str: String, offset: Int) {

        if (str.contains("@") || str.contains("/:")) {
            //@或者表情的处理
            val parser = SpannableStringParser()
            // This tracks where unparsed text begins, relative to str, and each found expression
            // moves it past the match.
            var start = 0
            parser.parse(str, object : SpannableStringParser.OnExpression {
                override fun getDisplayText(index: Int, key: String?, type: Int): String {
                    return str
                }

                override fun onExpressionFound(index: Int, res: String?, type: Int) {
                    if (index > start) {
                        // The stretch before the match is rewritten from the plain String copy.
                        editableText.replace(offset + start, offset + index, str.substring(start, index))
                    }
                    start = index + res!!.length
                    editableText.replace(offset + index, offset + start, ExpressionUtils.getExpressionSpannable(context, type))
                }
            })
            if (start < str.length) {
                //后面的部分没有经过 onExpression
                editableText.replace(offset + start, offset + str.length, str.substring(start, str.length))
            }
        }
    }

    private fun onTextInserted(start: Int, count: Int): Boolean {
        isCodeChanging = true
        // An insertion strictly inside a mention untracks it but leaves its characters in place.
        // An insertion exactly at a mention's start only shifts it: a mention at 5 becomes 7 after
        // two characters are inserted at 5.
        atMsgInfos.removeAll { start > it.start && start < it.start + it.count }
        (0 until atMsgInfos.size).forEachIndexed { i, it ->
            if (atMsgInfos[i].start >= start)
                atMsgInfos[i].start += count
        }
        // Single typed characters skip the expression pass, which only runs for multi-character
        // inserts such as pastes.
        if (!skipAtParse && count > 1) {
            //处理@和表情
            val inStr = this.text?.subSequence(start, start + count).toString()
            expandExpressions(inStr, start)
        }
        setSelection(start + count)
        isCodeChanging = false
        return true
    }

    private fun onTextDeleted(start: Int, count: Int) {
        val atDeletedMsgInfos = removeAtRanges(start, count)
        var nStart = start
        var nCount = count
        if (atDeletedMsgInfos.isNotEmpty()) {
            //有at部分的删除
            isCodeChanging = true
            Collections.sort(atDeletedMsgInfos) { pair, pair1 -> pair.first - pair1.first }
            //多个@都删除
            nStart = min(start, atDeletedMsgInfos[0].first)
            val end = atDeletedMsgInfos[atDeletedMsgInfos.size - 1].second + 1
            nCount = max(start + count, end) - nStart
            getEditableText().delete(nStart, nStart + nCount - count)
            setSelection(nStart)
            isCodeChanging = false
        }
        (0 until atMsgInfos.size).forEachIndexed { i, it ->
            //在删除和修改之后，后面的关键词顺延
            if (atMsgInfos[i].start > nStart)
                // A mention at 12 moves to 7 in the example above, since five characters went in
                // total.
                atMsgInfos[i].start -= nCount
        }
    }

    /**
     * While this is true, outside edits neither shift nor drop atMsgInfos entries, so the caller
     * must keep the list right itself.
     */
    fun setCodeChangeEdittext(isChanging: Boolean) {
        isCodeChanging = isChanging
    }

    fun isCodeChanging(): Boolean = isCodeChanging

}
