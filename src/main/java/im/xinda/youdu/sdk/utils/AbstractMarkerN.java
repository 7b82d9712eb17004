package im.xinda.youdu.sdk.utils;

/**
 * 内容：抽象标记类N。
 */
public abstract class AbstractMarkerN
{

}
