package im.xinda.youdu.sdk.utils.OperationManager;

import im.xinda.youdu.sdk.lib.xutils.exception.DbException;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Callable variant whose call may throw only these two checked exceptions.
 */
public interface YDCallable<V> {
    V call() throws DbException, BadHanyuPinyinOutputFormatCombination;
}
