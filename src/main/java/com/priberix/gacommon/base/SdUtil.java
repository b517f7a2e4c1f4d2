/*
 * Static helpers for file I/O: reading a file or an asset into a String, writing a String to a
 * path after clearing whatever was there, listing a directory's children by suffix, deleting a
 * file or directory tree, and extracting a zip archive into a directory before deleting the
 * archive. The two writers are static synchronized, so they lock on the class and never run at the
 * same time as each other; the readers take no lock. Most failures are logged and turned into an
 * empty or partial string, a null or a false return. unZipFiles is the one method that declares
 * IOException to its caller.
 */
package com.priberix.gacommon.base;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.priberix.gacommon.log.GALog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SdUtil {

    private static GALog logger = new GALog(SdUtil.class);
    private Context mContext;

    public SdUtil(Context context) {
        this.mContext = context;
    }

    /**
     * 从sd卡上读取文件
     */
    public static String getFileFromSd(String basePath) {
        // Reads the whole file into memory and decodes the bytes with the platform default
        // charset. A missing file, a read error or unmounted storage all return whatever was read
        // so far, which is often the empty string and never null.
        String filename = basePath;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        FileInputStream in = null;

        File file = new File(filename);
        // 检查卡是否插上
        if ("mounted".equals(Environment.getExternalStorageState())) {
            try {
                in = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies in 1024-byte chunks until read returns -1 at end of file.
                while ((len = in.read(buffer)) != -1) {
                    stream.write(buffer, 0, len);
                }

            } catch (FileNotFoundException e) {
                logger.debug(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {
            logger.debug("no sd card");
        }
        String result = new String(stream.toByteArray());

        return result;
    }

    public static boolean isSDCardAvailable() {
        // True only for the plain mounted state; a read-only mount reports a different state and
        // gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 将一段json写入sd卡的一个文件
     *
     * @param path 文件路径
     * @param json 写入的内容
     */
    public synchronized static boolean writeJsonToSD2(String path, String json) {
        // Replaces the target completely: an existing file or directory at the path is removed
        // through the recursive delete, parent directories are made, and then the text is written
        // using the platform default charset. It returns false only when opening or writing
        // throws. A failure while closing is logged, but the method still reports success.
        File file = new File(path);
        if (file.exists()) {
            delete(file);
        }
        file.getParentFile().mkdirs();
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path)));
            writer.write(json);
        } catch (Exception e) {
            logger.debug("写入SD卡失败：" + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                logger.debug(e.getMessage());
                e.printStackTrace();
            }
        }
        logger.debug("写入SD卡成功");
        return true;

    }

    /**
     * Same contract as writeJsonToSD2, except that it writes the raw bytes from getBytes in the
     * default charset and removes an existing path with a plain File.delete, which cannot remove a
     * non-empty directory. The success log includes the full text written.
     */
    public synchronized static boolean writeJsonToSD(String path, String json) {
        File file = new File(path);
        if (!file.exists()) { // 文件路径还没创建就创建文件路径
            file.getParentFile().mkdirs();
        } else {
            file.delete();
            file.getParentFile().mkdirs();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);

            out.write(json.getBytes());
        } catch (FileNotFoundException e) {
            logger.debug("写入SD失败：" + e.getMessage());
            return false;
        } catch (IOException e) {
            logger.debug("写入SD失败：" + e.getMessage());
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        logger.debug("写入SD成功,写入内容：" + json);
        return true;

    }

    /**
     * 从assets中读取json数据
     */
    public static String getFromAssets(Context context, String fileName) {
        // Joins the asset's lines with no separator, because readLine strips line terminators, so
        // line breaks are lost. Any failure is logged and the text gathered so far is returned,
        // never null.
        String result = "";
        InputStreamReader in = null;
        try {
            in = new InputStreamReader(context.getResources().getAssets()
                    .open(fileName));
            BufferedReader bufferedReader = new BufferedReader(in);
            String temp = null;
            while ((temp = bufferedReader.readLine()) != null) {
                result += temp;
            }
            logger.debug("assets 读取：" + result);
        } catch (Exception e) {
            logger.debug("assets 读取出错："
                    + (e != null ? e.getMessage() : "null"));
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // 读取assets 文件夹里边的文件
    public static String getFromAssets2(Context context, String fileName) {
        // Unlike getFromAssets, this returns null when the asset cannot be opened, and it keeps
        // the content byte for byte, line breaks included, by way of inputStreamToString.
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
        } catch (IOException e) {
            Log.d("xxx", "read JS error!!!");
            e.printStackTrace();
        }
        if (inputStream == null) {
            return null;
        }
        String inputString = inputStreamToString(inputStream);
        return inputString;
    }

    /**
     * Drains the stream in 2 KB chunks, closes it after reaching end of stream and decodes the
     * bytes with the default charset. On a read error it returns the bytes gathered so far.
     */
    public static String inputStreamToString(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[2 * 1024];
        int size = 0;
        try {
            while ((size = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, size);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(outputStream.toByteArray());
    }

    /**
     * Path form; it wraps the path in a File and delegates to the overload below.
     */
    public static void unZipFiles(String zipPath, String descDir) throws IOException {
        unZipFiles(new File(zipPath), descDir);
    }

    /**
     * 解压压缩包
     *
     * @param zipFile 压缩文件
     * @param descDir 解压路径
     */
    public static void unZipFiles(File zipFile, String descDir) throws IOException {
        // Creates the target directory if it is absent, then writes every entry under it. The
        // archive is closed in the finally block even when extraction throws, but it is deleted
        // only after the loop finishes without an exception.
        File pathFile = new File(descDir);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        ZipFile zip = new ZipFile(zipFile);
        try {
            for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();
                InputStream in = zip.getInputStream(entry);

                // Every '*' in the joined path is turned into '/', so an entry named a*b.txt is
                // written to a/b.txt under the target.
                String outPath = (descDir + File.separator + zipEntryName).replaceAll("\\*", "/");
                // 跳过解压后会落到解压路径之外的条目
                if (!new File(outPath).getCanonicalPath().startsWith(pathFile.getCanonicalPath() + File.separator)) {
                    // With target /data/out, an entry ../x resolves to /data/x, fails the prefix
                    // test and is skipped. The separator added to the prefix also rejects a
                    // sibling path such as /data/out2/x.
                    in.close();
                    continue;
                }
                // 判断路径是否存在,不存在则创建文件路径
                File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
                // The parent is cut at the last '/'. For a directory entry such as dir/, that is
                // the directory itself, which mkdirs creates and the isDirectory test below then
                // skips.
                if (!file.exists()) {
                    file.mkdirs();
                }
                // 判断文件全路径是否为文件夹,如果是上面已经创建,不需要解压
                if (new File(outPath).isDirectory()) {
                    continue;
                }
                // An existing file at outPath is truncated and overwritten.
                OutputStream out = new FileOutputStream(outPath);
                byte[] buf1 = new byte[1024];
                int len;
                while ((len = in.read(buf1)) > 0) {
                    out.write(buf1, 0, len);
                }
                in.close();
                out.close();
            }
        } finally {
            zip.close();
        }
        // The result of deleting the archive is only logged and is not returned to the caller.
        boolean delete = zipFile.delete();
        logger.debug("解压成功后删除zip文件：" + zipFile.getPath() + " ,删除成功?:" + delete);
    }

    public static List<File> getFileFromSd(String path, final String suffix) {
        // Looks only at the direct children of path, files and directories alike, whose names end
        // with suffix. A missing path or a non-directory gives an empty list because listFiles
        // returns null.
        List<File> files = new ArrayList<>();
        File dirFile = new File(path);
        // 按后缀过滤文件
        File[] listFiles = dirFile.listFiles();
        if (listFiles == null) {
            return files;
        }
        for (File file : listFiles) {
            if (file.getName().endsWith(suffix)) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Works depth-first, deleting children before their directory, because File.delete removes
     * only empty directories. A path that does not exist is left alone, and failures on individual
     * deletes are ignored.
     */
    public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                for (int i = 0; i < files.length; i++) {
                    delete(files[i]);
                }
                file.delete();
            }
        }
    }
}
