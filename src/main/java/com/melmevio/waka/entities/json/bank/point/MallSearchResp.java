/*
 * Exposes a page of PointMall entries, with paging state inherited from PageInfo in the same
 * payload.
 */
package com.melmevio.waka.entities.json.bank.point;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.PageInfo;
import com.melmevio.waka.entities.model.bank.point.PointMall;

import java.util.ArrayList;

public class MallSearchResp extends BaseResp {
  
  private Obj obj;
  
  public ArrayList<PointMall> getPointMalls() {
    return obj == null ? null : obj.pointMalls;
  }
  
  public boolean isLastPage() {
    // A missing payload reports the last page, so a caller stops paging.
    return obj == null ? true : obj.isLastPage();
  }
  
  public int getNextPageIndex() {
    // Without a payload the next page index falls back to 1.
    return obj == null ? 1 : obj.getNextPageIndex();
  }
  
  /**
   * Paging state comes from PageInfo; this adds only the mall list.
   */
  private static class Obj extends PageInfo {
    private ArrayList<PointMall> pointMalls;
  }
}
