/*
 * Feeds BranchAdapter one flat list built from two product lists: race products take the first
 * positions and exchange products follow. A position below the race count picks the race row type
 * and view. Any other position is shifted down by that count into the exchange list. setProducts
 * copies both lists and then asks the base class to refresh. Type, creation and binding all read
 * the same two fields.
 */
package com.melmevio.waka.page.bank.point;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melmevio.waka.basicclass.adapter.ConvenientRecyclerAdapter;
import com.melmevio.waka.entities.model.bank.point.PointProduct;
import com.melmevio.waka.page.branch.BranchAdapter;
import com.melmevio.waka.view.bank.point.SmallPointExchangeItemView;
import com.melmevio.waka.view.bank.point.SmallPointRaceItemView;

import java.util.ArrayList;

/**
 * 小积分列表：先是抢兑的商品，再是兑换的商品
 */
public class SmallPointListAdapter extends BranchAdapter {
    private static final int TYPE_RACE = 0;
    private static final int TYPE_EXCHANGE = 1;

    private Context context;
    private String pageName;
    private ArrayList<PointProduct> raceProducts = new ArrayList<>();
    private ArrayList<PointProduct> exchangeProducts = new ArrayList<>();

    public SmallPointListAdapter(Context context, String pageName) {
        super(context, pageName);
        this.context = context;
        this.pageName = pageName;
    }

    public void setProducts(ArrayList<PointProduct> raceProducts, ArrayList<PointProduct> exchangeProducts) {
        // The given lists are copied, so later changes to the caller's lists don't reach the
        // adapter until setProducts runs again; null becomes an empty list, so the size arithmetic
        // never sees null.
        this.raceProducts = raceProducts == null ? new ArrayList<PointProduct>() : new ArrayList<>(raceProducts);
        this.exchangeProducts = exchangeProducts == null ? new ArrayList<PointProduct>() : new ArrayList<>(exchangeProducts);
        refreshData(false);
    }

    @Override
    public int getDataItemCount() {
        return raceProducts.size() + exchangeProducts.size();
    }

    @Override
    public int getDataItemType(int pos) {
        // Example: with 2 race and 3 exchange products, positions 0 and 1 are race rows and
        // positions 2 to 4 are exchange rows.
        return pos < raceProducts.size() ? TYPE_RACE : TYPE_EXCHANGE;
    }

    @Override
    public ConvenientRecyclerAdapter.BaseViewHolder createDataViewHolder(ViewGroup vg, int viewType) {
        View view = viewType == TYPE_RACE
                ? new SmallPointRaceItemView(context).setPageInfo(pageName, "List")
                : new SmallPointExchangeItemView(context).setPageInfo(pageName, "ListSmallPointExchangeItemView");
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BranchViewHolder(view);
    }

    @Override
    public void bindDataViewHolder(ConvenientRecyclerAdapter.BaseViewHolder holder, int pos) {
        // Uses the same boundary as getDataItemType, so each cast matches the view built for that
        // type; with 2 race products, position 3 binds exchangeProducts.get(1).
        if (pos < raceProducts.size()) {
            ((SmallPointRaceItemView) holder.itemView).bindData(raceProducts.get(pos));
        } else {
            ((SmallPointExchangeItemView) holder.itemView).bindData(exchangeProducts.get(pos - raceProducts.size()));
        }
    }
}
