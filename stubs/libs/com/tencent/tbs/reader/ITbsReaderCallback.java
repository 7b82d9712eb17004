// Stand-in for the TBS file reader's callback (com.tencent.tbs.reader, not served by any registry).
package com.tencent.tbs.reader;

public interface ITbsReaderCallback {
    void onCallBackAction(Integer actionType, Object args, Object result);
}
