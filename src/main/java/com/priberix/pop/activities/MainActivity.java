/*
 * Home screen shown after login. It fills a header and the user's phone, name and store from the
 * stored account, and sends taps on its tiles to scanning, QR code, query, learning, card
 * promotion, settings and logout. initData starts two independent requests: the wage agreement
 * check, which runs for one vendor id only, and the common-info fetch. The common-info result is
 * kept in commonInfo and read later by the card-promotion tap. Each network call is enqueued
 * asynchronously, and its ApiCallback listener updates views, shows toasts or dialogs, or sends
 * the user back to login for specific error codes. Back needs two presses within three seconds to
 * exit.
 */
package com.priberix.pop.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.priberix.pop.R;
import com.priberix.pop.base.POPApp;
import com.priberix.pop.http.ApiCallback;
import com.priberix.pop.http.ApiConfig;
import com.priberix.pop.http.ApiManager;
import com.priberix.pop.model.CommonInfo;
import com.priberix.pop.model.EmptyBean;
import com.priberix.pop.model.LearningResponse;
import com.priberix.pop.model.PopResponse;
import com.priberix.pop.model.UserInfo;
import com.priberix.pop.model.WageUrlResponse;
import com.priberix.pop.sp.AccountPreference;
import com.priberix.pop.utils.ComUtil;
import com.priberix.pop.utils.DialogUtil;
import com.priberix.pop.utils.MyLocationManager;
import com.priberix.pop.utils.StringUtil;
import com.priberix.pop.utils.ZXingManager;
import com.priberix.pop.views.SalaryAgreementDialog;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class MainActivity extends BaseActivity {
    @BindView(R.id.iv_icon)
    ImageView iv_icon;
    @BindView(R.id.parent_mtcard_push)
    LinearLayout linMtcarPush;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_right)
    ImageView iv_right;
    @BindView(R.id.tv_store)
    TextView tv_store;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.tv_name)
    TextView tv_name;

    /**
     * Set by the first back press and cleared 3000 ms later by a posted runnable; while it is
     * true, the next back press exits.
     */
    boolean backPressed = false;

    // 美通卡
    CommonInfo commonInfo;

    /**
     * Opens this screen from any context with an explicit intent that carries no extras.
     */
    public static void startAction(Context ctx) {
        Intent intent = new Intent(ctx, MainActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        // The header icon comes from the build flavour's config, and the right-hand image becomes
        // the settings entry handled in click.
        iv_icon.setImageResource(POPApp.flavorConfig.getMainIcon());
        tv_title.setText("地推管理");
        tv_title.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.drawable.setting);
        iv_right.setVisibility(View.VISIBLE);

        // The agreement check runs only when the stored account's venderId is exactly the string
        // "1"; any other value, including null, skips it.
        if ("1".equals(AccountPreference.getInstance().getAccount().venderId)) {
            getAgreementStatus();
        }

        // 美通卡开关
        getCommonInfo();
    }

    /**
     * Asks the server whether the wage agreement is signed. A non-null reply with wageAgreement
     * true does nothing. If it is false and the URL is non-empty, SalaryAgreementDialog opens on
     * that URL. If it is false and the URL is null or empty, or the reply is null, only a toast is
     * shown.
     */
    private void getAgreementStatus() {
        Call<PopResponse<WageUrlResponse>> call = ApiManager.getApiService().getWageUrl();
        call.enqueue(new ApiCallback<WageUrlResponse>(getApplicationContext(), new ApiCallback.OnResultListener<WageUrlResponse>() {
            @Override
            public void onResponse(WageUrlResponse data) {
                if (data != null) {
                    if (!data.wageAgreement) {
                        if (data.wageAgreementUrl == null || data.wageAgreementUrl.length() == 0) {
                            showToastSafe("获取工资协议地址失败", Toast.LENGTH_SHORT);
                            return;
                        }
                        new SalaryAgreementDialog(MainActivity.this, data.wageAgreementUrl, null).show();
                    }
                } else {
                    showToastSafe("获取工资协议状态失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(String result, String code) {
                showToastSafe(result, Toast.LENGTH_SHORT);
                // Only these two error codes force a return to login; any other failure just shows
                // the server message.
                if ("041000".equals(code) || "041002".equals(code)) {
                    ComUtil.reLogin(MainActivity.this);
                }
            }
        }));
    }

    /**
     * Fetches shared settings once per initData. The result is cached in commonInfo so the
     * card-promotion tap can read its URL, and its mCardShow flag decides whether that tile's
     * container is shown or removed from the layout.
     */
    private void getCommonInfo() {
        Call<PopResponse<CommonInfo>> call = ApiManager.getApiService().getCommonInfo();
        call.enqueue(new ApiCallback<CommonInfo>(getApplicationContext(), new ApiCallback.OnResultListener<CommonInfo>() {
            @Override
            public void onResponse(CommonInfo data) {
                if (data != null) {
                    commonInfo = data;
                    linMtcarPush.setVisibility(commonInfo.mCardInfo.mCardShow ? View.VISIBLE : View.GONE);
                } else {
                    showToastSafe("获取参数失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(String result, String code) {
                showToastSafe(result, Toast.LENGTH_SHORT);
            }
        }));
    }

    /**
     * Account fields are read again on every resume rather than once, so values changed while
     * another screen was on top are shown when this one returns.
     */
    @Override
    protected void onResume() {
        super.onResume();

        UserInfo account = AccountPreference.getInstance().getAccount();
        tv_phone.setText(account.phone);
        tv_name.setText(account.userName);
        SpannableString ss = new SpannableString(account.storeName);
        // The underline spans the whole store name, from index 0 to its length, and is exclusive
        // at both ends so text inserted at the edges would not take it.
        ss.setSpan(new UnderlineSpan(), 0, account.storeName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_store.setText(ss);
    }

    @OnClick({
            R.id.tv_store,
            R.id.rl_scan,
            R.id.rl_code,
            R.id.rl_query,
            R.id.rl_learn,
            R.id.rl_mtcard_push,
            R.id.btn_out,
            R.id.iv_right
    })
    void click(View v) {
        // Dispatches by view id; an id must also be listed in the @OnClick annotation above for
        // its taps to reach this method.
        switch (v.getId()) {
            case R.id.tv_store:
                InfoModiActivity.startAction(this);
                break;
            case R.id.rl_scan:
                // A location request is started before either QR-related screen opens;
                // NewQrActivity later reads the stored coordinates and address.
                MyLocationManager.getInstance().getLocation();
                ZXingManager.getInstance().startCaptureActivity(this);
                break;
            case R.id.rl_code:
                MyLocationManager.getInstance().getLocation();
                NewQrActivity.startAction(this);
                break;
            case R.id.rl_query:
                QueryActivity.startAction(this);
                break;
            case R.id.rl_learn:
                getLearningUrl();
                break;
            case R.id.rl_mtcard_push:
                // Does nothing until getCommonInfo has stored a response and that response carries
                // a non-empty promotion URL.
                if (commonInfo != null
                        && !StringUtil.isEmpty(commonInfo.mCardInfo.mCardUrl)) {
                    LearningActivity.startAction(this, commonInfo.mCardInfo.mCardUrl, true, "美通卡推广");
                }
                break;
            case R.id.btn_out:
                showConfirmDialog();
                break;
            case R.id.iv_right:
                SettingActivity.startAction(this);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a loading dialog, posts the account phone number as a JSON body to the
     * getBrtApiService learning endpoint, and opens LearningActivity with the returned URL. If
     * putting the field throws, the body is sent as an empty object.
     */
    private void getLearningUrl() {
        showDialog("正在加载...");

        JSONObject jo = new JSONObject();
        try {
            jo.put("phoneNum", AccountPreference.getInstance().getAccount().phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<PopResponse<LearningResponse>> call = ApiManager.getBrtApiService().getLearningUrl(jo.toString());
        call.enqueue(new ApiCallback<LearningResponse>(POPApp.context, new ApiCallback.OnResultListener<LearningResponse>() {
            @Override
            public void onResponse(LearningResponse response) {
                if (response != null && !TextUtils.isEmpty(response.url)) {
                    dismissDialog();
                    LearningActivity.startAction(MainActivity.this, response.url, true);
                } else {
                    // A null reply or an empty URL is routed into onFailure with a local error
                    // code, so the dialog is dismissed and the message is shown in one place.
                    onFailure("返回数据有误", ApiConfig.API_CODE_ERROR_LOCAL);
                }
            }

            @Override
            public void onFailure(String result, String code) {
                dismissDialog();
                // Code "0003" toasts any non-empty message and returns to login. Other codes show
                // a non-empty message in a dialog, and an empty message shows nothing once the
                // loading dialog closes.
                if ("0003".equals(code)) {
                    if (!TextUtils.isEmpty(result)) {
                        Toast.makeText(MainActivity.this, result, Toast.LENGTH_SHORT).show();
                    }
                    ComUtil.reLogin(MainActivity.this);
                } else if (!TextUtils.isEmpty(result)) {
                    DialogUtil.showMsgDialog(MainActivity.this, result);
                }
            }
        }));
    }

    /**
     * Asks for confirmation before logout; the negative button has an empty listener, so pressing
     * it only closes the dialog.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(POPApp.flavorConfig.getIcon());
        builder.setTitle("温馨提示");
        builder.setMessage("确定要退出登录吗？");
        builder.setPositiveButton("退出登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        builder.setNegativeButton("留下", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Calls the logout endpoint behind a progress dialog. Any success returns to login. A failure
     * shows the message and returns to login only for the same two codes used by the agreement
     * check.
     */
    private void logout() {
        showDialog("退出...", this);

        Call<PopResponse<EmptyBean>> call = ApiManager.getApiService().logout();
        call.enqueue(new ApiCallback<EmptyBean>(getApplicationContext(), new ApiCallback.OnResultListener<EmptyBean>() {
            @Override
            public void onResponse(EmptyBean data) {
                dismissDialog();

                ComUtil.reLogin(MainActivity.this);
            }

            @Override
            public void onFailure(String result, String code) {
                dismissDialog();

                showToastSafe(result, Toast.LENGTH_SHORT);
                if ("041000".equals(code) || "041002".equals(code)) {
                    ComUtil.reLogin(MainActivity.this);
                }
            }
        }));
    }

    /**
     * Double-press exit. Presses at 0 s and 2 s finish the activity and exit the app. Presses at 0
     * s and 4 s each just show the hint, because the flag was reset at 3 s.
     */
    @Override
    public void onBackPressed() {
        if (backPressed) {
            finish();
            ComUtil.exitApp();
        } else {
            Toast.makeText(this, "再按一次关闭程序", Toast.LENGTH_SHORT).show();
            backPressed = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 3000);
        }
    }
}
