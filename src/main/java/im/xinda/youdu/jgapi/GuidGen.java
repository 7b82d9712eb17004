package im.xinda.youdu.jgapi;

/**
 * Guid生成器，由PlatformApi交给核心；Java侧不调用它的成员
 */
public abstract class GuidGen {
}
