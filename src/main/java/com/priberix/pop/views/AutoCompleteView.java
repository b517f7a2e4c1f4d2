/*
 * Combines a text field with a button so the user can type to narrow a list of strings or tap the
 * button to see the whole list. `init` supplies the full list and an optional listener.
 * `filteredItems` is shared state: the filter, the button and the row-click handler all replace or
 * read it, and drop-down positions always index into it. The listener hears every text edit,
 * whether typed or set in code, and hears each item the user picks.
 */
package com.priberix.pop.views;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.pop.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteView extends RelativeLayout {

    public interface Listener {
        void onTextChanged(String text);

        void onItemSelected(String item);
    }

    AutoCompleteTextView actv;
    ImageView btn;
    View root;
    /**
     * `items` is the full list as passed to `init`. `filteredItems` is whatever the drop-down
     * currently shows.
     */
    List<String> items, filteredItems;
    Listener listener;

    public AutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView(){
        root = View.inflate(getContext(), R.layout.view_auto_complete, this);
        btn = (ImageView) findViewById(R.id.btn);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before `init` has supplied a list, the button does nothing.
                if (items != null) {
                    // This shows every item without running the filter. It reuses the same list
                    // reference rather than copying it.
                    filteredItems = items;
                    actv.showDropDown();
                    // The button stays disabled while the list is open. Only the dismiss listener
                    // enables it again, and that listener exists only from API 17, so the same
                    // version check guards both places.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        btn.setEnabled(false);
                    }
                }
            }
        });

        actv = (AutoCompleteTextView) findViewById(R.id.actv);
        actv.setAdapter(new ActvAdapter());
        // Filtering starts after the first typed character.
        actv.setThreshold(1);
        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting the text fires the TextWatcher below, so the listener gets
                // `onTextChanged` with the item's text before `onItemSelected`.
                actv.setText(filteredItems.get(position));

                if (listener != null) {
                    listener.onItemSelected(filteredItems.get(position));
                }
            }
        });
        actv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (listener != null) {
                    listener.onTextChanged(editable.toString());
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            actv.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
                @Override
                public void onDismiss() {
                    btn.setEnabled(true);
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // `View.inflate` with a parent returns that parent, so `root` is this view. The drop-down
        // therefore spans the whole control, button included, and is resized on every layout pass.
        actv.setDropDownWidth(root.getMeasuredWidth());
    }

    /**
     * The list is kept by reference. The listener may be null.
     */
    public void init(List<String> items, Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    public String getText() {
        return actv.getText().toString();
    }

    public void setText(String text) {
        actv.setText(text);
    }

    class ActvAdapter extends BaseAdapter implements Filterable {

        Filter filter;

        @Override
        public int getCount() {
            return filteredItems.size();
        }

        @Override
        public Object getItem(int i) {
            return filteredItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // A row's id is simply its position in `filteredItems`.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row keeps its holder in the tag, so `findViewById` runs only once per
            // inflated row.
            if (view == null) {
                view = View.inflate(getContext(), R.layout.item_actv, null);
                ItemHolder holder = new ItemHolder(view);
                view.setTag(holder);
            }

            ItemHolder holder = (ItemHolder) view.getTag();
            holder.tv_item.setText(filteredItems.get(i));

            return view;
        }

        @Override
        public Filter getFilter() {
            // One filter instance is created lazily and reused for every query.
            if (filter == null) {
                filter = new ActvFilter();
            }
            return filter;
        }

        class ActvFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint == null || constraint.length() == 0) {
                    results.values = items;
                    results.count = items.size();
                } else {
                    ArrayList<String> templist = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).contains(constraint)) {
                            templist.add(items.get(i));
                        }
                    }
                    results.values = templist;
                    results.count = templist.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With no matches the adapter is invalidated, and it is refreshed only when rows
                // exist.
                filteredItems = (List<String>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

        class ItemHolder {
            public TextView tv_item;

            public ItemHolder(View rootView) {
                tv_item = (TextView) rootView.findViewById(R.id.tv_item);
            }
        }
    }
}
