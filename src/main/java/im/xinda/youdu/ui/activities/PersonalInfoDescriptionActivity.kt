/*
 * Shows a screen whose body is a ComposeView filled with PersonalInfoDescriptionComposable
 * content, under a titled toolbar with a back icon, opened through the companion start helper.
 */
package im.xinda.youdu.ui.activities

import android.content.Context
import android.content.Intent
import androidx.compose.ui.platform.ComposeView
import compose.PersonalInfoDescriptionComposable
import im.xinda.youdu.R.id as Ids
import im.xinda.youdu.R.layout as Layouts
import im.xinda.youdu.R.string as Strings

class PersonalInfoDescriptionActivity : BaseActivity() {

    /**
     * This is assigned in findViewsId, so findViewsId must run before loadDataAndBindListeners, or
     * reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var composeView: ComposeView

    override fun getContentViewId(): Int {
        return Layouts.activitypersonalinfodescription
    }

    override fun findViewsId() {
        composeView = findViewById(Ids.composeView)
    }

    /**
     * A null setting skips both assignments without error.
     */
    override fun initSetting(setting: ToolbarConfig?) {
        setting?.title = getString(Strings.personalInfoDescription)
        setting?.navigationIcon = NavigationIcon.BACK
    }

    override fun initSecondaryIfOvermuch() {
    }

    override fun loadDataAndBindListeners() {
        composeView.setContent(PersonalInfoDescriptionComposable.content())
    }

    /**
     * Returns false for every intent, null included.
     */
    override fun handleIntent(intent: Intent?): Boolean {
        return false
    }

    companion object {
        /**
         * The intent carries no extras or flags.
         */
        fun start(context: Context) {
            val i = Intent(context, PersonalInfoDescriptionActivity::class.java)
            context.startActivity(i)
        }
    }
}
