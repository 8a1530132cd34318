/*
 * A layout guide with the fixed VOICE_KEY, which lacks the API prefix, so registered accounts see
 * it too.
 */
package com.melmevio.waka.newbie;

import com.melmevio.waka.R;

public class NewbieVoiceGuide extends NewbieLayoutGuide {
    @Override
    protected String getKey() {
        return NewbieUtils.VOICE_KEY;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.newbie_voice_1_3;
    }
}
