/*
 * Hosts the game's GL view and feeds device input to the engine. onCreate probes the sensors and
 * location providers into static flags, opens the asset pack, builds the S3DRenderer and stacks
 * the splash image over the GL view; onResume and onPause register and drop the sensor, location
 * and camera listeners. Touch, key, sensor, location, movie-end and camera-frame events are read
 * into final locals on the calling thread and handed to the renderer through queueEvent, so the
 * renderer sees them only on the GL thread. The renderer steers the UI back by posting messages to
 * oUIHandler, which runs on the main looper.
 */
package com.obvovo.dungeonquest;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.talvolia.dungeonquest.helper.SkyGame;
import com.talvolia.dungeonquest.helper.SkyInputConnection;
import com.talvolia.tools.client.dc.SkyDCManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

// ====================================================================================================================

/**
 * The game screen: a GLSurfaceView driven by S3DRenderer, with the splash image over it. Input and
 * sensor events go to the renderer on the GL thread; the renderer's requests come back through
 * oUIHandler.
 */
public class Smash extends Activity implements SensorEventListener, LocationListener {

    /** Pack file looked for in the assets; there is none in this project. */
    private static final String PACK_FILE_NAME = "S3DMain.smf";

    // Filled in onCreate, before the renderer reads them.
    private static boolean bLocationUpdatesSupported = false;
    private static boolean bHeadingUpdatesSupported = false;

    // Package-private for the start run and the tests in this package
    S3DRenderer oRenderer;
    GLSurfaceView oGLView;
    /**
     * Non-null only between a successful open and releaseCamera; openCamera checks it so the
     * camera is never opened twice.
     */
    Camera oCamera;
    private FrameLayout oLayout;
    private ImageView oSplashView;
    private VideoView oVideoView;
    /**
     * The renderer's last camera request, remembered so that onResume can reopen a camera that
     * onPause released.
     */
    private boolean bCameraWanted = false;
    /**
     * Set during onPause so that a camera request arriving while paused is only recorded, not
     * acted on.
     */
    private boolean bPaused = false;
    private AssetFileDescriptor oPackFile; // kept open while the engine reads the pack
    private SensorManager oSensorManager;
    private LocationManager oLocationManager;

    /**
     * Static so the renderer can ask without a reference to the activity; both flags stay false
     * until onCreate has run.
     */
    public static boolean areLocationUpdatesSupported() {
        return bLocationUpdatesSupported;
    }

    public static boolean areHeadingUpdatesSupported() {
        return bHeadingUpdatesSupported;
    }

