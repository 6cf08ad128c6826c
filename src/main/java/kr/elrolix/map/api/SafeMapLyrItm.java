/*
 * Models one map layer node, either built from a parsed layer tree (the upper-case fields) or
 * configured by hand as a WMS layer, and issues the XDWORLDAPI calls that create, show, hide and
 * delete it. The copy constructor turns a parsed node into a service layer: setLyrInfo maps its
 * type code and name to a layer type, then recursively wraps, creates and sorts its children.
 * Visibility changes pass through setVisibleTmp, which toggles created layers, creates or deletes
 * WMS layers, and then recurses into children. Service layers ignore the name, URL, port and level
 * setters and report zero or null for those settings.
 */
package kr.elrolix.map.api;

import android.util.Log;

import com.evrevik.libvworld.XDWORLDAPI;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import kr.elrolix.map.constants.SafeMapConst;

public class SafeMapLyrItm {
	/**
	 * Each constant carries an int code returned by value(); as declared, each code equals the
	 * constant's ordinal.
	 */
	public enum SafeMapLyrTy {
		SafeMapLyrNONE (0),
		SafeMapLyrBUILDING (1),
		SafeMapLyrHYBRID (2),
		SafeMapLyrPOI (3),
		SafeMapLyrWMS (4),
		SafeMapLyrEarth (5);

		private final int value;

		private SafeMapLyrTy(int value) {
			this.value = value;
		}
		
		public int value() {
			return this.value;
		}
	}

	/*	Layer node Parse  */
	//LAKNAM - show name
	//LAENAM - real name
	//LUSCDE - name Type
	//DFTCHK - visble flag default value
	//ONFCHK - display flag  else value
	//SUBLIST - sublayer list
	String LAKNAM;
	String LAENAM;
	String LUSCDE;
	String DFTCHK;
	String ONFCHK;
	ArrayList<SafeMapLyrItm> SUBLIST;	/*	Layer Variable */
	/**
	 * _realLyrNm is the name given to every native layer call, while _lyrNm is the display name
	 * used for sorting and passed to deleteLayer on the layer list.
	 */
	private String _realLyrNm;
	private String _lyrNm;
	private SafeMapLyrTy _lyrTy;
	private ArrayList<SafeMapLyrItm> _childLyrs;
	private boolean _visible;
	private boolean _isCreateLyr;
	private boolean _isDisplay;
	private boolean _isInitVisible;
	/**
	 * True only for instances built by the copy constructor from a non-null node.
	 */
	private boolean _isServiceLyr;
	private String _url;
	private int _port;
	private int _maxLv;
	private int _minLv;
	private String _homeDrctry;
	private String _style;
	private String _domn;
	/* Layer Getter */
	private final String XWLayer_Name() {
		return LAKNAM;	}
	private final String XWLayer_RealName() {
		return LAENAM;	}
	private final String XWLayer_Type() {
		return LUSCDE;	}
	private final String XWLayer_Display() {
		return ONFCHK;	}
	private final String XWLayer_InitVisible() {
		return DFTCHK;	}
	private final ArrayList<SafeMapLyrItm> XWLayer_Children() {
		return SUBLIST;	}		

	/**
	 * A hand-configured layer starts as type NONE with port 80 and levels 1 to 15; createWMSLyr
	 * later switches it to WMS.
	 */
	public SafeMapLyrItm() {
		_isCreateLyr = false;
		_isServiceLyr = false;
		_lyrTy = SafeMapLyrTy.SafeMapLyrNONE;
		_port = 80;
		_minLv = 1;
		_maxLv = 15;
	}
	
