// Stand-in for the device, for the start run (`mvn test -Dtest=GameLauncher`; surefire's default
// includes leave it out of `mvn test`): it starts the stand-in servers, grants the permissions,
// lets Robolectric create CMApp and Smash from the manifest, calls the renderer's GL callbacks as
// the device's GL thread would, sends one touch and one key, and prints what the engine stand-in
// received.
package com.obvovo.dungeonquest;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    @Test
    public void run() throws Exception {
        standin.GameServers.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        Smash oActivity = Robolectric.buildActivity(Smash.class).setup().get();

        // The GL thread's part
        S3DRenderer oRenderer = oActivity.oRenderer;
        oRenderer.onSurfaceCreated(null, null);
        oRenderer.onSurfaceChanged(null, 1280, 720);
        for (int i = 0; i < 3; i++)
            oRenderer.onDrawFrame(null);

        // The main thread's part, for a few seconds (the sale-event download answers meanwhile)
        long iEnd = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < iEnd && EngineStandIn.calls("nativeRegisterSaleEvent").isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The player: one touch, one key
        long iNow = SystemClock.uptimeMillis();
        oActivity.dispatchTouchEvent(MotionEvent.obtain(iNow, iNow, MotionEvent.ACTION_DOWN, 640, 360, 0));
        oActivity.dispatchTouchEvent(MotionEvent.obtain(iNow, iNow + 50, MotionEvent.ACTION_UP, 640, 360, 0));
        oActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        oActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));

        // Wait until the GL thread has run the queued input
        CountDownLatch oDone = new CountDownLatch(1);
        oActivity.oGLView.queueEvent(oDone::countDown);
        oDone.await(10, TimeUnit.SECONDS);
        oRenderer.onDrawFrame(null);

        List<String> aCalls = EngineStandIn.calls();
        for (String sCall : aCalls)
            System.out.println(sCall);
        System.out.println("-- engine stand-in: " + aCalls.size() + " calls, " + EngineStandIn.frames()
                + " frames, initialized " + EngineStandIn.isInitialized() + ", surface "
                + EngineStandIn.surfaceWidth() + "x" + EngineStandIn.surfaceHeight());
    }
}
