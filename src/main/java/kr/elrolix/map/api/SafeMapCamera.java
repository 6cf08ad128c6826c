package kr.elrolix.map.api;

import com.evrevik.libvworld.XDWORLDAPI;
import com.evrevik.libvworld.map.GLView;

import kr.elrolix.map.constants.SafeMapConst;

/**
 * Wraps the map engine's camera. Every getter and setter does nothing unless the constructor
 * enabled it; the getters then return null or 0.
 */
public class SafeMapCamera {
    private boolean _isKey = false;
    private SafeMapVec3Value _cameraLocation; //위치
    private SafeMapVec3Value _cameraLookat;  //뷰포트중앙
    private float _lmtTilt;
    private float _rtatAngle;
    private float _tmpAngle;
    private float _tilt;
    private double _bank;
    private float _dstnc;
    private boolean _personMode = false;

    public interface onCameraMvmnEventListener {
        void onCameraMvmnEvent(SafeMapVec3Value cameraLookat, float rtatAngle, float tilt);
    }

    private onCameraMvmnEventListener mCameraMvmnEventListener;

    public void setCameraMvmnEventListener(onCameraMvmnEventListener listener) {
        mCameraMvmnEventListener = listener;
    }

    /**
     * @brief 지도 엔진 초기화 실질적인 초기화
     */
    SafeMapCamera(String idenKey) {
        // Only the exact key "EGIS_XDWORLD" enables the camera. A null, empty or other key leaves
        // every call as a no-op.
        if (idenKey != null && !"".equals(idenKey)) {
            if (idenKey.equals("EGIS_XDWORLD")) {
                _isKey = true;
                this.initCamera();
            }
        }
    }

    private void initCamera() {
        // Pushes the fixed minimum tilt (10, cast to int) to the engine once, when the camera is
        // enabled.
        XDWORLDAPI.XDECamSetMinTlitAngle((int) this.getLmtTilt());
    }

    /**
     * @brief 지도 카메라 초기화 (API 호출용)
     * @return 없음
     * @details 지도 카메라 초기화
     */
    public void clearCamera() {
        // Goes through the five-argument move, so the initial direction is applied along with
        // position, distance and tilt.
        SafeMapLookAt option = SafeMap3DAPI.getInstn().getOptn().getInitLookat();
        this.setMapMvmn(option.getCrdnt().getLongitude(), option.getCrdnt().getLatitude(), option.getCrdnt().getAltitude(), option.getTilt(), option.getRtatValue());
    }

    /**
     * @return 카메라가 위치하는 위치를 반환
     * @brief 카메라가 위치하는 위치를 반환
     * @see SafeMapVec3Value
     */
    public SafeMapVec3Value getCameraLocation() {
        if (_isKey) {
            float lon = 0;
            float lat = 0;
            float alt = 0;

            // The engine returns "lon,lat,alt". Fewer than three fields or a non-number throws
            // instead of returning null.
            String eyepos = XDWORLDAPI.XDECamGetEyePos();
            String[] subCrdnt = eyepos.split(",");
            lon = Float.parseFloat(subCrdnt[0]);
            lat = Float.parseFloat(subCrdnt[1]);
            alt = Float.parseFloat(subCrdnt[2]);
            // Each call re-reads the engine and replaces the cached field with a new object.
            _cameraLocation = new SafeMapVec3Value(lon, lat, alt);
            return _cameraLocation;
        } else {
            return null;
        }
    }

    /**
     * @return 지도의 중심 점을 반환
     * @brief 지도의 중심 점을 반환
     * @see SafeMapVec3Value
     */
    public SafeMapVec3Value getCameraLookat() {
        if (_isKey) {
            float lon = 0;
            float lat = 0;
            float alt = 0;

            // Same "lon,lat,alt" format as the eye position, but this is the point the view is
            // centred on.
            String lookat = XDWORLDAPI.XDECamGetLookatPos();
            String[] subCrdnt = lookat.split(",");
            lon = Float.parseFloat(subCrdnt[0]);
            lat = Float.parseFloat(subCrdnt[1]);
            alt = Float.parseFloat(subCrdnt[2]);
            _cameraLookat = new SafeMapVec3Value(lon, lat, alt);
            return _cameraLookat;
        } else {
            return null;
        }
    }

