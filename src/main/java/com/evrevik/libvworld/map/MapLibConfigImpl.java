/*
 * Holds the library name, package name and two service keys in static fields, so every instance
 * reads the same values. The static setters fill these fields and ignore null or empty input;
 * until a setter runs, the matching getter returns null.
 */
package com.evrevik.libvworld.map;

public class MapLibConfigImpl implements MapLibConfig{
	
	private static String 	_libraryName 	= "XDWorld";
	private static String 	_packageName 	= null;
	private static String 	_mapApiKey 		= null;
	private static String 	_dataApiKey 	= null;

	@Override
	public String getLibraryName() {
		return _libraryName;
	}
	

	@Override
	public String getPackageName() {
		if (_packageName != null)
			return _packageName;
		return null;
	}
	

	@Override
	public String getMapApiKey() {
		if (_mapApiKey != null)
			return _mapApiKey;
		return null;
	}
	

	@Override
	public String getDataApiKey() {
		if (_dataApiKey != null)
			return _dataApiKey;
		return null;
	}
	
	public static void setRootPackageName(String rootPackageName) {
		if(rootPackageName != null && !"".equals(rootPackageName))
			_packageName = rootPackageName;
	}
	
	/**
	 * A non-empty key sets both keys together; an empty string leaves any earlier values
	 * unchanged.
	 */
	public static void setSvcKey(String dataApiKey) {
		if(dataApiKey != null && !"".equals(dataApiKey)) {
			_mapApiKey		= "YOUR_MAP_API_KEY";
			_dataApiKey 	= dataApiKey;
		}
	}

}
