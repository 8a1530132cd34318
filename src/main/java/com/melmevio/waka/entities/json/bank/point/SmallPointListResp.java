/*
 * Holds two PointProduct lists and a remaining-time value read directly from top-level response
 * fields, with no nested payload object.
 */
package com.melmevio.waka.entities.json.bank.point;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.bank.point.PointProduct;

import java.util.ArrayList;

public class SmallPointListResp extends BaseResp {
  
  private long remainTime;
  /**
   * Both lists are package-private and stay null when the response omits them.
   */
  ArrayList<PointProduct> smallPointProductList;
  ArrayList<PointProduct> brandPointProductList;
  
  public long getRemainTime() {
    return remainTime;
  }
  
  public ArrayList<PointProduct> getSmallPointProductList() {
    return smallPointProductList;
  }
  
  public ArrayList<PointProduct> getBrandPointProductList() {
    return brandPointProductList;
  }
}
