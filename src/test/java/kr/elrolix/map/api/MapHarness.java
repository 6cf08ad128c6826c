package kr.elrolix.map.api;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evrevik.libvworld.XDWORLDAPI;
import com.evrevik.libvworld.map.GLRenderer;
import com.evrevik.libvworld.map.GLView;
import com.evrevik.libvworld.map.MapLibConfigImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import kr.elrolix.map.constants.SafeMapConst;

import org.robolectric.Robolectric;

import standin.GLHostStandIn;
import standin.ServiceStandIn;

/**
 * Starts the library as an app does, behind the key check: the key is set with
 * MapLibConfigImpl.setSvcKey, the service stand-in answers on this machine, and load() puts the map
 * view on screen with the GL host stand-in playing the GL thread.
 */
class MapHarness {
    static final String KEY = "TEST_KEY";
    private static ServiceStandIn service;

    final Activity activity;
    final SafeMap3DAPI api;
    SafeMapView mapView;
    GLView glView;
    GLHostStandIn host;
    private volatile boolean loaded;

    static synchronized ServiceStandIn service() throws IOException {
        if (service == null)
            service = new ServiceStandIn(Integer.getInteger("safemap.stub.port"),
                    new File(System.getProperty("safemap.stub.dir")));
        return service;
    }

    /** Stops the service stand-in, freeing its port; the next harness starts it again. */
    static synchronized void stopService() {
        if (service != null)
            service.stop();
        service = null;
    }

    MapHarness() throws IOException {
        service();
        // State that a process keeps across one app's life, cleared as for a new app.
        SafeMap3DAPI._localStorage = null;
        GLView.mTooltipEventListener = null;
        GLView.mTouchEventListener = null;
        GLRenderer.isContinue = true;
        MapLibConfigImpl.setSvcKey(KEY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = new SafeMap3DAPI(activity);
        // The engine as a new process finds it: no user objects, default modes.
        XDWORLDAPI.XDEDeleteLayer(SafeMapConst.USER_LAYER);
        if (XDWORLDAPI.XDEGetPlaneMode())
            XDWORLDAPI.XDEMapPlaneModeToggle();
        if (XDWORLDAPI.XDEGetSimpleMode())
            XDWORLDAPI.XDEMapSimpleModeToggle();
        XDWORLDAPI.XDESetImageMode(false);
        XDWORLDAPI.XDECamSetDirection(0);
        XDWORLDAPI.XDECamSetBank(0);
        XDWORLDAPI.XDECamSetViewMode(0);
    }

    /** Shows the map view and runs the GL host until onMapLoadingComptEvent has been called. */
    MapHarness load() throws Exception {
        mapView = api.getMapView();
        glView = mapView._mapView;
        mapView.setMapLoadingCompleteListener(() -> loaded = true);
        activity.setContentView(mapView);
        host = new GLHostStandIn(glView);
        host.start();
        idleUntil(() -> loaded);
        return this;
    }

    void close() throws InterruptedException {
        if (host != null)
            host.stop();
    }

    /** Idles the main looper until the condition holds, as a device's main thread would run. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
    }

    /** The engine stand-in's trace (XDWORLD_TRACE): what the map has been told so far. */
    static List<String> trace() throws IOException {
        return Files.readAllLines(new File(System.getenv("XDWORLD_TRACE")).toPath());
    }

    /** The trace lines written after the given count of lines. */
    static List<String> traceSince(int mark) throws IOException {
        List<String> lines = trace();
        return lines.subList(mark, lines.size());
    }

    /** Whether a line of the trace starts with the given text. */
    static boolean traced(List<String> lines, String start) {
        return lines.stream().anyMatch(line -> line.startsWith(start));
    }
}
