/*
 * Connects a GLSurfaceView render thread to a native engine reached through the native methods
 * declared here. The constructor pushes device facts into the engine: model, OS release, locale,
 * directories, pack file, location and heading support, IP address and UUID. Engine start is
 * deferred: onAllowInit sets a flag, and the next onDrawFrame initializes the engine and then runs
 * frames. Engine state changes are posted to the context's oUIHandler as message codes 3 to 6.
 * Input and sensor callbacks are dropped while bPaused is set, and the context must be both a
 * Smash and an Activity because onDrawFrame casts it to each.
 */
package com.obvovo.dungeonquest;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;

import java.io.FileDescriptor;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// ====================================================================================================================

class S3DRenderer implements GLSurfaceView.Renderer {

    // Private members

    private boolean bAllowInit = false;
    /**
     * Stays true until the engine reports its first frame passed; while true, each unpaused draw
     * asks engineDidPassFirstFrame.
     */
    private boolean bSplashVisible = true;
    /**
     * Set once in onDrawFrame after engineInitialize, and nothing in this class resets it, so
     * initialization runs at most once per renderer.
     */
    private boolean bInitialized = false;
    /**
     * Gates both the frame loop in onDrawFrame and every forwarded input, sensor, camera and movie
     * event.
     */
    private boolean bPaused = false;
    /**
     * Name of the overlay movie last sent to the UI handler; the empty string means the last
     * message was a stop, or nothing has started.
     */
    private String sOverlayMovie = "";
    /**
     * Camera state last sent to the UI handler; it starts false, so the first true reading posts
     * message 6 with arg1 of 1.
     */
    private boolean bCameraDevice = false;

    /**
     * Assigned only at the end of the constructor, which uses its parameter instead; onDrawFrame
     * casts it to Smash for oUIHandler and to Activity for finish.
     */
    private Context oContext;

    


    // Public members

    public S3DRenderer(Context oContext, String sCacheDirPath, String sHomeDirPath, String sPackDirPath, FileDescriptor oPackFileDescriptor, long iPackFileOffset, long iPackFileLength) {



        // Gather some external parameters
        // (We'll forward these to the engine as needed during initialization)

        this.engineSetCameraDeviceCount(1);
        // The engine is told there is one camera, and its index 0 is named "Default".
        this.engineSetCameraDeviceName(0, "Default");
        this.engineSetDeviceModel(Build.MODEL);
        this.engineSetSystemVersion(Build.VERSION.RELEASE);
        // Locale.toString gives language and country joined by an underscore, such as "en_US".
        this.engineSetSystemLanguage(Locale.getDefault().toString());

        // The pack file is forwarded only when a descriptor is given; the offset and length mark
        // where the pack sits inside that file.
        this.engineSetDirectories(sCacheDirPath, sHomeDirPath, sPackDirPath);
        if (oPackFileDescriptor != null)
            this.engineSetPackFileDescriptor(oPackFileDescriptor, iPackFileOffset, iPackFileLength);

        // Location support is reported only when both coarse and fine location are granted;
        // otherwise engineSetLocationSupport is not called at all, unlike heading support on the
        // next line, which is always reported.
        if ((oContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (oContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED))
            this.engineSetLocationSupport(Smash.areLocationUpdatesSupported());
        this.engineSetHeadingSupport(Smash.areHeadingUpdatesSupported());

        // The IP address is sent only when INTERNET is granted, and it can be an empty string if
        // no non-loopback address is found.
        if (((oContext.checkCallingOrSelfPermission(Manifest.permission.INTERNET)) == PackageManager.PERMISSION_GRANTED)) {
            this.engineSetDeviceIPAddress(this.getDeviceIPAddress());
        }

        // The UUID is sent only when READ_PHONE_STATE is granted, since getDeviceUUID may fall
        // back to the telephony device ID.
        if (((oContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)) == PackageManager.PERMISSION_GRANTED)) {
            this.engineSetDeviceUUID(this.getDeviceUUID(oContext));
        }

        this.oContext = oContext;

        bPaused = false;
    }

