/*
 * Shows the signed-in user's profile fields, fetched from getUserInfo each time the screen
 * resumes. Views are bound by ButterKnife in BaseActivity.onCreate before initData sets up the
 * title bar. A null response is routed to onFailure with a local error code. Failures either send
 * the user back to log in or, when there is a message, offer a retry dialog that repeats the
 * request.
 */
package com.priberix.pop.activities;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.priberix.pop.R;
import com.priberix.pop.base.POPApp;
import com.priberix.pop.http.ApiCallback;
import com.priberix.pop.http.ApiConfig;
import com.priberix.pop.http.ApiManager;
import com.priberix.pop.model.PopResponse;
import com.priberix.pop.model.UserInfo;
import com.priberix.pop.utils.ComUtil;
import com.priberix.pop.utils.DialogUtil;

import retrofit2.Call;

public class InfoModiActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView iv_left;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.tv_vender)
    TextView tv_vender;
    @BindView(R.id.tv_store)
    TextView tv_store;
    @BindView(R.id.tv_idcard)
    TextView tv_idcard;

    public static void startAction(Context ctx) {
        Intent intent = new Intent(ctx, InfoModiActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_infomodi;
    }

    @Override
    protected void initData() {
        tv_title.setText("个人信息");
        tv_title.setVisibility(View.VISIBLE);
        iv_left.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request runs on every resume, not only the first, so the fields refresh after
        // returning from another screen.
        getUserDetail();
    }

    private void getUserDetail() {
        showDialog("加载中...");
        Call<PopResponse<UserInfo>> call = ApiManager.getApiService().getUserInfo();
        call.enqueue(new ApiCallback<>(POPApp.context, new ApiCallback.OnResultListener<UserInfo>() {

            @Override
            public void onResponse(UserInfo data) {
                if (data != null) {
                    dismissDialog();
                    updateView(data);
                } else {
                    // Reusing onFailure gives a null body the same handling as a server error,
                    // including dismissing the progress dialog.
                    onFailure("返回数据有误", ApiConfig.API_CODE_ERROR_LOCAL);
                }
            }

            @Override
            public void onFailure(final String result, final String code) {
                dismissDialog();
                // session expired: ask the user to log in again
                if ("041000".equals(code) || "041002".equals(code)) {
                    if (!TextUtils.isEmpty(result)) {
                        Toast.makeText(InfoModiActivity.this, result, Toast.LENGTH_SHORT).show();
                    }
                    ComUtil.reLogin(InfoModiActivity.this);
                } else {
                    // With an empty message and any other code, only the progress dialog is
                    // dismissed and nothing else is shown.
                    if (!TextUtils.isEmpty(result)) {
                        DialogUtil.showRetryDialog(InfoModiActivity.this, result, new DialogUtil.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Retrying calls getUserDetail again, which shows the progress
                                // dialog and starts a new request.
                                getUserDetail();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }
        }));

    }

    private void updateView(UserInfo userInfo) {
        tv_name.setText(userInfo.userName);
        tv_phone.setText(userInfo.phone);
        tv_vender.setText(userInfo.venderName);
        tv_store.setText(userInfo.storeName);
        tv_idcard.setText(userInfo.idCard);
    }

    /**
     * Bound by ButterKnife, so the back arrow needs no listener set in initData.
     */
    @OnClick(R.id.iv_left)
    void click(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }
}
