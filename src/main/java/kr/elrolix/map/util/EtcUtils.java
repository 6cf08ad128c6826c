package kr.elrolix.map.util;

import android.content.Context;

public class EtcUtils {

    /**
     * dp to pixels by the display's density: 10 dp at density 2.0 gives 20 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
