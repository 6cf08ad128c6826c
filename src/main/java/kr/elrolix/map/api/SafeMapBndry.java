/*
 * Holds a rectangular area as two corner values, left-top and right-bottom. clone deep-copies both
 * corners, so both must be set first. valueWithBndry builds a new boundary around the given
 * corners without copying them, and ignores the receiver's own fields.
 */
package kr.elrolix.map.api;

public class SafeMapBndry implements Cloneable{
		
		private SafeMapVec3Value _leftTop;
		private SafeMapVec3Value _rightBottom;

		public void setLeftTop(SafeMapVec3Value vec3) {
			this._leftTop = vec3;
		}
		
		public SafeMapVec3Value getLeftTop() {
			return _leftTop;
		}
		
		public void setRightBottom(SafeMapVec3Value vec3) {
			this._rightBottom = vec3;
		}
		
		public SafeMapVec3Value getRightBottom() {
			return _rightBottom;
		}
		
		@Override
		public SafeMapBndry clone() throws CloneNotSupportedException {
			SafeMapBndry clone = (SafeMapBndry) super.clone();
			clone._leftTop = this._leftTop.clone();
			clone._rightBottom = this._rightBottom.clone();
			return clone;
		}
		
		public SafeMapBndry valueWithBndry(SafeMapVec3Value lt, SafeMapVec3Value rb) {
			SafeMapBndry xdValue = new SafeMapBndry();
			xdValue._leftTop = lt;
			xdValue._rightBottom = rb;
			return xdValue;
		}
}
