/*
 * Exposes Newsletter entries from the payload and, once response data is built, tags each with
 * analytics type 1 in place.
 */
package com.melmevio.waka.entities.json.common.supply;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.newsletter.Newsletter;

import java.util.ArrayList;

public class SupplyNewsletterResp extends BaseResp {
  private Obj obj;
  
  public ArrayList<Newsletter> getNewsletters() {
    return obj == null ? null : obj.news;
  }
  
  @Override public void buildRespData() {
    ArrayList<Newsletter> newsletters = getNewsletters();
    if (newsletters != null) {
      for (Newsletter newsletter : newsletters) {
        // Skipped when the list is null; unlike CoinPlanetResp, the base buildRespData is not
        // invoked first.
        newsletter.setAnalyticsType(1);
      }
    }
  }
  
  private class Obj {
    private ArrayList<Newsletter> news;
  }
}
