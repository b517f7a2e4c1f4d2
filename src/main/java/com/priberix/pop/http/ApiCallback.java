/*
 * Adapts a Retrofit callback on PopResponse<T> into a two-method listener: onResponse receives the
 * unwrapped data only when HTTP succeeds and the body code equals ApiConfig.API_CODE_SUCCESS, and
 * every other outcome reaches onFailure with a message and code.
 */
package com.priberix.pop.http;

import android.content.Context;

import com.priberix.pop.model.PopResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCallback<T> implements Callback<PopResponse<T>> {
	private static final String TAG = "ApiCallback";
	private OnResultListener mOnResultListener;
	private Context mContext;

	public ApiCallback(Context context, OnResultListener onResultListener){
		mOnResultListener = onResultListener;
		mContext = context;
	}

	public interface OnResultListener<T> {
		 void onResponse(T response);

		 void onFailure(String errMsg, String errCode);
	}

	@Override
	public void onResponse(Call<PopResponse<T>> call, Response<PopResponse<T>> response) {
		if (response.isSuccessful()) {
			// Because equals is called on the constant, a null code goes to the failure branch
			// instead of throwing.
			if (ApiConfig.API_CODE_SUCCESS.equals(response.body().code)) {
				if(mOnResultListener!=null) {
					mOnResultListener.onResponse(response.body().data);
				}
			} else {

				if(mOnResultListener!=null) {
					mOnResultListener.onFailure(response.body().result, response.body().code);
				}
			}
		} else {
			if(mOnResultListener!=null) {
				// For HTTP 500 this passes the fixed text followed by (500), with code "500".
				mOnResultListener.onFailure("网络异常(" + response.code() + ")", "" + response.code());
			}
		}
	}

	@Override
	public void onFailure(Call<PopResponse<T>> call, Throwable t) {
		if(mOnResultListener!=null) {
			mOnResultListener.onFailure("网络异常", "999999");
			t.printStackTrace();
		}
	}
}
