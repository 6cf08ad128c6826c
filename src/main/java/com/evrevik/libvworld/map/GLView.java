/*
 * Turns touch input into XDWORLD camera calls and reports taps, long presses and picked objects to
 * static listeners. The key-checked constructor wires a GLRenderer, an anti-aliasing config
 * chooser and a WeakHandler. Touch handling stays off until the renderer's surface-changed message
 * sets _isMapLoadingComplete. onTouchEvent sends down, move and up events to touchesBegan,
 * touchesMoved and touchesEnded. These share the point fields, and touchesBegan and touchesEnded
 * reset them. The handler also runs the long-press check and clears the 250 ms double-tap window.
 */
package com.evrevik.libvworld.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.evrevik.libvworld.XDWORLDAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import kr.elrolix.map.api.SafeMapSelectObjectItm;
import kr.elrolix.map.api.SafeMapVec2Value;
import kr.elrolix.map.api.SafeMapVec3Value;
import kr.elrolix.map.api.SafeMapView;
import kr.elrolix.map.constants.SafeMapConst;
import kr.elrolix.map.util.CompassManager;
import kr.elrolix.map.util.SelectObjectItem;

public class GLView extends GLSurfaceView {

	private static final String tag = "GLView";
	private boolean mTapPending = false;
	/**
	 * Set only by handler message 1, which the renderer posts after the surface is sized. Until
	 * then, events reach only the touch listener.
	 */
	public boolean _isMapLoadingComplete = false;

	public GLRenderer _glRenderer;
	private WeakHandler _handler;

	private float mAngle;

	private vector2df m_MDownPt;
	private vector2df m_MMovePt;
	private vector2df startPoint;
	private vector2df prePtA;
	private vector2df prePtB;
	private boolean m_IMouseDown;
	/**
	 * Minimum change in finger spacing, in pixels between two move events, before a pinch moves
	 * the camera.
	 */
	private final float kPINCH_THRESHOLD = 5;
	/**
	 * Finger spacing at the previous two-finger sample. Zero means there is no sample yet, so the
	 * first two-finger move only records it.
	 */
	private float distance;

	private vector2df ptA;
	private vector2df ptB;	
	private vector2df ptC;

	/**
	 * -1 after a reset, 1 after a tilt, 2 after a rotation and 3 after a pinch step.
	 */
	private int mode = -1;
	
    private float mLastMotionX = 0;
    private float mLastMotionY = 0;
    private int mTouchSlop = 0;
    /**
     * True once the long-press runnable has fired. The release that follows then skips tap
     * handling.
     */
    private boolean mHasPerformedLongPress;
    private CheckForLongPress mPendingCheckForLongPress;
	
	/**
	 * Static, so every GLView instance shares one touch listener and one tooltip listener.
	 */
	public static SafeMapView.onMapTouchEventListener mTouchEventListener;
	private static OnLoadCompleteListener mLoadCompleteListener;
	public static onTooltipEventListener mTooltipEventListener;

	public void setLoadCompleteListener(OnLoadCompleteListener listener) {
		mLoadCompleteListener = listener;
	}

	public static void setTooltipEventListener(onTooltipEventListener listener) {
		mTooltipEventListener = listener;
	}

	public GLView(Context context) {
		super(context);
	}

	/**
	 * Only the exact key sets up the renderer, handler and touch slop. Any other key leaves a
	 * plain surface view. The config chooser and client version are set before setRenderer, as
	 * GLSurfaceView requires.
	 */
	public GLView(Context context, String idenKey) {
		super(context);
		if(!idenKey.equals("EGIS_XDWORLD"))
			return;
		if (idenKey != null && !"".equals(idenKey)) {
			// API Key check
			if (idenKey.equals("EGIS_XDWORLD")) {
				XDWORLDAPI.XDESetFont(SafeMapConst.BASE_FONT);
				_handler = new WeakHandler(this);
				setEGLConfigChooser( new MultisampleConfigChooser());
				setEGLContextClientVersion(2);
				_glRenderer = new GLRenderer(_handler);
				setRenderer(_glRenderer); // Context init
				// Transparent surface format, so views behind the map can show where it draws
				// nothing.
				getHolder().setFormat(PixelFormat.TRANSPARENT);
				initValue();
				mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
				// setPreserveEGLContextOnPause exists from API 11, so it is only called when the
				// SDK level is above 10.
				if (Build.VERSION.SDK_INT > 10) onHoneycomb();
			}
		}
	}
	