    // --------------------------------------------------------------------------------------------------------------------

    public void onAllowInit() {

        // Allow the engine to initialize. Actual initialization will be done from the renderer's main draw loop.
        this.bAllowInit = true;
    }

    // --------------------------------------------------------------------------------------------------------------------

    public void onPause() {

        // Pause the engine
        this.enginePause(true);

        // Remember
        this.bPaused = true;
        // Showing the splash again on pause means the first-frame check in onDrawFrame runs again
        // after resume and can post message 3 once more.
        this.bSplashVisible = true;
    }

    // --------------------------------------------------------------------------------------------------------------------

    public void onResume() {

        // Resume the engine
        this.enginePause(false);

        // Remember
        this.bPaused = false;

    }

    // --------------------------------------------------------------------------------------------------------------------

    public void onShutdown() {

        // Shutdown the engine
        this.engineShutdown();

    }

    // --------------------------------------------------------------------------------------------------------------------

    public void onRestart() {

    }

    // --------------------------------------------------------------------------------------------------------------------

    public void onCameraDeviceFrame(byte[] oPixels, int iWidth, int iHeight) {

        // Push the camera frame to the engine
        if (!this.bPaused)
            this.engineOnCameraDeviceFrame(oPixels, iWidth, iHeight);

    }

    // --------------------------------------------------------------------------------------------------------------------

    @Override
    public void onSurfaceCreated(GL10 oGL, EGLConfig oConfig) {
        // Forward event to engine
        this.engineOnSurfaceCreated();

    }

    // --------------------------------------------------------------------------------------------------------------------

    @Override
    public void onSurfaceChanged(GL10 oGL, int iWidth, int iHeight) {

        // Forward event to engine
        this.engineOnSurfaceChanged(iWidth, iHeight);

    }

    // --------------------------------------------------------------------------------------------------------------------

    @Override
    public void onDrawFrame(GL10 oGL) {

        // Check if we are ready to initialize the engine
        if (this.bAllowInit && !this.bInitialized) {
            // Runs only on the first draw after onAllowInit: the engine is shut down, then
            // initialized, and bInitialized blocks any repeat.
            this.engineShutdown();
            this.engineInitialize();
            this.bInitialized = true;
        }

        // Run frame (if we're running okay and not paused)
        if (this.bInitialized && !this.bPaused) {

            // Run engine frame
            boolean bWantSwapBuffers = true;
            // One draw call can run several engine frames: it loops until the engine asks for a
            // buffer swap or stops running, finishing GL work between passes.
            do {

                // A false result means the engine wants to stop; the else branch then ends the
                // loop and finishes the activity.
                boolean bKeepRunning = this.engineRunOneFrame();
                if (bKeepRunning) {

                    // Switch overlay movie if needed
                    if (this.engineGetOverlayMovieHasChanged()) {

                        String sOverlayMovieToPlay = this.engineGetOverlayMovie();

                        // A message is posted only when the name differs from the last one sent,
                        // so a changed flag that reports the same name posts nothing.
                        if (!sOverlayMovieToPlay.equals(this.sOverlayMovie)) {

                            this.sOverlayMovie = sOverlayMovieToPlay;

                            if (sOverlayMovie.length() > 0) {
                                // Message 4 carries the movie name as its obj.
                                Message.obtain(((Smash) this.oContext).oUIHandler, 4, this.sOverlayMovie).sendToTarget();
                            } else {
                                // An empty name posts message 5 with no payload.
                                Message.obtain(((Smash) this.oContext).oUIHandler, 5).sendToTarget();

                            }
                        }
                    }

                    boolean bCameraDeviceState = this.engineGetCameraDeviceState();
                    if (bCameraDeviceState != this.bCameraDevice) {
                        this.bCameraDevice = bCameraDeviceState;

                        // Message 6 carries the new camera state in arg1 as 1 or 0.
                        Message.obtain(((Smash) this.oContext).oUIHandler, 6, this.bCameraDevice ? 1 : 0, 0).sendToTarget();
                    }

                    // If the engine doesn't want to swap buffers yet, just wait for rendering to finish
                    bWantSwapBuffers = this.engineGetWantSwapBuffers();
                    // While the engine does not want a swap, glFinish waits for the queued GL
                    // commands before the next engine frame in the same draw.
                    if (!bWantSwapBuffers)
                        oGL.glFinish();

                } else {

                    // Shutdown requested, finish activity
                    bWantSwapBuffers = true;
                    ((Activity) this.oContext).finish();
                }

            } while (!bWantSwapBuffers);

            // Check if the first frame is done (and if we need to hide the splash screen)
            if (bSplashVisible && this.engineDidPassFirstFrame()) {
                // Message 3 goes out once per splash cycle, because the flag is cleared right
                // after it.
                Message.obtain(((Smash) this.oContext).oUIHandler, 3).sendToTarget();
                this.bSplashVisible = false;
            }
        }
    }

