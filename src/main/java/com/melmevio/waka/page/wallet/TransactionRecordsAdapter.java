/*
 * Shows a wallet's transaction records in a recycler list with a load-more footer supplied by
 * ConvenientRecyclerAdapter. Callers fill the list with setData for the first page and appendData
 * for later pages, passing hasMore each time, and both routes end in refreshData(hasMore). Each
 * row is one item_transaction_record view whose five text fields are set from a TransactionRecord
 * at bind time.
 */
package com.melmevio.waka.page.wallet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.adapter.ConvenientRecyclerAdapter;
import com.melmevio.waka.entities.model.wallet.TransactionRecord;
import com.melmevio.waka.page.newsletter.NewsletterAdapter;

import java.util.ArrayList;

/**
 * 钱包交易记录列表，底部是加载更多
 */
public class TransactionRecordsAdapter extends ConvenientRecyclerAdapter<ConvenientRecyclerAdapter.BaseViewHolder> {
    private Activity activity;
    /**
     * Owned by the adapter: appendData copies the caller's elements in with addAll, so later
     * changes to the caller's list are not seen here.
     */
    private ArrayList<TransactionRecord> records = new ArrayList<>();

    public TransactionRecordsAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * The footer asks the callback for the next page when tapped or when the list reaches its end.
     */
    public void setLoadMoreEnabled(boolean enabled, final NewsletterAdapter.AdapterCallback callback) {
        // The footer tap and reaching the end lead to the same callback.onLoadMore call.
        enableLoadMore(enabled, new LoadMoreListener() {
            @Override
            public void onLoadMoreClick() {
                callback.onLoadMore();
            }

            @Override
            public void onReachEnd() {
                callback.onLoadMore();
            }
        });
    }

    public void setData(ArrayList<TransactionRecord> records, boolean hasMore) {
        // Clearing first and then reusing appendData means a null list leaves the adapter empty
        // rather than keeping the old rows.
        this.records.clear();
        appendData(records, hasMore);
    }

    /**
     * Null adds nothing.
     */
    public void appendData(ArrayList<TransactionRecord> records, boolean hasMore) {
        if (records != null) {
            this.records.addAll(records);
        }
        refreshData(hasMore);
    }

    @Override
    public int getDataItemCount() {
        return records.size();
    }

    /**
     * Every record uses the same row layout, so a single view type, 0, is reported.
     */
    @Override
    public int getDataItemType(int dataPosition) {
        return 0;
    }

    @Override
    public BaseViewHolder createViewHolderForView(View view) {
        return new BaseViewHolder(view) {
        };
    }

    @Override
    public BaseViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent drops the layout's root params, so full width and wrapped
        // height are set by hand.
        View view = View.inflate(activity, R.layout.item_transaction_record, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return createViewHolderForView(view);
    }

    @Override
    public void bindDataViewHolder(BaseViewHolder holder, int position) {
        // records.get(position) needs position to be within 0 to getDataItemCount()-1.
        TransactionRecord record = records.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.item_transaction_record_type)).setText(record.getTypeInfo());
        ((TextView) view.findViewById(R.id.item_transaction_record_status)).setText(record.getStatusInfo());
        ((TextView) view.findViewById(R.id.item_transaction_record_time)).setText(record.getCreateTime());
        ((TextView) view.findViewById(R.id.item_transaction_record_remark)).setText(record.getRemark());
        ((TextView) view.findViewById(R.id.item_transaction_record_money)).setText(record.getMoneyYuan());
    }
}
