/*
 * Keeps one static layer-request listener, replaced only for "EGIS_XDWORLD"; any other map type
 * returns early and leaves the previous listener in place.
 */
package kr.elrolix.map.util;

public class RequestManager {
    public static onLayerListener mLayerListener;

    public static void setLayerListener(String mapType, onLayerListener layerListener) {
        switch (mapType) {
            case "EGIS_XDWORLD":
                break;
            default:
                return;
        }
        mLayerListener = layerListener;
    }

    public interface onLayerListener {
        void requestLayers(String mapType, boolean isVisible);
    }
}
