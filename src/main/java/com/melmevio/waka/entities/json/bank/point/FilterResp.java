/*
 * Holds a PointHomeFilter from a response payload and stamps it with a local load time once the
 * response data is built.
 */
package com.melmevio.waka.entities.json.bank.point;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.bank.point.filter.PointHomeFilter;

public class FilterResp extends BaseResp {
  
  private Obj obj;
  
  public PointHomeFilter getPointHomeFilter() {
    return obj == null ? null : obj.pointHomeFilter;
  }
  
  @Override public void buildRespData() {
    PointHomeFilter filter = getPointHomeFilter();
    if (filter != null) {
      // Skipped when the payload or the filter is absent, so no stamp is set then.
      filter.genLocalLoadTime();
    }
  }
  
  private class Obj {
    private PointHomeFilter pointHomeFilter;
  }
}
