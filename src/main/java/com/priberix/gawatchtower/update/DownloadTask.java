/*
 * Keeps downloadable resource packages ("sources") in step with a remote catalog, then downloads,
 * checks and unzips them one at a time on a background thread. run() first re-queues sources from
 * the locally saved charts JSON, then posts the request parameters to the host, merges the reply
 * into the local JSON, orders the sources and queues each one. downloadSingleModel() feeds a
 * single HandlerThread whose DownloadHandler downloads or unzips each queued source. After every
 * state change the source's download and unzip flags are written back into the charts JSON on the
 * SD path. Progress reaches the UI as EventBus events: BlockDialogEvent shows or hides a blocking
 * dialog, and RnpageUpdatedEvent reports each source's result.
 */
package com.priberix.gawatchtower.update;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.base.SdUtil;
import com.priberix.gacommon.http.GAHttpClient;
import com.priberix.gacommon.log.GALog;
import com.priberix.gastorage.GAStorage;
import com.priberix.gastorage.UpdateStorage;
import com.priberix.gawatchtower.event.BlockDialogEvent;
import com.priberix.gawatchtower.event.RnpageUpdatedEvent;
import com.priberix.gawatchtower.model.TowerChartsRequestParams;
import com.priberix.gawatchtower.model.TowerPostRequestParams;
import com.priberix.gawatchtower.model.UpdateInfoModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runnable singleton: the holder creates one instance, while the configuration lives in static
 * fields that every getInstance call overwrites.
 */
public class DownloadTask implements Runnable {
    /**
     * Reassigned from the same factory before each source download, so the catalog request and the
     * downloads both use whatever GAHttpClient currently supplies.
     */
    private OkHttpClient okHttpClient = GAHttpClient.getOkHttpClient();

    /**
     * Callback for refreshing scripts and going to the home page after an unzip; also passed on to
     * the polling service.
     */
    private static GAUpdateEvent mGAupdate;
    private static boolean mIsRoll;
    private static Context mContext;
    private static TowerChartsRequestParams mTowerChartsRequestParams;
    private static TowerPostRequestParams mTowerPostRequestParams;
    private static String mTowerHostApi;
    /**
     * Folder of the merged local charts JSON that both run() and the handler read and rewrite.
     */
    static String chartsSdPath;
    /**
     * Folder where the raw server reply is saved, apart from the merged copy.
     */
    static String netChartsSdPath;
    String jsonName = "charts.json";
    /**
     * Merged and sorted source list from the last successful catalog request;
     * sortDownloadSourceModel reorders it in place.
     */
    static ArrayList<UpdateInfoModel.Sources.SourceModel> mSourceModels = new ArrayList<>();
    /**
     * Holds at most one entry: the source the handler is working on now. Every access locks on the
     * list itself, so the caller's thread can check it while the handler thread changes it.
     */
    static ArrayList<UpdateInfoModel.Sources.SourceModel> mDealingSourceModel = new ArrayList<>();
    /**
     * Created lazily by the first downloadSingleModel call and then reused, so all downloads and
     * unzips run in order on one thread.
     */
    HandlerThread handlerThread;
    /**
     * Static, so once created it keeps posting to the first HandlerThread's looper.
     */
    static DownloadHandler handler;
    static GALog logger = new GALog(DownloadTask.class);
    static ConcurrentLinkedQueue<String> downloadId = new ConcurrentLinkedQueue<>();     // 存储未处理完毕的model.getID()

    /**
     * Must be called before run() or downloadSingleModel(), because they read the static fields
     * set here. A null GAupdate keeps the callback from an earlier call instead of clearing it.
     */
    public static synchronized DownloadTask getInstance(Context context,
                                           TowerChartsRequestParams towerChartsRequestParams,
                                           TowerPostRequestParams towerPostRequestParams,
                                           String towerHostApi,
                                           boolean isRoll,
                                           final GAUpdateEvent GAupdate) {
        mContext = context;
        mTowerChartsRequestParams = towerChartsRequestParams;
        mTowerPostRequestParams = towerPostRequestParams;
        mTowerHostApi = towerHostApi;
        chartsSdPath = ResourcePath.getChartsPath(mContext);
        netChartsSdPath = ResourcePath.getNetChartsPath(mContext);
        mIsRoll = isRoll;
        if (GAupdate != null) {
            mGAupdate = GAupdate;
        }
        // Same instance on every call; the holder class loads, and so builds it, only on first
        // access.
        return DownloadTaskHolder.instance;
    }