	/**
	 * _lyrTy is assigned only by setLyrInfo, so a null node, or a node whose type code is missing
	 * or unmatched, leaves a null type, and createLyr then creates nothing for it.
	 */
	SafeMapLyrItm(SafeMapLyrItm lyrinfo) {
		if(lyrinfo == null)
			return;
		_isCreateLyr = false;
		_isServiceLyr = true;
		_url = SafeMapConst.LAYER_URL;
		_port = SafeMapConst.LAYER_PORT;
		_minLv = 1;
		_maxLv = 15;
		// The result is ignored: a false return only stops the remaining fields from being filled.
		if ( setLyrInfo(lyrinfo) == false )
			return;
	}

	/**
	 * Returns false when the real name is missing, the type is the plane type, or a common-type
	 * name contains neither "hybrid_" nor "poi_". For example, a common-type node named
	 * "Hybrid_Road" lowercases to contain "hybrid_" and becomes HYBRID.
	 */
	private boolean setLyrInfo(SafeMapLyrItm lyrinfo) {
		Object value = lyrinfo.XWLayer_RealName();
		if ( value == null )
			return false;
		this._realLyrNm = (String)value;

		value = lyrinfo.XWLayer_Type();
		if ( value != null) {
			if ( ((String)value).equals(SafeMapConst.XWLayer_TypeBuilding) == true ) {
				this._lyrTy = SafeMapLyrTy.SafeMapLyrBUILDING;
			} else if( ((String)value).equals(SafeMapConst.XWLayer_TypeEarth) == true ) {
				this._lyrTy = SafeMapLyrTy.SafeMapLyrEarth;
			} else if( ((String)value).equals(SafeMapConst.XWLayer_TypePlane) == true ) {
				return false;
			} else if( ((String)value).equals(SafeMapConst.XWlayer_TypeCommon) == true ) {
				if ( this._realLyrNm.toLowerCase(Locale.getDefault()).contains("hybrid_") == true ) {
					this._lyrTy = SafeMapLyrTy.SafeMapLyrHYBRID;
				} else if ( this._realLyrNm.toLowerCase(Locale.getDefault()).contains("poi_") == true ) {
					this._lyrTy = SafeMapLyrTy.SafeMapLyrPOI;
				} else {
					return false;
				}
			}
		}
		value = lyrinfo.XWLayer_Name();
		if ( value != null)
			this._lyrNm = (String)value;
		
		// This first aliases the source list; when the node has children it is replaced below by
		// sorted wrappers, and an empty child list ends up null because sortChildLyr returns null.
		value = lyrinfo.XWLayer_Children();
		if ( value != null)
			this._childLyrs = (ArrayList<SafeMapLyrItm>)value;
		
		value = lyrinfo.XWLayer_InitVisible();
		if ( value != null) {
			// Only an exact "Y" counts; any other value, including "y", gives false, and _visible
			// follows only when DFTCHK is present.
			this._isInitVisible = ((String)value).equals("Y");
			this._visible = this._isInitVisible;
		}
		
		value = lyrinfo.XWLayer_Display();
		if ( value != null) {
			this._isDisplay = ((String)value).equals("Y");
		}
		
		value = lyrinfo.XWLayer_Children();
		if ( value == null )
			return true;
		
		ArrayList<SafeMapLyrItm> array = new ArrayList<SafeMapLyrItm>();
		Iterator<SafeMapLyrItm> it = ((ArrayList<SafeMapLyrItm>)value).iterator();
		while(it.hasNext()) {
			SafeMapLyrItm childinfo = it.next();
			// Each child goes through this same constructor, so the whole subtree is built
			// depth-first, and each child's own DFTCHK is then overridden by the parent's
			// visibility.
			SafeMapLyrItm xdlayer = new SafeMapLyrItm(childinfo);
			xdlayer.setVisibleOnlyProperty(this._visible);
			if ( xdlayer != null ) {
				if ( xdlayer.isCreateLyr() == false ) {
					xdlayer.createLyr();
				}
				array.add(xdlayer);
			}
		}
		_childLyrs = sortChildLyr(array);
		return true;
	}

	boolean isCreateLyr() { return _isCreateLyr; }
	
	boolean isDisplay() { return _isDisplay; }
	
