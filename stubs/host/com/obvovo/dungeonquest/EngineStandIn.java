// Stand-in for the native engine: its state (initialised, paused, frames run, surface size) and a
// record, in order, of every call the Java code made into it (S3DRenderer's, SkyGame's and
// LoginMgr's native methods, through ShadowS3DRenderer, ShadowSkyGame and ShadowLoginMgr).
// The engine's own wishes (quit, overlay movie, camera) are asked for by a test's or the start
// run's call, as a game script would.
//
// Record format: "<method>(<args joined by ", ">)", each arg as String.valueOf(arg), except a
// byte[] which is written "bytes[N]" (N its length), e.g. "engineOnCameraDeviceFrame(bytes[6], 3, 2)".
package com.obvovo.dungeonquest;

import java.util.ArrayList;
import java.util.List;

public final class EngineStandIn {
    private static final List<String> calls = new ArrayList<>();
    private static boolean initialized, paused, quitRequested, overlayMovieChanged, cameraOn;
    private static int frames, surfaceWidth, surfaceHeight;
    private static String overlayMovie = "";

    private EngineStandIn() {
    }

    /** Adds one call to the record. */
    public static synchronized void record(String method, Object... args) {
        StringBuilder sb = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(args[i] instanceof byte[] ? "bytes[" + ((byte[]) args[i]).length + "]" : String.valueOf(args[i]));
        }
        calls.add(sb.append(')').toString());
    }

    /** Every recorded call, in order (a copy). */
    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The recorded calls of one method, in order. */
    public static synchronized List<String> calls(String method) {
        List<String> found = new ArrayList<>();
        for (String call : calls)
            if (call.startsWith(method + "(")) found.add(call);
        return found;
    }

    /** Clears the record and the engine's state. */
    public static synchronized void reset() {
        calls.clear();
        initialized = paused = quitRequested = overlayMovieChanged = cameraOn = false;
        frames = surfaceWidth = surfaceHeight = 0;
        overlayMovie = "";
    }

    public static synchronized boolean isInitialized() { return initialized; }
    public static synchronized boolean isPaused() { return paused; }
    public static synchronized int frames() { return frames; }
    public static synchronized int surfaceWidth() { return surfaceWidth; }
    public static synchronized int surfaceHeight() { return surfaceHeight; }

    // What a game script asks for

    /** The game ends: engineRunOneFrame returns false from now on. */
    public static synchronized void requestQuit() { quitRequested = true; }

    public static synchronized void playOverlayMovie(String name) { overlayMovie = name; overlayMovieChanged = true; }

    public static synchronized void stopOverlayMovie() { overlayMovie = ""; overlayMovieChanged = true; }

    public static synchronized void setCamera(boolean on) { cameraOn = on; }

    // The engine's side, for ShadowS3DRenderer

    static synchronized void setInitialized(boolean value) { initialized = value; }
    static synchronized void setPaused(boolean value) { paused = value; }
    static synchronized void setSurfaceSize(int width, int height) { surfaceWidth = width; surfaceHeight = height; }

    /** Counts a frame; false once a quit was asked for. */
    static synchronized boolean runOneFrame() { frames++; return !quitRequested; }

    /** True once after each playOverlayMovie / stopOverlayMovie. */
    static synchronized boolean takeOverlayMovieChanged() {
        boolean changed = overlayMovieChanged;
        overlayMovieChanged = false;
        return changed;
    }

    static synchronized String overlayMovie() { return overlayMovie; }
    static synchronized boolean cameraOn() { return cameraOn; }
}
