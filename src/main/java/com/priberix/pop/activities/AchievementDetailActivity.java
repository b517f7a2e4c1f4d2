/*
 * Shows the operation records carried by a UserRecordResponse as a vertical timeline list.
 * startAction packs the response into the Intent under "data"; BaseActivity.onCreate then calls
 * initData, which reads it back and, only if it really is a UserRecordResponse, sets up the title
 * bar and attaches MyAdapter. MyAdapter reads userRecordResponse.records directly for both the row
 * count and each row's content. Each row shows a record's description and time, an optional
 * invalid-reason panel whose text can open an OrderDetailDialog, a timeline line and dot chosen by
 * position, and a bubble style chosen by the record's highlight value.
 */
package com.priberix.pop.activities;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.pop.R;
import com.priberix.pop.base.POPApp;
import com.priberix.pop.model.UserRecordResponse;
import com.priberix.pop.utils.StringUtil;
import com.priberix.pop.views.OrderDetailDialog;

import java.io.Serializable;

public class AchievementDetailActivity extends BaseActivity implements View.OnClickListener{
    ImageView iv_left;
    ImageView iv_right;
    TextView tv_title;
    TextView tv_customer;
    RecyclerView rv_detail;
    UserRecordResponse userRecordResponse;
    /**
     * The "data" key used here must match the one initData reads back with getSerializableExtra.
     */
    public static void startAction(Context ctx, UserRecordResponse userRecordResponse) {
        Intent intent = new Intent(ctx, AchievementDetailActivity.class);
        intent.putExtra("data", userRecordResponse);
        ctx.startActivity(intent);
    }
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_achievement_detail;
    }

    @Override
    protected void initData() {
        // If the extra is missing or of another type, initView never runs, so the screen keeps its
        // bare layout with no title, listeners or adapter.
        Serializable data = getIntent().getSerializableExtra("data");
        if (data != null && data instanceof UserRecordResponse) {
            userRecordResponse = (UserRecordResponse) data;
            initView();
        }
    }

    private void initView() {
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.question);
        iv_right.setOnClickListener(this);
        iv_right.setVisibility(View.VISIBLE);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("用户操作记录");
        tv_title.setVisibility(View.VISIBLE);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(this);
        findViewById(R.id.iv_icon).setBackgroundResource(POPApp.flavorConfig.getMainIcon());
        tv_customer = (TextView)findViewById(R.id.tv_customer);
        tv_customer.setText(userRecordResponse.phoneLabel);
        rv_detail=(RecyclerView)findViewById(R.id.rv_detail);
        rv_detail.setLayoutManager(new LinearLayoutManager(this, LinearLayout.VERTICAL, false));
        // The adapter is attached only after userRecordResponse has been set, because getItemCount
        // and onBindViewHolder read its records list.
        rv_detail.setAdapter(new MyAdapter());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                WebViewActivity.startAction(this, POPApp.flavorConfig.getQAUrl(),true);
                break;
        }
    }

    class MyAdapter extends RecyclerView.Adapter{

        @Override
        public int getItemCount() {
            // The row count is the size of records, so records must be non-null once the adapter
            // is attached; an empty list simply shows no rows.
            return userRecordResponse.records.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AchievementDetailActivity.this).inflate(R.layout.item_achievement_detail, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ItemHolder itemHolder = (ItemHolder)holder;
            // The position indexes records directly, so rows appear in list order: row 0 is
            // records.get(0).
            final UserRecordResponse.Record record = userRecordResponse.records.get(position);
            itemHolder.tv_name.setText(record.desc);
            itemHolder.tv_time.setText(record.time);
            // A recycled row must not keep another record's button or name colour.
            itemHolder.linBtn.setVisibility(View.GONE);
            itemHolder.tv_name.setTextColor(itemHolder.nameColors);
            // The reason panel and its dialog trigger appear only when invalidReason has text; the
            // action button also needs detailInfo with a non-empty btnValue, so a record with a
            // reason but no detailInfo shows the reason without the button.
            if (!StringUtil.isEmpty(record.invalidReason)) {
                itemHolder.tv_des.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OrderDetailDialog orderDetailDialog = new OrderDetailDialog();
                        // The dialog receives the whole record captured for this row; record is
                        // final so the anonymous listener can hold on to it.
                        orderDetailDialog.init(AchievementDetailActivity.this,record);
                        orderDetailDialog.setCancelable(false);
                        // Not cancelable, so it closes only through its own controls; the retained
                        // instance keeps the dialog fragment across activity recreation.
                        orderDetailDialog.setRetainInstance(true);
                        orderDetailDialog.show(getFragmentManager(), "0");

                    }
                });
                itemHolder.relReason.setVisibility(View.VISIBLE);
                itemHolder.tv_invalid_reason.setText(record.invalidReason);
                if (record.detailInfo != null && !StringUtil.isEmpty(record.detailInfo.btnValue)) {
                    itemHolder.tv_des.setText(record.detailInfo.btnValue);
                    itemHolder.linBtn.setVisibility(View.VISIBLE);
                }
            }else {
                itemHolder.relReason.setVisibility(View.GONE);
            }


            // Timeline ends: the first row hides its upper line and gets the large dot, the last
            // row hides its lower line. With 3 records, row 0 has top invisible, row 1 shows both
            // lines, row 2 has bottom invisible. With a single record, position 0 is also the
            // last, but the first branch wins, so its bottom line stays visible. INVISIBLE keeps
            // each line's space in the layout.
            if (position == 0) {
                itemHolder.top_line.setVisibility(View.INVISIBLE);
                itemHolder.bottom_line.setVisibility(View.VISIBLE);
                itemHolder.iv_dot.setImageResource(R.drawable.dot_large);
            }else if (position == getItemCount() - 1) {
                itemHolder.top_line.setVisibility(View.VISIBLE);
                itemHolder.bottom_line.setVisibility(View.INVISIBLE);
                itemHolder.iv_dot.setImageResource(R.drawable.dot_small);
            }else {
                itemHolder.top_line.setVisibility(View.VISIBLE);
                itemHolder.bottom_line.setVisibility(View.VISIBLE);
                itemHolder.iv_dot.setImageResource(R.drawable.dot_small);
            }
            // Highlight values 1 and 2 also recolour the name, overriding the reset applied above;
            // 0 and any other value keep the default bubble and the colours saved in nameColors.
            switch (record.highlight) {
                case 0:
                    itemHolder.relBgBubble.setBackgroundResource(R.drawable.talk_bubble);
                    break;
                case 1:
                    itemHolder.relBgBubble.setBackgroundResource(R.drawable.talk_bubble_highlight);
                    itemHolder.tv_name.setTextColor(getResources().getColor(R.color.textcolor1));
                    break;
                case 2:
                    itemHolder.relBgBubble.setBackgroundResource(R.drawable.talk_buddle_grey);
                    itemHolder.tv_name.setTextColor(getResources().getColor(R.color.text_light));
                    break;
                default:
                    itemHolder.relBgBubble.setBackgroundResource(R.drawable.talk_bubble);
                    break;
            }
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            RelativeLayout relBgBubble;
            View top_line;
            View bottom_line;
            ImageView iv_dot;
            TextView tv_name;
            TextView tv_time;
            RelativeLayout relReason;
            TextView tv_des;
            TextView tv_invalid_reason;
            LinearLayout linBtn;
            /**
             * The name's text colours as inflated, captured once in the constructor so that each
             * bind can restore them before any highlight colour is applied.
             */
            android.content.res.ColorStateList nameColors;
            public ItemHolder(View itemView) {
                super(itemView);
                relBgBubble = (RelativeLayout)itemView.findViewById(R.id.rel_bg_bubble);
                top_line = itemView.findViewById(R.id.top_line);
                bottom_line = itemView.findViewById(R.id.bottom_line);
                iv_dot = (ImageView)itemView.findViewById(R.id.iv_dot);
                tv_name = (TextView)itemView.findViewById(R.id.tv_name);
                nameColors = tv_name.getTextColors();
                tv_time = (TextView)itemView.findViewById(R.id.tv_time);
                relReason = (RelativeLayout)itemView.findViewById(R.id.rel_invalid_reason);
                tv_des = (TextView)itemView.findViewById(R.id.tv_des);
                tv_invalid_reason = (TextView)itemView.findViewById(R.id.tvReason);
                linBtn = (LinearLayout)itemView.findViewById(R.id.bottomLayout);
            }
        }

    }



}