    /** The renderer's requests: 3 hide splash, 4 play overlay movie (obj), 5 stop it, 6 camera on/off (arg1). */
    public final Handler oUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler is bound to the main looper, so these view and camera changes run on the
            // UI thread even when the renderer posts from the GL thread; unknown codes are
            // ignored.
            switch (msg.what) {
                case 3: oLayout.removeView(oSplashView); break;
                case 4: startOverlayMovie((String) msg.obj); break;
                case 5: stopOverlayMovie(); break;
                // The wish is stored before acting, so a request that openCamera turns down while
                // paused is carried out on the next onResume.
                case 6: bCameraWanted = (msg.arg1 == 1); if (bCameraWanted) openCamera(); else releaseCamera(); break;
            }
        }
    };

    // --------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle oState) {
        super.onCreate(oState);
        setRequestedOrientation(Globals.iNativeScreenOrientation);
        // The native library is loaded before SkyGame is initialised and the renderer is built.
        System.loadLibrary("megjb");
        SkyGame.getInstance().init(this);
        SkyDCManager.getInstance().downloadDC(SkyGame.getInstance());

        // What the device has (read by the renderer's constructor)
        oSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        oLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Heading needs a rotation vector sensor; location needs the GPS or the network provider
        // to exist, since getAllProviders lists providers whether or not they are enabled or
        // permitted.
        bHeadingUpdatesSupported = oSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;
        List<String> aProviders = oLocationManager.getAllProviders();
        bLocationUpdatesSupported = aProviders.contains(LocationManager.GPS_PROVIDER) || aProviders.contains(LocationManager.NETWORK_PROVIDER);

        // A missing pack is not an error: the renderer then gets a null descriptor with offset and
        // length 0.
        try {
            oPackFile = getAssets().openFd(PACK_FILE_NAME);
        } catch (IOException e) {
            oPackFile = null;
        }
        // The renderer gets the cache and files directories, the directory that holds the APK, and
        // the pack's descriptor, start offset and length, because openFd describes a slice of a
        // larger file rather than a file of its own.
        oRenderer = new S3DRenderer(this, getCacheDir().getAbsolutePath(), getFilesDir().getAbsolutePath(),
                new File(getApplicationInfo().sourceDir).getParent(),
                oPackFile != null ? oPackFile.getFileDescriptor() : null,
                oPackFile != null ? oPackFile.getStartOffset() : 0,
                oPackFile != null ? oPackFile.getLength() : 0);

        // Subclassed only so that the soft keyboard talks to the engine through
        // SkyInputConnection.
        oGLView = new GLSurfaceView(this) {
            @Override
            public InputConnection onCreateInputConnection(EditorInfo oInfo) {
                return new SkyInputConnection(this, false);
            }
        };
        // The client version must be set before setRenderer, which GLSurfaceView requires.
        if (Globals.bUseGLES2)
            oGLView.setEGLContextClientVersion(2);
        oGLView.setRenderer(oRenderer);
        oGLView.setFocusableInTouchMode(true);

        oSplashView = new ImageView(this);
        oSplashView.setImageResource(R.drawable.app_splash);
        oLayout = new FrameLayout(this);
        // The GL view is added first and the splash second, so the splash draws on top until
        // message 3 removes it.
        oLayout.addView(oGLView);
        oLayout.addView(oSplashView);
        setContentView(oLayout);

        // Called only once the renderer is attached to the view and the layout is on screen.
        oRenderer.onAllowInit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // bPaused is set first; the listeners and the camera are dropped before the renderer and
        // GL view pause, and onResume reverses the order.
        bPaused = true;
        oSensorManager.unregisterListener(this);
        oLocationManager.removeUpdates(this);
        releaseCamera();
        oRenderer.onPause();
        oGLView.onPause();
        SkyGame.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bPaused = false;
        SkyGame.onResume();
        oGLView.onResume();
        oRenderer.onResume();
        // Only sensors the device has are registered; a missing one is skipped silently.
        for (int iType : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ROTATION_VECTOR }) {
            Sensor oSensor = oSensorManager.getDefaultSensor(iType);
            if (oSensor != null)
                oSensorManager.registerListener(this, oSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        // Both location permissions must be granted; otherwise no updates are requested and the
        // renderer gets no location events, although areLocationUpdatesSupported still reports
        // true.
        if (bLocationUpdatesSupported
                && checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Each present provider reports at most about once every 1000 ms, with no minimum
            // distance between updates.
            for (String sProvider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
                if (oLocationManager.getAllProviders().contains(sProvider))
                    oLocationManager.requestLocationUpdates(sProvider, 1000, 0, this);
        }
        // Reopens a camera the renderer asked for before the pause.
        if (bCameraWanted)
            openCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The movie and the camera are torn down before the engine shuts down, and
        // SkyGame.onDestroy comes last.
        stopOverlayMovie();
        releaseCamera();
        oRenderer.onShutdown();
        SkyGame.onDestroy(); // ends the process
    }

    // --------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent oEvent) {
        // The action is passed unmasked, so for a second finger going down or up the pointer index
        // bits stay in the value.
        final int iAction = oEvent.getAction();
        // At most five pointers are packed as pressure, x, y triples, and any slot beyond the
        // count stays 0; for example, two fingers fill f[0] to f[5] and leave f[6] to f[14] at 0.
        final int iNumPointers = Math.min(oEvent.getPointerCount(), 5);
        final float[] f = new float[15]; // pressure, x, y of each pointer
        for (int i = 0; i < iNumPointers; i++) {
            f[i * 3] = oEvent.getPressure(i);
            f[i * 3 + 1] = oEvent.getX(i);
            f[i * 3 + 2] = oEvent.getY(i);
        }
        // A new array is made for each event, so a later touch cannot overwrite values the GL
        // thread has not read yet.
        oGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                oRenderer.onTouchEvent(iAction, iNumPointers, f[0], f[1], f[2], f[3], f[4], f[5],
                        f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13], f[14]);
            }
        });
        // Every touch is consumed, whatever the engine does with it.
        return true;
    }

    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent oEvent) {
        // onKey is tried first; only the volume keys fall through to the default handling, so the
        // system still changes the volume.
        return onKey(iKeyCode, oEvent, true) || super.onKeyDown(iKeyCode, oEvent);
    }

    @Override
    public boolean onKeyUp(int iKeyCode, KeyEvent oEvent) {
        return onKey(iKeyCode, oEvent, false) || super.onKeyUp(iKeyCode, oEvent);
    }

    /** Every key goes to the engine; all but the volume keys stop there (the engine handles back). */
    private boolean onKey(int iKeyCode, KeyEvent oEvent, final boolean bDown) {
        // Only the scan code and the Unicode character reach the engine; the Android key code is
        // used just to decide whether the key is consumed.
        final int iScanCode = oEvent.getScanCode();
        final int iUnicodeChar = oEvent.getUnicodeChar();
        oGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                oRenderer.onKeyEvent(iScanCode, iUnicodeChar, bDown);
            }
        });
        return iKeyCode != KeyEvent.KEYCODE_VOLUME_UP && iKeyCode != KeyEvent.KEYCODE_VOLUME_DOWN;
    }

    // --------------------------------------------------------------------------------------------------------------------

    @Override
    public void onSensorChanged(SensorEvent oEvent) {
        // The values are cloned because the system reuses its SensorEvent arrays after this
        // callback, while the runnable reads them later on the GL thread.
        final float[] v = oEvent.values.clone();
        // Only the accelerometer and the rotation vector are registered, so any other event is
        // taken as a rotation.
        if (oEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            oGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    oRenderer.onAccelerometerEvent(v[0], v[1], v[2]);
                }
            });
        } else {
            // Rotation vector to azimuth, in degrees from north (0 to 360)
            float[] aMatrix = new float[9], aOrientation = new float[3];
            SensorManager.getRotationMatrixFromVector(aMatrix, v);
            SensorManager.getOrientation(aMatrix, aOrientation);
            // getOrientation gives the azimuth in radians from -pi to pi; adding 360 degrees and
            // taking the remainder maps it to 0 up to 360, so -90 becomes 270 and 45 stays 45.
            final float fHeading = (float) ((Math.toDegrees(aOrientation[0]) + 360.0) % 360.0);
            oGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    oRenderer.onHeadingEvent(fHeading);
                }
            });
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor oSensor, int iAccuracy) {
    }

    @Override
    public void onLocationChanged(Location oLocation) {
        // The double coordinates are narrowed to float for the renderer, keeping about seven
        // significant digits; the accuracy is the location's radius in metres.
        final float fLatitude = (float) oLocation.getLatitude();
        final float fLongitude = (float) oLocation.getLongitude();
        final float fAccuracy = oLocation.getAccuracy();
        oGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                oRenderer.onLocationEvent(fLatitude, fLongitude, fAccuracy);
            }
        });
    }

    // Older systems have no default bodies for these
    @Override
    public void onStatusChanged(String sProvider, int iStatus, Bundle oExtras) {
    }

    @Override
    public void onProviderEnabled(String sProvider) {
    }

    @Override
    public void onProviderDisabled(String sProvider) {
    }

    // --------------------------------------------------------------------------------------------------------------------

    private void startOverlayMovie(String sMovie) {
        // Any running movie is stopped first, so the layout holds at most one VideoView.
        stopOverlayMovie();
        oVideoView = new VideoView(this);
        oVideoView.setZOrderMediaOverlay(true); // over the GL surface
        oVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer oPlayer) {
                // Completion and error take the same path: the renderer is told, and the view is
                // removed.
                onOverlayMovieEnded();
            }
        });
        oVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer oPlayer, int iWhat, int iExtra) {
                onOverlayMovieEnded();
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and does not call the completion listener as well.
                return true;
            }
        });
        oVideoView.setVideoURI(Uri.parse(sMovie)); // a path or a URI
        // Added last, so it sits above the splash and the GL view.
        oLayout.addView(oVideoView);
        oVideoView.start();
    }

    /**
     * Runs on the main thread: the renderer is notified on the GL thread, while the view is
     * removed here.
     */
    private void onOverlayMovieEnded() {
        oGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                oRenderer.onOverlayMovieStopped();
            }
        });
        stopOverlayMovie();
    }

    private void stopOverlayMovie() {
        // Does nothing when no movie is showing, which lets onDestroy and startOverlayMovie call
        // it unconditionally.
        if (oVideoView != null) {
            oVideoView.stopPlayback();
            oLayout.removeView(oVideoView);
            oVideoView = null;
        }
    }

    // --------------------------------------------------------------------------------------------------------------------

    private void openCamera() {
        // Returns at once if a camera is already open or the activity is paused; the request stays
        // in bCameraWanted.
        if (oCamera != null || bPaused)
            return;
        try {
            oCamera = Camera.open();
            // The preview size is read once, and every frame goes to the renderer with this width
            // and height.
            final Camera.Size oSize = oCamera.getParameters().getPreviewSize();
            oCamera.setPreviewTexture(new SurfaceTexture(0)); // preview frames need a target
            oCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(final byte[] aData, Camera oCam) {
                    // The frame buffer is handed to the GL thread as it is, not copied.
                    oGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            oRenderer.onCameraDeviceFrame(aData, oSize.width, oSize.height);
                        }
                    });
                }
            });
            oCamera.startPreview();
        } catch (Exception e) { // no camera, no permission, camera in use
            Log.e("Smash", "Camera: " + e);
            // Releases a camera that opened but failed later, so oCamera is null again after any
            // failure.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (oCamera != null) {
            // The callback is cleared before the preview stops, so no more frames are queued for
            // the renderer.
            oCamera.setPreviewCallback(null);
            oCamera.stopPreview();
            oCamera.release();
            oCamera = null;
        }
    }
}

// ====================================================================================================================
