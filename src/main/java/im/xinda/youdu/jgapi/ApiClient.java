package im.xinda.youdu.jgapi;

/**
 * 客户端相关信息
 */
@SuppressWarnings("all")
public abstract class ApiClient {
    /**
     * 版本名
     */
    public abstract String Version();

    /**
     * 版本号
     */
    public abstract int VersionNumber();

    /**
     * 标签
     */
    public abstract String LabelName();

    /**
     * 操作系统版本号
     */
    public abstract String OsVersion();

    /**
     * 设备类型
     */
    public abstract int DeviceType();

    /**
     * 设备名称
     */
    public abstract String DeviceName();

    /**
     * 设备ID
     */
    public abstract String DeviceId();

    /**
     * MAC地址
     */
    public abstract String MACAddress();

    /**
     * 本地语言Id： "0409"
     */
    public abstract String Lcid();
}
