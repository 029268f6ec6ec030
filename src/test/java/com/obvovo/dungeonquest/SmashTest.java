/*
 * Drives the Smash game activity under Robolectric and checks what it forwards to the engine by
 * reading the call strings that EngineStandIn records. Helpers grant permissions before setup and
 * step one GL frame by calling the renderer directly and then idling the main looper. They also
 * wait for the GL thread by queuing a latch behind the events already sent to it. Tests ask
 * EngineStandIn for a quit, a movie or the camera, and each request takes effect on the next
 * frame. The recorder is reset before each test, so calls() only returns that test's calls.
 */
package com.obvovo.dungeonquest;

import static android.Manifest.permission.*;
import static com.obvovo.dungeonquest.EngineStandIn.calls;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.talvolia.dungeonquest.helper.SkyGame;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The game screen as the device drives it (start, input, sensors, overlay movie, camera), read from what reached EngineStandIn. */
@RunWith(RobolectricTestRunner.class)
public class SmashTest {
    /**
     * The Robolectric application. It is used for permission grants, system services and shared
     * preferences.
     */
    private Application app;

    @Before
    public void setUp() {
        // The recorded calls are static and survive between tests, so they are cleared first to
        // keep one test's calls out of the next.
        EngineStandIn.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup() runs the activity through create, start and resume, so the grants must be in place
     * before it. The location-support call changes with the grants given, as the first and sensor
     * tests show.
     */
    private ActivityController<Smash> start(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        return Robolectric.buildActivity(Smash.class).setup();
    }

    /** One GL frame, then the main looper. */
    private static void frame(Smash s) {
        // The renderer is called directly with a null GL object. The looper idle then runs what
        // the frame posted to the main thread, such as hiding the splash or adding the movie view.
        s.oRenderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the events queued to the GL thread so far. */
    private static void glSync(Smash s) throws InterruptedException {
        // GL events run in queue order, so once the latch's own event has run, every earlier event
        // has run too. The assertion fails if that takes more than five seconds.
        CountDownLatch done = new CountDownLatch(1);
        s.oGLView.queueEvent(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static MotionEvent touch(int action, float... xy) {
        // There is one pointer per x,y pair, so touch(ACTION_MOVE, 30, 40) gives pointer id 0 at
        // (30, 40). An odd trailing value is dropped by the integer division.
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            (props[i] = new PointerProperties()).id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // The event uses meta state, button state, device id, edge flags, source and flags of 0,
        // with x and y precision of 1.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Builds the expected engineOnTouchesChange string with five slots, each a flag followed by x
     * and y. Slots not given become "0, 0.0, 0.0", so touches() is all five slots empty.
     */
    private static String touches(String... slots) {
        StringBuilder sb = new StringBuilder("engineOnTouchesChange(");
        for (int i = 0; i < 5; i++)
            sb.append(i > 0 ? ", " : "").append(i < slots.length ? slots[i] : "0, 0.0, 0.0");
        return sb.append(')').toString();
    }

    @Test
    public void gameScreenRunsTheEngine() {
        // Coarse location is granted without fine location.
        ActivityController<Smash> c = start(INTERNET, READ_PHONE_STATE, ACCESS_COARSE_LOCATION);
        Smash s = c.get();
        assertTrue(calls("engineSetLocationSupport").isEmpty()); // needs fine location too
        assertEquals(List.of("engineSetDeviceModel(" + Build.MODEL + ")"), calls("engineSetDeviceModel"));
        assertEquals(List.of("engineSetDirectories(" + s.getCacheDir() + ", " + s.getFilesDir() + ", "
                + new File(s.getApplicationInfo().sourceDir).getParent() + ")"), calls("engineSetDirectories"));
        // Only the number of IP-address calls is checked, not the address.
        assertEquals(1, calls("engineSetDeviceIPAddress").size());
        assertEquals(List.of("engineSetDeviceUUID(" + S3DRenderer.getDeviceUUID(s) + ")"), calls("engineSetDeviceUUID"));
        assertTrue(calls("engineSetPackFileDescriptor").isEmpty()); // no pack in assets
        // The root frame holds the GL view at index 0 and the splash at index 1 until the first
        // frame.
        FrameLayout root = (FrameLayout) s.oGLView.getParent();
        assertTrue(root.getChildAt(1) instanceof ImageView); // the splash
        assertFalse(EngineStandIn.isInitialized());

        frame(s);
        List<String> all = calls();
        // Checks the recorded order: engineShutdown() has to come before engineInitialize().
        assertTrue(all.indexOf("engineShutdown()") < all.indexOf("engineInitialize()"));
        assertTrue(EngineStandIn.isInitialized());
        assertEquals(1, EngineStandIn.frames());
        assertEquals(1, root.getChildCount()); // message 3 hid the splash

        // While paused, a frame leaves the frame count at 1. The pause calls are expected as false
        // at start, true on pause and false again on resume.
        c.pause();
        assertTrue(EngineStandIn.isPaused());
        frame(s);
        assertEquals(1, EngineStandIn.frames());
        c.resume();
        assertFalse(EngineStandIn.isPaused());
        assertEquals(List.of("enginePause(false)", "enginePause(true)", "enginePause(false)"), calls("enginePause"));
        frame(s);
        assertEquals(2, EngineStandIn.frames());

        // The quit request is acted on at the next frame, which finishes the activity. Destroying
        // it then shuts the engine down.
        EngineStandIn.requestQuit();
        frame(s);
        assertTrue(s.isFinishing());
        c.pause().stop().destroy();
        assertFalse(EngineStandIn.isInitialized()); // engineShutdown
    }

    @Test
    public void deviceUuidIsKeptInPrefs() {
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        String id = S3DRenderer.getDeviceUUID(app);
        // The id is expected to be 36 characters, to be the same on a second call and to be stored
        // under "device_id" in the "device_id.xml" preferences.
        assertEquals(36, id.length());
        assertEquals(id, S3DRenderer.getDeviceUUID(app));
        assertEquals(id, app.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("device_id", null));
    }

    @Test
    public void touchesKeysAndText() throws Exception {
        ActivityController<Smash> c = start();
        Smash s = c.get();
        // A single pointer gives both mouse calls and a touch change. On ACTION_UP every slot is
        // expected empty.
        s.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        s.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 40));
        s.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 40));
        // The 6 is ACTION_POINTER_UP, and 0x0100 puts pointer index 1 in the index bits. So slot 1
        // is expected as released (0) while slot 0 stays pressed (1).
        s.dispatchTouchEvent(touch(0x0106, 10, 20, 50, 60)); // pointer 1 up
        // KEYCODE_A is expected to reach the engine as 97, the character code of 'a', with 0 as
        // the first argument.
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // Input reaches the engine on the GL thread, so the test waits for it before reading the
        // calls.
        glSync(s);
        assertEquals(List.of("engineOnMouseButtonDown(10.0, 20.0)"), calls("engineOnMouseButtonDown"));
        assertEquals(List.of("engineOnMouseMove(30.0, 40.0)"), calls("engineOnMouseMove"));
        assertEquals(List.of("engineOnMouseButtonUp(30.0, 40.0)"), calls("engineOnMouseButtonUp"));
        assertEquals(List.of(touches("1, 10.0, 20.0"), touches("1, 30.0, 40.0"), touches(),
                touches("1, 10.0, 20.0", "0, 50.0, 60.0")), calls("engineOnTouchesChange"));
        assertEquals(List.of("engineOnKeyboardKeyDown(0, 97)"), calls("engineOnKeyboardKeyDown"));
        assertEquals(List.of("engineOnKeyboardKeyUp(0, 97)"), calls("engineOnKeyboardKeyUp"));

        c.pause(); // dropped while paused
        s.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 2));
        glSync(s);
        assertEquals(1, calls("engineOnMouseButtonDown").size());

