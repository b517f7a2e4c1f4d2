/*
 * Non-cancelable dialog that shows a salary agreement page in a WebView. It has a remind button
 * that just closes it and an accept button that reports acceptance to the server. The page starts
 * loading while the dialog is being built, with headers carrying the saved token and app and
 * device details. Acceptance shows the host activity's progress dialog, and only a successful
 * reply closes this dialog and calls the optional AcceptListener; on failure the dialog stays open
 * for another try.
 */
package com.priberix.pop.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.http.SslError;
import androidx.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.priberix.pop.R;
import com.priberix.pop.activities.BaseActivity;
import com.priberix.pop.base.POPApp;
import com.priberix.pop.http.ApiCallback;
import com.priberix.pop.http.ApiManager;
import com.priberix.pop.model.EmptyBean;
import com.priberix.pop.model.PopResponse;
import com.priberix.pop.model.UserInfo;
import com.priberix.pop.sp.AccountPreference;
import com.priberix.pop.utils.ComUtil;

import java.util.HashMap;

import retrofit2.Call;

public class SalaryAgreementDialog extends Dialog implements View.OnClickListener {
    /**
     * Host used for the progress dialog, toasts and reLogin.
     */
    BaseActivity activity;
    WebView wv;
    ProgressBar progressBar;
    String wageAgreementUrl;
    /**
     * May be null; checked before it is called.
     */
    AcceptListener acceptListener;

    public SalaryAgreementDialog(BaseActivity activity, String wageAgreementUrl, @Nullable AcceptListener acceptListener) {
        super(activity, R.style.CustomizedDialog);
        this.activity = activity;
        this.wageAgreementUrl = wageAgreementUrl;
        this.acceptListener = acceptListener;
        initView(activity);
    }

    private void initView(Context context) {
        View dialogView = View.inflate(context, R.layout.dialog_salary_agreement, null);
        setContentView(dialogView);

        wv = (WebView) findViewById(R.id.wv);
        // Starts loading here; progressBar is assigned afterwards, but onPageFinished arrives
        // later on the main thread, after initView returns.
        initWebViewSetting();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.tv_remind).setOnClickListener(this);
        findViewById(R.id.tv_accept).setOnClickListener(this);

        // Back presses and outside taps are ignored, so only the two buttons close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The window is sized from the screen, e.g. 1080 x 1920 pixels gives 864 x 1152.
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
        lp.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.6);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.CustomizedDialogAnim);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSetting() {
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Web database data is kept under the app cache directory.
        webSettings.setDatabasePath(getContext().getCacheDir().getAbsolutePath());
        webSettings.setUseWideViewPort(true);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不加载页面
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner once the page finishes; nothing shows it again.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });

        wv.loadUrl(wageAgreementUrl, getHeader());
    }

    /**
     * Builds the extra headers sent with the agreement URL. The token header is added only when
     * the saved token is non-empty, and the rest are always present; timestamp is the current time
     * in milliseconds as decimal text.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> map = new HashMap<>();
        UserInfo userInfo = AccountPreference.getInstance().getAccount();
        if (!ComUtil.isEmpty(userInfo.token)) {
            map.put("token", userInfo.token);
        }
        map.put("versionName", ComUtil.getVersionName(POPApp.context));
        map.put("versionCode", ComUtil.getVersionCode(POPApp.context));
        map.put("sysVersion", ComUtil.getSysVersion());
        map.put("platform", "ANDROID");
        map.put("device", ComUtil.getDevice());
        map.put("apiVersion", "2.0.0");
        map.put("sign", "");
        map.put("timestamp", "" + System.currentTimeMillis());
        map.put("appCode", POPApp.flavorConfig.getAppCode());
        map.put("appType", "4");
        return map;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Remind closes the dialog without any request; accept submits, and the dialog closes
            // only on success.
            case R.id.tv_remind:
                dismiss();
                break;
            case R.id.tv_accept:
                acceptWage();
                break;
        }
    }

    private void acceptWage() {
        activity.showDialog("正在提交...");
        Call<PopResponse<EmptyBean>> call = ApiManager.getApiService().acceptWage();
        call.enqueue(new ApiCallback<>(activity.getApplicationContext(), new ApiCallback.OnResultListener<EmptyBean>() {
            @Override
            public void onResponse(EmptyBean data) {
                activity.dismissDialog();
                dismiss();
                if (acceptListener != null) {
                    acceptListener.accept();
                }
            }

            @Override
            public void onFailure(String result, String code) {
                activity.dismissDialog();
                activity.showToastSafe(result, Toast.LENGTH_SHORT);
                // The server message is always toasted; for these two codes ComUtil.reLogin also
                // runs, and the dialog remains open either way.
                if ("041000".equals(code) || "041002".equals(code)) {
                    ComUtil.reLogin(activity);
                }
            }
        }));
    }

    /**
     * Called after the server confirms acceptance and the dialog has been dismissed.
     */
    public interface AcceptListener {
        void accept();
    }
}
