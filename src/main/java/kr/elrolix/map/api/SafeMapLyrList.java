/*
 * Loads the 3D layer catalogue from a fixed URL, parses its LIST array into SafeMapLyrItm records,
 * and keeps the drawable ones as name-keyed entries in _3dlyrInfo. requestLayerList drives the
 * flow: httpRequest fetches the text, the JSON is parsed into layerValue, layerConfiguration
 * rebuilds _3dlyrInfo, and RequestManager.mLayerListener is told whether it worked. The public
 * lookups and visibility switches read or change those entries. Every public member returns null,
 * false or 0, or does nothing, unless the instance was built with the key "EGIS_XDWORLD".
 */
package kr.elrolix.map.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import kr.elrolix.map.constants.SafeMapConst;
import kr.elrolix.map.util.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeMapLyrList {

	/**
	 * Pairs a layer name with its item; the name is read once when the entry is added, so a later
	 * rename of the item does not change its key.
	 */
	private class LyrInfo {
		String _key;
		SafeMapLyrItm _value;
		public LyrInfo(String key, SafeMapLyrItm value) {
			this._key = key;
			this._value = value;
		}
	}

	/**
	 * Set only when the constructor gets "EGIS_XDWORLD"; while false, public getters answer null,
	 * false or 0 and setters do nothing.
	 */
	private boolean _isKey = false;
	/**
	 * Read once from the SafeMap3DAPI singleton at construction, so later changes there are not
	 * seen here.
	 */
	private int _overlayCnt;
	/**
	 * Ordered entries whose names may repeat; null until the first layerConfiguration or addLayer.
	 */
	private ArrayList<LyrInfo> _3dlyrInfo;
	/**
	 * Holds the connection from the latest attempt in httpRequest and is overwritten on each
	 * retry.
	 */
	private HttpURLConnection mConnection;

	/**
	 * Any key other than "EGIS_XDWORLD", including null, leaves this list disabled for its
	 * lifetime.
	 */
	SafeMapLyrList(String idenKey,SafeMap3DAPI api)
	{
		if(idenKey != null){
			if(idenKey.equals("EGIS_XDWORLD")){
				_isKey = true;
				_overlayCnt = SafeMap3DAPI.getInstn().getOverlayCnt();
			}
		}
	}
	public int getOverlayCnt(){
		if(_isKey == true)
			return _overlayCnt;
		else
			return 0;
	}

	/**
	 * Builds a new list of the stored items in entry order, so adding to or removing from it
	 * leaves _3dlyrInfo alone, though the items are the same objects.
	 */
	public ArrayList<SafeMapLyrItm> getLyrs(){
		if(_isKey == false) return null;
		if(_3dlyrInfo != null){
			ArrayList<SafeMapLyrItm> _3dLayers = new ArrayList<SafeMapLyrItm>();
			for(LyrInfo xdlayer : _3dlyrInfo){
				_3dLayers.add(xdlayer._value);
			}
			return _3dLayers;
		}
		return null;
	}

	/**
	 * A missing layer and a hidden layer both give false.
	 */
	public boolean getVisible(String lyrNm){
		if(_isKey == false ) return false;
		SafeMapLyrItm layer = getLyrItm(lyrNm);
		if(layer != null)
			return layer.getLyrVisible();
		else
			return false;
	}

	public void setVisible(boolean visible,String lyrNm){
		if(_isKey == false ) return;
		SafeMapLyrItm layer = getLyrItm(lyrNm);
		if(layer != null)
			layer.setLyrVisible(visible);
	}

	/**
	 * A null name never matches and gives null.
	 */
	public SafeMapLyrItm getLyrItm(String lyrNm){
		if(_isKey == false ) return null;
		SafeMapLyrItm lyrValue = null;
		if(_3dlyrInfo == null) return null;
		for(LyrInfo layer : _3dlyrInfo){
			// If several entries match, the last one wins.
			if(lyrNm != null && lyrNm.equals(layer._key)) {
				lyrValue = layer._value;
			}
		}
		return lyrValue;
	}

	/**
	 * True if any entry with this exact name has building type; entries with other names are never
	 * checked for type.
	 */
	public boolean isBldgTy(String lyrNm){
		if(_isKey == false) return false;
		if(_3dlyrInfo != null){
			for(LyrInfo layerinfo : _3dlyrInfo){
				SafeMapLyrItm layer = null;
				if(lyrNm != null && lyrNm.equals(layerinfo._key)){
					layer = layerinfo._value;
					if(layer.getLyrTy() == SafeMapLyrItm.SafeMapLyrTy.SafeMapLyrBUILDING) return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Reports the visibility of the first building-type entry only; later building layers are not
	 * consulted, and having none gives false.
	 */
	public boolean getBldgVisible(){
		if(_isKey == false || _3dlyrInfo == null) return false;
		for(LyrInfo key : _3dlyrInfo){
			SafeMapLyrItm layer = key._value;
			if(layer.getLyrTy() == SafeMapLyrItm.SafeMapLyrTy.SafeMapLyrBUILDING){
				return layer.getLyrVisible();
			}
		}
		return false;
	}

	/**
	 * Unlike getBldgVisible, this changes every building-type entry.
	 */
	public void setBldgVisible(boolean visible){
		if(_isKey == false) return;
		if(_3dlyrInfo != null){
			for(LyrInfo key : _3dlyrInfo){
				SafeMapLyrItm layer = key._value;
				if(layer.getLyrTy() == SafeMapLyrItm.SafeMapLyrTy.SafeMapLyrBUILDING) layer.setLyrVisible(visible);
			}
		}
	}

	/*모든 레이어의 3DObject 정보 삭제*/
	public void clearMory(){
		if(_isKey == false) return;
		if(_3dlyrInfo != null){
			for(LyrInfo key : _3dlyrInfo){
				SafeMapLyrItm layer = key._value;
				layer.clearMory();
			}
		}
	}

	/*모든 레이어 visible=false*/
	public void visibleAllOff(){
		if(_isKey == false) return;
		if(_3dlyrInfo != null){
			for(LyrInfo key : _3dlyrInfo){
				SafeMapLyrItm layer = key._value;
				layer.setLyrVisible(false);
			}
		}
	}

	/**
	 * Returns the body as UTF-8 text with each line ending in "\n"; a non-200 response, a
	 * malformed URL or an I/O error returns the empty string, which requestLayerList treats as
	 * failure.
	 */
	private String httpRequest(String strUrl) {
		String result = "";
		String str;
		int cnt = 0;
		try {
			// Only a SocketTimeoutException loops back; every other path returns. cnt counts
			// timeouts, so the third one returns "" and at most three attempts are made.
			while(true){
				try {
					URL url = new URL(strUrl);
					mConnection = (HttpURLConnection) url.openConnection();
					// Connecting may wait up to 5000 ms and each read up to 4000 ms before a
					// SocketTimeoutException.
					mConnection.setConnectTimeout(5000);
					mConnection.setReadTimeout(4000);
					mConnection.setUseCaches(false);
					mConnection.connect();

					if (mConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = mConnection.getInputStream();
						InputStreamReader in = new InputStreamReader(is, "utf-8");
						BufferedReader br = new BufferedReader(in, 1024);
						StringBuilder builder = new StringBuilder(); // 문자열을 담기 위한 객체
						while ((str = br.readLine()) != null) { // 한줄씩 읽어옴
							builder.append(str + "\n"); // 읽어온 문자열 넣기
						}
						br.close();

						result = builder.toString(); // 전송결과를 문자열로 받음
					}
					// On a non-200 response no body is read and result stays "".
					mConnection.disconnect();
					return result;
				} catch (MalformedURLException me) {
					System.out.println("request Layerlist MalformedURLException");
					return result;
				} catch (SocketTimeoutException se) {
					// 타임아웃은 최대 3회까지 재시도
					System.out.println("request Layerlist SocketTimeoutException");
					cnt ++;
					if(cnt >= 3)
						return result;
				} catch (IOException ie) {
					System.out.println("request Layerlist IOException");
					return result;
				} catch (Exception e) {
					System.out.println("request Layerlist Exception");
					return result;
				}
			}	
		} catch (Exception e) {
			System.out.println("request layerlist is Exception");
			return result;
		}	
	}

	/**
	 * Parse target for requestLayerList, cleared before each parse and handed to
	 * layerConfiguration.
	 */
	private ArrayList<SafeMapLyrItm> layerValue = new ArrayList<SafeMapLyrItm>();

	void requestLayerList(){
		// Locks on the class object, so requests from all instances run one at a time, network
		// wait included.
		synchronized (SafeMapLyrList.class) {
			String request = httpRequest(SafeMapConst.LAYER_REQUEST_URL);
			if(request == null || request.length() == 0){
				if(RequestManager.mLayerListener != null) RequestManager.mLayerListener.requestLayers("EGIS_XDWORLD", false);
				return;
			}
			JSONObject jObject = null;
			try {
				jObject = new JSONObject(request);
				// org.json throws JSONException when "LIST" or any field read below is absent or
				// of the wrong type; the catch then reports failure, _3dlyrInfo keeps its old
				// entries, and layerValue holds only the items parsed before the error.
				JSONArray layerList = jObject.getJSONArray("LIST");

				layerValue.clear();

				for(int i = 0 ; i < layerList.length() ; i++){
					JSONObject obj = layerList.getJSONObject(i);
					if(obj != null){
						SafeMapLyrItm item = new SafeMapLyrItm();

						item.LAENAM = obj.getString(SafeMapConst.XWLayer_RealName);
						item.LAKNAM = obj.getString(SafeMapConst.XWLayer_Name);
						item.LUSCDE = obj.getString(SafeMapConst.XWLayer_Type);
						item.ONFCHK = obj.getString(SafeMapConst.XWLayer_Display);
						item.DFTCHK= obj.getString(SafeMapConst.XWLayer_Visible);

						// Each entry must carry the children array, even if empty, because
						// getJSONArray throws when the key is absent; an empty array stores
						// SUBLIST as null. Children are read one level deep and their own children
						// are ignored.
						if(obj.getJSONArray(SafeMapConst.XWLayer_Children) != null && obj.getJSONArray(SafeMapConst.XWLayer_Children).length() > 0){
							ArrayList<SafeMapLyrItm> subList = new ArrayList<SafeMapLyrItm>();
							JSONArray subArray = obj.getJSONArray(SafeMapConst.XWLayer_Children);
							for( int j = 0 ; j < subArray.length() ; j++){
								JSONObject subObj = subArray.getJSONObject(j);
								if(subObj != null){
									SafeMapLyrItm subitem = new SafeMapLyrItm();
									subitem.LAENAM = subObj.getString(SafeMapConst.XWLayer_RealName);
									subitem.LAKNAM = subObj.getString(SafeMapConst.XWLayer_Name);
									subitem.LUSCDE = subObj.getString(SafeMapConst.XWLayer_Type);
									subitem.ONFCHK = subObj.getString(SafeMapConst.XWLayer_Display);
									subitem.DFTCHK= subObj.getString(SafeMapConst.XWLayer_Visible);
									subList.add(subitem);
								}
							}
							item.SUBLIST = subList;
						}else{
							item.SUBLIST = null;
						}
						layerValue.add(item);
					}
				}
				// layerConfiguration runs only when a listener is registered, so without one
				// _3dlyrInfo is not rebuilt from the new data.
				if(RequestManager.mLayerListener != null) {
					if (layerConfiguration(layerValue)){
						RequestManager.mLayerListener.requestLayers("EGIS_XDWORLD", true);
					}else{
						RequestManager.mLayerListener.requestLayers("EGIS_XDWORLD", false);
					}
				}
			} catch (JSONException je) {
				System.out.println("layerlist is JSONException");
				if(RequestManager.mLayerListener != null) RequestManager.mLayerListener.requestLayers("EGIS_XDWORLD", false);
			}
		}
	}

	/**
	 * Replaces _3dlyrInfo with a new list before looking at the input, so old entries are dropped
	 * even when it returns false, which happens only for a null list. Items whose LUSCDE matches
	 * the WMS, Plane or Dem type are skipped, as is any built item whose getLyrTy is Earth; the
	 * rest are created if needed and keyed by getLyrName.
	 */
	private boolean layerConfiguration(ArrayList<SafeMapLyrItm> layerValue)
	{
		_3dlyrInfo = new ArrayList<LyrInfo>();

		if(layerValue != null){
			for(SafeMapLyrItm layerinfo : layerValue){
				// Items with a null LAENAM are skipped before their type is read.
				String value = layerinfo.LAENAM;
				if(value != null){
					SafeMapLyrItm xdlayer = null;

					if( !layerinfo.LUSCDE.equals(SafeMapConst.XWLayer_TypeWMS) && !layerinfo.LUSCDE.equals(SafeMapConst.XWLayer_TypePlane)  && !layerinfo.LUSCDE.equals(SafeMapConst.XWLayer_TypeDem))
					{
						xdlayer = new SafeMapLyrItm(layerinfo);
					}
					if(xdlayer != null){
						if(xdlayer.getLyrTy() == SafeMapLyrItm.SafeMapLyrTy.SafeMapLyrEarth) continue;
						if(xdlayer.isCreateLyr() == false)
							xdlayer.createLyr();
						LyrInfo _3dlayer = new LyrInfo(xdlayer.getLyrName(), xdlayer);
						_3dlyrInfo.add(_3dlayer);
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Calls setLyrVisible with each layer's own current value, re-applying the stored visibility
	 * without changing it; with isSort true each layer's children are also sorted. Unlike the
	 * public methods, this is not gated by _isKey.
	 */
	void applyLayerVisible(boolean isSort)
	{
		if(_3dlyrInfo != null){
			for(LyrInfo key : _3dlyrInfo){
				SafeMapLyrItm layer = key._value;
				layer.setLyrVisible(layer.getLyrVisible());
				if(isSort)
					layer.childLayerListSort();
			}
		}
	}

	/**
	 * Removes every entry with that name; a null or unknown name does nothing.
	 */
	void deleteLayer(String lyrNm)
	{
		if(_3dlyrInfo != null){
			if(lyrNm != null){
				for(int i=0; i<_3dlyrInfo.size(); i++){
					if(lyrNm.equals(_3dlyrInfo.get(i)._key)){
						// The next entry moves into this index, so it is checked next.
						_3dlyrInfo.remove(i--);
					}
				}
			}
		}
	}

	/**
	 * Creates the list on first use and appends without checking for a repeated name, so getLyrItm
	 * then returns this latest entry for that name.
	 */
	void addLayer(SafeMapLyrItm item)
	{
		if(_3dlyrInfo == null && item != null)
			_3dlyrInfo = new ArrayList<SafeMapLyrList.LyrInfo>();
		LyrInfo layerinfo = new LyrInfo(item.getLyrName(),item);
		_3dlyrInfo.add(layerinfo);
	}
}
