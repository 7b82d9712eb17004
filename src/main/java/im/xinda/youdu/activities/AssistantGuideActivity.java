/*
 * WebActivity variant that sets its own tag and a back-arrow toolbar title, then lets the parent
 * finish toolbar setup.
 */
package im.xinda.youdu.activities;

import im.xinda.youdu.utils.BaseActivity.NavigationIcon;

public class AssistantGuideActivity extends WebActivity
{

    @Override
    public String getTag()
    {
        return "AssistantGuideActivity";
    }

    @Override
    public void setToolbar() {
        setToolbar("使用指南", NavigationIcon.BACK);
        super.setToolbar();
    }
}
