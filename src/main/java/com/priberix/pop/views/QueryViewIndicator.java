/*
 * Two-tab indicator bar kept in step with a ViewPager. setViewPager copies the first two page
 * titles into the tabs and listens for page changes; on each selection changeStatus colours the
 * chosen tab and shows its underline, and every callback is also forwarded to the one optional
 * listener. Tapping a tab only sets the pager's page, so the highlight changes through that same
 * page-selected callback.
 */
package com.priberix.pop.views;

import android.content.Context;
import android.graphics.Color;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priberix.pop.R;

import java.util.ArrayList;

public class QueryViewIndicator extends LinearLayout {
    @BindView(R.id.rl_tab1)
    RelativeLayout rl_tab1;
    @BindView(R.id.rl_tab2)
    RelativeLayout rl_tab2;
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.v1)
    View v1;
    @BindView(R.id.tv2)
    TextView tv2;
    @BindView(R.id.v2)
    View v2;
    ViewPager vp;
    /**
     * Tabs in pager order; index i in changeStatus matches page i.
     */
    ArrayList<Tab> tabList = new ArrayList<>();
    /**
     * Single external listener; it may be replaced at any time because the callbacks read this
     * field when they fire.
     */
    ViewPager.OnPageChangeListener listener;

    public QueryViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.view_indicator, this);
        // Binding must come first, because tabList stores tv1, v1, tv2 and v2, which are null
        // until bound.
        ButterKnife.bind(this);

        tabList.add(new Tab(tv1, v1));
        tabList.add(new Tab(tv2, v2));
    }

    /**
     * Highlights only the tab at position; the others get grey text and an INVISIBLE underline,
     * which keeps its space so the bar does not shift.
     */
    private void changeStatus(int position) {
        for (int i = 0; i < tabList.size(); i++) {
            Tab tab = tabList.get(i);
            if (i == position) {
                tab.tv.setTextColor(Color.parseColor("#f26d7d"));
                tab.v.setVisibility(View.VISIBLE);
            } else {
                tab.tv.setTextColor(Color.parseColor("#333333"));
                tab.v.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the normal measure, each underline is given its text's measured width, so it spans
        // exactly the title.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (Tab tab : tabList) {
            int width = tab.tv.getMeasuredWidth();
            ViewGroup.LayoutParams params = tab.v.getLayoutParams();
            params.width = width;
            tab.v.setLayoutParams(params);
        }
    }

    @OnClick({R.id.rl_tab1, R.id.rl_tab2})
    void click(View v) {
        // Needs setViewPager to have run first, since vp is null until then.
        switch (v.getId()) {
            case R.id.rl_tab1:
                vp.setCurrentItem(0);
                break;
            case R.id.rl_tab2:
                vp.setCurrentItem(1);
                break;
        }
    }

    public void setViewPager(ViewPager vp) {
        this.vp = vp;
        PagerAdapter adapter = vp.getAdapter();
        // vp must already have an adapter; only titles 0 and 1 are used.
        tv1.setText(adapter.getPageTitle(0));
        tv2.setText(adapter.getPageTitle(1));

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (listener != null) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                changeStatus(position);
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private class Tab {
        TextView tv;
        View v;

        public Tab(TextView tv, View v) {
            this.tv = tv;
            this.v = v;
        }
    }
}
