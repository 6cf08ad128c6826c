/*
 * Keeps the map's display options: the selected-object colour, HD tiles, terrain and building
 * texture levels, marker icon path, compass visibility, position, image and tap behaviour, and the
 * start camera view. The constructor loads each option from the shared preferences only for the
 * "EGIS_XDWORLD" key, and it registers a CompassManager listener. That listener's onAddView builds
 * the compass ImageView and its onRotateCompass redraws it through setRotateImage. Each setter
 * acts only when the value changes, then pushes the value to XDWORLDAPI or the compass view and
 * writes it back to preferences in the text form the constructor parses.
 */
package kr.elrolix.map.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrevik.libvworld.XDWORLDAPI;
import com.evrevik.libvworld.map.GLRenderer;
import com.evrevik.libvworld.map.GLView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import kr.elrolix.map.constants.SafeMapConst;
import kr.elrolix.map.util.CompassManager;
import kr.elrolix.map.util.Preferences;

/**
 * 맵 설정 옵션 관리<br>
 *
 */
public class SafeMapOptn
{
    /**
     * 맵 화질 설정
     */
    public enum SafeMapQlityTy
    {
        /**
         * The number is the level given to the engine's texture setters and the integer stored in
         * preferences, so lower means finer; the constructor maps a stored integer back by
         * matching it against these values.
         */
        Low(2),
        Middle(1),
        High(0);

        private final int value;
        SafeMapQlityTy(int value) {
            this.value = value;
        }
        public int value() { return value; }
    }

    /**
     * 선택된 객체의 색
     */
    private int _selectedObjectColor;

    /**
     * Loaded from preferences without calling the engine; only setHDMapSvc passes a change on to
     * XDEMapSetTileImage.
     */
    private boolean _isHDMapSvc;

    /**
     * Terrain texture level, sent through XDESetTerrainTextureLevel and defaulting to Middle when
     * nothing is stored.
     */
    private SafeMapQlityTy _imageQlity;

    /**
     * Building texture level, sent through XDESetBuildingTextureLevel and defaulting to Middle
     * when nothing is stored.
     */
    private SafeMapQlityTy _textureQlity;

    /**
     * Defaults to "BaseResourceIcon/basePin.png" when preferences hold no value.
     */
    private String _baseIconImagePath;

    private boolean _showMapCompass;

    /**
     * Compass position in map-view pixels, defaulting to (0, 0); onAddView applies it to a new
     * view as it stands, without clamping.
     */
    private SafeMapVec2Value _compassFrme;

    /**
     * Either a file-system path or a class-loader resource path; getDrawableImage tries the file
     * first.
     */
    private String _compassImagePath;

    /**
     * Mirrors whether the compass view is enabled, which decides whether its click handler can
     * fire; defaults to true.
     */
    private boolean _northRtatWhenCompassTap;

    /**
     * Start camera view; when nothing valid is stored it is longitude 127, latitude 37, altitude
     * 20000000, rotation 0 and tilt 88.
     */
    private SafeMapLookAt _initLookat;

    /**
     * The preference store from SafeMap3DAPI; every setter writes through it and the constructor
     * reads it while holding its lock.
     */
    private Preferences pref;

    /**
     * 나침반 뷰 생성과 리소스 로드에 쓰는 Context
     */
    private Context mContext;

    /**
     * Vworld 시작위치 설정
     * @return
     */
    public SafeMapLookAt getInitLookat() {
        // Returns the stored object itself, not a copy, so changes made to it alter the option
        // without being written to preferences.
        if(_initLookat != null) {
            return _initLookat;
        }
        return  null;
    }