    @SuppressLint("NewApi")
	private void onHoneycomb() {
		setPreserveEGLContextOnPause(true);
	}	

	private void initValue() {
		m_MDownPt = new vector2df();
		m_MMovePt = new vector2df();
		startPoint = new vector2df();
		prePtA = new vector2df();
		prePtB = new vector2df();
		ptA = new vector2df();
		ptB = new vector2df();
		ptC = new vector2df();
		m_IMouseDown = false;
		distance = 0.0f;
		mode = -1;
	}

	public boolean onTouchEvent(MotionEvent event) {

		final int action = event.getAction();

		// Masking strips the pointer index, so a second finger arrives as ACTION_POINTER_DOWN.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (_isMapLoadingComplete && GLRenderer.isContinue) {
                mLastMotionX = event.getX();
                mLastMotionY = event.getY();
                mHasPerformedLongPress = false;			
                // Posts the long-press check with the full system timeout. Moving past the slop, a
                // second finger, a cancel or a release removes it first.
                postCheckForLongClick(0);
				touchesBegan(event);
			}

			if (mTouchEventListener != null)
				mTouchEventListener.onTouchDownEvent(event);
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			if (_isMapLoadingComplete && GLRenderer.isContinue && !mHasPerformedLongPress) {
				removeLongPressCallback();
			}
			break;

		case MotionEvent.ACTION_MOVE:

			if (_isMapLoadingComplete && GLRenderer.isContinue) {
				final float x = event.getX();
				final float y = event.getY();

				final int deltaX = Math.abs((int) (mLastMotionX - x));
				final int deltaY = Math.abs((int) (mLastMotionY - y));
	            
	            // Only movement of at least mTouchSlop pixels on either axis from the down point
	            // cancels a pending long press. Small jitter still allows one.
	            if (deltaX >= mTouchSlop || deltaY >= mTouchSlop) {
	                if (!mHasPerformedLongPress) {
	                    removeLongPressCallback();
	                }
	            }				
				touchesMoved(event);
				requestRender();
			}
			if (mTouchEventListener != null)
				mTouchEventListener.onTouchMoveEvent(event);
			break;

		case MotionEvent.ACTION_CANCEL:
			if (_isMapLoadingComplete && GLRenderer.isContinue) {
				if (!mHasPerformedLongPress) {
					removeLongPressCallback();
				}				
			}
			if (mTooltipEventListener != null) {
				mTooltipEventListener.onStartMoveTimer("EGIS_XDWORLD");
			}

			if (mTouchEventListener != null)
				mTouchEventListener.onTouchCancelEvent(event);

