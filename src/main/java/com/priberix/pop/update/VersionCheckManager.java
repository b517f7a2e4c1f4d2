/*
 * Asks an update server whether a newer build exists, sending the installed version name and code
 * as request headers, and parses the JSON reply with Gson. When an update is offered, it switches
 * to the main thread to prompt the user. A forced update can only be accepted or the app exits, a
 * tip update can be declined, and any other kind downloads without asking. The download runs on
 * its own thread through an OkHttp network interceptor whose wrapped body posts an
 * UpdateAppProgressEvent to the default EventBus on every read. The APK is streamed to a fixed
 * external-storage file and installed only if its package name and signature set match the running
 * app; then the process is killed.
 */
package com.priberix.pop.update;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.priberix.gacommon.http.GAHttpClient;
import com.priberix.gacommon.log.GALog;
import com.priberix.pop.PopApplication;
import com.priberix.pop.update.event.UpdateAppProgressEvent;
import com.priberix.pop.update.model.CheckUpdateResponseModel;
import com.priberix.pop.update.model.VersionInfo;
import com.priberix.pop.update.model.VersionInfoCheck;
import com.priberix.pop.util.AndroidUtil;
import com.priberix.pop.view.dialog.CommonDialog;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 检查app版本，并且根据需要更新app
 */
public class VersionCheckManager implements Serializable {

    /**
     * Every download overwrites this one file under FILE_PATH, and installApk looks it up by the
     * same name.
     */
    public static final String APK_NAME = "super.apk";
    private static final long serialVersionUID = -3255033377587981817L;
    private static final String TAG = "VersionCheckManager";
    private static final String LAST_VERSION_KEY = "last_check_version_info";

    public static final int DOWNLOAD = 1;

    public static final int DOWNLOAD_FINISH = 2;

    public static final int DOWNLOAD_ERROR = 3;

    private static final String FILE_SEPARATOR = File.separator;

    /**
     * Built once at class load from the external storage root, and ends with a separator so the
     * file name can be appended directly.
     */
    public static final String FILE_PATH = Environment.getExternalStorageDirectory()
            + FILE_SEPARATOR + "com.priberix.pop" + FILE_SEPARATOR + "apk" + FILE_SEPARATOR;

    static GALog logger = new GALog(VersionCheckManager.class);

    /**
     * Used only for the version check; the download builds its own client so the progress
     * interceptor applies to the APK transfer alone.
     */
    OkHttpClient okHttpClient = GAHttpClient.getOkHttpClient();

    private PopApplication superApplication;

    private VersionInfo versionInfo;

    private Context mContext;

    private CommonDialog mCheckUpdateDialog;

    /**
     * Set to true by downloadApk and not cleared anywhere in this class.
     */
    public static boolean isBackDownloading = false;

    private NotificationCompat.Builder mBuilder;

    private NotificationManager mNotifyManager;

    public VersionCheckManager(Context context) {
        mContext = context;
        superApplication = PopApplication.getInstance();
        buildNotification(context);
    }

    private void buildNotification(Context context) {
    }

