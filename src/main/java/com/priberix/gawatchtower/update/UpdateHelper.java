/*
 * Keeps locally installed update packages for RN, H5, JSON and custom modules in step with a
 * remote charts configuration. updateCharts queues a download task on one shared single-thread
 * executor. writeResponseBodyToDisk streams a downloaded zip to storage, and handleZipFile unpacks
 * one into its module directory once its unzip time has passed. After unpacking it rebuilds the
 * redirect map and host map and pushes both into the caller's GAUpdateEvent, while progress and
 * failures go out on the default EventBus. towerPost reports unzipped modules from the charts JSON
 * that readLocalJson supplies, which falls back to bundled assets.
 */
package com.priberix.gawatchtower.update;

import android.content.Context;
import android.text.TextUtils;

import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.base.SdUtil;
import com.priberix.gacommon.base.UrlDecoder;
import com.priberix.gacommon.base.UrlInfo;
import com.priberix.gacommon.http.GAHttpClient;
import com.priberix.gacommon.log.GALog;
import com.priberix.gawatchtower.event.RnPageUpdatingEvent;
import com.priberix.gawatchtower.event.RnpageUpdatedEvent;
import com.priberix.gawatchtower.model.Module;
import com.priberix.gawatchtower.model.TowerChartsRequestParams;
import com.priberix.gawatchtower.model.TowerPostRequestParams;
import com.priberix.gawatchtower.model.UpdateInfoModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateHelper {

    private static GALog logger = new GALog(UpdateHelper.class);
    /**
     * Starts at DownloadChartsFrom.PRIBERIX_API (-1); being an AtomicInteger, threads can read and
     * set it without locking.
     */
    public static AtomicInteger controlDownloadChartsFlag = new AtomicInteger(DownloadChartsFrom.PRIBERIX_API);

    public static final String UPDATE_VERSION_KEY = "update_version_key";
    public static final String UPDATE_IS_ROLL_REQUEST_KEY = "UpdateRollKey";
    /**
     * Storage key for the polling interval in seconds; UpdatePollUtil multiplies the stored value
     * by 1000 for its alarm.
     */
    public static final String UPDATE_ROLL_TIME_KEY = "UpdateRollTimeKey";

    /**
     * Created once under updateCharts' lock; its single thread runs queued update tasks one at a
     * time in submission order.
     */
    static ExecutorService mExecutorService;
    static OkHttpClient okHttpClient;

    /**
     * Integer codes compared with fields of the charts model, as handleZipFile compares
     * isDeleteOrigin with DELETE.
     */
    public interface DeleteOldFile {
        int UNDELETE = 0;
        int DELETE = 1;
    }
    public interface UseOldBundle {
        /**
         * 显示报错页面
         */
        int SHOW_ERROR = 0;
        /**
         * 使用之前已经更新成功的Bundle
         */
        int USE_OLD_BUNDLE = 1;
    }

    public interface InnerBlock {
        /**
         * 为组件化抽离
         */
        int UnInnerBlock = 0;
        /**
         * 非组件化抽离
         */
        int InnerBlock = 1;
    }

    public interface DownloadBlock {
        /**
         * 不需阻断
         */
        int UNBLOCK = 0;
        /**
         * 必需阻断
         */
        int BLOCK = 1;
        int DELAYBLOCK = 2;
    }

    /**
     * Codes translated by getModuleName into the subdirectory name under the source directory.
     */
    public interface ModuleType {
        int RN = 0;//rn module
        int H5 = 1;//h5 module
        int JSON = 2;// json module
        int CUSTOM = 3;// custom module
    }

    public interface UnzipFileTime {
        int RIGHTNOW = 0;
        int WAKEUP = 1;
        int RESTART = 2;
    }

    public interface HeartbeatRate {
        int TIME_INTERVAL = 0;
        int WAKE_UP = 1;
    }

    public interface DownloadChartsFrom {
        int RESTART = 0;
        int FORWARD = 1;
        int PRIBERIX_API = -1;
    }
    public interface DownloadChartsState {
        int SUCCESS = 1;
        int DOWNLOADING = 0;
        int FAILE = -1;
    }
    public interface PlatForm {
        String ANDROID= "0";
        String IOS= "1";
    }
    public interface ApplicationType {
        String priberixApp = "0";
        String superApp = "1";
        String wmsApp = "2";
        String miniOSApp = "4";
    }

    public interface UnzipPolicyBlock {
        int UNBLOCK = 0;
        int BLOCK = 1;
    }

    public interface ActionAfterUnzip {
        /**
         * 解压完成后返回首页
         */
        int GOHOME = 0;
    }

    private static boolean compareStr(String before, String after) {
        String[] beforeStr = before.split(".");
        String[] afterStr = after.split(".");
        int len = beforeStr.length;
        for (int i = 0; i < len; i++) {
            if (Integer.valueOf(beforeStr[i]) > Integer.valueOf(afterStr[i])) {
                return true;
            } else if (Integer.valueOf(beforeStr[i]) < Integer.valueOf(afterStr[i])) {
                return false;
            }
            Integer.valueOf(beforeStr[i]);
            Integer.valueOf(afterStr[i]);
        }
        return true;
    }

    /**
     * 更新charts
     */
    public static synchronized void updateCharts(Context context, TowerChartsRequestParams params, TowerPostRequestParams postParams, String api, boolean isSilent, GAUpdateEvent event) {
        DownloadTask task = DownloadTask.getInstance(context, params, postParams, api, isSilent, event);
        // The static lock makes this check-and-create atomic, so concurrent callers cannot end up
        // with two executors running tasks in parallel.
        if(mExecutorService == null){
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        mExecutorService.execute(task);
    }

    /**
     * Builds source dir/module name/suffix, or source dir/module name when suffix is null or
     * empty; for example type 1 with suffix "home" gives source dir/h5/home. handleZipFile uses
     * the null-suffix form as the boundary the other paths must stay inside.
     */
    public static String getDeleteDirPath(Context context, int type, String suffix) {
        String deleteDirPath;
        if (!TextUtils.isEmpty(suffix)) {
            deleteDirPath = ResourcePath.getSourceDirPath(context) + File.separator + getModuleName(type) + File.separator + suffix;
        } else {
            deleteDirPath = ResourcePath.getSourceDirPath(context) + File.separator + getModuleName(type);
        }
        return deleteDirPath;
    }

    /**
     * 从完整的URL中截取文件名称
     */
    public static String getZipName(String url) {
        // Keeps the last slash-separated piece, so "a/b/pkg.zip" gives "pkg.zip"; split drops
        // trailing empty strings, so "a/b/" gives "b", and text without a slash comes back whole.
        String[] split = url.split("/");
        String fileName = split[split.length - 1];
        return fileName;
    }

    /**
     * url进行去重
     * @param urls
     */
    public static void removeDuplicate(ArrayList urls) {
        // The list is refilled in the HashSet's iteration order, so duplicates go but the original
        // order is not kept.
        HashSet set = new HashSet(urls);
        urls.clear();
        urls.addAll(set);
    }

    /**
     * Returns true only when unpacking and both map reloads finish; it returns false when the
     * unzip time lies ahead, when the source is already marked unzipped, when a target path leaves
     * the module directory, or when anything in the try throws, which also posts a failed
     * RnpageUpdatedEvent for the source URL.
     */
    public static boolean handleZipFile(Context context, String zipFilePath, UpdateInfoModel.Sources.SourceModel source, GAUpdateEvent event) {
        // The unzip time is epoch milliseconds compared with the current clock, so a time of "0"
        // unpacks at once.
        if (System.currentTimeMillis() >= Long.valueOf(source.getSetting().getUnzip().getTime())) {
            UpdateInfoModel.Sources.SourceModel.Setting.Unzip unzip = source.getSetting().getUnzip();
            if (unzip.isUnzip()) {
                return false;
            }
            String deleteDirPath = getDeleteDirPath(context, source.getType(), source.getDir());
            String deleteDelPath = getDeleteDirPath(context, source.getType(), source.getDelPath());
            String moduleDirPath = getDeleteDirPath(context, source.getType(), null);
            // dir and delPath come from the remote model; comparing canonical paths rejects values
            // such as "../x" that would let the delete or the unzip reach outside the module
            // directory.
            if (!isInsideDir(moduleDirPath, deleteDirPath) || !isInsideDir(moduleDirPath, deleteDelPath)) {
                logger.debug("目录不在资源目录内：" + deleteDirPath + " , " + deleteDelPath);
                return false;
            }
            // With DELETE, delPath is removed and recreated empty before unpacking, so files
            // absent from the new package do not remain there.
            if (unzip.isDeleteOrigin() == DeleteOldFile.DELETE && isDirExist(deleteDelPath)) {
                logger.debug("需要删除目录：" + deleteDelPath);
                File deleteDir = new File(deleteDelPath);
                SdUtil.delete(deleteDir);
                deleteDir.mkdir();
            }
            try {
                SdUtil.unZipFiles(zipFilePath, deleteDirPath);
                // 解压成功
                mergeMap(context, event);
                setHostMap(context, event);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("解压文件失败："+e.getMessage());
                EventBus.getDefault().post(new RnpageUpdatedEvent(source.getUrl(), e, false));
            }
        }
        return false;
    }

    /**
     * merge map
     *
     * @param context
     * @param event
     */
    public static void mergeMap(Context context, GAUpdateEvent event) {
        // Entries of the downloaded map that pass checkUrl are written to the available map file
        // and handed to event.updateRedirect; without a downloaded map the stored available map is
        // used unchecked. Example: key a pointing to an http URL and key b pointing to an app URL
        // whose class cannot be loaded leaves only a.
        logger.debug("合并MAP规则");
        String availableMapFilePath = ResourcePath.getAvailableMapFilePath(context);//获取本地已存在的可用的mapFile;
        String netMapFilePath = ResourcePath.getNetMapFilePath(context);//获取网络下载map配置文件
        String mapStr = SdUtil.getFileFromSd(netMapFilePath);
        if (!TextUtils.isEmpty(mapStr)) {
            logger.debug("读取本地网络map：" + mapStr);
            HashMap<String, String> mapMapper = null;
            try {
                // A parse failure leaves mapMapper null, which ends with updateRedirect(null).
                mapMapper = new Gson().fromJson(mapStr, HashMap.class);
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            //根据map校验并生成可用map
            HashMap<String, String> availMap = new HashMap<String, String>();
            if (mapMapper != null) {
                Set<String> keys = mapMapper.keySet();
                for (String key : keys) {
                    String value = mapMapper.get(key);
                    if (checkUrl(context, value)) {
                        logger.debug("删除本地可用map文件，加入更新入新的map文件，并更新内存");
                        File file = new File(availableMapFilePath);
                        // The old available file is deleted on the first valid entry; with no
                        // valid entry, writeJsonToSD is still called below with "{}".
                        if (file.exists()) {
                            file.delete();
                        }
                        availMap.put(key, value);
                    }
                }
                String availMapStr = new Gson().toJson(availMap);
                SdUtil.writeJsonToSD(availableMapFilePath, availMapStr);
                mapStr = availMapStr;
            } else {
                mapStr = null;
            }
        } else {
            mapStr = SdUtil.getFileFromSd(availableMapFilePath);
            logger.debug("读取本地available map："+mapStr);
        }
        if (!TextUtils.isEmpty(mapStr)){
            HashMap map = new Gson().fromJson(mapStr, HashMap.class);
            logger.debug("map:"+map.toString());
            if (event != null){
                event.updateRedirect(map);
            }
        } else {
            if (event != null) {
                event.updateRedirect(null);
            }
        }
    }

    /**
     * 加载host.json hostMap
     *
     * @param context
     * @param event
     */
    public static void setHostMap(Context context, GAUpdateEvent event) {
        // Reads the host file in storage, or the bundled host.json asset when that file does not
        // exist, and passes its localHosts member to event.updateHost. Text that is not a JSON
        // object, a missing localHosts member, an IOException such as a missing asset, or a null
        // event leaves event untouched.
        Map<String, Object> hostMap = null;
        String hostFilePath = ResourcePath.getHostFilePath(context);
        File file = new File(hostFilePath);
        try {
            String host = "";
            if (!file.exists()) {
                InputStream inputStream = context.getAssets().open("host.json");
                host = inputStreanToString(inputStream);
            } else {
                host = SdUtil.getFileFromSd(hostFilePath);
            }
            if (!isGoodJson(host)) {
                return;
            }
            Gson gson = new Gson();
            hostMap = gson.fromJson(host, Map.class);
        } catch (IOException io) {
            logger.error("读取host.json出错" + io.getMessage());
        }
        if (hostMap != null) {
            Map<String, String> localHostMap = (Map) hostMap.get("localHosts");
            if (localHostMap != null && event != null) {
                event.updateHost(localHostMap);
            }
        }

    }

    /**
     * True only for text that parses as a JSON object; empty text, arrays, primitives and syntax
     * errors give false.
     */
    public static boolean isGoodJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            return new JsonParser().parse(json).isJsonObject();
        } catch (JsonSyntaxException e) {
            logger.error(json + "is invalid json str", e);
            return false;
        }
    }

    /**
     * Copies the stream in 2 KB chunks, closes it and decodes the bytes with the platform default
     * charset; on an IOException it returns whatever was read so far.
     */
    public static String inputStreanToString(InputStream is) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[2048];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = os.toByteArray();
        String s = new String(data);
        return s;
    }

    /**
     * app URLs need a loadable class named by pageName, http, https and file URLs always pass, and
     * rn URLs need their bundle in the RN directory or in assets. Any other protocol, or a URL
     * that does not decode, fails.
     */
    public static boolean checkUrl(Context context, String url) {
        logger.debug("Map 反射本地 url:" + url);
        UrlInfo urlInfo = UrlDecoder.decodeUrl(url);//解码url
        if (urlInfo == null) {
            return false;
        }
        if ("app".equals(urlInfo.protocol)) {
            Class<?> cl = null;
            try {
                cl = Class.forName(urlInfo.pageName);
            } catch (ClassNotFoundException e) {
                logger.debug(urlInfo.pageName + "反射本地app失败:" + e.getMessage());
                return false;
            }
            if (cl != null) {
                return true;
            }
        } else if ("http".equals(urlInfo.protocol) || "https".equals(urlInfo.protocol) || "file".equals(urlInfo.protocol)) {
            return true;
        } else if ("rn".equals(urlInfo.protocol)) {
            // Only pageName up to and including ".jsbundle" names the bundle file, so
            // "home/index.jsbundle/main" is looked up as "home/index.jsbundle" under the RN
            // directory.
            if (urlInfo != null && urlInfo.pageName.indexOf(".jsbundle") > -1) {
                int index = urlInfo.pageName.indexOf(".jsbundle");
                String rnPageName = urlInfo.pageName.substring(0, index + ".jsbundle".length());
                String path = ResourcePath.getRnDirPath(context) + rnPageName;
                File file = new File(path);
                if (file.exists()) {
                    return true;
                } else {
                    // The asset fallback uses the second-to-last slash segment, "index.jsbundle"
                    // in that example; the stream is opened only to prove the asset exists and is
                    // closed at once.
                    String[] split = urlInfo.pageName.split("/");
                    String bundlePageName = split[split.length - 2];
                    InputStream inputStream = null;
                    try {
                        inputStream = context.getAssets().open(bundlePageName);
                        inputStream.close();
                    } catch (Exception e) {
                        return false;
                    }
                    if (inputStream != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True for any existing path, file or directory, because exists() already covers directories.
     */
    public static boolean isDirExist(String path) {
        File file = new File(path);
        return file.exists() || file.isDirectory();
    }

    /**
     * Canonical paths resolve "." and ".." before comparing; the added separator stops a sibling
     * sharing a prefix, so with base /s/rn, /s/rn/x passes and /s/rn2 fails. An IOException counts
     * as outside.
     */
    private static boolean isInsideDir(String baseDirPath, String path) {
        try {
            String base = new File(baseDirPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 上报
     *
     * @param postParams
     */
    public static void towerPost(TowerPostRequestParams postParams, String api, Context context) {
        // Each module marked unzipped in the local charts JSON adds its id and version to
        // postParams.modules, and postParams goes as JSON in form field param to api +
        // "/reports/add". Nothing is sent when no module qualifies, and read or parse errors are
        // only logged.
        if (okHttpClient == null) {
            okHttpClient = GAHttpClient.getOkHttpClient();
        }
        try {
            String localChartJson = readLocalJson(context, ResourcePath.getChartsPath(context), "charts.json");
            if (!TextUtils.isEmpty(localChartJson)) {
                ArrayList<Module> modules = new ArrayList<Module>();
                Gson gson = new GsonBuilder().setLenient().create();
                UpdateInfoModel updateInfoModel = gson.fromJson(localChartJson, UpdateInfoModel.class);
                List<UpdateInfoModel.Sources.SourceModel> list = updateInfoModel.getSources().getList();
                for (UpdateInfoModel.Sources.SourceModel source : list) {
                    if (source.getSetting().getUnzip().isUnzip()) {
                        Module module = new Module(source.getId(), source.getVersion());
                        modules.add(module);
                    }
                }
                if (modules.size() > 0) {
                    postParams.modules = modules;
                    FormBody formBody = new FormBody.Builder().add("param", new Gson().toJson(postParams)).build();
                    Request request = new Request.Builder().url(api + "/reports/add").post(formBody).build();
                    // The call is asynchronous, so towerPost returns before the report completes;
                    // onResponse closes the response to release its connection.
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException exception) {
                            logger.debug("上报失败："+exception.getMessage());

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            logger.debug("上报成功");
                            response.close();
                        }
                    });

                }
            }
        } catch (Exception e) {
            logger.error("上报出错："+e.getMessage());
        }
    }

    /**
     * 下载文件写入SD卡
     *
     * @param body
     * @return
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, String path, String rnFile) {
        // Replaces any file at path, creates parent directories and copies body in 4 KB chunks.
        // When rnFile is non-empty each chunk posts an RnPageUpdatingEvent with bytes so far and
        // the total, which contentLength gives as -1 when unknown. An IOException posts a failed
        // RnpageUpdatedEvent holding the stack trace as JSON and returns false.
        File zipFile = null;
        try {
            zipFile = new File(path);
            if (zipFile.exists()) {
                zipFile.delete();
            }
            zipFile.getParentFile().mkdirs();
            logger.debug("下载本地资源到本地路径：" + zipFile.getPath());
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] fileReader = new byte[4096];
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(zipFile);
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                    fileSizeDownloaded += read;
                    // 下载进度
                    if (!TextUtils.isEmpty(rnFile)) {
                        EventBus.getDefault().post(new RnPageUpdatingEvent(rnFile, "下载中", fileSizeDownloaded, fileSize));
                    }
                }
                outputStream.flush();
                logger.debug("zip文件写入SD卡成功");
                return true;
            } catch (IOException e) {
                logger.debug("zip文件写入SD卡失败原因："+e.getMessage());
                EventBus.getDefault().post(new RnpageUpdatedEvent(rnFile, new Gson().toJson(e.getStackTrace()), false));
                return false;
            } finally {
                // Streams and body are closed even after return true; an IOException thrown while
                // closing replaces that result and reaches the outer catch, which returns false.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (body != null) {
                    body.close();
                }
            }
        } catch (IOException e) {
            logger.debug("写入zip文件失败异常原因："+e.getMessage());
            EventBus.getDefault().post(new RnpageUpdatedEvent(rnFile, "IO异常：" + new Gson().toJson(e.getStackTrace()), false));
            return false;
        }
    }

    /**
     * 清空source目录
     */
    public static void deleteSourceDir(Context context) {
        // Removes the directory that holds every module subdirectory built by getDeleteDirPath;
        // nothing happens when it is absent.
        String sourceDirPath = ResourcePath.getSourceDirPath(context);
        File sourceDirFile = new File(sourceDirPath);
        if (sourceDirFile.exists()) {
            SdUtil.delete(sourceDirFile);
        }
    }

    /**
     * 读取本地SD卡库房配置JSON
     *
     * @param context
     * @param chartsPath
     * @param uniqueName
     */
    public static synchronized String readLocalJson(Context context, String chartsPath, String uniqueName) {
        // Returns the charts JSON stored at chartsPath. When that is empty, the asset uniqueName
        // is used, with every source marked downloaded and unzipped, so towerPost reports bundled
        // modules as installed. An asset without a source list comes back as raw text, and the
        // static lock lets one thread in at a time.
        String sdJson = SdUtil.getFileFromSd(chartsPath);
        if (TextUtils.isEmpty(sdJson)) {
            String chartStr = SdUtil.getFromAssets(context, uniqueName);
            sdJson = chartStr;
            if (!TextUtils.isEmpty(chartStr)) {
                Gson gson = new Gson();
                UpdateInfoModel updateInfoModel = gson.fromJson(chartStr, UpdateInfoModel.class);
                if (updateInfoModel != null && updateInfoModel.getSources() != null && updateInfoModel.getSources().getList() != null) {
                    for (UpdateInfoModel.Sources.SourceModel source : updateInfoModel.getSources().getList()) {
                        source.setDownload(true);
                        source.getSetting().getUnzip().setUnzip(true);
                    }
                    sdJson = new Gson().toJson(updateInfoModel);
                }
            }
        }
        logger.debug("读取本地charts");
        return sdJson;
    }

    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Two uppercase hex digits per byte, high nibble first; masking before the shift drops sign
     * extension, so byte -1 gives "FF" and byte 10 gives "0A".
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Returns the file's MD5 as 32 uppercase hex characters, or null when the file cannot be
     * opened or read; the extra close in finally is harmless.
     */
    public static String md5sum(String filename) {
        InputStream fis = null;
        byte[] buffer = new byte[1024];
        int numRead = 0;
        MessageDigest md5;
        try {
            fis = new FileInputStream(filename);
            md5 = MessageDigest.getInstance("MD5");
            while ((numRead = fis.read(buffer)) > 0) {
                md5.update(buffer, 0, numRead);
            }
            fis.close();
            return toHexString(md5.digest());
        } catch (Exception e) {
            System.out.println("error");
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 0 gives rn, 1 h5, 2 json and 3 custom; any other code gives null.
     */
    public static String getModuleName(int type) {
        return type == ModuleType.RN ? "rn" : type == ModuleType.H5 ? "h5" : type == ModuleType.JSON ? "json" : type == ModuleType.CUSTOM ? "custom" : null;
    }

}