    /**
     * Synchronized, so two runs of the shared instance never overlap; the source work itself goes
     * to the handler thread. Every exit, including failures, closes the blocking dialog in the
     * finally block, and any error sets the charts flag to FAILE.
     */
    @Override
    public synchronized void run() {
        try {
            logger.debug("下载航海图");

            // 开启线程下载modle资源
            logger.debug("---------开始执行读取本地航海图检查是否有未下载的zip----------------");
            // When the stored version differs from the app version, including when none is stored
            // yet, the whole source folder is deleted and the new version saved. This happens
            // before the local JSON is read, so no stale entries are re-queued.
            String appVersionCode = mTowerChartsRequestParams.app_version;
            // app 版本变化时清除本地资源
            if (!appVersionCode.equals(GAStorage.getInstance().get(UpdateHelper.UPDATE_VERSION_KEY))) {
                UpdateHelper.deleteSourceDir(mContext);
                GAStorage.getInstance().set(UpdateHelper.UPDATE_VERSION_KEY, appVersionCode);
                logger.debug("app 版本升级删除SD卡资源");
            }
            // Lenient parsing accepts slightly malformed JSON saved by earlier runs.
            final Gson gson = new GsonBuilder().setLenient().create();
            UpdateInfoModel localInfoModel = null;
            String charts = UpdateHelper.readLocalJson(mContext, chartsSdPath, jsonName);
            if (!TextUtils.isEmpty(charts)) {
                localInfoModel = gson.fromJson(charts, UpdateInfoModel.class);
                // The local JSON is written straight back with writeJsonToSD2, before any network
                // work.
                SdUtil.writeJsonToSD2(chartsSdPath, charts);
            }
            // Sources that are still not downloaded or not unzipped are re-queued at once, so they
            // resume even if the catalog request below fails. DELAYBLOCK sources are skipped and
            // wait for an explicit request.
            if (localInfoModel != null && localInfoModel.getSources() != null && localInfoModel.getSources().getList() != null) {
                // 1. 检查是否有未下载或者未解压完成的资源
                ArrayList<UpdateInfoModel.Sources.SourceModel> list = localInfoModel.getSources().getList();
                for (UpdateInfoModel.Sources.SourceModel model : list) {
                    int block = model.getSetting().getUpdate().block;
                    if (block == UpdateHelper.DownloadBlock.DELAYBLOCK) {
                        logger.debug("下载model：" + model.getName() + "，来自非容器的下载请求 并 延迟下载");
                    } else {
                        downloadSingleModel(model, false);
                    }
                }
            }

            // 一：解析json 获取source 列表
            logger.debug("----开始下载航海图");
            // The catalog request is a form POST with a single field "param" that holds the JSON
            // of the chart request parameters.
            FormBody body = new FormBody.Builder()
                    .add("param", new Gson().toJson(mTowerChartsRequestParams))
                    .build();

            logger.debug("----下载航海图参数：" + new Gson().toJson(mTowerChartsRequestParams));
            logger.debug("----下载航海图URL：" + mTowerHostApi + "/lighthouse/charts");
            Request request = new Request.Builder()
                    .url(mTowerHostApi + "/lighthouse/charts")
                    .post(body)
                    .build();

            // Blocking execute is fine here because run() is expected to run off the main thread.
            Response response = okHttpClient.newCall(request).execute();
            // 二：根据返回json文件判断是否需要update
            if (response != null && response.isSuccessful()) {
                UpdateInfoModel updateInfoModel = null;
                try {
                    // A reply that parses is saved raw to the net path, and the flag is set to
                    // SUCCESS. If parsing throws, the local JSON is used instead and the flag is
                    // set to FAILE, but the sources are still processed.
                    updateInfoModel = new Gson().fromJson(response.body().charStream(), UpdateInfoModel.class);
                    logger.debug("获取到服务器的航海图");
                    SdUtil.writeJsonToSD2(netChartsSdPath, new Gson().toJson(updateInfoModel));
                    UpdateHelper.controlDownloadChartsFlag.set(UpdateHelper.DownloadChartsState.SUCCESS);
                } catch (Exception e) {
                    logger.debug("服务器航海图有误,读取本地的model,错误原因:" + e.getMessage());
                    updateInfoModel =
                            new Gson().fromJson(UpdateHelper.readLocalJson(mContext, chartsSdPath, jsonName), UpdateInfoModel.class);
                    UpdateHelper.controlDownloadChartsFlag.set(UpdateHelper.DownloadChartsState.FAILE);
                }
                // Order matters: storage actions and polling settings are applied first, then
                // mergeCharts saves the merged JSON. Only after that is the list sorted and
                // queued, so the handler, which rereads the JSON, finds every queued source in it.
                if (updateInfoModel != null) {
                    setStorage(updateInfoModel.getAct());
                    setRolling(updateInfoModel.getSetting());
                    updateInfoModel = mergeCharts(updateInfoModel);
                    mSourceModels = updateInfoModel.getSources().getList();
                    // Sorting before queueing means blocking, not-yet-downloaded sources reach the
                    // handler queue first.
                    sortDownloadSourceModel(mSourceModels);
                    int size = mSourceModels.size();
                    for (int i = 0; i < size; i++) {
                        UpdateInfoModel.Sources.SourceModel sourceModel = mSourceModels.get(i);
                        int block = sourceModel.getSetting().getUpdate().block;
                        if (block == UpdateHelper.DownloadBlock.DELAYBLOCK) {
                            logger.debug("下载model：" + sourceModel.getName() + "，来自非容器的下载请求 并 延迟下载");
                        } else {
                            downloadSingleModel(sourceModel, false);
                        }
                    }
                }
            } else {
                if (request != null)
                    logger.debug(response.message());
                UpdateHelper.controlDownloadChartsFlag.set(UpdateHelper.DownloadChartsState.FAILE);
            }
        } catch (Exception e) {
            UpdateHelper.controlDownloadChartsFlag.set(UpdateHelper.DownloadChartsState.FAILE);
            logger.debug("下载有问题：" + e.getMessage());
        } finally {
            // An empty message with false hides any blocking dialog that a download or unzip left
            // open.
            EventBus.getDefault().post(new BlockDialogEvent("", false));        // 关闭阻塞窗口
        }
    }

