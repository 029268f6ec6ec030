// Stand-in for the pay SDK's AppBootstrap: init only keeps the application context.
package com.mellario.pay.sdk.normal.zimon.util;

import android.content.Context;

public final class AppBootstrap {
    private static final AppBootstrap INSTANCE = new AppBootstrap();

    private Context context;

    public static AppBootstrap getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }
}
