/*
 * Covers two services: cutting hybrid map tiles out of a saved capture image, and sending an
 * access report. Each test builds a harness only for its setup and neither loads nor closes it.
 */
package kr.elrolix.map.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrevik.libvworld.XDWORLDAPI;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import kr.elrolix.map.util.Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void hybridTilesAreCutFromTheSavedCapture() throws Exception {
        new MapHarness();
        // Puts a PNG at the capture path that the tiles are expected to be cut from.
        File capture = new File("/mnt/sdcard/map.png");
        capture.getParentFile().mkdirs();
        try (InputStream png = getClass().getClassLoader().getResourceAsStream("kr/elrolix/map/drawable/map_icon_navi.png")) {
            Files.copy(png, capture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        int level = 15;
        // Tile size in degrees at level 15: 36 / 2^15 ≈ 0.0010986.
        double size = 36.0 / (1 << level);
        // a block of two tiles across and one down
        double lon0 = (Math.floor((126.978 + 180) / size) + 0.5) * size - 180;
        double lat0 = (Math.floor((37.5665 + 90) / size) + 0.5) * size - 90;
        // The second corner is one tile east and the third is a quarter tile north, so the block
        // covers two tiles in a single row.
        XDWORLDAPI.creaetHybridImage(new double[] {lon0, lat0, lon0 + size, lat0, lon0 + size, lat0 + size / 4}, level);

        // Files are named latitudeIndex_longitudeIndex.png, under a directory for the level and
        // the latitude index. Exactly two such files must exist.
        int tileLon = (int) Math.floor((lon0 + 180) / size), tileLat = (int) Math.floor((lat0 + 90) / size);
        File row = new File(XDWORLDAPI.XDEGetDataPath() + "/cache/hybrid/hybrid_boundary/15/" + tileLat);
        assertEquals(2, row.list().length);
        assertTrue(new File(row, tileLat + "_" + tileLon + ".png").isFile());
        assertTrue(new File(row, tileLat + "_" + (tileLon + 1) + ".png").isFile());
    }

    @Test
    public void accessReportReachesTheStatisticsService() throws Exception {
        new MapHarness();
        Statistics.onAccessStatistics("REPORT_KEY");
        // The test idles until the service has counted this key exactly once.
        MapHarness.idleUntil(() -> MapHarness.service().reports().getOrDefault("REPORT_KEY", 0) == 1);
    }
}
