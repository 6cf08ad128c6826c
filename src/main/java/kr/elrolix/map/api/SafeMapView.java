package kr.elrolix.map.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.evrevik.libvworld.XDWORLDAPI;
import com.evrevik.libvworld.map.GLRenderer;
import com.evrevik.libvworld.map.GLView;

import java.util.ArrayList;

import kr.elrolix.map.constants.SafeMapConst;
import kr.elrolix.map.util.CompassManager;

/**
 * Hosts the GL map plus tooltip and compass overlays. Only a view built with the matching key is
 * usable; otherwise every public getter returns null, false or 0 and every setter does nothing.
 */
public class SafeMapView extends RelativeLayout implements GLView.OnLoadCompleteListener, XDWORLDAPI.onCptrEventListener{
    /**
     * @enum SafeMapMode
     * @brief 지도 Mode
     * 
     * */
    public enum SafeMapMode
    {
        SafeMap2DMode(0),		/**< 2D 모드*/
        SafeMap3DMode(1);		/**< 3D 모드*/

        private final int value;
        private SafeMapMode(int value) {
            this.value = value;
        }
        public int value() { return value; }
    }
    /**
     * @enum safeMapImageTy
     * @brief 지도 배경 화면 종류 EGI XDWORLD Resource
     * 
     * */
    public enum SafeMapImageTy
    {
        SafeMapBaseMap(0),			/**< 원색 배경 지도 화면*/
        SafeMapImageMap(1);			/**< 위성사진배경 지도 화면*/

        private final int value;
        private SafeMapImageTy(int value) {
            this.value = value;
        }
        public int value() { return value; }
    }
    /**
     * @enum SafeMapBldgTy
     * @brief 건물객체 타입
     * 
     * */
    public enum SafeMapBldgTy
    {
        SafeMapReal3D(0),		/**< Real3D*/
        SafeMapWireFrame(1);	/**< WireFrame*/

        private final int value;
        private SafeMapBldgTy(int value) {
            this.value = value;
        }
        public int value() { return value; }
    }

    /**
     * @brief 지도 컴포넌트의 로딩 완료 Event를 처리하기위한 리스너
     * @details Map Component의 Map 및 기본 리소스 처리작업이 완료되었을시 Event 처리를 위한 리스너
     */
    public interface onMapLoadingComptEventListener
    {
        /** 지도 컴포넌트의 로딩 완료 Event */
        void onMapLoadingComptEvent();
    }
    /**
     * Set before showMapService runs. It is called once on the worker thread, after the layers and
     * stored settings are applied. A null listener gets no notification.
     */
    private onMapLoadingComptEventListener mMapLoadingComptEventListener;
    /**
     * @brief 지도 컴포넌트 로딩 완료 리스너 설정
     * @param [in] listener 지도 컴포넌트 이벤트 리스너
     */
    public void setMapLoadingCompleteListener(onMapLoadingComptEventListener listener){ mMapLoadingComptEventListener = listener;}
    /**
     * @brief 지도 컴포넌트 Touch 이벤트 발생시 호출되는 리스너.
     * @details
     * - 각 지도 좌표 및 지도 객체(WMS 레이어 예외) 선택시 호출되는 이벤트 리스너
     */
    public interface onMapTouchEventListener
    {
        /**
         * @brief 지도 Touch Down 이벤트 발생
         * @param [in] motionEvent 터치 이벤트타입
         */
        void onTouchDownEvent(MotionEvent motionEvent);
        /**
         * @brief 지도 Touch Move 이벤트 발생
         * @param [in] motionEvent 터치 이벤트타입
         */
        void onTouchMoveEvent(MotionEvent motionEvent);
        /**
         * @brief 지도 Touch Up 이벤트 발생
         * @param [in] motionEvent 터치 이벤트타입
         */
        void onTouchUpEvent(MotionEvent motionEvent);
        /**
         * @brief 지도 Touch Cancel 이벤트 발생
         * @param [in] motionEvent 터치 이벤트타입
         */
        void onTouchCancelEvent(MotionEvent motionEvent);