	/**
	 * Returns a new list sorted by display name with the default-locale Collator, or null for a
	 * null or empty input. A child without a display name sorts as an empty name.
	 */
	private ArrayList<SafeMapLyrItm> sortChildLyr(ArrayList<SafeMapLyrItm> array) {
		if ( array != null && array.size() > 0 ) {
			ArrayList<SafeMapLyrItm> dict = new ArrayList<SafeMapLyrItm>();
			for(int i=0;i<array.size();i++) {
				SafeMapLyrItm layer = array.get(i);
				dict.add(layer);
			}
			Collections.sort(dict, mComparator);
			return dict;
		}
		return null;
	}
	
	/**
	 * The Collator is taken once, from the default locale, when the class loads.
	 */
	private static final Comparator<SafeMapLyrItm> mComparator = new Comparator<SafeMapLyrItm>() {
		private final Collator collator = Collator.getInstance();

		public int compare(SafeMapLyrItm lhs, SafeMapLyrItm rhs) {
			return collator.compare( lhs._lyrNm != null ? lhs._lyrNm : "", rhs._lyrNm != null ? rhs._lyrNm : "");
		}
	};

	/**
	 * Runs once per _isCreateLyr. Building, POI and hybrid layers force port 8080 before the
	 * native call; any other type, including Earth, WMS and a null type, creates nothing and
	 * leaves the flag false.
	 */
	void createLyr() {
		if ( _isCreateLyr == false ) {
			if (this._lyrTy == SafeMapLyrTy.SafeMapLyrBUILDING) {
				this._port = 8080;
				XDWORLDAPI.XDECreateLayer(this._realLyrNm, SafeMapConst.ELT_REAL3D, SafeMapConst.LAYER_REAL3D, this._url, this._port, 0, this._minLv, this._maxLv, true, true, false);
				_isCreateLyr = true;
			} else if ( this._lyrTy == SafeMapLyrTy.SafeMapLyrPOI ) {
				this._port = 8080;
				XDWORLDAPI.XDECreateLayer(this._realLyrNm, SafeMapConst.ELT_3DPOINT, SafeMapConst.LAYER_POI, this._url, this._port, 0, this._minLv, this._maxLv, false, true, true);
				_isCreateLyr = true;
			} else if ( this._lyrTy == SafeMapLyrTy.SafeMapLyrHYBRID ) {
				this._port = 8080;
				XDWORLDAPI.XDECreateLayer(this._realLyrNm, SafeMapConst.ELT_PNG_IMAGE, SafeMapConst.LAYER_HYBRID, this._url, this._port, 0, this._minLv, this._maxLv, false, true, false);
				_isCreateLyr = true;
			}
		}
	}

	/* property */
	public String getLyrName() {
		return _lyrNm;	}
	/* 변경시 새 이름으로 Layer Add -> 이전 이름 Layer Delete */
	public void setLyrName(String lyrNm) {
		if ( _isServiceLyr )
			return;
		if ( lyrNm != null && lyrNm.equals("") == false ) {
			String str = null;
			if ( _lyrNm != null ) {
				if (lyrNm.equals(_lyrNm))
					return;
				str = _lyrNm;
			}
			_lyrNm = lyrNm;
			if( _isCreateLyr == true ) {
				SafeMap3DAPI.getInstn().getLyrList().addLayer(this);
				SafeMap3DAPI.getInstn().getLyrList().deleteLayer(str);
			}
		}
	}

	public ArrayList<SafeMapLyrItm> getChldrnLyrs() {
		return _childLyrs;	}


