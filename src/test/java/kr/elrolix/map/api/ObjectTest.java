/*
 * Tests map points, polylines and polygons, and the object container, against a loaded map.
 * Results are checked through getters and through the trace lines that MapHarness collects. Each
 * test gets a newly loaded harness in setUp and closes it in tearDown, and container is that
 * harness's object container. The helpers build points and coordinate lists and find the latest
 * trace line with a given prefix. They also decide whether a point has been shown, so a test can
 * idle until a point that waits for an icon download or a height has finished.
 */
package kr.elrolix.map.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evrevik.libvworld.XDWORLDAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectTest {
    /**
     * Layer name used in every expected trace line and every container lookup here. No test passes
     * it when adding objects, so each assertion that uses it expects added objects to land in this
     * layer.
     */
    private static final String USER = "__USER__LAYER__";

    private MapHarness map;
    private SafeMapObjectCntanr container;

    @Before
    public void setUp() throws Exception {
        map = new MapHarness().load();
        container = map.api.getObjectCntanr();
    }

    @After
    public void tearDown() throws Exception {
        // This runs even when a test fails, so every test starts from a new harness.
        map.close();
    }

    /**
     * Returns a point that is not yet created, named "point" and at altitude 0. Callers either add
     * it to the container or call createObject themselves.
     */
    private static SafeMapPoint point(double lon, double lat) {
        SafeMapPoint point = new SafeMapPoint();
        point.setName("point");
        point.setCrdnt(new SafeMapVec3Value(lon, lat, 0));
        return point;
    }

    /**
     * Pairs a flat list of longitude and latitude values into coordinates at altitude 0. For
     * example, crdnts(127.0, 37.0, 127.0, 37.01) gives two coordinates. An odd count reads past
     * the end of the array and throws ArrayIndexOutOfBoundsException.
     */
    private static ArrayList<SafeMapVec3Value> crdnts(double... lonlat) {
        ArrayList<SafeMapVec3Value> list = new ArrayList<>();
        for (int i = 0; i < lonlat.length; i += 2)
            list.add(new SafeMapVec3Value(lonlat[i], lonlat[i + 1], 0));
        return list;
    }

    /**
     * Scans backwards, so when an object is created or changed several times, the most recent
     * matching line is the one returned. Returns null when no line starts with the prefix.
     */
    private static String lastLine(String start) throws Exception {
        List<String> trace = MapHarness.trace();
        for (int i = trace.size() - 1; i >= 0; i--)
            if (trace.get(i).startsWith(start))
                return trace.get(i);
        return null;
    }

    /** Created, registered and shown: the visibility is sent last in a create. */
    private static boolean shown(SafeMapPoint point) throws Exception {
        // The space after the id stops an id that is a prefix of a longer id from matching.
        return point.isCreated() && lastLine("XDESetObjectVisible " + USER + " " + point.getObjectId() + " ") != null;
    }

    @Test
    public void pointGetsTheBaseIconOrShowsItsName() throws Exception {
        SafeMapPoint point = point(126.978, 37.5665);
        // A new point already carries the base icon path before it is added to anything.
        assertEquals("BaseResourceIcon/basePin.png", point.getIconImagePath());
        point.setTextColor(0xFF112233);
        container.addObject(point);
        assertTrue(point.isCreated());
        assertSame(point, container.getObject(USER, point.getObjectId()));
        // The icon is split into its directory under local storage and its file name. The text
        // colour 0xFF112233 appears as 17,34,51: 0x11, 0x22 and 0x33, with the alpha byte dropped.
        assertEquals("XDECreatePOI " + USER + " " + point.getObjectId() + " 126.978000,37.566500,0.000 [] ["
                + map.api.getLocalStrge() + "/BaseResourceIcon] [basePin.png] 17,34,51 24x32 1", lastLine("XDECreatePOI"));

        SafeMapPoint named = point(126.98, 37.57);
        // With no icon path, the point is created with its name shown: getDsplyName turns true,
        // and the create line carries the name with empty icon fields.
        named.setIconImagePath(null);
        assertTrue(named.createObject());
        assertTrue(named.getDsplyName());
        assertTrue(lastLine("XDECreatePOI").contains("[point] [] []"));

        // an icon that cannot be downloaded leaves the base icon, and the point is still created
        SafeMapPoint missing = point(126.99, 37.58);
        // The port comes from a system property. The point must still end up shown, which
        // idleUntil waits for before the icon path is checked.
        missing.setIconImagePath("http://127.0.0.1:" + System.getProperty("safemap.stub.port") + "/no_such_pin.png");
        container.addObject(missing);
        MapHarness.idleUntil(() -> shown(missing));
        assertEquals("BaseResourceIcon/basePin.png", missing.getIconImagePath());
    }

    @Test
    public void pointIsHiddenUpdatedAndDeleted() throws Exception {
        SafeMapPoint point = point(126.978, 37.5665);
        container.addObject(point);
        String id = point.getObjectId();
        // Hiding sends a visibility value of 0, after which a selection query at that screen
        // position returns an empty string.
        point.setVisible(false);
        assertEquals("XDESetObjectVisible " + USER + " " + id + " 0 1", lastLine("XDESetObjectVisible"));
        assertEquals("", XDWORLDAPI.XDEGetSelectedObject(160, 235));

        // Setting a coordinate on the clone leaves the original at 126.978, so clone does not hand
        // back the same object.
        SafeMapPoint copy = point.clone();
        copy.setCrdnt(new SafeMapVec3Value(127.0, 37.0, 0));
        assertEquals(126.978, point.getCrdnt().getLongitude(), 0);

        // Updating replaces the engine object. The point gets a new id, the old id is no longer
        // found, the point is registered under the new id, and the count stays at 1.
        assertTrue(point.updateObject());
        assertNotEquals(id, point.getObjectId());
        assertNull(container.getObject(USER, id));
        assertSame(point, container.getObject(USER, point.getObjectId()));
        assertEquals(1, container.getObjectCnt());

        String newId = point.getObjectId();
        // Deleting empties the container, and the delete line names the id the point held at that
        // moment.
        assertTrue(point.deleteObject());
        assertEquals(0, container.getObjectCnt());
        assertEquals("XDEDeleteObject " + USER + " " + newId + " 1", lastLine("XDEDeleteObject"));
    }

    @Test
    public void pointWaitsForItsHeightAndItsIcon() throws Exception {
        // Trace size before this test's adds, so traceSince(mark) covers only the lines these
        // three objects cause.
        int mark = MapHarness.trace().size();
        SafeMapPoint plain = point(129.0413, 35.1151);
        container.addObject(plain);
        SafeMapPoint point = point(126.9770, 37.6586);
        point.setIconImagePath("http://127.0.0.1:" + System.getProperty("safemap.stub.port") + "/pin_green.png");
        point.setTerrainUnion(true);
        container.addObject(point);
        SafeMapPoint high = point(126.5332, 33.3617);
        high.setTerrainUnion(true);
        // Index 1 places high between plain and point. The list order is fixed when the object is
        // inserted, before any waiting has finished.
        container.insertObject(high, 1);
        assertEquals(Arrays.asList(plain, high, point), container.getObjects());
        // A point with terrain union set, or with a remote icon, is shown later, so the test idles
        // until both points have their visibility lines.
        MapHarness.idleUntil(() -> shown(point) && shown(high));
        assertEquals(3, container.getObjectCnt());
        // With terrain union set, the altitude is replaced by the height found for the coordinate
        // before creation, and that height then appears in the create line.
        assertEquals(1947, high.getCrdnt().getAltitude(), 0);
        assertEquals(836, point.getCrdnt().getAltitude(), 0);
        assertNotNull(point.getIconImage());
        // The downloaded icon is kept under NetUserIcon/, and the point's path is rewritten to
        // point at it.
        assertTrue(point.getIconImagePath().startsWith("NetUserIcon/"));
        assertSame(point, container.getObject(USER, point.getObjectId()));
        String line = lastLine("XDECreatePOI " + USER + " " + point.getObjectId() + " ");
        assertTrue(line, line.contains(" 126.977000,37.658600,836.000"));
        assertTrue(line, line.contains("/NetUserIcon]"));
        // Two spaces after the layer name would mean a create with an empty id. None may appear
        // since mark, so no point is created before it has an id.
        assertFalse(MapHarness.traced(MapHarness.traceSince(mark), "XDECreatePOI " + USER + "  "));
        // Querying selection at the point's screen position must give one hit named layer#id,
        // which confirms the point was drawn at its coordinate.
        SafeMapVec2Value at = map.api.getCrdntCnvr().scrinPointFromMapCrdnt(point.getCrdnt());
        assertEquals("1," + USER + "#" + point.getObjectId(), XDWORLDAPI.XDEGetSelectedObject((int) at.getX(), (int) at.getY()));
        String id = point.getObjectId();
        // removeObject both deletes the engine object and drops the point from the list, keeping
        // the other objects in their order.
        container.removeObject(point);
        assertEquals("XDEDeleteObject " + USER + " " + id + " 1", lastLine("XDEDeleteObject"));
        assertEquals(Arrays.asList(plain, high), container.getObjects());
    }

    @Test
    public void polylineLengthRealtimeDrawingAndSelection() throws Exception {
        SafeMapPolyline line = new SafeMapPolyline();
        line.setCrdnts(crdnts(127.0, 37.0));
        // One coordinate cannot make a line, so createObject returns false.
        assertFalse(line.createObject());
        line.setCrdnts(crdnts(127.0, 37.0, 127.0, 37.01));
        assertTrue(line.createObject());
        // 0.01 degree of latitude times about 111,320 m per degree gives about 1113.2 m.
        assertEquals(1113.2, line.getLineDstnc(), 0.1);

        // The option colour 0xFFFF8800 is sent as 255,136,0 when the line is selected. Deselecting
        // sends a blank layer and id with black.
        map.api.getOptn().setSelectedObjectColor(0xFFFF8800);
        line.setSelected(true);
        assertEquals("XDESetSelectedObjectColor " + USER + " " + line.getObjectId() + " 255,136,0 1",
                lastLine("XDESetSelectedObjectColor"));
        line.setSelected(false);
        assertEquals("XDESetSelectedObjectColor   0,0,0 1", lastLine("XDESetSelectedObjectColor"));

        SafeMapPolyline drawn = new SafeMapPolyline();
        // The default coordinate passed first is not kept, since only three coordinates remain.
        // While drawing, the length reads 2226.4 m and no object exists yet.
        drawn.rltmDrawLine(new SafeMapVec3Value());
        drawn.rltmDrawLine(new SafeMapVec3Value(127.0, 37.0, 0));
        drawn.rltmDrawLine(new SafeMapVec3Value(127.0, 37.01, 0));
        drawn.rltmDrawLine(new SafeMapVec3Value(127.0, 37.03, 0));
        assertEquals(2226.4, drawn.getLineDstnc(), 0.1);
        assertFalse(drawn.isCreated());
        // Turning draw mode off creates the polyline over the full 0.03 degree, which is 3 ×
        // 1113.2 = 3339.6 m.
        drawn.rltmDrawModeOff();
        assertTrue(drawn.isCreated());
        assertEquals(3339.6, drawn.getLineDstnc(), 0.1);
        assertEquals(3, drawn.getCrdnts().size());

        // a second round rebuilds the polyline with every point
        String first = drawn.getObjectId();
        // Another point after draw mode is off deletes the first polyline and builds one over 0.04
        // degree, about 4452.8 m.
        drawn.rltmDrawLine(new SafeMapVec3Value(127.0, 37.04, 0));
        drawn.rltmDrawModeOff();
        assertEquals("XDEDeleteObject " + USER + " " + first + " 1", lastLine("XDEDeleteObject " + USER + " " + first));
        assertEquals(4452.8, drawn.getLineDstnc(), 0.1);
        assertTrue(drawn.isCreated());
    }

    @Test
    public void polygonAreaFillAndOutline() throws Exception {
        SafeMapPolygon polygon = new SafeMapPolygon();
        polygon.setCrdnts(crdnts(127.0, 37.0, 127.01, 37.0));
        // Two coordinates cannot make a polygon.
        assertFalse(polygon.createObject());
        polygon.setCrdnts(crdnts(127.0, 37.0, 127.01, 37.0, 127.01, 37.01, 127.0, 37.01));
        polygon.setFill(false);
        assertTrue(polygon.createObject());
        double side = 1113.2;
        // The square of 1113.2 m sides is narrowed east to west by cos 37°: 1,239,214 × 0.7986 is
        // about 989,700 m², checked within 50 m².
        assertEquals(side * side * Math.cos(Math.toRadians(37)), polygon.getArea(), 50);
        // Even with fill off, the create line still ends with the fill field, followed by the
        // outline colour.
        assertTrue(lastLine("XDECreatePolygon").endsWith("fill 255,255,0,0 line 0,0,255,255"));
        polygon.setSelected(true);
        assertTrue(lastLine("XDESetSelectedObjectColor").startsWith("XDESetSelectedObjectColor " + USER + " " + polygon.getObjectId()));
    }

    @Test
    public void containerAddsInsertsRemovesAndMovesToCentres() {
        SafeMapPoint a = point(126.97, 37.56), b = point(126.98, 37.57), c = point(126.99, 37.58);
        container.addObject(a);
        // An index past the end (99) appends, and index 0 puts c first, which gives the order c,
        // a, b.
        container.insertObject(b, 99);
        container.insertObject(c, 0);
        assertEquals(Arrays.asList(c, a, b), container.getObjects());
        // Lookup is per layer, so the same id under another layer name finds nothing.
        assertNull(container.getObject("other", a.getObjectId()));

        // Moving to a point centres the camera on it at a distance of 1500.
        b.mvmnCenter();
        SafeMapCamera camera = map.api.getCamera();
        assertEquals(126.98, camera.getCameraLookat().getLongitude(), 1e-5);
        assertEquals(1500, camera.getDstnc(), 0.01);

        SafeMapPolygon polygon = new SafeMapPolygon();
        polygon.setCrdnts(crdnts(126.0, 37.0, 128.0, 37.0, 128.0, 38.0));
        container.addObject(polygon);
        // A polygon centres on the middle of its coordinates' extent. Longitudes 126 to 128 give
        // 127.0 and latitudes 37 to 38 give 37.5; the triangle's centroid would not give these
        // values.
        polygon.mvmnCenter();
        assertEquals(127.0, camera.getCameraLookat().getLongitude(), 1e-5);
        assertEquals(37.5, camera.getCameraLookat().getLatitude(), 1e-5);

        // The out-of-range index removes nothing and throws nothing. Index 0 removes c and deletes
        // its engine object.
        container.removeAtIndex(99);
        container.removeAtIndex(0);
        assertFalse(c.isCreated());
        container.removeObject(a);
        assertEquals(Arrays.asList(b, polygon), container.getObjects());
        // Removing all objects empties the list and leaves the polygon no longer created.
        container.removeAllObject();
        assertEquals(0, container.getObjectCnt());
        assertFalse(polygon.isCreated());
    }
}
