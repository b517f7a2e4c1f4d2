// Stand-in for MMKV (com.tencent.mmkv.MMKV), whose native library cannot load here: a string
// key/value store kept in memory and written through, on every change, to a properties file
// "<rootDir>/mmkv.default" in the directory given to initialize().
package com.tencent.mmkv;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MMKV {
    private static final String TAG = "MMKV";

    /** Loads the native library in the real SDK; this stand-in never calls it. */
    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private static String rootDir;
    private static MMKVLogLevel logLevel;
    private static MMKV defaultInstance;

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                Log.e(TAG, "cannot read " + file, e);
            }
        }
    }

    /** Sets the directory the store lives in; returns it. */
    public static synchronized String initialize(String rootDir, LibLoader loader) {
        if (!rootDir.equals(MMKV.rootDir)) {
            MMKV.rootDir = rootDir;
            defaultInstance = null;
        }
        new File(rootDir).mkdirs();
        return rootDir;
    }

    public static synchronized void setLogLevel(MMKVLogLevel level) {
        logLevel = level;
    }

    /** The store of the current root directory, loaded from its file on first use. */
    public static synchronized MMKV defaultMMKV() {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV(new File(rootDir, "mmkv.default"));
            if (logLevel != null) {
                Log.i(TAG, "loaded " + defaultInstance.values.size() + " keys from " + defaultInstance.file);
            }
        }
        return defaultInstance;
    }

    /** A null value removes the key. */
    public synchronized boolean encode(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        return write();
    }

    public synchronized boolean encode(String key, long value) {
        values.setProperty(key, Long.toString(value));
        return write();
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public synchronized String decodeString(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    public long decodeLong(String key) {
        return decodeLong(key, 0L);
    }

    /** defaultValue when the key is missing or does not hold a number. */
    public synchronized long decodeLong(String key, long defaultValue) {
        String v = values.getProperty(key);
        if (v == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public synchronized void remove(String key) {
        if (values.remove(key) != null) {
            write();
        }
    }

    public synchronized String[] allKeys() {
        return values.stringPropertyNames().toArray(new String[0]);
    }

    public synchronized void clearAll() {
        values.clear();
        write();
    }

    public synchronized long count() {
        return values.size();
    }

    /** Replaces the file with the current contents (written to a temp file, then renamed). */
    private boolean write() {
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            values.store(out, null);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + tmp, e);
            return false;
        }
        return tmp.renameTo(file);
    }
}