    public void setInitLookat(SafeMapLookAt initLookat) {
        // Only the exact object already held is skipped. Because the setter keeps a clone, passing
        // the same argument twice saves twice, while passing the getter's result returns without
        // saving.
        if ( (initLookat != null) && (initLookat == _initLookat) ) {
            return;
        }

        if(initLookat != null) {
            // The field is cleared before cloning, so a failed clone leaves it null; the
            // preference is still written from the argument.
            _initLookat = null;
            try{
                _initLookat = initLookat.clone();
            }catch (CloneNotSupportedException e){
                System.out.println("InitLookat is CloneNotSupportedException");
            }

            // 저장값은 Double.parseDouble로 다시 읽으므로 소수점이 '.'인 로케일로 저장한다.
            String initLookat_value = String.format(Locale.US,
                                        "%f#%f#%f#%f#%f",
                                        initLookat.getCrdnt().getLongitude(),
                                        initLookat.getCrdnt().getLatitude(),
                                        initLookat.getCrdnt().getAltitude(),
                                        initLookat.getRtatValue(),
                                        initLookat.getTilt());
            // Five "%f" fields joined by '#' in the order longitude, latitude, altitude, rotation,
            // tilt; the default view is stored as
            // "127.000000#37.000000#20000000.000000#0.000000#88.000000", which the constructor
            // splits back into exactly five parts.
            pref.put(SafeMapConst.PREF_INIT_MAP_LOC, initLookat_value);
        }
    }

    /**
     * 기본으로 보여질 지도 마커 아이콘 경로
     * @return
     */
    public String getBaseIconImagePath() {
        return _baseIconImagePath;
    }

    public void setBaseIconImagePath(String baseIconImagePath) {
        // Null or empty paths are ignored by both checks, so the current path stays in place.
        if ((baseIconImagePath != null) && (!"".equals(baseIconImagePath)) && (_baseIconImagePath.equals(baseIconImagePath))) {
            return;
        }

        if ((baseIconImagePath != null) && (!"".equals(baseIconImagePath))) {
            _baseIconImagePath = baseIconImagePath;
            pref.put(SafeMapConst.PREF_BASE_ICON_IMG, baseIconImagePath);
        }
    }

    /**
     * 선택된 객체의 색 (Development)
     * @return
     */
    public int getSelectedObjectColor() {
        return _selectedObjectColor;
    }

    public void setSelectedObjectColor(int selectedObjectColor) {
        // An unchanged colour is neither re-saved nor reformatted.
        if (_selectedObjectColor == selectedObjectColor) {
            return;
        }

        // Zero, which is fully transparent black, is never stored; the current colour is kept.
        if (selectedObjectColor != 0) {
            float alpha = 0;
            float red = 0;
            float green = 0;
            float blue = 0;

            // Color channel getters return 0 to 255. Held as floats, they print through "%s" as
            // Float.toString text such as "255.0", which does not depend on locale.
            alpha = Color.alpha(selectedObjectColor);
            red = Color.red(selectedObjectColor);
            green = Color.green(selectedObjectColor);
            blue = Color.blue(selectedObjectColor);

            _selectedObjectColor = selectedObjectColor;
            // Order is red, green, blue, alpha; yellow 0xFFFFFF00 is saved as
            // "255.0#255.0#0.0#255.0".
            String selectedColor_value = String.format("%s#%s#%s#%s", red, green, blue, alpha);
            pref.put(SafeMapConst.PREF_SELECTED_COLOR, selectedColor_value);
        }
    }

    /**
     * HD 지도 서비스 여부
     * @return
     */
    public boolean getHDMapSvc() {
        return _isHDMapSvc;
    }

    public void setHDMapSvc(boolean isHDMapSvc) {
        // The engine is told only on a change, so a value loaded by the constructor is not re-sent
        // here.
        if (_isHDMapSvc != isHDMapSvc) {
            _isHDMapSvc = isHDMapSvc;

            XDWORLDAPI.XDEMapSetTileImage(isHDMapSvc);

            pref.put(SafeMapConst.PREF_HD_TILE_MAP, isHDMapSvc);
        }
    }

    /**
     * 지형 화질 설정
     * @return
     */
    public SafeMapQlityTy getImageQlity() {
        return _imageQlity;
    }

