/*
 * Shows a pull-to-refresh ranking list of names and first-order user counts, filtered by a
 * two-item dropdown scope. Every load goes through the pull header: initData, the reload button
 * and a dropdown change all call autoRefresh, whose handler calls refresh, which posts the query
 * with a range derived from indexOfselect. A usable response is stored in data, which the adapter
 * reads directly, and showRightView then switches between the list, the empty view and the error
 * view. data stays null until a response with a non-null rankList arrives, so the list has no rows
 * before that.
 */
package com.priberix.pop.views;

import android.content.Context;
import com.google.android.material.appbar.AppBarLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priberix.pop.R;
import com.priberix.pop.base.POPApp;
import com.priberix.pop.http.ApiCallback;
import com.priberix.pop.http.ApiManager;
import com.priberix.pop.model.PopResponse;
import com.priberix.pop.model.RankResponse;
import com.priberix.pop.utils.ComUtil;
import com.priberix.pop.utils.LogTool;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class QueryRank extends RelativeLayout {
    RecyclerView recyclerView;
    AppBarLayout appBarLayout;
    RelativeLayout emptyView;
    RelativeLayout errorView;
    TextView reload;
    DropDownView dropdown;
    public PtrFrameLayout ptrFrameLayout;

    LinearLayoutManager manager;

    /**
     * Dropdown labels; their positions are the values indexOfselect holds and refresh maps to a
     * range.
     */
    String[] items = new String[]{"本店排行榜", "全部排行榜"};
    /**
     * Selected dropdown position, starting at the first item; refresh reads it each time a load
     * begins.
     */
    int indexOfselect = 0;

    /**
     * Last response with a non-null rankList; a failed or empty-bodied load leaves it unchanged.
     */
    RankResponse data;

    public QueryRank(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.view_query_rank, this);
        ptrFrameLayout = (PtrFrameLayout) this.findViewById(R.id.ptrFrameLayout);
        emptyView = (RelativeLayout) this.findViewById(R.id.emptyView);
        errorView = (RelativeLayout) this.findViewById(R.id.errorView);
        reload = (TextView) this.findViewById(R.id.tv_reload);
        appBarLayout = (AppBarLayout) this.findViewById(R.id.appbarLayout);
        dropdown = (DropDownView) this.findViewById(R.id.dropdown);
        recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);

        // The MaterialHeader is both the drawn header and a UI handler, so it is registered twice
        // to animate with the pull.
        MaterialHeader header = new MaterialHeader(getContext());
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new MyPtrHandler());
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPinContent(true);
        // The header stays this tall while loading; density converts dp to pixels, e.g. density
        // 3.0 gives 150 px.
        ptrFrameLayout.setOffsetToKeepHeaderWhileLoading((int) (50 * POPApp.density));

        reload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes through the pull header so the spinner shows and onRefreshBegin runs
                // refresh.
                ptrFrameLayout.autoRefresh();
            }
        });

        dropdown.init(items, indexOfselect, new DropDownView.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                // Picking the item already selected does nothing; a new position is stored before
                // autoRefresh so refresh reads the new scope.
                if (position != indexOfselect) {
                    indexOfselect = position;
                    ptrFrameLayout.autoRefresh();
                }
            }
        });
        manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new MyAdapter());
    }

    public void initData() {
        // Loads only while nothing has been stored, so calling initData again after a good load
        // keeps the current list.
        if (data == null) {
            LogTool.e("加载QueryRank数据");
            post(new Runnable() {
                @Override
                public void run() {
                    ptrFrameLayout.autoRefresh();
                }
            });
        }
    }

    private void refresh() {
        JSONObject jo = new JSONObject();
        try {
            // Position 0 sends range 1 and position 1 sends range 2; any other index leaves range
            // out of the JSON body.
            switch (indexOfselect) {
                case 0:
                    jo.put("range", 1);
                    break;
                case 1:
                    jo.put("range", 2);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<PopResponse<RankResponse>> call = ApiManager.getApiService().queryRank(jo.toString());
        call.enqueue(new ApiCallback<>(POPApp.context, new ApiCallback.OnResultListener<RankResponse>() {
            @Override
            public void onResponse(RankResponse data) {
                // Ends the pull animation first on every outcome, otherwise the header would keep
                // spinning.
                ptrFrameLayout.refreshComplete();
                // A body without rankList counts as a failure and shows the error view rather than
                // the empty view.
                if (data != null && data.rankList != null) {
                    QueryRank.this.data = data;
                    showRightView(true);
                } else {
                    showRightView(false);
                }
            }

            @Override
            public void onFailure(String result, String code) {
                ptrFrameLayout.refreshComplete();
                // For these two codes the server message is toasted and ComUtil.reLogin runs,
                // leaving the views as they were; any other code shows the error view.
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
     * success must only be true after data was set with a non-null rankList, since this reads
     * data.rankList. Each branch leaves exactly one of the list, empty view and error view
     * visible.
     */
    private void showRightView(boolean success) {
        if (success) {
            if (data.rankList.size() > 0) {
                // The adapter is notified only here; on the empty branch the list is hidden
                // instead.
                recyclerView.getAdapter().notifyDataSetChanged();
                emptyView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                recyclerView.setVisibility(VISIBLE);
            } else {
                emptyView.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
                recyclerView.setVisibility(GONE);
            }
        } else {
            emptyView.setVisibility(GONE);
            errorView.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
        }
    }

    class MyPtrHandler implements PtrHandler {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            refresh();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // A pull starts only when the list is at its top (cannot scroll up) and the app bar's
            // Y is not negative, meaning it is not scrolled partly off the top.
            return !recyclerView.canScrollVertically(-1) && !(appBarLayout.getY() < 0F);
        }
    }

    /**
     * Binds rows straight from data and reports zero rows while data is null.
     */
    class MyAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.rankList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommonHolder(View.inflate(getContext(), R.layout.item_query_rank, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CommonHolder commonHolder = (CommonHolder) holder;
            // Each row shows the name on the left and bindCount on the right, each after a fixed
            // label.
            commonHolder.tv_left.setText("人员姓名：" + data.rankList.get(position).name);
            commonHolder.tv_right.setText("APP首单用户数：" + data.rankList.get(position).bindCount);
        }

        class CommonHolder extends RecyclerView.ViewHolder {
            public TextView tv_left, tv_right;

            public CommonHolder(View itemView) {
                super(itemView);
                tv_left = (TextView) itemView.findViewById(R.id.tv_left);
                tv_right = (TextView) itemView.findViewById(R.id.tv_right);
            }
        }
    }
}