    // --------------------------------------------------------------------------------------------------------------------

    public void onKeyEvent(int iScanCode, int iASCIICode, boolean bDown) {

        // Forward event to engine
        if (!this.bPaused) {
            // bDown selects between the key-down and key-up engine calls; both pass the scan code
            // and the ASCII code unchanged.
            if (bDown) {
                this.engineOnKeyboardKeyDown(iScanCode, iASCIICode);
            } else {
                this.engineOnKeyboardKeyUp(iScanCode, iASCIICode);
            }
        }
    }

    // --------------------------------------------------------------------------------------------------------------------

    public void onTouchEvent(int iAction,
            int iNumPointers,
            float fPressure0, float fX0, float fY0,
            float fPressure1, float fX1, float fY1,
            float fPressure2, float fX2, float fY2,
            float fPressure3, float fX3, float fY3,
            float fPressure4, float fX4, float fY4) {

        // Forward event to engine (a single pointer also produces mouse events)
        if (bPaused) {
            // A paused renderer drops the whole event, touch state included, so the engine keeps
            // its last touch set until a later unpaused event.
            return;
        }
        // When set, all five touch slots are cleared instead of being sent with their pressures.
        boolean didLostTouches = false;
        // No pointers means every touch is gone.
        if (iNumPointers == 0) {
            didLostTouches = true;
        }
        // With exactly one pointer, pointer 0 also drives the mouse calls; a release, cancel or
        // pointer-up ends the mouse press and clears all touches.
        if (iNumPointers == 1) {
            // ACTION_MASK removes the pointer-index bits, so a pointer-up for any index matches
            // ACTION_POINTER_UP.
            switch (iAction & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    this.engineOnMouseButtonDown(fX0, fY0);
                    break;
                }
                // All three actions end the single press the same way.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP: {
                    this.engineOnMouseButtonUp(fX0, fY0);
                    didLostTouches = true;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    this.engineOnMouseMove(fX0, fY0);
                    break;
                }
            }
        } else if ((iAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
            // With several pointers, the lifted pointer is still in the arrays, so its pressure is
            // set to 0 to mark its slot inactive. Example: action 0x0106 gives (0x0106 & 0xff00)
            // >> 8 = 1, and the low byte is 6, ACTION_POINTER_UP, so fPressure1 becomes 0.
            int index = (iAction & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            // Indices above 4 match no case, so nothing is zeroed and all five slots keep their
            // pressures.
            switch (index) {
                case 0:
                    fPressure0 = 0.0f;
                    break;
                case 1:
                    fPressure1 = 0.0f;
                    break;
                case 2:
                    fPressure2 = 0.0f;
                    break;
                case 3:
                    fPressure3 = 0.0f;
                    break;
                case 4:
                    fPressure4 = 0.0f;
                    break;
            }
        }
        if (didLostTouches) {
            // Every slot is reported as inactive at (0, 0).
            this.engineOnTouchesChange(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        } else {
            // A slot is active when its pressure is above 0.01: a pressure of 0.5 gives 1, while
            // 0.0, or exactly 0.01, gives 0.
            final float PRESSURE_THRESHOLD = 0.01f;

            this.engineOnTouchesChange(
                    (fPressure0 > PRESSURE_THRESHOLD) ? 1 : 0, fX0, fY0,
                    (fPressure1 > PRESSURE_THRESHOLD) ? 1 : 0, fX1, fY1,
                    (fPressure2 > PRESSURE_THRESHOLD) ? 1 : 0, fX2, fY2,
                    (fPressure3 > PRESSURE_THRESHOLD) ? 1 : 0, fX3, fY3,
                    (fPressure4 > PRESSURE_THRESHOLD) ? 1 : 0, fX4, fY4);
        }
    }

    // --------------------------------------------------------------------------------------------------------------------

    public void onAccelerometerEvent(float fX, float fY, float fZ) {
        // Forward event to engine
        if (!this.bPaused)
            this.engineOnDeviceMove(fX, fY, fZ);
    }

    // --------------------------------------------------------------------------------------------------------------------

    public void onLocationEvent(float fLatitude, float fLongitude, float fAccuracy) {
        // Forward event to engine
        if (!this.bPaused)
            this.engineOnLocationChanged(fLatitude, fLongitude, fAccuracy);
    }

    // --------------------------------------------------------------------------------------------------------------------

    public void onHeadingEvent(float fAngle) {
        // Forward event to engine
        if (!this.bPaused)
            this.engineOnHeadingChanged(fAngle);
    }

    // --------------------------------------------------------------------------------------------------------------------

    public void onOverlayMovieStopped() {
        // Forward event to engine
        if (!this.bPaused)
            this.engineOnOverlayMovieStopped();
    }

    // --------------------------------------------------------------------------------------------------------------------

    // Engine external methods

    public native boolean engineInitialize();

    /**
     * Called from onShutdown and also just before the first engineInitialize in onDrawFrame.
     */
    public native void engineShutdown();

    public native void enginePause(boolean bPause);

    /**
     * Returning false makes onDrawFrame finish the activity.
     */
    public native boolean engineRunOneFrame();

    public native void engineSetCameraDeviceCount(int iCount);

    public native void engineSetCameraDeviceName(int iIndex, String sName);

    public native void engineSetDeviceModel(String sModel);

    public native void engineSetDeviceName(String sName);

    public native void engineSetSystemVersion(String sVersion);

    public native void engineSetSystemLanguage(String sLanguage);

    public native void engineSetDirectories(String sCacheDirPath, String sHomeDirPath, String sPackDirPath);

    public native void engineSetPackFileDescriptor(FileDescriptor oPackFileDescriptor, long iPackFileOffset, long iPackFileLength);

    public native void engineSetLocationSupport(boolean bEnabled);

    public native void engineSetHeadingSupport(boolean bEnabled);

    public native void engineSetDeviceIPAddress(String sIP);

    public native void engineSetDeviceUUID(String sUUID);

    public native void engineOnSurfaceCreated();

    public native void engineOnSurfaceChanged(int iWidth, int iHeight);

    public native void engineOnKeyboardKeyDown(int iScanCode, int iASCIICode);

    public native void engineOnKeyboardKeyUp(int iScanCode, int iASCIICode);

    public native void engineOnMouseMove(float fX, float fY);

    public native void engineOnMouseButtonDown(float fX, float fY);

    public native void engineOnMouseButtonUp(float fX, float fY);

    public native void engineOnDeviceMove(float fX, float fY, float fZ);

    public native void engineOnLocationChanged(float fLatitude, float fLongitude, float fAccuracy);

    public native void engineOnHeadingChanged(float fAngle);

    public native void engineOnCameraDeviceFrame(byte[] oPixels, int iWidth, int iHeight);

    /**
     * Each of the five slots is an active flag of 0 or 1 followed by x and y; onTouchEvent fills
     * them from pointers 0 to 4.
     */
    public native void engineOnTouchesChange(int active0, float fX0, float fY0,
            int active1, float fX1, float fY1,
            int active2, float fX2, float fY2,
            int active3, float fX3, float fY3,
            int active4, float fX4, float fY4);

    public native void engineOnOverlayMovieStopped();

    /**
     * Polled after each unpaused draw while the splash is visible.
     */
    public native boolean engineDidPassFirstFrame();

    /**
     * Checked every frame; the movie name is read only when this returns true.
     */
    public native boolean engineGetOverlayMovieHasChanged();

    public native String engineGetOverlayMovie();

    /**
     * False keeps onDrawFrame running further engine frames within the same draw call.
     */
    public native boolean engineGetWantSwapBuffers();

    /**
     * Compared with bCameraDevice every frame, so only changes reach the UI handler.
     */
    public native boolean engineGetCameraDeviceState();

    // --------------------------------------------------------------------------------------------------------------------

    // Internally used some helper functions

    static String getDeviceIPAddress() {
        // Returns the first non-loopback address found, walking interfaces and their addresses in
        // enumeration order; that address may be IPv4 or IPv6 text.
        try {

            // Enumerate network interfaces
            Log.d("S3DRenderer", "Retrieving device IP address...");
            // Every interface is searched, whether it is up or not.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {

                // Enumerate IP addresses
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {

                    // Skip loopback interfaces
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Loopback addresses are skipped; the first other address ends both loops at
                    // once.
                    if (!inetAddress.isLoopbackAddress())
                        return inetAddress.getHostAddress();

                }
            }
        } catch (SocketException ex) {
            // On a SocketException the error is logged and the empty-string fallback below is
            // returned.
            Log.e("S3DRenderer", ex.toString());
        }
        // An empty string means no usable address was found.
        return "";
    }

    // --------------------------------------------------------------------------------------------------------------------

    static String getDeviceUUID(Context context) {

        // Stored UUID, else derived from the Android ID or the device ID, else random
        UUID result = null;
        // Any exception in the block is logged, and the method then returns an empty string if no
        // UUID was produced; a stored value that is not a valid UUID fails here the same way.
        try {
            final String DEVICE_ID_FILE_NAME = "device_id.xml";
            final String PREFS_DEVICE_ID = "device_id";
            // MODE_PRIVATE keeps the stored ID readable only by this app.
            SharedPreferences prefs = context.getSharedPreferences(DEVICE_ID_FILE_NAME, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id != null) {
                // A stored ID is reused, so later calls return the same UUID without asking the
                // system again.
                result = UUID.fromString(id);
            } else {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                try {
                    // An Android ID equal to this constant is treated like a missing one and falls
                    // through to the telephony device ID.
                    final String ANDROID_EMULATOR_ANDROID_ID = "9774d56d682e549c";
                    if (androidId != null && !ANDROID_EMULATOR_ANDROID_ID.equals(androidId)) {
                        // nameUUIDFromBytes builds a name-based UUID, so the same Android ID
                        // always maps to the same UUID.
                        result = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                    } else {
                        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing telephony service is treated like a missing device ID.
                        String deviceId = (telephonyMgr != null) ? telephonyMgr.getDeviceId() : null;
                        if (deviceId != null) {
                            result = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                        } else {
                            // With no usable ID, a random UUID is made; saving it below keeps it
                            // stable after this call.
                            result = UUID.randomUUID();
                        }
                    }
                } catch (UnsupportedEncodingException ex) {
                    // The encoding failure is rethrown unchecked, and the outer catch then logs it
                    // and returns an empty string.
                    throw new RuntimeException(ex);
                }
                // commit writes synchronously, so the ID is stored before the method returns.
                prefs.edit().putString(PREFS_DEVICE_ID, result.toString()).commit();
            }
        } catch (Exception ex) {
            Log.e("S3DRenderer", ex.toString());
        }

        // The empty string stands for "no UUID" when the lookup failed before a value was made.
        return (result != null) ? result.toString() : "";
    }

    // --------------------------------------------------------------------------------------------------------------------
}

// ====================================================================================================================
