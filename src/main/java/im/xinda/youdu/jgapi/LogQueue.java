package im.xinda.youdu.jgapi;

/**
 * 日志队列，由PlatformApi交给核心；Java侧不调用它的成员
 */
public abstract class LogQueue {
}
