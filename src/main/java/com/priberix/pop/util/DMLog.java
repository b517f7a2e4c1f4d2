/*
 * Logcat wrapper that prefixes each text entry with the calling file, line and method, and splits
 * long text into pieces. Each public level method checks IS_DEBUG (forceLog excepted), may run
 * String.format, then calls printLog. printLog gets the tag, message and caller header from
 * wrapperContent and hands the text to printDefault, which cuts it into MAX_LENGTH pieces and has
 * printSub send each to the matching android.util.Log level. The json methods take a parallel path
 * through printJson, which pretty-prints and logs line by line at info level between two border
 * lines.
 */
package com.priberix.pop.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMLog {


    /**
     * Level codes read only by printSub; a value outside 1 to 5 logs nothing.
     */
    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_WARNING = 4;
    public static final int LEVEL_ERROR = 5;

    /**
     * log 格式
     * <code>JSON_INDENT</code> JSON的缩进空格数量
     * <code>LINE_SEPARATOR</code> 系统换行符
     * <code>PRIBERIX_TAG_TEXT</code>标准文本Log的TAG前缀
     * <code>PRIBERIX_TAG_JSON</code>JSON文本Log的TAG前缀
     * <code>NULL_TIPS</code> Log的内容为null时的提示
     * <code>NULL</code> Log的内容为null时的null提示
     * <code>PARAM</code>参数前缀
     * <code>SUFFIX</code>文件后缀
     * <code>MAX_LENGTH</code>单条日志的最大长度
     * <code>STACK_TRACE_INDEX_4</code>定位文件行数的堆栈索引4
     * <code>STACK_TRACE_INDEX_5</code>定位文件行数的堆栈索引5
     */
    private static final int JSON_INDENT = 4;
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * The caller's tag, if given, is appended to the prefix, so d("Net", "x") logs under
     * DMLog-->Net and d("x") logs under DMLog--> alone.
     */
    private static final String PRIBERIX_TAG_TEXT = "DMLog-->";
    private static final String PRIBERIX_TAG_JSON = "DMLog__>";
    private static final String NULL_TIPS = "Log with null object";
    private static final String NULL = "null";
    private static final String PARAM = "Param";
    private static final String SUFFIX = ".java";
    private static final int MAX_LENGTH = 4000;
    private static final int STACK_TRACE_INDEX_5 = 5;
    private static final int STACK_TRACE_INDEX_4 = 4;

    /**
     * Public and non-final, so any code can silence every method except forceLog at runtime; it is
     * read on each call.
     */
    public static boolean IS_DEBUG = true;

    public static void v(String message) {
        if (IS_DEBUG && message != null) {
            printLog(LEVEL_VERBOSE, null, message);
        }
    }

    public static void v(String tag, String message) {
        if (IS_DEBUG && message != null) {
            printLog(LEVEL_VERBOSE, tag, message);
        }
    }


    /**
     * The formatting overloads run String.format only when args is non-null, and a malformed
     * pattern throws from String.format before anything is logged. A call with just a tag and one
     * string binds to the two-string overload and is never formatted.
     */
    public static void v(String tag, String format, Object... args) {
        if (IS_DEBUG && format != null) {
            if (args != null) {
                format = String.format(format, args);
            }
            printLog(LEVEL_VERBOSE, tag, format);
        }
    }


    public static void d(String message) {
        if (IS_DEBUG && message != null) {
            printLog(LEVEL_DEBUG, null, message);
        }
    }

    public static void d(String tag, String message) {
        if (IS_DEBUG && message != null) {
            printLog(LEVEL_DEBUG, tag, message);
        }
    }


    public static void d(String tag, String format, Object... args) {
        if (IS_DEBUG && format != null) {
            if (args != null) {
                format = String.format(format, args);
            }
            printLog(LEVEL_DEBUG, tag, format);
        }
    }

    public static void i(String message) {
        if (IS_DEBUG && message != null) {
            printLog(LEVEL_INFO, null, message);
        }
    }

    public static void i(String tag, String message) {
        if (IS_DEBUG && message != null) {
            printLog(LEVEL_INFO, tag, message);
        }
    }

    public static void i(String tag, String format, Object... args) {
        if (IS_DEBUG && format != null) {
            if (args != null) {
                format = String.format(format, args);
            }
            printLog(LEVEL_INFO, tag, format);
        }
    }

    public static void w(String message) {
        if (IS_DEBUG && message != null) {
            printLog(LEVEL_WARNING, null, message);
        }
    }

    public static void w(String tag, String message) {
        if (IS_DEBUG && message != null) {
            printLog(LEVEL_WARNING, tag, message);
        }
    }

    public static void w(String tag, String format, Object... args) {
        if (IS_DEBUG && format != null) {
            if (args != null) {
                format = String.format(format, args);
            }
            printLog(LEVEL_WARNING, tag, format);
        }
    }

    public static void e(String message) {
        if (IS_DEBUG && message != null) {
            printLog(LEVEL_ERROR, null, message);
        }
    }

    public static void e(String tag, String message) {
        if (IS_DEBUG && message != null) {
            printLog(LEVEL_ERROR, tag, message);
        }
    }

    public static void e(String tag, String format, Object... args) {
        if (IS_DEBUG && format != null) {
            if (args != null) {
                format = String.format(format, args);
            }
            printLog(LEVEL_ERROR, tag, format);
        }

    }

    /**
     * The message and the stack trace form one ERROR entry, split by printDefault like any other.
     * A null format leaves only the stack trace.
     */
    public static void printErrStackTrace(String tag, Throwable tr, String format, Object... args) {
        if (!IS_DEBUG) {
            return;
        }
        // args is applied only when both args and format are non-null; otherwise format is used as
        // given.
        if (args != null && format != null) {
            format = String.format(format, args);
        }
        if (format == null) {
            format = "";
        }
        printLog(LEVEL_ERROR, tag, format + "  " + Log.getStackTraceString(tr));
    }

    /**
     * Unlike the text methods, json does not skip a null message: it is wrapped as a one-element
     * array and logged as the word null.
     */
    public static void json(String message) {
        if (IS_DEBUG) {
            printJson(null, message);
        }
    }

    public static void json(String tag, String message) {
        if (IS_DEBUG) {
            printJson(tag, message);
        }
    }

    /**
     * 不受 IS_DEBUG 控制，始终以 info 级别输出
     */
    public static void forceLog(String message) {
        // A null message here is also logged as the word null rather than skipped.
        printLog(LEVEL_INFO, "FORCE", message);
    }

    /**
     * The public methods always pass exactly one object, so the message is that object's string
     * form.
     */
    private static void printLog(int type, String tagStr, Object... objects) {

        String[] contents = wrapperContent(PRIBERIX_TAG_TEXT, tagStr, objects);
        String tag = contents[0];
        String msg = contents[1];
        String headString = contents[2];

        // The caller header is added before splitting, so only the first piece carries it.
        printDefault(type, tag, headString + msg);
    }

    private static void printJson(String tagStr, Object... objects) {

        String[] contents = wrapperContent(PRIBERIX_TAG_JSON, tagStr, objects);
        String tag = contents[0];
        String msg = contents[1];
        String headString = contents[2];
        printJson(tag, msg, headString);
    }

    /**
     * Example: a 9,000-character message gives countOfSub 2 and is logged as characters 0–3999,
     * 4000–7999, then 8000–8999. A message of exactly 8,000 characters ends with an empty third
     * piece. Each piece is a separate logcat entry under the same tag.
     */
    private static void printDefault(int type, String tag, String msg) {

        int index = 0;
        int length = msg.length();
        int countOfSub = length / MAX_LENGTH;

        if (countOfSub > 0) {
            for (int i = 0; i < countOfSub; i++) {
                String sub = msg.substring(index, index + MAX_LENGTH);
                printSub(type, tag, sub);
                index += MAX_LENGTH;
            }
            printSub(type, tag, msg.substring(index, length));
        } else {
            printSub(type, tag, msg);
        }
    }

    private static void printSub(int type, String tag, String sub) {
        switch (type) {
            case LEVEL_VERBOSE:
                Log.v(tag, sub);
                break;
            case LEVEL_DEBUG:
                Log.d(tag, sub);
                break;
            case LEVEL_INFO:
                Log.i(tag, sub);
                break;
            case LEVEL_WARNING:
                Log.w(tag, sub);
                break;
            case LEVEL_ERROR:
                Log.e(tag, sub);
                break;
        }
    }

    private static String[] wrapperContent(String innerTag, String outterTag, Object... objects) {

        // The fixed index counts frames from the stack walk itself up through wrapperContent, then
        // printLog or printJson, then one public method such as d or json, to reach the caller.
        // Adding or removing a method on that path makes the header name the wrong caller.
        StackTraceElement targetElement = Thread.currentThread().getStackTrace()[STACK_TRACE_INDEX_5];
        String className = targetElement.getClassName();
        // Example: a.b.MainActivity$1 becomes MainActivity$1.java here and MainActivity.java
        // below, so inner and anonymous classes report their outer source file.
        String[] classNameInfo = className.split("\\.");
        if (classNameInfo.length > 0) {
            className = classNameInfo[classNameInfo.length - 1] + SUFFIX;
        }

        if (className.contains("$")) {
            className = className.split("\\$")[0] + SUFFIX;
        }
        String methodName = targetElement.getMethodName();
        int lineNumber = targetElement.getLineNumber();
        // Negative line numbers, which StackTraceElement uses for unknown or native frames, are
        // shown as 0.
        if (lineNumber < 0) {
            lineNumber = 0;
        }
        // Gives, for example, "[ (MainActivity.java:42)#onClick ] ".
        String headString = "[ (" + className + ":" + lineNumber + ")#" + methodName + " ] ";
        String tag = innerTag + (outterTag == null ? "" : outterTag);
        // NULL_TIPS appears only when the array itself is null; a null element inside it is
        // rendered by getObjectsString.
        String msg = (objects == null) ? NULL_TIPS : getObjectsString(objects);
        return new String[]{tag, msg, headString};
    }

    /**
     * Needs at least one element. One object gives its toString, or null. Several give a leading
     * newline and one line each, e.g. {"a", null} gives Param[0] = a and Param[1] = null, each
     * followed by a newline.
     */
    private static String getObjectsString(Object... objects) {
        if (objects.length > 1) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("\n");

            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                if (object == null) {
                    stringBuilder.append(PARAM).append("[").append(i).append("]").append(" = ").append(NULL).append("\n");
                } else {
                    stringBuilder.append(PARAM).append("[").append(i).append("]").append(" = ").append(object.toString()).append("\n");
                }
            }
            return stringBuilder.toString();
        } else {
            Object object = objects[0];
            return object == null ? NULL : object.toString();
        }
    }


    /**
     * Text starting with { or [ is re-serialised with a four-space indent; other text, or JSON
     * that fails to parse, is logged unchanged. Unlike printDefault, this path never applies
     * MAX_LENGTH and always logs at info level, one entry per line.
     */
    private static void printJson(String tag, String msg, String headString) {
        String message;
        try {
            if (msg.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(msg);
                message = jsonObject.toString(JSON_INDENT);
            } else if (msg.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(msg);
                message = jsonArray.toString(JSON_INDENT);
            } else {
                message = msg;
            }
        } catch (JSONException e) {
            message = msg;
        }
        printLine(tag, true);
        message = headString + LINE_SEPARATOR + message;
        // org.json escapes forward slashes as \/ when serialising, so this turns them back into
        // plain slashes, e.g. in URLs.
        message = message.replace("\\/", "/");
        // The header comes first on its own line, and every line gets the same fixed marker so the
        // block reads as one framed entry.
        String[] lines = message.split(LINE_SEPARATOR);
        for (String line : lines) {
            Log.i(tag, "\u2551 " + line);
        }
        printLine(tag, false);
    }

    /**
     * isTop picks the opening or the closing line drawn around a json block.
     */
    private static void printLine(String tag, boolean isTop) {
        if (isTop) {
            Log.i(tag, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        } else {
            Log.i(tag, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        }
    }
}