    public void setImageQlity(SafeMapQlityTy imageQlity) {
        if (_imageQlity != imageQlity) {
            _imageQlity = imageQlity;

            // The enum's number is the engine level, so High sends 0 and Low sends 2.
            XDWORLDAPI.XDESetTerrainTextureLevel(imageQlity.value());

            pref.put(SafeMapConst.PREF_QUALITY_IMG, imageQlity.value());
        }
    }

    /**
     * 건물 화질 설정
     * @return
     */
    public SafeMapQlityTy getTextureQlity() {
        return _textureQlity;
    }

    public void setTextureQlity(SafeMapQlityTy textureQlity) {
        if (_textureQlity != textureQlity) {
            _textureQlity = textureQlity;

            XDWORLDAPI.XDESetBuildingTextureLevel(textureQlity.value());

            pref.put(SafeMapConst.PREF_QUALITY_TEXTURE, textureQlity.value());
        }
    }

    /**
     * 맵 나침반 보여주기 설정
     * @return
     */
    public boolean getShowMapCompass() {
        return _showMapCompass;
    }

    public void setShowMapCompass(boolean showMapCompass) {
        if (_showMapCompass != showMapCompass) {
            _showMapCompass = showMapCompass;

            if(showMapCompass) {
                // The compass view is created by the onAddView callback, and this setter uses it
                // directly.
                _compassView.setVisibility(View.VISIBLE);
            } else {
                _compassView.setVisibility(View.GONE);
            }

            pref.put(SafeMapConst.PREF_SHOW_COMPASS, showMapCompass);
        }
    }

    /**
     * 맵 나침반 위치 설정
     * @return
     */
    public SafeMapVec2Value getMapCompassFrme() {
        return _compassFrme;
    }

