/*
 * Resets a forgotten password with two requests. The user enters a phone number and asks for a
 * verification code; after a successful send, a 60-second countdown disables the code button.
 * Commit checks the phone, code and new password, then sends the phone, the code and an MD5 hash
 * of the password, and closes the screen on success. Each clear icon is visible only while its
 * field has focus and empties that field. Both requests show the shared progress dialog, dismiss
 * it in either callback and toast the server's message on failure.
 */
package com.priberix.pop.activities;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priberix.pop.R;
import com.priberix.pop.http.ApiCallback;
import com.priberix.pop.http.ApiManager;
import com.priberix.pop.model.EmptyBean;
import com.priberix.pop.model.PopResponse;
import com.priberix.pop.utils.ComUtil;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class FindPwdActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {
    EditText et_phone;
    EditText et_code;
    EditText et_new_pwd;
    ImageView iv_clear_phone;
    ImageView iv_clear_code;
    ImageView iv_clear_pwd;
    TextView tv_getCode;
    Button btn_commit;

    public static void startAction(Context ctx) {
        Intent intent = new Intent(ctx, FindPwdActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_find_pwd;
    }

    @Override
    protected void initData() {
        findViews();
    }


    private void findViews() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("忘记密码");
        tv_title.setVisibility(View.VISIBLE);
        ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        iv_left.setVisibility(View.VISIBLE);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        iv_clear_phone = (ImageView) findViewById(R.id.iv_clear_phone);
        iv_clear_code = (ImageView) findViewById(R.id.iv_clear_code);
        iv_clear_pwd = (ImageView) findViewById(R.id.iv_clear_pwd);
        tv_getCode = (TextView) findViewById(R.id.tv_getCode);
        btn_commit = (Button) findViewById(R.id.btn_commit);

        // Focus changes drive the clear icons; onFocusChange matches the view id to decide which
        // icon to show or hide.
        et_phone.setOnFocusChangeListener(this);
        et_code.setOnFocusChangeListener(this);
        et_new_pwd.setOnFocusChangeListener(this);

        iv_clear_phone.setOnClickListener(this);
        iv_clear_code.setOnClickListener(this);
        iv_clear_pwd.setOnClickListener(this);
        tv_getCode.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_phone:
                iv_clear_phone.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                break;
            case R.id.et_code:
                iv_clear_code.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                break;
            case R.id.et_new_pwd:
                iv_clear_pwd.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_phone:
                et_phone.setText("");
                break;
            case R.id.tv_getCode:
                String phone = et_phone.getText().toString();
                // The phone is validated before requesting a code, so an empty or malformed number
                // only shows a toast and sends nothing.
                if (!TextUtils.isEmpty(phone) && ComUtil.isPhone2(phone)) {
                    getCode(phone);
                } else {
                    Toast.makeText(app, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_clear_code:
                et_code.setText("");
                break;
            case R.id.iv_clear_pwd:
                et_new_pwd.setText("");
                break;
            case R.id.btn_commit:
                String phone2 = et_phone.getText().toString();
                String code = et_code.getText().toString();
                String pwd = et_new_pwd.getText().toString();
                // Checks run in the order phone, code, password, and only the first failure is
                // reported: a valid phone with an empty code and an empty password shows only the
                // code prompt.
                if (TextUtils.isEmpty(phone2) || !ComUtil.isPhone2(phone2)) {
                    Toast.makeText(app, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(app, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(app, "请输入新密码", Toast.LENGTH_SHORT).show();
                } else {
                    commit(phone2, code, pwd);
                }
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    private void getCode(String phone) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("userPhone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDialog("正在获取...");
        Call<PopResponse<EmptyBean>> call = ApiManager.getApiService().getCode(jo.toString());
        call.enqueue(new ApiCallback<>(getApplicationContext(), new ApiCallback.OnResultListener<EmptyBean>() {
            @Override
            public void onResponse(EmptyBean data) {
                dismissDialog();
                Toast.makeText(app, "验证码发送成功", Toast.LENGTH_SHORT).show();
                // The countdown starts only after the server confirms the send, so a failed
                // request leaves the button enabled for another try.
                timeout();
            }

            @Override
            public void onFailure(String result, String code) {
                dismissDialog();
                Toast.makeText(app, result, Toast.LENGTH_SHORT).show();

            }
        }));
    }

    private void commit(String phone, String code, String pwd) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("userPhone", phone);
            jo.put("identifyCode", code);
            // The new password is sent as the hash returned by ComUtil.MD5 rather than as typed.
            jo.put("newPassword", ComUtil.MD5(pwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDialog("正在提交...");
        Call<PopResponse<EmptyBean>> call = ApiManager.getApiService().resetPwd(jo.toString());
        call.enqueue(new ApiCallback<>(getApplicationContext(), new ApiCallback.OnResultListener<EmptyBean>() {
            @Override
            public void onResponse(EmptyBean data) {
                dismissDialog();
                Toast.makeText(app, "成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(String result, String code) {
                dismissDialog();
                Toast.makeText(app, result, Toast.LENGTH_SHORT).show();

            }
        }));
    }

    private CountDownTimer timer;

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating tv_getCode after the activity is gone.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    private void timeout() {
        tv_getCode.setEnabled(false);
        // Runs 60 seconds with a tick each second; each tick shows the remaining whole seconds
        // padded to two digits, so 9500 ms left gives 9500 / 1000 = 9, shown as 09. onFinish
        // restores the label and re-enables the button.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_getCode.setText(String.format("剩余%02d秒", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                tv_getCode.setText("获取验证码");
                tv_getCode.setEnabled(true);
            }
        };
        timer.start();
    }

}
