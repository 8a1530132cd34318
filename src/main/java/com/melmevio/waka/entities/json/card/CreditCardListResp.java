/*
 * Exposes a page of CreditCard entries, with paging state inherited from PageInfo in the payload.
 */
package com.melmevio.waka.entities.json.card;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.net.PageInfo;
import com.melmevio.waka.entities.model.card.CreditCard;

import java.util.ArrayList;

public class CreditCardListResp extends BaseResp {

  private Obj obj;

  public ArrayList<CreditCard> getCards() {
    return obj == null ? null : obj.card;
  }

  public boolean isLastPage() {
    // Unlike MallSearchResp, a missing payload reports that this is not the last page.
    return obj != null ? obj.isLastPage() : false;
  }

  public int getNextPageIndex() {
    return obj != null ? obj.getNextPageIndex() : 1;
  }

  private class Obj extends PageInfo {
    public ArrayList<CreditCard> card;
  }

}
