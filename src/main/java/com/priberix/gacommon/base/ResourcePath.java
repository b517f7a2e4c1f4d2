package com.priberix.gacommon.base;

import android.content.Context;

import java.io.File;

/**
 * Where the hot-update files live: everything under one base directory on external storage
 * (the app's files dir when there is none).
 */
public class ResourcePath {

    private static String getBaseDirPath(Context ctx) {
        File dir = ctx.getExternalFilesDir(null);
        if (dir == null) {
            dir = ctx.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static String getSourceDirPath(Context ctx) {
        return getBaseDirPath(ctx) + File.separator + "source";
    }

    public static String getRnDirPath(Context ctx) {
        return getSourceDirPath(ctx) + "/rn/";
    }

    public static String getDownloadZipPath(Context ctx) {
        return getBaseDirPath(ctx) + "/download/";
    }

    public static String getChartsPath(Context ctx) {
        return getBaseDirPath(ctx) + "/charts/charts.json";
    }

    public static String getNetChartsPath(Context ctx) {
        return getBaseDirPath(ctx) + "/charts/net_charts.json";
    }

    public static String getAvailableMapFilePath(Context ctx) {
        return getBaseDirPath(ctx) + "/map/available_map.json";
    }

    /**
     * The redirect map a hot update unzips (a json source holding map.json).
     */
    public static String getNetMapFilePath(Context ctx) {
        return getSourceDirPath(ctx) + "/json/map.json";
    }

    /**
     * The host map a hot update unzips beside map.json.
     */
    public static String getHostFilePath(Context ctx) {
        return getSourceDirPath(ctx) + "/json/host.json";
    }
}
