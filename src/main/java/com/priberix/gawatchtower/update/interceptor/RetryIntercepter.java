/*
 * Retries an OkHttp request whose response status is not successful. It sends the same request
 * again through the chain until a response succeeds or the retry count reaches maxRetry.
 */
package com.priberix.gawatchtower.update.interceptor;

import com.priberix.gacommon.log.GALog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryIntercepter implements Interceptor {
    GALog logger =new GALog(RetryIntercepter.class);
    public int maxRetry = 3;//最大重试次数

    public RetryIntercepter(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int retryNum = 0;


        logger.debug("maxRetry = " +maxRetry +",retryNum = " +retryNum);
        Response response = chain.proceed(request);

        // With maxRetry 3, a request is sent at most four times: the first call plus three
        // retries. A maxRetry of zero or less leaves only the first call. An IOException from
        // proceed is not caught, so it ends the loop and reaches the caller.
        while (!response.isSuccessful() && retryNum < maxRetry) {
            retryNum++;
            // Each failed response is closed before the next attempt so its body is released; only
            // the last response is returned open.
            response.close();
            response = chain.proceed(request);
        }

        return response;
    }

}
