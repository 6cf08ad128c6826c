package kr.elrolix.map.api;

import android.graphics.Color;

import com.evrevik.libvworld.XDWORLDAPI;

import java.util.ArrayList;

import kr.elrolix.map.constants.SafeMapConst;

/**
 * @class public class SafeMapPolygon extends SafeMapObject implements
 *        Cloneable 
 * @brief SafeMapPolygon 클래스,Polygon 객체 정의
 */
public class SafeMapPolygon extends SafeMapObject implements Cloneable {
	private boolean _fill = false;
	private boolean _outLine = false;
	private int _fillColor = 0;
	private int _outLineColor = 0;
	private float _lineWidth;
	/**
	 * Null until setCrdnts is called. The list is stored by reference, not copied.
	 */
	private ArrayList<SafeMapVec3Value> _crdnt;
	private boolean _selected = false;
	private float _area;

	/**
	 * Constructor
	 * 
	 * @brief 생성자, 기본 값으로 멤버 변수를 초기화
	 */
	public SafeMapPolygon() {
		_fill = true;
		_outLine = true;
		// Yellow fill and blue outline, both fully opaque.
		setFillColor(0xFFFFFF00);
		setOutLineColor(0xFF0000FF);
		_lineWidth = 2.0f;
		_selected = false;
		_area = 0.0f;
	}

	/**
	 * clone
	 * 
	 * @brief Polygon객체를 복제
	 * @return SafeMapPolygon Polygon 객체를 반환
	 */
	@Override
	public SafeMapPolygon clone() throws CloneNotSupportedException {
		SafeMapPolygon clonePolygon = (SafeMapPolygon) super.clone();
		clonePolygon._fill = _fill;
		clonePolygon._fillColor = _fillColor;
		clonePolygon._outLine = _outLine;
		clonePolygon._outLineColor = _outLineColor;
		clonePolygon._lineWidth = _lineWidth;
		// The clone shares the same coordinate list as the original.
		clonePolygon._crdnt = _crdnt;
		clonePolygon._selected = _selected;

		return clonePolygon;
	}

	/**
	 * getFill
	 * 
	 * @brief Polygon객체의 면 채우기 여부를 반환
	 * @return boolean _fill 면 채우기 여부
	 */
	public boolean getFill() {
		return _fill;
	}

	/**
	 * setFill
	 * 
	 * @brief Polygon 객체 면 채우기를 설정함
	 * @param fill
	 *            입력받을 면 채우기 값
	 */
	public void setFill(boolean fill) {
		_fill = fill;
	}

	/**
	 * getOutLine
	 * 
	 * @brief Polygon객체의 아웃라인 사용여부를 반환
	 * @return boolean _outLine 아웃라인 사용여부
	 */
	public boolean getOutLine() {
		return _outLine;
	}

	/**
	 * setOutLine
	 * 
	 * @brief Polygon 객체 아웃라인 사용여부를 설정
	 * @param outLine
	 *            입력받을 아웃라인 사용여부
	 */
	public void setOutLine(boolean outLine) {
		_outLine = outLine;
	}

	/**
	 * getFillColor
	 * 
	 * @brief Polygon 객체의 면 채우기 색상를 반환
	 * @return int _fillColor 면 색상 반환
	 */
	public int getFillColor() {
		return _fillColor;
	}

	/**
	 * setFillColor
	 * 
	 * @brief Polygon 객체의 면 채우기 색상를 설정
	 * @param fillColor
	 *            입력받을 면 채우기 색상
	 */
	public void setFillColor(int fillColor) {
		_fillColor = fillColor;
	}

	/**
	 * getOutLineColor
	 * 
	 * @brief Polygon 객체의 외곽선 채우기 색상를 반환
	 * @return int _OutLineColor 외곽선 색상 반환
	 */
	public int getOutLineColor() {
		return _outLineColor;
	}

	/**
	 * setOutLineColor
	 * 
	 * @brief Polygon 객체의 외곽선 채우기 색상를 설정
	 * @param outLineColor
	 *            입력받을 외곽선 색상
	 */
	public void setOutLineColor(int outLineColor) {
		_outLineColor = outLineColor;
	}
	
	/**
	 * getLineWidth
	 * 
	 * @brief Polygon 객체의 외곽선 굵기를 반환
	 * @return float _lineWidth 외곽선 굵기 반환
	 */
	public float getLineWidth() {
		return _lineWidth;
	}

