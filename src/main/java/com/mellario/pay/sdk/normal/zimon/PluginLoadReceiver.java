package com.mellario.pay.sdk.normal.zimon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Waits for the plugin-loaded broadcast once: starts the plugin's application, then unregisters
 * itself and clears the host's reference to it.
 */
public class PluginLoadReceiver extends BroadcastReceiver {

    private final EpsApplication application;

    public PluginLoadReceiver(EpsApplication application) {
        this.application = application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        EpsApplication.startPluginApplication(application);
        application.appContext.unregisterReceiver(this);
        EpsApplication.clearPluginReceiver(application);
    }
}
