package kr.elrolix.map.constants;

/**
 * @class SafeMapConst
 */
public class SafeMapConst {

    /**
     * Each array holds seven entries that match position for position with the other; keep resName
     * and resFolder the same length and order.
     */
    public static final String[] resName = {"Moebius_Bold_kor.ttf", "cache.zip", "Icon.zip", "BaseResourceIcon.zip", "Hipparcos_Stars_Mag7.7x31399.tsv", "Hipparcos_Stars_Mag6x5044.tsv", "Flare.png"};
    public static final String[] resFolder = {"font", "", "data", "userdata", "data", "data", "data"};

    /**
     * SafeMapView compares this against the key passed to its constructor and to each callback.
     * Any other string leaves the view inert or the callback ignored.
     */
    public static final String IDENKEY = "EGIS_XDWORLD";

    /**
     * This is the camera distance cap used when switching map mode. As a float, 6,200,000 is
     * exact, and SafeMapView adds 91476 to get 6,291,476.
     */
    public static final float MAX_2D_ALT = 6200000;
    public static final float MAX_3D_ALT = 25000000;

    public static final float MIN_ALT = 30;


    /**
     * Each service address below is taken from its Java system property when one is given (e.g. to
     * point a run at a stand-in on this machine), else from the text that follows it.
     */
    ///SafeMap Api Key
    public static final String SAFEMAP_API_CHECK_URL = System.getProperty("safemap.keyCheckUrl", "http://203.0.113.10/chk/apis.json?apikey=%s");
    public static final String MAP_API_KEY = "YOUR_MAP_API_KEY";
    public static final String MAP_API_DOMAIN = "http://www.mapportal.example";

    public static final String KEY_SUCCESS = "1";
    public static final String KEY_FAIL = "0";


    ///////////////////////////////SafeMap Mobile API///////////////////////////////////
    /**
     * API 내역들
     */

    public static final String MOBILEAPI_STT_URL = System.getProperty("safemap.statisticsUrl", "http://...?apiCde=AM3&apiKey=%s");


    //wms 요청 default url
    public static final String SAFEMAP_WMS_HOEMDRCTRY = "geoserver/safemap/wms?";
    //wms 요청 default port
    public static final int SAFEMAP_WMS_PORT = 8080;


    /**
     * 3차원 요소의 타입<br/>
     */
    /** 다면체 요소 */
    public static final int ELT_POLYHEDRON = 0;
    /** 면 요소 */
    public static final int ELT_PLANE = 1;
    /** Pipe 요소 */
    public static final int ELT_PIPE = 2;
    /** 빌보드 요소 */
    public static final int ELT_BILLBOARD = 3;
    /** 3D_Line 요소 */
    public static final int ELT_3DLINE = 4;
    /** 3D_Point 요소 */
    public static final int ELT_3DPOINT = 5;
    /** 3DStudio 요소 */
    public static final int ELT_3DS_SYMBOL = 6;
    /** Ghost 3DStudio 요소 */
    public static final int ELT_GHOST_3DSYMBOL = 7;
    /** Terrain 요소 */
    public static final int ELT_TERRAIN = 8;
    /** Multiple 요소 */
    public static final int ELT_MULTIPLE = 9;
    /** KML Ground 요소 */
    public static final int ELT_KML_GROUND = 10;
    /** Terrain Image 요소 */
    public static final int ELT_TERRAIN_IMAGE = 11;
    /** BIM 요소 */
    public static final int ELT_REAL3D = 12;
    /** Water 요소 */
    public static final int ELT_WATER = 13;
    /** WorldImage 요소 */
    public static final int ELT_PNG_IMAGE = 14;
    /** OGC WMS 요소 */
    public static final int ELT_WMS = 15;
    /** OGC WFS POI 요소 */
    public static final int ELT_WFS_POI = 16;
    /** OGC WFS Polygon 요소 */
    public static final int ELT_WFS_POLY = 17;
    /** OGC WFS Line 요소 */
    public static final int ELT_WFS_LINE = 18;

