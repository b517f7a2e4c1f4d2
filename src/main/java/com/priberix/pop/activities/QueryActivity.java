/*
 * Shows a two-page performance screen: a ranking page (QueryRank) and the user's own results page
 * (QueryCompleted) inside a ViewPager, with a QueryViewIndicator whose tabs are titled from
 * titles. VpAdapter creates each page view on demand and stores the newest instance in queryRank
 * or queryCompleted. PageChangeListener, registered through the indicator, calls initData on
 * whichever page becomes selected so that it reloads. The right-hand icon opens a
 * question-and-answer web page taken from flavorConfig.
 */
package com.priberix.pop.activities;

import android.content.Context;
import android.content.Intent;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.priberix.pop.R;
import com.priberix.pop.base.POPApp;
import com.priberix.pop.views.QueryCompleted;
import com.priberix.pop.views.QueryRank;
import com.priberix.pop.views.QueryViewIndicator;

public class QueryActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView iv_left;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_right)
    ImageView iv_right;

    @BindView(R.id.vp)
    ViewPager vp;
    @BindView(R.id.indicator)
    QueryViewIndicator indicator;

    /**
     * The length of this array sets the page count (2). Its indexes match the positions handled in
     * instantiateItem and getPageTitle.
     */
    String[] titles = new String[]{"排行榜","我的业绩"};
    /**
     * These hold the most recently created page views. instantiateItem sets them and
     * PageChangeListener reads them.
     */
    QueryRank queryRank;
    QueryCompleted queryCompleted;

    public static void startAction(Context ctx){
        Intent intent = new Intent(ctx,QueryActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_query;
    }

    @Override
    protected void initData() {
        tv_title.setText("业绩查询");
        tv_title.setVisibility(View.VISIBLE);
        iv_left.setVisibility(View.VISIBLE);

        iv_right.setImageResource(R.drawable.question);
        iv_right.setVisibility(View.VISIBLE);

        vp.setAdapter(new VpAdapter());
        indicator.setViewPager(vp);
        // The page-change listener is handed to the indicator rather than set directly on the
        // ViewPager.
        indicator.setOnPageChangeListener(new PageChangeListener());
    }

    @OnClick({R.id.iv_left, R.id.iv_right})
    void click(View v){
        switch (v.getId()){
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                WebViewActivity.startAction(QueryActivity.this, POPApp.flavorConfig.getQAUrl(), true);
                break;
        }
    }

    /**
     * Each page object is itself the View added to the container, so isViewFromObject compares
     * identity and destroyItem can remove the object it is given.
     */
    class VpAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 0 builds the ranking page and loads it at once with initData. Any other
            // position builds the results page without loading it; that happens only when the page
            // is selected in onPageSelected.
            if(position == 0){
                queryRank = new QueryRank(QueryActivity.this);
                queryRank.initData();
                container.addView(queryRank);
                return queryRank;
            }else{
                queryCompleted = new QueryCompleted(QueryActivity.this);
                container.addView(queryCompleted);
                return queryCompleted;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast holds because instantiateItem always returns the view it added.
            container.removeView((View)object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener{

        /**
         * These callbacks are required by the interface but unused; only page selection matters
         * here.
         */
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        /**
         * Reloads the page that just became selected. Case 1 skips the reload while the results
         * page has not been created yet.
         */
        @Override
        public void onPageSelected(int i) {
            switch (i){
                case 0:
                    queryRank.initData();
                    break;
                case 1:
                    if(queryCompleted != null)
                        queryCompleted.initData();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
