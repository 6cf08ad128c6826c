package kr.elrolix.map.api;

/**
 * @see     SafeMapLookAt 	
 * @brief 	카메라 Look 기본 정보(위치,방향,기울기) 	
 */
public class SafeMapLookAt implements Cloneable {
    /**
     * Never null. It starts as a new value and setCrdnt ignores null.
     */
    private SafeMapVec3Value _crdnt;
    private float _rtatValue;
    private float _tilt;
    
    public SafeMapLookAt() {
    	_crdnt = new SafeMapVec3Value();
    	_rtatValue = 0.0f;
    	// Defaults to tilt 89 and rotation 0 at a default coordinate.
    	_tilt = 89.0f;
    }

    /**
     * @return 복제된 객체 반환
     * @brief 객체를 복제해 반환
     * @see SafeMapLookAt
     */
    @Override
    public SafeMapLookAt clone() throws CloneNotSupportedException {
        SafeMapLookAt shadow = (SafeMapLookAt) super.clone();
        // The coordinate object is shared with the copy, so changing it through one changes the
        // other.
        shadow._crdnt = this._crdnt;
        shadow._rtatValue = this._rtatValue;
        shadow._tilt = this._tilt;
        return shadow;
    }
    
    /**
     * @return 지도의 위치 정보 반환
     * @see SafeMapVec3Value
     */
    public SafeMapVec3Value getCrdnt() {
        return _crdnt;
    }

    /**
     * @param crdnt 지도의 위치 정보
     * @see SafeMapVec3Value
     */
    public void setCrdnt(SafeMapVec3Value crdnt) {
        if (crdnt != null) {
            this._crdnt = crdnt;
        }
    }
    
    /**
     * @return 정북방향 각도 반환
     * @brief 정북방향 각도(0~360) / 회전각
     */
    public float getRtatValue() {
        return _rtatValue;
    }

    /**
     * @param rtatValue 정북방향 각도
     * @brief 정북방향 각도(0~360)
     */
    public void setRtatValue(float rtatValue) {
    	// Wraps once, only above 359. For example, 370 becomes 10.
    	if(rtatValue > 359) {
    		rtatValue = rtatValue - 360;
    	}
        this._rtatValue = rtatValue;
    }

    /**
     * @return 지도의 Tilt값 반환
     * @brief Tilt 값 최소 : 10, 최대 89
     */
    public float getTilt() {
        return _tilt;
    }

    /**
     * @param tilt 지도의 Tilt값 
     */
    public void setTilt(float tilt) {
    	// Clamps to the range 10 to 89: 5 becomes 10 and 95 becomes 89.
    	if(tilt > 89f) {
    		this._tilt = 89;
    	}else if(tilt < 10f) {
    		this._tilt = 10;
    	}else {
    		this._tilt = tilt;
    	}
    }
}
