/*
 * Maps a draw payload's integer status to three flags, 1 to isSuccessDraw, 2 to isAlreadyDraw and
 * 3 to isNoStore, and exposes its amount and limit.
 */
package com.melmevio.waka.entities.json.coin;

import com.melmevio.waka.common.net.BaseResp;

public class EnvelopeDrawResp extends BaseResp {
  private Obj obj;
  
  public boolean isSuccessDraw(){
    return obj != null ? obj.status == 1 : false;
  }
  
  public boolean isAlreadyDraw() {
    return obj != null && obj.status == 2;
  }
  
  public boolean isNoStore() {
    return obj != null && obj.status == 3;
  }
  
  public int getAmount(){
    // A missing payload yields 0.
    return obj == null ? 0 : obj.amount;
  }
  
  public int getLimit(){
    return obj == null ? 0 : obj.limit;
  }
  
  public class Obj{
    private int status;
    private int amount;
    private int limit;
  }
}
