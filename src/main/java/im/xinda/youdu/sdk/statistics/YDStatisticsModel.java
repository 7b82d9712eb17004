/*
 * Holds the lazily created statistics singleton and the login-type codes passed to onLoginStart,
 * which the default model reports as the "type" field.
 */
package im.xinda.youdu.sdk.statistics;

/**
 * 统计功能基类，这个类只负责暴露统计上报的接口，并不处理统计信息
 */
public abstract class YDStatisticsModel
{
    private static DefaultStatisticsModel statisticsModel;
    public static final int kAccountPassword = 0x01;
    public static final int kAccountPasswordSms = 0x02;
    public static final int kMobileSmsPassword = 0x03;
    public static final int kMobileSms = 0x04;
    public static final int kRelogin = 0x05;
    public static final int kReverseLogin = 0x06;


    /**
     * Creates the DefaultStatisticsModel on the first call and returns the same object afterwards.
     */
    public static YDStatisticsModel getInstance()
    {
        if (statisticsModel == null) {
            statisticsModel = new DefaultStatisticsModel();
        }
        return statisticsModel;
    }

    public abstract void onLoginStart(int loginType);

    public abstract void onLoginEnd(int errorCode);
}
