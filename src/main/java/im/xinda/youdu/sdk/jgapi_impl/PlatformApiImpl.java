/*
 * Supplies the native layer's platform services. Each getter returns an instance built once in the
 * constructor, so all callers share one main loop, task queue, log queue, id generator and client.
 * Serial queues are created on demand and cached by name. The root path is the app data directory,
 * the cache lives under external storage, and the cert getter copies the bundled certificate asset
 * into the root on every call.
 */
package im.xinda.youdu.sdk.jgapi_impl;

import android.content.res.AssetManager;

import im.xinda.youdu.jgapi.ApiClient;
import im.xinda.youdu.jgapi.GuidGen;
import im.xinda.youdu.jgapi.LogQueue;
import im.xinda.youdu.jgapi.MainLoop;
import im.xinda.youdu.jgapi.PlatformApi;
import im.xinda.youdu.jgapi.SerialTaskQueue;
import im.xinda.youdu.jgapi.TaskQueue;
import im.xinda.youdu.jgapi.ThreadFactory;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.PackageUtils;

import java.io.IOException;
import java.util.HashMap;

public class PlatformApiImpl extends PlatformApi {
	/**
	 * Relative to external storage; GetCachePath turns it into a full path.
	 */
	private static final String kDefaultCacheDir = "/" + FileUtils.ROOT_NAME + "/cache";
	private static final String kCertFileNameEncrypted = "ca-bundle_encrypted.crt";
	private static final String kCertFileName = "ca-bundle.crt";

	private final MainLoopImpl m_mainLoop;
	private final TaskQueueImpl m_taskQueue;
	private final LogQueueImpl m_logQueue;
	private final GuidGenImpl m_guidGen;
	private final ApiClientImpl m_apiClient;
	private final ThreadFactoryImpl m_threadFactory;
	/**
	 * Keyed by queue name. It gains one entry per distinct name, and nothing in this class removes
	 * entries.
	 */
	private final HashMap<String, SerialTaskQueueImpl> m_sertialTaskQueues;

	public PlatformApiImpl() {
		super();
		m_mainLoop = new MainLoopImpl();
		m_taskQueue = new TaskQueueImpl();
		m_logQueue = new LogQueueImpl();
		m_guidGen = new GuidGenImpl();
		m_apiClient = new ApiClientImpl();
		m_threadFactory = new ThreadFactoryImpl();
		m_sertialTaskQueues = new HashMap<>();
	}

	@Override
	public ApiClient GetApiClient() {
		return m_apiClient;
	}

	@Override
	public String GetCachePath() {
		String path = FileUtils.getFullPathUnderExternalStorage(kDefaultCacheDir);
		// A failed mkdirs is only logged. The path is returned anyway, so callers must cope with a
		// missing directory.
		if (!FileUtils.mkdirs(path)) {
			Logger.error("failed to mkdir: " + path + ".");
		}
		return path;
	}

	@Override
	public String GetCertPath() {
		FileUtils.combineFilePath(GetRootPath(), kCertFileNameEncrypted);
		String certPath = FileUtils.combineFilePath(GetRootPath(), kCertFileName);
		AssetManager manager = YDApiClient.INSTANCE.getContext().getAssets();
		try {
			// Copies the asset with the same file name into the root path. On IOException only an
			// error is logged and the path is still returned; the info line below records whether
			// the file exists.
			FileUtils.copy(manager.open(kCertFileName), certPath);
		} catch (IOException e) {
			Logger.error("failed to open cert file", e);
		}
		Logger.info("CertPath is " + certPath + " file exists :" + FileUtils.isFileExists(certPath));
		return certPath;
	}

	@Override
	public GuidGen GetGuidGen() {
		return m_guidGen;
	}

	@Override
	public LogQueue GetLogQueue() {
		return m_logQueue;
	}

	@Override
	public MainLoop GetMainLoop() {
		return m_mainLoop;
	}

	@Override
	public String GetRootPath() {
		return PackageUtils.getPackageDataDir(YDApiClient.INSTANCE.getContext());
	}

	@Override
	public SerialTaskQueue GetSerialTaskQueue(String queueName) {

		// A repeated name returns the cached queue, so all tasks posted under one name share one
		// serial executor. The first call for a name creates it.
		if (m_sertialTaskQueues.containsKey(queueName)) {
			return m_sertialTaskQueues.get(queueName);
		}

		SerialTaskQueueImpl serialTaskQueue = new SerialTaskQueueImpl(queueName);
		m_sertialTaskQueues.put(queueName, serialTaskQueue);
		return serialTaskQueue;
	}

	@Override
	public TaskQueue GetTaskQueue() {
		return m_taskQueue;
	}

	@Override
	public ThreadFactory GetThreadFactory() {
		return m_threadFactory;
	}

	@Override
	public String GetIPAddress(String host) {
		// Performs no lookup; the host string is returned unchanged.
		return host;
	}
}
