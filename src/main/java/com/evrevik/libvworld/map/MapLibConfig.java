/*
 * Accessors for the library name, package name, and the map and data API keys.
 */
package com.evrevik.libvworld.map;

public interface MapLibConfig {
    String getLibraryName();

    String getPackageName();

    String getMapApiKey();

    String getDataApiKey();
}
