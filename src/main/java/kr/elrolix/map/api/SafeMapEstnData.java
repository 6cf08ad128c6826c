package kr.elrolix.map.api;

import java.util.ArrayList;

/**
 * @brief 		데이터 리스트 정보
 */
public class SafeMapEstnData implements Cloneable {
    /**
     * May be null until setDataList is called. The list passed in is stored as is, not copied.
     */
    private ArrayList<SafeMapData> _datum;
	
    /**
     * @return 데이터 리스트
     * @see SafeMapData
     */
    public ArrayList<SafeMapData> getDataList() {
        return _datum;
    }

    /**
     * @param datum 데이터 리스트
     * @see SafeMapData
     */
    public void setDataList(ArrayList<SafeMapData> datum) {
		this._datum = datum;
	}
    
    /**
	 * @return 	복제된 객체 반환
	 * @brief 	객체를 복제해 반환
	 * @see		SafeMapEstnData
	 */
	@Override
	public SafeMapEstnData clone() throws CloneNotSupportedException {
		SafeMapEstnData shadow = (SafeMapEstnData) super.clone();
		// The clone shares the same list, so adding or removing items through either object is
		// seen by both.
		shadow._datum = this._datum;
		return shadow; 
	}
}
