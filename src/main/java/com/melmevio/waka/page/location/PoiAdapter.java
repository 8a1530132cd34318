/*
 * Lists Baidu map PoiInfo results, showing each one's name and address and handing the tapped
 * PoiInfo to the listener given at construction. setPoiList replaces the whole list and redraws.
 */
package com.melmevio.waka.page.location;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.melmevio.waka.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图中心附近的地点，点选一个交给 PoiSelectListener
 */
public class PoiAdapter extends RecyclerView.Adapter<PoiAdapter.PoiHolder> {

    public interface PoiSelectListener {
        void onPoiSelected(PoiInfo info);
    }

    private final Context context;
    private final PoiSelectListener listener;
    private List<PoiInfo> poiList = new ArrayList<>();

    public PoiAdapter(Context context, PoiSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPoiList(List<PoiInfo> list) {
        // The given list is held, not copied; null becomes an empty list so getItemCount always
        // has a list to measure.
        poiList = list == null ? new ArrayList<PoiInfo>() : list;
        notifyDataSetChanged();
    }

    @Override
    public PoiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the row's XML layout params apply.
        return new PoiHolder(LayoutInflater.from(context).inflate(R.layout.item_location_poi, parent, false));
    }

    @Override
    public void onBindViewHolder(PoiHolder holder, int position) {
        final PoiInfo info = poiList.get(position);
        holder.name.setText(info.name);
        holder.address.setText(info.address);
        // A new listener is set on every bind, so a recycled row reports the PoiInfo it now shows,
        // not the one it first showed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPoiSelected(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return poiList.size();
    }

    /**
     * Looks up both text views once per created row instead of on every bind.
     */
    static class PoiHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;

        PoiHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_location_poi_name);
            address = (TextView) itemView.findViewById(R.id.item_location_poi_address);
        }
    }
}
