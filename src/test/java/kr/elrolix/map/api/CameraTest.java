/*
 * Loads a map through MapHarness before each test and checks SafeMapCamera's moves, clamping,
 * listener calls and screen geometry against values worked out by hand. Metres are turned into
 * degrees with M_PER_DEG, the length of one degree of latitude. That lets the eye position and the
 * view boundary be predicted from distance and tilt alone.
 */
package kr.elrolix.map.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrevik.libvworld.map.GLRenderer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private static final double LON = 126.9780, LAT = 37.5665;
    private static final double M_PER_DEG = 111320;

    private MapHarness map;
    private SafeMapCamera camera;

    @Before
    public void setUp() throws Exception {
        map = new MapHarness().load();
        camera = map.api.getCamera();
    }

    @After
    public void tearDown() throws Exception {
        map.close();
    }

    @Test
    public void movesSetTheLookatAndTheEyeFollows() {
        List<SafeMapVec3Value> moves = new ArrayList<>();
        camera.setCameraMvmnEventListener((lookat, angle, tilt) -> moves.add(lookat));

        camera.setMapMvmn(LON, LAT, 2000, 30f);
        assertEquals(LON, camera.getCameraLookat().getLongitude(), 1e-4);
        assertEquals(LAT, camera.getCameraLookat().getLatitude(), 1e-4);
        SafeMapVec3Value eye = camera.getCameraLocation();
        // The eye sits dist·cos(tilt) south of the lookat and dist·sin(tilt) above it: 2000·cos 30
        // ≈ 1732 m, about 0.0156 degrees, and 2000·sin 30 = 1000 m.
        assertEquals(LAT - 2000 * Math.cos(Math.toRadians(30)) / M_PER_DEG, eye.getLatitude(), 1e-4);
        assertEquals(1000, eye.getAltitude(), 0.5);

        // The shorter forms keep the distance and tilt the camera already has unless they pass new
        // ones.
        camera.setMapMvmn(127.5, 36.5);
        assertEquals(36.5, moves.get(moves.size() - 1).getLatitude(), 1e-4);
        assertEquals(2000, camera.getDstnc(), 0.01);
        assertEquals(30, camera.getTilt(), 0.01);
        camera.setMapMvmn(127.6, 36.6, 3000);
        assertEquals(3000, camera.getDstnc(), 0.01);
        assertEquals(30, camera.getTilt(), 0.01);
        camera.setMapMvmn(127.7, 36.7, 4000, 40f, 90f);
        assertEquals(90, camera.getRtatAngle(), 0.01);
        assertEquals(127.7, camera.getCameraLookat().getLongitude(), 1e-4);
        assertEquals(5, moves.size());  // four moves; the five-argument one notifies twice

        // Turning north resets the angle and notifies again with the unchanged lookat.
        camera.setRtatNorth();
        assertEquals(0, camera.getRtatAngle(), 0);
        assertEquals(36.7, moves.get(moves.size() - 1).getLatitude(), 1e-4);
        camera.setBank(12.5);
        assertEquals(12.5, camera.getBank(), 0);
        camera.setPersonMode(true);
        assertTrue(camera.getPersonMode());

        // clearCamera returns to a fixed start view: longitude 127, distance 20,000,000 m, tilt
        // 88.
        camera.clearCamera();
        assertEquals(127, camera.getCameraLookat().getLongitude(), 1e-4);
        assertEquals(20000000, camera.getDstnc(), 1);
        assertEquals(88, camera.getTilt(), 0.01);
    }

    @Test
    public void tiltIsClampedByModeAndRotationWraps() {
        // In 3D mode tilt is held between 12 and 88. In 2D mode a tilt of 30 is raised to 62 and
        // the distance limit becomes 6,200,000.
        camera.setTilt(5);
        assertEquals(12, camera.getTilt(), 0);
        camera.setTilt(95);
        assertEquals(88, camera.getTilt(), 0);
        map.mapView.setMapMode(SafeMapView.SafeMapMode.SafeMap2DMode);
        camera.setTilt(30);
        assertEquals(62, camera.getTilt(), 0);
        assertEquals(6200000, camera.getMaxDstnc(), 0);

        // Angles past 360 wrap: 370 becomes 10.
        camera.setRtatAngle(370);
        assertEquals(10, camera.getRtatAngle(), 0);
    }

    @Test
    public void distanceKeepsItsClearanceAboveTheTerrain() {
        camera.setMapMvmn(LON, LAT, 1000, 60f);
        // A distance that is too close is raised to 30 m, while 500 m is kept as asked.
        camera.setDstnc(10);
        assertEquals(30, camera.getDstnc(), 0);
        camera.setDstnc(500);
        assertEquals(500, camera.getDstnc(), 0);
    }

    @Test
    public void viewBoundaryAndCoordinatesFollowTheScreen() {
        camera.setMapMvmn(LON, LAT, 1000, 60f);
        SafeMapBndry bndry = camera.getViewBndry();
        // At distance 1000 the screen height is expected to cover 1000 m, so one pixel is
        // 1000/_height metres, turned into degrees by M_PER_DEG.
        double perPx = 1000.0 / GLRenderer._height / M_PER_DEG;
        assertEquals(LAT + GLRenderer._height / 2 * perPx, bndry.getLeftTop().getLatitude(), 1e-5);
        assertEquals(LAT - GLRenderer._height / 2 * perPx, bndry.getRightBottom().getLatitude(), 1e-5);
        assertTrue(bndry.getLeftTop().getLongitude() < LON && LON < bndry.getRightBottom().getLongitude());
        SafeMapBndry copy = new SafeMapBndry();
        copy.setLeftTop(bndry.getLeftTop());
        copy.setRightBottom(bndry.getRightBottom());
        assertEquals(bndry.getLeftTop().getLatitude(), copy.getLeftTop().getLatitude(), 0);
        assertEquals(bndry.getRightBottom().getLongitude(), copy.getRightBottom().getLongitude(), 0);

        SafeMapCrdntCnvr cnvr = map.api.getCrdntCnvr();
        // The lookat projects to the screen centre, and a point 100 px higher maps back to the
        // same longitude and 100·perPx degrees further north.
        SafeMapVec2Value centre = cnvr.scrinPointFromMapCrdnt(new SafeMapVec3Value(LON, LAT, 0));
        assertEquals(GLRenderer._width / 2.0, centre.getX(), 0.01);
        assertEquals(GLRenderer._height / 2.0, centre.getY(), 0.01);
        SafeMapVec3Value above = cnvr.mapCrdntFromScrinPoint(new SafeMapVec2Value(centre.getX(), centre.getY() - 100));
        assertEquals(LON, above.getLongitude(), 1e-5);
        assertEquals(LAT + 100 * perPx, above.getLatitude(), 1e-5);
    }
}
