/*
 * A single-choice selector: a bar shows the current item, and tapping it opens a popup over the
 * bar listing every item, with the chosen one highlighted. `init` must run before the first tap,
 * because it sets the items, the selected index and the listener, and it creates the adapter.
 * Picking a row updates the index and the bar text, closes the popup, then calls the listener.
 * While the popup is open, `changeAlpha` dims the whole activity window, and any dismissal
 * animates the window back to full opacity.
 */
package com.priberix.pop.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.pop.R;

public class DropDownView extends LinearLayout implements View.OnClickListener {

    public interface OnItemClickedListener {
        void onItemClicked(int position);
    }

    TextView tv, tv_in_pop;
    ListView lv_in_pop;
    RelativeLayout root;
    PopupWindow popup;

    String[] items;
    /**
     * Index into `items` of the current choice. It drives the bar text, the popup header and the
     * row highlight.
     */
    int indexOfselect;
    OnItemClickedListener listener;

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.view_dropdown, this);
        root = (RelativeLayout) findViewById(R.id.root);
        root.setOnClickListener(this);
        tv = (TextView) findViewById(R.id.tv_title);

        View popupView = View.inflate(getContext(), R.layout.view_dropdown_popup, null);
        tv_in_pop = (TextView) popupView.findViewById(R.id.tv_title);
        lv_in_pop = (ListView) popupView.findViewById(R.id.lv);

        // The popup is as wide as its anchor's parent allows and as tall as its rows. It is
        // created with focusable set to true.
        popup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setAnimationStyle(R.style.AlphaChange);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeAlpha(1f);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Rebuilding the rows moves the highlight to the current `indexOfselect` each time the
        // popup opens.
        tv_in_pop.setText(items[indexOfselect]);
        listViewAdapter.notifyDataSetChanged();
        // A negative y offset equal to the bar's height lays the popup's top over the bar instead
        // of under it.
        popup.showAsDropDown(root, 0, -root.getHeight());
        changeAlpha(0.8f);
    }

    private void changeAlpha(float alpha) {
        // The view's context must be an Activity, or this cast fails.
        final Window window = ((Activity) getContext()).getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        // The animation starts from the window's current alpha, so dimming from 1 to 0.8 fades
        // over 200 ms, and a restore that begins mid-fade continues from wherever the fade
        // stopped.
        ValueAnimator animator = ValueAnimator.ofFloat(lp.alpha, alpha);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = (float) valueAnimator.getAnimatedValue();
                lp.alpha = alpha;
                window.setAttributes(lp);
            }
        });
        animator.start();
    }

    ListViewAdapter listViewAdapter;

    /**
     * `indexOfselect` must be a valid index into a non-empty `items`. `listener` must not be null,
     * because row taps call it without checking.
     */
    public void init(String[] items, int indexOfselect, OnItemClickedListener listener) {
        this.items = items;
        this.indexOfselect = indexOfselect;
        this.listener = listener;

        tv.setText(items[indexOfselect]);

        listViewAdapter = new ListViewAdapter();
        lv_in_pop.setAdapter(listViewAdapter);
    }

    class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Each call inflates a fresh row, so no highlight colour carries over to an unselected
            // position.
            view = View.inflate(getContext(), R.layout.item_dropdown, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_title);
            tv.setText(items[position]);
            if (position == indexOfselect) {
                tv.setTextColor(Color.parseColor("#f26d7d"));
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state and bar text are updated and the popup is closed before the
                    // listener runs, so the listener sees the new selection.
                    indexOfselect = position;
                    DropDownView.this.tv.setText(items[indexOfselect]);
                    popup.dismiss();
                    listener.onItemClicked(position);
                }
            });

            return view;
        }
    }

}