    public void setMapCompassFrme(final SafeMapVec2Value compassFrme) {
        // Null is ignored, and a frame with the same X and Y as the current one is not re-applied
        // or re-saved.
        if((compassFrme != null) && (_compassFrme.getX() == compassFrme.getX()) && (_compassFrme.getY() == compassFrme.getY())) {
            return;
        }

        if(compassFrme != null) {
            _compassFrme = compassFrme;

            //프레임 변경이 가능하기 위해서는 MapView의 영역에 따라서 값을 취해야 한다.
            final RelativeLayout layout = SafeMap3DAPI.getInstn().getMapView();
            ViewTreeObserver vto = layout.getViewTreeObserver();
            // The measured size is only known after layout, so the position is applied from the
            // layout callback. The listener stays registered, so every later layout pass reapplies
            // it with the current size, until a later frame replaces it.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The comparison is by identity; equal frames are rejected above, so a newer
                    // frame is always a different object and an older listener removes itself on
                    // its next callback.
                    if(_compassFrme != compassFrme) {
                        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        return;
                    }
                    int mapViewWidth = layout.getMeasuredWidth();
                    int mapViewHeight = layout.getMeasuredHeight();

                    // Uses the measured size, which is only meaningful once a layout pass has run.
                    setCompassLocation(mapViewWidth, mapViewHeight, compassFrme);
                }
            });
        }
    }

    /**
     * 나침반 이미지 보여지는 위치 설정
     * @param mapViewWidth
     * @param mapViewHeight
     * @param compassFrme
     */
    private void setCompassLocation(int mapViewWidth, int mapViewHeight, SafeMapVec2Value compassFrme) {
        //나침반 위치 설정 지도 보여지는 최대크기를 벗어날수 없다 .
        int posX, posY;
        // Clamping happens only when a coordinate reaches or passes the map edge; the compass is
        // then aligned to that edge. With a width of 1080, an image width of 64 and X 2000, posX
        // is 1016, while X 1050 is kept as given.
        if((int) compassFrme.getX() >= mapViewWidth) {
            posX = mapViewWidth - _compassImage.getWidth();
        } else {
            posX = (int) compassFrme.getX();
        }

        if((int) compassFrme.getY() >= mapViewHeight) {
            posY = mapViewHeight - _compassImage.getHeight();
        } else {
            posY = (int) compassFrme.getY();
        }

        // Uses _compassImage's size, so the compass bitmap must already be loaded.
        _compassView.setX(posX);
        _compassView.setY(posY);

        //프레임을 설정값 저장
        String compassFrme_value = String.format("%s#%s", posX, posY);
        // Saves the clamped integer pixels, such as "1016#20", which the constructor reads back
        // with Double.parseDouble.
        pref.put(SafeMapConst.PREF_COMPASS_FRAME, compassFrme_value);
    }

    /**
     * 맵 나침반 이미지 경로
     * @return
     */
    public String getMapCompassImagePath() {
        return _compassImagePath;
    }

    public void setMapCompassImagePath(String compassImagePath) {
        // Re-setting the current path does nothing; a null or empty path falls to the else branch
        // and restores the default icon.
        if ((compassImagePath != null) && (!"".equals(compassImagePath)) && (_compassImagePath.equals(compassImagePath))) {
            return;
        }

        //이미지 재설정
        if ((compassImagePath != null) && (!"".equals(compassImagePath))) {
            _compassImagePath = compassImagePath;

            // The bitmap is replaced even before the view exists; onAddView then uses it instead
            // of loading again.
            _compassImage = getDrawableImage(compassImagePath);

            if(_compassView != null) {
                _compassView.setImageBitmap(_compassImage);
            }

            pref.put(SafeMapConst.PREF_COMPASS_PATH, compassImagePath);
        } else {
            // The default is a class-loader resource inside the library, not a file.
            String defaultCompassImagePath = "kr/elrolix/map/drawable/map_icon_navi.png";//기본 나침반 아이콘
            _compassImagePath = defaultCompassImagePath;

            _compassImage = getDrawableImage(defaultCompassImagePath);

            if(_compassView != null) {
                _compassView.setImageBitmap(_compassImage);
            }

            pref.put(SafeMapConst.PREF_COMPASS_PATH, defaultCompassImagePath);
        }
    }

    /**
     * 나침반 클릭으로 지도 북쪽 회전 여부 설정
     * @return
     */
    public boolean getNorthRtatWhenCompassTap() {
        return _northRtatWhenCompassTap;
    }

    public void setNorthRtatWhenCompassTap(boolean northRtatWhenCompassTap) {
        if (_northRtatWhenCompassTap != northRtatWhenCompassTap) {
            _northRtatWhenCompassTap = northRtatWhenCompassTap;
            // A disabled view receives no clicks, so turning this off stops tap-to-north without
            // hiding the compass.
            _compassView.setEnabled(northRtatWhenCompassTap);

            pref.put(SafeMapConst.PREF_NORTH_ROTATE, northRtatWhenCompassTap);
        }
    }

    /**
     * Safe Maps 설정 폼 생성자
     *
     * @param context
     * @param mapSvcKy
     */
    SafeMapOptn(Context context, String mapSvcKy) {
        // Any other key returns before preferences are fetched, the listener is registered or any
        // option is loaded.
        if ((mapSvcKy == null) || ("".equals(mapSvcKy)) || (!mapSvcKy.equals("EGIS_XDWORLD"))) {
            return;
        }

        //Context
        mContext = context;
        pref = SafeMap3DAPI.getInstn().getDefaultPref();
        // Each callback checks the key again, so events for other services are ignored.
        CompassManager.setEventListener(mapSvcKy, new CompassManager.onEventListener() {
            @Override
            public void onRotateCompass(String svcKy, float angle) {
                //나침반 각도값 설정
                if ((svcKy == null) || ("".equals(svcKy)) || (!svcKy.equals("EGIS_XDWORLD"))) {
                    return;
                }

                setRotateImage(angle);
            }

            @Override
            public void onAddView(String svcKy, RelativeLayout layout) {
                //나침반 등록
                if ((svcKy == null) || ("".equals(svcKy)) || (!svcKy.equals("EGIS_XDWORLD"))) {
                    return;
                }

                // A new view is created on every call, replacing the reference held in
                // _compassView.
                _compassView = new ImageView(mContext);
                if(_compassImage == null) {
                    _compassImage = getDrawableImage(_compassImagePath);
                }
                _compassView.setImageBitmap(_compassImage);
                // The layout size is the bitmap's own pixel size, taken before any rotation or
                // density scaling.
                _compassView.setLayoutParams(new ViewGroup.LayoutParams(_compassImage.getWidth(), _compassImage.getHeight()));
                _compassView.setOnClickListener(onCompassClickListener);
                // The saved tap-to-north choice applies to the new view as well.
                _compassView.setEnabled(_northRtatWhenCompassTap);

                //초기 나침반 각도 초기화
                if(CompassManager.mEventListener != null) {
                    // Sends angle 0 through CompassManager's current listener; when that is the
                    // one registered above, setRotateImage(0) resets the accumulated angle and
                    // draws the compass upright.
                    CompassManager.mEventListener.onRotateCompass("EGIS_XDWORLD", 0);
                }

                // The view is added before its position and visibility are applied.
                layout.addView(_compassView);

                if(_compassFrme != null) {
                    _compassView.setX((int) _compassFrme.getX());
                    _compassView.setY((int) _compassFrme.getY());
                }

                //보여지는 설정
                if(_showMapCompass) {
                    _compassView.setVisibility(View.VISIBLE);
                } else {
                    _compassView.setVisibility(View.GONE);
                }

            }
        });

        String value = null;
        // Locks the shared preference object so other code synchronising on it cannot interleave
        // while all options are read.
        synchronized (pref) {
            value = pref.getValue(SafeMapConst.PREF_BASE_ICON_IMG, null);
            if((value != null)) {
                _baseIconImagePath = value;
            } else {
                _baseIconImagePath = "BaseResourceIcon/basePin.png";
            }

            value = pref.getValue(SafeMapConst.PREF_SELECTED_COLOR, null);
            if ((value != null)) {
                // Yellow is used only when a stored value lacks four parts; when nothing is
                // stored, the colour stays 0.
                String[] selectedColor = value.split("#");

                if ((selectedColor != null) && (selectedColor.length == 4)) { //색상값 R#G#B#A 순
                    // 저장된 값은 "255.0" 형태의 실수 문자열이다.
                    int red = (int) Float.parseFloat(selectedColor[0]);
                    int green = (int) Float.parseFloat(selectedColor[1]);
                    int blue = (int) Float.parseFloat(selectedColor[2]);
                    int alpha = (int) Float.parseFloat(selectedColor[3]);

                    // Goes through the setter, which also re-saves the colour;
                    // "255.0#255.0#0.0#255.0" gives argb(255, 255, 255, 0), that is 0xFFFFFF00.
                    setSelectedObjectColor(Color.argb(alpha, red, green, blue));
                } else {//기본값 노란색
                    setSelectedObjectColor(0xFFFFFF00);
                }
            }

            value = pref.getValue(SafeMapConst.PREF_HD_TILE_MAP, null);
            if (value != null) {
                // Boolean.valueOf yields true only for "true" in any letter case; any other text
                // gives false.
                _isHDMapSvc = Boolean.valueOf(value);
            } else {
                _isHDMapSvc = false; // HD 지도 모드 설정이 없을때만 Default를 비활성화로
            }

            value = pref.getValue(SafeMapConst.PREF_QUALITY_IMG, null);
            if (value != null) {
                // Picks the constant whose number equals the stored integer; if none matches, the
                // field keeps its current value.
                for (SafeMapQlityTy type : SafeMapQlityTy.values()) {
                    if (type.value == Integer.parseInt(value)) {
                        _imageQlity = type;
                    }
                }
            } else {
                _imageQlity = SafeMapQlityTy.Middle;  //기본값으로 Middle
            }

            value = pref.getValue(SafeMapConst.PREF_QUALITY_TEXTURE, null);
            if (value != null) {
                for (SafeMapQlityTy type : SafeMapQlityTy.values()) {
                    if (type.value == Integer.parseInt(value)) {
                        _textureQlity = type;
                    }
                }
            } else {
                _textureQlity = SafeMapQlityTy.Middle;  //기본값으로 Middle
            }

            value = pref.getValue(SafeMapConst.PREF_COMPASS_PATH, null);
            if (value != null) {
                _compassImagePath = value;
            } else {
                _compassImagePath = "kr/elrolix/map/drawable/map_icon_navi.png";
            }

            //나침반 보여짐 설정값 불러오기
            value = pref.getValue(SafeMapConst.PREF_SHOW_COMPASS, null);
            if (value != null) {
                _showMapCompass = Boolean.valueOf(value);
            } else {
                _showMapCompass = true;
            }

            //나침반 프레임 설정
            value = pref.getValue(SafeMapConst.PREF_COMPASS_FRAME, null);
            if(value != null) {
                // A stored value that does not split into exactly two parts falls back to (0, 0).
                String[] compassFrme = value.split("#");

                if ((compassFrme!= null) && (compassFrme.length == 2)) {
                    _compassFrme = new SafeMapVec2Value(Double.parseDouble(compassFrme[0]), Double.parseDouble(compassFrme[1]));
                } else {
                    _compassFrme = new SafeMapVec2Value(0.0, 0.0);
                }
            } else {
                //값이 없을때는 기본값 0
                _compassFrme = new SafeMapVec2Value(0.0, 0.0);
            }

            //나침반 클릭으로 지도 북쪽회전 설정
            value = pref.getValue(SafeMapConst.PREF_NORTH_ROTATE, null);
            if (value != null) {
                _northRtatWhenCompassTap = Boolean.valueOf(value);
            } else {
                _northRtatWhenCompassTap = true;
            }

            //지도 시작위치 설정 Lookat
            value = pref.getValue(SafeMapConst.PREF_INIT_MAP_LOC, null);
            if(value != null) {
                String[] initMapLocation = value.split("#");

                // Any other part count leaves _initLookat null, so the default view below is used.
                if ((initMapLocation!= null) && (initMapLocation.length == 5)) {

                    _initLookat = new SafeMapLookAt();
                    _initLookat.setCrdnt(new SafeMapVec3Value(Double.parseDouble(initMapLocation[0]), Double.parseDouble(initMapLocation[1]), Double.parseDouble(initMapLocation[2])));
                    _initLookat.setRtatValue(Float.parseFloat(initMapLocation[3]));
                    _initLookat.setTilt(Float.parseFloat(initMapLocation[4]));
                }
            }

            //Lookat이 등록되어 있지 않는 경우는 기본 시작위치 사용
            if(_initLookat == null) {
                _initLookat = new SafeMapLookAt();
                // Default start: longitude 127, latitude 37, altitude 20000000, no rotation and a
                // tilt of 88.
                _initLookat.setCrdnt(new SafeMapVec3Value(127.0, 37.0, 20000000));
                _initLookat.setRtatValue(0.0f);
                _initLookat.setTilt(88.0f);
            }
        }
    }

    /**
     * COMPASS ICON
     */
    private ImageView _compassView;

    private Bitmap _compassImage;

    /**
     * Loads a bitmap from a file if one exists at the path; otherwise it looks up a resource
     * through the Context class's class loader. A missing resource makes it save and load the
     * default compass icon instead, whatever the path was for. An IOException gives null.
     */
    private Bitmap getDrawableImage(String imagePath) {
        InputStream is = null;
        Bitmap bmp = null;

        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            bmp = BitmapFactory.decodeFile(imagePath);
            // Rescales the decoded bitmap to its own width and height.
            bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), true);
        } else {
            ClassLoader cl = mContext.getClass().getClassLoader();
            URL imageUrl = cl.getResource(imagePath);

            //기본 API 리소스를 사용할 경우
            if(imageUrl == null) {
                String defImagePath = "kr/elrolix/map/drawable/map_icon_navi.png";
                pref.put(SafeMapConst.PREF_COMPASS_PATH, defImagePath);

                imageUrl = cl.getResource(defImagePath);
            }

            try {
                is = imageUrl.openStream();
                bmp = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                System.out.println("DrawableImage is IOException");
            }
        }

        return bmp;
    }

    private float currentAngle = 0; //현재 각도
    private float rotateValue = 0;//좌표 Rotate되는 값

    private float tmpAngle = 0;		//나침판 관련 임시값 저장하는 변수(클릭 시 삭제)

    void setRotateImage(float nAngle) {

        // Deltas accumulate and an angle of exactly 0 resets the total. After deltas of 30 and 15,
        // tmpAngle is 45 and rotateValue is 315, so the image turns against the accumulated angle.
        tmpAngle += nAngle;
        if(nAngle == 0) {
            tmpAngle = 0;
        }
        rotateValue = (360 - tmpAngle);

        int width = _compassImage.getWidth();
        int height = _compassImage.getHeight();

        //현재 지도에 Density 값에 따라서 비율을 설정 해야한다.
        final float scaleWidth = (GLRenderer._dpi*1.0f) / DisplayMetrics.DENSITY_DEFAULT;
        final float scaleHeight = (GLRenderer._dpi*1.0f) / DisplayMetrics.DENSITY_DEFAULT;

        // currentAngle is reset to 0 at the end of every call, so here it always equals
        // rotateValue.
        currentAngle = rotateValue + (currentAngle%360);

        Matrix mtx = new Matrix();
        mtx.postScale(scaleWidth, scaleHeight);
        mtx.postRotate(currentAngle);

        // Always built from the unrotated source bitmap, so each call applies the full angle once
        // instead of compounding earlier rotations.
        Bitmap rotateBitmap = Bitmap.createBitmap(_compassImage, 0, 0, width, height, mtx, true);
        BitmapDrawable bmd = new BitmapDrawable(rotateBitmap);
        _compassView.setImageDrawable(bmd);
        // CENTER draws the bitmap at its own size in the middle of the view without fitting it.
        _compassView.setScaleType(ImageView.ScaleType.CENTER);
        currentAngle = 0;
    }

    /**
     * Package access to the accumulated angle for other classes of this API.
     */
    float getTmpAngle() {
        return tmpAngle;
    }

    void setTmpAngle(float tmpAngle) {
        this.tmpAngle = tmpAngle;
    }

    /**
     * 나침반 터치 이벤트
     * 1. 지도 북쪽보기
     */
    private onCompassTapEventListener mCompassTapEventListener;

    /**
     * The click handler always reports true.
     */
    public interface onCompassTapEventListener {
        public void onCompassTapEvent(boolean onCompassUp);
    }

    /**
     * Only one listener is held; a new one replaces the old, and null clears it.
     */
    public void setCompassTapEventListener(onCompassTapEventListener l) {
        mCompassTapEventListener = l;
    }

    /**
     * Runs only while the view is enabled. It resets the accumulator and draws the icon upright,
     * turns the camera to north, starts the tooltip move timer when one is registered, and then
     * notifies the tap listener.
     */
    private View.OnClickListener onCompassClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //이미지 각도 초기화
            setRotateImage(0.0f);
            //지도 회전값 초기화
            XDWORLDAPI.XDECamSetDirection(0.0f);//북쪽보기 실행
            if(GLView.mTooltipEventListener != null) {
                GLView.mTooltipEventListener.onStartMoveTimer("EGIS_XDWORLD");
            }

            if(mCompassTapEventListener != null) {
                mCompassTapEventListener.onCompassTapEvent(true);
            }
        }
    };
}
