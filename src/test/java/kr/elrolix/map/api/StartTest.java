/*
 * Covers starting the API. This includes copying bundled assets to app storage, loading the map
 * and its layer list, asking again after a failed layer request, applying view settings made
 * before load, refusing a key, and a few getters. Some tests capture System.out to check what is
 * printed and restore it in finally. The key test also changes static fields of MapLibConfigImpl
 * and NativeLibLoader by reflection and restores them, since every later test in the same JVM sees
 * those fields.
 */
package kr.elrolix.map.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.evrevik.libvworld.NativeLibLoader;
import com.evrevik.libvworld.XDWORLDAPI;
import com.evrevik.libvworld.map.MapLibConfigImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startCopiesTheAssetsAndLoadsTheMap() throws Exception {
        // Captures output during construction, so that an IOException printed while assets are
        // copied fails the test.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        MapHarness map;
        try {
            map = new MapHarness();
        } finally {
            System.setOut(stdout);
        }
        assertFalse(out.toString(), out.toString().contains("IOException"));
        // The font and data directories are siblings of the cache directory, found by replacing
        // "cache" in its path.
        String cache = map.activity.getCacheDir().getAbsolutePath();
        assertTrue(new File(cache.replace("cache", "font"), "Moebius_Bold_kor.ttf").isFile());
        assertTrue(new File(cache.replace("cache", "data"), "Icon/icon_default.png").isFile());
        assertTrue(new File(cache.replace("cache", "data"), "Hipparcos_Stars_Mag6x5044.tsv").isFile());
        assertTrue(new File(cache, "cache/hybrid").isDirectory());
        assertTrue(new File(map.api.getLocalStrge(), "BaseResourceIcon/basePin.png").isFile());

        int mark = MapHarness.trace().size();
        map.load();
        try {
            // Only lines since mark are searched, so the matches must come from load itself.
            List<String> trace = MapHarness.traceSince(mark);
            assertTrue(map.glView._isMapLoadingComplete);
            assertTrue(MapHarness.traced(trace, "XDEMapInitialize 127,37,2e+07,88"));
            assertEquals(3, map.api.getLyrList().getLyrs().size());
            assertTrue(MapHarness.traced(trace, "XDECreateLayer __USER__LAYER__ 9 1"));
        } finally {
            map.close();
        }
    }

    @Test
    public void failedLayerListIsAskedForOnceMore() throws Exception {
        // One-element arrays, so the handler lambda can change the counters.
        int[] failures = {2}, requests = {0};
        byte[] layers = Files.readAllBytes(new File(System.getProperty("safemap.stub.dir"), "layers.json").toPath());
        MapHarness map = new MapHarness();
        // Stops the usual service so this server can bind the same port.
        MapHarness.stopService();
        // A layer service that fails its first requests, then answers.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("safemap.stub.port")), 0);
        server.createContext("/", exchange -> {
            requests[0]++;
            // Post-decrement: with 2, the first two requests get 503 with no body, and any later
            // request gets the layer file.
            boolean fail = failures[0]-- > 0;
            exchange.sendResponseHeaders(fail ? 503 : 200, fail ? -1 : layers.length);
            exchange.getResponseBody().write(fail ? new byte[0] : layers);
            exchange.close();
        });
        server.start();
        try {
            // Both attempts fail, so the layer list stays null and the visibility getters return
            // false.
            map.load().close();
            assertEquals(2, requests[0]);
            SafeMapLyrList list = map.api.getLyrList();
            assertNull(list.getLyrs());
            assertFalse(list.getVisible("건물"));
            assertFalse(list.getBldgVisible());

            // With one failure the second request succeeds: two requests in total, and three
            // layers.
            failures[0] = 1;
            requests[0] = 0;
            SafeMap3DAPI restarted = new SafeMap3DAPI(map.activity);
            restarted.layerConfiguration(true);
            assertEquals(2, requests[0]);
            assertEquals(3, restarted.getLyrList().getLyrs().size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void storedModeImageAndBuildingTypeAreAppliedOnLoad() throws Exception {
        MapHarness map = new MapHarness();
        SafeMapView view = map.api.getMapView();
        // Settings made before load do not reach the engine yet: plane mode stays off until load.
        view.setMapMode(SafeMapView.SafeMapMode.SafeMap2DMode);
        view.setImageTy(SafeMapView.SafeMapImageTy.SafeMapBaseMap);
        view.setBldgTy(SafeMapView.SafeMapBldgTy.SafeMapWireFrame);
        // The building type can be switched back and forth. The last value, WireFrame, is the one
        // the simple-mode check after load expects.
        view.setBldgTy(SafeMapView.SafeMapBldgTy.SafeMapReal3D);
        assertEquals(SafeMapView.SafeMapBldgTy.SafeMapReal3D, view.getBldgTy());
        view.setBldgTy(SafeMapView.SafeMapBldgTy.SafeMapWireFrame);
        assertFalse(XDWORLDAPI.XDEGetPlaneMode());
        map.load();
        try {
            assertTrue(XDWORLDAPI.XDEGetPlaneMode());
            assertTrue(XDWORLDAPI.XDEGetImageMode());
            assertTrue(XDWORLDAPI.XDEGetSimpleMode());
        } finally {
            map.close();
        }
    }

    @Test
    public void refusedKeyLeavesTheEngineUnloadable() throws Exception {
        MapHarness map = new MapHarness();
        // With both keys null and isLoaded false, a refused key must leave getSvcKey null and make
        // loadLibrary throw.
        setKeys(null);
        NativeLibLoader.isLoaded = false;
        Field libraryName = MapLibConfigImpl.class.getDeclaredField("_libraryName");
        libraryName.setAccessible(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            map.api.setSvcKey("SOME_KEY");
            // The refusal is checked through the message printed to standard output.
            assertTrue(out.toString().contains("API키 인증 실패"));
            assertNull(map.api.getSvcKey());
            assertThrows(UnsatisfiedLinkError.class, NativeLibLoader::loadLibrary);

            // with a key, an engine that fails to load is not taken as loaded either
            MapLibConfigImpl.setSvcKey(MapHarness.KEY);
            // A library name that does not exist makes loading fail even with a valid key, and
            // isLoaded must stay false.
            libraryName.set(null, "NoSuchEngine");
            assertThrows(UnsatisfiedLinkError.class, NativeLibLoader::loadLibrary);
            assertFalse(NativeLibLoader.isLoaded);
        } finally {
            // Puts back the output stream, library name, key and loaded flag. They are static, so
            // later tests in the same JVM would see the changed values.
            System.setOut(stdout);
            libraryName.set(null, "XDWorld");
            MapLibConfigImpl.setSvcKey(MapHarness.KEY);
            NativeLibLoader.isLoaded = true;
        }
    }

    @Test
    public void fontSizeSportIconsStorageAndKey() throws Exception {
        MapHarness map = new MapHarness();
        int mark = MapHarness.trace().size();
        map.api.setFontSize(18);
        assertEquals(18, map.api.getFontSize());
        // The new size sends exactly one trace line.
        assertEquals(Arrays.asList("XDESetFontRatio 18"), MapHarness.traceSince(mark));
        assertEquals(Arrays.asList("BaseResourceIcon" + File.separator + "basePin.png"), map.api.getSportIconPath());
        // Local storage is userdata, a sibling of the cache directory.
        assertEquals(map.activity.getCacheDir().getParent() + File.separator + "userdata", map.api.getLocalStrge());
        assertEquals(MapHarness.KEY, map.api.getSvcKey());
    }

    /**
     * Sets both key fields of MapLibConfigImpl; a null value clears them.
     */
    private static void setKeys(String value) throws Exception {
        for (String name : new String[] {"_mapApiKey", "_dataApiKey"}) {
            Field field = MapLibConfigImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        }
    }
}
