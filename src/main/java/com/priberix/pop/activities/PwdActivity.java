/*
 * Lets the user change their password. click reads the old password and the new one typed twice
 * into the str_ fields and checks them, and only then calls resetPassword, which reads those same
 * fields. resetPassword sends MD5 hashes of the old password and the new password as one JSON
 * string. On success it clears the stored "pwd" preference and closes the screen. On failure it
 * shows the server message, and two specific error codes send the user through ComUtil.reLogin.
 */
package com.priberix.pop.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.priberix.pop.R;
import com.priberix.pop.http.ApiCallback;
import com.priberix.pop.http.ApiManager;
import com.priberix.pop.model.EmptyBean;
import com.priberix.pop.model.PopResponse;
import com.priberix.pop.sp.CommonPreference;
import com.priberix.pop.utils.ComUtil;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class PwdActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView iv_left;
    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.et_former)
    EditText et_former;
    @BindView(R.id.et_new1)
    EditText et_new1;
    @BindView(R.id.et_new2)
    EditText et_new2;

    /**
     * Builds an explicit Intent with no extras, so the screen needs no input from its caller.
     */
    public static void startAction(Context ctx){
        Intent intent = new Intent(ctx,PwdActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_pwd;
    }

    @Override
    protected void initData() {
        // Keeps the soft keyboard hidden when the screen opens, even though it holds three text
        // fields; it appears once the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("修改密码");
        iv_left.setVisibility(View.VISIBLE);
    }

    /**
     * One handler serves both the back arrow and the submit button, and the clicked view's id
     * picks the branch.
     */
    @OnClick({R.id.iv_left, R.id.btn_submit})
    void click(View v){
        switch (v.getId()){
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_submit:
                // The text is taken as typed, with no trimming here, and stored in fields for
                // resetPassword to read.
                str_former = et_former.getText().toString();
                str_new1 = et_new1.getText().toString();
                str_new2 = et_new2.getText().toString();
                // Each failed check shows a toast and breaks out of the switch, so resetPassword
                // is reached only when all three fields are filled and both new entries match.
                if(ComUtil.isEmpty(str_former) || ComUtil.isEmpty(str_new1) || ComUtil.isEmpty(str_new2)){
                    showToastSafe("密码不能为空", Toast.LENGTH_SHORT);
                    break;
                }
                // The comparison is exact and case-sensitive, so "abc1" and "ABC1" count as a
                // mismatch.
                if(!str_new1.equals(str_new2)){
                    showToastSafe("两次输入的新密码不一致", Toast.LENGTH_SHORT);
                    break;
                }
                resetPassword();

                break;


        }
    }

    /**
     * These hold the last submitted values. click writes them and resetPassword reads them.
     */
    String str_former,str_new1,str_new2;

    private void resetPassword() {
        // Both callback paths below dismiss this progress dialog.
        showDialog("提交中...");

        JSONObject jo = new JSONObject();
        // If put throws, the exception is only printed and the request still goes out with
        // whatever keys were already added.
        try {
            // Only the first new entry is sent, because click has already confirmed that it equals
            // the second.
            jo.put("originalPass",ComUtil.MD5(str_former));
            jo.put("newPass",ComUtil.MD5(str_new1));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole JSON object goes to the service as a single string argument.
        Call<PopResponse<EmptyBean>> call = ApiManager.getApiService().resetPassword(jo.toString());
        call.enqueue(new ApiCallback<>(getApplicationContext(), new ApiCallback.OnResultListener<EmptyBean>() {
            @Override
            public void onResponse(EmptyBean data) {
                dismissDialog();
                showToastSafe("修改成功!", Toast.LENGTH_SHORT);
                // The locally saved "pwd" value is overwritten with an empty string once the
                // server accepts the change.
                CommonPreference.saveString("pwd","");
                finish();

            }

            @Override
            public void onFailure(String result, String code) {
                dismissDialog();
                showToastSafe(result, Toast.LENGTH_SHORT);
                // For either of these two codes the user is sent through ComUtil.reLogin. Any
                // other failure only shows the message and leaves the form open for another try.
                if("041000".equals(code) || "041002".equals(code)){
                    ComUtil.reLogin(PwdActivity.this);
                }
            }
        }));
    }
}
