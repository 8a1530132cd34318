/*
 * Shows one list of banks, either the watched side or the unwatched side, with every row styled by
 * the adapter-wide isSelected flag. A click reports the bank and that flag to BankItemCallback.
 * The adapter's own list stays the same until setBanks is called again, and setBanks copies the
 * given list and redraws all rows.
 */
package com.melmevio.waka.page.bank;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.entities.model.common.FeatureBank;

import java.util.ArrayList;

/**
 * 关注的银行或未关注的银行：点一个银行把它移到另一边
 */
public class BankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface BankItemCallback {
        void onItemClick(FeatureBank bank, boolean isSelected);
    }

    private Activity activity;
    private boolean isSelected;
    private BankItemCallback callback;
    private ArrayList<FeatureBank> banks = new ArrayList<>();

    public BankAdapter(Activity activity, boolean isSelected, BankItemCallback callback) {
        this.activity = activity;
        this.isSelected = isSelected;
        this.callback = callback;
    }

    public void setBanks(ArrayList<FeatureBank> banks) {
        // Copying means later edits to the caller's list don't change what is shown without a
        // notify; a null argument throws.
        this.banks = new ArrayList<>(banks);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return banks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root layout params, so the match-parent width is
        // set by hand.
        View view = View.inflate(activity, R.layout.item_bank_select, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An empty anonymous holder; each bind looks up the row's views again with findViewById.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FeatureBank bank = banks.get(position);
        TextView name = (TextView) holder.itemView.findViewById(R.id.item_bank_select_name);
        name.setText(bank.getBankName());
        // Every row in one adapter gets the same selected state.
        name.setSelected(isSelected);
        // A new listener on each bind captures the bank now at this position, so a recycled view
        // reports its current bank.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemClick(bank, isSelected);
            }
        });
    }
}
