/*
 * Lets the user type a place name in a toolbar SearchView and asks the AMap input-tips service for
 * matching places, using a city from the launching intent. Submitting clears focus, which hides
 * the keyboard, and calls searchTips. searchTips keeps the query so a rebuilt menu can show it
 * again, then sends an asynchronous request whose results onInputTipsResult only logs.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.text.Selection
import android.view.Menu
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.utils.ChatViewUtils
import im.xinda.youdu.sdk.utils.DisplayUtils
import k3.R

class MapSearchActivity : BaseActivity() {

    private var city: String? = null
    private var searchView: SearchView? = null
    private var keyword = ""


    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.title = getString(R.string.location)
        setting.navigationIcon = BaseActivity.NavigationIcon.BACK
    }

    override fun findViewsId() {

    }

    override fun getContentViewId(): Int  = R.layout.activity_map_search

    override fun initSecondaryIfOvermuch() {

    }

    override fun loadDataAndBindListeners() {

    }

    /**
     * Returns false once a city extra is stored, and true when the intent is null or has no city.
     */
    override fun handleIntent(intent: Intent?): Boolean {
        if (intent != null) {
            intent.getStringExtra("city")?.let { city = it; return false }
        }
        return true;
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.map_search, menu)
        val searchItem = menu.findItem(R.id.search)
        val searchView = searchItem.actionView as SearchView
        searchView.isIconified = false
        ChatViewUtils.styleSearchView(this, searchView)
        // This local is the SearchView's text field and shadows the keyword property, which holds
        // the last submitted query.
        val keyword = searchView.findViewById<AutoCompleteTextView>(R.id.search_src_text)
        val clear = searchView.findViewById<ImageView>(R.id.search_close_btn)
        keyword.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onSearchFocusChanged(v, hasFocus) }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                clear.visibility = if (newText.isNotEmpty()) View.VISIBLE else View.GONE
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                searchView.clearFocus()
                searchTips(query)
                return true
            }
        })
        clear.visibility = View.GONE
        clear.setOnClickListener { v -> onClearClicked(keyword, v) }
        this.searchView = searchView
        // A query submitted before the menu was rebuilt is put back with the cursor after its last
        // character.
        if (this.keyword.length > 0) {
            searchView.clearFocus()
            keyword.setText(this.keyword)
            Selection.setSelection(keyword.text, this.keyword.length)
        }
        return super.onCreateOptionsMenu(menu)
    }

    private fun onSearchFocusChanged(v: View, hasFocus: Boolean) {
        if (!hasFocus) DisplayUtils.hideKeyboard(this, v)
    }

    /**
     * Emptying the field fires onQueryTextChange, which hides the clear button again.
     */
    private fun onClearClicked(keyword: AutoCompleteTextView, v: View?) {
        val s = keyword.text
        if (s.isNotEmpty()) {
            keyword.setText("")
        }
    }

    fun searchTips(keyword: String) {
        this.keyword = keyword
        // The keyword is stored before this check, so an empty submit also clears what a rebuilt
        // menu restores.
        if (keyword.isNullOrEmpty()) return
        val inputquery = InputtipsQuery(keyword, city)
        inputquery.cityLimit = false
        val inputTips = Inputtips(this, inputquery)
        inputTips.setInputtipsListener { tipList, rCode -> onInputTipsResult(tipList, rCode)}
        inputTips.requestInputtipsAsyn()
    }

    private fun onInputTipsResult(tipList: List<Tip>?, rCode: Int) {
        // Tips are logged only for result code 1000; other codes are ignored.
        if (rCode == 1000) {
            tipList?.forEach{ it -> Logger.debug("it:$it") }
        }
    }
}
