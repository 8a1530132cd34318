/*
 * Exposes a toast string from the response payload, or null when the payload is absent.
 */
package com.melmevio.waka.entities.json.coin;

import com.melmevio.waka.common.net.BaseResp;

public class SurpriseResp extends BaseResp {
  private Obj obj;

  public String getToast(){
    return obj == null ? null:obj.toast;
  }

  public class Obj{
    private String toast;
  }
}