    // 未下载且阻塞的排最前，其次未下载的，已下载的排最后
    private void sortDownloadSourceModel(ArrayList<UpdateInfoModel.Sources.SourceModel> mSourceModel) {
        // Three buckets keep the original order within each priority. Example: [A downloaded, B
        // not downloaded and BLOCK, C not downloaded and non-blocking] becomes [B, C, A].
        ArrayList<UpdateInfoModel.Sources.SourceModel> first = new ArrayList<>();
        ArrayList<UpdateInfoModel.Sources.SourceModel> second = new ArrayList<>();
        ArrayList<UpdateInfoModel.Sources.SourceModel> third = new ArrayList<>();
        int size = mSourceModel.size();
        for (int i = 0; i < size; i++) {
            UpdateInfoModel.Sources.SourceModel model = mSourceModel.get(i);
            if (!model.getIsDownload()) {
                int block = model.getSetting().getUpdate().block;
                if (block == UpdateHelper.DownloadBlock.BLOCK) {
                    first.add(model);
                } else {
                    second.add(model);
                }
            } else {
                third.add(model);
            }
        }
        mSourceModel.clear();
        mSourceModel.addAll(first);
        mSourceModel.addAll(second);
        mSourceModel.addAll(third);
    }

    /**
     * The polling mode in the catalog decides whether UpdateService keeps polling. A null setting
     * or an unknown mode changes nothing.
     */
    private void setRolling(UpdateInfoModel.SettingPoll poll) {
        if (poll == null) {
            return;
        }
        int rollType = poll.getTime();
        logger.debug("远程更新信息轮询类型为：" + (rollType == UpdateHelper.HeartbeatRate.TIME_INTERVAL ? poll.getTimeInterval() + "s轮询一次" : "重启"));
        switch (rollType) {
            case UpdateHelper.HeartbeatRate.TIME_INTERVAL:
                // The stored interval is read before being overwritten, so a change can be
                // detected. Example: stored 60 and new 120 restarts polling even if the service is
                // running; stored 60 and new 60 restarts it only when it is not running.
                long lastRollTime = UpdateStorage.getInstance(mContext).getLong(UpdateHelper.UPDATE_ROLL_TIME_KEY);
                long nowRollTime = poll.getTimeInterval();
                UpdateStorage.getInstance(mContext).setLong(UpdateHelper.UPDATE_ROLL_TIME_KEY, poll.getTimeInterval());
                logger.debug("UpdateService 是否运行" + isServiceRunning(mContext, UpdateService.class.getName()));

                if (!isServiceRunning(mContext, UpdateService.class.getName()) || lastRollTime != nowRollTime) {
                    UpdatePollUtil.startPollingService(mContext, UpdateService.class, mTowerChartsRequestParams, mTowerPostRequestParams, mTowerHostApi, mGAupdate);
                }
                // Records that polling requests are active, to be read elsewhere through
                // UpdateStorage.
                UpdateStorage.getInstance(mContext).setBoolean(UpdateHelper.UPDATE_IS_ROLL_REQUEST_KEY, true);
                break;
            // Wake-up mode clears the roll-request flag and stops the polling service, so updates
            // are checked only when run() is called again.
            case UpdateHelper.HeartbeatRate.WAKE_UP:
                UpdateStorage.getInstance(mContext).setBoolean(UpdateHelper.UPDATE_IS_ROLL_REQUEST_KEY, false);
                UpdatePollUtil.stopPollingService(mContext, UpdateService.class);
                break;
        }
    }

