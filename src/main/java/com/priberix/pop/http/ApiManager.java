package com.priberix.pop.http;

import android.os.Handler;
import android.os.Looper;

import com.priberix.pop.base.POPApp;
import com.priberix.pop.model.UserInfo;
import com.priberix.pop.sp.AccountPreference;
import com.priberix.pop.utils.ComUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit ApiService for Version B's two hosts: flavorConfig.getApiUrl() and
 * flavorConfig.getBrtUrl(). Every request carries the saved token (header "token") and the same
 * app/device headers the B web views send. A service is rebuilt when its base URL changes, so
 * replacing POPApp.flavorConfig takes effect on the next call. Callbacks run on the main looper.
 */
public class ApiManager {

    private static OkHttpClient client;
    private static ApiService apiService;
    private static String apiServiceUrl;
    private static ApiService brtApiService;
    private static String brtApiServiceUrl;

    public static synchronized ApiService getApiService() {
        String url = POPApp.flavorConfig.getApiUrl();
        if (apiService == null || !url.equals(apiServiceUrl)) {
            apiService = create(url);
            apiServiceUrl = url;
        }
        return apiService;
    }

    public static synchronized ApiService getBrtApiService() {
        String url = POPApp.flavorConfig.getBrtUrl();
        if (brtApiService == null || !url.equals(brtApiServiceUrl)) {
            brtApiService = create(url);
            brtApiServiceUrl = url;
        }
        return brtApiService;
    }

    private static ApiService create(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new MainThreadExecutor())
                .build()
                .create(ApiService.class);
    }

    private static OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new HeaderInterceptor())
                    .build();
        }
        return client;
    }

    /**
     * The header set of LearningActivity/NewQrActivity/SalaryAgreementDialog, read fresh for each
     * request so a login or logout is seen at once. token is left out while no one is logged in.
     */
    public static Map<String, String> headers() {
        Map<String, String> map = new LinkedHashMap<>();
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

    static class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            for (Map.Entry<String, String> e : headers().entrySet()) {
                builder.header(e.getKey(), headerSafe(e.getValue()));
            }
            return chain.proceed(builder.build());
        }
    }

    /**
     * OkHttp accepts only printable ASCII in header values; null becomes "" and anything else
     * (e.g. a non-ASCII device name) becomes '?'.
     */
    private static String headerSafe(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            sb.append(c == '\t' || (c >= 0x20 && c < 0x7f) ? c : '?');
        }
        return sb.toString();
    }

    /**
     * Delivers Retrofit callbacks on the main thread, as Retrofit does on a device. Set explicitly
     * because Retrofit picks its Android platform only when java.vm.name is "Dalvik".
     */
    static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable r) {
            handler.post(r);
        }
    }
}
