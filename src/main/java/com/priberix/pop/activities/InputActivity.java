/*
 * Screen for adding a member. submit checks the phone number, then builds a JSON body from the
 * four inputs, the saved location and POI address, and the logged-in account's store id, and posts
 * it through the API service. Both callbacks hide the progress dialog. Success shows a toast and
 * clears the form through reset; failure shows the server message and sends the user to log in
 * again for two specific codes. The back image only finishes the activity.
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
import com.priberix.pop.sp.AccountPreference;
import com.priberix.pop.sp.CommonPreference;
import com.priberix.pop.utils.ComUtil;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class InputActivity extends BaseActivity {

  public static void startAction(Context ctx) {
    Intent intent = new Intent(ctx, InputActivity.class);
    ctx.startActivity(intent);
  }

  @BindView(R.id.tv_title) TextView tv_title;
  @BindView(R.id.iv_left) ImageView iv_left;
  @BindView(R.id.et_phone) EditText et_phone;
  @BindView(R.id.et_name) EditText et_name;
  @BindView(R.id.et_identity) EditText et_identity;
  @BindView(R.id.et_address) EditText et_address;

  @Override protected int getLayoutRes() {
    return R.layout.activity_input;
  }

  @Override protected void initData() {
    // Keeps the keyboard closed on entry so the whole form is visible first.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    tv_title.setVisibility(View.VISIBLE);
    tv_title.setText("\u6dfb\u52a0\u4f1a\u5458");
    iv_left.setVisibility(View.VISIBLE);
  }

  /**
   * One handler for all three clicks, wired by Butter Knife; ids not listed here never reach the
   * switch.
   */
  @OnClick({ R.id.iv_left, R.id.btn_submit, R.id.btn_reset }) void click(View v) {
    switch (v.getId()) {
      case R.id.iv_left:
        finish();
        break;
      case R.id.btn_submit:
        submit();
        break;
      case R.id.btn_reset:
        reset();
        break;
    }
  }

  private void submit() {
    final String phone = et_phone.getText().toString();
    final String name = et_name.getText().toString();
    final String identity = et_identity.getText().toString();
    final String address = et_address.getText().toString();
    // Only the phone is validated; name, identity and address are sent as typed, even when empty.
    if (!ComUtil.isPhone2(phone)) {
      showToastSafe("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7", Toast.LENGTH_SHORT);
    } else {
      showDialog("\u63d0\u4ea4\u4e2d...");
      JSONObject jo = new JSONObject();
      try {
        jo.put("phone", phone);
        // Location values fall back to empty strings when nothing was stored, so the request still
        // goes out without them.
        jo.put("longitude", CommonPreference.getString("LONGITUDE", ""));
        jo.put("latitude", CommonPreference.getString("LATITUDE", ""));
        jo.put("poiAddress", CommonPreference.getString("POI_ADDRESS", ""));
        jo.put("regOption", 1);
        jo.put("name", name);
        jo.put("identyCard", identity);
        jo.put("gender", "");
        jo.put("currentAddress", address);
        jo.put("homeAddress", "");
        jo.put("email", "");
        // The new member is tied to the store of the account held in AccountPreference, which is
        // read directly, so a stored account is a precondition here.
        jo.put("shopId", AccountPreference.getInstance().getAccount().storeId);
        jo.put("memberCard", "");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      Call<PopResponse<EmptyBean>> call = ApiManager.getApiService().userAdd(jo.toString());
      call.enqueue(
          new ApiCallback<>(getApplicationContext(), new ApiCallback.OnResultListener<EmptyBean>() {
            @Override public void onResponse(EmptyBean data) {
              dismissDialog();
              showToastSafe("\u6dfb\u52a0\u6210\u529f!", Toast.LENGTH_SHORT);
              // Clearing after success lets the operator enter the next member straight away.
              reset();
            }

            @Override public void onFailure(String result, String code) {
              dismissDialog();
              showToastSafe(result, Toast.LENGTH_SHORT);
              // Only these two codes hand over to ComUtil.reLogin; any other failure just shows
              // its message.
              if ("041000".equals(code) || "041002".equals(code)) {
                ComUtil.reLogin(InputActivity.this);
              }
            }
          }));
    }
  }

  /**
   * Empties all four inputs; called by the reset button and after a successful add.
   */
  private void reset() {
    et_phone.setText("");
    et_name.setText("");
    et_identity.setText("");
    et_address.setText("");
  }
}
