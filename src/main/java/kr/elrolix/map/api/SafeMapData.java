package kr.elrolix.map.api;

/**
 * @brief 		데이터 유형, 이름, 값 정보
 */

public class SafeMapData implements Cloneable {
    /**
     * 데이터 유형
     */
    public enum DataTy
    {
        /**
         * 0
         */
        DATA_IMG(0),
        /**
         * 1
         */
        DATA_MOV(1),
        /**
         * 3
         */
        DATA_ETC(3);

        /**
         * This is an explicit code, not the ordinal. DATA_ETC has ordinal 2 but value 3, and no
         * constant has code 2.
         */
        private final int value;

        private DataTy(int value) {
            this.value = value;
        }
        public int value() {
            return value;
        }
    }
    private DataTy _type;
	private String _name;
	private String _value;
	
	
	/**
	 * @return 	복제된 객체 반환
	 * @brief 	객체를 복제해 반환
	 * @see		SafeMapData
	 */
	@Override
	public SafeMapData clone() throws CloneNotSupportedException{
		// super.clone already copies all three fields. They hold an enum constant and Strings, so
		// sharing them with the copy is harmless.
		SafeMapData shadow = (SafeMapData) super.clone();
		
		shadow._type = this._type;
		shadow._name = this._name;
		shadow._value = this._value;
		return shadow;
	}
	
	/**
	 * @return 	데이터 유형
	 * @brief	데이터의 타입 정보를 반환
	 * @see SafeMapData#DataTy
	 */
	public DataTy getDataTy() {
		return _type;
	}

	/**
	 * @param type 데이터 유형
	 * @see SafeMapData#DataTy
	 */
	public void setDataTy(DataTy type) {
		this._type = type;
	}
	
	/**
	 * @return 	데이터명
	 * @brief 	데이터 이름 
	 */
	public String getName() {
		return _name;
	}
	
	/**
	 * @param 	name 데이터명
	 * @brief 	데이터 이름 지정
	 */
	public void setName(String name) {
		this._name = name;
	}
	
	/**
	 * @return 	데이터 값
	 * @brief 	데이터 값 반환
	 */	
	public String getValue() {
		return _value;
	}
	
	/**
	 * @param 	value 데이터 값
	 * @return 	없음
	 * @brief 	데이터 값 지정
	 */	
	public void setValue(String value) {
		this._value = value;
	}
}
