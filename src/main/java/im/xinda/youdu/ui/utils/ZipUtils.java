/*
 * Writes a list of files into one zip archive at zipFilePath/zipFileName.zip, each as a top-level
 * entry named by the file's own name, and logs how long the work took. Any I/O error is printed
 * and rethrown as a RuntimeException, so a normal return is always true.
 */
package im.xinda.youdu.ui.utils;

import im.xinda.youdu.sdk.lib.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class ZipUtils {
    /**
     * 压缩文件
     */
    public static boolean zipFiles(List<File> resFileList, String zipFilePath, String zipFileName) {

        long start = System.currentTimeMillis();

        ZipOutputStream zipout = null;
        BufferedInputStream bis = null;
        try {
            // The .zip extension is appended here, so zipFileName is passed without it. An
            // existing file with that name is overwritten, with a debug log noting it.
            File zipFile = new File(zipFilePath + "/" + zipFileName + ".zip");
            if (zipFile.exists()) {
                Logger.debug(zipFilePath + "path exists " + "file named:" + zipFileName + ".zip , has been overwrote");
            }

            zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            // A 10 KB buffer (10240 bytes) serves both as the buffered reader's size and as the
            // chunk size for each read.
            int bufSize = 1024 * 10;
            byte[] buf = new byte[bufSize];
            int readContent;

            for (File resFile : resFileList) {
                // Entries take only the file name, without any directory part, so the archive is
                // flat.
                ZipEntry zipEntry = new ZipEntry(resFile.getName());
                zipout.putNextEntry(zipEntry);

                bis = new BufferedInputStream(new FileInputStream(resFile), bufSize);
                while ((readContent = bis.read(buf, 0, bufSize)) != -1) {
                    zipout.write(buf, 0, readContent);
                }
                bis.close();
                // Clearing bis after closing it stops the finally block from closing it again. If
                // a read throws, bis is still set, and finally closes it.
                bis = null;

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // The elapsed time is logged even when compression failed.
            long time = System.currentTimeMillis() - start;
            Logger.debug("Compress complete, using time\uff1a" + time + " ms");
            try {
                if (bis != null) {
                    bis.close();
                }
                if (zipout != null) {
                    // Closing the ZipOutputStream writes the archive's central directory, so the
                    // zip is complete only after this call. A failure while closing also becomes a
                    // RuntimeException.
                    zipout.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        return true;
    }


}
