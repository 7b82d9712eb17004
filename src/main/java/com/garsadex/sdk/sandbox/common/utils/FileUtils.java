/*
 * Writes a string to a file and reads a whole file back as a string, using the platform default
 * charset both ways. Failures are logged and swallowed, so a read error comes back as null and a
 * write error leaves no result at all.
 */
package com.garsadex.sdk.sandbox.common.utils;

import android.text.TextUtils;

import com.garsadex.sdk.sandbox.log.SandboxLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Does nothing for a null file or null/empty data, so an empty string can never be written to
     * clear a file.
     */
    public static void writeStringToFile(File file, String data) {
        if (file == null) {
            SandboxLog.debug("FileUtils", "makeStringToFile error! file is null");
            return;
        }
        if (TextUtils.isEmpty(data)) {
            SandboxLog.debug("FileUtils", "makeStringToFile error! data is empty");
            return;
        }
        SandboxLog.debug("FileUtils", "makeStringToFile...JsonPath:%s JsonData:%s", file.getAbsolutePath(), data);
        FileWriter out = null;
        try {
            // mkdir creates only the last directory, so the grandparent directory must already
            // exist or the FileWriter below throws and the error is logged.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }
            if (file.exists()) {
                file.createNewFile();
            }
            // FileWriter truncates any existing content and creates the file if it is missing.
            out = new FileWriter(file);
            out.write(data);
        } catch (IOException e) {
            SandboxLog.error("FileUtils", "makeStringToFile Error!,create Json file failed!", e);
        } finally {
            // Errors from flush or close are dropped, so data that fails to flush is lost
            // silently.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException t) {
            }
        }
    }

    /**
     * Returns null for a null file or any IOException, such as a missing file. An empty file
     * returns an empty string.
     */
    public static String readFileToString(File file) {
        if (file == null) {
            SandboxLog.error("FileUtils", "readFileToString failed", "file is null");
            return null;
        }

        InputStream in = null;
        ByteArrayOutputStream out = null;

        try {
            in = new FileInputStream(file);
            out = new ByteArrayOutputStream(1024 * 2);
            byte[] buffer = new byte[1024 * 4];

            int byteCount;
            // The loop stops when read returns -1 at end of file, copying only the bytes actually
            // read into each 4 KB chunk.
            while ((byteCount = in.read(buffer)) > 0) {
                out.write(buffer, 0, byteCount);
            }

            // The bytes are decoded with the platform default charset.
            return out.toString();
        } catch (IOException e) {
            SandboxLog.error("FileUtils", "readFileContent failed", "file path is: " + file.getAbsolutePath(), e);
            return null;
        } finally {
            // This runs on both the return and the null-error path, so the streams are closed
            // either way.
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    public static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // ignore.
            }
        }
    }

    public static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                // ignore.
            }
        }
    }
}
