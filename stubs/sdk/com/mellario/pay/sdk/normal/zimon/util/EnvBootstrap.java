// Stand-in for the pay SDK's EnvBootstrap: init only keeps the application context.
package com.mellario.pay.sdk.normal.zimon.util;

import android.content.Context;

public final class EnvBootstrap {
    private static final EnvBootstrap INSTANCE = new EnvBootstrap();

    private Context context;

    public static EnvBootstrap getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }
}
