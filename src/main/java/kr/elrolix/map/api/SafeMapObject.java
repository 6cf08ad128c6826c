/*
 * Base map object carrying descriptive fields, a visibility flag and an engine object id.
 * createObject takes a fresh key from SafeMap3DAPI and marks the object created; deleteObject
 * removes it from the engine's USER_LAYER and the SafeMap3DAPI registry, also from the shared
 * SafeMapObjectCntanr unless containerTmp flagged it, then clears the id. setVisible, updateObject
 * and mvmnCenter reach the engine only while the object is created, finding it by id in the
 * SafeMap3DAPI registry.
 */
package kr.elrolix.map.api;

import com.evrevik.libvworld.XDWORLDAPI;
import com.evrevik.libvworld.map.GLView;

import java.sql.Date;
import java.util.ArrayList;

import kr.elrolix.map.constants.SafeMapConst;

public class SafeMapObject implements Cloneable {

	/**
	 * Key shared with the SafeMap3DAPI registry and the engine; null before createObject and after
	 * a successful deleteObject.
	 */
	String _objectId;

	private String _name;
	private String _description;
	private String _address;
	private String _adresDetail;
	private String _phoneNo;
	private String _link;
	private String _authr;
	private String _snippet;
	private String _thumbUrl;
	private boolean _visible = false;
	private Date _timeStamp;
	private SafeMapLookAt _lookAt;
	private SafeMapEstnData _estnData;
	private boolean _isCreated = false;
	/**
	 * Mirrors _visible; only setVisible writes it, through setVisibleTmp.
	 */
	boolean _isVisibleTmp;
	/**
	 * When true, deleteObject skips removal from the container, which is how the container marks
	 * deletions it started itself; createObject resets it to false.
	 */
	boolean _isContainerDel;

	/**
	 * New objects start visible although the field initializer says false; _objectId stays null
	 * until createObject.
	 */
	public SafeMapObject(){
		_isCreated = false;
		_visible = true;
		_isVisibleTmp = true;
		_isContainerDel = false;
	}

	@Override
	public SafeMapObject clone() throws CloneNotSupportedException {
		SafeMapObject obj = (SafeMapObject) super.clone();
		obj.setName(getName());
		obj.setDescription(getDescription());
		obj.setAddress(getAddress());
		obj.setAddressDetail(getAddressDetail());
		obj.setPhoneNo(getPhoneNo());
		obj.setLink(getLink());
		obj.setAuthr(getAuthr());
		obj.setSnippet(getSnippet());
		obj.setThumbUrl(getThumbUrl());
		obj.setVisible(getVisible());
		obj.setTimeStamp(getTimeStamp());
		obj.setLookAt(getLookAt());
		obj.setEstnData(getEstnData());
		obj.setObjectId(getObjectId());
		return obj;

	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		this._description = description;
	}

	public String getAddress() {
		return _address;
	}

	public void setAddress(String address) {
		this._address = address;
	}

	public String getAddressDetail() {
		return _adresDetail;
	}

	public void setAddressDetail(String adresDetail) {
		this._adresDetail = adresDetail;
	}

	public String getPhoneNo() {
		return _phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this._phoneNo = phoneNo;
	}

	public String getLink() {
		return _link;
	}

	public void setLink(String link) {
		this._link = link;
	}

	public String getAuthr() {
		return _authr;
	}

	public void setAuthr(String authr) {
		this._authr = authr;
	}

	public String getSnippet() {
		return _snippet;
	}

	public void setSnippet(String snippet) {
		this._snippet = snippet;
	}

	public String getThumbUrl() {
		return _thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this._thumbUrl = thumbUrl;
	}

	public boolean getVisible() {
		return _visible;
	}

	/**
	 * Both flags change at once; the engine is updated only when the object is created and the
	 * registry holds an object for _objectId.
	 */
	public void setVisible(boolean visible) {
		this._visible = visible;
		this.setVisibleTmp(visible);
		if (_isCreated  == false) return;
		SafeMapObject object = SafeMap3DAPI.getInstn().getXDObjectForKey(_objectId);
		if(object != null){
			if (object instanceof SafeMapPoint) {
			}
			else if (object instanceof SafeMapPolyline) {
			}
			else if (object instanceof SafeMapPolygon) {
			}
			XDWORLDAPI.XDESetObjectVisible(SafeMapConst.USER_LAYER, _objectId, visible);
		}
	}

	private void setVisibleTmp(boolean visible){
		this._isVisibleTmp = visible;
	}

	public Date getTimeStamp() {
		return _timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this._timeStamp = timeStamp;
	}

	public SafeMapLookAt getLookAt() {
		return _lookAt;
	}

	public void setLookAt(SafeMapLookAt lookAt) {
		this._lookAt = lookAt;
	}

	public SafeMapEstnData getEstnData() {
		return _estnData;
	}

	public void setEstnData(SafeMapEstnData estnData) {
		this._estnData = estnData;
	}

	public boolean isCreated(){
		return _isCreated;
	}

