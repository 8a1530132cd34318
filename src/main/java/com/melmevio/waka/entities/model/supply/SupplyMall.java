/*
 * A merchant's point-mall list, marked as analytics type 1 through AnalyticsData when it is
 * constructed.
 */
package com.melmevio.waka.entities.model.supply;

import com.melmevio.waka.entities.model.AnalyticsData;
import com.melmevio.waka.entities.model.bank.point.PointMall;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商户的积分商城
 *
 */
public class SupplyMall extends AnalyticsData implements Serializable {

    private ArrayList<PointMall> pointMalls;

    public SupplyMall(ArrayList<PointMall> pointMalls) {
        // The list is created even for null or empty input, so after this constructor
        // getPointMalls is not null and isEmpty can call size() directly.
        this.pointMalls = new ArrayList<>();
        setAnalyticsType(1);
        if (pointMalls != null && pointMalls.size() > 0) {
            this.pointMalls.addAll(pointMalls);
        }
    }

    public ArrayList<PointMall> getPointMalls() {
        return pointMalls;
    }

    public boolean isEmpty() {
        return pointMalls.size() == 0;
    }
}