	public boolean getLyrVisible() {
		return _visible;	}
	/**
	 * _visible is set only here and by setVisibleOnlyProperty; setVisibleTmp changes native state
	 * alone.
	 */
	public void setLyrVisible(boolean visible) {
		_visible = visible;	
		setVisibleTmp(visible);
	}
	private boolean setVisibleTmp(boolean visible) {
		if (this._lyrTy != SafeMapLyrTy.SafeMapLyrWMS && this._isCreateLyr == true ) {
			// In image mode, hybrid layers other than "hybrid_add_sansatai" stay hidden whatever
			// visibility is requested.
			if ( XDWORLDAPI.XDEGetImageMode() == true && this._lyrTy == SafeMapLyrTy.SafeMapLyrHYBRID && this._realLyrNm.equals("hybrid_add_sansatai") == false) {
				XDWORLDAPI.XDESetLayerVisible(this._realLyrNm, false);
			} else
				XDWORLDAPI.XDESetLayerVisible(this._realLyrNm, visible);
		} else {
			if ( this._lyrTy == SafeMapLyrTy.SafeMapLyrWMS ) {
				if ( visible == true ) {
					// A safemap.go.kr URL with an apis.do home directory is rewritten to the
					// constant directory and port before creation, and the fields keep the
					// rewritten values.
					if ( _url.contains("safemap.go.kr") == true && _homeDrctry.contains("sm/apis.do?") == true) {
						_homeDrctry = SafeMapConst.SAFEMAP_WMS_HOEMDRCTRY;
						_port = SafeMapConst.SAFEMAP_WMS_PORT;
					}
					// On failure this returns at once, so children are not updated.
					if ( XDWORLDAPI.XDECreateWMSLayer(this._url, this._homeDrctry, this._port, this._realLyrNm, this._style, this._minLv, this._maxLv) == false ) {
						System.out.println("Layer is create Failed");
						return false;
					}
					Log.d("LBC", "createWMS : "+_url+","+_homeDrctry+","+_port);
					// A vworld.kr host gets a fixed domain and the map API key; a safemap.go.kr
					// host gets the stored domain (empty if unset) and the data API key.
					if(_url.contains("map.vworld.kr")){
						this._domn = "http://www.safemap.go.kr";
						String dataParameter = "FORMAT=image/png&WIDTH=256&HEIGHT=256&VERSION=1.3.0&CRS=EPSG:4326&SRS=EPSG:4326&EXCEPTIONS=text/xml&TRANSPARENT=true&apikey=" + SafeMap3DAPI.getInstn().libConfig.getMapApiKey();
						XDWORLDAPI.XDESetDataParameterAPI(dataParameter, this._domn, true);
						System.out.println("Layer is create Success");
					}else if ( _url.contains("safemap.go.kr") == true ){
						if ( this._domn == null)
							this._domn = "";
						String dataParameter = "FORMAT=image/png&WIDTH=256&HEIGHT=256&VERSION=1.1.1&EXCEPTIONS=text/xml&SRS=EPSG:4326&TRANSPARENT=TRUE&apikey=" + SafeMap3DAPI.getInstn().libConfig.getDataApiKey();
						XDWORLDAPI.XDESetDataParameterAPI(dataParameter, this._domn, false);
						// the api key is masked in the log
						Log.d("LBC", "dataParameter : "+dataParameter.replaceAll("apikey=.*", "apikey=***"));
						System.out.println("Layer is create Success");
					}
					System.out.println("Layer is create Success");
				} else
					XDWORLDAPI.XDEDeleteLayer(this._realLyrNm);
			}
		}

		// Children get the same native visibility, but their _visible fields are left unchanged.
		if ( _childLyrs != null && _childLyrs.size() > 0 ) {
			Iterator<SafeMapLyrItm> it = _childLyrs.iterator();
			while(it.hasNext()) {
				SafeMapLyrItm sub = it.next();
				sub.setVisibleTmp(visible);
			}
		}
		return true;
	}
	private void setVisibleOnlyProperty(boolean visible) {
		_visible = visible;	}

	public SafeMapLyrTy getLyrTy() {
		return _lyrTy;
	}
	public String getUrl() {
		if (_isServiceLyr)
			return null;
		return _url; 
	}
	/**
	 * Passing null clears the URL.
	 */
	public void setUrl(String url) {
		if (_isServiceLyr )
			return;
		if (_url != null)
			_url = null;
		if ( url != null )
			_url = url;
	}

