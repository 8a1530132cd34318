package com.melmevio.waka.view.location;

import com.melmevio.waka.entities.model.common.SupportCity;

/**
 * A city picked in the city selector (a hot, history or listed city).
 */
public interface CityPickListener {
    void onCityPicked(SupportCity city);
}
