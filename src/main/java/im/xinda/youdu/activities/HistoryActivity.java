/*
 * A WebActivity with its own title, whose current web view gets a HistoryDownloadListener after
 * each URL load.
 */
package im.xinda.youdu.activities;

import im.xinda.youdu.utils.BaseActivity.NavigationIcon;

public class HistoryActivity extends WebActivity {

	@Override
	public void setToolbar() {
		setToolbar("历史版本", NavigationIcon.BACK);
		// The title is set first, then the base toolbar setup runs.
		super.setToolbar();
	}

	@Override
	public String getTag() {
		return "HistoryActivity";
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
		// Attached after every load, to whichever view getCurrentWebView returns.
		getCurrentWebView().setDownloadListener(new HistoryDownloadListener(this));

	}

}
