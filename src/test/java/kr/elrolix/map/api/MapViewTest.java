/*
 * Loads a map through MapHarness and checks that SafeMapView's settings reach the engine, read
 * back through XDWORLDAPI getters or the trace. It also drives touches while rendering is stopped
 * and then started, and reads screen captures from the GL host.
 */
package kr.elrolix.map.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.evrevik.libvworld.XDWORLDAPI;
import com.evrevik.libvworld.map.GLRenderer;

import java.util.List;

import kr.elrolix.map.api.SafeMapView.SafeMapBldgTy;
import kr.elrolix.map.api.SafeMapView.SafeMapImageTy;
import kr.elrolix.map.api.SafeMapView.SafeMapMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GLHostStandIn;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    private MapHarness map;
    private SafeMapView view;

    @Before
    public void setUp() throws Exception {
        map = new MapHarness().load();
        view = map.mapView;
    }

    @After
    public void tearDown() throws Exception {
        map.close();
    }

    @Test
    public void modesImageAndBuildingTypeDriveTheEngine() {
        // Starting far out shows that switching to 2D pulls the distance in to 6,200,000, the same
        // limit CameraTest sees as getMaxDstnc.
        XDWORLDAPI.XDECamSetDistance(9000000);
        view.setMapMode(SafeMapMode.SafeMap2DMode);
        assertTrue(XDWORLDAPI.XDEGetPlaneMode());
        assertEquals(6200000f, XDWORLDAPI.XDECamGetDistance(), 0);
        view.setMapMode(SafeMapMode.SafeMap3DMode);
        assertFalse(XDWORLDAPI.XDEGetPlaneMode());

        view.setImageTy(SafeMapImageTy.SafeMapBaseMap);
        assertTrue(XDWORLDAPI.XDEGetImageMode());
        view.setImageTy(SafeMapImageTy.SafeMapImageMap);
        assertFalse(XDWORLDAPI.XDEGetImageMode());

        // Wireframe buildings map to the engine's simple mode, and real 3D to its normal mode.
        view.setBldgTy(SafeMapBldgTy.SafeMapWireFrame);
        assertTrue(XDWORLDAPI.XDEGetSimpleMode());
        assertEquals(SafeMapBldgTy.SafeMapWireFrame, view.getBldgTy());
        view.setBldgTy(SafeMapBldgTy.SafeMapReal3D);
        assertFalse(XDWORLDAPI.XDEGetSimpleMode());

        assertEquals(0f, view.getTerrainHeight(new SafeMapVec3Value(126.977, 37.6586, 0)), 0);
    }

    @Test
    public void stoppedRenderingIgnoresTouchUntilStarted() {
        SafeMapCamera camera = map.api.getCamera();
        TouchEvents touch = new TouchEvents(map.glView);
        double lon = camera.getCameraLookat().getLongitude();
        // While rendering is stopped the drag must leave the lookat where it was; once rendering
        // starts again, the same drag to the right moves it west.
        view.stopMaprender();
        assertFalse(view.getMapEnable());
        touch.drag(100, 100, 110, 100, 150, 100);
        assertEquals(lon, camera.getCameraLookat().getLongitude(), 0);
        view.startMapRender();
        touch.drag(100, 100, 110, 100, 150, 100);
        assertTrue(camera.getCameraLookat().getLongitude() < lon);
    }

    @Test
    public void screenCaptureGivesTheUprightFrame() {
        // The first read fails and gives null; the next capture succeeds.
        map.host.failNextRead = true;
        assertNull(view.scrinCptr());
        Bitmap frame = view.scrinCptr();
        assertEquals(GLRenderer._width, frame.getWidth());
        assertEquals(GLRenderer._height, frame.getHeight());
        // UPPER at the top-left and LOWER at the bottom-right show that the captured rows are in
        // screen order, top row first.
        assertEquals(GLHostStandIn.UPPER, frame.getPixel(0, 0));
        assertEquals(GLHostStandIn.LOWER, frame.getPixel(frame.getWidth() - 1, frame.getHeight() - 1));
    }

    @Test
    public void pauseAndResumeReachTheEngine() throws Exception {
        // Pause and resume are expected to write exactly one trace entry each, in that order.
        int mark = MapHarness.trace().size();
        map.glView.onPause();
        map.glView.onResume();
        List<String> trace = MapHarness.traceSince(mark);
        assertEquals(2, trace.size());
        assertTrue(trace.get(0).startsWith("Pause"));
        assertTrue(trace.get(1).startsWith("Resume"));
    }
}
