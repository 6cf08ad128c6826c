package kr.elrolix.map.api;

/**
 * @name : SafeMapVec2Value.java<br/>
 * @Description : 2차원 화면 좌표값(x, y)의 구조체<br/>
 * 
 **/
public class SafeMapVec2Value {

    public SafeMapVec2Value(double x, double y)
    {
        _x = x;
        _y = y;
    }

    /**
     * @brief x 좌표값 조회
     * @return x 좌표값
     */
    public double getX() { return _x; }
    /**
     * @brief y 좌표값 조회
     * @return y 좌표값
     */
    public double getY() { return _y; }

    private double _x;
    private double _y;
}
