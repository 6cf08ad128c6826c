/*
 * Loads a map through MapHarness and checks the layer list built from the service's answer,
 * lookups by name, visibility changes and the life of a user WMS layer. Most checks read the
 * engine trace. A test records the trace's length as a mark and compares only the entries written
 * after it, so setUp and earlier steps don't count.
 */
package kr.elrolix.map.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.elrolix.map.api.SafeMapLyrItm.SafeMapLyrTy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayerTest {
    private MapHarness map;
    private SafeMapLyrList layers;

    @Before
    public void setUp() throws Exception {
        map = new MapHarness().load();
        layers = map.api.getLyrList();
    }

    @After
    public void tearDown() throws Exception {
        map.close();
    }

    @Test
    public void serviceListGivesTypesSortedChildrenAndSkipsTheRest() throws Exception {
        List<String> names = new ArrayList<>();
        for (SafeMapLyrItm layer : layers.getLyrs())
            names.add(layer.getLyrName() + " " + layer.getLyrTy());
        // Top-level layers come back in this order, each with its type.
        assertEquals(Arrays.asList("건물 SafeMapLyrBUILDING", "안전시설 SafeMapLyrPOI", "하이브리드 SafeMapLyrHYBRID"), names);
        List<String> children = new ArrayList<>();
        for (SafeMapLyrItm child : layers.getLyrItm("안전시설").getChldrnLyrs())
            children.add(child.getLyrName());
        // a LUS002 child keeps no display name and sorts first
        assertEquals(Arrays.asList(null, "대피소", "병원", "소방서"), children);
        List<String> trace = MapHarness.trace();
        // These service entries must never reach the engine; the name is matched between spaces so
        // that a longer name containing it does not count.
        for (String skipped : new String[] {"dem_earth", "plane_base", "dem_terrain", "wms_flood"})
            assertFalse(skipped, trace.stream().anyMatch(line -> line.contains(" " + skipped + " ")));
    }

    @Test
    public void layersAreFoundAndShownByName() throws Exception {
        // A fresh String with the same text, so the lookup has to match by content rather than by
        // identity.
        String typed = new String("건물".toCharArray());
        assertSame(layers.getLyrs().get(0), layers.getLyrItm(typed));
        assertTrue(layers.isBldgTy(typed));
        assertFalse(layers.isBldgTy("안전시설"));

        int mark = MapHarness.trace().size();
        // Hiding the parent by name is expected to send exactly these four calls, each with
        // visibility 0.
        layers.setVisible(false, new String("안전시설".toCharArray()));
        assertFalse(layers.getVisible("안전시설"));
        assertEquals(Arrays.asList("XDESetLayerVisible poi_safety 0 1", "XDESetLayerVisible poi_shelter 0 1",
                "XDESetLayerVisible poi_hospital 0 1", "XDESetLayerVisible poi_fire_station 0 1"),
                MapHarness.traceSince(mark));

        layers.setBldgVisible(false);
        assertFalse(layers.getBldgVisible());
        layers.visibleAllOff();
        for (SafeMapLyrItm layer : layers.getLyrs())
            assertFalse(layer.getLyrVisible());

        mark = MapHarness.trace().size();
        // clearMory deletes the building layer, creates it again with type 12 and sets it visible,
        // even after visibleAllOff hid every layer.
        layers.clearMory();
        List<String> trace = MapHarness.traceSince(mark);
        assertTrue(trace.contains("XDEDeleteLayer facility_build 1"));
        assertTrue(trace.contains("XDECreateLayer facility_build 12 1"));
        assertTrue(trace.contains("XDESetLayerVisible facility_build 1 1"));
    }

    @Test
    public void hybridLayersStayHiddenInImageMode() throws Exception {
        map.mapView.setImageTy(SafeMapView.SafeMapImageTy.SafeMapBaseMap);
        int mark = MapHarness.trace().size();
        // In base-map image mode, asking to show the hybrid group still leaves hybrid_road at 0
        // while hybrid_add_sansatai gets 1.
        layers.setVisible(true, "하이브리드");
        assertEquals(Arrays.asList("XDESetLayerVisible hybrid_road 0 1", "XDESetLayerVisible hybrid_add_sansatai 1 1"),
                MapHarness.traceSince(mark));
    }

    @Test
    public void wmsUserLayerIsCreatedShownHiddenRenamedAndDeleted() throws Exception {
        // A WMS layer is described by host, port, path and style before createWMSLyr sends it to
        // the engine.
        SafeMapLyrItm wms = new SafeMapLyrItm();
        wms.setUrl("127.0.0.1");
        wms.setPort(18080);
        wms.setHomeDrctry("geoserver/wms?");
        wms.setStyle("flood");
        wms.setLyrVisible(true);
        int mark = MapHarness.trace().size();
        assertTrue(wms.createWMSLyr("flood_wms"));
        assertEquals(SafeMapLyrTy.SafeMapLyrWMS, wms.getLyrTy());
        assertSame(wms, layers.getLyrItm("flood_wms"));
        assertEquals(Arrays.asList("XDECreateWMSLayer 127.0.0.1 geoserver/wms? 18080 flood_wms 1"), MapHarness.traceSince(mark));

        // Hiding deletes the engine layer and showing creates it again, as trace entries 1 and 2
        // after the mark show.
        wms.setLyrVisible(false);
        wms.setLyrVisible(true);
        assertEquals("XDEDeleteLayer flood_wms 1", MapHarness.traceSince(mark).get(1));
        assertTrue(MapHarness.traceSince(mark).get(2).startsWith("XDECreateWMSLayer"));

        // Renaming moves the layer to the new name in lookups.
        wms.setLyrName("침수흔적");
        assertSame(wms, layers.getLyrItm("침수흔적"));
        assertNull(layers.getLyrItm("flood_wms"));

        // a second layer under the same name sits next to it; deleting by name removes both
        SafeMapLyrItm same = new SafeMapLyrItm();
        same.setUrl("127.0.0.1");
        same.setHomeDrctry("geoserver/wms?");
        // The second layer leaves its port unset, and creation still succeeds.
        assertTrue(same.createWMSLyr("침수흔적"));
        wms.deleteLyr();
        assertNull(layers.getLyrItm("침수흔적"));
        // The engine still knows the first layer as flood_wms, the name it was created under, so
        // that is the name that gets deleted.
        assertEquals("XDEDeleteLayer flood_wms 1", MapHarness.traceSince(mark).get(3));
        // Other layers survive the delete.
        assertNotNull(layers.getLyrItm("건물"));
    }
}
