// Stand-in for the pay SDK's LogBootstrap: init only keeps the application context.
package com.mellario.pay.sdk.normal.zimon.util;

import android.content.Context;

public final class LogBootstrap {
    private static final LogBootstrap INSTANCE = new LogBootstrap();

    private Context context;

    public static LogBootstrap getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }
}
