package im.xinda.youdu.sdk.utils.OperationManager;

import im.xinda.youdu.sdk.lib.xutils.exception.DbException;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Callable variant run by OperationTask; what call throws ends the task with that failure.
 */
public interface YDCallable<V> {
    V call() throws Exception;
}
