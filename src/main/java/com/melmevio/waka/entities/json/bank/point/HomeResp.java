/*
 * Exposes the HomePageData carried in a response payload, or null when the payload is absent.
 */
package com.melmevio.waka.entities.json.bank.point;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.bank.point.HomePageData;

public class HomeResp extends BaseResp {
  private Obj obj;
  public HomePageData getPointHome() {
    return obj == null ? null : obj.pointHome;
  }
  
  private static class Obj{
    private HomePageData pointHome;
  }
}
