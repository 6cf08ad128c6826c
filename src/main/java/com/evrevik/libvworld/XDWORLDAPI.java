/*
 * Exposes the native map engine as static native methods and adds two Java helpers that work with
 * images. The static initializer loads the native library through NativeLibLoader, so loading
 * happens before the first native method can run. createBitmapFromGLSurface reads pixels from the
 * current GL frame, turns them into an Android bitmap and hands it to the listener set by
 * setCptrEventListener, which is the only state the class shares. creaetHybridImage asks the
 * engine which tiles cover a polygon, draws an image file into a canvas sized to those tiles, and
 * then cuts the canvas into one PNG per tile under the engine's data path.
 */
package com.evrevik.libvworld;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class XDWORLDAPI {
	static {
		// Runs once when the class is initialised; if NativeLibLoader throws, the failure comes
		// out of class initialisation and no native method of this class can be used.
		NativeLibLoader.loadLibrary();
	}

	/**
	 * Receives the result of createBitmapFromGLSurface: the first argument is the fixed string
	 * passed there, the bitmap is null when reading the pixels failed, and the flag is passed as
	 * true in both cases.
	 */
	public interface onCptrEventListener {
		abstract void createBitmapComplete(String strCptrAddr, final Bitmap bitmap, boolean bReturn);
	}

	/**
	 * One listener slot shared by every capture; setting a new listener replaces the old one, and
	 * null turns callbacks off.
	 */
	private static onCptrEventListener mCptrEventListener;

	/****************************
	 지도 관련 코드
	 ****************************/
	public static native void XDEMapInitialize(double minlon, double minlat, double maxlon, double maxlat,
											   int width, int height, int render);

	public static native void XDEResize(int width, int height);

	public static native void XDEMapSetBackgroundColor(int r, int g, int b);

	public static native void XDEMapSetBackgroundImage(String path);

	public static native void XDEMapBackgroundImageClear();

	public static native void XDEMapTerrainVisible(boolean bVisible);

	public static native void XDEMapClear();

	public static native void XDEMapRender();


	/****************************
	 카메라 관련 코드
	 ****************************/
	public static native float XDECamGetRotateDelta();

	public static native void XDECamRotateXAxis(double axis);

	public static native void XDECamRotateYAxis(double axis);

	public static native float XDECamGetDistance();

	public static native void XDECamSetDistance(float distance);

	public static native float XDECamGetDirection();

	public static native void XDECamSetDirection(float direction);

	public static native void XDECamSetBank(double bank);

	public static native double XDECamGetBank();

	public static native void XDECamMoveHigh(double distance);

	public static native void XDECamSetMinTlitAngle(int angle);

	public static native String XDECamGetLookatPos();

	public static native String XDECamGetEyePos();

	/****************************
	 지도 레이어 관련 코드
	 ****************************/
	public static native int XDEGetLayerVisible(String layerName);

	public static native boolean XDESetLayerVisible(String layerName, boolean bFlag);

	/**
	 * Overload that adds a minimum and maximum level to the visibility flag.
	 */
	public static native boolean XDESetLayerVisible(String layerName, boolean bFlag, int minLevel, int maxLevel);

	/****************************
	 카메라 관련 코드2
	 ****************************/
	public static native void XDECamReset();

	public static native void XDECamMouseMoveScene(double x, double y, double lng, double lat);

	public static native void XDECamMove(double lon, double lat, double lng, double lat2);

	public static native void XDECamMoveCommand(int state);

	public static native void XDECamUpdate(boolean index);


	/****************************
	 surface change (pause, resume)
	 ****************************/
	public static native void Resume();

	public static native void Pause();


	/****************************
	 지도 모드 관련 코드
	 ****************************/
	public static native void XDEMapPlaneModeToggle();    //모드 변경

	public static native boolean XDESetScreenDPI(int dpi);

	public static native int XDEGetScreenDPI();

	public static native void XDESetTerrainTextureLevel(int level);

	public static native void XDESetBuildingTextureLevel(float level);

	public static native void XDESetFont(String font);

	public static native void XDESetFontRatio(int ratio);

	public static native void XDESetMessage(String mes, int type, int font, int format);


	/****************************
	 지도 데이터 관련 코드1
	 ****************************/
	public static native String XDEGetSelectedObject(int mouseX, int mouseY);

	public static native boolean XDESetSelectedObjectColor(String layerName, String objectName, int red, int green, int blue, boolean bFlag);

	public static native boolean XDESetObjectVisible(String layerName, String objectName, boolean bVisible);

	public static native int XDEGetObjectVisible(String layerName, String objectName);

	public static native boolean XDESetLineWidth(String layerName, String objectName, float ratio);

	public static native boolean XDESetObjectColor(String layerName, String objectName, int red, int green, int blue, boolean bFlag);

	public static native boolean XDECreatePOI(String layerName, String poiname, double lon, double lat, double height, String filename, String message, String font, int dpi,
											  int textColorAlpha, int textColorRed, int textColorGreen, int textColorBlue, int backColorAlpha, int backColorRed, int backColorGreen, int backColorBlue);

	public static native boolean XDEDeleteObject(String layerName, String objectName);

	public static native String XDELongLatToScreen(double longitude, double latitude, double altitude);
	public static native String XDEScreenToLongLat(int x, int y);

	/****************************
	 지도 레이어 관련 코드2
	 ****************************/
	public static native boolean XDEGetPlaneMode();
	public static native boolean XDEGetImageMode();
 	public static native void XDESetImageMode(boolean bFlag);

	public static native void XDEMapImageModeToggle();    //모드 변경

	public static native String XDECamGetBoundary();    //화면에 보이는 경계값 얻어오기

	public static native int XDEGetDataDownloadedSize();    //다운로드 용량

	public static native boolean XDESetLayerSelectable(String layerName, boolean bFlag);

	public static native boolean XDEGetLayerSelectable(String layerName);

	/****************************
	 지도 레이어 생성 인터페이스
	 ****************************/
	public static native boolean XDECreateLayer(String layerName, int layerType, String path, String fileName, int priority, int maxLvl, int minLvl, int duration, boolean bFlag, boolean bVisible, boolean bListable);

	public static native boolean XDECreateWMSLayer(String layerName, String ipAddress, int port, String path, String proxy, int priority, int size);


	/****************************
	 지도 레이어 관련 코드3
	 ****************************/
	public static native boolean XDEDeleteLayer(String layerName);

	public static native boolean XDECamGetMoveCheck();

	public static native float XDECamGetTilt();

	public static native int XDECamGetViewMode();

	public static native void XDECamSetViewMode(int type);

	public static native void XDECamSetTilt(float angle);

	public static native void XDEMapSimpleModeToggle();

	public static native boolean XDEGetSimpleMode();


	/****************************
	 지점 높이 조회
	 ****************************/
	public static native float XDEMapGetHeightMem(double lon, double lat);


	/****************************
	 캐쉬 관련 코드
	 ****************************/
	public static native long XDEGetCacheSize();

	public static native void XDELoadCacheSize();

	public static native void XDESaveCacheSize();


	/****************************
	 레이어 생성 관련 코드4
	 ****************************/
	public static native float XDECreatePolyline(String layerName, String objectName, double[] lonlat, float lineWidth, int clineAlpha, int clineRed, int clineGreen, int clineBlue, int cDraw, boolean bcline);

	public static native float XDECreatePolygon(String layerName, String objectName, double[] lonlat, float height, int flineAlpha, int flineRed, int flineGreen, int flineBlue, int cline2Alpha, int cline2Red, int cline2Green, int cline2Blue, boolean bflip, boolean b2line);

	public static native float XDECreateCircle(String layerName, String objectName, double cx, double cy, float height, int cline1Alpha, float lineWidth, int cline1Red, int cline1Green, int cline1Blue, int cline1Draw, int cline2Alpha, int cline2Red, int cline2Green, int cline2Blue, boolean b1line, boolean b2line);


	/****************************
	 다운로드 관련 코드
	 ****************************/
	public static native String XDEGetOfflineBoundary(double lon, double lat, int level);

	public static native int XDECreateOfflineFormat(String fileName, double minLat, double minLon, double maxLat, double maxLon);

	public static native void XDEOfflineDownload(String fileName, int flag, boolean bMercator, boolean bExtendSizeType, boolean bMobile, String mobileType);

	public static native void XDEOfflineMode(String fileName, boolean bOpen);

	public static native int XDEOfflineCount();

	public static native void XDEOfflineDownloadStop();

	/**
	 * 좌표 2개가 주어졌을때 두 좌표의 WGS84직선거리를 미터로 반환한다 zoom과 지도의 invalidate와 무관함
	 */
	public static native float XDEMapGetLineLength(double startlongitude, double startlatitude,
												   double endlongitude, double endlatitude);

	public static native boolean XDEGetDataAPI();

	public static native void XDESetDataAPI(boolean b);

	public static native String XDEGetDataPath();

	/**
	 * NativeLibLoader calls this right after XDESetDataPath, using the key from the MapLibConfig
	 * implementation.
	 */
	public static native void XDESetDataKey(String ApiKey);

	public static native void XDESetDataParameterAPI(String strURL, String strDomain, boolean safe);

	public static native void XDESetDataParameterAPI(String strURL, String strType);

	/**
	 * creaetHybridImage builds its tile folders on the path returned by XDEGetDataPath.
	 */
	public static native void XDESetDataPath(String strPath);

	public static native int XDEGetDownloadWMSCount();

	public static native boolean XDESetLayerDistance(String layerName, float s, float d);

	public static native void XDEControllerbyCamMove(boolean index);

	public static native void XDEControllerbyCamMoveSetting(int index);

	/**
	 * creaetHybridImage reads the result as three parts split by '|': the tile counts, the
	 * starting tile indexes, and a comma-separated list of coordinate pairs.
	 */
	public static native String XDEGetTileBoundary(double[] lonlat, int level);

	/**
	 * creaetHybridImage uses this to turn tile row and column indexes into folder and file names.
	 */
	public static native String XDEGetStringInteger(int stri);

	public static native void XDEImport3DS(String fileName, String layerName, double lon, double lat, double height, float lat2, float lon2, String strKey, boolean b);

	public static native void XDESet3DSScaleAndRotate(String layerName, String strKey, float scale, float height);

	public static native void XDESet3DSMove(String layerName, String strKey, double lon, double lat, double height, boolean b);

	public static native void XDEMapStartPoint(float x, float y);

	public static native void XDEReadRightObjectXML(String filename);

	public static native void XDESetAlphaMode(String strHintKey);

	public static native void XDEClearAlpha();

	public static native void XDESetEventObject(String strHintKey);

	public static native int XDECheckDay();

	// 하이브리드 mbtiles 생성 시 타일 이미지 생성 여부
	public static native void XDEMapSetTileImage(boolean bFlag);
	public static native boolean XDEMapGetTileImage();

	/**
	 * Stores the listener in the single shared slot that both exits of createBitmapFromGLSurface
	 * read.
	 */
	public static void setCptrEventListener(onCptrEventListener listener) { mCptrEventListener = listener; }


	/**
	 * Reads a block of w by h pixels, with its lower-left corner at (x, y) in GL window
	 * coordinates, from the framebuffer of gl. It must run on the thread that owns that GL
	 * context. It allocates two int arrays of w*h each, so a large capture can throw
	 * OutOfMemoryError.
	 */
	public static void createBitmapFromGLSurface(int x, int y, int w, int h, GL10 gl) throws OutOfMemoryError
	{
		int bitmapBuffer[] = new int[w * h];
		int bitmapSource[] = new int[w * h];
		IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);

		try
		{
			// With GL_RGBA and GL_UNSIGNED_BYTE, each int holds the bytes R, G, B, A, which a
			// little-endian device reads as 0xAABBGGRR.
			gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
			int offset1, offset2;
			for(int i = 0; i < h; i++)
			{
				offset1 = i * w;
				// GL rows run from bottom to top and Bitmap rows from top to bottom, so source row
				// i goes to destination row h-1-i; with h = 4, row 0 lands in row 3.
				offset2 = (h - i - 1) * w;
				for(int j = 0; j < w; j++)
				{
					int texturePixel = bitmapBuffer[offset1 + j];
					// Swaps the red and blue bytes and keeps alpha and green, turning 0xAABBGGRR
					// into the 0xAARRGGBB layout that Bitmap expects. Example: 0xFF0000FF gives
					// blue 0x00 and red 0xFF0000, so the pixel becomes 0xFFFF0000, opaque red.
					int blue = (texturePixel >> 16) & 0xff;
					int red = (texturePixel << 16) & 0xff0000;
					int pixel = (texturePixel & 0xff00ff00) | red | blue;
					bitmapSource[offset2 + j] = pixel;
				}
			}
		}
		catch(GLException e)
		{
			System.out.println("CreateBitmap is GLException");
			// The capture ends with no bitmap, so a caller waiting for it gets null.
			if (mCptrEventListener != null) {
				mCptrEventListener.createBitmapComplete("EGIS_XDWORLD", null, true);
			}
			// Returning here stops the success callback below from running too, so the listener is
			// called exactly once per capture.
			return;
		}

		// The converted pixels become a new ARGB_8888 bitmap that goes to the listener; this class
		// keeps no reference to it, so without a listener the bitmap is simply dropped.
		final Bitmap bit = Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
		if (mCptrEventListener != null) { // 스크린샷 Bitmap 콜백 함수
			mCptrEventListener.createBitmapComplete("EGIS_XDWORLD", bit, true);
		}
	}


	/**
	 * 캡쳐지도 위도 경도 값을 맞춰서 지도의 해당위치에 저장
	 *
	 * @param lonlat double[] 4개이상의 경계점
	 */
	public static void creaetHybridImage(double[] lonlat, int level) {
		// lonlat holds longitude and latitude pairs one after another, so num is the number of
		// vertices; an odd last value is ignored.
		int num = lonlat.length / 2;
		// 레벨별 타일 이미지 사이즈 설정
		int imagesize = 1024;

		// Levels outside 12 to 15 keep the default size of 1024.
		if (level == 12){				// 12레벨 : 타일 1개가 1024
			imagesize = 1024;
		} else if (level == 13){	// 13레벨 : 타일 1개가 512
			imagesize = 512;
		} else if (level == 14){	// 14레벨 : 타일 1개가 256
			imagesize = 256;
		} else if (level == 15){	// 15레벨 : 타일 1개가 128
			imagesize = 128;
		}

		// 경계면 내 타일 정보 문자열 생성
		String tile = XDEGetTileBoundary(lonlat, level);
		tile = tile.trim();
		// The tile string must contain at least two '|'; if it contains none, indexOf returns -1
		// and the substring call throws.
		int nIndex1 = tile.indexOf("|");
		int nIndex2 = tile.lastIndexOf("|");

		String tileSplit1 = tile.substring(0, nIndex1);
		String tileSplit2 = tile.substring(nIndex1 + 1, nIndex2);
		String tileSplit3 = tile.substring(nIndex2 + 1, tile.length());

		String[] tileCnt = tileSplit1.split(",");
		String[] tileStart = tileSplit2.split(",");
		String[] lls = tileSplit3.split(",");

		// 가로 세로 타일 개수
		int tileCLon = Integer.parseInt(tileCnt[0]);
		int tileCLat = Integer.parseInt(tileCnt[1]);

		// 시작 타일 인덱스
		int tileLon = Integer.parseInt(tileStart[0]);
		int tileLat = Integer.parseInt(tileStart[1]);

		// 생성될 전체 이미지 사이즈
		int w = tileCLon * imagesize;
		// Canvas size in pixels; for example, 3 by 2 tiles at level 13 give 1536 by 1024.
		int h = tileCLat * imagesize;

		// 경계면 내 타일 정보 문자열에서 최소 최대 좌표 추출
		double minlon = Double.parseDouble(lls[0]);
		double minlat = Double.parseDouble(lls[1]);
		double maxlon = Double.parseDouble(lls[0]);
		double maxlat = Double.parseDouble(lls[1]);
		// Finds the bounding box of the returned coordinate pairs, starting from the first pair;
		// this box becomes the geographic extent of the whole canvas.
		for (int i = 0; i < lls.length / 2; i++) {
			if (minlon > Double.parseDouble(lls[i * 2 + 0])) {
				minlon = Double.parseDouble(lls[i * 2 + 0]);
			}
			if (minlat > Double.parseDouble(lls[i * 2 + 1])) {
				minlat = Double.parseDouble(lls[i * 2 + 1]);
			}
			if (maxlon < Double.parseDouble(lls[i * 2 + 0])) {
				maxlon = Double.parseDouble(lls[i * 2 + 0]);
			}
			if (maxlat < Double.parseDouble(lls[i * 2 + 1])) {
				maxlat = Double.parseDouble(lls[i * 2 + 1]);
			}
		}


		float[] verts = new float[num * 2];
		for (int i = 0; i < num; i++) {
			// Converts each vertex from degrees to canvas pixels. x grows with longitude, and y is
			// flipped so that north is at the top. Example: with w = 1024, a longitude halfway
			// between minlon and maxlon gives x = 512, and a latitude equal to maxlat gives y = 0.
			verts[i * 2 + 0] = (float)((lonlat[i * 2 + 0] - minlon) / (maxlon - minlon)) * w;
			verts[i * 2 + 1] = (float)(h - (lonlat[i * 2 + 1] - minlat) / (maxlat - minlat) * h);
		}

		Rect destRect = new Rect();
		// destRect becomes the polygon's pixel bounding box, starting from the first vertex; the
		// int casts truncate the fractions.
		destRect.left = destRect.right = (int) verts[0];
		destRect.top = destRect.bottom = (int) verts[1];

		// 타일 찍을 영역
		for (int i = 1; i < num; i++) {
			if (destRect.left > verts[i * 2 + 0])
				destRect.left = (int) verts[i * 2 + 0];
			if (destRect.top > verts[i * 2 + 1])
				destRect.top = (int) verts[i * 2 + 1];
			if (destRect.right < verts[i * 2 + 0])
				destRect.right = (int) verts[i * 2 + 0];
			if (destRect.bottom < verts[i * 2 + 1])
				destRect.bottom = (int) verts[i * 2 + 1];
		}

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The image to place is decoded from a fixed file path and stretched to fill destRect, so
		// it covers the polygon's bounding box on the canvas.
		Bitmap _bit = BitmapFactory.decodeFile("/mnt/sdcard/map.png");
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1.5f);
		Rect srcRect = new Rect();
		srcRect.left = 0;
		srcRect.top = 0;
		srcRect.right = _bit.getWidth();
		srcRect.bottom = _bit.getHeight();

		// Outlines the whole canvas with a red stroke 1.5 pixels wide before the image is drawn
		// over it.
		canvas.drawRect(0, 0, w, h, paint);
		canvas.drawBitmap(_bit, srcRect, destRect, paint);

		// The decoded image is no longer needed once it has been drawn onto the canvas bitmap.
		_bit.recycle();

		File file = null;
		{
			// 타일이미지 저장
			float xsize = w/tileCLon;
			float ysize = h/tileCLat;

			// 전체 이미지에서 레벨별 이미지 사이즈로 타일링을 해서 저장
			for (int i = 0; i < tileCLat; i ++) {
				// Canvas rows are read from the top, which holds the highest row index; with a
				// start of 100 and 3 rows, i = 0 writes row 102 and i = 2 writes row 100.
				String strLat = XDEGetStringInteger((tileLat + (tileCLat-1)) - i);
				// Each tile row gets its own folder under data path/level/row; mkdirs creates any
				// missing parents.
				String path = XDEGetDataPath() + "/cache/hybrid/hybrid_boundary/" + level + "/" + strLat;
				file = new File(path);
				file.mkdirs();
				for ( int j = 0; j < tileCLon; j ++) {
					String strLon = XDEGetStringInteger(tileLon + j);
					// Cuts out the square of imagesize pixels at column j and row i of the canvas.
					Bitmap image = Bitmap.createBitmap(bitmap,(int)(xsize)*j, (int)(ysize)*i, imagesize, imagesize);

					FileOutputStream filestream = null;

					// Each file name joins the row and column strings with an underscore inside
					// that row's folder.
					String path2 = path + "/" + strLat + "_" + strLon + ".png";
					File f = new File(path2);
					try {
						// If the file cannot be opened, the stack trace is printed and the tile is
						// skipped, because compress only runs once a stream exists.
						filestream = new FileOutputStream(f);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (filestream != null) {
							// PNG is lossless, so Android ignores the quality argument of 0.
							image.compress(Bitmap.CompressFormat.PNG, 0, filestream);
							try {
								filestream.close();
								image.recycle();

							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		// Frees the full canvas once every tile has been written.
		bitmap.recycle();
	}
}
