/*
 * Exposes the HomeData payload directly, which is null when the response carried none.
 */
package com.melmevio.waka.entities.json.card;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.card.HomeData;

public class HomeResp extends BaseResp {
  private HomeData obj;

  public HomeData getObj() {
    return obj;
  }
}
