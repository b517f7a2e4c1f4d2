/*
 * Hosts one React Native screen inside a navigator page. It then loads the screen's jsbundle
 * either from a file downloaded into the RN directory or from an APK asset. When localDebugFlag is
 * false, onPageDidLoad first compares the cached online and on-disk charts JSON to decide whether
 * the page's entry can be loaded as is, must go through downloadSourceModel, or must first be
 * fetched on its own from the tower host. GAWatchTowerBaseEvent updates arriving through EventBus
 * drive the progress bar and then call loadJsBundle or showError according to finishIsUseOld.
 * isLoadBundle marks a started bundle and blocks a second start. CommonRNPackage hands the new
 * ReactContext back to the page, so sendEvent can emit "galleon" events for scans, reloads, back
 * presses and shakes, while page lifecycle callbacks are forwarded to mReactInstanceManager.
 */
package com.priberix.pop.page.rn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.priberix.gabridge.rn.PriberixGalleonModule;
import com.priberix.gabridge.rn.PriberixReactPackage;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.base.SdUtil;
import com.priberix.gacommon.base.UrlDecoder;
import com.priberix.gacommon.base.UrlInfo;
import com.priberix.gacommon.http.GAHttpClient;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.garouter.navigator.PageHolder;
import com.priberix.gastorage.GAStorage;
import com.priberix.gawatchtower.event.GAWatchTowerBaseEvent;
import com.priberix.gawatchtower.event.RnPageUpdatingEvent;
import com.priberix.gawatchtower.event.RnpageUpdatedEvent;
import com.priberix.gawatchtower.model.TowerChartsRequestParams;
import com.priberix.gawatchtower.model.TowerPostRequestParams;
import com.priberix.gawatchtower.model.UpdateInfoModel;
import com.priberix.gawatchtower.update.DownloadTask;
import com.priberix.gawatchtower.update.UpdateHelper;
import com.priberix.pop.MainActivity;
import com.priberix.pop.R;
import com.priberix.pop.model.Stores;
import com.priberix.pop.model.UserInfo;
import com.priberix.pop.model.event.BaseEvent;
import com.priberix.pop.model.event.ShakeEvent;
import com.priberix.pop.network.LighthousApi;
import com.priberix.pop.page.BasePage;
import com.priberix.pop.page.rn.RNFetchBlob.RNFetchBlobPackage;
import com.priberix.pop.share.WeChatPackage;
import com.priberix.pop.util.AndroidUtil;
import com.priberix.pop.util.Constants;
import com.priberix.pop.view.common.IndicatorProgressbar;
import com.priberix.pop.view.common.NetImageView;
import com.priberix.pop.view.dialog.CommonDialog;
import com.priberix.pop.view.dialog.ShowErrorDialog2;
import com.priberix.pop.viewshot.RNViewShotPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.soloader.SoLoader;
import com.google.gson.Gson;
import com.belnelor.RCTCamera.RCTCameraPackage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements DefaultHardwareBackBtnHandler so that onPageDidShown can register this page with
 * onHostResume, which is how React Native hands unconsumed back presses to
 * invokeDefaultOnBackPressed.
 */
public class CommonRNPage extends BasePage implements DefaultHardwareBackBtnHandler {
    private static final String TAG = CommonRNPage.class.getSimpleName();
    static GALog logger = new GALog(CommonRNPage.class);
    /**
     * Read once, when the class is initialized; it is the base of the single-entry
     * "/lighthouse/charts" request and is also passed to DownloadTask.
     */
    static String towerHost = LighthousApi.towerApi;
    /**
     * Built in loadJsBundle and released in onPageDestroy; it is null before a bundle starts and
     * after destruction, which is why every forwarding method checks it.
     */
    private ReactInstanceManager mReactInstanceManager;
    private LinearLayout mPageRootView;
    private ReactRootView mReactRootView;
    private NetImageView gif_view;
    private RelativeLayout load_failed_layout;
    private RelativeLayout loading_layout;
    private TextView load_failed_jumpover_btn;
    private TextView load_failed_reload_btn;
    private TextView load_failed_error_info;
    private IndicatorProgressbar mIndicatorProgressBar;
    private TextView update_tv;
    /**
     * Hex color without the leading '#'; onPageInit adds it, so "F5F5F5" becomes "#F5F5F5". A
     * value Color.parseColor cannot read throws IllegalArgumentException there.
     */
    private String sysBgColor;
    /**
     * Set in loadJsBundle to everything after ".jsbundle/" in pageName, and passed as the
     * component name to startReactApplication.
     */
    private String moduleName = "";
    /**
     * Becomes true only after startReactApplication returns without throwing. Once true, it stops
     * loadJsBundle from starting again, makes update events for this page be ignored, and lets
     * reload and back events go to JS; showLoading and the failure branch of showError reset it to
     * false.
     */
    private boolean isLoadBundle = false;
    /**
     * Only written into a log line in onEnableBackPressed.
     */
    private boolean isBackIntercept = false;
    private OkHttpClient okHttpClient = GAHttpClient.getOkHttpClient();
    /**
     * Assigned by CommonRNPackage.createNativeModules when React Native creates its context;
     * sendEvent only emits to this exact instance.
     */
    public ReactContext mReactContext;
    /**
     * While true, onPageDidLoad skips checkLoad, loadJsBundle skips the checkUrl test and uses the
     * asset bundle, and onEnableBackPressed always sends the back event to JS.
     */
    private boolean localDebugFlag = true;

