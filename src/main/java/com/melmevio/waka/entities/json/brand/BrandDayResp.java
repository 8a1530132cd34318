/*
 * Exposes the BrandWeekShop carried in a response payload, returning null when the payload is
 * absent.
 */
package com.melmevio.waka.entities.json.brand;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.brand.BrandWeekShop;

public class BrandDayResp extends BaseResp {
  private Obj obj;
  
  public BrandWeekShop getBrandWeekShop() {
    return obj != null ? obj.brandWeekShop : null;
  }
  
  private class Obj {
    private BrandWeekShop brandWeekShop;
  }
}
