package im.xinda.youdu.sdk.utils;

/**
 * 内容：抽象标记类E。
 */
public abstract class AbstractMarkerE
{

}
