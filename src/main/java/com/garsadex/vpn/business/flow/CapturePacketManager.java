/*
 * Serializes one native packet capture behind a single lock. The handle returned by the native
 * start call marks a capture as active. Stop releases that handle and clears it, and the status
 * queries read it under the same lock, so start, stop and checks from different threads do not
 * interleave.
 */
package com.garsadex.vpn.business.flow;

import android.text.TextUtils;

public class CapturePacketManager {
    /**
     * Native capture handle; zero means no capture is running.
     */
    private long mCapturePtr = 0;
    private Object mCaptureLock = new Object();

    private static final class InstanceHolder {
        private static final CapturePacketManager INSTANCE = new CapturePacketManager();
    }

    public static final CapturePacketManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isCaptureComplete() {
        synchronized (mCaptureLock) {
            // With no capture there is nothing pending, so the capture counts as complete.
            if (mCapturePtr == 0) {
                return true;
            }
            return nativeIsCaptureComplete(mCapturePtr);
        }
    }

    public boolean isCapturing() {
        synchronized (mCaptureLock) {
            return mCapturePtr != 0;
        }
    }

    public boolean startCapturePacket(String savePath, int fileSize, long cap, long part,
            boolean startNewFile) {
        if (TextUtils.isEmpty(savePath)) {
            return false;
        }
        // A non-positive size falls back to 1024 * 256 = 262144.
        if (fileSize <= 0) {
            fileSize = 1024 * 256;
        }
        // A non-positive limit means no limit, sent to native code as Long.MAX_VALUE.
        if (cap <= 0) {
            cap = Long.MAX_VALUE;
        }
        if (part <= 0) {
            part = Long.MAX_VALUE;
        }
        synchronized (mCaptureLock) {
            // Only one capture can run at a time, so a second start fails until stop is called.
            if (mCapturePtr != 0) {
                return false;
            }
            mCapturePtr = nativeStartCapturePacket(savePath, fileSize, cap, part, startNewFile);
            // A zero handle from native code means the start failed, and the manager stays idle.
            return mCapturePtr != 0;
        }
    }

    public void stopCapturePacket() {
        synchronized (mCaptureLock) {
            if (mCapturePtr == 0) {
                return;
            }
            nativeStopCapturePacket(mCapturePtr);
            mCapturePtr = 0;
        }
    }

    private native long nativeStartCapturePacket(String savePath, int fileSize, long cap,
            long part, boolean startNewFile);

    private native int nativeStopCapturePacket(long capturePtr);

    private native boolean nativeIsCaptureComplete(long capturePtr);

}
