/*
 * Shows a pull-to-refresh screen with period statistics above a paged list of user rows, for the
 * period chosen in a dropdown. Every load goes through ptrFrameLayout.autoRefresh. Its handler
 * either chains queryStatistics into queryUserList for page 1 or, when the bottom-scroll listener
 * has set isLoadMore, calls queryMoreUserList to append the next page. The callbacks store results
 * in statisticsResponse and userListResponse, which the adapter reads to draw one metrics header
 * row plus one row per user. showRightView then switches between the list and the error view, and
 * tapping a user row fetches that user's record and opens the detail activity.
 */
package com.priberix.pop.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import com.google.android.material.appbar.AppBarLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priberix.pop.R;
import com.priberix.pop.activities.AchievementDetailActivity;
import com.priberix.pop.activities.BaseActivity;
import com.priberix.pop.base.POPApp;
import com.priberix.pop.http.ApiCallback;
import com.priberix.pop.http.ApiConfig;
import com.priberix.pop.http.ApiManager;
import com.priberix.pop.model.PopResponse;
import com.priberix.pop.model.StatisticsResponse;
import com.priberix.pop.model.UserListResponse;
import com.priberix.pop.model.UserRecordResponse;
import com.priberix.pop.utils.ComUtil;
import com.priberix.pop.utils.LogTool;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class QueryCompleted extends RelativeLayout {
    public PtrFrameLayout ptrFrameLayout;
    RelativeLayout errorView;
    TextView reload;
    AppBarLayout appBarLayout;
    DropDownView dropdown;
    RecyclerView recyclerView;
    ImageView iv_totop;
    BaseActivity baseActivity;

    /**
     * Dropdown labels; the chosen position is kept in indexOfselect and turned into a range value
     * by both param builders, so the order here must match their switch cases.
     */
    String[] items = {"当日业绩", "昨日业绩", "近一周业绩", "近一月业绩"};
    /**
     * Starts at 0, so the first label is preselected and the first load sends range 0.
     */
    int indexOfselect = 0;
    /**
     * Rows asked for per page; a page shorter than this marks the end of the list.
     */
    int pageSize = 20;
    /**
     * Pages loaded so far; a fresh load resets it to 1, and the next page requested is pageCount +
     * 1.
     */
    int pageCount = 0;
    /**
     * Set by BottomListener before autoRefresh so onRefreshBegin loads the next page instead of
     * reloading; both callbacks of queryMoreUserList clear it again.
     */
    boolean isLoadMore = false;
    /**
     * True only when the last page came back full, and only set by the success branches that also
     * store userListResponse.
     */
    boolean hasMore = false;
    /**
     * Both stay null until the first successful load; getItemCount returns 0 while
     * userListResponse is null, so the adapter never reads statisticsResponse before it is set.
     */
    StatisticsResponse statisticsResponse;
    UserListResponse userListResponse;
    LinearLayoutManager manager;

    /**
     * The context must be a BaseActivity or the cast throws; the activity is kept for the loading
     * dialog shown on row taps.
     */
    public QueryCompleted(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.view_query_complete, this);
        ptrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptrFrameLayout);
        errorView = (RelativeLayout) findViewById(R.id.errorView);
        reload = (TextView) findViewById(R.id.tv_reload);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarLayout);
        dropdown = (DropDownView) findViewById(R.id.dropdown);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        iv_totop = (ImageView) findViewById(R.id.iv_totop);

        // The header is both the drawn view and a UI handler so it animates with the pull; pinned
        // content keeps the list still while the header slides, and the offset keeps the header
        // visible during loading.
        MaterialHeader header = new MaterialHeader(getContext());
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new MyPtrHandler());
        // Horizontal drags are not taken as a pull, so sideways gestures inside the content are
        // left alone.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPinContent(true);
        ptrFrameLayout.setOffsetToKeepHeaderWhileLoading((int) (50 * POPApp.density));

        // Retries through autoRefresh, which reaches queryStatistics via the handler as long as
        // isLoadMore is false.
        reload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptrFrameLayout.autoRefresh();
            }
        });

        dropdown.init(items, indexOfselect, new DropDownView.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                // Picking the current period again does nothing; a new pick is stored before
                // autoRefresh because the param builders read indexOfselect when the request is
                // built.
                if (position != indexOfselect) {
                    indexOfselect = position;
                    ptrFrameLayout.autoRefresh();
                }
            }
        });

        // Kept in a field so onRefreshBegin and BottomListener can ask for the first visible
        // position.
        manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new MyAdapter());
        recyclerView.addOnScrollListener(new BottomListener());

        iv_totop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Only starts a load while no statistics have arrived, so repeated calls after a successful
     * load do nothing; autoRefresh is posted to run on a later turn of the main thread rather than
     * inside the caller.
     */
    public void initData() {
        if (statisticsResponse == null) {
            LogTool.e("加载QueryCompleted数据");
            post(new Runnable() {
                @Override
                public void run() {
                    ptrFrameLayout.autoRefresh();
                }
            });
        }
    }

    /**
     * First half of a full refresh: on success it stores the statistics and chains to
     * queryUserList, which ends the refresh, so refreshComplete is not called here on that path; a
     * null reply ends the refresh and shows the error view.
     */
    private void queryStatistics() {
        JSONObject jo = getStatisticsParam();
        Call<PopResponse<StatisticsResponse>> call = ApiManager.getApiService().queryStatistics(jo.toString());
        call.enqueue(new ApiCallback<>(POPApp.context, new ApiCallback.OnResultListener<StatisticsResponse>() {
            @Override
            public void onResponse(StatisticsResponse data) {
                if (data != null) {
                    statisticsResponse = data;
                    queryUserList();
                } else {
                    ptrFrameLayout.refreshComplete();
                    showRightView(false);
                }
            }

            @Override
            public void onFailure(String result, String code) {
                ptrFrameLayout.refreshComplete();
                // On either of these two codes the message is toasted and ComUtil.reLogin is
                // called instead of showing the error view; the other failure callbacks here
                // repeat this check.
                if ("041000".equals(code) || "041002".equals(code)) {
                    Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
                    ComUtil.reLogin(getContext());
                } else {
                    showRightView(false);
                }
            }
        }));
    }

    /**
     * Loads page 1 and replaces the list rather than appending. With pageSize 20, a reply of 20
     * rows sets hasMore true and 7 rows sets it false; pageCount becomes 1 either way.
     */
    private void queryUserList() {
        JSONObject jo = getUserListParam(1);
        Call<PopResponse<UserListResponse>> call = ApiManager.getApiService().queryUserList(jo.toString());
        call.enqueue(new ApiCallback<>(POPApp.context, new ApiCallback.OnResultListener<UserListResponse>() {
            @Override
            public void onResponse(UserListResponse data) {
                ptrFrameLayout.refreshComplete();
                // A null reply or null bindList shows the error view and leaves the previous
                // userListResponse in place.
                if (data != null && data.bindList != null) {
                    if (data.bindList.size() < pageSize) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    userListResponse = data;
                    pageCount = 1;
                    showRightView(true);
                } else {
                    showRightView(false);
                }
            }

            @Override
            public void onFailure(String result, String code) {
                ptrFrameLayout.refreshComplete();
                if ("041000".equals(code) || "041002".equals(code)) {
                    Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
                    ComUtil.reLogin(getContext());
                } else {
                    showRightView(false);
                }
            }
        }));
    }

    /**
     * Asks for the page after the last loaded one: after two pages pageCount is 2, so pageNum is
     * 3. The rows are appended to the existing bindList, which exists because hasMore only turns
     * true after a page-1 success stored userListResponse.
     */
    private void queryMoreUserList() {
        JSONObject jo = getUserListParam(pageCount + 1);
        Call<PopResponse<UserListResponse>> call = ApiManager.getApiService().queryUserList(jo.toString());
        call.enqueue(new ApiCallback<>(POPApp.context, new ApiCallback.OnResultListener<UserListResponse>() {
            @Override
            public void onResponse(UserListResponse data) {
                ptrFrameLayout.refreshComplete();
                if (data != null && data.bindList != null) {
                    if (data.bindList.size() < pageSize) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    userListResponse.bindList.addAll(data.bindList);
                    ++pageCount;
                    showRightView(true);
                } else {
                    showRightView(false);
                }
                // Cleared whatever the outcome, so the next pull, reload or dropdown pick does a
                // full reload instead of paging.
                isLoadMore = false;
            }

            @Override
            public void onFailure(String result, String code) {
                ptrFrameLayout.refreshComplete();
                if ("041000".equals(code) || "041002".equals(code)) {
                    Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
                    ComUtil.reLogin(getContext());
                } else {
                    showRightView(false);
                }
                isLoadMore = false;
            }
        }));
    }

    /**
     * Maps the dropdown position to the range sent to the server: 0→0, 1→3, 2→1, 3→2. With the
     * third label chosen (index 2), the body is {"range":1}; a position outside 0–3 leaves range
     * out and sends an empty object.
     */
    private JSONObject getStatisticsParam() {
        JSONObject jo = new JSONObject();
        try {
            switch (indexOfselect) {
                case 0:
                    jo.put("range", 0);
                    break;
                case 1:
                    jo.put("range", 3);
                    break;
                case 2:
                    jo.put("range", 1);
                    break;
                case 3:
                    jo.put("range", 2);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Uses the same range mapping as getStatisticsParam and adds paging; pageNum 1 is the first
     * page, so with index 0 the first request is {"range":0,"pageSize":20,"pageNum":1}.
     */
    private JSONObject getUserListParam(int pageNum) {
        JSONObject jo = new JSONObject();
        try {
            switch (indexOfselect) {
                case 0:
                    jo.put("range", 0);
                    break;
                case 1:
                    jo.put("range", 3);
                    break;
                case 2:
                    jo.put("range", 1);
                    break;
                case 3:
                    jo.put("range", 2);
                    break;
            }
            jo.put("pageSize", pageSize);
            jo.put("pageNum", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * On success it notifies the adapter before showing the list so the new rows are drawn; on
     * failure only visibility changes and the adapter keeps its old data.
     */
    private void showRightView(boolean success) {
        if (success) {
            recyclerView.getAdapter().notifyDataSetChanged();
            errorView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Converts dp to pixels and truncates toward zero; at density 2.75, dp2px(15) is 41.25, which
     * becomes 41.
     */
    private int dp2px(int dp) {
        return (int) (getResources().getDisplayMetrics().density * dp);
    }

    class MyPtrHandler implements PtrHandler {

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // The same refresh callback serves both paging and full reloads, and isLoadMore picks
            // which one runs.
            if (isLoadMore) {
                queryMoreUserList();
            } else {
                // checkCanDoRefresh only lets a pull start at the top, so this scroll matters for
                // refreshes started by autoRefresh from the dropdown or reload while the list is
                // scrolled down.
                if (manager.findFirstVisibleItemPosition() > 0) {
                    recyclerView.smoothScrollToPosition(0);
                }
                queryStatistics();
            }
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // A pull may start only when the list cannot scroll further up and the app bar has not
            // been shifted upward; a negative Y means the bar is partly collapsed.
            return !(recyclerView.canScrollVertically(-1) || appBarLayout.getY() < 0);
        }
    }

    class BottomListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Reached the bottom at rest. Load more goes through autoRefresh so the header
                // spinner shows while the page loads. While a refresh runs, autoRefresh would be
                // ignored, so isLoadMore is not set then.
                if (!recyclerView.canScrollVertically(1)) {
                    if (hasMore && !ptrFrameLayout.isRefreshing()) {
                        isLoadMore = true;
                        ptrFrameLayout.autoRefresh();
                    }
                } else {
                    // When the list is not at its end and the first row is on screen, the to-top
                    // button is hidden because there is nowhere to go.
                    if (manager.findFirstVisibleItemPosition() == 0) {
                        iv_totop.setVisibility(INVISIBLE);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A positive dy means scrolling toward the end, which hides the button; scrolling back
            // shows it. Only VISIBLE and INVISIBLE are toggled, so a GONE button stays gone.
            if (iv_totop.getVisibility() == View.VISIBLE && dy > 0) {
                iv_totop.setVisibility(View.INVISIBLE);
            } else if (iv_totop.getVisibility() == View.INVISIBLE && dy < 0) {
                iv_totop.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Position 0 is always the metrics header and positions from 1 on map to bindList entries; the
     * adapter is also the click listener for every user row.
     */
    class MyAdapter extends RecyclerView.Adapter implements OnClickListener{
        private final static int HEADER = 0;
        private final static int COMMON = 1;

        @Override
        public int getItemCount() {
            // One extra item for the header: 20 users give 21 items.
            return userListResponse == null ? 0 : userListResponse.bindList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? HEADER : COMMON;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each view type inflates its own layout, so a holder's type decides which branch of
            // onBindViewHolder casts it.
            return viewType == HEADER ? new HeaderHolder(View.inflate(getContext(), R.layout.view_statistics, null)) : new CommonHolder(View.inflate(getContext(), R.layout.item_query_complete, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderHolder) {
                HeaderHolder headerHolder = (HeaderHolder) holder;
                // Rebuilt from scratch on every bind, so earlier metric rows are removed first.
                headerHolder.container.removeAllViews();
                for (int i = 0; i < statisticsResponse.metricList.size(); i++) {
                    StatisticsResponse.Item item = statisticsResponse.metricList.get(i);

                    TextView tvLeft = new TextView(getContext());
                    tvLeft.setText(item.name);
                    // The id lets lpSub place the sub-name right of it; each metric gets its own
                    // RelativeLayout, so the same id repeats across rows without clashing.
                    tvLeft.setId(1);
                    tvLeft.setTextColor(Color.parseColor("#333333"));
                    tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_lv13));
                    // Unqualified LayoutParams resolves to RelativeLayout.LayoutParams because the
                    // outer class extends RelativeLayout, which is what addRule needs.
                    LayoutParams lpLeft = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    tvLeft.setLayoutParams(lpLeft);

                    TextView tvSub = new TextView(getContext());
                    tvSub.setText(item.subName);
                    tvSub.setTextColor(Color.parseColor("#999999"));
                    tvSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_lv13));
                    LayoutParams lpSub = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lpSub.addRule(RIGHT_OF, 1);
                    tvSub.setLayoutParams(lpSub);

                    TextView tvRight = new TextView(getContext());
                    tvRight.setText(String.valueOf(item.metricValue));
                    tvRight.setTextColor(Color.parseColor("#333333"));
                    tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_lv13));
                    LayoutParams lpRight = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lpRight.addRule(ALIGN_PARENT_RIGHT);
                    tvRight.setLayoutParams(lpRight);

                    RelativeLayout rl = new RelativeLayout(getContext());
                    LinearLayout.LayoutParams lpRl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lpRl.setMargins(dp2px(10), dp2px(15), dp2px(10), dp2px(15));
                    rl.setLayoutParams(lpRl);
                    rl.addView(tvLeft);
                    rl.addView(tvSub);
                    rl.addView(tvRight);

                    headerHolder.container.addView(rl);

                    // Rows get a 1dp divider between them and a 10dp band after the last one.
                    // Three metrics give row, line, row, line, row, band: six children. An empty
                    // metric list adds nothing.
                    if (i < statisticsResponse.metricList.size() - 1) {
                        View view = new View(getContext());
                        view.setBackgroundColor(getResources().getColor(R.color.common_line));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp2px(1));
                        view.setLayoutParams(lp);
                        headerHolder.container.addView(view);
                    } else {
                        // The background color shows only in the 1dp top and bottom padding,
                        // drawing thin edges around the light fill from the drawable.
                        ImageView imageView = new ImageView(getContext());
                        imageView.setBackgroundColor(getResources().getColor(R.color.common_line));
                        imageView.setImageDrawable(new ColorDrawable(Color.parseColor("#fefdfb")));
                        imageView.setPadding(0, dp2px(1), 0, dp2px(1));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp2px(10));
                        imageView.setLayoutParams(lp);
                        headerHolder.container.addView(imageView);
                    }
                }
            } else {
                CommonHolder commonHolder = (CommonHolder) holder;
                // Offset by one because the header takes position 0.
                UserListResponse.Item item = userListResponse.bindList.get(position - 1);
                // The tag carries the row's item so onClick can read it from the tapped view.
                commonHolder.itemView.setOnClickListener(this);
                commonHolder.itemView.setTag(item);
                commonHolder.tv_phone.setText(item.phone);
                commonHolder.tv_time.setText(item.actionTimeLabel);
                // Cleared because recycled holders still hold the icons of an earlier item.
                commonHolder.ll_detail.removeAllViews();
                if (item.achieveList != null && item.achieveList.size() > 0) {
                    for (UserListResponse.AchieveItem achieveItem : item.achieveList) {
                        commonHolder.ll_detail.addView(getIconView(achieveItem.name, achieveItem.complete));
                    }
                    commonHolder.ll_detail.addView(getArrowView());
                    // Rows with achievements follow the item's click flag, and rows without any
                    // are disabled; a disabled view does not fire its click listener, so those
                    // rows cannot open the detail.
                    commonHolder.itemView.setEnabled(item.click);
                } else {
                    commonHolder.itemView.setEnabled(false);
                }
            }
        }

        /**
         * The enabled flag drives the selector's drawable and text color states; padding is 2dp
         * and the left margin is 5dp, both scaled by display density.
         */
        private View getIconView(String text, boolean enabled) {
            TextView textView = new TextView(getContext());
            textView.setBackgroundResource(R.drawable.selector_achievement_icon);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            textView.setTextColor(getContext().getResources().getColorStateList(R.color.selector_text1));
            textView.setText(text);
            textView.setEnabled(enabled);
            int padding = (int) (2 * getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) (5 * getResources().getDisplayMetrics().density);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(layoutParams);
            return textView;
        }

        /**
         * The up arrow is rotated 90 degrees and placed after the icons with the same 5dp margin
         * and vertical centering.
         */
        private View getArrowView() {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.arrow_up);
            imageView.setRotation(90);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) (5 * getResources().getDisplayMetrics().density);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(layoutParams);
            return imageView;
        }

        /**
         * Sends the user id, action time and achievements for the tapped row and shows a loading
         * dialog until either callback dismisses it.
         */
        @Override
        public void onClick(View v) {
            UserListResponse.Item data = (UserListResponse.Item)v.getTag();
            baseActivity.showDialog("加载中...");
            JSONObject jo = new JSONObject();
            try {
                jo.put("priberixUserId", data.userId);
                jo.put("actionTime", data.actionTime);
                // Gson writes the list to a JSON string, which is parsed back into a JSONArray so
                // it nests as an array rather than a quoted string.
                jo.put("achieveList", new JSONArray(new Gson().toJson(data.achieveList)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Call<PopResponse<UserRecordResponse>> call = ApiManager.getApiService().queryUserRecord(jo.toString());

            call.enqueue(new ApiCallback<>(POPApp.context, new ApiCallback.OnResultListener<UserRecordResponse>() {
                @Override
                public void onResponse(UserRecordResponse data) {
                    baseActivity.dismissDialog();
                    if (data != null && data.records != null && data.records.size() > 0) {
                        AchievementDetailActivity.startAction(getContext(), data);
                    } else {
                        // A reply with no records goes down the failure path, so only a toast
                        // appears. API_CODE_ERROR_LOCAL is not one of the re-login codes.
                        onFailure("数据有误", ApiConfig.API_CODE_ERROR_LOCAL);
                    }
                }

                @Override
                public void onFailure(String result, String code) {
                    baseActivity.dismissDialog();
                    // An empty message shows no toast, but the re-login check still runs.
                    if (!TextUtils.isEmpty(result)) {
                        Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
                    }
                    if ("041000".equals(code) || "041002".equals(code)) {
                        ComUtil.reLogin(getContext());
                    }
                }
            }));
        }

        /**
         * Holds the container that the header branch of onBindViewHolder refills with metric rows.
         */
        class HeaderHolder extends RecyclerView.ViewHolder {
            public TextView updated_time;
            public LinearLayout container;

            public HeaderHolder(View itemView) {
                super(itemView);
                updated_time = (TextView) itemView.findViewById(R.id.updated_time);
                container = (LinearLayout) itemView.findViewById(R.id.container);
            }
        }

        /**
         * Caches the row's views so binding does not search the layout again; itemView receives
         * the click listener and the item tag.
         */
        class CommonHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public TextView tv_phone, tv_time;
            public LinearLayout ll_detail;

            public CommonHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                ll_detail = (LinearLayout) itemView.findViewById(R.id.ll_detail);
            }
        }
    }
}
