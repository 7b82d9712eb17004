package im.xinda.youdu.jgapi;

/**
 * 平台相关接口，由Java侧实现并交给Api.CreateApi
 */
public abstract class PlatformApi {
    public abstract ApiClient GetApiClient();

    public abstract String GetCachePath();

    public abstract String GetCertPath();

    public abstract GuidGen GetGuidGen();

    public abstract LogQueue GetLogQueue();

    public abstract MainLoop GetMainLoop();

    public abstract String GetRootPath();

    public abstract SerialTaskQueue GetSerialTaskQueue(String queueName);

    public abstract TaskQueue GetTaskQueue();

    public abstract ThreadFactory GetThreadFactory();

    public abstract String GetIPAddress(String host);
}
