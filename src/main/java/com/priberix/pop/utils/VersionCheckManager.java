/*
 * Checks for a new app version and shows the update prompt. checkUpdate asks the server and calls
 * the listener with the result, or with null after a toast of the failure text, so listeners must
 * handle null. showConfirmDialog then shows an UpdateDialog over the activity passed to the
 * constructor. The dialog cannot be cancelled and is retained across configuration changes.
 */
package com.priberix.pop.utils;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import com.priberix.pop.base.POPApp;
import com.priberix.pop.http.ApiCallback;
import com.priberix.pop.http.ApiManager;
import com.priberix.pop.model.PopResponse;
import com.priberix.pop.model.VersionCheckResponse;
import com.priberix.pop.views.UpdateDialog;

import java.io.File;

import retrofit2.Call;

/**
 * 自定义升级模块
 */
public class VersionCheckManager {

    public interface CheckListener {
        void onChecked(VersionCheckResponse data);
    }

    Activity activity;

    public VersionCheckManager(Activity _activity) {
        activity = _activity;
    }

    public void checkUpdate(final CheckListener listener) {
        Call<PopResponse<VersionCheckResponse>> call = ApiManager.getBrtApiService().versionCheck();
        call.enqueue(new ApiCallback<VersionCheckResponse>(POPApp.context, new ApiCallback.OnResultListener<VersionCheckResponse>() {
            @Override
            public void onResponse(VersionCheckResponse data) {
                listener.onChecked(data);
            }

            @Override
            public void onFailure(String result, String code) {
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                listener.onChecked(null);
            }
        }));
    }

    /**
     * Appended to FILE_PATH, giving for example <external
     * storage>/com.priberix.pop/apk/dmallpop.apk.
     */
    public static final String APK_NAME = "dmallpop.apk";

    private static final String FILE_SEPARATOR = File.separator;
    /**
     * Evaluated once at class load as external storage plus com.priberix.pop/apk/. It ends with a
     * separator so APK_NAME can be appended.
     */
    public static final String FILE_PATH = Environment.getExternalStorageDirectory() + FILE_SEPARATOR
            + "com.priberix.pop" + FILE_SEPARATOR + "apk" + FILE_SEPARATOR;

    /**
     * Three distinct codes, 1 to 3, for download progress, finish and error.
     */
    public static final int DOWNLOAD = 1;
    public static final int DOWNLOAD_FINISH = 2;
    public static final int DOWNLOAD_ERROR = 3;

    /**
     * Refers to the most recent dialog; each showConfirmDialog call replaces it with a new one.
     */
    private UpdateDialog dialog;

    public void showConfirmDialog(final VersionCheckResponse data, final UpdateDialog.DialogListener listener) {
        dialog = new UpdateDialog();
        dialog.init(activity, data, listener);
        dialog.setCancelable(false);
        dialog.setRetainInstance(true);
        dialog.show(activity.getFragmentManager(), "0");
    }

}
