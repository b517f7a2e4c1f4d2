/*
 * Formats and writes Android log lines under the tag DMLogger, each prefixed with the logger's
 * class name and a level label. A message must pass two level gates before it is formatted: the
 * per-instance level and the static global level shared by all loggers. It then passes optional
 * regex filters on the class name and on the formatted text. config loads the global level and
 * both filters from the DMLog.properties asset into static fields, so every logger follows them.
 */
package com.priberix.gacommon.log;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.priberix.gacommon.base.GAStringUtils;

import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Pattern;

public class GALog {

    /**
     * Levels are ordered integers, and a message is shown when its level is at or above a
     * threshold; LEVEL_SILENT is above every message level, so it turns logging off.
     */
    public static final int LEVEL_DEBUG = 0;
    public static final int LEVEL_INFO = 1;
    public static final int LEVEL_WARN = 2;
    public static final int LEVEL_ERROR = 3;
    public static final int LEVEL_FATAL = 4;
    public static final int LEVEL_SILENT = 5;

    private int level = LEVEL_DEBUG;
    private String name;

    /**
     * Defaults to INFO, so debug output stays hidden until the global level is lowered, even
     * though each instance starts at DEBUG.
     */
    private static int globalLevel = LEVEL_INFO;
    private static Pattern nameFilter = null;
    private static Pattern messageFilter = null;

    public GALog(final Class clazz) {
        this.name = clazz.getName();
    }

    public void setLevel(final int levelIn) {
        this.level = levelIn;
    }

    public static void setGlobalLevel(final int levelIn) {
        globalLevel = levelIn;
    }

    public static int getGlobalLevel() {
        return globalLevel;
    }

    private static void setNameFilter(final String filterIn) {
        nameFilter = Pattern.compile(filterIn);
    }

    private static void setMessageFilter(final String filterIn) {
        messageFilter = Pattern.compile(filterIn);
    }

    private static void log(int levelIn, String name,
                            String format, Object... args) {
        // find() matches anywhere in the name, so a filter of "animation" keeps every class whose
        // full name contains that text; with no filter, every name passes.
        if (nameFilter != null && !nameFilter.matcher(name).find()) {
            return;
        }

        String message = "string.format error";
        // A format error, such as a specifier without a matching argument, is swallowed and the
        // fixed placeholder text is logged instead, so a bad pattern does not throw out of the
        // logging call.
        try {
            message = String.format(format, args);
        } catch (Exception e) {

        }
        // The message filter runs on the formatted text, after the placeholders are filled in.
        if (messageFilter != null && !messageFilter.matcher(message).find()) {
            return;
        }
        switch(levelIn) {
            case LEVEL_DEBUG:
                Log.d("DMLogger", "[" + name + " " + levelToString(levelIn) + "] " + message);
                break;
            case LEVEL_INFO:
                Log.i("DMLogger","[" + name + " " + levelToString(levelIn) + "] " + message);
                break;
            case LEVEL_WARN:
                Log.w("DMLogger","[" + name + " " + levelToString(levelIn) + "] " + message);
                break;
            case LEVEL_ERROR:
                Log.e("DMLogger","[" + name + " " + levelToString(levelIn) + "] " + message);
                break;
            case LEVEL_FATAL:
                Log.println(Log.ASSERT, "DMLogger","[" + name + " " + levelToString(levelIn) + "] " + message);
                break;
            // Any other value, including LEVEL_SILENT, is logged at debug priority with
            // levelToString's fallback label.
            default:
                Log.d("DMLogger","[" + name + " " + levelToString(levelIn) + "] " + message);
                break;
        }
    }

    /**
     * Compares the value returned by GAStringUtils.trim case-sensitively; anything unmatched, such
     * as "Debug" or "silent", falls back to LEVEL_INFO.
     */
    private static int levelFromString(final String levelIn) {
        String str = GAStringUtils.trim(levelIn);
        if ("debug".equals(str)) {
            return LEVEL_DEBUG;
        } else if ("info".equals(str)) {
            return LEVEL_INFO;
        } else if ("warn".equals(str)) {
            return LEVEL_WARN;
        } else if ("error".equals(str)) {
            return LEVEL_ERROR;
        } else if ("fatal".equals(str)) {
            return LEVEL_FATAL;
        } else {
            return LEVEL_INFO;
        }
    }

    public boolean isGlobalEnable(final int levelIn) {
        return levelIn >= globalLevel;
    }

    public boolean isEnable(final int levelIn) {
        // Both thresholds must allow the level: with the instance at WARN and the global level at
        // INFO, info() is dropped and warn() is written.
        return levelIn >= this.level && isGlobalEnable(levelIn);
    }

    public void debug(final String messageIn,
                      final Object... arguments) {
        if (!isEnable(LEVEL_DEBUG)) {
            return;
        }
        log(LEVEL_DEBUG, this.name, messageIn, arguments);
    }

    public void info(final String messageIn,
                     final Object... arguments) {
        if (!isEnable(LEVEL_INFO)) {
            return;
        }
        log(LEVEL_INFO, this.name, messageIn, arguments);
    }

    public void warn(final String messageIn,
                     final Object... arguments) {
        if (!isEnable(LEVEL_WARN)) {
            return;
        }
        log(LEVEL_WARN, this.name, messageIn, arguments);
    }

    public void error(final String messageIn,
                      final Object... arguments) {
        if (!isEnable(LEVEL_ERROR)) {
            return;
        }
        log(LEVEL_ERROR, this.name, messageIn, arguments);
    }

    public void fatal(final String messageIn,
                      final Object... arguments) {
        if (!isEnable(LEVEL_FATAL)) {
            return;
        }
        log(LEVEL_FATAL, this.name, messageIn, arguments);
    }

    private static String getProperty(final Properties con, final String key) {
        Object obj = con.get(key);
        return (obj != null ? obj.toString() : null);
    }

    /**
     * Any failure, such as a missing asset or an invalid regex, is caught and printed, and any
     * setting applied before the failure stays in force.
     */
    public static void config(final Context contextIn) {
        try {
            AssetManager assetManager = contextIn.getAssets();
            InputStream is = assetManager.open("DMLog.properties");
            if (is == null) {
                return;
            }
            Properties con = new Properties();
            try {
                con.load(is);
            } finally {
                is.close();
            }

            // Empty or absent keys are skipped, so each setting keeps its current value unless the
            // file names it.
            String strLevelName = getProperty(con, "LogLevel");
            if (!GAStringUtils.isEmpty(strLevelName)) {
                setGlobalLevel(levelFromString(strLevelName));
            }

            String strNameFilter = getProperty(con, "NameFilter");
            if (!GAStringUtils.isEmpty(strNameFilter)) {
                setNameFilter(strNameFilter);
            }

            String strMessageFilter = getProperty(con, "MessageFilter");
            if (!GAStringUtils.isEmpty(strMessageFilter)) {
                setMessageFilter(strMessageFilter);
            }
        } catch(Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * Labels are padded to five characters so the bracketed prefixes line up, for example "[Foo
     * info]" and "[Foo error]".
     */
    private static String levelToString(int levelIn) {
        switch(levelIn) {
            case LEVEL_DEBUG:
                return "debug";
            case LEVEL_INFO:
                return " info";
            case LEVEL_WARN:
                return " warn";
            case LEVEL_ERROR:
                return "error";
            case LEVEL_FATAL:
                return "fatal";
        }
        return "  log";
    }
}
