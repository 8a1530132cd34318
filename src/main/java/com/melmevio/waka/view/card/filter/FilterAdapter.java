package com.melmevio.waka.view.card.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.entities.model.card.ConditionItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 多选的卡片类型列表：点一项选中或取消它
 */
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface FilterListener {
        void onSelect(ConditionItem item);

        void onDeselect(ConditionItem item);

        boolean isSelected(ConditionItem item);
    }

    private Context context;
    private FilterListener listener;
    private ArrayList<ConditionItem> items = new ArrayList<>();

    private AnalyticsClickListener clickListener = new AnalyticsClickListener(null, null) {
        @Override
        public Object handleClick(View v, int id) {
            ConditionItem item = (ConditionItem) v.getTag(R.id.view_bind_data_tag);
            if (listener.isSelected(item)) {
                listener.onDeselect(item);
                return "ItemDeselect";
            }
            listener.onSelect(item);
            return "ItemSelect";
        }

        @Override
        public Object getEventParams(View v, int id) {
            HashMap<String, String> params = new HashMap<>();
            params.put("name", ((ConditionItem) v.getTag(R.id.view_bind_data_tag)).getName());
            return params;
        }
    };

    public FilterAdapter(Context context, FilterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 复制一份，调用方之后改动它的列表不影响这里
     */
    public void setTypeItems(ArrayList<ConditionItem> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setTypeTrackInfo(String pageName, String block) {
        clickListener.setPageInfo(pageName, block);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_credit_card_condition, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(clickListener);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConditionItem item = items.get(position);
        TextView name = (TextView) holder.itemView.findViewById(R.id.item_credit_card_condition_name);
        name.setText(item.getName());
        holder.itemView.setSelected(listener.isSelected(item));
        holder.itemView.setTag(R.id.view_bind_data_tag, item);
    }
}
