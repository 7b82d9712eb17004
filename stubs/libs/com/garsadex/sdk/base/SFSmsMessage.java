package com.garsadex.sdk.base;

/**
 * Stand-in for the security SDK's result of asking for a new SMS code.
 */
public class SFSmsMessage extends SFBaseMessage {
    public SFSmsMessage(int errCode, String errStr) {
        super(errCode, errStr);
    }
}