	public int getPort() {
		if ( _isServiceLyr )
			return 0;
		return _port;	
	}
	public void setPort(int port) {
		if ( _isServiceLyr )
			return;
		_port = port;	
	}
	public int getMaxLv() {
		if ( _isServiceLyr )
			return 0;
		return _maxLv;	
	}
	public void setMaxLv(int maxLv) {
		if ( _isServiceLyr )
			return;
		_maxLv = maxLv;	
	}
	public int getMinLv() {
		if ( _isServiceLyr )
			return 0;
		return _minLv;	
	}
	public void setMinLv(int minLv) {
		if ( _isServiceLyr )
			return;
		_minLv = minLv;	
	}
	public String getHomeDrctry() {
		return _homeDrctry;	
	}
	public void setHomeDrctry(String homeDrctry) {
		_homeDrctry = homeDrctry;	
	}
	public String getStyle() {
		return _style;	
	}
	public void setStyle(String style) {
		_style = style;	
	}
	public String getDomn() {
		if(this._domn != null)
			return _domn;
		return null;	
	}
	public void setDomn(String domn) {
		_domn = domn;	
	}
	
	/**
	 * The order matters: the node's own layer is deleted first, then each child rebuilds itself
	 * recursively (its clearMory already recreates it, so the following createLyr does nothing),
	 * and finally the node is recreated at its initial visibility. For a WMS layer createLyr does
	 * nothing, so the layer returns only if _isInitVisible is true.
	 */
	public void clearMory() {
		XDWORLDAPI.XDEDeleteLayer(_realLyrNm);
		_isCreateLyr = false;
		if ( _childLyrs != null && _childLyrs.size() > 0 ) {
			Iterator<SafeMapLyrItm> it = _childLyrs.iterator();
			while(it.hasNext()) {
				SafeMapLyrItm sub = it.next();
				sub.clearMory();
				sub.createLyr();
				sub.setVisibleTmp(_isInitVisible);
			}
		}
		createLyr();
		setVisibleTmp(_isInitVisible);
	}
	
	/**
	 * Needs a non-empty name, URL and home directory. The name becomes the real name, and also the
	 * display name when none is set; since _isCreateLyr may still be false, setLyrName then leaves
	 * the list alone and addLayer inserts the entry. The native WMS layer is created now only if
	 * _visible is already true, otherwise on a later setLyrVisible(true).
	 */
	public boolean createWMSLyr(String lyrNm) {
		if ( lyrNm == null || lyrNm.equals("") || _url == null || _url.equals("") || _homeDrctry == null || _homeDrctry.equals(""))
			return false;
		_realLyrNm = lyrNm;
		if ( _lyrNm == null || _lyrNm.equals("")) {
			setLyrName(lyrNm);
		}
		_lyrTy = SafeMapLyrTy.SafeMapLyrWMS;
		if ( _visible == true ) 
			setVisibleTmp(true);
		SafeMap3DAPI.getInstn().getLyrList().addLayer(this);
		// Now in the layer list, so setLyrName moves its entry.
		_isCreateLyr = true;
		return true;
	}
	
	/**
	 * _isCreateLyr stays true after deletion, and service layers are left untouched.
	 */
	public void deleteLyr() {
		if ( _isServiceLyr )
			return;
		XDWORLDAPI.XDEDeleteLayer(_realLyrNm);
		SafeMap3DAPI.getInstn().getLyrList().deleteLayer(_lyrNm);
	}
	
	/**
	 * Re-sorts children after their display names change; the list is non-empty here, so the
	 * result is never null.
	 */
	void childLayerListSort() {
		if ( _childLyrs != null && _childLyrs.size() > 0 ) {
			ArrayList<SafeMapLyrItm> array = sortChildLyr(_childLyrs);
			_childLyrs = array;
		}
	}
}
