package kr.elrolix.map.api;

import android.graphics.Color;

import com.evrevik.libvworld.XDWORLDAPI;

import java.util.ArrayList;

import kr.elrolix.map.constants.SafeMapConst;

/**
 * @class public class SafeMapPolyline extends SafeMapObject implements Cloneable
 * @brief SafeMapPolyline 클래스,Polyline 객체 정의
 */
public class SafeMapPolyline extends SafeMapObject implements Cloneable{
	private int _lineColor = 0;
	private float _lineWidth = 0.f;
	private ArrayList<SafeMapVec3Value> _crdnt;

	private boolean _terrainUnion;
	private boolean _selected = false;

	private float _lineDstnc;

	/**
	 * Engine keys of the two-point segments drawn one by one in realtime mode; deleted when the
	 * mode ends.
	 */
	private ArrayList<String> _rltmDrawKeys; 
	private ArrayList<SafeMapVec3Value> _rltmDrawCrdnts;
	private boolean _rltmMode = false;

	/**
	 * Constructor
	 *
	 * @brief 생성자, 기본 값으로 멤버 변수를 초기화
	 */
	public SafeMapPolyline() {
		// Opaque yellow.
		setLineColor(0xFFFFFF00);
		_lineWidth = 2.0f;
		_terrainUnion = false;
		_selected = false;
		_rltmMode = false;
		_lineDstnc = 0.0f;
	}

	/**
	 * clone
	 *
	 * @brief Polyline객체를 복제
	 *
	 * @return SafeMapPolyline Polyline 객체를 반환
	 */
	@Override
	public SafeMapPolyline clone() throws CloneNotSupportedException {
		SafeMapPolyline clonePolyline = (SafeMapPolyline) super.clone();

		clonePolyline._lineColor = _lineColor;
		clonePolyline._lineWidth = _lineWidth;
		clonePolyline._terrainUnion = _terrainUnion;
		// The clone shares the same coordinate list as the original.
		clonePolyline._crdnt = _crdnt;
		clonePolyline._selected = _selected;

		return clonePolyline;
	}

	/**
	 * getLineColor
	 *
	 * @brief Polyline 객체의 라인 색상를 반환
	 *
	 * @return int _lineColor 라인 색상
	 */
	public int getLineColor() {
		return _lineColor;
	}

	/**
	 * setLineColor
	 *
	 * @brief Polyline 객체의 라인 색상를 설정
	 *
	 * @param lineColor
	 *            입력받을 라인 색상
	 *
	 * @return -
	 *
	 */
	public void setLineColor(int lineColor) {
		_lineColor = lineColor;
	}

	/**
	 * getLineWidth
	 *
	 * @brief Polyline 객체의 라인 굵기를 반환
	 *
	 * @return float _lineWidth 라인 굵기
	 */
	public float getLineWidth() {
		return _lineWidth;
	}

	/**
	 * setLineWidth
	 *
	 * @brief Polyline 객체의 라인 굵기를 설정
	 *
	 * @param lineWidth
	 *            입력받을 라인 굵기
	 *
	 * @return -
	 *
	 */
	public void setLineWidth(float lineWidth) {
		_lineWidth = lineWidth;
	}

	/**
	 * getCrdnts
	 *
	 * @brief _Polyline 객체의 좌표를 반환
	 *
	 * @return ArrayList<SafeMapVec3Value> _crdnt 좌표
	 */
	public ArrayList<SafeMapVec3Value> getCrdnts() {
		return _crdnt;
	}

	/**
	 * setCrdnts
	 *
	 * @brief Polyline 객체의 좌표를 설정
	 *
	 * @param crdnt
	 *            입력받을 좌표 ArrayList
	 *
	 * @return -
	 *
	 */
	public void setCrdnts(ArrayList<SafeMapVec3Value> crdnt) {
		_crdnt = crdnt;
	}

	/**
	 * getSelected
	 *
	 * @brief Polyline 객체의 선택 상태를 반환
	 *
	 * @return boolean _Selected 선택 상태 반환
	 */
	public boolean getSelected() {
		return _selected;
	}

	/**
	 * setSelected
	 *
	 * @brief Polyline 객체의 선택 상태를 설정
	 *
	 * @param selected
	 *            입력받을 선택 상태
	 *
	 * @return -
	 *
	 */
	public void setSelected(boolean selected) {
		if(super.isCreated()) {
			_selected = selected;

			if(selected) {
				int r = 0, g = 0, b = 0;
				int color = SafeMap3DAPI.getInstn().getOptn().getSelectedObjectColor();
				r = Color.red(color);
				g = Color.green(color);
				b = Color.blue(color);

				XDWORLDAPI.XDESetSelectedObjectColor(SafeMapConst.USER_LAYER, super.getObjectId(), r, g, b, true);
			} else 
				XDWORLDAPI.XDESetSelectedObjectColor("", "", 0, 0, 0, true);
		}
	}

