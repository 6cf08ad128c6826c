/*
 * Sets up a 3D map session on Android. The context-taking constructor copies bundled asset files
 * into app storage, registers the package name, builds preferences and options, and records the
 * screen size for the renderer. The map view, camera, coordinate converter and object container
 * are created on first request and reused after that. A service key is checked against a remote
 * endpoint before it goes into the shared library config. Static lists keep registered map objects
 * and decoded images by key, and every instance shares them.
 */
package kr.elrolix.map.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;

import com.evrevik.libvworld.XDWORLDAPI;
import com.evrevik.libvworld.map.GLRenderer;
import com.evrevik.libvworld.map.MapLibConfigImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kr.elrolix.map.constants.SafeMapConst;
import kr.elrolix.map.util.Preferences;
import kr.elrolix.map.util.RequestManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class SafeMap3DAPI {

	/** The context. */
	private Context mContext = null;

	private SafeMapView _mapView = null;		/*map 가져오기*/
	private SafeMapLyrList _layerList = null;	/*자료 가져오기*/
	private SafeMapOptn _optn = null;			/*자료 가져오기*/
	private SafeMapCamera _camera = null;		/*자료 가져오기*/
	private SafeMapCrdntCnvr _crdntCnvr = null; /*좌표 변환*/
	private SafeMapObjectCntanr _objectCntanr = null;	/*객체 등록*/

	private ArrayList<String> _sportIconPath = null;
	private int _fontSize = 0;

	MapLibConfigImpl libConfig = null;
	static int _maxBldgDistance = 1000;
	static int _overlayMaxCount = 1;
	/**
	 * Filled by the first getLocalStrge call. networkDownloadIconFolderName reads this field
	 * directly, so it relies on that call having happened first.
	 */
	static String _localStorage = null;
	static String _cacheStorage = null;

	/**
	 * Counter behind getObjectKey, shared by all instances, yielding "obj_0", then "obj_1", and so
	 * on.
	 */
	static int _userObjectKeyCount = 0;
	/**
	 * Both lists are searched linearly by key and accept duplicate keys.
	 */
	static ArrayList<XDObjectItem> _xdobjectManagement = null;
	static ArrayList<XDObjectImageItem> _xdobjectImageManagement = null;
	
	static class XDObjectItem {
		String key = null;
		SafeMapObject object = null;
		
		public XDObjectItem(String key, SafeMapObject obj) {
			super();
			this.key = key;
			this.object = obj;
		}
	}
	
	static class XDObjectImageItem {
		String key = null;
		Bitmap image = null;
		
		public XDObjectImageItem(String key, Bitmap image) {
			super();
			this.key = key;
			this.image = image;
		}
	}
	
	private boolean isBackgroundColor = false;
	private boolean isBackgroundImage = false;

	private static Preferences pref = null;
	/**
	 * Volatile so the double-checked creation in getInstn publishes a fully built object. The
	 * public constructor also assigns this field, so the most recently constructed instance
	 * replaces any earlier one.
	 */
	private static volatile SafeMap3DAPI instn = null;

	/**
	 * An instance built here has no context, so methods that read assets, storage paths or the
	 * display need the context-taking constructor instead.
	 */
	private SafeMap3DAPI() { }
	
	public static SafeMap3DAPI getInstn() {
		if(instn == null) {
			synchronized (SafeMap3DAPI.class) {
				if(instn == null) {
					instn = new SafeMap3DAPI();
				}
			}
		}
		return instn;
	}
	
	/**
	 * Creates the map API for the given context and copies the base resources.
	 *
	 * @param context the context
	 */
	public SafeMap3DAPI(Context context) {
		super();
		mContext = context;
		// Assets are extracted before anything else runs, so storage paths used later already
		// exist.
		copyBaseResource();
		libConfig = new MapLibConfigImpl();
		MapLibConfigImpl.setRootPackageName(mContext.getPackageName());
		
		instn = this;		
		pref = new Preferences(mContext);
		_optn = new SafeMapOptn(mContext, "EGIS_XDWORLD");
		
		_fontSize = 14;
		
		// The context must be an Activity, because initDisplay casts it to reach the window
		// manager.
		initDisplay();
	}
	
	private void initDisplay() {
		if(mContext != null) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			// The screen size in pixels and the density are written into static renderer fields,
			// so they apply to every map drawn afterwards.
			GLRenderer._width = dm.widthPixels;
			GLRenderer._height = dm.heightPixels;
			GLRenderer._dpi = dm.densityDpi;
		}
	}
	
	/**
	 * Returns the shared static preferences, which stay null until a context-taking constructor
	 * has run.
	 */
	Preferences getDefaultPref() {
		if(pref != null)
			return pref;
		else 
			return null;
	}
	
	public SafeMapView getMapView() {
		if(_mapView == null) {
			_mapView = new SafeMapView(mContext, "EGIS_XDWORLD", this);
			return _mapView;
		} else {
			return _mapView;
		}
	}
	
	public SafeMapLyrList getLyrList() {
		return _layerList;
	}
	
	public SafeMapOptn getOptn() {
		return _optn;
	}
	
	public SafeMapCamera getCamera() {
		if(_camera == null) {
			_camera = new SafeMapCamera("EGIS_XDWORLD");
			return _camera;
		} else {
			return _camera;
		}
	}
	
	public SafeMapCrdntCnvr getCrdntCnvr() {
		if(_crdntCnvr == null) {
			_crdntCnvr = new SafeMapCrdntCnvr("EGIS_XDWORLD");
			return _crdntCnvr;
		} else {
			return _crdntCnvr;
		}
	}
	
	public SafeMapObjectCntanr getObjectCntanr() {
		if(_objectCntanr == null) {
			_objectCntanr = new SafeMapObjectCntanr("EGIS_XDWORLD");
			return _objectCntanr;
		} else {
			return _objectCntanr;
		}
	}

	/**
	 * apikey 설정 함수
	 *
	 * @param svcKey
	 * 		apikey
	 */
	public void setSvcKey(String svcKey) {
		// A null or empty key is ignored. A result of "1" stores the key. A result of "0" passes
		// an empty string, which the config setter ignores, so earlier keys stay in place. Any
		// other result, or null, changes nothing.
		if(svcKey != null && !"".equals(svcKey)) {
			String resultStr = getJsonResult(svcKey);
			if(resultStr != null && !"".equals(resultStr)) {
				if(resultStr.equals("1")) {
					MapLibConfigImpl.setSvcKey(svcKey);
					System.out.println("API키 인증 성공");
				} else if(resultStr.equals("0")) {
					MapLibConfigImpl.setSvcKey("");
					System.out.println("API키 인증 실패");
				}
			}
		}
	}

	/**
	 * Formats the check URL with the key, fetches the body and returns its "result" field. An
	 * empty body, malformed JSON or a missing field throws, and that path returns null.
	 */
	private String getJsonResult(String svcKey) {
		StringBuffer finalResult = new StringBuffer();
		String targetAddress = String.format(SafeMapConst.SAFEMAP_API_CHECK_URL, svcKey);

		try {
			String jsonPage = getStringFromUrl(targetAddress);

			JSONObject json = new JSONObject(jsonPage);
			if (json != null) {
				return json.getString("result");
			}
		} catch (Exception e) {
			System.out.println();
		}

		return null;
	}

	private String getStringFromUrl(String url) {
		// Permitting all thread operations lets the blocking HTTP call below run on the calling
		// thread, including the main thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// A null URL becomes an empty string. If the request then fails, it lands in the catch
		// block and returns an empty string.
		if (url == null)
			url = "";
		String res = "";
		BufferedReader bufreader = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = null;
		HttpResponse response = null;
		try {
			httppost = new HttpPost(url);
			//타임아웃설정 3초
			HttpParams params = httpclient.getParams();
			// The connection and read timeouts are each 3000 ms, so an unreachable server fails
			// within a few seconds.
			HttpConnectionParams.setConnectionTimeout(params, 3000);
			HttpConnectionParams.setSoTimeout(params, 3000);

			response = httpclient.execute(httppost);

			// bufferreader를 통해 읽는다.
			bufreader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "utf-8"));

			String line = null;
			// Lines are joined without separators, which is harmless for a single JSON object.
			while ((line = bufreader.readLine()) != null) {
				res += line;
			}
			return res;

		} catch (Exception e) {
			System.out.print("StringFromUrl is Exception");
			httpclient.getConnectionManager().shutdown();
			// The empty string returned here makes JSONObject throw in getJsonResult, which turns
			// a network failure into null.
			return "";
		}
	}


	/**
	 * apikey 가져오기 함수
	 *
	 * @return the svc key
	 */
	public String getSvcKey() {
		return libConfig.getDataApiKey();
	}
	
	/**
	 * 어플에서 구분자를 가지고 내부 스토리지에 접근할 주소 반환
	 *
	 * @return the local strge
	 */
	public String getLocalStrge() {
		if(_localStorage == null) {
			// Replaces "cache" with "userdata" in the cache directory path, for example
			// "/data/data/pkg/cache" becomes "/data/data/pkg/userdata". This is the same
			// substitution copyAssets uses for its target folders.
			_localStorage = mContext.getCacheDir().getAbsolutePath().replace("cache", "userdata");
		}
		return _localStorage;
	}
	
	/**
	 * 스포츠 아이콘 경로 목록 반환
	 *
	 * @return the sport icon path
	 */
	public ArrayList<String> getSportIconPath() {
		// The list is built once and cached, so icon files added later do not appear in it.
		if(_sportIconPath != null)
			return _sportIconPath;

		_sportIconPath = new ArrayList<String>();
		String locnDataFolderNm = "BaseResourceIcon";
		File folder = new File(getLocalStrge() + File.separator + locnDataFolderNm);
		if(folder.exists()) {
			File[]    result = folder.listFiles();
			for(int i=0; i<result.length; i++){
				if(result[i].isFile()){
					// Only plain files are listed, as paths relative to local storage such as
					// "BaseResourceIcon/a.png". xdobjectImageWithPath resolves that form.
					_sportIconPath.add(locnDataFolderNm + File.separator + result[i].getName());
				}
			}
		}
		return _sportIconPath;
	}
	
	/**
	 * 3D 맵에서 사용하는 폰트 사이즈를 반환  
	 *
	 * @return the font size
	 */
	public int getFontSize() {
		return _fontSize;
	}
	
	/**
	 * 3D 맵에서 사용하는 폰트 사이즈 설정
	 *
	 * @param fontsize the new font size
	 */
	public void setFontSize(int fontsize) {
		_fontSize = fontsize;
		// The size is also passed to the native library as its font ratio.
		XDWORLDAPI.XDESetFontRatio(fontsize);
	}
	
	/**
	 * 오버레이 최대 개수를 반환
	 *
	 * @return the overlay cnt
	 */
	int getOverlayCnt() {
		return _overlayMaxCount;
	}
	
	/**
	 * 레이어 리스트를 가져옴
	 *
	 * @param complete the complete
	 */
	void layerConfiguration(boolean complete) {
		// The list is created only once. Later calls do nothing, even with complete set to true.
		if (_layerList == null) {
			_layerList = new SafeMapLyrList("EGIS_XDWORLD", this);

			if (complete == true) {

				// The listener is registered before the first request, so a failed reply already
				// finds it in place.
				RequestManager.setLayerListener("EGIS_XDWORLD", new RequestManager.onLayerListener(){

					@Override
					public void requestLayers(String view_key, boolean success) {
						// Events for other view keys are ignored.
						if(!view_key.equals("EGIS_XDWORLD")) return;
						// A failed list is requested once more; the list already exists, so this
						// asks the service again rather than going through layerConfiguration.
						if(!success && !requestList) {
							// requestList is set only here and never cleared, so only the first
							// failure triggers a retry.
							requestList = true;
							_layerList.requestLayerList();
						}
					}
					
				});

				_layerList.requestLayerList();
			}
		}
	}
	
	boolean requestList = false;
	
	/**
	 * XDObject 등록
	 *
	 * @param key the key
	 * @param obj the obj
	 */
	void setXDObject(String key, SafeMapObject obj) {
		// The list is created before the null checks, so later lookups see an empty list instead
		// of skipping.
		if(_xdobjectManagement == null)
			_xdobjectManagement = new ArrayList<XDObjectItem>();
		if(key == null || obj == null) return;
		
		_xdobjectManagement.add(new XDObjectItem(key, obj));
	}
	
	String getObjectKey() {
		return String.format("obj_%d", _userObjectKeyCount++);
	}
	
	SafeMapObject getXDObjectForKey(String key) {
		SafeMapObject xdobj = null;
		
		if(_xdobjectManagement == null || key == null) return xdobj;
		
		// The loop does not stop at a match, so with duplicate keys the last registered object is
		// returned.
		for(XDObjectItem item : _xdobjectManagement) {
			if(item.key.equals(key)) {
				xdobj = item.object;
			}
		}
		
		return xdobj;
	}
	
	void deleteXDObjectForKey(String key) {
		if(_xdobjectManagement == null || key == null) return;
		
		for(int i=0; i < _xdobjectManagement.size(); i++) {
			if(_xdobjectManagement.get(i).key.equals(key)) {
				_xdobjectManagement.remove(i);
			}
		}
	}

	/**
	 * XDObject가 컨트롤하고있는 image를 path에 의해서 조회
	 * 내부에서 관리중이지 않으면 생성
	 *
	 * @param path the path
	 * @return the bitmap
	 */
	Bitmap xdobjectImageWithPath(String path) {
		if(_xdobjectImageManagement == null)
			_xdobjectImageManagement = new ArrayList<XDObjectImageItem>();
		
		Bitmap img = null;
		for(XDObjectImageItem item : _xdobjectImageManagement) {
			// As with objects, the last matching cache entry wins.
			if(item.key.equals(path)) {
				img = item.image;
			}
		}
		
		if(img == null) {
			String realPath = null;
			
			// The path must be non-empty, because its first character is read. A leading slash is
			// joined directly, otherwise one is inserted: "BaseResourceIcon/a.png" becomes
			// "<local>/BaseResourceIcon/a.png".
			if (path.substring(0,1).equals("/")) {
				realPath = String.format("%s%s", getLocalStrge(), path);
			} else {
				realPath = String.format("%s/%s", getLocalStrge(), path);
			}
			img = BitmapFactory.decodeFile(realPath, new BitmapFactory.Options());
			// A decode failure is not cached, so each later call for that path tries to decode the
			// file again.
			if(img != null) {
				_xdobjectImageManagement.add(new XDObjectImageItem(path, img));
			}
		}
		
		
		return img;
	}
	
	String networkDownloadIconFolderName() {
		// The folder is created under local storage when missing, but only its bare name is
		// returned, for callers to join with the storage path.
		File file = new File(String.format("%s/NetUserIcon", _localStorage));
		if(!file.isDirectory()) {
			file.mkdir();
		}
		
		return "NetUserIcon";
	}
	
	String networkDownloadIconNaming(String path) {
		String[] temp_path = path.split("/");
		String makePath = "";
		
		for(int i=0; i< temp_path.length; i++) {
			makePath += temp_path[i];
		}
		
		if(temp_path != null && temp_path.length > 0) {
			return String.format("user-%s-%s", makePath, temp_path[temp_path.length-1]);
		} else {
			return null;
		}
	}
	
	/**
	 * 기본 리소스 내부 스토지로 카피함
	 */
	private void copyBaseResource() {
		// resName and resFolder are parallel arrays read at the same index.
		for(int i=0; i<SafeMapConst.resName.length; i++) {
			copyAssets(SafeMapConst.resName[i], SafeMapConst.resFolder[i]);
		}
	}
	
	/**
	 * Asset 폴더 접근해서 내부 스토리지로 복사하는 함수
	 *
	 * @param resName the res name
	 * @param drawableName the target folder name
	 */
	private void copyAssets(String resName, String drawableName) {

		InputStream is = null;
		FileOutputStream fos = null;

		String cacheDirName = mContext.getCacheDir().getAbsolutePath();

		if (drawableName != null && !"".equals(drawableName) &&  drawableName.length() >= 0) {
			// The target folder replaces "cache" in the cache path with the given name. A null or
			// empty name keeps the cache directory itself.
			cacheDirName = cacheDirName.replace("cache", drawableName);
		}

		File outDir = new File(cacheDirName);
		outDir.mkdir();

		File targetFile = new File(outDir.getAbsolutePath() + File.separator + resName);
		boolean isExist = targetFile.exists();

		// The zip branch writes into a subfolder and not to this file, so for archives it relies
		// on the per-entry existence check below.
		if(isExist == true) return;

		if(resName != null && !"".equals(resName) && resName.endsWith(".zip")) {
			ZipInputStream zipStream = null;

			// split takes a regular expression, so "." matches any character; "icons.zip" yields
			// "icons".
			String[] zipNameParts = resName.split(".zip");
			cacheDirName = outDir.getAbsolutePath() + File.separator + zipNameParts[0];
			outDir = new File(cacheDirName);
			outDir.mkdirs();

			try {
				is = mContext.getAssets().open(resName);
				zipStream = new ZipInputStream(is);
				ZipEntry ze;
				byte[] buffer = new byte[1024];
				int count;
				String fileName = "";
				while ((ze = zipStream.getNextEntry()) != null) {

					fileName = cacheDirName + File.separator + ze.getName();

					// Entries inside subfolders need their parent directories created before the
					// file can be opened.
					if(ze.getName().indexOf("/") != -1) {

						File unzipFile = new File(fileName);
						File directory = unzipFile.getParentFile();

						if(!directory.exists()) {
							if(!directory.mkdirs()) {
								throw new IOException("Unable to create folder" + directory);
							}
						}
					}

					// An entry already extracted is kept, and the rest are still restored.
					File ffile = new File(fileName);
					if(ffile.exists()) continue;

					// Zip directory entries have names ending in "/".
					if(!ffile.exists() && fileName.endsWith("/")) {
						ffile.mkdirs();
					} else {
						if(ffile.isDirectory()) continue;
						FileOutputStream fout = new FileOutputStream(fileName);
						while ((count = zipStream.read(buffer)) != -1)
							fout.write(buffer, 0, count);
						// Each entry is read to its end before it is closed and the next one is
						// fetched.
						zipStream.closeEntry();
						fout.close();
					}
				}
				zipStream.close();
			}catch(IOException e){
				System.out.println("ZIP Resource copy is IOException");
			}
		} else {


			try {
				is = mContext.getAssets().open(resName);

				// available() only sizes the buffer. The loop below writes whatever each read
				// returns until it reaches -1.
				int size = is.available();

				// 파일 크기 만큼 버퍼를 생성한다.
				byte[] buffer = new byte[size];

				File outFile = new File(outDir + File.separator + resName);
				fos = new FileOutputStream(outFile);

				// 파일 크기만큼만 읽어들인다. 모두 읽어들이면 -1 이 넘어온다.
				while (true) {
					int read = is.read(buffer);
					if (read == -1) {
						break;
					}
					// 읽어들인 크기만큼 파일에 기록한다.
					fos.write(buffer, 0, read);
				}
				is.close();
				fos.close();

			} catch (IOException e) {
				System.out.println("Resource copy is IOException");
			}
		}

	}

}