        /**
         * @brief 지도 Long Touch 이벤트 발생
         * @param [in] scrnCrdnt 터치 위치 좌표값
         * @param [out] mapCrdnt Map상의 속성값
         */
        void onLongTouchEvent(SafeMapVec2Value scrnCrdnt, SafeMapVec3Value mapCrdnt);
        /**
         * @brief 지도 Tap Touch 이벤트 발생
         * @param [in] scrnCrdnt 터치 위치 좌표값
         * @param [out] mapCrdnt Map상의 속성값
         */
        void onTapTouchEvent(SafeMapVec2Value scrnCrdnt, SafeMapVec3Value mapCrdnt);
        /**
         * @brief 객체 정보 동기화
         * @details
         * - 실제 Map에 표기되는 모델 객체만 동기화
         * - 실물객체(모델)로 간주할 수 없는 객체(KML, 벡터도형 등)는 동기화하지 않음
         * - 이벤트 이후에 새로운 객체 동기화 이벤트가 발생되었을 경우 호출 이벤트리스너 내부에서 해당 리스너 삭제처리 되어야 함
         * - public, private 클래스 맴버 사용시 주의
         * @param [in] selectObjectGrp 객체
         */
        void onSelectedObjectEvent(SafeMapSelectObjectItm selectObjectGrp);

        /**
         * @brief TAP 객체 정보 동기화(일괄선택시)
         * @details
         * - 실제 Map에 표기되는 모델 객체만 동기화
         * - 실물객체(모델)로 간주할 수 없는 객체(KML, 벡터도형 등)는 동기화하지 않음
         * - 이벤트 이후에 새로운 객체 동기화 이벤트가 발생되었을 경우 호출 이벤트리스너 내부에서 해당 리스너 삭제처리 되어야 함
         * - public, private 클래스 맴버 사용시 주의
         * @param [in] selectObjectGrps 객체
         */
        void onSelectedObjectsEvent(ArrayList <SafeMapSelectObjectItm> selectObjectGrps);
    }
    /**
     * @brief 지도 컴포넌트 Touch 이벤트 리스너 설정
     * @details
     * - 각 지도 좌표 및 지도 객체(WMS 레이어 예외) 선택시 호출되는 이벤트
     * @param [in] listener 이벤트 리스너
     */
    public void setMapTouchEventListener(onMapTouchEventListener listener)
    {
       // This is a static field, so one listener serves every GLView. Setting it here replaces the
       // listener set by any other map view.
       GLView.mTouchEventListener = listener;
    }


    SafeMap3DAPI _api;
    GLView _mapView;
    RelativeLayout _tooltipLayout;
    private boolean _mapViewInitComplete=false;

    boolean _isKey = false;
    private SafeMapMode _mapMode;
    private SafeMapImageTy _imageTy;
    private SafeMapBldgTy _bldgTy;
    private boolean _mapEnable = false;

    Context mContext;
    private volatile boolean _isCapture = false;
    private Bitmap captureImage = null;
    private RelativeLayout _compassLayout;
    /**
     * On a key mismatch the constructor returns before init(), leaving no child views and _isKey
     * false.
     */
    SafeMapView(Context context, String idenKey, SafeMap3DAPI api) {
        super(context);
        if(!idenKey.equals(SafeMapConst.IDENKEY))
            return;

        mContext = context;
        _api = api;
        _isKey = true;

        this.init();
    }

    private void init()
    {
        _compassLayout = new RelativeLayout(mContext);
        if(CompassManager.mEventListener!=null)
            CompassManager.mEventListener.onAddView(SafeMapConst.IDENKEY, _compassLayout);

        _tooltipLayout = new RelativeLayout(mContext);
        _tooltipLayout.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        _mapView = new GLView(mContext, SafeMapConst.IDENKEY);
        // Children are added map first and compass last, so the overlays draw above the map and
        // the compass above the tooltips.
        addView(_mapView, param);
        addView(_tooltipLayout, param);
        addView(_compassLayout, param);
        _mapEnable = true;
        _mapView.setLoadCompleteListener(this);
        // Capture callbacks go to a single static listener, so the most recently initialised view
        // receives createBitmapComplete.
        XDWORLDAPI.setCptrEventListener(this);
        // These defaults (3D, image map, Real3D buildings) are only recorded here;
        // startRenderMapView applies them once the map has loaded.
        this._mapMode = SafeMapMode.SafeMap3DMode;
        this._imageTy = SafeMapImageTy.SafeMapImageMap;
        this._bldgTy = SafeMapBldgTy.SafeMapReal3D;
    }