	/**
	 * getLineDstnc
	 *
	 * @brief Polyline 객체의 라인 길이를 반환
	 *
	 * @return float _lineDstnc 라인 길이
	 */
	public float getLineDstnc() {
		return _lineDstnc;
	}

	/**
	 * rltmDrawLine
	 *
	 * @brief Polyline 객체를 실시간으로 생성
	 *
	 * @param crdnt
	 *            Polyline 객체가 표시될 좌표
	 *
	 * @return -
	 *
	 */
	public void rltmDrawLine(SafeMapVec3Value crdnt) {
		if(_rltmDrawCrdnts == null) {
			_rltmDrawCrdnts = new ArrayList<SafeMapVec3Value>();
			_rltmDrawKeys = new ArrayList<String>();
		}

		// 이전 좌표가 있을 때만 선분을 그림
		if(!crdnt.isEmpty() && !_rltmDrawCrdnts.isEmpty()) {
			double[] lonlatalt = new double[6];
			SafeMapVec3Value tempCrdnt = _rltmDrawCrdnts.get(_rltmDrawCrdnts.size()-1);

			lonlatalt[0] = tempCrdnt.getLongitude();
			lonlatalt[1] = tempCrdnt.getLatitude();
			lonlatalt[2] = tempCrdnt.getAltitude(); 

			lonlatalt[3] = crdnt.getLongitude();
			lonlatalt[4] = crdnt.getLatitude();
			lonlatalt[5] = crdnt.getAltitude(); 
			String key = createPolyline(lonlatalt);
			lonlatalt = null;
			if(key != null)
				_rltmDrawKeys.add(key);
		}
		// An empty coordinate draws nothing and is not kept, so the next segment starts at the
		// last real point.
		if(!crdnt.isEmpty())
			_rltmDrawCrdnts.add(crdnt);
		_rltmMode = true;
	}

	/**
	 * rltmDrawModeOff
	 *
	 * @brief 실시간으로 그려지고 있던 Polyline의 그리기 모드를 끔
	 *
	 * @param -
	 *
	 * @return -
	 *
	 */
	public void rltmDrawModeOff() {
		// Must be cleared before createObject, which refuses to build while realtime mode is on.
		_rltmMode = false;
		// With fewer than two points no segment exists, so nothing is replaced and no polyline is
		// built.
		if(_rltmDrawKeys != null && _rltmDrawKeys.size() > 0) {
			// The realtime list itself becomes the coordinates and is not reset, so later
			// rltmDrawLine calls keep appending to it.
			setCrdnts(_rltmDrawCrdnts);
			for (int i = 0; i < _rltmDrawKeys.size(); i++) {
				XDWORLDAPI.XDEDeleteObject(SafeMapConst.USER_LAYER, _rltmDrawKeys.get(i));
			}

			// A polyline built by an earlier round is rebuilt with all the points.
			if(super.isCreated())
				updateObject();
			else
				createObject();
		}
	}

	private String createPolyline(double[] lonlat) {
		// Each call takes a new key, so every realtime segment is its own engine object.
		String keyValue = SafeMap3DAPI.getInstn().getObjectKey();

		int r = 0, g = 0, b = 0, a = 255;
		// A zero color gives opaque black.
		if(_lineColor != 0) {
			r = Color.red(_lineColor);
			g = Color.green(_lineColor);
			b = Color.blue(_lineColor);
			a = Color.alpha(_lineColor);
		}
		
		// Overwritten on every call; in realtime mode it holds only the last segment's length.
		_lineDstnc = XDWORLDAPI.XDECreatePolyline(SafeMapConst.USER_LAYER, keyValue, lonlat, _lineWidth, r, g, b, a, 0, false);

		if (_lineDstnc > 0)
			return keyValue;
		else
			return null;
	}

	/**
	 * createObject
	 *
	 * @brief Polyine 객체의 생성
	 *
	 * @param -
	 *
	 * @return boolean Polyline 객체가 생성 되었는 지의 여부 반환
	 */
	@Override
	public boolean createObject() {
		// Needs at least two points and is blocked while realtime drawing is active.
		if (super.isCreated() || _rltmMode || _crdnt == null || _crdnt.size() < 2) {
			return false;
		} else {
			super.createObject();
			double[] lonlatlist = new double[_crdnt.size()*3];
			for (int i = 0; i < _crdnt.size(); i++) { 
				SafeMapVec3Value crdntValue = _crdnt.get(i); 
				lonlatlist[i*3] = crdntValue.getLongitude();
				lonlatlist[i*3+1] = crdntValue.getLatitude();
				lonlatlist[i*3+2] = crdntValue.getAltitude();
			}

			String key = createPolyline(lonlatlist);
			lonlatlist = null;
			if (key == null) {
				super.deleteObject();
				return false;
			}

			// The key from createPolyline replaces the object id, so selection and deletion use
			// the engine's key.
			super.setObjectId(key);
			SafeMap3DAPI.getInstn().setXDObject(key, this);
			super.setVisible(super.getVisible());

			return true;
		}
	}

}
