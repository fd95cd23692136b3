/*
 * Stand-in for the absent vendor RCS/VoIP SDK: video capture and rendering, a device and a renderer: a plain stand-in
 * that keeps capture and render state and reports the start callbacks.
 */
package com.zenrimex.cmcc.app.zmf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZmfVideo {
    private static final List<Callback> callbacks = new ArrayList<>();
    private static final Map<String, int[]> captures = new HashMap<>();
    private static final Map<SurfaceView, List<String>> renders = new HashMap<>();
    private static final Map<SurfaceView, Integer> rotations = new HashMap<>();

    public interface Callback {
        void captureRequestStart(String captureId, int width, int height, int fps);

        void captureRequestChange(String captureId, int width, int height, int fps);

        void captureRequestStop(String captureId);

        void captureDidStart(String captureId, int face, int angle, int width, int height);

        void renderRequestAdd(String sourceId, int mode);

        void renderDidReceive(SurfaceView view, int mode, String sourceId, int width, int height);

        void renderDidResize(SurfaceView view, int mode, String sourceId, int width, int height);

        void renderDidStart(SurfaceView view, int mode, String sourceId, int width, int height);

        void renderRequestRemove(SurfaceView view, int mode, String sourceId);

        void videoErrorOccurred(String errorInfo);
    }

    public static void initialize(Context context) {
        captures.clear();
        renders.clear();
    }

    public static void addCallback(Callback cb) {
        if (!callbacks.contains(cb)) {
            callbacks.add(cb);
        }
    }

    public static String CaptureFront() {
        return "Front";
    }

    public static String CaptureBack() {
        return "Back";
    }

    public static void captureStart(final String id, final int width, final int height, int fps) {
        captures.put(id, new int[]{width, height, fps});
        post(new Runnable() {
            @Override
            public void run() {
                for (Callback cb : new ArrayList<>(callbacks)) {
                    cb.captureDidStart(id, CaptureFront().equals(id) ? 1 : 0, 0, width, height);
                }
            }
        });
    }

    public static void captureStop(String id) {
        captures.remove(id);
    }

    public static void captureStopAll() {
        captures.clear();
    }

    public static SurfaceView renderNew(Context context) {
        return new SurfaceView(context);
    }

    public static void renderStart(SurfaceView view) {
        if (!renders.containsKey(view)) {
            renders.put(view, new ArrayList<String>());
        }
    }

    public static void renderStop(SurfaceView view) {
        renders.remove(view);
        rotations.remove(view);
    }

    /** A source shown on a started render reports renderDidStart with its capture size. */
    public static void renderAdd(final SurfaceView view, final String sourceId, final int mode, int order) {
        List<String> sources = renders.get(view);
        if (sources == null || sources.contains(sourceId)) {
            return;
        }
        sources.add(sourceId);
        final int[] size = captures.containsKey(sourceId) ? captures.get(sourceId) : new int[]{0, 0};
        post(new Runnable() {
            @Override
            public void run() {
                for (Callback cb : new ArrayList<>(callbacks)) {
                    cb.renderDidStart(view, mode, sourceId, size[0], size[1]);
                }
            }
        });
    }

    /** A null view removes the source from every render. */
    public static void renderRemove(SurfaceView view, String sourceId) {
        for (Map.Entry<SurfaceView, List<String>> e : renders.entrySet()) {
            if (view == null || e.getKey() == view) {
                e.getValue().remove(sourceId);
            }
        }
    }

    public static void renderRemoveAll(SurfaceView view) {
        List<String> sources = renders.get(view);
        if (sources != null) {
            sources.clear();
        }
    }

    public static void renderRotate(SurfaceView view, int degrees) {
        rotations.put(view, degrees);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
