/*
 * Shows a full-width dialog anchored to the bottom of the screen with two share targets for one
 * web page. The constructor stores the page URL, title, description and thumbnail, then builds the
 * layout. A tap on either target logs an analytics event through MobclickAgent and passes the
 * stored page data to WxTool.shareWebPage with that target's scene constant; the dialog then
 * closes.
 */
package com.priberix.pop.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.priberix.pop.R;
import com.priberix.pop.share.WxTool;
import com.umeng.analytics.MobclickAgent;

public class ShareDialog extends Dialog implements View.OnClickListener{

    private Context mContext;

    private TextView tv_circle, tv_friend;
    private String url, title, description;
    private Bitmap thumb;

    /**
     * All share data is fixed at construction; nothing changes it afterwards.
     */
    public ShareDialog(Context context, String url, String title, String description, Bitmap thumb) {
        super(context, R.style.CustomizedDialog);
        mContext = context;
        this.url = url;
        this.title = title;
        this.description = description;
        this.thumb = thumb;
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.dialog_share, null);
        setContentView(view);

        // Window attributes are changed after setContentView, making the dialog span the width and
        // wrap its height at the bottom edge.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.CustomizedDialogAnim);

        tv_circle = (TextView) view.findViewById(R.id.tv_circle);
        tv_circle.setOnClickListener(this);
        tv_friend = (TextView) view.findViewById(R.id.tv_friend);
        tv_friend.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_circle:
                MobclickAgent.onEvent(mContext, "mycodepage_share2circle_count");
                WxTool.shareWebPage(url, title, description, thumb, WxTool.SCENE_TIMELINE);
                break;
            case R.id.tv_friend:
                MobclickAgent.onEvent(mContext, "mycodepage_share2wx_count");
                WxTool.shareWebPage(url, title, description, thumb, WxTool.SCENE_FRIEND);
                break;
        }
        // Reached for every click routed here, so the dialog closes after either share.
        dismiss();
    }

}