    /**
     * Merges the server catalog into the local one by id plus type, then saves the result to the
     * charts path. With no usable local list, the server catalog becomes the local one as it
     * stands.
     */
    private UpdateInfoModel mergeCharts(UpdateInfoModel netChart) {
        String localInfo = UpdateHelper.readLocalJson(mContext, chartsSdPath, jsonName);
        UpdateInfoModel localChart = new Gson().fromJson(localInfo, UpdateInfoModel.class);
        ArrayList<UpdateInfoModel.Sources.SourceModel> netSourceModels = netChart.getSources().getList();
        if ((localChart == null || localChart.getSources() == null || localChart.getSources().getList() == null) && netChart != null) {
            logger.debug("本地更新信息为null 直接将远程更新信息赋给本地更新信息：" + netChart.toString());
            localChart = netChart;
        } else {
            if (netChart == null) {
                return localChart;
            }
            logger.debug("对比并维护新的本地更新Json");
            // 1. 遍历远程节点 与 本地节点对比，维护
            ArrayList<UpdateInfoModel.Sources.SourceModel> localSourceModels = localChart.getSources().getList();
            // 遍历远程数据 与 本地数据 进行对比
            if (netSourceModels != null) {
                for (UpdateInfoModel.Sources.SourceModel serverModel : netSourceModels) {
                    boolean isAdd = true;
                    String serverModelId = serverModel.getId();
                    int serverModelType = serverModel.getType();
                    String serverModelVersion = serverModel.getVersion();
                    // When id and type match and the version is equal, the local entry is kept, so
                    // its download and unzip flags survive. A different version replaces it with
                    // the server entry, whose flags restart the work. Local entries that the
                    // server no longer lists stay.
                    for (UpdateInfoModel.Sources.SourceModel localModel : localSourceModels) {
                        String locModelId = localModel.getId();
                        int locModelType = localModel.getType();
                        String locModelVersion = localModel.getVersion();
                        // 如果有相同名字的model 就不需要添加远程model 并且 更新本地model
                        if (serverModelId.equals(locModelId) && (serverModelType == locModelType)) {
                            logger.debug("发现同名同类型source 更新本地source: " + serverModel);
                            isAdd = false;
                            if (!serverModelVersion.equals(locModelVersion)) {
                                // 如果版本不同就删除本地，更新本地为远程的信息
                                localSourceModels.remove(localModel);
                                localSourceModels.add(serverModel);
                                // Leaving the inner loop right after remove/add is required:
                                // continuing a for-each over a list that was just changed would
                                // throw ConcurrentModificationException.
                                break;
                            }
                        }
                    }
                    // 否则添加
                    if (isAdd) {
                        logger.debug("将新远程的source 加入本地更新json: " + serverModel);
                        // A server source with no id-and-type match is appended, so it is queued
                        // as new.
                        localSourceModels.add(serverModel);
                    }
                }
            }
            // TODO : (Q) 如果source 被删除，是否删除本地更新json 中的信息
        }
        logger.debug("合并更新信息完成,合并后的更新信息为：" + new Gson().toJson(localChart));
        // Runs on the server list after the merged JSON has been logged; the merged local list is
        // what gets saved and returned.
        UpdateHelper.removeDuplicate(netSourceModels);
        SdUtil.writeJsonToSD2(chartsSdPath, new Gson().toJson(localChart));
        return localChart;
    }

