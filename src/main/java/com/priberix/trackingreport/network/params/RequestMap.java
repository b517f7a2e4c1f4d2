/*
 * Builds a multipart/form-data body in memory. Text parts come first and file parts after, each
 * group in insertion order. Every part opens with the boundary line, and one closing delimiter
 * ends the body. The boundary is fixed per instance, so the header from getContentType only
 * matches a body built by the same object.
 */
package com.priberix.trackingreport.network.params;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Upload params: text fields and files, sent as multipart/form-data. Null values are left out.
 */
public class RequestMap {
    /**
     * LinkedHashMap keeps insertion order; putting an existing key again replaces the value but
     * keeps its first position.
     */
    private final Map<String, String> mStrings = new LinkedHashMap<>();
    private final Map<String, File> mFiles = new LinkedHashMap<>();
    /**
     * The body is not checked for this string.
     */
    private final String mBoundary = "----RequestMap" + System.nanoTime();

    public void put(String key, String value) {
        if (key != null && value != null) {
            mStrings.put(key, value);
        }
    }

    public void put(String key, File file) {
        if (key != null && file != null) {
            mFiles.put(key, file);
        }
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    public byte[] getBody() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For example, a field a=1 gives "--B\r\nContent-Disposition: form-data;
        // name=\"a\"\r\n\r\n1\r\n", where B is mBoundary.
        for (Map.Entry<String, String> e : mStrings.entrySet()) {
            write(out, "--" + mBoundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                    + e.getValue() + "\r\n");
        }
        // Each file is read whole into the buffer stream, so the body grows to the total file
        // size.
        for (Map.Entry<String, File> e : mFiles.entrySet()) {
            write(out, "--" + mBoundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + e.getValue().getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n");
            InputStream in = new FileInputStream(e.getValue());
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // Closes the file even when read throws; the IOException then propagates and no
                // body is returned.
                in.close();
            }
            write(out, "\r\n");
        }
        // With no fields and no files, the body is only this closing line.
        write(out, "--" + mBoundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }
}
