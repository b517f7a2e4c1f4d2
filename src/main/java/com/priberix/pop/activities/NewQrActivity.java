/*
 * Shows the user's promotion QR page in a WebView and lets them share a registration link.
 * initData configures the WebView and calls showQrCode, which builds the page URL from the account
 * id and stored coordinates and loads it with account and device headers. A local broadcast
 * receiver, registered in onCreate and removed in onDestroy, reloads the page when a success
 * action arrives with a new, non-empty stored address. Tapping share fetches a share config and
 * may download its icon on a worker thread. Every share path ends in showShareDialog, which falls
 * back to a bundled thumbnail and default text when the config or icon is missing.
 */
package com.priberix.pop.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.priberix.pop.R;
import com.priberix.pop.base.POPApp;
import com.priberix.pop.http.ApiCallback;
import com.priberix.pop.http.ApiManager;
import com.priberix.pop.model.PopResponse;
import com.priberix.pop.model.ShareConfigResponse;
import com.priberix.pop.model.UserInfo;
import com.priberix.pop.sp.AccountPreference;
import com.priberix.pop.sp.CommonPreference;
import com.priberix.pop.utils.ComUtil;
import com.priberix.pop.utils.LogTool;
import com.priberix.pop.views.ShareDialog;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class NewQrActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView iv_left;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_right)
    ImageView iv_right;
    @BindView(R.id.wv)
    WebView wv;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Last share config received. It is null until a fetch succeeds, and while it is null
     * showShareDialog uses the default link and text.
     */
    ShareConfigResponse shareConfigResponse;
    /**
     * Share thumbnail. It is written by the download thread and read on the UI thread in
     * showShareDialog. Once set, later shares reuse it unless a new download overwrites it.
     */
    Bitmap thumb;

    LocalBroadcastManager lbm;
    BroadcastReceiver receiver;
    /**
     * Address stored when the page was last built; the receiver compares against it so an
     * unchanged address causes no reload.
     */
    String poiAddress;

    public static void startAction(Context ctx) {
        Intent intent = new Intent(ctx, NewQrActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_new_qr;
    }

    @Override
    protected void initData() {
        iv_left.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.drawable.icon_share);
        iv_right.setVisibility(View.VISIBLE);

        // The loaded page gets JavaScript, DOM storage and a database kept under the app cache
        // dir, and wide viewport lets it honour its viewport meta tag.
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true); //支持js
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setDatabaseEnabled(true);
        wv.getSettings().setDatabasePath(getApplicationContext().getCacheDir().getAbsolutePath()); //设置数据库的路径
        settings.setUseWideViewPort(true); //支持viewport

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any TLS certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The toolbar title mirrors the web page's document title.
                tv_title.setText(title);
                tv_title.setVisibility(View.VISIBLE);
            }
        });

        showQrCode();
    }

    /**
     * Builds the QR page URL as the flavour API base plus share/qrCodePage, with mktUserId,
     * longitude and latitude as query values. When no coordinates are stored both are empty:
     * userId 42 gives ...?mktUserId=42&longitude=&latitude=.
     */
    private void showQrCode() {
        String url = POPApp.flavorConfig.getApiUrl() + "share/qrCodePage";
        String userId = AccountPreference.getInstance().getAccount().userId;
        String longitude = CommonPreference.getString("LONGITUDE", "");
        String latitude = CommonPreference.getString("LATITUDE", "");
        // Takes a snapshot of the address for the receiver to compare against; the snapshot is
        // refreshed on each reload.
        poiAddress = CommonPreference.getString("POI_ADDRESS", "");
        String urlWithInfo = url + "?mktUserId=" + userId + "&longitude=" + longitude + "&latitude=" + latitude;
        LogTool.e("urlWithInfo=" + urlWithInfo);
        wv.loadUrl(urlWithInfo, getHeader());
    }

    /**
     * Builds the headers sent with the page request. The token is added only when the account has
     * a non-empty one. The app and device version details, fixed platform and type values, and a
     * timestamp taken at call time are always added.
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
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("appCode", POPApp.flavorConfig.getAppCode());
        map.put("appType", "4");

        return map;
    }

    @OnClick({
            R.id.iv_left,
            R.id.iv_right
    })
    void click(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                // 友盟统计
                MobclickAgent.onEvent(NewQrActivity.this, "mycodepage_open_share_count");
                // The loading dialog shown here is dismissed at the start of showShareDialog,
                // which every outcome of getShareConfig except the relogin codes reaches.
                showDialog("获取分享配置信息...");
                getShareConfig();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the user id and stored coordinates as a JSON body and then decides which share content
     * to show.
     */
    private void getShareConfig() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("mktUserId", AccountPreference.getInstance().getAccount().userId);
            jo.put("longitude", CommonPreference.getString("LONGITUDE", ""));
            jo.put("latitude", CommonPreference.getString("LATITUDE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<PopResponse<ShareConfigResponse>> call = ApiManager.getApiService().getShareConfig(jo.toString());
        call.enqueue(new ApiCallback<ShareConfigResponse>(POPApp.context, new ApiCallback.OnResultListener<ShareConfigResponse>() {
            @Override
            public void onResponse(ShareConfigResponse response) {
                if (response != null) {
                    shareConfigResponse = response;

                    if (!ComUtil.isEmpty(shareConfigResponse.shareIconUrl)) {
                        // Picasso's synchronous get() blocks while downloading, so the 100x100
                        // icon is fetched on a new thread and the dialog is then shown back on the
                        // UI thread.
                        new Thread() {
                            @Override
                            public void run() {
                                LogTool.e("使用网络thumb");
                                thumb = getBitmap(shareConfigResponse.shareIconUrl, 100, 100);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showShareDialog();
                                    }
                                });
                            }
                        }.start();
                    } else {
                        showShareDialog();
                    }
                } else {
                    // A null reply still shows the dialog, using whatever shareConfigResponse
                    // already holds, which is null before any success.
                    showShareDialog();
                }
            }

            @Override
            public void onFailure(String result, String code) {
                LogTool.e("getShareConfig()失败");

                // The two relogin codes skip the dialog; any other failure shares default or
                // previously fetched content.
                if ("041000".equals(code) || "041002".equals(code)) {
                    ComUtil.reLogin(NewQrActivity.this);
                } else {
                    showShareDialog();
                }
            }
        }));
    }

    /**
     * Final step of every share path. It closes the loading dialog, then returns early if the
     * activity is finishing, because the reply can arrive after the user has left.
     */
    private void showShareDialog() {
        dismissDialog();

        if (isFinishing()) {
            return;
        }

        // A missing or failed network icon falls back to the bundled share_thumb image.
        if (thumb == null) {
            LogTool.e("使用本地thumb");
            thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_thumb);
        }

        if (shareConfigResponse != null) {
            LogTool.e("使用网络分享信息");

            ShareDialog shareDialog = new ShareDialog(NewQrActivity.this, shareConfigResponse.shareLink,
                    shareConfigResponse.shareTitle,
                    shareConfigResponse.shareDesc, thumb);
            shareDialog.show();
        } else {
            LogTool.e("使用默认分享信息");

            // The default link is the flavour API base plus mkt/regPage, with erpUserId and the
            // stored coordinates read fresh at share time.
            String link = POPApp.flavorConfig.getApiUrl() + "mkt/regPage?erpUserId=" + AccountPreference.getInstance().getAccount().userId + "&longitude=" + CommonPreference.getString("LONGITUDE", "") + "&latitude=" + CommonPreference.getString("LATITUDE", "");
            String title = "物美+多点会员大升级 积分直接当钱花";
            String desc = "现在下载多点app完成注册，在物美超市可以直接扫码享受折扣，最高免单";
            ShareDialog shareDialog = new ShareDialog(NewQrActivity.this, link,
                    title,
                    desc, thumb);
            shareDialog.show();
        }

    }

    /**
     * Downloads and resizes an image synchronously, so it must run off the main thread. It returns
     * null on IOException, which showShareDialog treats as no thumbnail.
     */
    public Bitmap getBitmap(String url, int width, int height) {
        Bitmap bitmap = null;
        try {
            bitmap = Picasso.with(this).load(url).resize(width, height).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes the screen only when no earlier page
        // remains.
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the application context's LocalBroadcastManager, so broadcasts sent within the app
        // process reach this receiver.
        lbm = LocalBroadcastManager.getInstance(POPApp.context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The fail action is registered, but only the success action is acted on.
                if (intent.getAction().equals("com.priberix.pop.sucess")) {
                    String newPoiAddress = CommonPreference.getString("POI_ADDRESS", "");
                    // Reloads only for a non-empty address that differs from the snapshot: a
                    // change from "" to "A" reloads, while "A" to "A" does not.
                    if (newPoiAddress.length() > 0 && !newPoiAddress.equals(poiAddress)) {
                        showQrCode();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.priberix.pop.sucess");
        filter.addAction("com.priberix.pop.fail");
        lbm.registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering pairs with the registration in onCreate, so the receiver no longer holds
        // this activity after it is destroyed.
        lbm.unregisterReceiver(receiver);
    }
}