    // 二：解压
    private void unzipSourceModel(UpdateInfoModel.Sources.SourceModel sourceModel, UpdateInfoModel updateInfoModel) {
        // An already-unzipped source, one whose unzip time is still in the future, or one whose
        // unzip type is not RIGHTNOW is deferred. Its type is set to RIGHTNOW and saved, and
        // success is reported, so the next pass unzips it at once. getTime() must parse as a long,
        // or the exception reaches the handler's catch.
        final boolean isUnzip = sourceModel.getSetting().getUnzip().isUnzip();
        if (isUnzip
                || Long.valueOf(sourceModel.getSetting().getUnzip().getTime()) >= System.currentTimeMillis()
                || sourceModel.getSetting().getUnzip().getType() != UpdateHelper.UnzipFileTime.RIGHTNOW) {
            sourceModel.getSetting().getUnzip().setType(UpdateHelper.UnzipFileTime.RIGHTNOW);
            SdUtil.writeJsonToSD(chartsSdPath, new Gson().toJson(updateModel(sourceModel, updateInfoModel)));
            loadedFinishNotiyRnUi(sourceModel.getUrl(), true, "下次进入再解压");
            return;
        }
        // The zip path comes from the download folder plus the zip name taken from the link, the
        // same path downloadSourceModel writes to.
        final String localZip = ResourcePath.getDownloadZipPath(mContext) + UpdateHelper.getZipName(sourceModel.getLink());
        File mZip = new File(localZip);
        if (mZip.exists()) {
            int block = sourceModel.getSetting().getUnzip().isBlock();
            if (block == UpdateHelper.UnzipPolicyBlock.BLOCK) {
                EventBus.getDefault().post(new BlockDialogEvent("正在为您解压" + sourceModel.getName(), true));
            }
            // The source's version string serves as the expected MD5 of the zip, compared without
            // regard to case.
            String result = UpdateHelper.md5sum(localZip);
            // On mismatch the zip is deleted and both flags are cleared and saved, so the source
            // is downloaded again when it is next queued.
            if (!sourceModel.getVersion().equalsIgnoreCase(result)) {
                logger.debug("zip 校验失败：version = " + sourceModel.getVersion() + ",result = " + result);
                EventBus.getDefault().post(new RnpageUpdatedEvent(sourceModel.getUrl(), "MD5 校验码不匹配", false));
                loadedFinishNotiyRnUi(sourceModel.getUrl(), false, "MD5 校验码不匹配");
                SdUtil.delete(mZip);
                sourceModel.getSetting().getUnzip().setUnzip(false);
                sourceModel.setDownload(false);     // 标记下载失败
                SdUtil.writeJsonToSD(chartsSdPath, new Gson().toJson(updateModel(sourceModel, updateInfoModel)));
            } else {
                logger.debug("zip 校验成功：version = " + sourceModel.getVersion() + ",result = " + result);
                // On success the unzip flag is saved before the report post and the UI callbacks,
                // so a failure in those does not cause the unzip to be repeated.
                boolean suc = UpdateHelper.handleZipFile(mContext, localZip, sourceModel, mGAupdate);
                if (suc) {
                    logger.debug("解压成功：" + sourceModel.getName());
                    sourceModel.getSetting().getUnzip().setUnzip(true);
                    SdUtil.writeJsonToSD(chartsSdPath, new Gson().toJson(updateModel(sourceModel, updateInfoModel)));
                    UpdateHelper.towerPost(mTowerPostRequestParams, mTowerHostApi, mContext);
                    // Sources whose name contains "pixie" also trigger a script refresh through
                    // the callback.
                    if (sourceModel.getName().contains("pixie")) {
                        mGAupdate.refreshJs();
                    }
                    // goHomepage gets true only when the source's after-unzip action is GOHOME.
                    mGAupdate.goHomepage(sourceModel.getSetting().getUnzip().getUnzipMethod() == UpdateHelper.ActionAfterUnzip.GOHOME);
                    loadedFinishNotiyRnUi(sourceModel.getUrl(), true, null);
                } else {
                    logger.debug("解压失败，删除下载Zip包：" + sourceModel.getName());
                    SdUtil.delete(mZip);
                    sourceModel.getSetting().getUnzip().setUnzip(false);
                    sourceModel.setDownload(false);     // 标记下载失败
                    loadedFinishNotiyRnUi(sourceModel.getUrl(), false, "未捕获到解压失败原因");
                    SdUtil.writeJsonToSD(chartsSdPath, new Gson().toJson(updateModel(sourceModel, updateInfoModel)));
                }
            }
            // The blocking dialog is hidden on both the checksum and the unzip branches whenever
            // it was shown above.
            if (block == UpdateHelper.UnzipPolicyBlock.BLOCK) {
                EventBus.getDefault().post(new BlockDialogEvent("解压完成" + sourceModel.getName(), false));
            }
        } else {
            // A missing zip only reports failure; the flags are left as they are.
            loadedFinishNotiyRnUi(sourceModel.getUrl(), false, "没有找到需要解压的资源");
        }
    }

