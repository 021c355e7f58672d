package com.ixvevik.player;

import android.util.Log;

/**
 * The player SDK's log. Lines go to android.util.Log at or above the level setLogEnabled sets, and
 * nowhere once it turns the log off.
 */
public class MGLogUtil {

    public enum MGLogLevel {
        LOG_DEBUG(Log.DEBUG),
        // above Log.ASSERT, so no line passes
        LOG_SILENT(Log.ASSERT + 1);

        private final int level;

        MGLogLevel(int level) {
            this.level = level;
        }

        public int getLogLevel() {
            return level;
        }
    }

    public static class MGLog {
        private static boolean enabled = true;
        private static int logLevel = Log.DEBUG;

        /**
         * engineLog and logPath are for a media engine with a log of its own; android.media.MediaPlayer,
         * the engine here, has none to switch.
         */
        public static void setLogEnabled(boolean enable, int level, boolean engineLog, String logPath) {
            enabled = enable;
            logLevel = level;
        }

        public static void v(String tag, String msg) {
            log(Log.VERBOSE, tag, msg);
        }

        public static void d(String tag, String msg) {
            log(Log.DEBUG, tag, msg);
        }

        public static void i(String tag, String msg) {
            log(Log.INFO, tag, msg);
        }

        public static void w(String tag, String msg) {
            log(Log.WARN, tag, msg);
        }

        public static void e(String tag, String msg) {
            log(Log.ERROR, tag, msg);
        }

        private static void log(int priority, String tag, String msg) {
            if (enabled && priority >= logLevel) {
                Log.println(priority, tag, String.valueOf(msg));
            }
        }
    }
}
