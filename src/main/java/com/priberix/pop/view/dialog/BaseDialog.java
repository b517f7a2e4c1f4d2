/*
 * A titled dialog shell that replaces the AlertDialog's own layout with an inflated base_dialog
 * view holding a title, a line under it, a content container and up to two bottom buttons. Callers
 * fill it through setTitle, setContainerView and the left and right button setters before calling
 * show. show first asks AndroidUtil.canShowDialog about the stored context and then lets
 * DMAlertDialog route the call through the dialog manager. It then installs the inflated root as
 * the window content and sets the button row's divider and backgrounds from which buttons are
 * visible.
 */
package com.priberix.pop.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberix.pop.R;
import com.priberix.pop.util.AndroidUtil;
import com.priberix.pop.view.dialog.manager.DMAlertDialog;

/**
 * 基础Dialog, 对话框样式，自带Title
 * 作为Dialog，使用自带的方式，相当于自定义AlertDialog,使用简单
 */
public class BaseDialog extends DMAlertDialog {
    private static final String TAG = "BaseDialog";

    private Context mContext;
    private LinearLayout llContainer;//添加内容区
    private LinearLayout ll_button;
    private TextView button1;
    private TextView button2;
    //按钮限分割线及id
    public View v_btn_line;
    public View v_btn_div;

    /**
     * Root of the inflated base_dialog layout; every view field here is looked up inside it, and
     * show installs it as the window content.
     */
    private View viewRoot;
    public View line;//标题栏下面的线
    private TextView mTitle;

    public BaseDialog(Context context) {
        super(context, R.style.base_alertdialog_style);
        mContext = context;
        viewRoot = View.inflate(mContext, R.layout.base_dialog, null);
        mTitle = viewRoot.findViewById(R.id.tv_title);
        line = viewRoot.findViewById(R.id.line);
        llContainer = viewRoot.findViewById(R.id.llContainer);
        ll_button = viewRoot.findViewById(R.id.ll_button);
        v_btn_div = viewRoot.findViewById(R.id.v_btn_div);
        v_btn_line = viewRoot.findViewById(R.id.v_btn_line);
        button1 = viewRoot.findViewById(R.id.btn1);
        button2 = viewRoot.findViewById(R.id.btn2);
        // Both buttons start hidden, so a button appears only after its setter runs; show reads
        // these visibilities to lay out the button row.
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        if (!AndroidUtil.canShowDialog(mContext)) {
            return;
        }
        // super.show goes through the dialog manager, which may refuse or queue this dialog
        // instead of showing it.
        super.show();
        // Set after super.show because the first show runs AlertDialog's onCreate, which installs
        // its own content; setting ours afterwards replaces it.
        getWindow().setContentView(viewRoot);
        // With exactly one visible button the divider between buttons is hidden and that button
        // takes the bottom-button selector background; with both visible, or neither, the divider
        // is shown. For example, calling only setRightButton takes the second branch.
        if (button1.getVisibility() == View.VISIBLE && button2.getVisibility() != View.VISIBLE) {//只有按钮1显示
            v_btn_div.setVisibility(View.GONE);
            button1.setBackgroundResource(R.drawable.selector_common_dialog_bottom_btn);
        } else if (button2.getVisibility() == View.VISIBLE && button1.getVisibility() != View.VISIBLE) {
            v_btn_div.setVisibility(View.GONE);
            button2.setBackgroundResource(R.drawable.selector_common_dialog_bottom_btn);
        } else {
            v_btn_div.setVisibility(View.VISIBLE);
        }
    }

