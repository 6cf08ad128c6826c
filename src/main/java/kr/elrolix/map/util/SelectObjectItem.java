/*
 * Re-exposes SafeMapSelectObjectItm here; the constructor forwards map type, code and name.
 */
package kr.elrolix.map.util;

import kr.elrolix.map.api.SafeMapSelectObjectItm;

public class SelectObjectItem extends SafeMapSelectObjectItm {

    public SelectObjectItem(String map_type, String code, String name) {
        super(map_type, code, name);
    }
}
