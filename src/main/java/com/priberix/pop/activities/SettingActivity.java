/*
 * Settings screen showing the title "设置", a back icon and the app version, opened through
 * startAction. BaseActivity takes the layout from getLayoutRes and calls initData, which reads the
 * bound views, so view binding has to happen before initData.
 */
package com.priberix.pop.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.priberix.pop.R;
import com.priberix.pop.utils.ComUtil;

/**
 * "设置": shows the app version. Opened from the home screen's gear icon.
 */
public class SettingActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_left)
    ImageView iv_left;
    @BindView(R.id.tv_version)
    TextView tv_version;

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so ctx is expected to be an Activity.
     */
    public static void startAction(Context ctx) {
        Intent intent = new Intent(ctx, SettingActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData() {
        tv_title.setText("设置");
        tv_title.setVisibility(View.VISIBLE);
        iv_left.setVisibility(View.VISIBLE);
        // The version name is shown with a "v" prefix, so "1.2.0" becomes "v1.2.0".
        tv_version.setText("v" + ComUtil.getVersionName(this));
    }

    @OnClick({R.id.iv_left})
    void click(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }
}