    public void setDialogPadding() {
        // Converts dp to pixels with the display density, and the int cast truncates fractions; at
        // density 2.0, 12dp gives 24px and 20dp gives 40px.
        int vertical12dpToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getContext().getResources().getDisplayMetrics());
        int horizontal20dpToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getContext().getResources().getDisplayMetrics());
        viewRoot.setPadding(horizontal20dpToPx, vertical12dpToPx, horizontal20dpToPx, vertical12dpToPx);
    }

    public void setButtonContainerPadding() {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                getContext().getResources().getDisplayMetrics());
        // 15dp on the left, top and right, and none at the bottom.
        ll_button.setPadding(padding, padding, padding, 0);
    }

    public void setBottomPaddingTopAndBottom(float padding) {
        // Sets only the top and bottom padding of both buttons and clears their left and right
        // padding; the value is in dp, so 10 at density 3.0 gives 30px.
        if (button1 == null || button2 == null) {
            return;
        }
        int pixPaddingVertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding,
                getContext().getResources().getDisplayMetrics());
        button1.setPadding(0, pixPaddingVertical, 0, pixPaddingVertical);
        button2.setPadding(0, pixPaddingVertical, 0, pixPaddingVertical);
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // A null or empty title hides both the title text and the line beneath it, so a dialog
        // without a title shows no separator.
        if (!TextUtils.isEmpty(title)) {
            line.setVisibility(View.VISIBLE);
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
            mTitle.setVisibility(View.GONE);
        }
    }

    public void setContainerView(View view) {
        // The container holds a single child: any earlier content is removed first.
        llContainer.removeAllViews();
        llContainer.addView(view);
        llContainer.setVisibility(View.VISIBLE);
    }

    private void setLeftButton(int backgroundRes, String buttonName, View.OnClickListener onClickListener) {
        // Only a positive resource id replaces the background; the public overload passes -1 to
        // keep the layout's background.
        if (backgroundRes > 0) {
            button1.setBackgroundResource(backgroundRes);
        }
        button1.setText(buttonName);
        button1.setVisibility(View.VISIBLE);
        // A null listener leaves any earlier listener in place.
        if (onClickListener != null) {
            button1.setOnClickListener(onClickListener);
        }
        // The divider is set here for the current pair of buttons, and show works it out again
        // when the dialog appears.
        if (button2.getVisibility() == View.VISIBLE) {//若按钮二也显示
            v_btn_div.setVisibility(View.VISIBLE);
        } else {
            v_btn_div.setVisibility(View.GONE);
        }
    }

    public void setLeftButton(String buttonName, View.OnClickListener onClickListener) {
        setLeftButton(-1, buttonName, onClickListener);
    }

    public void setLeftButtonColor(int color) {
        if (this.button1 != null) {
            this.button1.setTextColor(color);
        }
    }

    public void setLeftButtonBackgroundColor(int color) {
        if (this.button1 != null) {
            this.button1.setBackgroundColor(color);
        }
    }

    private void setRightButton(int backgroundRes, String buttonName, View.OnClickListener onClickListener) {
        // Same rules as the left button: a non-positive id keeps the background, and a null
        // listener keeps the old one.
        if (backgroundRes > 0) {
            button2.setBackgroundResource(backgroundRes);
        }
        button2.setText(buttonName);
        button2.setVisibility(View.VISIBLE);
        if (onClickListener != null) {
            button2.setOnClickListener(onClickListener);
        }
        if (button1.getVisibility() == View.VISIBLE) {//若按钮一也显示
            v_btn_div.setVisibility(View.VISIBLE);
        } else {
            v_btn_div.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the line above the buttons in the divider color, or hides it and clears it to
     * transparent.
     */
    public void setViewButtonDividerLine(boolean isButtonDividerLine) {
        v_btn_line.setVisibility(isButtonDividerLine ? View.VISIBLE : View.GONE);
        v_btn_line.setBackgroundResource(isButtonDividerLine ? R.color.color_divider : android.R.color.transparent);
    }

    public void setRightButton(String buttonName, View.OnClickListener onClickListener) {
        setRightButton(-1, buttonName, onClickListener);
    }

    public void setRightButtonColor(int color) {
        if (this.button2 != null) {
            this.button2.setTextColor(color);
        }
    }

    public void setRightButtonBackgroundColor(int color) {
        if (this.button2 != null) {
            this.button2.setBackgroundColor(color);
        }
    }

    /**
     * When only this button is visible, show later replaces this background with the bottom-button
     * selector; the same holds for setRightButtonBackgroundColor.
     */
    public void setRightButtonBackgroundDrawable(int resId) {
        if (this.button2 != null) {
            this.button2.setBackground(getContext().getResources().getDrawable(resId));
        }
    }
}
