/*
 * Starts the map API with a key from a system property and, if the API keeps no key, finishes at
 * once without showing a view. Otherwise it registers itself for touch events and for a
 * load-complete callback, then puts the map view on screen. When loading completes, showPlace runs
 * on the UI thread. There it prints the layers, moves the camera, adds a named point with a
 * tooltip and prints the camera's lookat and eye. Only after all of that does it set the shown
 * flag that isShown reports to pollers such as ExampleLauncher.
 */
package kr.elrolix.map.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import java.util.ArrayList;

import kr.elrolix.map.api.SafeMap3DAPI;
import kr.elrolix.map.api.SafeMapCamera;
import kr.elrolix.map.api.SafeMapLyrItm;
import kr.elrolix.map.api.SafeMapPoint;
import kr.elrolix.map.api.SafeMapSelectObjectItm;
import kr.elrolix.map.api.SafeMapTooltip;
import kr.elrolix.map.api.SafeMapVec2Value;
import kr.elrolix.map.api.SafeMapVec3Value;
import kr.elrolix.map.api.SafeMapView;

/**
 * What an app does to show the map: start the API, set its key (from the setting
 * safemap.example.key), put the map view on screen, and once the map has loaded add a point with a
 * tooltip and print what comes back.
 */
public class ExampleActivity extends Activity implements SafeMapView.onMapTouchEventListener {
    private SafeMap3DAPI api;
    private SafeMapTooltip tooltip;
    /**
     * Set only as the last step of showPlace and read by callers that poll isShown while the map
     * loads; volatile so such a poll sees the write.
     */
    private volatile boolean shown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = new SafeMap3DAPI(this);
        api.setSvcKey(System.getProperty("safemap.example.key", "EXAMPLE_KEY"));
        // A null key after setSvcKey means the API refused it. Finishing here leaves the activity
        // without content, and ExampleLauncher.run checks isFinishing to stop early.
        if (api.getSvcKey() == null) {
            System.out.println("example: the key was refused, so the map is not started");
            finish();
            return;
        }
        SafeMapView mapView = api.getMapView();
        mapView.setMapTouchEventListener(this);
        mapView.setMapLoadingCompleteListener(new SafeMapView.onMapLoadingComptEventListener() {
            @Override
            public void onMapLoadingComptEvent() {
                // showPlace builds and shows a tooltip view, so it is posted to the UI thread
                // instead of running on whatever thread delivers the load event.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPlace();
                    }
                });
            }
        });
        setContentView(mapView);
    }

    private void showPlace() {
        System.out.println("example: map loaded with these layers:");
        for (SafeMapLyrItm layer : api.getLyrList().getLyrs()) {
            System.out.println("  " + layer.getLyrName() + " (" + layer.getLyrTy() + ")"
                    + (layer.getLyrVisible() ? " shown" : " hidden"));
        }
        SafeMapCamera camera = api.getCamera();
        // Looks at the point's coordinates from 3000 m at a 60 degree tilt. By the geometry
        // CameraTest checks, the eye ends up about 3000·sin 60 ≈ 2598 m high and 3000·cos 60 =
        // 1500 m south of the lookat.
        camera.setMapMvmn(126.9780, 37.5665, 3000, 60f);

        SafeMapPoint point = new SafeMapPoint();
        point.setName("Seoul City Hall");
        point.setDsplyName(true);
        point.setCrdnt(new SafeMapVec3Value(126.9780, 37.5665, 0));
        api.getObjectCntanr().addObject(point);
        System.out.println("example: point added: " + point.isCreated());

        tooltip = new SafeMapTooltip(this);
        tooltip.setTitleText(point.getName());
        tooltip.setDetailText("126.9780, 37.5665");
        // Anchors the tooltip to the point added above; ExampleTest expects it to end up visible.
        tooltip.showTooltipWithObject(point);

        SafeMapVec3Value lookat = camera.getCameraLookat();
        SafeMapVec3Value eye = camera.getCameraLocation();
        System.out.println("example: camera looks at " + lookat.getLongitude() + ", " + lookat.getLatitude()
                + " from " + eye.getLongitude() + ", " + eye.getLatitude() + " at " + eye.getAltitude() + " m");
        shown = true;
    }

    public SafeMap3DAPI getApi() {
        return api;
    }

    public SafeMapTooltip getTooltip() {
        return tooltip;
    }

    /** Whether the map has loaded and the place is shown. */
    public boolean isShown() {
        return shown;
    }

    @Override
    public void onTapTouchEvent(SafeMapVec2Value scrnCrdnt, SafeMapVec3Value mapCrdnt) {
        System.out.println("example: tap at " + mapCrdnt.getLongitude() + ", " + mapCrdnt.getLatitude());
    }

    @Override
    public void onLongTouchEvent(SafeMapVec2Value scrnCrdnt, SafeMapVec3Value mapCrdnt) {
        System.out.println("example: long press at " + mapCrdnt.getLongitude() + ", " + mapCrdnt.getLatitude());
    }

    @Override
    public void onSelectedObjectEvent(SafeMapSelectObjectItm item) {
        System.out.println("example: selected " + item.getLyrName() + "#" + item.getKey());
    }

    @Override
    public void onSelectedObjectsEvent(ArrayList<SafeMapSelectObjectItm> items) {
        System.out.println("example: selected " + items.size() + " objects");
    }

    /**
     * The raw touch phases are required by the listener interface and ignored here.
     */
    @Override
    public void onTouchDownEvent(MotionEvent motionEvent) { }

    @Override
    public void onTouchMoveEvent(MotionEvent motionEvent) { }

    @Override
    public void onTouchUpEvent(MotionEvent motionEvent) { }

    @Override
    public void onTouchCancelEvent(MotionEvent motionEvent) { }
}