	/**
	 * Null clears the id; any other value replaces it.
	 */
	protected void setObjectId(String obj){
		if(_objectId != null) {
			_objectId = null;
		}
		if(obj != null){
			_objectId = obj;
		}
	}

	protected String getObjectId(){
		return _objectId;
	}

	/**
	 * Deletes and recreates the registered object for this id, which may be a different instance
	 * than this. containerTmp keeps it in the container across the delete, and createObject gives
	 * it a new key, so its id changes. Returns false when not created, not registered, or the
	 * engine delete fails.
	 */
	public boolean updateObject(){
		if (_isCreated == false) return false;
		SafeMapObject object = SafeMap3DAPI.getInstn().getXDObjectForKey(_objectId);
		if(object != null){
			object.containerTmp("EGIS_XDWORLD");
			boolean result = object.deleteObject();
			if(result == true){
				object.createObject();
				return true;
			}else return false;

		}
		return false;
	}

	/**
	 * Any other key leaves the flag as it was.
	 */
	void containerTmp(String key){
		if(key.equals("EGIS_XDWORLD")) {
			_isContainerDel = true;
		}
	}

	/**
	 * _isCreated goes false before removeAtKey, which finds this object by id and so skips a
	 * second deleteObject; the id is cleared last because both the registry and the container look
	 * the object up by it. A failed engine delete leaves every field unchanged.
	 */
	public boolean deleteObject() {
		if (_isCreated == false) return false;
		boolean result = XDWORLDAPI.XDEDeleteObject(SafeMapConst.USER_LAYER, _objectId);
		if (result == true) {			
			SafeMap3DAPI.getInstn().deleteXDObjectForKey(_objectId);		
			if(GLView.mTooltipEventListener != null && GLView.mTooltipEventListener.isShow("EGIS_XDWORLD")) GLView.mTooltipEventListener.onHide("EGIS_XDWORLD");
			this._isCreated = false;
			if(this._isContainerDel == false)
				SafeMap3DAPI.getInstn().getObjectCntanr().removeAtKey(_objectId);
			this.setObjectId(null);
			return true;
		}
		return false;
	}

	/*객체 중심으로 이동*/
	public void mvmnCenter(){
		// An object that has its own lookAt is not moved here.
		if (_isCreated == false || _lookAt != null) return;
		SafeMapObject object = SafeMap3DAPI.getInstn().getXDObjectForKey(_objectId);
		if(object != null){
			// Other subclasses keep this default value, and the camera moves only if isEmpty() is
			// false.
			SafeMapVec3Value vec3 = new SafeMapVec3Value();
			if (object instanceof SafeMapPoint) {
				vec3 = new SafeMapVec3Value(((SafeMapPoint) object).getCrdnt());
			}
			else if (object instanceof SafeMapPolyline) {
				vec3 = bndryCenter(((SafeMapPolyline) object).getCrdnts());
			}
			else if (object instanceof SafeMapPolygon) {
				vec3 = bndryCenter(((SafeMapPolygon) object).getCrdnts());
			}

			if (vec3.isEmpty() == false) {
				// Places the camera 1500 above the terrain height at the centre, keeping the
				// current tilt.
				vec3.setAltitude(XDWORLDAPI.XDEMapGetHeightMem(vec3.getLongitude(), vec3.getLatitude()) + 1500.0F);
				XDWORLDAPI.XDECamMove(vec3.getLongitude(), vec3.getLatitude(), vec3.getAltitude(), XDWORLDAPI.XDECamGetTilt());
			}
		}
	}

	/**
	 * Centre of the bounds of the coordinates: (126, 37) and (128, 38) give (127, 37.5).
	 */
	private static SafeMapVec3Value bndryCenter(ArrayList<SafeMapVec3Value> crdnts) {
		// Seeding from the first coordinate requires a non-empty list; get(0) on an empty one
		// throws IndexOutOfBoundsException. The returned altitude is always 0.
		double minLon = crdnts.get(0).getLongitude(), maxLon = minLon;
		double minLat = crdnts.get(0).getLatitude(), maxLat = minLat;
		for (SafeMapVec3Value crdnt : crdnts) {
			minLon = Math.min(minLon, crdnt.getLongitude());
			maxLon = Math.max(maxLon, crdnt.getLongitude());
			minLat = Math.min(minLat, crdnt.getLatitude());
			maxLat = Math.max(maxLat, crdnt.getLatitude());
		}
		return new SafeMapVec3Value((minLon + maxLon) / 2, (minLat + maxLat) / 2, 0.0);
	}

	/**
	 * Only the first call after construction or deletion succeeds; it takes a new key and clears
	 * _isContainerDel so later deletions leave the container again. Repeat calls return false,
	 * which the container uses to reject objects that are already created.
	 */
	public boolean createObject(){
		if(_isCreated == false){
			setObjectId(SafeMap3DAPI.getInstn().getObjectKey());
			_isCreated = true;
			_isContainerDel = false;
			return true;
		}
		return false;
	}
}