    /**
     * @return 제한 Tilt값 반환 ( 카메라의 Tilt 값 지도 조작에 따른 제한 값의 최소 값)
     * @brief 제한 Tilt 값 반환
     */
    public float getLmtTilt() {
        // Fixed at 10 degrees. setTilt derives its 3D and 2D lower bounds from this value.
        _lmtTilt = 10f;
        return _lmtTilt;
    }

    /**
     * @brief 제한 거리값 반환 ( 카메라의 거리값 지형 보호 제한 값의 최소값)
     * @return 제한 거리값 반환
     */
    public float getLmtDstnc() {
        // Minimum clearance in metres above the terrain, used by setDstnc.
        return SafeMapConst.MIN_ALT;
    }

    /**
     * @brief 제한 거리값 반환 ( 카메라의 거리값 지형 보호 제한 값의 최대값)
     * @return 제한 거리값 반환
     */
    public float getMaxDstnc() {
        // Stays 0 when the map is in neither 2D nor 3D mode.
        float max_dstnc = 0.0f;
        if (SafeMap3DAPI.getInstn().getMapView().getMapMode() == SafeMapView.SafeMapMode.SafeMap2DMode) {

            max_dstnc = SafeMapConst.MAX_2D_ALT;
        } else if (SafeMap3DAPI.getInstn().getMapView().getMapMode() == SafeMapView.SafeMapMode.SafeMap3DMode) {

            max_dstnc = SafeMapConst.MAX_3D_ALT;
        }

        return max_dstnc;
    }

    /**
     * @return 카메라의 각도 값을 반환
     * @brief 카메라의 각도 값을 반환
     */
    public float getRtatAngle() {
        if (_isKey) {
            _rtatAngle = XDWORLDAPI.XDECamGetDirection();
            return _rtatAngle;
        } else {
            return 0.0F;
        }
    }

    /**
     * @param cameraRotate : 카메라 회전 값
     * @return 없음
     * @brief 카메라의 회전 값을 조절
     */
    public void setRtatAngle(float cameraRotate) {
        if (_isKey) {

            // Wraps only values above 359 and only once. For example, 370 becomes 10.
            if (cameraRotate > 359) {
                cameraRotate = cameraRotate - 360;
            }

            _rtatAngle = cameraRotate;
            // The previous angle must be read before setTmpAngle overwrites it. The image is
            // rotated by the difference: previous 30 and new 50 give 20.
            _tmpAngle = SafeMap3DAPI.getInstn().getOptn().getTmpAngle();
            _tmpAngle = cameraRotate - _tmpAngle;
            XDWORLDAPI.XDECamSetDirection(cameraRotate);
            SafeMap3DAPI.getInstn().getOptn().setRotateImage(_tmpAngle);
            SafeMap3DAPI.getInstn().getOptn().setTmpAngle(_rtatAngle);

            if (GLView.mTooltipEventListener != null) {
                GLView.mTooltipEventListener.onStartMoveTimer("EGIS_XDWORLD");
            }

            if (mCameraMvmnEventListener != null) {
                mCameraMvmnEventListener.onCameraMvmnEvent(this.getCameraLookat(), this.getRtatAngle(), this.getTilt());
            }
        }
    }

    /**
     * @return 카메라의 각도 값
     * @brief 카메라 각도 값
     */
    public float getTilt() {
        if (_isKey) {
            _tilt = XDWORLDAPI.XDECamGetTilt();
            return _tilt;
        } else
            return 0.0F;
    }

    /**
     * @param cameraTilt : 카메라 기울기 값
     * @return 없음
     * @brief 카메라의 기울기 값 조절
     */
    public void setTilt(float cameraTilt) {
        if (_isKey) {
            // Tilt above 89 becomes 88. In 3D, below 10 becomes 12. In 2D, below 60 becomes 62.
            if (cameraTilt > 89f) {
                cameraTilt = 88;

            } else if (cameraTilt < (this.getLmtTilt()) && SafeMap3DAPI.getInstn().getMapView().getMapMode() == SafeMapView.SafeMapMode.SafeMap3DMode) {
                // Each lower bound is raised by 2 above its limit, so a clamped value is never
                // exactly on the limit.
                cameraTilt = this.getLmtTilt() + 2;
            } else if (cameraTilt < (this.getLmtTilt() + 50) && SafeMap3DAPI.getInstn().getMapView().getMapMode() == SafeMapView.SafeMapMode.SafeMap2DMode) {
                cameraTilt = this.getLmtTilt() + 52;
            }


            XDWORLDAPI.XDECamSetTilt(cameraTilt);

            if (GLView.mTooltipEventListener != null) {
                GLView.mTooltipEventListener.onStartMoveTimer("EGIS_XDWORLD");
            }

            if (mCameraMvmnEventListener != null) {
                mCameraMvmnEventListener.onCameraMvmnEvent(this.getCameraLookat(), this.getRtatAngle(), this.getTilt());
            }
        }
    }