        // Text committed through the GL view's input connection is expected in SkyGame's private
        // m_inputName, which is read by reflection.
        s.oGLView.onCreateInputConnection(new EditorInfo()).commitText("abc", 1);
        Field input = SkyGame.class.getDeclaredField("m_inputName");
        input.setAccessible(true);
        assertEquals("abc", input.get(SkyGame.getInstance()));
    }

    @Test
    public void sensorsReachTheEngine() throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensors are added before the activity starts, so they already exist when it sets
        // itself up. Heading support is then reported as true.
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sm).addSensor(accel);
        shadowOf(sm).addSensor(rotation);
        Smash s = start(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION).get();
        assertEquals(List.of("engineSetLocationSupport(true)"), calls("engineSetLocationSupport"));
        assertEquals(List.of("engineSetHeadingSupport(true)"), calls("engineSetHeadingSupport"));

        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {1, 2, 3}).build(), accel);
        // The rotation vector (0, 0, 0, 1) is the identity quaternion, so the expected heading is
        // 0.0.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[] {0, 0, 0, 1}).build(), rotation);
        Location where = new Location(LocationManager.GPS_PROVIDER);
        where.setLatitude(48.5);
        where.setLongitude(2.25);
        where.setAccuracy(5);
        shadowOf((LocationManager) s.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(where);
        // The looper idle runs the main-thread sensor and location callbacks, and glSync waits for
        // what they queued to the GL thread.
        shadowOf(Looper.getMainLooper()).idle();
        glSync(s);
        assertEquals(List.of("engineOnDeviceMove(1.0, 2.0, 3.0)"), calls("engineOnDeviceMove"));
        assertEquals(List.of("engineOnHeadingChanged(0.0)"), calls("engineOnHeadingChanged"));
        assertEquals(List.of("engineOnLocationChanged(48.5, 2.25, 5.0)"), calls("engineOnLocationChanged"));
    }

    @Test
    public void overlayMoviePlaysStopsAndReportsItsEnd() throws Exception {
        Smash s = start().get();
        FrameLayout root = (FrameLayout) s.oGLView.getParent();
        // The movie starts at the next frame as a VideoView added as the root's last child, with
        // the given name as its URI.
        EngineStandIn.playOverlayMovie("intro.mp4");
        frame(s);
        VideoView movie = (VideoView) root.getChildAt(root.getChildCount() - 1);
        assertEquals("intro.mp4", shadowOf(movie).getVideoURIString());
        EngineStandIn.stopOverlayMovie(); // message 5
        frame(s);
        assertNull(movie.getParent());

        EngineStandIn.playOverlayMovie("intro.mp4");
        frame(s);
        movie = (VideoView) root.getChildAt(root.getChildCount() - 1);
        // The completion listener is expected to tell the engine the movie stopped and to remove
        // the view. The call arrives through the GL thread, hence glSync.
        shadowOf(movie).getOnCompletionListener().onCompletion(null);
        glSync(s);
        assertEquals(List.of("engineOnOverlayMovieStopped()"), calls("engineOnOverlayMovieStopped"));
        assertNull(movie.getParent());
    }

    @Test
    public void cameraFramesReachTheEngineUntilItStops() throws Exception {
        Smash s = start(CAMERA).get();
        // The camera opens at the next frame. A preview frame of 6 bytes is expected at the engine
        // with the preview size, shown by length as bytes[6].
        EngineStandIn.setCamera(true);
        frame(s);
        Camera camera = s.oCamera;
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[6]);
        glSync(s);
        assertEquals(List.of("engineOnCameraDeviceFrame(bytes[6], " + size.width + ", " + size.height + ")"),
                calls("engineOnCameraDeviceFrame"));

        // Turning the camera off at the next frame releases it and clears oCamera.
        EngineStandIn.setCamera(false);
        frame(s);
        assertTrue(shadowOf(camera).isReleased());
        assertNull(s.oCamera);
    }
}
