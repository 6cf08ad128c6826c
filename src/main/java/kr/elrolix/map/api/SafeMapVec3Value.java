package kr.elrolix.map.api;

/**
 * @name : SafeMapVec3Value.java<br/>
 * @Description : 3차원 좌표값(위도, 경도, 고도값)의 구조체<br/>
 * 
 **/
public class  SafeMapVec3Value implements Cloneable {
    /**
     * Both coordinates start at -999, outside the valid range, so a new value reports isEmpty()
     * true until real coordinates are set. Altitude 0 plays no part in that check.
     */
    public SafeMapVec3Value()
    {
        _longitude = -999;
        _latitude = -999;
        _altitude = 0;
    }
    /**
     * @brief 객체 복사 연산자
     * @return 복사된 객체
     */
    @Override
    public  SafeMapVec3Value clone() throws CloneNotSupportedException {
        // All fields are primitive doubles, so the copy shares no state with this object.
        SafeMapVec3Value v3 = (SafeMapVec3Value) super.clone();
        v3._longitude = this._longitude;
        v3._latitude = this._latitude;
        v3._altitude = this._altitude;
        return v3;
    }

    public SafeMapVec3Value(SafeMapVec3Value v3)
    {
        _longitude = v3._longitude;
        _latitude = v3._latitude;
        _altitude = v3._altitude;
    }


    public SafeMapVec3Value(double lon, double lat, double alt)
    {
        _longitude = lon;
        _latitude = lat;
        _altitude = alt;
    }

    /**
     * @brief 경도값 조회
     * @return 경도값
     */
    public double getLongitude() { return _longitude; }
    /**
     * @brief 경도값 변경
     * @param [in] lon 경도값
     */
    public void setLongitude(double lon) { _longitude = lon; }
    /**
     * @brief 위도값 조회
     * @return 위도값
     */
    public double getLatitude() { return _latitude; }
    /**
     * @brief 위도값 변경
     * @param [in] lat 위도값
     */
    public void setLatitude(double lat) { _latitude = lat; }
    /**
     * @brief 고도값 조회
     * @return 고도값
     */
    public double getAltitude() { return _altitude; }
    /**
     * @brief 고도값 변경
     * @param [in] alt 고도값
     */
    public void setAltitude(double alt) { _altitude = alt; }
    /**
     * @brief 경위도값 유무 확인
     * @return 경도가 -180~180, 위도가 -90~90 범위를 벗어나면 true
     */
    public boolean isEmpty()
    {
        // The bounds are inclusive, so (180, 90) counts as set and (180.5, 37) counts as empty.
        // Altitude is never checked.
        if(this._longitude < -180 || this._longitude > 180 || this._latitude < -90 || this._latitude > 90)
            return true;
        return false;
    }

    private double _longitude;
    private double _latitude;
    private double _altitude;
}
