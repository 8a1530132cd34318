/*
 * Exposes bound and unbound FeatureBank lists nested two levels deep in the payload, under
 * obj.result.
 */
package com.melmevio.waka.entities.json.common;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.common.FeatureBank;

import java.util.ArrayList;

public class BindBanksResp extends BaseResp {
  private Obj obj;
  
  public ArrayList<FeatureBank> getBindBanks() {
    // Either a missing payload or a missing result yields null rather than an empty list.
    return obj != null && obj.result != null ? obj.result.binds : null;
  }
  
  public ArrayList<FeatureBank> getUnBindBanks() {
    return obj != null && obj.result != null ?  obj.result.unbinds : null;
  }
  
  private class Obj {
    private Result result;
    
    private class Result {
      private ArrayList<FeatureBank> binds, unbinds;
    }
  }
}