	/**
	 * setLineWidth
	 * 
	 * @brief Polygon 객체의 외곽선 채우기 굵기를 설정
	 * @param lineWidth
	 *            입력받을 외곽선 굵기
	 */
	public void setLineWidth(float lineWidth) {
		_lineWidth = lineWidth;
	}

	/**
	 * getCrdnts
	 * 
	 * @brief Polygon의 좌표 리스트를 반환
	 * @return ArrayList<SafeMapVec3Value> Polygon의 좌표 리스트를 반환
	 */
	public ArrayList<SafeMapVec3Value> getCrdnts() {
		return _crdnt;
	}

	/**
	 * setCrdnts
	 * 
	 * @brief Polygon 객체의 좌표를 설정
	 * @param crdnt
	 *            입력받을 SafeMapVec3Value 좌표 객체
	 */
	public void setCrdnts(ArrayList<SafeMapVec3Value> crdnt) {
		_crdnt = crdnt;
	}
	
	/**
	 * getSelected
	 * 
	 * @brief Polygon의 선택 여부를 반환
	 * @return boolean _selected Polygon의 선택 여부 반환
	 */
	public boolean getSelected() {
		return _selected;
	}

	/**
	 * setSelected
	 * 
	 * @brief Polygon 객체의 선택 여부를 설정
	 * @param selected
	 *            Polygon객체의 선택 여부 설정
	 */
	public void setSelected(boolean selected) {
		// Before creation the call does nothing, not even storing the flag.
		if(super.isCreated()) {
			_selected = selected;
			
			int r = 0, g = 0, b = 0;
			if(selected) {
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
	 * getArea
	 * 
	 * @brief 폴리곤객체의 면적을 반환합니다.
	 * 
	 * @return float 폴리곤 객체의 면적
	 */
	public float getArea() {
		return _area;
	}

	/**
	 * createObject
	 * 
	 * @brief Polygon 객체를 생성함
	 * @return boolean 객체 생성 여부를 반환
	 */
	@Override
	public boolean createObject() {
		// A polygon needs at least three vertices and is created only once.
		if (super.isCreated() || _crdnt == null || _crdnt.size() < 3) {
			return false;
		} else {
			super.createObject();

			
			// Flattened as lon, lat, alt per vertex; for example 4 vertices give 12 doubles.
			double[] lonlatlist = new double[_crdnt.size()*3];		 
			for (int i = 0; i < _crdnt.size(); i++) { 
				SafeMapVec3Value crdntValue = _crdnt.get(i); 
				lonlatlist[i*3] = crdntValue.getLongitude();
				lonlatlist[i*3+1] = crdntValue.getLatitude();
				lonlatlist[i*3+2] = crdntValue.getAltitude(); 
			}
			int lineRed = 0, lineGreen = 0, lineBlue = 0, lineAlpha = 255;
			int fillRed = 0, fillGreen = 0, fillBlue = 0, fillAlpha = 255;
			// A zero color leaves the components at opaque black (0,0,0,255).
			if (_fillColor != 0 && _fillColor != 0x00000000) {
				fillRed = Color.red(_fillColor);
				fillGreen = Color.green(_fillColor);
				fillBlue = Color.blue(_fillColor);
				fillAlpha = Color.alpha(_fillColor);
			}
			if (_outLineColor != 0 && _outLineColor != 0x00000000) { 
				lineRed = Color.red(_outLineColor);
				lineGreen = Color.green(_outLineColor);
				lineBlue = Color.blue(_outLineColor);
				lineAlpha = Color.alpha(_outLineColor);
			}
			
			// The engine returns the area. Only a positive area counts as success, so a degenerate
			// polygon is deleted again.
			_area = XDWORLDAPI.XDECreatePolygon(SafeMapConst.USER_LAYER, super.getObjectId(), lonlatlist,
					_lineWidth, fillRed, fillGreen, fillBlue, _fill ? fillAlpha : 0, lineRed, lineGreen, lineBlue,
					_outLine ? lineAlpha : 0, false, _outLine);

			if (_area > 0) { 
				SafeMap3DAPI.getInstn().setXDObject(super.getObjectId(), this); 
				super.setVisible(super.getVisible());
				return true;
			} else {
				super.deleteObject();
				lonlatlist = null;
				return false; 
			}

		}
	}
}
