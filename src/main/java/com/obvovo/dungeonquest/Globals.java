/*
 * Static package-wide settings: package name, application name, a GLES2 flag and a fixed landscape
 * orientation constant.
 */
package com.obvovo.dungeonquest;

import android.content.pm.ActivityInfo;

class Globals {
    public static String sPackageName = "com.obvovo.dungeonquest";
    public static String sApplicationName = "Smash";
    public static boolean bUseGLES2 = true;
    public static int iNativeScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
}
