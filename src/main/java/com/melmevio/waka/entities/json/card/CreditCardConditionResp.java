/*
 * Exposes the ConditionData carried in a response payload, or null when the payload is absent.
 */
package com.melmevio.waka.entities.json.card;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.card.ConditionData;

public class CreditCardConditionResp extends BaseResp {
  private Obj obj;
  
  public ConditionData getCondition() {
    return obj == null?null:obj.condition;
  }
  
  private class Obj{
    private ConditionData condition;
  }
}
