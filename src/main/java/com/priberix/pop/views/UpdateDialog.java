/*
 * Offers an app upgrade from a VersionCheckResponse and downloads the new APK on a background
 * thread. init must be called before the fragment is shown, because the views, the handler and the
 * notification builder all read the context, response and notification manager it sets. When
 * versionInfo.forcedUpdate is 1, progress appears inside the dialog with its buttons hidden, and
 * the dialog and its Activity close once the download finishes or fails. Otherwise the dialog
 * closes and progress goes to a notification. The download thread posts DOWNLOAD, DOWNLOAD_FINISH
 * and DOWNLOAD_ERROR messages to mHandler, and on finish installApk checks the file's signature
 * before launching the installer.
 */
package com.priberix.pop.views;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priberix.pop.R;
import com.priberix.pop.base.POPApp;
import com.priberix.pop.model.VersionCheckResponse;
import com.priberix.pop.utils.VersionCheckManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 版本更新弹窗
 */

public class UpdateDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Built by initView and returned from onCreateView.
     */
    View rootView;

    TextView title;
    LinearLayout content;
    Button leftButton, rightButton;

    LinearLayout infoLayout, progressLayout;
    TextView info;
    RoundCornerProgressBar progressBar;

    /**
     * These three are set only by init and stay null until it runs.
     */
    Context context;
    VersionCheckResponse response;
    DialogListener listener;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * messages from DownloadApkThread are handled there, where view and notification updates run.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case VersionCheckManager.DOWNLOAD: //更新进度提示
                    // The boxed percentage placed in msg.obj by the download loop.
                    int progress = (Integer) msg.obj;
                    //强制更新刷新进度条
                    if (response.versionInfo.forcedUpdate == 1) {
                        progressBar.setProgress(progress);
                    } else { //非强制更新刷新notification
                        builder.setProgress(100, progress, false);
                        builder.setContentTitle("下载新版本");
                        builder.setContentText(progress + "%");
                        // Reusing DOWNLOAD_NOTI_ID replaces the previous progress notification
                        // instead of adding a new one.
                        notificationManager.notify(DOWNLOAD_NOTI_ID, builder.build());
                    }
                    break;
                case VersionCheckManager.DOWNLOAD_FINISH: //下载完成，安装
                    // Installation starts before the dialog and Activity close, since installApk
                    // needs the stored context.
                    installApk();
                    //强制更新下载完成则关闭自己和父Activity
                    if (response.versionInfo.forcedUpdate == 1) {
                        dismiss();
                        getActivity().finish();
                    } else {
                        notificationManager.cancel(DOWNLOAD_NOTI_ID);
                    }
                    break;
                case VersionCheckManager.DOWNLOAD_ERROR: //下载错误提示
                    Toast.makeText(context, "下载安装包异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    //强制更新下载失败则关闭自己和父Activity
                    if (response.versionInfo.forcedUpdate == 1) {
                        dismiss();
                        getActivity().finish();
                    } else {
                        notificationManager.cancel(DOWNLOAD_NOTI_ID);
                    }
                    break;
            }

        };
    };

    /**
     * The same id is used for notify and cancel, so every update and the final removal target one
     * notification.
     */
    public static final int DOWNLOAD_NOTI_ID = 123;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    /**
     * Does nothing if the file is missing, and deletes the file without installing if the
     * signature check fails; otherwise it opens the APK with the package-archive MIME type.
     */
    private void installApk() {
        File apkfile = new File(VersionCheckManager.FILE_PATH, VersionCheckManager.APK_NAME);
        if (!(apkfile.exists())) {
            return;
        }
        if (!isSignedLikeThisApp(apkfile)) {
            apkfile.delete();
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        context.startActivity(i);
    }

    /**
     * Returns false if the archive can't be parsed, carries no signatures or names a different
     * package. Otherwise it compares the installed app's signature array with the archive's using
     * Arrays.equals, so count and order must match. A missing installed package also gives false.
     */
    private boolean isSignedLikeThisApp(File apkfile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Must run before the dialog is shown; it also creates the notification builder that onClick
     * and mHandler use.
     */
    public void init(Context context, VersionCheckResponse response, DialogListener listener) {
        this.context = context;
        this.response = response;
        this.listener = listener;
        buildNotification(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title feature is requested before the view is returned, while the dialog window is
        // still being set up.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
        initData();
        return rootView;

    }

    /**
     * Inflates the shared dialog shell and inserts the update-specific content view, sized to
     * match the width, into its content container.
     */
    private void initView() {
        rootView = View.inflate(getActivity(), R.layout.common_dialog, null);

        title = (TextView) rootView.findViewById(R.id.title);
        content = (LinearLayout) rootView.findViewById(R.id.content);

        leftButton = (Button) rootView.findViewById(R.id.leftButton);
        rightButton = (Button) rootView.findViewById(R.id.rightButton);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        View contentView = View.inflate(context, R.layout.dialog_content, null);
        infoLayout = (LinearLayout) contentView.findViewById(R.id.infoLayout);
        progressLayout = (LinearLayout) contentView.findViewById(R.id.progressLayout);
        info = (TextView) contentView.findViewById(R.id.info);
        progressBar = (RoundCornerProgressBar) contentView.findViewById(R.id.progressBar);
        progressBar.setProgressColor(Color.parseColor("#2196F3"));
        progressBar.setBackgroundColor(Color.TRANSPARENT);
        // Allows a long release note to scroll inside the info view.
        info.setMovementMethod(ScrollingMovementMethod.getInstance());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(layoutParams);

        content.addView(contentView);
    }

    private void initData() {
        title.setText("应用升级");
        rightButton.setText("立即升级");
        // The left button's label depends on whether the update is forced, but in both cases it
        // dismisses and calls onCancel.
        leftButton.setText(response.versionInfo.forcedUpdate == 1 ? "退出" : "稍后再说");
        info.setText(response.versionInfo.info);
    }

    /**
     * Only the icons are set here; the title, text and progress are filled in when the download
     * starts and as it progresses.
     */
    private void buildNotification(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(POPApp.flavorConfig.getIcon())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), POPApp.flavorConfig.getIcon()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                dismiss();
                if (listener != null) listener.onCancel();
                break;
            case R.id.rightButton:
                if (listener != null) listener.onConfirm();
                //强制更新在弹窗内显示进度条
                if (response.versionInfo.forcedUpdate == 1) {
                    infoLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                } else {
                    //弹窗消失同时通过notification显示进度
                    dismiss();
                    builder.setProgress(100, 0, false);
                    builder.setContentTitle("下载新版本");
                    builder.setContentText("0%");
                    notificationManager.notify(DOWNLOAD_NOTI_ID, builder.build());
                }
                Toast.makeText(context, "开始下载新版本", Toast.LENGTH_SHORT).show();
                downloadApk();
                break;
        }
    }

    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    /*
     * 下载安装包
     * */
    private void downloadApk() {
        // Each call starts a new thread; the work runs off the calling thread so network and file
        // I/O never block the UI.
        new DownloadApkThread().start();
    }

    private class DownloadApkThread extends Thread {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                // Without mounted external storage, nothing is written and what 3 is posted.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // The download URL comes straight from versionInfo.downloadPath.
                    URL url = new URL(response.versionInfo.downloadPath);
                    //创建连接
                    conn = (HttpURLConnection) url.openConnection();
                    //连接URL
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    is = conn.getInputStream();

                    // The target directory is created if needed, and any earlier APK is deleted so
                    // the new file starts empty.
                    File file = new File(VersionCheckManager.FILE_PATH);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File apkFile = new File(VersionCheckManager.FILE_PATH, VersionCheckManager.APK_NAME);
                    // 如果存在则删除文件夹下的该文件
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }

                    fos = new FileOutputStream(apkFile);

                    // count is a float so count / length uses floating-point division. With length
                    // 2,000,000, 1,024 bytes gives progress 0, and 20,480 bytes gives 1.
                    float count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 上一次更新的进度
                    int lastProgress = 0;

                    //读取文件
                    while (true) {
                        int numread = is.read(buf);
                        if (numread == -1) {
                            break;
                        }
                        fos.write(buf, 0, numread);
                        count += numread;
                        // 计算进度条位置
                        int progress = (int) (count / length * 100);
                        // 如果进度与之前进度相等，则不更新
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            Message msg = mHandler.obtainMessage(VersionCheckManager.DOWNLOAD);
                            msg.obj = progress;
                            msg.sendToTarget();
                        }
                    }
                    // Posted once the stream reports end of data, before the streams are closed.
                    Message msg = mHandler.obtainMessage(VersionCheckManager.DOWNLOAD_FINISH);
                    msg.obj = 100;
                    msg.sendToTarget();
                    fos.close();
                    is.close();
                    conn.disconnect();
                } else {
                    mHandler.sendEmptyMessage(VersionCheckManager.DOWNLOAD_ERROR);
                }
            } catch (Exception e) {
                // Any exception from connecting, reading or writing posts DOWNLOAD_ERROR, so
                // mHandler shows the toast and closes or cancels according to the forced flag.
                mHandler.sendEmptyMessage(VersionCheckManager.DOWNLOAD_ERROR);
                e.printStackTrace();
            } finally {
                //关闭
                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                    if (conn != null) conn.disconnect();
                } catch (Exception e) {
                    // A failure while closing also posts DOWNLOAD_ERROR, even if DOWNLOAD_FINISH
                    // has already been sent.
                    mHandler.sendEmptyMessage(VersionCheckManager.DOWNLOAD_ERROR);
                }
            }
        }
    }
}
