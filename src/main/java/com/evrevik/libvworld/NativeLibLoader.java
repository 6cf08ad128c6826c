/*
 * Loads the native map engine once per process. It creates the MapLibConfig implementation named
 * by classPath through reflection, reads the library name, data path and API key from it, loads
 * the shared library, and passes the path and then the key to the engine through XDWORLDAPI.
 */
package com.evrevik.libvworld;

import android.util.Log;

import com.evrevik.libvworld.map.MapLibConfig;

/*
 *  네이티브 라이브러리 로드 클래스
 */
public class NativeLibLoader {
	private static final String tag = "XDWorldLoader";
	/**
	 * Set only after the library loads and the path and key are handed over; while it is false,
	 * each call repeats the whole sequence.
	 */
	public static boolean isLoaded = false;

	public static final String classPath = "com.evrevik.libvworld.map.MapLibConfigImpl";

	public static void loadLibrary() {
		if (!isLoaded) {
			MapLibConfig mapLibConfig = null;

			try {
				// A missing class or one that is not a MapLibConfig throws here and ends up
				// wrapped in the IllegalStateException below.
				Class<? extends MapLibConfig> factory = Class.forName(classPath)
						.asSubclass(MapLibConfig.class);

				if (factory == null) {
					Log.d(tag, "Please add XDWorldLoader implementation class : MapLibConfigImpl");
				}

				mapLibConfig = (MapLibConfig) factory.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}

			String name = null;
			String path = null;
			String key = null;

			name = mapLibConfig.getLibraryName();
			path = mapLibConfig.getPackageName();
			key = mapLibConfig.getMapApiKey();

			StringBuilder builder = new StringBuilder();
			builder.append("=====NativeLibLoader[s]====");
			builder.append("name : " + name + "\n");
			builder.append("path : " + path + "\n");
			builder.append("key : " + key + "\n");
			builder.append("=====NativeLibLoader[e]====");

			// All three values must be non-null and non-empty, and the library must load;
			// otherwise isLoaded stays false and the check below throws UnsatisfiedLinkError.
			if (name != null && !"".equals(name) && path != null && !"".equals(path) && key != null && !"".equals(key)) {
				try {
					System.loadLibrary(name);
					// These native calls only work after loadLibrary has succeeded, so their order
					// matters.
					XDWORLDAPI.XDESetDataPath(path);
					XDWORLDAPI.XDESetDataKey(key);
					isLoaded = true;
				} catch (UnsatisfiedLinkError e) {
					Log.d(tag, "Can't load" + mapLibConfig.getLibraryName()
							+ ".so file", e);
				}
			}

			if (!isLoaded) {
				throw new UnsatisfiedLinkError();
			}
		}
	}
}
