/*
 * Exposes a single PointProduct detail read from a response payload, or null when the payload is
 * absent.
 */
package com.melmevio.waka.entities.json.bank.point;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.bank.point.PointProduct;

public class PointProductResp extends BaseResp {
  private Obj obj;
  
  public PointProduct getPointProductDetail() {
    return obj == null ? null : obj.pointProductDetail;
  }
  
  private static final class Obj {
    private PointProduct pointProductDetail;
  }
}
