/*
 * Exposes the branch list from a response payload and, when response data is built, marks each
 * branch with analytics type 1.
 */
package com.melmevio.waka.entities.json.common.supply;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.branch.Branch;

import java.util.ArrayList;

public class SupplyBranchResp extends BaseResp {
  private Obj obj;
  
  public ArrayList<Branch> getBranches() {
    return obj == null ? null : obj.shops;
  }
  
  @Override public void buildRespData() {
    ArrayList<Branch> branches = getBranches();
    if (branches != null) {
      for (Branch branch : branches) {
        // A null list is left untouched.
        branch.setAnalyticsType(1);
      }
    }
  }
  
  private class Obj {
    private ArrayList<Branch> shops;
  }
}
