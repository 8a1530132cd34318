/*
 * Shows a single-type list of coin tasks, each row a CoinTaskView with a null analytics element
 * name; setData replaces the whole list and redraws it.
 */
package com.melmevio.waka.page.coin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.melmevio.waka.basicclass.adapter.ConvenientRecyclerAdapter;
import com.melmevio.waka.entities.model.coin.CoinTask;
import com.melmevio.waka.view.sign.CoinTaskView;

import java.util.ArrayList;

/**
 * 咖豆任务列表，每行一个 CoinTaskView
 */
public class CoinTaskAdapter extends ConvenientRecyclerAdapter<ConvenientRecyclerAdapter.BaseViewHolder> {
    private Activity activity;
    private String pageName;
    private ArrayList<CoinTask> tasks = new ArrayList<>();

    public CoinTaskAdapter(Activity activity, String pageName) {
        super(activity);
        this.activity = activity;
        this.pageName = pageName;
    }

    /**
     * Null empties the list.
     */
    public void setData(ArrayList<CoinTask> tasks) {
        // The adapter keeps its own list: the caller's elements are copied in, and the caller's
        // list is not held.
        this.tasks.clear();
        if (tasks != null) {
            this.tasks.addAll(tasks);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getDataItemCount() {
        return tasks.size();
    }

    @Override
    public int getDataItemType(int dataPosition) {
        // Every row has the same type, so any created view can bind any task.
        return 0;
    }

    @Override
    public BaseViewHolder createViewHolderForView(View view) {
        return new BaseViewHolder(view) {
        };
    }

    @Override
    public BaseViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // The element name is null here, while the coin planet list passes "Task" for its task
        // rows.
        View view = new CoinTaskView(activity).setAnalyticsPage(pageName, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return createViewHolderForView(view);
    }

    @Override
    public void bindDataViewHolder(BaseViewHolder holder, int position) {
        ((CoinTaskView) holder.itemView).bindTask(tasks.get(position));
    }
}