			break;
		case MotionEvent.ACTION_UP:
			if (_isMapLoadingComplete) {
				
				if (mTooltipEventListener != null) {
					mTooltipEventListener.onStartMoveTimer("EGIS_XDWORLD");
				}
				
				if (GLRenderer.isContinue) {
					if (!mHasPerformedLongPress) {
						removeLongPressCallback();				
						touchesEnded(event);
					}
				}
			}
			if (mTouchEventListener != null)
				mTouchEventListener.onTouchUpEvent(event);
			break;

		}
		// Consumes every event, so later MOVE and UP events keep coming after DOWN.
		return true;
	}

	private void touchesBegan(MotionEvent event) {
		
		startPoint.x = event.getX(0);
		startPoint.y = event.getY(0);
		XDWORLDAPI.XDEMapStartPoint(startPoint.x, startPoint.y);

		// After this line the down point, move point and start point are one object. set() on any
		// of them changes all three.
		m_MDownPt = m_MMovePt = startPoint;
		prePtA.x = 0;
		prePtA.y = 0;
		distance = 0.0f;
		mode = -1;
	}

	/**
	 * Pointer count of the previous move event. It tells touchesMoved whether a one-finger move
	 * follows a drag, a pinch or nothing.
	 */
	int preCount = 0;
	/**
	 * Shared one-element buffer. The config chooser uses it both for config counts and for
	 * attribute queries.
	 */
	private int[] mValue;
	private boolean mUsesCoverageAa;
	
	private void touchesMoved(MotionEvent event) {

		// 카메라 이동
		final int pointerCount = event.getPointerCount();
		// With a count other than 1 or 2 before it, such as 0 on the very first move, a one-finger
		// move only records the count.
		if (pointerCount == 1) {
			
			// After a two-finger gesture, the first one-finger sample only re-anchors the drag
			// point. Otherwise the jump from the old anchor would pan the map.
			if (preCount == 2) { // 2손가락에서 1손가락 전환시 떨림 무시
				ptB.x = event.getX(0);
				ptB.y = event.getY(0);
				m_MMovePt.set(ptB);
				startPoint.set(ptB);
			}else if (preCount == 1) {
				ptA.x = event.getX(0);
				ptA.y = event.getY(0);
				// Pans the scene from the last drag point to the current one, then stores the
				// current point as the next starting point.
				XDWORLDAPI.XDECamMouseMoveScene(m_MMovePt.x,
						m_MMovePt.y, ptA.x, ptA.y);
				if (mTooltipEventListener != null) {
					if (mTooltipEventListener.isShow("EGIS_XDWORLD"))
						mTooltipEventListener.onMove("EGIS_XDWORLD");
				}		
				m_MMovePt.set(ptA);
				startPoint.set(ptA);
			} 
		} else if (pointerCount == 2) {
			ptA.x = event.getX(0);
			ptA.y = event.getY(0);
			ptB.x = event.getX(1);
			ptB.y = event.getY(1);
			float newDistance = ptB.sub(ptA).getLength();

			// 카메라 줌인
			if (distance != 0) {
				// Pinch speed scales with camera distance. At distance 10000, camdist is 50.
				// Spacing that grows from 200 to 210 px exceeds the 5 px threshold, so
				// XDECamMoveHigh gets 50 × 10 = 500. Shrinking spacing gives the negated value.
				float camdist = XDWORLDAPI.XDECamGetDistance() * 0.005f;
				if (newDistance - distance > kPINCH_THRESHOLD) {
					mode = 3;
					XDWORLDAPI.XDECamMoveHigh(camdist * (newDistance - distance));
					if (mTooltipEventListener != null) {
						if (mTooltipEventListener.isShow("EGIS_XDWORLD"))
							mTooltipEventListener.onMove("EGIS_XDWORLD");
					}					
				}
				// 카메라 줌아웃
				else if (distance - newDistance > kPINCH_THRESHOLD) {
					mode = 3;
					XDWORLDAPI.XDECamMoveHigh(-camdist * (distance - newDistance));
					if (mTooltipEventListener != null) {
						if (mTooltipEventListener.isShow("EGIS_XDWORLD"))
							mTooltipEventListener.onMove("EGIS_XDWORLD");
					}		
				}

			}

			distance = newDistance;

			// A zero previous point means there is no earlier two-finger sample. touchesBegan and
			// touchesEnded set it back to zero.
			if (prePtA.x != 0 && prePtA.y != 0) {
				// 카메라 회전
				vector2df prevDir = prePtB.sub(prePtA);
				vector2df curDir = ptB.sub(ptA);

				prevDir.normalize();
				curDir.normalize();

				// acos of the dot product of the two unit finger-to-finger vectors gives the turn
				// between samples, then converted to degrees.
				double dot = prevDir.dotProduct(curDir);
				double angle = Math.acos(dot);

				// 360도 계산
				angle = angle / 3.141592 * 180;

				// Math.acos returns NaN when rounding pushes the dot product outside [-1, 1]. Such
				// samples are skipped.
				if (!Double.isNaN(angle)) {

					// Under 1 degree the fingers kept their direction. Both moving down (moveA and
					// moveB above 0) or both moving up tilts around the X axis by the engine's fixed
					// delta.
					if (angle < 1) {
						float moveA = ptA.y - prePtA.y;
						float moveB = ptB.y - prePtB.y;
						if (moveA > 0 && moveB > 0) {
							mode = 1;
							XDWORLDAPI.XDECamRotateXAxis(XDWORLDAPI
									.XDECamGetRotateDelta());
							if (mTooltipEventListener != null) {
								if (mTooltipEventListener.isShow("EGIS_XDWORLD"))
									mTooltipEventListener.onMove("EGIS_XDWORLD");
							}		
						} else if (moveA < 0 && moveB < 0) {
							mode = 1;
							XDWORLDAPI.XDECamRotateXAxis(-XDWORLDAPI
									.XDECamGetRotateDelta());
							if (mTooltipEventListener != null) {
								if (mTooltipEventListener.isShow("EGIS_XDWORLD"))
									mTooltipEventListener.onMove("EGIS_XDWORLD");
							}								
						}
					} else {
						// The sign of the 2D cross product gives the turn direction. A negative
						// value rotates by +angle, a positive one by -angle, and the compass gets
						// the same signed angle.
						float cross = (prevDir.x * curDir.y - prevDir.y * curDir.x);

						// Only turns between 1 and 3 degrees per sample rotate the camera. Larger
						// jumps are ignored.
						if (angle < 3) {
							if (cross < 0) {
								mode = 2;
								XDWORLDAPI.XDECamRotateYAxis(angle);
								if (mTooltipEventListener != null) {
									if (mTooltipEventListener.isShow("EGIS_XDWORLD"))
										mTooltipEventListener.onMove("EGIS_XDWORLD");
								}						
								if (CompassManager.mEventListener != null)
									CompassManager.mEventListener
											.onRotateCompass("EGIS_XDWORLD", (float) angle);
								mAngle = (float) angle;
							} else {
								mode = 2;
								XDWORLDAPI.XDECamRotateYAxis(-angle);
								if (mTooltipEventListener != null) {
									if (mTooltipEventListener.isShow("EGIS_XDWORLD"))
										mTooltipEventListener.onMove("EGIS_XDWORLD");
								}	
								if (CompassManager.mEventListener != null)
									CompassManager.mEventListener
											.onRotateCompass("EGIS_XDWORLD", (float) -angle);
								mAngle = (float) -angle;
							}

						}
					}

				}

			}

			// Saves this sample as the reference for the next two-finger move's rotation and tilt
			// tests.
			prePtA.set(ptA);
			prePtB.set(ptB);

		}
		preCount = pointerCount;
	}

	private void touchesEnded(MotionEvent event) {
		
		// mTapPending stays set for 250 ms until handler message 0 clears it; a release inside
		// that window is handled as a double tap.
		if (mTapPending == false) {
			mTapPending = true;
			// Message 0 clears mTapPending after 250 ms. Until then, a release goes to the else
			// branch as a double tap.
			_handler.sendEmptyMessageDelayed(0, 250);
		    ptC.x = event.getX(0);
		    ptC.y = event.getY(0);
		    // Tap 이벤트: a release within the touch slop of the down point
		    if (Math.abs(mLastMotionX - ptC.x) < mTouchSlop && Math.abs(mLastMotionY - ptC.y) < mTouchSlop) {
		    	if (mTouchEventListener != null) {
		    		// The engine returns the coordinate as comma-separated text. Fields 0 and 1
		    		// are parsed as doubles, with altitude fixed at 0.
		    		String mapCrdnt = XDWORLDAPI.XDEScreenToLongLat((int) ptC.x, (int) ptC.y);
		    		String[] subCrdnt = mapCrdnt.split(",");
		    		SafeMapVec3Value vec3 = new SafeMapVec3Value(Double.parseDouble(subCrdnt[0]), Double.parseDouble(subCrdnt[1]), 0.0);

					SafeMapVec2Value vec2 = new SafeMapVec2Value(ptC.x,ptC.y);
					
		    		mTouchEventListener.onTapTouchEvent(vec2, vec3);
				}
		    	// 객체 선택 이벤트
		    	String pick = XDWORLDAPI.XDEGetSelectedObject((int) ptC.x, (int) ptC.y);
		    	checkedSelectObjectCount(pick);		    	
		    
		    }
		    
			
		} else {
			// ptC still holds the first tap's release point, so the zoom happens only if both
			// releases are close together.
			zoomInThread(event, ptC);
			ptC.x = 0; // 더블 탭 했을때만 ptC 위치 초기화
			ptC.y = 0;
		}

		// Clears the gesture state so the next touch starts with no previous pinch distance or
		// rotation sample.
		distance = 0.0f;
		startPoint.x = 0.0f;
		startPoint.y = 0.0f;
		ptA.x = 0.0f;
		ptA.y = 0.0f;
		ptB.x = 0.0f;
		ptB.y = 0.0f;
		prePtA.x = 0.0f;
		prePtA.y = 0.0f;
		prePtB.x = 0.0f;
		prePtB.y = 0.0f;
		mode = -1;
		m_IMouseDown = false;
		
		System.gc();
	}

	// 줌인 함수.
	private void zoomInThread(MotionEvent event, vector2df pt) {
		// Runs only when this release is within 30 px of the first on both axes and the camera
		// distance is above 300.
		float height = XDWORLDAPI.XDECamGetDistance();
		if (StrictMath.abs(event.getX(0) - pt.x) < 30
				&& StrictMath.abs(event.getY(0) - pt.y) < 30) {
			if (height > 300) {
				// Up to 15 steps, 20 ms apart, each raising the camera by 1 and panning by a fixed
				// step toward the screen centre. The loop stops early once the camera distance
				// drops below 500.
				Thread thread = new Thread(new Runnable() {
					int cnt = 15;
					// Computed when the runnable is built, before start, from the current ptC.
					vector2df ptM = getMoveScreenCoordinates();

					@Override
					public void run() {
						while (cnt > 0) {
							XDWORLDAPI.XDECamMoveHigh(1.0f);
							XDWORLDAPI.XDECamMouseMoveScene(0, 0, ptM.x,
									ptM.y);
							if (500 > XDWORLDAPI.XDECamGetDistance())
								break;
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								System.out
										.println("Zoom In Thread is InterruptedException");
							}
							cnt -= 1;
						}
					}
				});

				thread.start();
			}
		}
	}

	/**
	 * Splits the offset from the tap to the screen centre into 15 equal steps. With 800×480 the
	 * centre is (400, 240), so a tap at (100, 90) gives a step of (20, 10).
	 */
	private vector2df getMoveScreenCoordinates() {
		vector2df cPt = new vector2df();
		vector2df mPt = new vector2df();
		cPt.x = GLRenderer._width / 2;
		cPt.y = GLRenderer._height / 2;

		int cnt = 15;
		mPt.x = (cPt.x - ptC.x) / cnt;
		mPt.y = (cPt.y - ptC.y) / cnt;

		return mPt;
	}

	/*
	 * 클릭 좌표에서 관련 객체가 하나인지 아닌지 카운트
	 */
	private void checkedSelectObjectCount(String pick) {
		
		if (mTooltipEventListener != null) {
			if (mTooltipEventListener.isShow("EGIS_XDWORLD"))
				mTooltipEventListener.onMove("EGIS_XDWORLD");
		}
		
		// A null or empty pick means nothing was hit. A shown tooltip is hidden and no selection
		// event is sent.
		if (pick == null || "".equals(pick)) {
			if (mTooltipEventListener != null) {
				if (mTooltipEventListener.isShow("EGIS_XDWORLD"))
					mTooltipEventListener.onHide("EGIS_XDWORLD");
			}
			return;
		}

		// Field 0 of the pick string is the hit count. A count of 1 sends one item; any other
		// count sends a list.
		int selectCount = 1;
		String[] strSplit = pick.split(",");
		if (selectCount == Integer.parseInt(strSplit[0])) {
			if(mTooltipEventListener != null)
			mTooltipEventListener.onHide("EGIS_XDWORLD");
			if (mTouchEventListener != null) {
				String value = strSplit[1];
				String[] subSplit = value.split("#");
				// Each entry is split on '#', and its two parts are passed to SelectObjectItem in
				// reverse order, index 1 before index 0.
				SafeMapSelectObjectItm item = new SelectObjectItem("EGIS_XDWORLD", subSplit[1], subSplit[0]);
				mTouchEventListener.onSelectedObjectEvent(item);
			}
		} else {
			if (mTouchEventListener != null) {
				ArrayList<SafeMapSelectObjectItm> array = new ArrayList<SafeMapSelectObjectItm>();
				// Entries start at index 1 because index 0 holds the count.
				for (int i = 1, len = strSplit.length; i < len; i++) {
					String[] subSplit = strSplit[i].split("#");
					array.add(new SelectObjectItem("EGIS_XDWORLD", subSplit[1], subSplit[0]));
				}
				mTouchEventListener.onSelectedObjectsEvent(array);
				return;
			}
		}
	}

    ////////////////////////////
    //       LONG CLICK       //
    ////////////////////////////
    class CheckForLongPress implements Runnable {
        /**
         * Runs on the handler's thread after the timeout. Marking the press as performed stops the
         * following ACTION_UP from also running tap handling.
         */
        public void run() {
            if (performLongClick()) {
                mHasPerformedLongPress = true;
            }
        }
    }
	private void postCheckForLongClick(int delayOffset) {
        mHasPerformedLongPress = false;
        
        if (mPendingCheckForLongPress == null) {
        	mPendingCheckForLongPress = new CheckForLongPress();
        }
        // Subtracting delayOffset lets a caller shorten the wait. onTouchEvent passes 0.
        _handler.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout() - delayOffset);		
	}
	
	private void removeLongPressCallback() {
        if (mPendingCheckForLongPress != null) {
            _handler.removeCallbacks(mPendingCheckForLongPress);
        }		
	}
	/* 사용자가 맵을 길게 누를 경우 호출 된다.*/	
	public boolean performLongClick() {
		

		// Reports the down point, not the current finger position, together with its map
		// coordinate parsed from the engine's comma-separated text.
		SafeMapVec2Value vec2 = new SafeMapVec2Value(mLastMotionX, mLastMotionY);
		String mapCrdnt = XDWORLDAPI.XDEScreenToLongLat((int) vec2.getX(), (int) vec2.getY());
		String[] subCrdnt = mapCrdnt.split(",");
		SafeMapVec3Value vec3 = new SafeMapVec3Value(Double.parseDouble(subCrdnt[0]), Double.parseDouble(subCrdnt[1]), 0.0);
		if (mTouchEventListener != null) {
			mTouchEventListener.onLongTouchEvent(vec2,vec3);
		}
        return true;	
    }

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the engine after GLSurfaceView pauses its render thread. onResume resumes it in
		// the same order.
		XDWORLDAPI.Pause();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		XDWORLDAPI.Resume();
	}

	/**
	 * Holds the view through a WeakReference, so pending delayed messages do not keep a released
	 * view alive.
	 */
	class WeakHandler extends Handler {
		private WeakReference<GLView> _weakReference;

		public WeakHandler(GLView glView) {
			if (_weakReference == null) {
				_weakReference = new WeakReference<GLView>(glView);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GLView glView = _weakReference.get();
			if (glView == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				// Message 0 closes the double-tap window opened in touchesEnded.
				glView.mTapPending = false;
				break;
			case 1:
				// Message 1 comes from GLRenderer.onSurfaceChanged. It turns on touch handling and
				// notifies the load-complete listener.
				_isMapLoadingComplete = true;
				if (GLView.mLoadCompleteListener != null)
					mLoadCompleteListener.showMapService("EGIS_XDWORLD");
				break;
			}
		}
	}
	
	/** AntiAliasing(멀티샘플링) 설정 선택 **/
    
    public class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser {
    	
    	/**
    	 * Tries three RGB565, 24-bit depth, ES2 specs in turn: 2-sample multisampling, then
    	 * coverage sampling, then none. It throws if even the plain spec finds no config.
    	 */
    	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
    		mValue = new int[1];

            // Try to find a normal multisample configuration first.
            int[] configSpec = {
            		EGL10.EGL_RED_SIZE, 5,
                    EGL10.EGL_GREEN_SIZE, 6,
                    EGL10.EGL_BLUE_SIZE, 5,
                    EGL10.EGL_DEPTH_SIZE, 24,

                    // Requires that setEGLContextClientVersion(2) is called on the view.
                    EGL10.EGL_RENDERABLE_TYPE, 4 /* EGL_OPENGL_ES2_BIT */,
                    EGL10.EGL_SAMPLE_BUFFERS, 1 /* true */,
                    EGL10.EGL_SAMPLES, 2,
                    EGL10.EGL_NONE
            };

            // Passing a null config array only counts matching configs into mValue[0].
            if (!egl.eglChooseConfig(display, configSpec, null, 0,
                    mValue)) {
                throw new IllegalArgumentException("eglChooseConfig failed");
            }

            int numConfigs = mValue[0];

            if (numConfigs <= 0) {
                // No normal multisampling config was found. Try to create a
                // coverage multisampling configuration (EGL_NV_coverage_sample).
                int EGL_COVERAGE_BUFFERS_NV = 12512;
                int EGL_COVERAGE_SAMPLES_NV = 12513;

                configSpec = new int[]{
                    EGL10.EGL_RED_SIZE, 5,
                    EGL10.EGL_GREEN_SIZE, 6,
                    EGL10.EGL_BLUE_SIZE, 5,
                    EGL10.EGL_DEPTH_SIZE, 24,
                    EGL10.EGL_RENDERABLE_TYPE, 4 /* EGL_OPENGL_ES2_BIT */,
                    EGL_COVERAGE_BUFFERS_NV, 1 /* true */,
                    EGL_COVERAGE_SAMPLES_NV, 2,
                    EGL10.EGL_NONE
                };

                if (!egl.eglChooseConfig(display, configSpec, null, 0,
                        mValue)) {
                    throw new IllegalArgumentException("2nd eglChooseConfig failed");
                }
                numConfigs = mValue[0];

                if (numConfigs <= 0) {
                    // Give up, try without multisampling.
                    configSpec = new int[]{
                        EGL10.EGL_RED_SIZE, 5,
                        EGL10.EGL_GREEN_SIZE, 6,
                        EGL10.EGL_BLUE_SIZE, 5,
                        EGL10.EGL_DEPTH_SIZE, 24,
                        EGL10.EGL_RENDERABLE_TYPE, 4 /* EGL_OPENGL_ES2_BIT */,
                        EGL10.EGL_NONE
                    };

                    if (!egl.eglChooseConfig(display, configSpec, null, 0,
                            mValue)) {
                        throw new IllegalArgumentException("3rd eglChooseConfig failed");
                    }
                    numConfigs = mValue[0];

                    if (numConfigs <= 0) {
                        throw new IllegalArgumentException("No configs match configSpec");
                    }
                } else {
                	// Records that the coverage-sampling spec was the one that matched.
                	// usesCoverageAa reports it.
                	mUsesCoverageAa = true;
                }
            }

            // Get all matching configurations.
            EGLConfig[] configs = new EGLConfig[numConfigs];
            if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs,
                    mValue)) {
                throw new IllegalArgumentException("data eglChooseConfig failed");
            }

            // CAUTION! eglChooseConfigs returns configs with higher bit depth
            // first: Even though we asked for rgb565 configurations, rgb888
            // configurations are considered to be "better" and returned first.
            // You need to explicitly filter the data returned by eglChooseConfigs!
            int index = -1;
            // EGL may list deeper colour configs first. The first config with a 5-bit red channel
            // is picked, and if none has one, the first config is used.
            for (int i = 0; i < configs.length; ++i) {
                if (findConfigAttrib(egl, display, configs[i],
                        EGL10.EGL_RED_SIZE, 0) == 5) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                Log.w(tag, "Did not find sane config, using first");
                index = 0;
            }
            EGLConfig config = configs.length > 0 ? configs[index] : null;
            if (config == null) {
                throw new IllegalArgumentException("No config chosen");
            }
            return config;
    	}
    	
    	/**
    	 * Queries one attribute of a config through the shared mValue buffer, returning
    	 * defaultValue when the query fails.
    	 */
    	private int findConfigAttrib(EGL10 egl, EGLDisplay display,
                EGLConfig config, int attribute, int defaultValue) {

		    	if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
		    		return mValue[0];
		    	}
		    	return defaultValue;
		 	} 

        public boolean usesCoverageAa() {
        	return mUsesCoverageAa;
        	
        }	
	    
	}	

	/**
	 * Every method receives the fixed key string passed by GLView, so the listener can tell which
	 * view is calling.
	 */
	public static interface onTooltipEventListener {
		void onStartMoveTimer(String idenKey);

		void onMove(String idenKey);

		void onHide(String idenKey);

		boolean isShow(String idenKey);
	}

	public interface OnLoadCompleteListener {
		void showMapService(String idenKey);
	}
}
