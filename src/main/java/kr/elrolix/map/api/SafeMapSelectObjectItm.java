package kr.elrolix.map.api;

public class SafeMapSelectObjectItm {
	private String _idenKey;
	private String _key;
	private String _lyrName;
	
	/**
	 * Constructor
	 * 
	 * @brief 생성자, 식별 키가 EGIS_XDWORLD이면 key와 레이어 이름을 할당
	 */
	protected SafeMapSelectObjectItm(String idenKey, String key, String layerName) {
		_idenKey = idenKey;
		// idenKey must be non-null. For any other identifier, key and layer name stay null.
		if (_idenKey.equals("EGIS_XDWORLD")) {
			_key = key;
			_lyrName = layerName;
		}
	}

	/**
	 * getKey
	 * 
	 * @brief key 반환
	 * @return String key
	 */
	public String getKey() {
		return _key;
	}

	/**
	 * getLyrName
	 * 
	 * @brief layers 반환
	 * @return String layers
	 */
	public String getLyrName() {
		return _lyrName;
	}
}
