/*
 * A plain message dialog: it puts a dialog_common layout into BaseDialog's content area and widens
 * the window after showing.
 */
package com.priberix.pop.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.priberix.pop.R;

public class CommonDialog extends BaseDialog{
    private TextView tv_content;

    public CommonDialog(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.dialog_common, null);
        tv_content = view.findViewById(R.id.tv_content);
        setContainerView(view);
    }

    @Override
    public void show() {
        super.show();
        // Width is applied after super.show; division comes first, so 1080px gives 1080/4 = 270,
        // times 3 = 810px.
        final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = dm.widthPixels / 4 * 3;
        getWindow().setAttributes(layoutParams);
    }

    public void setContent(String s) {
        // Null or empty text is ignored, keeping whatever the layout or an earlier call set.
        if (!TextUtils.isEmpty(s) && tv_content != null) {
            tv_content.setText(s);
        }
    }

    public void setContentGratity(int gravity){
        tv_content.setGravity(gravity);
    }
}
