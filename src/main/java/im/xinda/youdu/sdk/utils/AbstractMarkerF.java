package im.xinda.youdu.sdk.utils;

/**
 * 内容：抽象标记类F。
 */
public abstract class AbstractMarkerF
{

}