	/*---------------------------------------------------------------------------
	<< XDE Layer Load Type  >>
	이 타입은 레이어에 등록된 데이터가 로딩되는 방식을 정의하는 것으로 사용자의
	정의에 따라 로딩 방식을 지정할 수 있다.
	- "ELLT_NETWORK" 로 레이어가 등록되면 사용자가 지정한 서버로부터 네트웍 통
	  신을 통해서 데이터를 로딩하게 된다.
	- "ELLT_XDLFILE" 로 레이어가 등록되면 사용자가 지정한 서버 이거나 지정한
	  Local Path로 부터 네트웍 통신 혹은 FileIO를 통해서 데이터를 로딩하게 된다.
	- "ELLT_MEMORY" 로 레이어가 등록되면 메모리에서 데이터를 로딩하게 된다.
	----------------------------------------------------------------------------*/
    /** 네트워크상에서의 로딩 */
    public static final int ELLT_NETWORK = 0;
    /** XDWorld 파일을 이용하여 로딩 */
    public static final int ELLT_XDLFILE = 1;
    /** 메모리 로딩 */
    public static final int ELLT_MEMORY = 2;


    //레이어 서버 주소 및 포트
    public static final String LAYER_URL = "xdworld.vworld.kr";
    /**
     * Port for LAYER_URL; 80 is the default HTTP port.
     */
    public static final int LAYER_PORT = 80;

    public static final String LAYER_REAL3D = "real3d";
    public static final String LAYER_HYBRID = "hybrid";
    public static final String LAYER_POI = "poi";

    //Font Path
    public static final String BASE_FONT = "Moebius_Bold_kor.ttf";
    /**
     * SafeMapView creates the user layer under this name once the map loads, so any lookup of that
     * layer must use this exact string.
     */
    public static final String USER_LAYER = "__USER__LAYER__";

    //레이어 요청 주소
    public static final String LAYER_REQUEST_URL = System.getProperty("safemap.layerTreeUrl", "http://map.vworld.kr/mapLayerTree.do?type=mo");
    //지형고도 요청 주소
    public static final String TERRAINHEIGHT_REQUEST_URL = System.getProperty("safemap.terrainHeightUrl", "http://xdworld.vworld.kr:8080/XDServer/requestHeightLonLat?lon=%f&lat=%f");



    //preference key code
    /** 선택객체 색상 코드 */
    public static final String PREF_SELECTED_COLOR = "Safe_Selected_Color";

    /** 고해상도 타일맵 사용 유무 코드 */
    public static final String PREF_HD_TILE_MAP = "Safe_HD_Map";
    /** 대용량 이미지 해상도 사용 코드 */
    public static final String PREF_QUALITY_IMG = "Safe_Quality_Image";
    /** 고화질 텍스쳐 사용 유무 코드 */
    public static final String PREF_QUALITY_TEXTURE = "Safe_Quality_Texture";
    /** 지도 초기 위치 코드 */
    public static final String PREF_INIT_MAP_LOC = "Safe_Init_Map_Lcation";
    /** 기본 아이콘 이미지 코드 */
    public static final String PREF_BASE_ICON_IMG = "Safe_Base_Icon";

    /** 나침반 경로 설정 */
    public static final String PREF_COMPASS_PATH = "Safe_Compass_Path";
    /** 나침반 외곽 테두리 설정 */
    public static final String PREF_COMPASS_FRAME = "Safe_Compass_Frame";

    /** 나침반 표시 설정 */
    public static final String PREF_SHOW_COMPASS ="Safe_Show_Compass";
    /** 자동 북상 설정 */
    public static final String PREF_NORTH_ROTATE ="Safe_North_Rotate";
    /**
     * Drawable Path
     */
    public static final String RootDrawablePath = "kr/elrolix/map/drawable/";
    /////////////////////////////////////////////////LAYER Command
    public static final String XWLayer_TypeBuilding = "LUS004";
    public static final String XWlayer_TypeCommon = "LUS005";
    public static final String XWLayer_TypeEarth = "LUS001";
    public static final String XWLayer_TypePlane = "LUS002";
    public static final String XWLayer_TypeDem = "LUS003";
    public static final String XWLayer_TypeWMS = "LUS010";
    //Name of Layer
    public static final String XWLayer_Name = "LAKNAM";
    public static final String XWLayer_RealName = "LAENAM";
    public static final String XWLayer_Type = "LUSCDE";
    //레이어를 보여줄 것인가
    public static final String XWLayer_Display = "ONFCHK";
    //바로 적용할 프로젝트인가
    public static final String XWLayer_Visible = "DFTCHK";
    public static final String XWLayer_Children = "SUBLIST";
}
