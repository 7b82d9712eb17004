/*
 * Reports whether the device looks like a MIUI build by reading build.prop from the system root
 * directory into a Properties object and checking whether any of three fixed keys is present.
 * isMiui passes those keys to hasAnyProperty. hasAnyProperty loads the file through
 * BuildPropReader on every call, and any read failure counts as false.
 */
package im.xinda.youdu.ui.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 检测MIUI系统的便捷类
 */
public abstract class MiuiDetector {

    /**
     * 是否MIUI系统
     */
    public static boolean isMiui() {
        // A key only has to exist, because its value is never inspected, so one of the three being
        // present is enough for true.
        return hasAnyProperty(
                "ro.miui.ui.version.code",

                "ro.miui.ui.version.name",

                "ro.miui.internal.storage"
        );
    }

    private static boolean hasAnyProperty(String... propertyNames) {
        if (propertyNames == null || propertyNames.length == 0) {
            return false;
        }

        try {
            // The file is read again on every call. An IOException here, for example from an
            // unreadable build.prop, lands in the catch and the method returns false instead of
            // throwing.
            BuildPropReader reader = BuildPropReader.load();
            for (String propertyName : propertyNames) {
                if (reader.getProperty(propertyName) != null) {
                    return true;
                }
            }
        } catch (IOException ignore) {
        }
        return false;
    }

    private static final class BuildPropReader {

        private final Properties properties = new Properties();

        private BuildPropReader() throws IOException {
            FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            try {
                this.properties.load(in);
            } finally {
                // Closing in finally releases the stream even when load throws. That exception
                // still reaches load() and is then swallowed by hasAnyProperty.
                in.close();
            }
        }

        public static BuildPropReader load() throws IOException {
            return new BuildPropReader();
        }

        public String getProperty(String propertyName) {
            return this.properties.getProperty(propertyName);
        }
    }

}
