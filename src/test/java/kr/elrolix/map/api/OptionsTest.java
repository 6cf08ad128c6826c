/*
 * Checks that map options are stored and read back by a new SafeMap3DAPI built on the same
 * activity. It also checks that malformed stored values fall back to defaults. The first test sets
 * options on a loaded harness, closes it, then builds a new API from the activity and reads the
 * options there. The second test writes bad values through Preferences before any API exists.
 */
package kr.elrolix.map.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Arrays;

import kr.elrolix.map.api.SafeMapOptn.SafeMapQlityTy;
import kr.elrolix.map.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    @Test
    public void optionsAreKeptAcrossARestart() throws Exception {
        MapHarness map = new MapHarness().load();
        try {
            SafeMapOptn optn = map.api.getOptn();
            SafeMapLookAt start = new SafeMapLookAt();
            start.setCrdnt(new SafeMapVec3Value(126.978, 37.5665, 5000));
            start.setRtatValue(30);
            start.setTilt(45);
            optn.setInitLookat(start);
            optn.setBaseIconImagePath("BaseResourceIcon/custom.png");
            optn.setSelectedObjectColor(0xFF3366CC);
            // Only the HD and quality setters run after mark, and the list must match exactly and
            // in order. HD on sends tile image 1, High image quality sends terrain level 0, and
            // Low texture quality sends building level 2.
            int mark = MapHarness.trace().size();
            optn.setHDMapSvc(true);
            optn.setImageQlity(SafeMapQlityTy.High);
            optn.setTextureQlity(SafeMapQlityTy.Low);
            assertEquals(Arrays.asList("XDEMapSetTileImage 1", "XDESetTerrainTextureLevel 0", "XDESetBuildingTextureLevel 2"),
                    MapHarness.traceSince(mark));
            optn.setShowMapCompass(false);
            optn.setNorthRtatWhenCompassTap(false);
            optn.setMapCompassFrme(new SafeMapVec2Value(20, 5000));
            // The test idles until the frame's key is in the preferences before it inspects the
            // compass view.
            MapHarness.idleUntil(() -> map.activity.getSharedPreferences("SafeMapPreferences", 0).contains("Safe_Compass_Frame"));
            // The compass image is the first child of the map view's third child. The requested y
            // of 5000 ends up at the measured height minus 48, which keeps the compass inside the
            // view.
            ImageView compass = (ImageView) ((ViewGroup) map.mapView.getChildAt(2)).getChildAt(0);
            assertEquals(map.mapView.getMeasuredHeight() - 48, compass.getY(), 0);
            assertFalse(compass.isEnabled());
        } finally {
            map.close();
        }

        // This API is built after close, from the same activity, so every value checked below
        // comes back from what was stored.
        SafeMap3DAPI api = new SafeMap3DAPI(map.activity);
        SafeMapOptn restarted = api.getOptn();
        assertFalse(((ViewGroup) api.getMapView().getChildAt(2)).getChildAt(0).isEnabled());
        assertEquals(126.978, restarted.getInitLookat().getCrdnt().getLongitude(), 1e-6);
        assertEquals(5000, restarted.getInitLookat().getCrdnt().getAltitude(), 1e-6);
        assertEquals(30, restarted.getInitLookat().getRtatValue(), 0);
        assertEquals(45, restarted.getInitLookat().getTilt(), 0);
        assertEquals("BaseResourceIcon/custom.png", restarted.getBaseIconImagePath());
        assertEquals(0xFF3366CC, restarted.getSelectedObjectColor());
        assertTrue(restarted.getHDMapSvc());
        assertEquals(SafeMapQlityTy.High, restarted.getImageQlity());
        assertEquals(SafeMapQlityTy.Low, restarted.getTextureQlity());
        assertFalse(restarted.getShowMapCompass());
        assertFalse(restarted.getNorthRtatWhenCompassTap());
        assertEquals(20, restarted.getMapCompassFrme().getX(), 0);
    }

    @Test
    public void malformedStoredOptionsFallBack() throws Exception {
        MapHarness map = new MapHarness();
        Preferences pref = new Preferences(map.activity);
        // A pair with no further fields gives the default start: longitude 127 and tilt 88, the
        // same values a default load sends in StartTest.
        pref.put("Safe_Init_Map_Lcation", "126.9#37.5");
        pref.put("Safe_Selected_Color", "255.0#0.0");
        // 7 matches no quality, so the image quality reads null rather than a fallback. The
        // texture quality, never stored, reads Middle.
        pref.put("Safe_Quality_Image", 7);
        // A frame with a single number reads back with x 0.
        pref.put("Safe_Compass_Frame", "12");
        SafeMapOptn optn = new SafeMap3DAPI(map.activity).getOptn();
        assertEquals(127.0, optn.getInitLookat().getCrdnt().getLongitude(), 0);
        assertEquals(88, optn.getInitLookat().getTilt(), 0);
        // The stored colour has only two fields, so it falls back to 0xFFFFFF00.
        assertEquals(0xFFFFFF00, optn.getSelectedObjectColor());
        assertNull(optn.getImageQlity());
        assertEquals(SafeMapQlityTy.Middle, optn.getTextureQlity());
        assertEquals(0, optn.getMapCompassFrme().getX(), 0);
        assertEquals("BaseResourceIcon/basePin.png", optn.getBaseIconImagePath());
        assertTrue(optn.getShowMapCompass());
    }
}
