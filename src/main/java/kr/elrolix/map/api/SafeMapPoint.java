package kr.elrolix.map.api;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evrevik.libvworld.XDWORLDAPI;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;

import kr.elrolix.map.constants.SafeMapConst;

/**
 * @class public class SafeMapPoint extends SafeMapObject implements
 *        Cloneable 
 * @brief SafeMapPoint 클래스,Point 객체 정의
 */
public class SafeMapPoint extends SafeMapObject implements Cloneable {
	/**
	 * Either an app-relative "folder/name" path or null; createObject takes its last two segments
	 * as icon folder and file name.
	 */
	private volatile String _iconImagePath;

	/**
	 * Created once in the constructor and never replaced there; setCrdnt copies values into it
	 * rather than swapping the object.
	 */
	private SafeMapVec3Value _crdnt;

	volatile boolean _isNetworkIconDownloading;
	volatile boolean _isTerrainHeightDownloading;
	volatile boolean _isCreateOrUpdate;
	private boolean _dsplyNm = false;
	private boolean _terrainUnion = false;
	private float _iconScale = 0.0f;
	private float _iconHeight = 0.0f;
	private int _textColor = 0;
	private int _iconColor = 0;

	/**
	 * Constructor
	 * 
	 * @brief 생성자, 기본 값으로 멤버 변수를 초기화
	 */
	public SafeMapPoint() {
		_iconImagePath = SafeMap3DAPI.getInstn().getOptn().getBaseIconImagePath();
		_crdnt = new SafeMapVec3Value();
		_dsplyNm = false;
		_terrainUnion = false;
		_iconScale = 1.f;
		_iconHeight = 0.0f;
		_isNetworkIconDownloading = false;
		_isCreateOrUpdate = false;
		// Opaque white doubles as "not set": createObject then uses the option's selected-object
		// color instead, so setting white explicitly gives the same result.
		_textColor = 0xFFFFFFFF;
	}

	/**
	 * clone
	 * 
	 * @brief Point객체를 복제
	 * @return SafeMapPoint Point 객체를 반환
	 */
	@Override
	public SafeMapPoint clone() throws CloneNotSupportedException {
		SafeMapPoint clonePoint = (SafeMapPoint) super.clone();

		clonePoint._iconImagePath = _iconImagePath;
		// The clone gets its own copy of the coordinate, so setCrdnt on one leaves the other.
		clonePoint._crdnt = new SafeMapVec3Value(_crdnt);
		clonePoint._terrainUnion = _terrainUnion;
		clonePoint._dsplyNm = _dsplyNm;
		clonePoint._iconScale = _iconScale;
		clonePoint._iconHeight = _iconHeight;
		clonePoint._textColor = _textColor;

		return clonePoint;
	}

	/**
	 * getIconImagePath
	 * 
	 * @brief 아아콘 이미지 경로 반환
	 * @return String _iconImagePath 아이콘 이미지 경로
	 */
	public String getIconImagePath() {
		return _iconImagePath;
	}

	/**
	 * setIconImagePath
	 * 
	 * @brief 아이콘 이미지를 설정
	 * @param iconImagePath
	 *            설정할 아이콘 이미지 경로
	 */
	public void setIconImagePath(String iconImagePath) {
		// Reads as (same path) || (null input). Repeating the current path does nothing, and null
		// clears the icon.
		if (_iconImagePath != null && _iconImagePath.equals(iconImagePath) || iconImagePath == null) {
			if(iconImagePath == null)
				applyIconImagePath(iconImagePath);
			return;
		} else {
			// A URL is stored as its cached local copy, never as the URL itself. The file name
			// comes from networkDownloadIconNaming, so the same URL always hits the same cache
			// file.
			if (iconImagePath.contains("http://") || iconImagePath.contains("https://")) {
				String netDownIconFolder = String.format("%s/%s", SafeMap3DAPI.getInstn().getLocalStrge(), SafeMap3DAPI.getInstn().networkDownloadIconFolderName());
				String fileNameMake = SafeMap3DAPI.getInstn().networkDownloadIconNaming(iconImagePath);

				String filePath = String.format("%s/%s", netDownIconFolder, fileNameMake);

				File iconFile = new File(filePath);
				// A cached file is used right away as a path relative to local storage, with no
				// new download.
				if (iconFile.exists())
					applyIconImagePath(String.format("%s/%s", SafeMap3DAPI.getInstn().networkDownloadIconFolderName(), fileNameMake));
				else {
					// Set before the download thread starts, so createObject and updateObject
					// defer until the path is applied.
					_isNetworkIconDownloading = true;
					
					requestOutStream(iconImagePath, fileNameMake, netDownIconFolder);
				}
			} else {
				applyIconImagePath(iconImagePath);
			}
		}
	}

