package com.garsadex.sdk.base;

/**
 * Stand-in for the result the security SDK reports with an event: an error code (0 for none) and
 * its text.
 */
public class SFBaseMessage {
    public int mErrCode;
    public String mErrStr;

    public SFBaseMessage(int errCode, String errStr) {
        mErrCode = errCode;
        mErrStr = errStr;
    }

    @Override
    public String toString() {
        return mErrCode + " " + mErrStr;
    }
}
