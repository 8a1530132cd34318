/*
 * Exposes a single PointMall detail from a response payload, returning null when the payload is
 * absent.
 */
package com.melmevio.waka.entities.json.bank.point;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.bank.point.PointMall;

public class PointMallResp extends BaseResp {
  private Obj obj;
  
  public PointMall getPointMallDetail() {
    return obj == null ? null : obj.pointMallDetail;
  }
  
  private static final class Obj {
    private PointMall pointMallDetail;
  }
}
