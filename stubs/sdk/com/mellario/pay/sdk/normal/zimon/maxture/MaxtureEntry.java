// Stand-in for the pay SDK's MaxtureEntry: there is no maxture pay environment here, so the
// environment's pay class name is always "".
package com.mellario.pay.sdk.normal.zimon.maxture;

import android.content.Context;

public final class MaxtureEntry {
    private static final MaxtureEntry INSTANCE = new MaxtureEntry();

    public static MaxtureEntry getInstance() {
        return INSTANCE;
    }

    public void initMaxturePayEnv(Context context) {
    }

    public String getEnvPayCls() {
        return "";
    }
}
