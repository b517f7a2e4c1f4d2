/*
 * Wraps a label and icon in a tappable row that opens a searchable picker popup laid over the row.
 * The popup shows the current label, a text box and a list; each edit rebuilds filteredItems from
 * originItems and refreshes the adapter. Tapping a list entry closes the popup, reports the choice
 * to the registered listener, then writes the choice into the label. While the popup is open the
 * host Activity window fades to 0.8 alpha, and dismissal from any path fades it back to 1.0.
 */
package com.priberix.pop.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.pop.R;
import com.priberix.pop.base.POPApp;
import com.priberix.pop.utils.ComUtil;

import java.util.ArrayList;

/**
 * One listener serves both the inline row and the popup's root; onClick tells them apart by view
 * id.
 */
public class SearchView extends RelativeLayout implements View.OnClickListener{

    RelativeLayout root;
    TextView tv;
    ImageView iv;

    PopupWindow popup;
    View view;
    RelativeLayout root_in_pop;
    TextView tv_in_pop;
    EditText et_in_pop;
    ListView lv_in_pop;
    ListViewAdapter listViewAdapter;

    /**
     * Refreshed on every showPopup call and read only there.
     */
    int screenHeight;

    /**
     * originItems holds the full list given to setData; filteredItems is what the adapter shows
     * and is always rebuilt from originItems.
     */
    ArrayList<String> originItems = new ArrayList<>();
    ArrayList<String> filteredItems = new ArrayList<>();

    OnItemClickedListener listener;

    /**
     * Reused buffer for getLocationOnScreen, holding x then y.
     */
    int[] location = new int[2];

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates into this view itself, so the popup is built once per SearchView instance.
     */
    private void initView(){
        View.inflate(getContext(), R.layout.view_search, this);
        root = (RelativeLayout) findViewById(R.id.root);
        root.setOnClickListener(this);
        tv = (TextView) findViewById(R.id.tv);
        iv = (ImageView) findViewById(R.id.iv);
        initPopupWindow();
    }

    private void initPopupWindow(){
        view = View.inflate(getContext(), R.layout.view_search_popup, null);
        root_in_pop = (RelativeLayout) view.findViewById(R.id.root_in_pop);
        root_in_pop.setOnClickListener(this);
        tv_in_pop = (TextView) view.findViewById(R.id.tv);
        et_in_pop = (EditText) view.findViewById(R.id.et);
        et_in_pop.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filteredItems.clear();
                String key = s.toString();
                // The match is case-sensitive String.contains: with items Beijing, Nanjing and
                // Shanghai, the key "jing" keeps Beijing and Nanjing, while "Jing" keeps nothing.
                if (ComUtil.isEmpty(key)) {
                    filteredItems.addAll(originItems);
                } else {
                    for (String item : originItems) {
                        if (item.contains(key)) {
                            filteredItems.add(item);
                        }
                    }
                }
                listViewAdapter.notifyDataSetChanged();
            }
        });
        lv_in_pop = (ListView) view.findViewById(R.id.lv);
        listViewAdapter = new ListViewAdapter();
        lv_in_pop.setAdapter(listViewAdapter);
        // Focusable is true so the EditText can take keyboard input.
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setAnimationStyle(R.style.AlphaChange);
        popup.setBackgroundDrawable(new ColorDrawable());
        // The keyboard resizes the popup instead of covering the list.
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs for every dismissal path: backdrop tap, item tap or outside touch.
                changeAlpha(1.0f);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root:
                showPopup();
                break;
            case R.id.root_in_pop:
                popup.dismiss();
                break;
        }
    }

    /**
     * Copies the current label into the popup and clears the filter box before positioning.
     */
    private void showPopup() {
        tv_in_pop.setText(tv.getText());
        // setText fires the TextWatcher, which rebuilds filteredItems from originItems and
        // notifies the adapter; this is also how data given to setData reaches the list.
        et_in_pop.setText("");
        root.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        popup.setWidth(root.getWidth());
        // The height is 1.2 times the row width, capped at the space below the row. Example: width
        // 500 gives 600, but with y 1500 on a 1920 screen only 420 remains, so 420 is used.
        int height = (int) (root.getWidth() * 1.2);
        int remainHeight = screenHeight - y;
        if (height > remainHeight) {
            popup.setHeight(remainHeight);
        } else {
            popup.setHeight(height);
        }
        popup.showAtLocation(root, Gravity.NO_GRAVITY, x, y);
        changeAlpha(0.8f);
    }

    /**
     * getContext() must be an Activity or the cast fails. The fade starts from the window's
     * current alpha, so a dismissal during the opening fade continues from the in-between value.
     */
    private void changeAlpha(float alpha){
        final Window window = ((Activity)getContext()).getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        ValueAnimator animator = ValueAnimator.ofFloat(lp.alpha, alpha);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.alpha = (float) animation.getAnimatedValue();
                window.setAttributes(lp);
            }
        });
        animator.start();
    }

    /**
     * Fills both lists from items without notifying the adapter; the popup shows them on the next
     * showPopup.
     */
    public void setData(ArrayList<String> items, OnItemClickedListener listener){
        originItems.clear();
        filteredItems.clear();
        originItems.addAll(items);
        filteredItems.addAll(items);
        this.listener = listener;
    }

    /**
     * With root disabled the popup can no longer be opened; INVISIBLE keeps the icon's space in
     * the layout.
     */
    public void disable(){
        root.setEnabled(false);
        root.setBackgroundColor(Color.parseColor("#ffffff"));
        tv.setPadding(0, 0, 0, 0);
        iv.setVisibility(View.INVISIBLE);
    }

    public void setText(String text) {
        tv.setText(text);
    }

    public String getText() {
        return tv.getText().toString().trim();
    }

    /**
     * Reads filteredItems directly and uses the position as the item id.
     */
    class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filteredItems.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new TextView is built on every call; convertView is not reused.
            TextView textView = new TextView(getContext());
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(lp);
            // Density-scaled padding: at density 2 the margin is 10 px, giving left 30, top 10,
            // right 20 and bottom 10.
            int margin = (int) (5 * POPApp.density);
            textView.setPadding(3 * margin, margin, 2 * margin, margin);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.text_lv13));
            textView.setText(filteredItems.get(position));
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    // position indexes filteredItems as it is at click time.
                    String selectedName = filteredItems.get(position);
                    if (listener != null) {
                        // isChanged is computed against the label before it is overwritten below.
                        listener.onItemClicked(selectedName, position, !(selectedName.equals(tv.getText())));
                    }
                    // Set after the listener runs, so a listener calling getText still sees the
                    // previous value.
                    tv.setText(selectedName);
                }
            });
            return textView;
        }
    }

    public interface OnItemClickedListener{
        void onItemClicked(String name, int pos, boolean isChanged);
    }

}