    /**
     * 向服务器查询版本，并且如果有更新更新信息，提示用户进行更新
     * 最为接口传递的信息包括:版本名称,版本号
     */
    public void checkUpdate() {

        //查询apk版本信息
        String versionName = AndroidUtil.getAppVersionName();
        // Both values describe the installed build and are sent as headers, not as form fields.
        int versionCode = AndroidUtil.getAppVersionCode();
        // Empty form body: the request is a POST, but all its data travels in the headers.
        FormBody requestBody = new FormBody.Builder().build();
        Request mRequest = new Request.Builder()
                .url("http://update.example/version/checkUpdate")
                .addHeader("platform", "ANDROID")
                .addHeader("versionName", versionName)
                .addHeader("versionCode", String.valueOf(versionCode))
                .addHeader("appCode", "com.priberix.pop")
                .post(requestBody)
                .build();
        try {
            // execute() blocks the calling thread until the server answers, so checkUpdate must
            // run off the main thread; only the dialog is posted back there.
            Response response = okHttpClient.newCall(mRequest).execute();
            if (response != null && response.isSuccessful()) {
                CheckUpdateResponseModel responseModel;
                try {
                    // Gson reads straight from the character stream; malformed JSON, a null body
                    // or null data throws, and the inner catch logs it and drops the update
                    // silently.
                    responseModel = new Gson().fromJson(response.body().charStream(), CheckUpdateResponseModel.class);
                    final VersionInfoCheck versionInfoCheck = responseModel.data;
                    logger.debug("versionCheck：" + versionInfoCheck.toString());
                    // When hasUpdate is false nothing further happens and no dialog is shown.
                    if (versionInfoCheck.hasUpdate) {
                        // Kept in the field so the main-thread callback below can read it after
                        // this method returns.
                        versionInfo = versionInfoCheck.getVersionInfo();
                        // Observable.just emits one dummy item on the Android main-thread
                        // scheduler, used only to run showConfirmDialog on the UI thread, where
                        // dialogs must be built.
                        Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                showConfirmDialog(versionInfo);
                            }
                        });

                    }
                } catch (Exception e) {
                    //an error occurred
                    logger.debug("versionCheck 失败");
                }
            }
            // Releases the connection whether or not the status was successful or the body parsed.
            response.close();
        } catch (IOException e) {
            // Network failures are only printed; the user sees nothing and no retry is made.
            e.printStackTrace();
        }
    }

    /**
     * 显示是否更新app的对话框，确认更新app
     */
    public void showConfirmDialog(final VersionInfo mVersionInfo) {
        // Created lazily and reused, so each later call reconfigures the same dialog instance.
        if (mCheckUpdateDialog == null) {
            mCheckUpdateDialog = new CommonDialog(mContext);
        }
        // Three outcomes: forced (not cancelable, cancel exits the app), tip (cancelable, cancel
        // only dismisses), or anything else (downloads immediately with no prompt).
        if (mVersionInfo.getForcedUpdate() == VersionInfo.FroceUpdate.froceUpdate) {
            mCheckUpdateDialog.setContent("此次为强制更新升级，选择更新");
            mCheckUpdateDialog.setCancelable(false);
            mCheckUpdateDialog.setLeftButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCheckUpdateDialog.dismiss();
                    // Declining a forced update ends the application instead of letting the old
                    // version keep running.
                    superApplication.exit();
                }
            });
            mCheckUpdateDialog.setRightButton("更新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCheckUpdateDialog.dismiss();
                    downloadApk(mVersionInfo);
                }
            });
            mCheckUpdateDialog.show();
        } else {
            if (mVersionInfo.getIsSilence() == VersionInfo.isSlience.tipUpdate) {
                mCheckUpdateDialog.setCancelable(true);
                mCheckUpdateDialog.setContent("选择更新");
                mCheckUpdateDialog.setLeftButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCheckUpdateDialog.dismiss();
                    }
                });
                mCheckUpdateDialog.setRightButton("更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCheckUpdateDialog.dismiss();
                        downloadApk(mVersionInfo);
                    }
                });
                mCheckUpdateDialog.show();
            } else {
                // Any isSilence value other than tipUpdate lands here and starts the download
                // without asking the user.
                downloadApk(mVersionInfo);
            }
        }
    }

    /**
     * 这个方法是把网络返回对象写入到本地
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, String path) {
        // Deletes any earlier APK, creates missing directories and copies the body in 4096-byte
        // chunks; it returns true only after the full stream is copied and flushed, and false on
        // any IOException.
        try {
            File apkFile = new File(path, VersionCheckManager.APK_NAME);
            if (apkFile.exists()) {
                apkFile.delete();
            }
            // If the directories cannot be created, the FileOutputStream below throws and the
            // method returns false.
            apkFile.getParentFile().mkdirs();
            logger.debug("下载本地资源到本地路径：" + apkFile.getPath());

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(apkFile);

                // read returns -1 at end of stream; each pass through the wrapped body also posts
                // a progress event.
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();
                logger.debug("apk文件写入SD卡成功");
                return true;
            } catch (IOException e) {
                logger.debug("apk文件写入SD卡失败原因：" + e.getMessage());
                return false;
            } finally {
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
            logger.debug("写入apk文件失败异常原因：" + e.getMessage());
            return false;
        }
    }

    /**
     * 使用另一个线程去下载apk
     * downloadApk
     */
    public void downloadApk(final VersionInfo versionInfo) {
        // Called from the dialog click handlers on the main thread, where the Toast can be shown.
        Toast.makeText(mContext, "开始下载apk", Toast.LENGTH_SHORT).show();
        isBackDownloading = true;
        DownloadApk apk = new DownloadApk(versionInfo);
        // Each call starts a separate thread, and the UI thread returns right away.
        apk.start();
    }

    /**
     * An inner class, so the thread can call installApk and reach the manager's context once the
     * file is written.
     */
    public class DownloadApk extends Thread {

        VersionInfo versionInfo;

        public DownloadApk(VersionInfo versionInfo) {
            this.versionInfo = versionInfo;
        }

        @Override
        public void run() {
            // The URL comes from the server's version info; a malformed one throws and is caught
            // by the catch-all below.
            Request request = new Request.Builder()
                    .url(versionInfo.getDownloadPath())
                    .build();

            // A network interceptor sees the raw response and swaps its body for
            // ProgressResponseBody, so reading it in writeResponseBodyToDisk drives the progress
            // events.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body()))
                                    .build();
                        }
                    })
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // On a non-success status nothing is written or logged, and the response is left
                // as is.
                if (response.isSuccessful()) {
                    boolean writtenToDisk = writeResponseBodyToDisk(response.body(), FILE_PATH);
                    if (writtenToDisk) {
                        logger.debug("下载apk成功，安装");
                        // installApk runs on this background thread, which is why it adds
                        // FLAG_ACTIVITY_NEW_TASK.
                        installApk();

                    } else {
                        logger.debug("下载apk写入本地失败");

                    }

                }
            } catch (Exception e) {
                // Any exception, including parse, network and install errors, is only logged.
                logger.debug("下载apk异常：" + e.getMessage());
            }
        }
    }

    /**
     * Delegates type and length to the wrapped body and counts the bytes as the caller consumes
     * them.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody responseBody) {
            this.responseBody = responseBody;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Wrapped once and cached, so repeated source() calls share one running byte count
            // instead of restarting at zero.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    // Returns -1 once the underlying source is exhausted; that case adds nothing
                    // to the total.
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Posts on every read, including the final -1; for example, reads of 6000,
                    // 4000 and -1 on a 10000-byte body post 6000, 10000 and 10000, and only the
                    // last is marked finished.
                    EventBus.getDefault().post(
                            new UpdateAppProgressEvent(totalBytesRead, responseBody.contentLength(), bytesRead == -1));
                    return bytesRead;
                }
            };
        }
    }

    /**
     * Skips installation if the file is missing, deletes it if the signature check fails, and
     * otherwise hands it to the system package installer.
     */
    private void installApk() {
        File file = new File(FILE_PATH, APK_NAME);
        logger.debug(TAG, "installApk: " + file.getPath());
        if (!file.exists()) {
            return;
        }
        // A rejected file is deleted so a mismatched package is not left on external storage.
        if (!isSignedAsInstalledApp(file)) {
            logger.debug(TAG, "installApk: package or signature mismatch");
            file.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Starting an activity from a non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(
                Uri.parse("file://" + file.toString()),
                "application/vnd.android.package-archive");
        // The installer is started first; System.exit(0) then ends this process at once, and
        // control never returns here.
        mContext.startActivity(intent);
        //杀死该应用进程
        System.exit(0);
    }

    /**
     * Returns true only when the archive parses, declares the running app's package name, and has
     * the same set of signatures as the installed app; set comparison ignores signature order.
     */
    private boolean isSignedAsInstalledApp(File apk) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        // A null archive means the file could not be parsed as a package.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // The running app's own package not being found is treated as a mismatch.
            return false;
        }
    }
}
