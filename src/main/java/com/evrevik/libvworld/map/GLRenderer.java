/*
 * Drives the XDWORLD map engine from the GLSurfaceView render thread. Surface creation initializes
 * the map from the configured initial look-at. A size change sets texture levels, size and DPI in
 * the engine, then posts message 1 to the handler given to the constructor. Each frame renders the
 * map and, when requested, copies the surface into a bitmap once. isContinue gates drawing, and
 * the volatile isScrinCptr lets another thread request that capture.
 */
package com.evrevik.libvworld.map;

import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.evrevik.libvworld.XDWORLDAPI;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kr.elrolix.map.api.SafeMap3DAPI;
import kr.elrolix.map.api.SafeMapLookAt;

public class GLRenderer implements GLSurfaceView.Renderer {

	public static int _width = 800;
	public static int _height = 480;
	public static int _dpi = 320;

	public static boolean isContinue = true;
	public static volatile boolean isScrinCptr = false;

	private Handler _handler = null;
	private SafeMapLookAt initLookat;

	public GLRenderer(Handler h) {
		_handler = h;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (isContinue) {
			XDWORLDAPI.XDEMapRender();
			if (isScrinCptr == true) {
				isScrinCptr = false;
				XDWORLDAPI.createBitmapFromGLSurface(0, 0, _width, _height, gl);
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		XDWORLDAPI.XDESetBuildingTextureLevel(0);
		XDWORLDAPI.XDESetTerrainTextureLevel(0);
		XDWORLDAPI.XDEResize(width, height);
		XDWORLDAPI.XDESetScreenDPI(_dpi);
		XDWORLDAPI.XDESetDataAPI(true);
		_handler.sendEmptyMessage(1);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		initLookat = SafeMap3DAPI.getInstn().getOptn().getInitLookat();
		// When longitude, latitude, altitude and tilt are all zero, the look-at counts as unset
		// and fixed fallback values are used.
		if (initLookat.getCrdnt().getLongitude() == 0
				&& initLookat.getCrdnt().getLatitude() == 0
				&& initLookat.getCrdnt().getAltitude() == 0
				&& initLookat.getTilt() == 0) {
			XDWORLDAPI.XDEMapInitialize(127, 37, 20000000, 89, _width, _height,0);
		} else {
			XDWORLDAPI.XDEMapInitialize(initLookat.getCrdnt().getLongitude(), initLookat
					.getCrdnt().getLatitude(), initLookat.getCrdnt()
					.getAltitude(), initLookat.getTilt(), _width, _height,0);
		}
	}

}
