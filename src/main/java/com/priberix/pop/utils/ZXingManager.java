/*
 * Handles results from the scanner screen by binding a user on the server. startCaptureActivity
 * opens CaptureActivity with a Listener that sends either a decoded bar code or a typed phone
 * number as a JSON body. Each request carries the longitude and latitude that MyLocationManager
 * saved, or empty strings if none were saved. Both paths share one progress dialog field and toast
 * the server message or a default on success. On codes 041000 or 041002 they call ComUtil.reLogin
 * and close the scanner; on other failures they toast the result text.
 */
package com.priberix.pop.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.priberix.pop.http.ApiCallback;
import com.priberix.pop.http.ApiManager;
import com.priberix.pop.model.BindSuccessResponse;
import com.priberix.pop.model.PopResponse;
import com.priberix.pop.sp.CommonPreference;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * ZXing条码扫描结果回调
 */
public class ZXingManager {

    ProgressDialog progressDialog;

    private static class Nested {
        private static ZXingManager instance = new ZXingManager();
    }

    public static ZXingManager getInstance() {
        return Nested.instance;
    }

    public void startCaptureActivity(Context context) {
        CaptureActivity.startAction(context, new Listener());
    }

    /**
     * As an inner class, each Listener keeps a reference to the ZXingManager singleton; it only
     * forwards to the private methods.
     */
    class Listener implements CaptureActivity.Listener {

        @Override
        public void onDecoded(String result, CaptureActivity activity) {
            addNewUser(result, activity);
        }

        @Override
        public void onSubmit(EditText et_phone_number, CaptureActivity activity) {
            submitInput(et_phone_number, activity);
        }
    }

    private void addNewUser(String barCode, final CaptureActivity activity) {
        showDialog("提交中...", activity);

        // The catch only logs, so a failed put sends the object built so far.
        JSONObject jo = new JSONObject();
        try {
            jo.put("barCode", barCode);
            jo.put("longitude", CommonPreference.getString("LONGITUDE", ""));
            jo.put("latitude", CommonPreference.getString("LATITUDE", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Call<PopResponse<BindSuccessResponse>> call = ApiManager.getApiService().scanCodeBind(jo.toString());
        call.enqueue(new ApiCallback<BindSuccessResponse>(activity, new ApiCallback.OnResultListener<BindSuccessResponse>() {
            @Override
            public void onResponse(BindSuccessResponse data) {
                dismissDialog();
                if (data != null && data.successMsg != null) {
                    ToastUtil.show(activity, data.successMsg);
                } else {
                    Toast.makeText(activity, "绑定成功！", Toast.LENGTH_SHORT).show();
                }
                resetScan(activity);
            }

            @Override
            public void onFailure(String result, String code) {
                dismissDialog();
                // In either bind path, these two codes lead to re-login and closing the scanner
                // instead of a toast.
                if ("041000".equals(code) || "041002".equals(code)) {
                    ComUtil.reLogin(activity);
                    activity.finish();
                } else {
                    ToastUtil.show(activity, result);
                    resetScan(activity);
                }
            }
        }));
    }

    /**
     * Only the bar code path calls this; the typed-phone path leaves the preview as it is.
     */
    private void resetScan(final CaptureActivity activity) {
        activity.restartPreviewAfterDelay(2000);
    }

    private void submitInput(final EditText et_phone_number, final CaptureActivity activity) {
        final String phone = et_phone_number.getText().toString();
        // An invalid number only shows a toast and sends nothing, so no dialog opens and the field
        // keeps its text.
        if (!ComUtil.isPhone2(phone)) {
            Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else {
            showDialog("提交中...", activity);

            JSONObject jo = new JSONObject();
            try {
                jo.put("phone", phone);
                jo.put("longitude", CommonPreference.getString("LONGITUDE", ""));
                jo.put("latitude", CommonPreference.getString("LATITUDE", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Call<PopResponse<BindSuccessResponse>> call = ApiManager.getApiService().inputPhoneBind(jo.toString());
            call.enqueue(new ApiCallback<BindSuccessResponse>(activity, new ApiCallback.OnResultListener<BindSuccessResponse>() {
                @Override
                public void onResponse(BindSuccessResponse data) {
                    dismissDialog();
                    // The input is cleared only on success; after a failure the number stays in
                    // the field.
                    et_phone_number.setText("");
                    if (data != null && data.successMsg != null) {
                        ToastUtil.show(activity, data.successMsg);
                    } else {
                        Toast.makeText(activity, "绑定成功!", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(String result, String code) {
                    dismissDialog();
                    if ("041000".equals(code) || "041002".equals(code)) {
                        ComUtil.reLogin(activity);
                        activity.finish();
                    } else {
                        ToastUtil.show(activity, result);
                    }
                }
            }));
        }
    }

    /**
     * Nothing is shown once the activity is finishing; otherwise a new dialog that outside touches
     * cannot cancel replaces the one dismissDialog will close.
     */
    private void showDialog(String msg, Activity activity) {
        if (!activity.isFinishing()) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    private void dismissDialog() {
        // This null check covers the case where showDialog skipped creating a dialog because the
        // activity was finishing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