    /**
     * @return 카메라의 각도 값
     * @brief 카메라 각도 값
     */
    public double getBank() {
        if (_isKey) {
            _bank = XDWORLDAPI.XDECamGetBank();
            return _bank;
        } else
            return 0.0F;
    }

    /**
     * @param cameraBank : 기울기 각도
     * @return 없음
     * @brief 기울기 각도 설정
     */
    public void setBank(double cameraBank){
        if (_isKey) {
           XDWORLDAPI.XDECamSetBank(cameraBank);
        }
    }

    /**
     * @return 카메라 거리 값 반환
     * @brief 카메라의 중심에서 카메라 위치의 거리 값 반환
     */
    public float getDstnc() {
        if (_isKey) {
            _dstnc = XDWORLDAPI.XDECamGetDistance();
            return _dstnc;
        } else
            return 0.0F;
    }

    /**
     * @param distance : 카메라의 중심에서 카메라 위치의 거리 값
     * @return 없음
     * @brief 카메라의 중심에서 카메라 위치의 거리를 설정
     */
    public void setDstnc(float distance) {
        if (_isKey) {
            // The terrain height is sampled under the look-at point, not under the eye.
            SafeMapVec3Value vec3 = getCameraLookat();
            float terrainHeight = XDWORLDAPI.XDEMapGetHeightMem(vec3.getLongitude(), vec3.getLatitude());

            // Keeps the camera at least 30 above the terrain. With terrain at 100, a request for
            // 120 becomes 130.
            if (distance - terrainHeight < this.getLmtDstnc()) {
                distance = terrainHeight + this.getLmtDstnc();
            }

            // Unlike the other setters, this neither starts the tooltip timer nor notifies the
            // listener.
            XDWORLDAPI.XDECamSetDistance(distance);

        }
    }

    /**
     * @return 현재 3인칭/1인칭 모드를 반환
     * @brief 카메라의 현재 모드를 반환
     */
    public boolean getPersonMode() {
        if (_isKey) {
            int mode = XDWORLDAPI.XDECamGetViewMode();
            // Any mode other than 0 is reported as first person.
            if (mode == 0)
                _personMode = false; // 3인칭
            else
                _personMode = true; // 1인칭

            return _personMode;
        } else
            return false;
    }

    /**
     * @param personMode : 1인칭 : true / 3인칭 : false
     * @return 없음
     * @brief 카메라의 현재 모드를 변경
     */
    public void setPersonMode(boolean personMode) {
        if (_isKey) {
            if (personMode)
                XDWORLDAPI.XDECamSetViewMode(1);
            else
                XDWORLDAPI.XDECamSetViewMode(0);
        }
    }


    /**
     * @return 없음
     * @brief 카메라 조작 후 지도를 정북방향으로 반환
     */
    public void setRtatNorth() {
        if (_isKey) {
            // The engine direction and the rotated image are reset; resetting the image also
            // clears the stored previous angle, so the next rotation starts from north.
            XDWORLDAPI.XDECamSetDirection(0.0F);
            SafeMap3DAPI.getInstn().getOptn().setRotateImage(0.0F);

            if (GLView.mTooltipEventListener != null) {
                GLView.mTooltipEventListener.onStartMoveTimer("EGIS_XDWORLD");
            }

            if (mCameraMvmnEventListener != null) {
                mCameraMvmnEventListener.onCameraMvmnEvent(this.getCameraLookat(), this.getRtatAngle(), this.getTilt());
            }
        }
    }

