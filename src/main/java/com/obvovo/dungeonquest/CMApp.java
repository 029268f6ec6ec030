/*
 * Application subclass that loads the native library "megjb" before the SkApplication startup
 * runs.
 */
package com.obvovo.dungeonquest;

import com.talvolia.tools.client.SkApplication;

public class CMApp extends SkApplication {
    @Override
    public void onCreate() {
        System.loadLibrary("megjb");
        super.onCreate();
    }
}
