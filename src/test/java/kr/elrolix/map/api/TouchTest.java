/*
 * Sends gestures through TouchEvents on a loaded map centred on a fixed coordinate. It checks
 * camera changes, the compass, and the callbacks a Recorder appends to events. Each test starts
 * with a new harness. Tap and long-press callbacks are keyed by coordinates rounded to
 * thousandths, so a pick at the screen centre can be compared with LON and LAT. nextGesture idles
 * the looper between gestures, so that a second tap is not taken as a double tap.
 */
package kr.elrolix.map.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrevik.libvworld.map.GLRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {
    private static final double LON = 126.9780, LAT = 37.5665;

    private MapHarness map;
    private SafeMapCamera camera;
    private TouchEvents touch;
    private final List<String> events = new ArrayList<>();
    /**
     * Centre of the GL surface, where the fixed coordinate shows.
     */
    private float cx, cy;

    @Before
    public void setUp() throws Exception {
        map = new MapHarness().load();
        camera = map.api.getCamera();
        camera.setMapMvmn(LON, LAT, 1000, 60f);
        touch = new TouchEvents(map.glView);
        map.mapView.setMapTouchEventListener(new Recorder());
        cx = GLRenderer._width / 2f;
        cy = GLRenderer._height / 2f;
    }

    @After
    public void tearDown() throws Exception {
        map.close();
    }

    /** Lets the 250 ms double-tap window close, as the next gesture of a user would. */
    private static void nextGesture() {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void oneFingerPansTheMap() {
        // The finger ends 50 px right and 40 px down, and the map follows it, so the centre moves
        // west and north.
        touch.drag(100, 100, 110, 100, 150, 140);
        SafeMapVec3Value lookat = camera.getCameraLookat();
        assertTrue(lookat.getLongitude() < LON);
        assertTrue(lookat.getLatitude() > LAT);
        assertTrue(events.contains("down") && events.contains("move") && events.contains("up"));
    }

    @Test
    public void pinchZoomsAndTwoFingersTilt() {
        float distance = camera.getDstnc();
        // The fingers start 100 px apart and end 140 px apart. 40 × 0.005 = 0.2, so the distance
        // ends at 0.8 of its start.
        touch.twoFingers(100, 200, 200, 200, 100, 200, 200, 200, 80, 200, 220, 200);
        // 40 px wider: 0.005 of the distance a pixel closer
        assertEquals(distance * 0.8f, camera.getDstnc(), 1f);

        nextGesture();
        float tilt = camera.getTilt();
        // Both fingers move 10 px down together without changing their spacing, which raises the
        // tilt by 1.
        touch.twoFingers(100, 200, 200, 200, 100, 200, 200, 200, 100, 210, 200, 210);
        assertEquals(tilt + 1, camera.getTilt(), 0.001f);
    }

    @Test
    public void twoFingersRotateTheMapAndTheCompass() {
        // The second finger turns 2° around the first at the same 100 px spacing. The map angle
        // becomes 358 and the compass angle becomes −2.
        double a = Math.toRadians(2);
        touch.twoFingers(100, 200, 200, 200, 100, 200, 200, 200,
                100, 200, (float) (100 + 100 * Math.cos(a)), (float) (200 + 100 * Math.sin(a)));
        assertEquals(358, camera.getRtatAngle(), 0.05f);
        assertEquals(-2, map.api.getOptn().getTmpAngle(), 0.05f);
    }

    @Test
    public void tapGivesTheCoordinateAndTheObjectsUnderIt() {
        SafeMapPoint first = point();
        // A tap at the centre reports the coordinate there. With one point under it, the selection
        // comes as a single item keyed layer#id.
        touch.tap(cx, cy);
        assertTrue(events.contains("tap " + Math.round(LON * 1000) + "," + Math.round(LAT * 1000)));
        assertTrue(events.contains("selected __USER__LAYER__#" + first.getObjectId()));

        nextGesture();
        // With a second point on the same spot, the selection comes as a list of two. The 0.5 px
        // drift still counts as a tap.
        point();
        // a finger drifts a little between down and up
        touch.drag(cx, cy, cx + 0.5f, cy);
        assertTrue(events.contains("selected 2"));
    }

    @Test
    public void doubleTapZoomsIn() throws Exception {
        float distance = camera.getDstnc();
        touch.tap(cx, cy);
        // The second tap, 5 px away and inside the window, makes a double tap. The zoom is
        // animated, so the test idles until it has finished.
        touch.tap(cx + 5, cy + 5);
        // fifteen steps of one metre, one every 20 ms
        MapHarness.idleUntil(() -> camera.getDstnc() <= distance - 15 + 0.01f);
    }

    @Test
    public void longPressReportsTheDownPosition() {
        touch.send(MotionEvent.ACTION_DOWN, cx, cy);
        // The looper passes the long-press timeout between down and up. The press is therefore
        // reported at the down position, and no tap follows.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 10, TimeUnit.MILLISECONDS);
        touch.send(MotionEvent.ACTION_UP, cx, cy);
        assertTrue(events.contains("long " + Math.round(LON * 1000) + "," + Math.round(LAT * 1000)));
        assertFalse(events.stream().anyMatch(e -> e.startsWith("tap")));
        // A cancel after the gesture still reaches the listener and is recorded last.
        touch.send(MotionEvent.ACTION_CANCEL, cx, cy);
        assertEquals("cancel", events.get(events.size() - 1));
    }

    @Test
    public void compassTapTurnsTheMapNorth() {
        boolean[] tapped = new boolean[1];
        map.api.getOptn().setCompassTapEventListener(up -> tapped[0] = up);
        // Tapping the compass with the map at 45 turns it to 0, resets the compass angle, and
        // passes true to the listener.
        camera.setRtatAngle(45);
        ImageView compass = (ImageView) ((ViewGroup) map.mapView.getChildAt(2)).getChildAt(0);
        assertTrue(compass.isShown());
        compass.performClick();
        assertEquals(0, camera.getRtatAngle(), 0);
        assertEquals(0, map.api.getOptn().getTmpAngle(), 0);
        assertTrue(tapped[0]);
    }

    /**
     * Adds a point at the fixed coordinate, so it lies under the screen centre.
     */
    private SafeMapPoint point() {
        SafeMapPoint point = new SafeMapPoint();
        point.setCrdnt(new SafeMapVec3Value(LON, LAT, 0));
        map.api.getObjectCntanr().addObject(point);
        return point;
    }

    /**
     * Records each callback as a short string. Selections are recorded as layer#key for one
     * object, or as the count for several.
     */
    private class Recorder implements SafeMapView.onMapTouchEventListener {
        public void onTouchDownEvent(MotionEvent e) { events.add("down"); }
        public void onTouchMoveEvent(MotionEvent e) { events.add("move"); }
        public void onTouchUpEvent(MotionEvent e) { events.add("up"); }
        public void onTouchCancelEvent(MotionEvent e) { events.add("cancel"); }
        public void onLongTouchEvent(SafeMapVec2Value s, SafeMapVec3Value m) { events.add("long " + key(m)); }
        public void onTapTouchEvent(SafeMapVec2Value s, SafeMapVec3Value m) { events.add("tap " + key(m)); }
        public void onSelectedObjectEvent(SafeMapSelectObjectItm i) { events.add("selected " + i.getLyrName() + "#" + i.getKey()); }
        public void onSelectedObjectsEvent(ArrayList<SafeMapSelectObjectItm> i) { events.add("selected " + i.size()); }

        /**
         * Rounds to thousandths, so 126.978 gives 126978 and a pick near the centre compares
         * equal.
         */
        private String key(SafeMapVec3Value m) {
            return Math.round(m.getLongitude() * 1000) + "," + Math.round(m.getLatitude() * 1000);
        }
    }
}