    /**
     * Replaces the entry in the whole catalog that has the same id as sourceModel and moves it to
     * the end, then returns the same object ready to be saved. Without a match, or with a null or
     * empty catalog, it returns the input unchanged.
     */
    private UpdateInfoModel updateModel(UpdateInfoModel.Sources.SourceModel sourceModel, UpdateInfoModel updateInfoModel) {
        if (updateInfoModel == null || updateInfoModel.getSources() == null || updateInfoModel.getSources().getList() == null) {
            return updateInfoModel;
        }
        ArrayList<UpdateInfoModel.Sources.SourceModel> arrayList = updateInfoModel.getSources().getList();
        for (UpdateInfoModel.Sources.SourceModel model : arrayList) {
            if (sourceModel.getId().equals(model.getId())) {
                arrayList.remove(model);
                // The break is required because the list was just changed inside its own for-each
                // loop.
                arrayList.add(sourceModel);
                break;
            }
        }
        return updateInfoModel;
    }

    // 一：下载更新
    private void downloadSourceModel(UpdateInfoModel.Sources.SourceModel sourceModel, UpdateInfoModel updateInfoModel) {
        // The blocking dialog shown here is hidden in the finally block on every path.
        try {
            logger.debug("downloadSourceModel()中  下载model：" + sourceModel.getName());
            if (sourceModel.getSetting().getUpdate().block == UpdateHelper.DownloadBlock.BLOCK) {
                // 需要阻塞 阻塞窗口
                EventBus.getDefault().post(new BlockDialogEvent("正在为您更新" + sourceModel.getName(), true));
            }

            // Example: link ".../a.zip" with version "abc" gives ".../a.zip?version=abc", and the
            // version is the MD5 that unzipSourceModel checks.
            Request request = new Request.Builder().url(sourceModel.getLink() + "?version=" + sourceModel.getVersion()).build();
            okHttpClient = GAHttpClient.getOkHttpClient();
            // The call is created before the timer task so the task can cancel it. Cancelling
            // makes the blocking execute below throw, and the catch block reports that as a
            // failure.
            final Call call = okHttpClient.newCall(request);

            // 30 秒后仍未完成则取消请求
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (call != null) {
                        logger.debug("超时取消");
                        call.cancel();
                    }
                }
            };
            // A new Timer is made for each download, and the task is cancelled only after a normal
            // finish.
            new Timer().schedule(task, 30000L);
            Response response = call.execute();
            if (response.isSuccessful()) {
                // The body is streamed to the zip path that unzipSourceModel expects. A failed
                // write hides the dialog and reports failure without marking the source as
                // downloaded.
                if (!UpdateHelper.writeResponseBodyToDisk(response.body(), ResourcePath.getDownloadZipPath(mContext) + UpdateHelper.getZipName(sourceModel.getLink()), sourceModel.getUrl())) {
                    logger.error("下载" + sourceModel.getName() + "写入SD卡失败");
                    if (sourceModel.getSetting() != null && sourceModel.getSetting().getUpdate() != null) {
                        int block = sourceModel.getSetting().getUpdate().block;
                        if (block == UpdateHelper.DownloadBlock.BLOCK) {
                            // 需要阻塞 隐藏阻塞窗口
                            EventBus.getDefault().post(new BlockDialogEvent("正在为您更新" + sourceModel.getName(), false));
                        }
                    }
                    loadedFinishNotiyRnUi(sourceModel.getUrl(), false, "资源写入本地出错");
                    return;
                }
                logger.debug("下载zip 并 写入SD卡成功：" + sourceModel.getName());
                // 更改json 状态
                sourceModel.setDownload(true);
                sourceModel.getSetting().getUnzip().setUnzip(false);     // 承接上一次的动作 但是这里无影响
                // The download flag is saved before unzipping, so a crash during unzip resumes at
                // the unzip step instead of downloading again.
                SdUtil.writeJsonToSD(chartsSdPath, new Gson().toJson(updateModel(sourceModel, updateInfoModel)));
                // 处理解压
                unzipSourceModel(sourceModel, updateInfoModel);
            } else {
                loadedFinishNotiyRnUi(sourceModel.getUrl(), false, "网络请求失败");
            }
            // Skipped when an exception is thrown; the catch only logs the error and reports it.
            task.cancel();
        } catch (Exception e) {
            logger.error("下载 :" + sourceModel.getName() + " ,有问题：" + e.toString());
            loadedFinishNotiyRnUi(sourceModel.getUrl(), false, e);
        } finally {
            // Guarded by null checks because the exception may have come from a source that has no
            // settings.
            if (sourceModel.getSetting() != null && sourceModel.getSetting().getUpdate() != null) {
                int block = sourceModel.getSetting().getUpdate().block;
                if (block == UpdateHelper.DownloadBlock.BLOCK) {
                    // 需要阻塞 隐藏阻塞窗口
                    EventBus.getDefault().post(new BlockDialogEvent("正在为您更新" + sourceModel.getName(), false));
                }
            }
        }
    }

    /**
     * The error may be a String or an Exception. Sources without a url produce no event.
     */
    private void loadedFinishNotiyRnUi(String url, boolean result, Object errorMsg) {
        if (!TextUtils.isEmpty(url)) {
            EventBus.getDefault().post(new RnpageUpdatedEvent(url, errorMsg, result));
        }
    }

    /**
     * Checks whether a running service has exactly this class name. An empty list gives false.
     */
    public static boolean isServiceRunning(Context mContext, String className) {

        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (!(serviceList.size() > 0)) {
            isRunning = false;
        }
        else {
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).service.getClassName().equals(className) == true) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    /**
     * Initialization-on-demand holder: the JVM builds the instance when this class is first used,
     * which is thread-safe without locking.
     */
    private static class DownloadTaskHolder {
        public static DownloadTask instance  = new DownloadTask();
    }

    /**
     * Private, so instances come only from the holder.
     */
    private DownloadTask() {
    }

    /**
     * Takes the "storage" entry of the catalog's act map, turns it back into JSON and passes it to
     * GAStorage. A missing map or entry does nothing.
     */
    private void setStorage(Map<String,Object> act){
        if(act!=null) {
            Object storage = act.get("storage");
            if(storage!=null) {
                String json = new Gson().toJson(storage);
                GAStorage.getInstance().actionJson(json);
            }
        }
    }

    /**
     * Queues one source for the handler thread. A source whose id matches the one being handled
     * now is ignored, while an id already waiting is replaced by this newer model.
     */
    public void downloadSingleModel(UpdateInfoModel.Sources.SourceModel model, boolean isFirst) {
        synchronized (mDealingSourceModel) {
            // Only the source being handled now is checked; sources still waiting in the queue are
            // dealt with below.
            if (mDealingSourceModel != null && mDealingSourceModel.size() != 0 && mDealingSourceModel.get(0).getId().equals(model.getId())) {
                logger.debug("新加入的model正在下载，无需重复下载");
                return;
            }
        }
        if (handlerThread == null) {
            handlerThread = new HandlerThread("downloadModel");
            handlerThread.start();
        }
        if (handler == null) {
            handler = new DownloadHandler(handlerThread.getLooper());
        }
        // The id must parse as an int, since it becomes the message code used to find and remove
        // duplicates. A non-numeric id throws here before anything is queued.
        Message msg = new Message();
        msg.what = Integer.valueOf(model.getId());  // TODO : 优化(Q)不使用Id 使用name
        msg.obj = model;
        // Example: if id 7 is already waiting, the old message is removed and this model is sent,
        // so only the newest model for id 7 is processed.
        if (downloadId.contains(model.getId())) {
            logger.debug("下载队列中已有下载任务移除：" + model.getName());
            handler.removeMessages(msg.what);
        } else {
            downloadId.add(model.getId());
        }
        // isFirst moves the source ahead of everything waiting, but the source already being
        // handled still finishes first.
        if (isFirst) {
            handler.sendMessageAtFrontOfQueue(msg);
        } else {
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs on the HandlerThread's looper, so sources are handled one at a time in queue order.
     */
    class DownloadHandler extends Handler {
        public DownloadHandler(Looper looper) {
            super(looper);
        }

        /**
         * Marks the source as the one being handled, rereads the charts JSON from the SD path,
         * then downloads it if not downloaded or unzips it if downloaded but not unzipped. A
         * source with both flags set does nothing. Afterwards its id and the handling mark are
         * cleared.
         */
        @Override
        public void handleMessage(Message msg) {
            // 维护队列
            UpdateInfoModel.Sources.SourceModel model = (UpdateInfoModel.Sources.SourceModel) msg.obj;
            try {
                synchronized (mDealingSourceModel) {
                    mDealingSourceModel.clear();
                    mDealingSourceModel.add(model);
                }
                // TODO : 存疑 假如存在解压 但是一直失败的状态 就会无限循环处理mDealingSourceModel.集合
                // TODO : 1. 维护列表 2. 下载后和解压后做标记 下次不再进入处理逻辑
                UpdateInfoModel updateInfoModel = new Gson().fromJson(SdUtil.getFileFromSd(chartsSdPath), UpdateInfoModel.class);
                logger.debug("处理 " + model.getName());
                if (!model.isDownload) {
                    // 下载流程
                    logger.debug("开始处理下载任务 model name = " + model.getName() + ", model info = " + model.toString());
                    downloadSourceModel(model, updateInfoModel);
                } else if (!model.getSetting().getUnzip().isUnzip()) {
                    // 解压流程
                    logger.debug("开始处理解压任务 model name = " + model.getName() + ", model info = " + model.toString());
                    unzipSourceModel(model, updateInfoModel);
                }
                logger.debug("下载或者解压任务处理完毕，移除记录的消息队列：" + model.getName());
                downloadId.remove(model.getId());
                synchronized (mDealingSourceModel) {
                    mDealingSourceModel.remove(model);
                }
            } catch (Exception e) {
                // The exception path only reports failure for the source to the UI.
                if (model != null) {
                    loadedFinishNotiyRnUi(model.getUrl(), false, e);
                }
            }
        }
    }
}
