/*
 * Shows one record as a dialog: a title plus a scrolling list of name/value rows. `init` must be
 * called before the dialog is shown, to supply the record and the context that the list's layout
 * manager and row inflation use. `onCreateView` builds the views first and fills in the data
 * afterwards. The adapter reads `listData` only when the RecyclerView lays itself out, so
 * assigning the list after attaching the adapter still shows the rows. Both the close icon and the
 * middle button dismiss the dialog; touching outside it does not.
 */
package com.priberix.pop.views;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberix.pop.R;
import com.priberix.pop.model.UserRecordResponse;

import java.util.List;

public class OrderDetailDialog extends DialogFragment implements View.OnClickListener {
    private UserRecordResponse.Record recordData;
    /**
     * Taken from `init`, not from the fragment. The root layout itself is inflated with
     * `getActivity()`.
     */
    private Context context;
    private View rootView;
    private ImageView imgX;
    private TextView title;//需要给数据的
    private RecyclerView recyclerView;
    private Button middleButton;
    private List<UserRecordResponse.DetailItem> listData;//需要给数据的

    public void init(Context context, UserRecordResponse.Record recordData) {
        this.context = context;
        this.recordData = recordData;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog's title bar, so only the custom layout is visible.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        // `initView` attaches the adapter before `initData` sets `listData`. This works because
        // rows are counted at layout time, after this method returns.
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        rootView = View.inflate(getActivity(), R.layout.order_detail_dialog, null);
        imgX = (ImageView) rootView.findViewById(R.id.img_x);
        imgX.setOnClickListener(this);
        title = (TextView) rootView.findViewById(R.id.title);
        middleButton = (Button) rootView.findViewById(R.id.middleButton);
        middleButton.setOnClickListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_order_dialg_detail);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new DetailAdapter());
    }

    private void initData() {
        // With no record, the layout's default title and an empty list remain. A non-null record
        // must carry a non-null `detailInfo`.
        if (recordData != null) {
            if (recordData.desc != null) {
                title.setText(recordData.desc);
            }
            listData = recordData.detailInfo.popupValue;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_x:
            // Falls through on purpose, so the icon and the button both just dismiss.
            case R.id.middleButton:
                dismiss();
                break;
        }
    }

    class DetailAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            UserRecordResponse.DetailItem itemData = listData.get(position);
            itemHolder.tv_name.setText(itemData.name);
            itemHolder.tv_des.setText(itemData.value);
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows instead of failing.
            return listData == null ? 0 : listData.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing `parent` with attach set to false gives the row layout params suited to the
            // RecyclerView without adding it twice.
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_order_dialog_detail, parent, false);
            return new ItemHolder(view);
        }

    }

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView tv_name, tv_des;

        public ItemHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_des = (TextView) itemView.findViewById(R.id.tv_des);
        }

    }
}
