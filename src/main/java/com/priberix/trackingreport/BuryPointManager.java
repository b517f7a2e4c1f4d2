/*
 * Buffers tracking events as JSON rows in a local LitePal table and uploads them in batches
 * through RequestManager. Each save bumps a cached row count and runs checkIsNeedReport. That
 * method calls submitBatch only when no upload is in flight, failures are under the limit, and
 * either the count has reached the batch size or the oldest row is older than the interval.
 * submitBatch parses rows into the configured class, re-serializes them, compresses them unless in
 * debug mode and posts them. On success or a server error code the sent rows are deleted and the
 * counters reloaded, which may start the next batch; init has to run first.
 */
package com.priberix.trackingreport;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.priberix.trackingreport.bean.BasePo;
import com.priberix.trackingreport.bean.BuryPointHistory;
import com.priberix.trackingreport.network.RequestListener;
import com.priberix.trackingreport.network.RequestListenerHolder;
import com.priberix.trackingreport.network.RequestManager;
import com.priberix.trackingreport.other.Util;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;
import org.litepal.crud.callback.SaveCallback;

/**
 * T is the type each stored row is parsed into; getInstance returns the raw type, so T is fixed in
 * practice only by setParseClazzMode.
 */
public class BuryPointManager<T> {
    private String url = null;                                 //上报路径
    private boolean debug;                                     //开启debug模式 debug模式下不压缩、非debug模式下压缩
    /**
     * Raised by network or parse failures and reset only in a request callback, so once it reaches
     * errrorMaxCount no further batch starts and rows just accumulate.
     */
    private int errorCount;                                    //服务端返回错误次数
    private int errrorMaxCount = 3;                            //允许服务端返回错误最大次数
    private int onceReportMaxCount = 10;                       //一次上报最多的数量
    private int onceReportMaxIntervalTime = 10 * 1000;         //一次上报的最长时间间隔毫秒
    private Class<T> clazz;                                    //埋点信息解析class
    /**
     * Set by onLoading while submitBatch is still running and cleared by every result callback; it
     * keeps a second batch from starting while one is in flight.
     */
    private boolean buryPointReporting;                        //埋点是否正在上报
    private int buryPointHistoryCount;                         //埋点个数
    private long buryPointFirstHistoryTime;                    //第一个埋点的时间戳
    /**
     * Set from the last row of the batch being sent; together with buryPointLastHistoryId it is
     * the cutoff deleteBuryPointHistorys uses.
     */
    private long buryPointLastHistoryTime;                     //最后一个埋点用于删除用的时间戳
    private long buryPointLastHistoryId;                       //最后一个埋点的 id，同一时间戳内用于删除

    private BuryPointManager() {
    }

    /**
     * 单例
     */
    private static class BuryPointManagerHolder {
        private static BuryPointManager instance = new BuryPointManager();
    }

    public static BuryPointManager getInstance() {
        return BuryPointManagerHolder.instance;
    }

    /**
     * 初始化LitePal，请求网络库,以及查找最古老的埋点
     *
     * @param context 上下文
     */
    public void init(Context context) {
        LitePal.initialize(context.getApplicationContext());
        RequestManager.getInstance().init(context);
        // Loads the count and oldest time left from earlier runs but starts no report; those rows
        // wait for the next save or a direct checkIsNeedReport call.
        setHistoryCountAndTime();
    }

    /**
     * 配置上报路径
     *
     * @param url 上报路径
     */
    public void configReportUrl(String url) {
        this.url = url;
    }

    /**
     * 是否开启debug模式
     * debug模式下日志数据不用压缩、非debug模式下日志数据压缩
     *
     * @param debug true:表示debug模式
     */
    public void openDebugMode(boolean debug) {
        this.debug = debug;
    }

    /**
     * 一次上报最多的数量
     *
     * @param count 默认10条
     */
    public void configReportOnceMaxCount(int count) {
        this.onceReportMaxCount = count;
    }

    /**
     * 一次上报的最长时间间隔，单位毫秒
     *
     * @param count 当前时间与最老埋点的时间差，如果大于该时间则进行上报 默认10s
     */
    public void configReportOnceMaxMillisecond(int count) {
        this.onceReportMaxIntervalTime = count;
    }

    /**
     * 配置上报服务器返回失败最大容错次数
     *
     * @param count 服务器返回失败最大容错次数，如果≥该数，则以上报失败处理，又开启本地存储模式，默认3次
     */
    public void configReportMaxFailureCount(int count) {
        this.errrorMaxCount = count;
    }

