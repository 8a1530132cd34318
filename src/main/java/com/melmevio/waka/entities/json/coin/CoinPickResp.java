/*
 * Exposes the coin value from a response payload as a string, or null when it is absent.
 */
package com.melmevio.waka.entities.json.coin;

import com.melmevio.waka.common.net.BaseResp;

public class CoinPickResp extends BaseResp {
  private Obj obj;
  
  public String getCoin(){
    return obj == null ? null : obj.coin;
  }
  
  private class Obj{
    private String coin;
  }
}
