/*
 * Debug page that navigates either to a typed URL or into the RN bundle, choosing the home or
 * login screen by whether user info is stored.
 */
package com.priberix.pop.page;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.priberix.gastorage.GAStorage;

public class DebugPage extends BasePage {

    public DebugPage(Context context) {
        super(context);
    }


    EditText edit_url;
    Button btn_go_url;
    Button btn_go_rn;



    @Override
    public void onPageInit() {
        super.onPageInit();
    }

    @Override
    public void onPageDidLoad() {
        super.onPageDidLoad();
    }

    public void onclickGoUrl() {
        String url = edit_url.getText().toString();

        navigator.forward(url);
    }

    public void onclickGoRn() {
        String userInfo = GAStorage.getInstance().get("pop_user_info");
        // A null or empty stored pop_user_info means no login, so it opens the Login route with an
        // empty successUrl; otherwise it goes to PCHome.
        if (!TextUtils.isEmpty(userInfo)) {
            navigator.forward("rn://pop/pop.jsbundle/PCHome");
        } else {
            navigator.forward("rn://pop/pop.jsbundle/Login?successUrl=");
        }
    }
}
