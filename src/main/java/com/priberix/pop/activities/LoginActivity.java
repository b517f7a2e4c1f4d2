/*
 * Login screen. initData prefills the account and password from saved preferences and wires each
 * field's clear button to erase its saved value. login requires both fields to be non-empty, then
 * sends the account with an MD5 hash of the password. On success it saves the account, stores the
 * returned user through AccountPreference and calls getNecessaryInfo. That request records whether
 * the store can be changed, and tryToNextPage then opens MainActivity and closes this screen
 * whether the check succeeded or failed. Back exits the app.
 */
package com.priberix.pop.activities;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.priberix.pop.R;
import com.priberix.pop.base.POPApp;
import com.priberix.pop.http.ApiCallback;
import com.priberix.pop.http.ApiManager;
import com.priberix.pop.model.CheckChangeStoreResponse;
import com.priberix.pop.model.PopResponse;
import com.priberix.pop.model.UserInfo;
import com.priberix.pop.sp.AccountPreference;
import com.priberix.pop.sp.CommonPreference;
import com.priberix.pop.utils.ComUtil;
import com.priberix.pop.utils.LogTool;
import com.priberix.pop.views.LoginEditText;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class LoginActivity extends BaseActivity {

  public static void startAction(Context ctx) {
    Intent intent = new Intent(ctx, LoginActivity.class);
    ctx.startActivity(intent);
  }

  @BindView(R.id.et_acc) LoginEditText et_acc;
  @BindView(R.id.et_pwd) LoginEditText et_pwd;
  @BindView(R.id.iv_icon) ImageView iv_icon;
  @BindView(R.id.tv_version_name) TextView tv_version_name;
  /**
   * Set once the store-change check has finished, either way; tryToNextPage moves on only after
   * that.
   */
  boolean checkedChangeStore = false;

  @Override protected int getLayoutRes() {
    return R.layout.activity_login;
  }

  @Override protected void initData() {
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    iv_icon.setImageResource(POPApp.flavorConfig.getLoginIcon());
    // Clearing this field also wipes the saved account, so it is not prefilled next time.
    et_acc.init("\u8d26\u53f7", "\u8f93\u5165\u5e10\u53f7", InputType.TYPE_CLASS_TEXT, new LoginEditText.ClearClickedListener() {
      @Override public void onClearClicked() {
        LogTool.e("\u6e05\u7a7a\u5df2\u4fdd\u5b58\u8d26\u53f7");
        CommonPreference.saveString("acc", "");
      }
    });
    et_pwd.init("\u5bc6\u7801", "\u8f93\u5165\u5bc6\u7801",
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
        new LoginEditText.ClearClickedListener() {
          @Override public void onClearClicked() {
            LogTool.e("\u6e05\u7a7a\u5df2\u4fdd\u5b58\u5bc6\u7801");
            CommonPreference.saveString("pwd", "");
          }
        });
    // Both default to empty, so a first launch shows blank fields; after a successful login the
    // saved password is empty as well.
    final String acc = CommonPreference.getString("acc", "");
    final String pwd = CommonPreference.getString("pwd", "");
    et_acc.setText(acc);
    et_pwd.setText(pwd);

    tv_version_name.setText("v" + ComUtil.getVersionName(this));
  }

  @OnClick({ R.id.btn_login, R.id.tv_find_pwd }) void click(View v) {
    switch (v.getId()) {
      case R.id.btn_login:
        login();
        break;
      case R.id.tv_find_pwd:
        FindPwdActivity.startAction(this);
        break;
    }
  }

  private void login() {
    // Trimming makes a value of only spaces count as empty, and strips spaces at either end of a
    // password before hashing.
    final String acc = et_acc.getText().toString().trim();
    final String pwd = et_pwd.getText().toString().trim();
    if (ComUtil.isEmpty(acc) || ComUtil.isEmpty(pwd)) {
      showToastSafe("\u8d26\u53f7\u548c\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT);
    } else {
      showDialog("\u767b\u5f55\u4e2d...");
      JSONObject jo = new JSONObject();
      try {
        jo.put("loginName", acc);
        // Only the MD5 hash of the password goes into the request body.
        jo.put("password", ComUtil.MD5(pwd));
      } catch (JSONException e) {
        e.printStackTrace();
      }
      Call<PopResponse<UserInfo>> call = ApiManager.getApiService().login(jo.toString());
      call.enqueue(
          new ApiCallback<>(getApplicationContext(), new ApiCallback.OnResultListener<UserInfo>() {
            @Override public void onResponse(UserInfo userInfo) {
              dismissDialog();
              CommonPreference.saveString("acc", acc);
              // The password is not kept: only the account is prefilled next time.
              CommonPreference.saveString("pwd", "");
              // The user is stored before getNecessaryInfo runs, so the new account is in place by
              // the time the next screen starts.
              AccountPreference.getInstance().update(userInfo);
              getNecessaryInfo();
            }

            @Override public void onFailure(String result, String code) {
              dismissDialog();
              showToastSafe(result, Toast.LENGTH_SHORT);
            }
          }));
    }
  }

  private void getNecessaryInfo() {
    Call<PopResponse<CheckChangeStoreResponse>> call2 =
        ApiManager.getApiService().checkChangeStore();
    call2.enqueue(new ApiCallback<CheckChangeStoreResponse>(getApplicationContext(),
        new ApiCallback.OnResultListener<CheckChangeStoreResponse>() {
          @Override public void onResponse(CheckChangeStoreResponse checkChangeStoreResponse) {
            // A null body leaves any earlier canChangeStore value untouched rather than writing
            // false.
            if (checkChangeStoreResponse != null) {
              CommonPreference.saveBoolean("canChangeStore",
                  checkChangeStoreResponse.changeStore);
            }
            checkedChangeStore = true;
            tryToNextPage();
          }

          // A failed check still lets the user in; only a log line records it.
          @Override public void onFailure(String result, String code) {
            LogTool.e("checkChangeStore()\u5931\u8d25");
            checkedChangeStore = true;
            tryToNextPage();
          }
        }));
  }

  /**
   * Both callbacks of the store check set the flag right before calling here, so after login this
   * always opens MainActivity and finishes the login screen.
   */
  private void tryToNextPage() {
    if (checkedChangeStore) {
      MainActivity.startAction(ctx);
      finish();
    }
  }

  /**
   * Back on the login screen ends this activity and calls ComUtil.exitApp instead of returning to
   * an earlier screen.
   */
  @Override public void onBackPressed() {
    finish();
    ComUtil.exitApp();
  }
}
