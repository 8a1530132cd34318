/*
 * Holds CoinPlanetData as the payload and initializes it after the base response data is built.
 */
package com.melmevio.waka.entities.json.coin;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.coin.CoinPlanetData;

public class CoinPlanetResp extends BaseResp {
  private CoinPlanetData obj;
  
  public CoinPlanetData getCoinPlanetData() {
    return obj;
  }
  
  @Override public void buildRespData() {
    super.buildRespData();
    // Runs after the superclass step and requires a non-null payload.
    obj.initData();
  }
}