	/**
	 * Null clears the icon and turns on name display, so a point without an icon still shows its
	 * name.
	 */
	private void applyIconImagePath(String iconImagePath) {
		if (_iconImagePath != null)
			_iconImagePath = null;
		if (iconImagePath != null) {
			_iconImagePath = iconImagePath;
		} else {
			_dsplyNm = true;
		}
	}

	private void requestOutStream(final String downUrl, final String realFileName, final String netDownIconFolder) {
		// Runs off the calling thread. The path is applied and the downloading flag cleared from
		// this thread once the streams are closed.
		new Thread(new Runnable() {
			OutputStream out = null;
			InputStream in = null;
			boolean isOk = true;

			@Override
			public void run() {
				try {
					URL url = new URL(downUrl);
					HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();

					int responseCode = httpCon.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						in = httpCon.getInputStream();

						out = new BufferedOutputStream(
								new FileOutputStream(netDownIconFolder + File.separator + realFileName));

						byte[] buf = new byte[1024];
						int byteRead;
						while ((byteRead = in.read(buf)) != -1) {
							out.write(buf, 0, byteRead);
						}
					} else {
						isOk = false;
					}
				} catch (MalformedURLException e) {
					System.out.println("requestOutStream is MalformedURLException");
					isOk = false;
				} catch (IOException e) {
					System.out.println("requestOutStream is IOException");
					isOk = false;
					// A partly written file would be taken as the cached icon next time.
					new File(netDownIconFolder + File.separator + realFileName).delete();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							System.out.println("finally outStream is IOException");
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							System.out.println("finally inStream is IOException");
						}
					}

					// A failed download keeps the old path; either way the deferred create or update
					// runs now.
					if(isOk) {
						applyIconImagePath(
								String.format("%s/%s", SafeMap3DAPI.getInstn().networkDownloadIconFolderName(), realFileName));
					}
					_isNetworkIconDownloading = false;
					runDeferredCreateOrUpdate();
				}
			}
		}).start();
	}

	/**
	 * getCrdnt
	 * 
	 * @brief Point 객체의 좌표를 반환
	 * @return SafeMapVec3Value _crdnt Coordinate 좌표 정보 반환
	 */
	public SafeMapVec3Value getCrdnt() {
		return _crdnt;
	}

	/**
	 * setCrdnt
	 * 
	 * @brief Point 객체의 좌표를 설정
	 * @param crdnt
	 *            입력받을 SafeMapVec3Value 좌표 객체
	 */
	public void setCrdnt(SafeMapVec3Value crdnt) {
		_crdnt.setLongitude(crdnt.getLongitude());
		_crdnt.setLatitude(crdnt.getLatitude());
		_crdnt.setAltitude(crdnt.getAltitude());
	}

	/**
	 * getDsplyName
	 * 
	 * @brief Point 이름을 디스플레이 할 지의 여부를 반환
	 * @return boolean dsplyNm 이름 디스플레이 여부 반환
	 */
	public boolean getDsplyName() {
		return _dsplyNm;
	}

	/**
	 * setDsplyName
	 * 
	 * @brief Point 이름의 디스플레이 여부를 입력받음
	 * @param dsplyNm
	 *            이름의 디스플레이 여부
	 */
	public void setDsplyName(boolean dsplyNm) {
		_dsplyNm = dsplyNm;
	}

	/**
	 * getTerrainUnion
	 * 
	 * @brief Point 의 지형 동기화 여부를 반환
	 * @return boolean TerrainUnion 동기화 여부 반환
	 */
	public boolean getTerrainUnion() {
		return _terrainUnion;
	}

	/**
	 * setTerrainUnion
	 * 
	 * @brief Point 객체의 지형 동기화를 설정함
	 * @param terrainUnion
	 *            입력받을 지형 동기화 여부
	 */
	public void setTerrainUnion(boolean terrainUnion) {
		// The flag is raised while a height request is in flight; an empty coordinate sends none.
		if(terrainUnion) {
			if(!_crdnt.isEmpty()) {
				_isTerrainHeightDownloading = true;
				httpRequest(String.format(Locale.US, SafeMapConst.TERRAINHEIGHT_REQUEST_URL,
					_crdnt.getLongitude(), _crdnt.getLatitude()));
			}
		}
		_terrainUnion = terrainUnion;
	}

	private void applyTerrainHeight(String result) {
		// 요청 실패 시 result는 빈 문자열로 남음
		if(result != null && !result.trim().isEmpty()) {
			// The reader appends "\n" to each line; Double.valueOf ignores surrounding whitespace,
			// so "35.2\n" parses as 35.2.
			double alt = Double.parseDouble(result);
			_crdnt.setAltitude(alt);
		}
		// A failed request keeps the altitude; either way the create or update deferred while the
		// height was loading runs now, unless an icon download is still pending.
		_isTerrainHeightDownloading = false;
		runDeferredCreateOrUpdate();
	}

	/**
	 * Creates the point, or recreates it if it was already created, once no download is pending.
	 */
	private synchronized void runDeferredCreateOrUpdate() {
		if(_isCreateOrUpdate && !_isNetworkIconDownloading && !_isTerrainHeightDownloading) {
			_isCreateOrUpdate = false;
			if(super.isCreated())
				super.updateObject();
			else
				createObject();
		}
	}

	/**
	 * Runs on its own thread. result stays empty on any failure or non-200 reply, and
	 * applyTerrainHeight then ignores it.
	 */
	private void httpRequest(final String unionUrl) {
		new Thread(new Runnable() {
			String result = "";
			int cnt = 0;

			@Override
			public void run() {
				try {
					/*************** WebServer 연결 ***************/
					while(true) {
						try {
							URL url = new URL(unionUrl);
							HttpURLConnection con = (HttpURLConnection) url.openConnection();
							// With 5 s connect and 4 s read per try and up to three tries, a
							// failing request can take roughly 27 s.
							con.setConnectTimeout(5000);
							con.setReadTimeout(4000);
							con.setUseCaches(false);
							con.connect();

							/************* Server Response **************/
							if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
								InputStream is = con.getInputStream();
								InputStreamReader in = new InputStreamReader(is, "utf-8");
								BufferedReader br = new BufferedReader(in, 1024);
								StringBuilder builder = new StringBuilder();
								String str;
								while (true) {
									str = br.readLine();
									if (str == null) {
										break;
									}
									builder.append(str + "\n");
								}
								br.close();
								result = builder.toString();
							}
							break;
						} catch (MalformedURLException me) {
							System.out.println("Terrain Union request is MalformedURLException");
							break;
						} catch (SocketTimeoutException se) {
							System.out.println("Terrain Union request is SocketTimeoutException");
							/******* timeout 재시도 *******/
							cnt++;
							// Only timeouts retry. The third timeout ends the loop; every other
							// error ends it at once.
							if (cnt >= 3) {
								break;
							}
						} catch (IOException ie) {
							System.out.println("Terrain Union request is IOException");
							break;
						} catch (Exception e) {
							System.out.println("Terrain Union request is Exception");
							break;
						}
					}
				} catch (Exception e) {
					System.out.println("Terrain Union request is Exception");
				}
				applyTerrainHeight(result);
			}

		}).start();
	}

	/**
	 * getIconScale
	 * 
	 * @brief Point 객체의 아이콘의 사이즈 배율를 반환
	 * @return float _iconScale 아이콘의 배율을 반환
	 */
	public float getIconScale() {
		return _iconScale;
	}

	/**
	 * setIconScale
	 * 
	 * @brief Point 객체의 아이콘 배율을 설정함
	 * @param iconScale
	 *            입력받을 아이콘의 배율값
	 */
	public void setIconScale(float iconScale) {
		_iconScale = iconScale;
	}

	/**
	 * getIconHeight
	 * 
	 * @brief Point 객체 아이콘의 세로길이를 반환
	 * @return float _iconHeight 아이콘의 세로길이
	 */
	public float getIconHeight() {
		return _iconHeight;
	}

	/**
	 * getTextColor
	 * 
	 * @brief Point 객체 텍스트의 색상를 반환
	 * @return int _textColor 텍스트의 색상를 반환
	 */
	public int getTextColor() {
		return _textColor;
	}

	/**
	 * setTextColor
	 * 
	 * @brief Point 객체 텍스트의 색상을 설정함
	 * @param textColor
	 *            텍스트의 색상값 입력
	 */
	public void setTextColor(int textColor) {
		_textColor = textColor;
	}

	/**
	 * getIconImage
	 * 
	 * @brief Point 객체의 아이콘 이미지를 반환
	 * @return Bitmap _iconImage 아이콘의 이미지
	 */
	public Bitmap getIconImage() {
		return SafeMap3DAPI.getInstn().xdobjectImageWithPath(_iconImagePath);
	}

	/**
	 * createObject
	 * 
	 * @brief Point 객체를 생성함
	 * @return boolean 객체 생성 여부를 반환
	 */
	@Override
	public boolean createObject() {
		if (super.isCreated()) {
			return false;
		} else {
			int width = 0, height = 0;

			// While a download is pending the create is only marked for later and returns true, so
			// a container keeps the point; it runs once the download ends.
			if (_isNetworkIconDownloading || _isTerrainHeightDownloading) {
				_isCreateOrUpdate = true;
				return true;
			} else if (!_crdnt.isEmpty())
				super.createObject();

			// A point without an icon shows its name and has no icon image.
			Bitmap iconImage = _iconImagePath != null ? getIconImage() : null;
			if (iconImage != null) {
				int maxIconWidth = 38;
				height = 8;
				// Icons wider than 38 are scaled to width 38 and height is kept in ratio. The
				// integer division happens before the scale is applied: 45x100 at scale 1 gives
				// 45*38/100 = 17, not 17.1.
				if (iconImage.getWidth() > maxIconWidth) {
					_iconHeight = iconImage.getHeight() * maxIconWidth / iconImage.getWidth() * _iconScale;
					width = maxIconWidth;
				} else {
					_iconHeight = iconImage.getHeight() * _iconScale;
					width = iconImage.getWidth();
				}
				// Height is not scaled here; the variable stays 8 whenever an icon bitmap exists,
				// and 0 otherwise.
				width = (int) ((width) * _iconScale);
			}
			
		    int objectColor;
		    if (_textColor == 0xFFFFFFFF) {
		        objectColor = SafeMap3DAPI.getInstn().getOptn().getSelectedObjectColor();
		    }
		    else {
		        objectColor = _textColor;
		    }

			int r = 255, g = 255, b = 255;
				
			// Only RGB is passed on, so any alpha in the text color has no effect.
			r = Color.red(objectColor);
			g = Color.green(objectColor);
			b = Color.blue(objectColor);

			String[] pathParts = _iconImagePath != null ? _iconImagePath.split("/") : new String[0];
			String iconsFolder = "";
			String imageName = "";
			// "icons/a.png" gives folder "icons" and name "a.png". "x/icons/a.png" gives the same.
			// A single-segment path leaves both empty.
			if (pathParts.length == 2) {
				iconsFolder = pathParts[0];
				imageName = pathParts[1];
			} else if (pathParts.length > 2) {
				iconsFolder = pathParts[pathParts.length - 2];
				imageName = pathParts[pathParts.length - 1];
			}

			if (XDWORLDAPI.XDECreatePOI(SafeMapConst.USER_LAYER, super.getObjectId(), _crdnt.getLongitude(),
					_crdnt.getLatitude(), _crdnt.getAltitude(), _dsplyNm ? super.getName() : "",
					_iconImagePath != null ? String.format("%s/%s", SafeMap3DAPI.getInstn().getLocalStrge(), iconsFolder) : "",
					imageName, 255, 255, 255, r, g, b, width, (int) _iconHeight, height)) {

				// Registered under the existing object id only after the engine accepts it. On
				// failure the base object is deleted again.
				SafeMap3DAPI.getInstn().setXDObject(super.getObjectId(), this);
				super.setVisible(super.getVisible());
				return true;
			} else {
				super.deleteObject();
				return false;
			}
		}
	}

	/**
	 * updateObject
	 * 
	 * @brief Point 객체를 옵션을 변경하여 업데이트함
	 * @return boolean 업데이트 되었는 지의 여부를 반환
	 */
	@Override
	public boolean updateObject() {
		// The update is remembered and returns false; it runs once the terrain height or the icon
		// arrives.
		if(_isNetworkIconDownloading || _isTerrainHeightDownloading) {
			_isCreateOrUpdate = true;
			return false;
		}
		else
			return super.updateObject();
	}
}
