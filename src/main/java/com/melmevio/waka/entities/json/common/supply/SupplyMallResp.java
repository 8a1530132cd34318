/*
 * Exposes PointMall entries from the payload and, once response data is built, tags each with
 * analytics type 1.
 */
package com.melmevio.waka.entities.json.common.supply;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.bank.point.PointMall;

import java.util.ArrayList;

public class SupplyMallResp extends BaseResp {
  private Obj obj;
  
  public ArrayList<PointMall> getPointMalls() {
    return obj == null ? null : obj.pointMalls;
  }
  
  @Override public void buildRespData() {
    ArrayList<PointMall> pointMalls = getPointMalls();
    if (pointMalls != null) {
      for (PointMall pointMall : pointMalls) {
        // The tag is applied in place to the objects the getter returns.
        pointMall.setAnalyticsType(1);
      }
    }
  }
  
  private class Obj {
    private ArrayList<PointMall> pointMalls;
  }
}
