// Stand-in for the pay SDK's PluginLoader: there is no plugin file here; "loading" keeps the
// plugin package and announces it with the Action_Plugin_Load_<package> broadcast.
package com.mellario.pay.sdk.normal.zimon.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class PluginLoader {
    private final Context context;
    private String pluginPackage;

    private PluginLoader(Context context) {
        this.context = context;
    }

    /** A loader bound to the given context (a fresh one each call, so no context outlives its app). */
    public static PluginLoader getInstance(Context context) {
        return new PluginLoader(context);
    }

    /**
     * The broadcast is sent from the main looper, after the caller has registered its receiver
     * (receivers are matched when a broadcast is sent).
     */
    public void loadPluginDCL(final String pluginPackage) {
        this.pluginPackage = pluginPackage;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(new Intent("Action_Plugin_Load_" + pluginPackage));
            }
        });
    }

    public Class<?> loadClass(String pluginPackage, String className) throws ClassNotFoundException {
        return Class.forName(pluginPackage + className);
    }
}
