// Stand-in for the native engine: S3DRenderer's native methods, answered by Robolectric
// (registered in src/test/resources/robolectric.properties). Each call goes into EngineStandIn's
// record and does the engine's state work there.
// The getters polled on every frame (engineRunOneFrame, engineGetOverlayMovieHasChanged,
// engineGetCameraDeviceState, engineGetWantSwapBuffers, engineDidPassFirstFrame) are left out of
// the record to keep it readable; frames run are counted in EngineStandIn.frames().
package com.obvovo.dungeonquest;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static com.obvovo.dungeonquest.EngineStandIn.record;

@Implements(className = "com.obvovo.dungeonquest.S3DRenderer", isInAndroidSdk = false)
public class ShadowS3DRenderer {

    @Implementation protected boolean engineInitialize() {
        record("engineInitialize");
        EngineStandIn.setInitialized(true);
        return true;
    }

    @Implementation protected void engineShutdown() {
        record("engineShutdown");
        EngineStandIn.setInitialized(false);
    }

    @Implementation protected void enginePause(boolean bPause) {
        record("enginePause", bPause);
        EngineStandIn.setPaused(bPause);
    }

    /**
     * This stub runs no frame, unlike the native engine. Each call only adds one to
     * EngineStandIn.frames() and answers true until requestQuit, and engineDidPassFirstFrame reads
     * that count.
     */
    @Implementation protected boolean engineRunOneFrame() { return EngineStandIn.runOneFrame(); }

    @Implementation protected void engineSetCameraDeviceCount(int iCount) { record("engineSetCameraDeviceCount", iCount); }

    @Implementation protected void engineSetCameraDeviceName(int iIndex, String sName) { record("engineSetCameraDeviceName", iIndex, sName); }

    @Implementation protected void engineSetDeviceModel(String sModel) { record("engineSetDeviceModel", sModel); }

    @Implementation protected void engineSetDeviceName(String sName) { record("engineSetDeviceName", sName); }

    @Implementation protected void engineSetSystemVersion(String sVersion) { record("engineSetSystemVersion", sVersion); }

    @Implementation protected void engineSetSystemLanguage(String sLanguage) { record("engineSetSystemLanguage", sLanguage); }

    @Implementation protected void engineSetDirectories(String sCacheDirPath, String sHomeDirPath, String sPackDirPath) {
        record("engineSetDirectories", sCacheDirPath, sHomeDirPath, sPackDirPath);
    }

    @Implementation protected void engineSetPackFileDescriptor(FileDescriptor oPackFileDescriptor, long iPackFileOffset, long iPackFileLength) {
        record("engineSetPackFileDescriptor", oPackFileDescriptor, iPackFileOffset, iPackFileLength);
    }

    @Implementation protected void engineSetLocationSupport(boolean bEnabled) { record("engineSetLocationSupport", bEnabled); }

    @Implementation protected void engineSetHeadingSupport(boolean bEnabled) { record("engineSetHeadingSupport", bEnabled); }

    @Implementation protected void engineSetDeviceIPAddress(String sIP) { record("engineSetDeviceIPAddress", sIP); }

    @Implementation protected void engineSetDeviceUUID(String sUUID) { record("engineSetDeviceUUID", sUUID); }

    @Implementation protected void engineOnSurfaceCreated() { record("engineOnSurfaceCreated"); }

    @Implementation protected void engineOnSurfaceChanged(int iWidth, int iHeight) {
        record("engineOnSurfaceChanged", iWidth, iHeight);
        EngineStandIn.setSurfaceSize(iWidth, iHeight);
    }

    @Implementation protected void engineOnKeyboardKeyDown(int iScanCode, int iASCIICode) { record("engineOnKeyboardKeyDown", iScanCode, iASCIICode); }

    @Implementation protected void engineOnKeyboardKeyUp(int iScanCode, int iASCIICode) { record("engineOnKeyboardKeyUp", iScanCode, iASCIICode); }

    @Implementation protected void engineOnMouseMove(float fX, float fY) { record("engineOnMouseMove", fX, fY); }

    @Implementation protected void engineOnMouseButtonDown(float fX, float fY) { record("engineOnMouseButtonDown", fX, fY); }

    @Implementation protected void engineOnMouseButtonUp(float fX, float fY) { record("engineOnMouseButtonUp", fX, fY); }

    @Implementation protected void engineOnDeviceMove(float fX, float fY, float fZ) { record("engineOnDeviceMove", fX, fY, fZ); }

    @Implementation protected void engineOnLocationChanged(float fLatitude, float fLongitude, float fAccuracy) {
        record("engineOnLocationChanged", fLatitude, fLongitude, fAccuracy);
    }

    @Implementation protected void engineOnHeadingChanged(float fAngle) { record("engineOnHeadingChanged", fAngle); }

    @Implementation protected void engineOnCameraDeviceFrame(byte[] oPixels, int iWidth, int iHeight) {
        record("engineOnCameraDeviceFrame", oPixels, iWidth, iHeight);
    }

    @Implementation protected void engineOnTouchesChange(int active0, float fX0, float fY0,
            int active1, float fX1, float fY1,
            int active2, float fX2, float fY2,
            int active3, float fX3, float fY3,
            int active4, float fX4, float fY4) {
        record("engineOnTouchesChange", active0, fX0, fY0, active1, fX1, fY1, active2, fX2, fY2,
                active3, fX3, fY3, active4, fX4, fY4);
    }

    @Implementation protected void engineOnOverlayMovieStopped() { record("engineOnOverlayMovieStopped"); }

    @Implementation protected boolean engineDidPassFirstFrame() { return EngineStandIn.frames() >= 1; }

    @Implementation protected boolean engineGetOverlayMovieHasChanged() { return EngineStandIn.takeOverlayMovieChanged(); }

    @Implementation protected String engineGetOverlayMovie() {
        record("engineGetOverlayMovie");
        return EngineStandIn.overlayMovie();
    }

    /**
     * In this stub the answer is always true, whatever was drawn, whereas in the real class the
     * native engine decides it.
     */
    @Implementation protected boolean engineGetWantSwapBuffers() { return true; }

    @Implementation protected boolean engineGetCameraDeviceState() { return EngineStandIn.cameraOn(); }
}
