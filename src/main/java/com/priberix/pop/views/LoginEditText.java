/*
 * A labelled text field whose clear icon appears only while the field has focus. The constructor
 * only inflates the layout; `init` looks up the child views, sets the title, hint and input type,
 * and wires the listeners, so it must be called before any other method. Tapping anywhere on the
 * row focuses the field. Clearing empties the text and then notifies the optional listener.
 */
package com.priberix.pop.views;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.pop.R;

public class LoginEditText extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * These go straight to `EditText.setInputType`, so they are InputType bit values; for example,
     * 0x81 is the text class 0x01 combined with the text-password variation 0x80.
     */
    public static final int TEXT = 0x01;
    public static final int NUMBER = 0x02;
    public static final int TEXT_PASSWORD = 0x81;
    public static final int NUMBER_PASSWORD = 0x12;

    public interface ClearClickedListener {
        void onClearClicked();
    }

    RelativeLayout rl_root;
    TextView tv_title;
    EditText et_content;
    ImageView iv_clear;

    ClearClickedListener listener;

    public LoginEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        View.inflate(context, R.layout.view_login_edittext, this);
    }

    public void init(String title, String hint, int inputType, ClearClickedListener listener) {
        this.listener = listener;
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        et_content = (EditText) findViewById(R.id.et_content);
        et_content.setHint(hint);
        et_content.setInputType(inputType);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);

        rl_root.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        et_content.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // The row and the clear icon share this handler and are told apart by view id.
        switch (view.getId()) {
            case R.id.rl_root:
                et_content.requestFocus();
                break;
            case R.id.iv_clear:
                et_content.setText("");
                if (listener != null) listener.onClearClicked();
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The clear icon is visible only while the field has focus, and it takes up no space
        // otherwise.
        if (hasFocus) {
            iv_clear.setVisibility(View.VISIBLE);
        } else {
            iv_clear.setVisibility(View.GONE);
        }
    }

    /**
     * This returns the field's live Editable, not a snapshot.
     */
    public Editable getText() {
        return et_content.getText();
    }

    public void setText(String content) {
        et_content.setText(content);
    }
}
