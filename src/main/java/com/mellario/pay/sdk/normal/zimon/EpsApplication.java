/*
 * Starts a payment SDK when the app's process starts, but only in the main process. It first sets
 * up the payment environment through MaxtureEntry. If that reports no pay class name, it runs a
 * one-time bootstrap: it loads the native library, starts the environment and app bootstraps,
 * loads the main plugin through PluginLoader, registers a receiver for that plugin's load
 * broadcast, and starts logging last. startPluginApplication depends on onStart having set
 * pluginLoader and appContext. getAssets serves the AssetManager given to setEpsAssets, and falls
 * back to the framework's until one is set.
 */
package com.mellario.pay.sdk.normal.zimon;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.mellario.pay.sdk.normal.zimon.maxture.MaxtureEntry;
import com.mellario.pay.sdk.normal.zimon.util.AppBootstrap;
import com.mellario.pay.sdk.normal.zimon.util.EnvBootstrap;
import com.mellario.pay.sdk.normal.zimon.util.LogBootstrap;
import com.mellario.pay.sdk.normal.zimon.util.PluginLoader;
import com.mellario.pay.sdk.normal.zimon.util.ProcessUtil;

public class EpsApplication extends Application {

    /**
     * Filled lazily by getInstance with a newly constructed object; onCreate does not assign it.
     */
    public static EpsApplication instance = null;

    BroadcastReceiver pluginReceiver = null;

    PluginLoader pluginLoader = null;
    Context appContext = null;
    /**
     * Static, so the guard in onStart holds for the whole process, whichever instance calls it.
     */
    public static boolean initialized = false;

    public EpsApplication() {
        super();
    }

    /**
     * Only drops the field's reference without unregistering the receiver, and always returns
     * null.
     */
    static BroadcastReceiver clearPluginReceiver(EpsApplication application) {
        application.pluginReceiver = null;
        return null;
    }

    // Loads the plugin's application class and forwards onCreate to it
    static void startPluginApplication(EpsApplication application) {
        try {
            // If onStart has not yet set pluginLoader and appContext, these calls throw, the empty
            // catch swallows the exception, and the plugin is simply not started.
            Class<?> pluginClass = application.pluginLoader.loadClass("com.mellario.pay.plugin.main", ".main.EpsPluginApplication");
            // getInstance is a static method, so the object passed as the receiver to invoke is
            // ignored.
            Object pluginApplication = pluginClass.getMethod("getInstance").invoke(pluginClass);
            pluginClass.getMethod("onCreate", Application.class).invoke(pluginApplication, application.appContext);
        } catch (Exception e) {
        }
    }

    public static EpsApplication getInstance() {
        if (instance == null) {
            instance = new EpsApplication();
        }
        return instance;
    }

    private AssetManager epsAssets = null;

    @Override
    public AssetManager getAssets() {
        return epsAssets != null ? epsAssets : super.getAssets();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        onStart(this);
    }

    public void onStart(Context context) {
        // Secondary processes return before any initialization, so initialized stays false there.
        if (!ProcessUtil.isMainProcess(context)) {
            Log.w("SKYPAY_NewSdk",
                    "EpsApplication onStart return : Is not in Main Process!");
            return;
        }
        MaxtureEntry maxtureEntry = MaxtureEntry.getInstance();
        maxtureEntry.initMaxturePayEnv(context);
        String payClassName = maxtureEntry.getEnvPayCls();

        // A non-empty pay class name skips the whole bootstrap below and also leaves initialized
        // false.
        if (!TextUtils.isEmpty(payClassName)) {
            return;
        }

        // The flag is set before the work, so a second call does nothing even if a later step
        // threw the first time.
        if (initialized) {
            return;
        } else {
            initialized = true;
        }

        System.loadLibrary("zimon");
        // The receiver is registered on the application context, so it is not tied to an Activity
        // passed in as context.
        appContext = context.getApplicationContext();
        EnvBootstrap.getInstance().init(appContext);
        AppBootstrap.getInstance().init(appContext);

        if (pluginLoader == null) {
            pluginLoader = PluginLoader.getInstance(context);
        }
        pluginLoader.loadPluginDCL("com.mellario.pay.plugin.main");

        // The field keeps the receiver reference until clearPluginReceiver drops it.
        pluginReceiver = new PluginLoadReceiver(this);
        IntentFilter intentFilter = new IntentFilter(
                "Action_Plugin_Load_com.mellario.pay.plugin.main");
        appContext.registerReceiver(pluginReceiver, intentFilter);

        LogBootstrap.getInstance().init(appContext);
    }

    public void setEpsAssets(AssetManager epsAssets) {
        this.epsAssets = epsAssets;
    }
}
