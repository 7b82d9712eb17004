// Stand-in for the TBS file reader (com.tencent.tbs.reader, not served by any registry): a document
// rendering engine that is not rebuilt. Here no engine loads, so it opens no file type and the app
// takes its other ways of showing a file.
package com.tencent.tbs.reader;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class TbsFileInterfaceImpl {

    private static final TbsFileInterfaceImpl INSTANCE = new TbsFileInterfaceImpl();

    public static TbsFileInterfaceImpl getInstance() {
        return INSTANCE;
    }

    public static void setLicenseKey(String key) {
    }

    public static boolean isEngineLoaded() {
        return false;
    }

    /** 0 when the engine loaded; here it never does. */
    public static int initEngine(Context context) {
        return -1;
    }

    public static boolean canOpenFileExt(String extension) {
        return false;
    }

    /** 0 when the file is shown in the container; here it never is. */
    public int openFileReader(Context context, Bundle params, ITbsReaderCallback callback, FrameLayout container) {
        return -1;
    }

    public void closeFileReader() {
    }
}
