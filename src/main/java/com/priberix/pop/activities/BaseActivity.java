/*
 * Common base for the app's screens: onCreate registers the activity in POPApp.activityList,
 * records the UI thread id, inflates getLayoutRes, locks the orientation to portrait, binds
 * ButterKnife views and only then calls initData, so subclasses can use their views inside
 * initData. It also reports resume and pause to MobclickAgent, offers toasts that may be requested
 * from any thread through a Handler, and manages a single ProgressDialog through showDialog and
 * dismissDialog.
 */
package com.priberix.pop.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.priberix.pop.base.POPApp;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {
    protected long mUIThreadId;
    protected POPApp app;
    protected Intent mIntent;
    protected Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so the list holds activities between those two
        // callbacks.
        POPApp.activityList.add(this);
        app = (POPApp) getApplication();
        mUIThreadId = android.os.Process.myTid();
        ctx = this;
        mIntent = getIntent();
        // The layout must be set before ButterKnife.bind, which looks up the bound fields in it,
        // and both must happen before initData, which uses those fields.
        setContentView(getLayoutRes());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ButterKnife.bind(this);
        initData();
    }

    protected abstract void initData();

    protected abstract int getLayoutRes();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        POPApp.activityList.remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }



    public void showToastSafe(final int resId, final int duration) {
        // On the thread that ran onCreate the toast is shown at once; from any other thread it is
        // posted to mHandler and shown when that thread runs it.
        if (android.os.Process.myTid() == mUIThreadId) {
            Toast.makeText(getBaseContext(), resId, duration).show();
        } else {
            post(new Runnable() {
                public void run() {
                    Toast.makeText(getBaseContext(), resId, duration).show();
                }
            });
        }
    }

    public void showToastSafe(final CharSequence text, final int duration) {
        if (android.os.Process.myTid() == mUIThreadId) {
            Toast.makeText(getBaseContext(), text, duration).show();
        } else {
            post(new Runnable() {
                public void run() {
                    Toast.makeText(getBaseContext(), text, duration).show();
                }
            });
        }
    }

    /**
     * Created with the no-argument Handler constructor during field initialisation, so it uses the
     * Looper of the thread that constructs the activity; post, postDelayed and removeCallbacks all
     * go through it, and its messages reach onHandleMessage, which subclasses may override.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            onHandleMessage(msg);
        }
    };

    protected void onHandleMessage(Message msg) {

    }

    public boolean post(Runnable run) {
        return mHandler.post(run);
    }

    public boolean postDelayed(Runnable run, long delay) {
        return mHandler.postDelayed(run, delay);
    }

    public void removeCallbacks(Runnable run) {
        mHandler.removeCallbacks(run);
    }

    private ProgressDialog progressDialog;

    public void showDialog(String content) {
        if (!isFinishing()) {
            // The dialog is created lazily and reused; while it is already showing, further calls
            // change nothing, including its message.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(ctx);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
                progressDialog.setMessage(content);
            }
        }
    }

    /**
     * The activity argument matters only when a new dialog is created; an existing dialog keeps
     * the context it was built with.
     */
    public void showDialog(String content, Activity activity) {
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
                progressDialog.setMessage(content);
            }
        }
    }

    public void dismissDialog() {
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
            // Dropping the reference makes the next showDialog build a fresh dialog.
            progressDialog = null;
        }
    }

}