    public SafeMapMode getMapMode()
    {
        if(!_isKey)
            return null;
        return this._mapMode;
    }
    /**
     * @brief 지도 Mode 설정
     * @param [in] mode 지도 Mode
     */
    public void setMapMode(SafeMapMode mode)
    {
        if(!_isKey)
            return;
        if(this._mapMode == mode)
            return;
        // The engine call toggles rather than sets, so _mapMode must always match the engine's
        // plane state. The early return on an unchanged mode keeps the two from drifting apart.
        // Before loading completes, only the field changes and startRenderMapView applies it
        // later.
        if (mode == SafeMapMode.SafeMap2DMode)
        {
            if(_mapViewInitComplete) {
                // Camera distance is capped at MAX_2D_ALT (6,200,000) before the toggle.
                if (XDWORLDAPI.XDECamGetDistance() > SafeMapConst.MAX_2D_ALT) {
                    XDWORLDAPI.XDECamSetDistance(SafeMapConst.MAX_2D_ALT);
                }
                XDWORLDAPI.XDEMapPlaneModeToggle();
            }
        }
        else
        {
            if(_mapViewInitComplete) {
                XDWORLDAPI.XDEMapPlaneModeToggle();
            }
        }
        this._mapMode = mode;
    }

    public SafeMapImageTy getImageTy()
    {
        if(!_isKey)
            return null;
        return this._imageTy;
    }
    /**
     * @brief 배경 화면 종류
     * @param [in] imageTy 배경 화면 종류
     */
    public void setImageTy(SafeMapImageTy imageTy)
    {
        if(!_isKey)
            return;
        if(this._imageTy == imageTy)
            return;
        // Image mode true means the base map and false means the image map, the same mapping
        // startRenderMapView uses.
        if(_mapViewInitComplete)
            XDWORLDAPI.XDESetImageMode(imageTy != SafeMapImageTy.SafeMapImageMap);
        this._imageTy = imageTy;
    }

    public SafeMapBldgTy getBldgTy()
    {
        if(!_isKey)
            return null;
        return this._bldgTy;
    }
    /**
     * @brief 건물 객체 타입
     * @param [in] bldgTy 건물객체 타입
     */
    public void setBldgTy(SafeMapBldgTy bldgTy)
    {
        if(!_isKey)
            return;
        if(this._bldgTy == bldgTy)
            return;
        // Simple mode on corresponds to WireFrame. Once loaded, _bldgTy changes only when the
        // engine's simple mode disagrees with the request; before that only the field changes.
        if((!_mapViewInitComplete || XDWORLDAPI.XDEGetSimpleMode()) && SafeMapBldgTy.SafeMapReal3D == bldgTy)
        {
            if(_mapViewInitComplete)
                XDWORLDAPI.XDEMapSimpleModeToggle();
            this._bldgTy = bldgTy;
        }
        else if((!_mapViewInitComplete || !XDWORLDAPI.XDEGetSimpleMode()) && SafeMapBldgTy.SafeMapWireFrame == bldgTy)
        {
            if(_mapViewInitComplete)
                XDWORLDAPI.XDEMapSimpleModeToggle();
            this._bldgTy = bldgTy;
        }
    }

    public boolean getMapEnable()
    {
        if(!_isKey)
            return false;
        return _mapEnable;
    }

    public void startMapRender()
    {
        if(!_isKey)
            return;

        // isContinue is a static renderer flag, so this starts or stops rendering for every map
        // view, not just this one.
        GLRenderer.isContinue = true;
        _mapEnable = true;
    }

    public void stopMaprender()
    {
        if(!_isKey)
            return;

        GLRenderer.isContinue = false;
        _mapEnable = false;
    }

