/*
 * Converts between map coordinates and screen points through the map engine, only when built with
 * the matching key; otherwise both conversions return null. Engine replies arrive as
 * comma-separated text and are parsed into vectors.
 */
package kr.elrolix.map.api;

import com.evrevik.libvworld.XDWORLDAPI;

public class SafeMapCrdntCnvr {
	private boolean _isKey = false;
	SafeMapCrdntCnvr(String idenKey){
		if(idenKey != null && !"".equals(idenKey))
		{
			if(idenKey.equals("EGIS_XDWORLD"))
			{
				_isKey = true;
			}
		}
	}

	public SafeMapVec2Value scrinPointFromMapCrdnt(SafeMapVec3Value crdnt)
	{
		if(_isKey)
		{
			// Altitude is passed through; a null reply falls through to return null.
			String screenPoint = XDWORLDAPI.XDELongLatToScreen(crdnt.getLongitude(), crdnt.getLatitude(), crdnt.getAltitude());
			if(screenPoint != null)
			{
				String[] subPoint = screenPoint.split(",");
				double x =  Double.parseDouble(subPoint[0]);
				double y =  Double.parseDouble(subPoint[1]);
				return new SafeMapVec2Value(x,y);
			}
		}
		return null;
	}
	
	public SafeMapVec3Value mapCrdntFromScrinPoint(SafeMapVec2Value point)
	{
		if(_isKey)
		{
			SafeMapVec3Value vec3 = new SafeMapVec3Value();
			// Casting truncates fractions, so a point at 12.9 queries pixel 12.
			String mapCrdnt = XDWORLDAPI.XDEScreenToLongLat((int)(point.getX()), (int)(point.getY()));
			if(mapCrdnt != null)
			{
				String[] subCrdnt = mapCrdnt.split(",");
				// Only longitude and latitude are parsed; altitude keeps its constructor default.
				vec3.setLongitude(Double.parseDouble(subCrdnt[0]));
				vec3.setLatitude(Double.parseDouble(subCrdnt[1]));
				
				return new SafeMapVec3Value(vec3);
			}
		}
		return null;
	}
}
