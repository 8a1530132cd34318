/*
 * Exposes a single CreditCard from the payload and marks it with analytics type 1 when response
 * data is built; nothing happens when it is absent.
 */
package com.melmevio.waka.entities.json.common.supply;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.card.CreditCard;

public class SupplyCardResp extends BaseResp {
  private Obj obj;
  
  public CreditCard getCreditCard() {
    return obj == null ? null : obj.creditCard;
  }
  
  @Override public void buildRespData() {
    CreditCard creditCard = getCreditCard();
    if (creditCard != null) {
      creditCard.setAnalyticsType(1);
    }
  }
  
  private class Obj {
    private CreditCard creditCard;
  }
}