    public Bitmap scrinCptr()
    {
        if(!_isKey)
            return null;
        // Asks the renderer to capture; the bitmap arrives through createBitmapComplete.
        GLRenderer.isScrinCptr = true;
        // wait until the renderer reports the captured bitmap
        while(!_isCapture){}


        // Each captured image is handed out once, and clearing both fields makes the next call
        // wait for a new callback. Returns null if the callback carried no bitmap.
        if(_isCapture && captureImage != null)
        {
            _isCapture = false;
            Bitmap bmp = captureImage;
            captureImage = null;
            return bmp;
        }
        _isCapture = false;
        return null;
    }

    public float getTerrainHeight(SafeMapVec3Value crdnt)
    {
        if(!_isKey)
            return 0;
        // Only longitude and latitude are used; the altitude of crdnt is ignored, and a null crdnt
        // throws.
        return XDWORLDAPI.XDEMapGetHeightMem(crdnt.getLongitude(), crdnt.getLatitude());
    }

    @Override
    public void showMapService(String idenKey){
        if(!idenKey.equals(SafeMapConst.IDENKEY))
            return;

        // Layer setup runs on a new worker thread, so the loading-complete listener is also called
        // on that thread, not the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                //기본레이어 설정
                _api.layerConfiguration(true);
                _api.getLyrList().applyLayerVisible(true);
                //사용자 레이어 등록
                XDWORLDAPI.XDECreateLayer(SafeMapConst.USER_LAYER, SafeMapConst.ELT_MULTIPLE, "", "", 80, 0
                        , 10, 15, true, true, true);

                //지도 모드, 배경 이미지, 건물 타입 적용
                startRenderMapView();

                // Set only after startRenderMapView has applied the stored mode, image and
                // building type. From here on, the setters drive the engine directly.
                _mapViewInitComplete = true;
                if(mMapLoadingComptEventListener!= null)
                    mMapLoadingComptEventListener.onMapLoadingComptEvent();
            }
        }).start();
    }

    private void startRenderMapView()
    {
        if (this._mapMode == SafeMapMode.SafeMap2DMode)
        {
            // The cap applies only above 6,291,476 (MAX_2D_ALT + 91476), and it then resets the
            // distance to 6,200,000.
            if (XDWORLDAPI.XDECamGetDistance() > SafeMapConst.MAX_2D_ALT + 91476) {
                XDWORLDAPI.XDECamSetDistance(SafeMapConst.MAX_2D_ALT);
            }

            // Each block reads the engine state first and toggles only on a mismatch, so running
            // it again leaves the engine unchanged.
            if(!XDWORLDAPI.XDEGetPlaneMode())
                XDWORLDAPI.XDEMapPlaneModeToggle();
        }
        else  if (this._mapMode == SafeMapMode.SafeMap3DMode)
        {
            if (XDWORLDAPI.XDEGetPlaneMode())
                    XDWORLDAPI.XDEMapPlaneModeToggle();
        }

        if (this._imageTy == SafeMapImageTy.SafeMapBaseMap)
        {
            if(!XDWORLDAPI.XDEGetImageMode())
                XDWORLDAPI.XDESetImageMode(true);
        }
        else  if (this._imageTy == SafeMapImageTy.SafeMapImageMap)
        {
            if(XDWORLDAPI.XDEGetImageMode())
                XDWORLDAPI.XDESetImageMode(false);
        }

        if (this._bldgTy == SafeMapBldgTy.SafeMapReal3D)
        {
            if(XDWORLDAPI.XDEGetSimpleMode())
                XDWORLDAPI.XDEMapSimpleModeToggle();
        }
        else  if (this._bldgTy == SafeMapBldgTy.SafeMapWireFrame)
        {
            if(!XDWORLDAPI.XDEGetSimpleMode())
                XDWORLDAPI.XDEMapSimpleModeToggle();
        }
    }

    @Override
    public void createBitmapComplete(String idenKey, Bitmap bitmap, boolean isCapture) {
        // Callbacks with a null, empty or different key are ignored and leave any pending capture
        // state untouched.
        if(idenKey==null || "".equals(idenKey))
            return;
        if(!idenKey.equals(SafeMapConst.IDENKEY))
            return;

        // The bitmap is stored before the flag that the waiting caller reads.
        this.captureImage = bitmap;
        this._isCapture = isCapture;
    }
}
