/*
 * Wraps the home configuration. Call build after parsing so HomeConfig can prepare its supported
 * cities data. The getters derive image URL templates from the bank image domain.
 */
package com.melmevio.waka.entities.json.home;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.home.HomeConfig;

public class HomeConfigResp extends BaseResp {
    private HomeConfig obj;

    public void build() {
        if (obj != null) {
            obj.buildSupportCitiesData();
        }
    }

    public boolean isPassInChanel() {
        return obj == null ? false : obj.isPassInChanel();
    }

    public String getBankImageDomain() {
        // Appends two %s placeholders for String.format; a null domain yields "null/%s/%s.png".
        return obj == null ? null : obj.getBankImageDomain() + "/%s/%s.png";
    }

    public String getImageDomain() {
        if (obj == null) {
            return null;
        }
        String bankImageDomain = obj.getBankImageDomain();
        // Swaps the bank logo path segment for image/; a domain without that segment comes back
        // unchanged.
        return bankImageDomain == null ? null : bankImageDomain.replace("bank_logo/2.2/android/bank_logo","image/");
    }

    public HomeConfig getHomeConfig() {
        return obj;
    }
}
