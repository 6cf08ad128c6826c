/*
 * Checks the tooltip view on a loaded map whose camera is centred on a fixed coordinate, so that
 * coordinate shows at the middle of the GL surface. Tests show the tooltip at a coordinate or over
 * a point, move the map with TouchEvents, and read its position, its visibility and the static
 * listener's shown state. tearDown advances the main looper before closing, so that pending
 * tooltip callbacks run.
 */
package kr.elrolix.map.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.evrevik.libvworld.map.GLRenderer;
import com.evrevik.libvworld.map.GLView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TooltipTest {
    private static final double LON = 126.9780, LAT = 37.5665;

    private MapHarness map;
    private SafeMapTooltip tooltip;

    @Before
    public void setUp() throws Exception {
        map = new MapHarness().load();
        map.api.getCamera().setMapMvmn(LON, LAT, 1000, 60f);
        tooltip = new SafeMapTooltip(map.activity);
        tooltip.setTitleText("Seoul City Hall");
        tooltip.setDetailText("Sejong-daero 110");
    }

    @After
    public void tearDown() throws Exception {
        // lets the tooltip's follow timer run out, as 500 ms on a device would
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        map.close();
    }

    @Test
    public void tooltipStandsAboveItsCoordinateAndFollowsTheMap() {
        tooltip.showTooltipWithCrdnt(new SafeMapVec3Value(LON, LAT, 0));
        assertEquals(View.VISIBLE, tooltip.getVisibility());
        // The static tooltip listener on GLView must report the tooltip as shown.
        assertTrue(GLView.mTooltipEventListener.isShow("EGIS_XDWORLD"));
        assertEquals(GLRenderer._width / 2, tooltip.getX(), 1);
        float x = tooltip.getX();
        // The drag moves 50 px to the right in total, so the tooltip moves from x to x + 50 along
        // with the map.
        new TouchEvents(map.glView).drag(100, 100, 110, 100, 150, 100);
        assertEquals(x + 50, tooltip.getX(), 1);
    }

    @Test
    public void tooltipOverAPointHidesOnAnEmptyTap() {
        SafeMapPoint point = new SafeMapPoint();
        point.setCrdnt(new SafeMapVec3Value(LON, LAT, 0));
        map.api.getObjectCntanr().addObject(point);
        tooltip.showTooltipWithObject(point);
        assertSame(point, tooltip.getTargetObject());
        // Over a point, y is the screen centre minus the point's icon height, which places the
        // tooltip above the icon.
        assertEquals(GLRenderer._height / 2 - point.getIconHeight(), tooltip.getY(), 1);
        // A tap at (10, 10), away from the point, hides the tooltip.
        new TouchEvents(map.glView).tap(10, 10);
        assertNotEquals(View.VISIBLE, tooltip.getVisibility());
        assertFalse(GLView.mTooltipEventListener.isShow("EGIS_XDWORLD"));

        // the hide cleared the fields: no coordinate to show again, and a detail without a title
        assertFalse(tooltip.showTooltipWithCrdnt(null));
        tooltip.setDetailText("Sejong-daero 110");
        assertTrue(tooltip.showTooltipWithObject(point));
        assertEquals(View.VISIBLE, tooltip.getVisibility());
        // A polyline is refused as a target, even by a new tooltip.
        assertFalse(new SafeMapTooltip(map.activity).showTooltipWithObject(new SafeMapPolyline()));
    }

    @Test
    public void accessoryButtonCallsItsListener() {
        SafeMapTooltip[] clicked = new SafeMapTooltip[1];
        tooltip.setTooltipAccessoryClickEventListener(sender -> clicked[0] = sender);
        tooltip.setShowAccessory(true);
        tooltip.showTooltipWithCrdnt(new SafeMapVec3Value(LON, LAT, 0));
        // The list is the first child of the tooltip's first child. The accessory is found in the
        // list's first row by view id 3.
        ListView list = (ListView) ((android.view.ViewGroup) tooltip.getChildAt(0)).getChildAt(0);
        View row = list.getAdapter().getView(0, null, list);
        View accessory = row.findViewById(3);
        assertEquals(View.VISIBLE, accessory.getVisibility());
        // Clicking the accessory passes the tooltip itself to the listener.
        accessory.performClick();
        assertSame(tooltip, clicked[0]);
    }
}