    /**
     * @param longitude : 경도
     * @param latitude  : 위도
     * @return 없음
     * @brief 지도를 입력된 위경도로 이동
     */
    public void setMapMvmn(double longitude, double latitude) {
        if (_isKey) {
            // Keeps the current distance and tilt and changes only the position.
            XDWORLDAPI.XDECamMove(longitude, latitude, this.getDstnc(), this.getTilt());
            if (GLView.mTooltipEventListener != null) {
                GLView.mTooltipEventListener.onStartMoveTimer("EGIS_XDWORLD");
            }

            if (mCameraMvmnEventListener != null) {
                mCameraMvmnEventListener.onCameraMvmnEvent(this.getCameraLookat(), this.getRtatAngle(), this.getTilt());
            }
        }
    }

    /**
     * @return 없음
     * @brief 지정된 카메라 Look의 위치로 이동
     */
    public void setMapMvmn(double longitude, double latitude, double dstnc) {
        if (_isKey) {
            // Keeps the current tilt.
            XDWORLDAPI.XDECamMove(longitude, latitude, dstnc, this.getTilt());
            if (GLView.mTooltipEventListener != null) {
                GLView.mTooltipEventListener.onStartMoveTimer("EGIS_XDWORLD");
            }

            if (mCameraMvmnEventListener != null) {
                mCameraMvmnEventListener.onCameraMvmnEvent(this.getCameraLookat(), this.getRtatAngle(), this.getTilt());
            }
        }
    }


    /**
     * @return 없음
     * @brief 지정된 카메라 Look의 위치와 Tilt로 이동
     */
    public void setMapMvmn(double longitude, double latitude, double dstnc, float tilt) {
        if (_isKey) {
            XDWORLDAPI.XDECamMove(longitude, latitude, dstnc, tilt);
            if (GLView.mTooltipEventListener != null) {
                GLView.mTooltipEventListener.onStartMoveTimer("EGIS_XDWORLD");
            }

            if (mCameraMvmnEventListener != null) {
                mCameraMvmnEventListener.onCameraMvmnEvent(this.getCameraLookat(), this.getRtatAngle(), this.getTilt());
            }
        }
    }

    /**
     * @return 없음
     * @brief 지정된 카메라 Look의 위치와 Tilt, 방향으로 이동
     */
    public void setMapMvmn(double longitude, double latitude, double dstnc, float tilt, float rtatAngle) {
        if (_isKey) {
            XDWORLDAPI.XDECamMove(longitude, latitude, dstnc, tilt);
            // setRtatAngle also starts the tooltip timer and notifies the listener, so both happen
            // twice for this move.
            this.setRtatAngle(rtatAngle);
            if (GLView.mTooltipEventListener != null) {
                GLView.mTooltipEventListener.onStartMoveTimer("EGIS_XDWORLD");
            }

            if (mCameraMvmnEventListener != null) {
                mCameraMvmnEventListener.onCameraMvmnEvent(this.getCameraLookat(), this.getRtatAngle(), this.getTilt());
            }
        }
    }


    /**
     * @return SafeMapBndry
     * @brief 현재 화면의 경계(좌상단/우하단) 경위도 값을 반환
     */
    public SafeMapBndry getViewBndry() {
        if (_isKey) {
            float minx = 0;
            float miny = 0;
            float maxx = 0;
            float maxy = 0;
            SafeMapVec3Value lt = new SafeMapVec3Value();
            SafeMapVec3Value rb = new SafeMapVec3Value();

            SafeMapBndry xdValue = new SafeMapBndry();

            // The engine returns "minx,miny,maxx,maxy".
            String bndry = XDWORLDAPI.XDECamGetBoundary();
            if (bndry != null) {
                String[] subCoor = bndry.split(",");
                minx = Float.parseFloat(subCoor[0]);
                miny = Float.parseFloat(subCoor[1]);
                maxx = Float.parseFloat(subCoor[2]);
                maxy = Float.parseFloat(subCoor[3]);
                // Top-left pairs minx with maxy and bottom-right pairs maxx with miny, because y
                // grows northward.
                lt = new SafeMapVec3Value(minx, maxy, 0.0);
                rb = new SafeMapVec3Value(maxx, miny, 0.0);
                xdValue = xdValue.valueWithBndry(lt, rb);
            } else {
                // A null boundary gives an all-zero box rather than null. Null is returned only
                // when the camera is disabled.
                lt = new SafeMapVec3Value(0.0, 0.0, 0.0);
                rb = new SafeMapVec3Value(0.0, 0.0, 0.0);
                xdValue = xdValue.valueWithBndry(lt, rb);
            }
            return xdValue;
        } else {
            return null;
        }
    }
}
