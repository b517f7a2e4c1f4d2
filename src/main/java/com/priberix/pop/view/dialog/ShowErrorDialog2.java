/*
 * An error-message dialog built on BaseDialog; once shown, its window takes four fifths of the
 * screen width and three quarters of its height.
 */
package com.priberix.pop.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.priberix.pop.R;

/**
 * 显示错误信息的dialog
 */

public class ShowErrorDialog2 extends BaseDialog {

    private TextView tv_content;

    public ShowErrorDialog2(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.dialog_error_info, null);
        tv_content = view.findViewById(R.id.tv_content);
        // Hides the line under the title and the line above the buttons; a later non-empty
        // setTitle makes the title line visible again.
        line.setVisibility(View.GONE);
        v_btn_line.setVisibility(View.GONE);
        setContainerView(view);
    }


    @Override
    public void show() {
        super.show();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Division comes before multiplication: a 1080 by 1920 screen gives 1080/5*4 = 864 wide
        // and 1920/4*3 = 1440 high.
        layoutParams.width = dm.widthPixels / 5 * 4;
        layoutParams.height = dm.heightPixels / 4 * 3;
        getWindow().setAttributes(layoutParams);
    }

    public void setContent(String s) {
        // Null or empty text leaves the previous content unchanged.
        if (!TextUtils.isEmpty(s) && tv_content != null) {

            tv_content.setText(s);
        }
    }
}
