/*
 * Keeps one process-wide compass listener for rotation and view insertion, stored only when the
 * map type is "EGIS_XDWORLD".
 */
package kr.elrolix.map.util;

import android.widget.RelativeLayout;

public class CompassManager {
    public static onEventListener mEventListener;

    public interface onEventListener {
        void onRotateCompass(String mapType, float direction);
        void onAddView(String mapType, RelativeLayout layout);
    }

    public static void setEventListener(String mapType, onEventListener eventListener) {
        // Switching on a null string would throw NullPointerException, so this guard returns
        // first.
        if (mapType == null || "".equals(mapType)) {
            return;
        }
        switch (mapType) {
            case "EGIS_XDWORLD"://xd world
                mEventListener = eventListener;
                break;
        }
    }
}