    public CommonRNPage(Context context) {
        super(context);
    }

    @Override
    public void loadView() {
        super.loadView();
    }

    @Override
    public void onPageInit() {
        super.onPageInit();
        Log.d(TAG, "onPageInit>>>>>>");

        logger.debug(pageName + ", this: " + this);
        if (!TextUtils.isEmpty(sysBgColor)) {
            mPageRootView.setBackgroundColor(Color.parseColor("#" + sysBgColor));
        }

        // EventBus rejects registering the same subscriber twice, so the isRegistered check keeps
        // a repeated onPageInit from throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Hands this page's navigator to the module class through a static call before any bundle
        // is started.
        PriberixGalleonModule.setNavigator(navigator);
        gif_view.setImageUrl(true, R.raw.update_loading2);
        mIndicatorProgressBar.updateProgress(0);
        // React Native's native libraries have to be loadable before loadJsBundle builds a
        // ReactInstanceManager; false turns off native exopackage loading.
        SoLoader.init(getContext().getApplicationContext(), false);
    }

    /**
     * 当前下载差bundle不影响当前页面使用，可跳过本次下载
     */
    CommonDialog gifviewDialog = null;

    /**
     * "等待更新" only closes the dialog, so the download keeps running. "跳过更新" starts the current
     * bundle at once. Once that has set isLoadBundle, later updating and updated events for this
     * page are ignored.
     */
    public void onclickGifview() {
        logger.debug("点击了弹框");
        if (gifviewDialog == null) {
            gifviewDialog = new CommonDialog(getContext());
        }
        gifviewDialog.setContent("是否跳过此次更新");
        gifviewDialog.setLeftButton("等待更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifviewDialog.dismiss();
            }
        });

        gifviewDialog.setRightButton("跳过更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifviewDialog.dismiss();
                loadJsBundle();
            }
        });
        gifviewDialog.show();
    }

    /**
     * 更新失败，点击跳过直接使用老的rnjs文件加载
     */
    public void onclickLoadFailedJumpoverBtn() {
        // loadJsBundle uses whatever bundle file or asset exists now, whatever failed before.
        loadJsBundle();
    }

    /**
     * 更新失败，点击重新加载
     */
    public void onclickLoadFailedReloadBtn() {
        // Runs the whole decision again, including super.onPageDidLoad, so a retry may pick a
        // different branch if the cached charts files changed in the meantime.
        onPageDidLoad();
    }

    @Override
    public void onPageDidLoad() {
        super.onPageDidLoad();
        // The network check runs only when this page is not already open further down the stack
        // and localDebugFlag is false; every other case loads straight away.
        if (isNeedCheckNewBundle() && !localDebugFlag) {
            checkLoad();
        } else {
            loadJsBundle();
        }
    }

    /**
     * 当打开已关闭的页面时，不检查
     */
    private boolean isNeedCheckNewBundle() {
        // Looks only at stack entries strictly between the first and the last. For a stack of four
        // it checks indices 1 and 2; a stack of two or fewer yields an empty list, so the method
        // returns true. A middle entry whose pageUrl contains pageName means the page is already
        // open, and the method returns false.
        ArrayList<PageHolder> pages = GANavigator.getInstance().getPageStack();
        ArrayList<PageHolder> backPages = new ArrayList<>();
        for (int i = 1; i < pages.size() - 1; i++) {
            backPages.add(pages.get(i));
        }

        for (PageHolder item : backPages) {
            if (item.pageUrl.contains(pageName)) {
                return false;
            }
        }

        return true;
    }

    /**
     * && binds tighter than ||, so the loading screen appears when the source is null, or when it
     * is blocking and its unzip time is earlier than now. For a non-blocking source, or a blocking
     * one whose time is still ahead, nothing changes, so a bundle already started in checkLoad
     * stays visible.
     */
    private void showLoading(UpdateInfoModel.Sources.SourceModel availableSource) {
        if (availableSource != null && availableSource.getInnerBlock() == UpdateHelper.InnerBlock.InnerBlock && Long.valueOf(availableSource.getSetting().getUnzip().getTime()) < System.currentTimeMillis()
                || availableSource == null) {
            isLoadBundle = false;

            mReactRootView.setVisibility(View.INVISIBLE);
            loading_layout.setVisibility(View.VISIBLE);
            load_failed_layout.setVisibility(View.INVISIBLE);
            load_failed_layout.setVisibility(View.INVISIBLE);
        }
    }

    private void showError(final int finishIsUseOld, final Object errorMessage) {
        // finishIsUseOld 1, or a bundle already started, sends control back to loadJsBundle
        // instead of showing the failure layout. After a failed update with useOld 1, that means
        // the previous bundle is loaded.
        if (finishIsUseOld == 0 && !isLoadBundle) {
            isLoadBundle = false;
            mReactRootView.setVisibility(View.INVISIBLE);
            loading_layout.setVisibility(View.INVISIBLE);
            load_failed_layout.setVisibility(View.VISIBLE);
            // Underlines the "错误信息" text so it reads as a link; tapping it opens the full report
            // built by getExceptionMsg.
            load_failed_error_info.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            load_failed_error_info.getPaint().setAntiAlias(true);//抗锯齿

            load_failed_error_info.setText("错误信息");
            load_failed_error_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(errorMessage);
                }
            });
        } else {
            loadJsBundle();
        }

    }

    /**
     * Shows the root view and hides the loading and failure layouts. loadJsBundle calls it before
     * building the manager, so the root view is already visible while the bundle starts.
     */
    private void showRn() {
        mReactRootView.setVisibility(View.VISIBLE);
        loading_layout.setVisibility(View.INVISIBLE);
        load_failed_layout.setVisibility(View.INVISIBLE);
    }

    ShowErrorDialog2 dialog;

    /**
     * The dialog is created once and reused, but its content is rebuilt from errorMessage on every
     * call.
     */
    public void showDialog(Object errorMessage) {
        logger.debug("show dialog");
        if (dialog == null) {
            dialog = new ShowErrorDialog2(getContext());
        }
        dialog.setContent(getExceptionMsg(errorMessage));
        dialog.show();
    }

    private void checkLoad() {
        // Reads the online charts JSON from its on-disk cache; this method makes no network
        // request except in the last branch. Gson returns null for a null string, and the null
        // checks below handle that.
        String onlineChartsPath = ResourcePath.getNetChartsPath(getContext());
        String netJson = SdUtil.getFileFromSd(onlineChartsPath);
        Gson gson = new Gson();

        UpdateInfoModel onlineChartInfoModel = gson.fromJson(netJson, UpdateInfoModel.class);
        UpdateInfoModel.Sources.SourceModel netAvaiableSourceModel = null;
        boolean isFindNetPageName = false;

        if (onlineChartInfoModel != null && onlineChartInfoModel.getSources() != null && onlineChartInfoModel.getSources().getList() != null) {
            if (!TextUtils.isEmpty(pageName)) {
                // Takes the first entry whose url is a substring of pageName; for example, url
                // "shop.jsbundle" matches pageName "rn/shop.jsbundle/Home". When nothing matches,
                // netAvaiableSourceModel keeps the last entry visited, but it is only used when
                // isFindNetPageName is true.
                for (UpdateInfoModel.Sources.SourceModel item : onlineChartInfoModel.getSources().getList()) {
                    netAvaiableSourceModel = item;
                    String itemSourceModelName = item.getUrl();
                    if (!TextUtils.isEmpty(itemSourceModelName) && pageName.contains(itemSourceModelName)) {
                        isFindNetPageName = true;
                        break;
                    }
                }
            }
        }
        // Stored in a field because downloadSourceModelJson writes the merged charts back to this
        // same path.
        availableChartsSdPath = ResourcePath.getChartsPath(getContext());
        String sdCardJson = SdUtil.getFileFromSd(availableChartsSdPath);
        UpdateInfoModel availableChartInfoModel = gson.fromJson(sdCardJson, UpdateInfoModel.class);
        UpdateInfoModel.Sources.SourceModel availableSource = null;
        boolean isFindLocalPageName = false;

        if (availableChartInfoModel != null && availableChartInfoModel.getSources() != null && availableChartInfoModel.getSources().getList() != null) {
            if (!TextUtils.isEmpty(pageName)) {
                for (UpdateInfoModel.Sources.SourceModel item : availableChartInfoModel.getSources().getList()) {
                    if (item == null) {
                        continue;
                    }
                    availableSource = item;
                    String itemSourceModelName = item.getUrl();
                    if (!TextUtils.isEmpty(itemSourceModelName) && pageName.contains(itemSourceModelName)) {
                        isFindLocalPageName = true;
                        break;
                    }
                }
            }
        }
        // The loop above leaves the last non-null entry in availableSource even without a match,
        // so it is cleared here to keep the null checks below meaningful.
        if (!isFindLocalPageName) {
            availableSource = null;
        }


        // A non-blocking entry starts the existing bundle at once. Control still falls into the
        // chain below, which for such an entry skips the first test and may start a download;
        // showLoading leaves the running view alone, and later events are ignored because
        // isLoadBundle is set.
        if (availableSource != null && availableSource.getInnerBlock() == UpdateHelper.InnerBlock.UnInnerBlock) {//非阻塞式加载
            logger.debug("非阻塞加载，直接加载");
            loadJsBundle();
        }

        // A blocking entry whose unzip time is still at or after now loads the local bundle
        // without any download.
        if (availableSource != null && availableSource.getInnerBlock() == UpdateHelper.InnerBlock.InnerBlock && Long.valueOf(availableSource.getSetting().getUnzip().getTime()) >= System.currentTimeMillis()) {//本地加载
            loadJsBundle();
        } else
            if (isFindNetPageName && isFindLocalPageName) {//本地和网络都有
                // Same version on both sides, already downloaded and unzipped: nothing needs
                // fetching.
                if (netAvaiableSourceModel.getVersion().equals(availableSource.getVersion()) && availableSource.getIsDownload() && availableSource.getSetting().getUnzip().isUnzip()) {//网络和本地都有,版本号相同 且下载解压,直接加载
                    logger.debug("网络和本地都有,版本号相同 且下载解压,直接加载,版本号：" + availableSource.getVersion());
                    loadJsBundle();
                } else {
                    logger.debug("网络和本地都有,版本号不相同 或者 没下载 或者 没解压 下载zip");

                    // Same version and already downloaded but not unzipped, so the local entry is
                    // passed to downloadSourceModel instead of the online one.
                    if (netAvaiableSourceModel.getVersion().equals(availableSource.getVersion()) && availableSource.getIsDownload()) {//网络和本地都有,版本号相同 切下载没解压,zip文件存在，未解压，解压加载
                        logger.debug("网络和本地都有,版本号相同且下载，解压");
                        showLoading(availableSource);
                        downloadSourceModel(availableSource);
                    } else {   //网络和本地都有,版本号不相同 或者 没下载  zip文件不存在，未解压，下载新的zip，解压加载
                        logger.debug("网络和本地都有,版本号不相同 或者 没下载");
                        // A different version, or one never downloaded, takes the online entry, so
                        // the download uses the server's version.
                        showLoading(netAvaiableSourceModel);
                        downloadSourceModel(netAvaiableSourceModel);
                    }
                }
            } else if (isFindNetPageName && !isFindLocalPageName) {//网络有且本地没有//zip文件不存在无解压，下载新的zip，解压加载
                logger.debug("网络有且本地没有");
                showLoading(netAvaiableSourceModel);
                downloadSourceModel(netAvaiableSourceModel);
            } else if (!isFindNetPageName && isFindLocalPageName) {//网络没有，本地有，直接加载
                logger.debug("网络没有，本地有，直接加载");
                loadJsBundle();
            } else if (!isFindNetPageName && !isFindLocalPageName) {//网络没，本地没
                logger.debug("网络没，本地没，下载json");
                showLoading(null);

                // 单独请求当前页面的json，解析后下载
                new Thread() {
                    @Override
                    public void run() {
                        Observable.just(downloadSourceModelJson(availableChartInfoModel)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                                subscribe(new Subscriber<UpdateInfoModel.Sources.SourceModel>() {
                                    @Override
                                    public void onCompleted() {
                                        logger.debug("请求单个model onCompleted");
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        logger.debug("请求单个model 失败， error = " + e.getMessage());
                                        showError(0, e);
                                    }

                                    @Override
                                    public void onNext(UpdateInfoModel.Sources.SourceModel sourceModel) {
                                        // downloadSourceModelJson turns every failure into null,
                                        // so most network or parse errors arrive here rather than
                                        // in onError.
                                        if (sourceModel == null) {
                                            showError(0, "下载单个json返回model为空");
                                        } else {
                                            if (availableChartInfoModel != null && availableChartInfoModel.getSources() != null && availableChartInfoModel.getSources().getList() != null) {
                                                // Removing before adding keeps one copy in this
                                                // in-memory list when SourceModel equality matches
                                                // the copy downloadSourceModelJson already added.
                                                // The list is not written to disk again here.
                                                availableChartInfoModel.getSources().getList().remove(sourceModel);
                                                availableChartInfoModel.getSources().getList().add(sourceModel);
                                            }
                                            downloadSourceModel(sourceModel);
                                        }
                                    }
                                });
                    }

                }.start();
            }
    }

    /**
     * Returns true only for a url whose decoded pageName contains ".jsbundle" and whose bundle
     * exists as a file or an asset. For "rn/shop.jsbundle/Home" it first tries the file
     * "rn/shop.jsbundle" under the RN directory, then the asset "shop.jsbundle", which is the
     * second-to-last path segment.
     */
    public static boolean checkUrl(Context context, String url) {
        logger.debug("Map 反射本地 url:" + url);
        UrlInfo urlInfo = UrlDecoder.decodeUrl(url);
        if (urlInfo == null) {
            return false;
        }
        if (urlInfo != null && (urlInfo.pageName.indexOf(".jsbundle") > -1)) {
            int chartIndex = urlInfo.pageName.indexOf(".jsbundle");
            String chart = urlInfo.pageName.substring(0, chartIndex + ".jsbundle".length());
            String sdPath = ResourcePath.getRnDirPath(context) + chart;
            File jsbundleFile = new File(sdPath);
            if (jsbundleFile.exists()) {
                return true;
            }
            String[] pageNames = urlInfo.pageName.split("/");
            String moduleName = pageNames[pageNames.length - 2];
            InputStream jsbundle = null;
            try {
                // The stream is opened only to test that the asset exists and is closed at once;
                // any exception, including a missing asset, gives false.
                jsbundle = context.getAssets().open(moduleName);
                jsbundle.close();
            } catch (Exception e) {
                return false;
            }
            if (jsbundle != null) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private void loadJsBundle() {
        // With localDebugFlag set this test is skipped, because the asset bundle is used in that
        // mode anyway.
        if (!checkUrl(getContext(), pageUrl) && !localDebugFlag) {
            showError(0, "没有检测到本地的jsbundle");
            return;
        }

        Log.d(TAG, "loadJsBundle>>>>>>>>: " + isLoadBundle);
        if (isLoadBundle) {
            logger.debug("已经加载过jsbundle，无需重复加载");
            return;
        }

        showRn();

        if (TextUtils.isEmpty(pageName)) {
            showError(0, "未知错误");
            return;
        } else {
            // A pageName without ".jsbundle" builds nothing, and the root view shown above stays
            // empty.
            int chartIndex = pageName.indexOf(".jsbundle");
            if (chartIndex != -1) {
                String[] pageNames = pageName.split("/");
                // The last segment is overwritten two lines down. For "rn/shop.jsbundle/Home" the
                // values are chart "rn/shop.jsbundle", sourceModelName "shop.jsbundle" and
                // moduleName "Home" (substring from index 7 + 9 + 1 = 17). A module part such as
                // "a/b" keeps its slash.
                moduleName = pageNames[pageNames.length - 1];
                String sourceModelName = pageNames[pageNames.length - 2];
                String chart = pageName.substring(0, chartIndex + ".jsbundle".length());

                moduleName = pageName.substring(chartIndex + ".jsbundle".length() + 1);
                Log.e(TAG, "" + moduleName);

                ReactInstanceManagerBuilder reactInstanceManagerBuilder;

                File jsbundleFile = new File(ResourcePath.getRnDirPath(getContext()) + chart);
                // A downloaded file under the RN directory wins over the APK asset, unless
                // localDebugFlag is set.
                if (jsbundleFile.exists() && !localDebugFlag) {
                    logger.debug("加载灯塔更新的jsBundle");

                    reactInstanceManagerBuilder = ReactInstanceManager.builder()
                            .setApplication((Application) getContext().getApplicationContext())
                            .setCurrentActivity((Activity) getContext())  // Also add a link to your applications Activity
                            .setJSBundleFile(jsbundleFile.getAbsolutePath()) // This is the bundle file we exported before
                            .addPackage(new MainReactPackage())   // Add the generated pack classes
                            .addPackage(new PriberixReactPackage())     // Add your own packages here
                            .addPackage(new RCTCameraPackage())      // Add the Camera Package

                            .addPackage(new CommonRNPackage(this))
                            .addPackage(new RNViewShotPackage())
                            .addPackage(new WeChatPackage())
                            .addPackage(new RNFetchBlobPackage())
                            .setUseDeveloperSupport(false)
                            .setInitialLifecycleState(LifecycleState.RESUMED).setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
                                // Exceptions thrown by native modules are routed here and shown as
                                // a short toast instead of being rethrown. Calls with a null
                                // exception or message, or with no context, are silently dropped.
                                @Override
                                public void handleException(Exception e) {
                                    if (e == null || e.getMessage() == null || getContext() == null) {
                                        return;
                                    }
                                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    logger.debug("加载Apk asset的jsBundle");

                    // The asset is named by the path segment before the module name, e.g.
                    // "shop.jsbundle".
                    reactInstanceManagerBuilder = ReactInstanceManager.builder()
                            .setApplication((Application) getContext().getApplicationContext())
                            .setCurrentActivity((Activity) getContext())  // Also add a link to your applications Activity
                            .setBundleAssetName(sourceModelName) // This is the bundle file we exported before
                            .addPackage(new MainReactPackage())   // Add the generated pack classes
                            .addPackage(new PriberixReactPackage())     // Add your own packages here
                            .addPackage(new RCTCameraPackage())      // Add the Camera Package
                            .addPackage(new CommonRNPackage(this))
                            .addPackage(new RNViewShotPackage())
                            .addPackage(new WeChatPackage())
                            .addPackage(new RNFetchBlobPackage())
                            .setUseDeveloperSupport(false)
                            .setInitialLifecycleState(LifecycleState.RESUMED).setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
                                @Override
                                public void handleException(Exception e) {
                                    if (e == null || e.getMessage() == null || getContext() == null) {
                                        return;
                                    }
                                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                }

                // An optional extra package can be passed in pageContextsParams under "rnpackage";
                // the value must be a ReactPackage, or the cast throws ClassCastException.
                if (pageContextsParams != null) {
                    if (pageContextsParams.get("rnpackage") != null) {
                        mReactInstanceManager = reactInstanceManagerBuilder.addPackage((ReactPackage) pageContextsParams.get("rnpackage")).build();
                    } else {
                        mReactInstanceManager = reactInstanceManagerBuilder.build();
                    }
                } else {
                    mReactInstanceManager = reactInstanceManagerBuilder.build();
                }

                // Each page parameter becomes a string entry in the launch options, which React
                // Native hands to the root component as its initial props.
                Bundle bundle = new Bundle();
                if (this.pageParams != null && this.pageParams.size() > 0) {
                    Set<String> keys = this.pageParams.keySet();
                    for (String key : keys) {
                        bundle.putString(key, this.pageParams.get(key));
                    }
                }

                // isLoadBundle is set only after a successful start; a throw shows the failure
                // layout, because finishIsUseOld 0 is passed.
                try {
                    mReactRootView.startReactApplication(mReactInstanceManager, moduleName, bundle);
                    isLoadBundle = true;
                } catch (Exception e) {
                    logger.debug(TAG, e.getMessage());
                    showError(0, e);
                }

            }

        }
    }

    private void downloadSourceModel(UpdateInfoModel.Sources.SourceModel availableSource) {
        // A null entry is rejected, and so is a non-null entry whose name, link and url are all
        // null; any one of those three being set lets the download start.
        if (availableSource == null || (availableSource != null && (availableSource.getName() != null || availableSource.getLink() != null || availableSource.getUrl() != null))) {
            if (availableSource == null) {
                showError(0, "需要下载sourceModel信息为null");
                return;
            }
        } else {
            showError(0, "需要下载sourceModel信息为null");
            return;
        }

        // The lighthouse value is passed here as the raw stored string, whereas
        // downloadSourceModelJson parses it into a HashMap first; an empty value leaves the map
        // empty.
        String lighthouse = GAStorage.getInstance().get("lighthouse");
        Map<String, Object> lighthouse_rul = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(lighthouse)) {
            lighthouse_rul.put("lighthouse", lighthouse);
        }

        // The user is read from "user.userInfo"; without one, the user, vender and store ids are
        // sent as null.
        String userStr = GAStorage.getInstance().get("user.userInfo");
        UserInfo userInfo = new Gson().fromJson(userStr, UserInfo.class);

        TowerChartsRequestParams towerChartsRequestParams = new TowerChartsRequestParams(
                AndroidUtil.getUUID(getContext()),
                Constants.APP_TYPE, lighthouse_rul, userInfo != null ? String.valueOf(userInfo.userId) : null, userInfo != null ? String.valueOf(userInfo.venderId) : null, userInfo == null ? null : String.valueOf(userInfo.storeId),
                AndroidUtil.getAppVersionName(), null, 1);

        TowerPostRequestParams towerPostRequestParams = new TowerPostRequestParams(
                AndroidUtil.getUUID(getContext()),
                Constants.APP_TYPE, lighthouse_rul,
                AndroidUtil.getAppVersionName(), null);

        // Captures this entry's fallback policy before the download starts, so a later failed
        // RnpageUpdatedEvent chooses between the old bundle and the error screen based on it.
        finishIsUseOld = availableSource.getUseOld();
        // Progress and outcome for this page are handled by
        // onEventMainThread(GAWatchTowerBaseEvent), which matches each event's url against
        // pageUrl.
        DownloadTask.getInstance(getContext(), towerChartsRequestParams, towerPostRequestParams, towerHost, false, MainActivity.updateEvent).downloadSingleModel(availableSource, true);
    }

    /**
     * Assigned by checkLoad before downloadSourceModelJson runs, and that method is only reached
     * from checkLoad.
     */
    String availableChartsSdPath;

    /**
     * 解析rn容器下载请求的单个json文件，
     *
     * @param availableChartInfoModel 本地已有的charts信息，可为null
     * @return 下载到的单个sourceModel，失败时为null
     */
    private UpdateInfoModel.Sources.SourceModel downloadSourceModelJson(UpdateInfoModel availableChartInfoModel) {

        String lighthouse = GAStorage.getInstance().get("lighthouse");
        Map<String, Object> lighthouse_rul = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(lighthouse)) {
            lighthouse_rul.put("lighthouse", new Gson().fromJson(lighthouse, HashMap.class));
        }

        // Takes pageName up to and including ".jsbundle"; for "rn/shop.jsbundle/Home" the chart
        // sent to the server is "rn/shop.jsbundle".
        int chartIndex = pageName.indexOf(".jsbundle");
        String chart = pageName.substring(0, chartIndex + ".jsbundle".length());

        logger.debug(TAG, chart);

        // The user is read from "pop_user_info" here, unlike downloadSourceModel, which reads
        // "user.userInfo".
        String userStr2 = GAStorage.getInstance().get("pop_user_info");
        UserInfo userInfo = new Gson().fromJson(userStr2, UserInfo.class);

        TowerChartsRequestParams towerChartsRequestParams = new TowerChartsRequestParams(
                AndroidUtil.getUUID(getContext()),
                Constants.APP_TYPE, lighthouse_rul,
                userInfo != null ? String.valueOf(userInfo.userId) : null, userInfo != null ? String.valueOf(userInfo.venderId) : null,
                userInfo == null ? null : String.valueOf(userInfo.storeId),
                AndroidUtil.getAppVersionName(), chart, 1);
        try {
            FormBody.Builder formBody = new FormBody.Builder();
            // The whole parameter object travels as JSON in one form field named "param".
            formBody.add("param", new Gson().toJson(towerChartsRequestParams));
            Request request = new Request.Builder().url(towerHost + "/lighthouse/charts").post(formBody.build()).build();
            // execute() blocks until the response arrives, so this method must stay off the main
            // thread; checkLoad runs it on its own thread.
            Response response = okHttpClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                UpdateInfoModel onlineChartInfoModel = null;
                try {
                    onlineChartInfoModel = new Gson().fromJson(response.body().charStream(), UpdateInfoModel.class);
                } catch (Exception e) {
                    logger.debug("解析单个下载JSON出错，不写入SD卡");
                }

                // Only a response with exactly one source counts; zero or several entries return
                // null and leave the local file untouched.
                if (onlineChartInfoModel != null && onlineChartInfoModel.getSources() != null && onlineChartInfoModel.getSources().getList() != null && onlineChartInfoModel.getSources().getList().size() == 1) {
                    UpdateInfoModel.Sources.SourceModel sourceModel = onlineChartInfoModel.getSources().getList().get(0);

                    // When local charts exist, the new entry is appended and the whole file
                    // rewritten. Otherwise the one-entry response becomes the local charts file.
                    if (availableChartInfoModel != null && availableChartInfoModel.getSources() != null) {
                        availableChartInfoModel.getSources().getList().add(sourceModel);
                        SdUtil.writeJsonToSD(availableChartsSdPath, new Gson().toJson(availableChartInfoModel));
                    } else {
                        SdUtil.writeJsonToSD(availableChartsSdPath, new Gson().toJson(onlineChartInfoModel));
                    }

                    return sourceModel;
                }
            }
        } catch (Exception e) {
            logger.debug("RN容器下载单个Json出错:" + e.getMessage());
        }


        return null;
    }

    @Override
    public void PDAscan(String code) {
        super.PDAscan(code);
        Log.d(TAG, "sendEvent Pda data: " + code);
        // Sent to JS as a "galleon" event carrying the scanned code and the previous page url;
        // sendEvent drops it while no ReactContext exists.
        WritableMap params = Arguments.createMap();
        params.putString("name", "galleon.anchor.pda_scan");
        params.putString("data", code);
        params.putString("preUrl", prePageUrl);
        this.sendEvent(mReactContext, "galleon", params);
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        logger.debug("------------onpageDestory----------");
        Log.d(TAG, "onPageDestroy: " + mReactRootView);
        // The manager is destroyed in finally, so it is released even if unmounting or
        // onHostDestroy throws.
        try {

            if (mReactRootView != null) {
                mReactRootView.unmountReactApplication();
                mReactRootView = null;
            }
            if (mReactInstanceManager != null) {
                mReactInstanceManager.onHostDestroy((Activity) getContext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.d(TAG, "onHostDestroy: " + mReactInstanceManager);
            if (mReactInstanceManager != null) {
                // 释放reactinstancemanager
                mReactInstanceManager.destroy();
                mReactInstanceManager = null;
            }
        }

        try {
            finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        logger.debug("===ondestory  手动释放资源，moduleName：" + moduleName + ",reactContext对象：" + mReactContext);
        // Clears the view and context references, then unregisters from EventBus; the registration
        // happened in onPageInit.
        mReactContext = null;
        gif_view = null;
        load_failed_jumpover_btn = null;
        load_failed_reload_btn = null;
        mIndicatorProgressBar = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        Log.d(TAG, "invokeDefaultOnBackPressed>>>>>>: " + moduleName);
        // Reached when React Native passes a back press that JS did not consume back to the
        // handler registered in onPageDidShown.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        }
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "keyCode>>>>>>>>>>>>>>>>: " + keyCode);
        // Volume up is consumed and opens React Native's dev options dialog whenever a manager
        // exists; every other key goes to BasePage.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onPageKeyDown(keyCode, event);
    }

    @Override
    public void pageReload() {
        super.pageReload();
        logger.debug("调用了reload()： isLoadBundle = " + isLoadBundle + ",mReactContext = " + mReactContext + ",moduleName:" + moduleName + "this:" + this.toString());
        // The reload event only goes out after a bundle has started, because JS could not listen
        // for it earlier.
        if (isLoadBundle) {
            WritableMap params = Arguments.createMap();
            params.putString("name", "galleon.anchor.reload");
            params.putString("preUrl", prePageUrl);
            this.sendEvent(mReactContext, "galleon", params);
        }
    }

    @Override
    public void backward() {
        super.backward();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        }
    }

    public void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        // Emitting only to the current context drops events sent before createNativeModules has
        // run, after onPageDestroy, or aimed at a context that is no longer this page's.
        if (reactContext == null || mReactContext != reactContext) {
            logger.debug("reactContext==null");
            return;
        }
        logger.debug("原生给RN发送事件： eventName = " + eventName + ", params = " + params + ",mReactContext = " + mReactContext + ",moduleName:" + moduleName);
        try {
            // JS receives the event through the device event emitter under the name given,
            // "galleon" for every caller in this class; emit failures are only printed.
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Baselines for the speed shown during a download; every progress event updates both.
     */
    long lastTimeStamp = System.currentTimeMillis();
    long downloadSizeStamp = 0;
    int finishIsUseOld = 1; //0: 使用错误界面 1：使用旧bundle

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so this method may touch
     * views directly. Events for other urls, or arriving after a bundle started, are ignored.
     */
    public void onEventMainThread(GAWatchTowerBaseEvent event) {
        if (event instanceof RnPageUpdatingEvent) {
            RnPageUpdatingEvent updatingEvent = (RnPageUpdatingEvent) event;
            String url = updatingEvent.url;

            if (pageUrl.contains(url) && !isLoadBundle) {
                long downloadSize = updatingEvent.downloadSize;
                long totalSize = updatingEvent.totalSize;
                // Integer percentage: 512000 of 2048000 bytes gives 25.
                long progress = downloadSize * 100 / totalSize;

                long currentStamp = System.currentTimeMillis();

                long time = currentStamp - lastTimeStamp;
                // Two events in the same millisecond would divide by zero in the speed formula, so
                // the second is dropped without updating the baselines.
                if (time == 0) {
                    return;
                }
                // The bytes are divided by 1024 before the time scaling; 204800 more bytes in 500
                // ms gives 200 * 1000 / 500 = 400 kb/s.
                long speed = ((downloadSize - downloadSizeStamp) / 1024 * 1000 / time);

                lastTimeStamp = currentStamp;
                downloadSizeStamp = downloadSize;

                Log.e(TAG, String.valueOf(speed) + " kb/s");
                Log.e(TAG, String.valueOf(progress) + "%");

                mIndicatorProgressBar.updateProgress((int) progress);
                update_tv.setText("更新中" + String.valueOf(speed) + " kb/s (" + FormetFileSize(totalSize) + ")");

                // At 100 percent the speed text is replaced, because unzipping follows the
                // download.
                if (progress == 100) {
                    update_tv.setText("下载完成，解压中......");
                }

            }

        } else if (event instanceof RnpageUpdatedEvent) {
            RnpageUpdatedEvent updatedEvent = (RnpageUpdatedEvent) event;
            Log.d(TAG, "isDownloadSuccessAndUnzip: " + updatedEvent.isDownloadSuccessAndUnzip);
            Log.d(TAG, "message: " + updatedEvent.message);
            Log.d(TAG, "url: " + updatedEvent.url);
            Log.d(TAG, "isLoadBundle: " + isLoadBundle);

            String url = updatedEvent.url;
            if (pageUrl.contains(url) && !isLoadBundle) {
                boolean isDownloadSuccessAndUnzip = updatedEvent.isDownloadSuccessAndUnzip;
                Object message = updatedEvent.message;
                try {
                    // A successful download and unzip loads the new bundle. A failure follows
                    // finishIsUseOld: 1 loads the existing bundle, and 0 shows the failure layout.
                    if (isDownloadSuccessAndUnzip) {
                        logger.debug("下载且解压成功直接加载新的bundle");
                        loadJsBundle();
                    } else {

                        //根据finishIsUseOld 判断加载新的bundle失败的时候， 是使用旧的bundle还是显示错误界面
                        logger.debug("下载或者解压失败加载" + (finishIsUseOld == 0 ? "错误界面" : "旧的bundle"));
                        showError(finishIsUseOld, message);

                    }
                } catch (Exception e) {
                    logger.debug("下载处理错处，加载" + (finishIsUseOld == 0 ? "错误界面" : "旧的bundle") + ",出错原因：" + e.getMessage());
                    showError(finishIsUseOld, e);
                }


            }

        }
    }

    public void onEventMainThread(BaseEvent event) {
        // Only the page at the top of the navigator forwards the shake, so pages lower in the
        // stack never react to it.
        if (event instanceof ShakeEvent && this.equals(navigator.getTopPage())) {
            WritableMap params = Arguments.createMap();
            params.putString("name", "galleon.shake.end");
            this.sendEvent(mReactContext, "galleon", params);
        }
    }

    /**
     * Builds the text shown in ShowErrorDialog2. An Exception contributes its stack trace and each
     * cause in turn, and a String contributes itself. Any other object, for example a Throwable
     * that is not an Exception passed from an Rx onError, adds only the header. User, store, app
     * and system details follow in every case.
     */
    public String getExceptionMsg(Object errorMessage) {
        StringBuffer sb = new StringBuffer();
        sb.append("----------------------异常信息输出-------------------------------------\n");
        if (errorMessage instanceof Exception && errorMessage != null) {
            Exception exception = (Exception) errorMessage;

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);

            exception.printStackTrace(pw);
            //让cause内部的异常也输出
            Throwable cause = exception.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            pw.close();
            sb.append(sw.toString());
            sb.append("\n");
        } else if (errorMessage instanceof String) {
            sb.append(errorMessage);
            sb.append("\n");
        }

        // A missing or unparsable user or store entry shows a fixed fallback line instead of
        // failing the report.
        UserInfo userInfo = new Gson().fromJson(GAStorage.getInstance().get("user"), UserInfo.class);
        Stores storeInfo = new Gson().fromJson(GAStorage.getInstance().get("com.priberix.sss.storeInfo"), Stores.class);
        if (userInfo != null) {
            sb.append("user:" + userInfo.toString());
            sb.append("\n");
        } else {
            sb.append("user:获取用户信息失败或者为null");
            sb.append("\n");
        }
        if (storeInfo != null) {
            sb.append("com.priberix.sss.storeInfo:" + storeInfo.toString());
            sb.append("\n");

        } else {
            sb.append("com.priberix.sss.storeInfo:获取商家信息失败或者为null");
            sb.append("\n");
        }

        sb.append("api version:4.0.5");
        sb.append("\n");
        sb.append("platform:ANDROID");
        sb.append("\n");
        sb.append("app version:" + AndroidUtil.getAppVersionName());
        sb.append("\n");

        sb.append("system version:" + AndroidUtil.getVersion());
        sb.append("\n");
        sb.append("system info:" + AndroidUtil.getDeviceInfo());
        sb.append("\n");

        return sb.toString();
    }

    @Override
    public boolean onEnableBackPressed() {
        logger.debug(TAG, "onEnableBackPressed=" + isBackIntercept);
        if (localDebugFlag || isLoadBundle) {
            WritableMap params = Arguments.createMap();
            params.putString("name", "galleon.anchor.back");
            this.sendEvent(mReactContext, "galleon", params);

        } else {
            backward();
        }

        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        logger.debug("------------finalize------------------");
    }

    /**
     * Holds the page through a SoftReference, so the package kept by the manager does not keep the
     * page strongly reachable. createNativeModules runs when React Native creates its context, and
     * that is where the page receives mReactContext.
     */
    static class CommonRNPackage implements ReactPackage {
        private SoftReference<CommonRNPage> softReference;

        public CommonRNPackage(CommonRNPage commonRNPage) {
            softReference = new SoftReference<>(commonRNPage);
        }

        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            List<NativeModule> modules = new ArrayList<>();
            logger.debug("-------------------------------加入本地Module-------------------");
            modules.add(new CommonRNModule(reactContext));
            modules.add(new BuryRNModule(reactContext));
            CommonRNPage commonRNPage = softReference.get();
            if (commonRNPage != null) {
                commonRNPage.mReactContext = reactContext;
            }

            return modules;
        }

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
            return Collections.emptyList();
        }
    }

    /**
     * Picks the largest unit that keeps the value at 1 or more and prints two decimals in the
     * default locale: 512 gives "512.00B", 1536 gives "1.50KB", 0 gives "0B".
     */
    private static String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 宿主页面可见时通知RN容器恢复
     */
    @Override
    public void onPageDidShown() {
        super.onPageDidShown();
        if (mReactInstanceManager != null) {
            // Passing this page as the back handler is what lets React Native call
            // invokeDefaultOnBackPressed while this page is shown.
            mReactInstanceManager.onHostResume((Activity) getContext(), this);
        }

    }

    /**
     * 宿主页面隐藏时通知RN容器进入后台
     */
    @Override
    public void onPageWillBeHidden() {
        super.onPageWillBeHidden();
        if (mReactInstanceManager != null) {
            // Pauses the React host while another page covers this one; onPageDidShown resumes it.
            mReactInstanceManager.onHostPause((Activity) getContext());
        }
    }

    /**
     * ReactContext 设置回调
     */
    public interface contextListener {
        void setContext(ReactContext context);
    }
}
