/*
 * Sets up crash reporting through one shared instance. onInit runs at most once: it raises the
 * InitDepthTracker depth, starts a CrashManager's handler, reporter, records, monitor and first
 * check, and registers for connectivity changes. onStrategyUpdate later passes each new
 * StrategyBean to the same manager's handler, reporter and monitor.
 */
package crash;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.common.strategy.StrategyBean;
import com.tencent.bugly.proguard.aq;

import crashcore.AppInfo;
import crashcore.BaseModule;
import crashcore.CrashEnvironment;
import crashcore.CrashManager;
import crashcore.InitDepthTracker;
import crashcore.ModuleLog;
import crashcore.ProcessUtils;

/**
 * 维护Crash功能模块
 */
public class CrashModule extends BaseModule {

	private static int initDepth;
	private static CrashModule instance = new CrashModule();
	private boolean initialized = false;

	public static CrashModule getInstance(){
		instance.moduleId = 1004;
		return instance;
	}
	
	@Override
	public String[] getModuleNames() {
		return new String[]{"t_cr"};
	}
	
	@Override
	public synchronized void onInit(final Context context, boolean isServer,CrashSupport support) {

		// A null context returns before initialized is set, so a later call with a context can
		// still initialize. Because the method is synchronized, concurrent calls also end here
		// once the flag is set.
		if (context == null || initialized){
            return;
        }
		ModuleLog.info("Initializing crash module.");

		// The depth goes from 0 to 1 here and back down as the last step of onInit.
		InitDepthTracker.getInstance().setInitDepth(++initDepth);

        initialized = true;

		CrashReport.c(context);
		prepareEnvironment(context,support);

		CrashManager java = CrashManager.init(context,isServer,null);
		java.handler.register();
		java.reporter.prepare();
		// onMainProcess runs only when this process's name equals the app's package name.
		if (AppInfo.getInstance().packageName.equals(ProcessUtils.getProcessName(java.context))) {
			java.reporter.onMainProcess();
		}
		java.prepareRecords();
		java.startMonitor();
		java.scheduleCheck(0L);
		java.reporter.start();
		CrashEnvironment.init(context);
		aq connectivityReceiver = aq.b();
		connectivityReceiver.d("android.net.conn.CONNECTIVITY_CHANGE");
		connectivityReceiver.c(context);

		InitDepthTracker.getInstance().setInitDepth(--initDepth);
	}

	@Override
	public void onStrategyUpdate(StrategyBean paramStrategyBean) {

		if(paramStrategyBean==null)
			return;

		CrashManager java = CrashManager.getInstance();
		if (java != null) {
			java.handler.onStrategyUpdate(paramStrategyBean);
			java.reporter.onStrategyUpdate(paramStrategyBean);
			java.monitor.refresh();
		}
	}

	private synchronized void prepareEnvironment(Context context, CrashSupport support) {
	}
}
