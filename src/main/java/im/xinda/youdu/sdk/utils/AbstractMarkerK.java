package im.xinda.youdu.sdk.utils;

/**
 * 内容：抽象标记类K。
 */
public abstract class AbstractMarkerK
{

}
