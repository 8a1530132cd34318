/*
 * Exposes the BankDetail carried in a response payload, or null when the payload is absent.
 */
package com.melmevio.waka.entities.json.card;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.card.BankDetail;

public class BankDetailResp extends BaseResp {
  private Obj obj;
  public BankDetail getBankDetail() {
    return obj == null ? null : obj.bankDetail;
  }
  
  private class Obj {
    private BankDetail bankDetail;
  }
}