    /**
     * 设置解析Clazz的类型
     *
     * @param clazz 设置解析Clazz的类型
     */
    public void setParseClazzMode(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * 保存埋点信息 到本地
     *
     * @param jsonTrack 埋点信息
     */
    public synchronized void saveTrackJSONToCache(final String jsonTrack) {
        BuryPointHistory buryPointHistory = new BuryPointHistory(jsonTrack);
        buryPointHistory.saveAsync().listen(new SaveCallback() {
            @Override
            public void onFinish(boolean b) {
                // Runs when the async save ends, whether b reports success or not; the count is
                // corrected only when setHistoryCountAndTime reloads it.
                buryPointHistoryCount += 1;
                checkIsNeedReport();
            }
        });
    }

    /**
     * 获取埋点集合
     */
    private List<BuryPointHistory> getBuryPointHistorys() {
        // A full batch takes the oldest onceReportMaxCount rows by time then id; otherwise every
        // row stamped before now is sent, e.g. all 4 rows when 4 are stored and the limit is 10.
        if (buryPointHistoryCount >= onceReportMaxCount) {
            return LitePal.limit(onceReportMaxCount).order("time asc, id asc").find(BuryPointHistory.class);
        }
        return LitePal.where("time < ?", String.valueOf(System.currentTimeMillis())).find(BuryPointHistory.class);
    }

    /**
     * 删除上报成功的埋点
     */
    private synchronized void deleteBuryPointHistorys() {
        // Removes every row stamped before the last sent record, and those stamped with its time up
        // to its id. Rows saved after the batch was read stay for the next report.
        int deleteCount = LitePal.deleteAll(BuryPointHistory.class, "time < ? or (time = ? and id <= ?)",
                String.valueOf(buryPointLastHistoryTime), String.valueOf(buryPointLastHistoryTime), String.valueOf(buryPointLastHistoryId));
        // When rows were removed, reload the counters and check again, so a backlog drains in
        // batches: 25 rows with a limit of 10 go out as 10, then 10, then the last 5 once the
        // oldest is past the interval.
        if (deleteCount > 0) {
            setHistoryCountAndTime();
            checkIsNeedReport();
        }
    }

    /**
     * 设置埋点总数和寻找最老的埋点
     */
    private void setHistoryCountAndTime() {
        buryPointHistoryCount = LitePal.count(BuryPointHistory.class);

        BuryPointHistory buryPointHistory = LitePal.findFirst(BuryPointHistory.class);
        if (buryPointHistory != null) {
            buryPointFirstHistoryTime = buryPointHistory.getTime();
        } else {
            buryPointFirstHistoryTime = System.currentTimeMillis();
        }
    }

    /**
     * 检查是否要进行上报
     */
    public synchronized void checkIsNeedReport() {
        if (checkOnceReport()) {
            submitBatch();
        }
    }

    /**
     * 是否进行上报管控
     * 1.不能重复上报
     * 2.上报失败次数须小于允许的最大次数
     * 3.满足其中一个即可上报：埋点数量达到一次上报最多的数量 或者 当前时间与最老的埋点间隔超过最长时间间隔
     */
    private synchronized boolean checkOnceReport() {
        if (!buryPointReporting && errorCount < errrorMaxCount) {
            boolean isMax = buryPointHistoryCount >= onceReportMaxCount;
            // Example with the default 10 s: the table is empty at init, so the first time is set
            // then; a single save 15 s later gives 15000 > 10000 and is sent alone.
            boolean isMaxIntervalTime = System.currentTimeMillis() - buryPointFirstHistoryTime > onceReportMaxIntervalTime;
            return isMax || isMaxIntervalTime;
        }
        return false;
    }

    /**
     * 批量提交埋点
     */
    private synchronized void submitBatch() {
        List<BuryPointHistory> buryPointHistorys = getBuryPointHistorys();
        if (buryPointHistorys != null && buryPointHistorys.size() > 0) {
            Gson gson = new Gson();
            List<T> clients = new ArrayList<>(buryPointHistorys.size());
            for (BuryPointHistory buryPointHistory : buryPointHistorys) {
                try {
                    T client = gson.fromJson(buryPointHistory.getData(), clazz);
                    clients.add(client);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                // Taken for every row, parsed or not, so a row Gson rejects is left out of the
                // payload but still deleted with the batch; the last row's values become the
                // cutoff.
                buryPointLastHistoryTime = buryPointHistory.getTime();
                buryPointLastHistoryId = buryPointHistory.getId();
            }

            String data = gson.toJson(clients);

            Map<String, String> map = new HashMap<>();
            boolean gzip = !debug;
            map.put("data", Util.compress(data, gzip));
            map.put("gzip", gzip ? "1" : "0");
            map.put("batch", "1");

            RequestManager.getInstance().post(TextUtils.isEmpty(url) ? Util.getRequestUrl(debug) : url, map, BasePo.class, new RequestListener<BasePo>() {
                @Override
                public void onLoading() {
                    // Called synchronously from sendRequest only when a network is connected;
                    // without one, onError(NETWORK_ERROR) arrives instead and the flag stays
                    // false.
                    buryPointReporting = true;
                }

                @Override
                public void onSuccess(BasePo basePo) {
                    printLog("submitBatch onSuccess...");
                    errorCount = 0;
                    buryPointReporting = false;
                    deleteBuryPointHistorys();//删除上报成功的埋点
                }

                @Override
                public void onError(int code, String message) {
                    printLog("submitBatch onError...errorCode:" + code + " errorMsg:" + message);
                    // These two codes leave the rows stored for a retry and count toward
                    // errrorMaxCount; any other code is a server answer, so the rows are dropped
                    // as if sent.
                    if (code == RequestListenerHolder.NETWORK_ERROR || code == RequestListenerHolder.SERVER_ERROR) {
                        errorCount += 1;
                        buryPointReporting = false;
                    } else {
                        errorCount = 0;
                        buryPointReporting = false;
                        deleteBuryPointHistorys();
                    }
                }
            });
        }
    }

    /**
     * 是否打印日志
     *
     * @param message 日志内容
     */
    private void printLog(String message) {
        if (debug) {
            Log.d(BuryPointManager.class.getSimpleName(), message);
        }
    }
}
