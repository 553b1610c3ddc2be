/*
 * Loads a translated string table for the device locale and answers lookups from it. loading asks
 * the server, through requestWeb, for the language pack's download URL and hash and stores them in
 * mFileUrl and mHash. It then reads a cached file of the same name, or downloads the pack, checks
 * its Qiniu Etag against the hash and deletes older packs. Any failure falls through to
 * initDataforLocate, which tries a cached file for the locale, then a bundled asset for the
 * language, then the zh_ALL asset. The result lives in the static mLanguageData map, which
 * getString reads before falling back to Android string resources.
 */
package com.fennovel.app.common;

import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.MainApplication;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.qiniu.android.utils.Etag;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

public class LanguageUtil {
	
	/**
	 * Returned by getString for an empty key, or for a key found neither in the pack nor in
	 * resources.
	 */
	public static final String DEFAULT_MESSAGE = "****";
	
	/**
	 * Replaced wholesale by each load; volatile so that getString on another thread sees the
	 * newest map once it is assigned.
	 */
	private static volatile Map<String, String> mLanguageData;
	private static LanguageUtil mInstance;
	private static final Object lock = new Object();
	/**
	 * Set by requestWeb before it reports success, then read by the download callback to name and
	 * verify the file, so they must be filled in that order.
	 */
	private String mHash;
	private String mFileUrl;
	
	public interface ILoadingLanguageListener {
		void onSuccess();
		void onFail();
	}
	
	private LanguageUtil(){}
	
	/**
	 * Creates the single instance lazily; the second null check inside the lock keeps two first
	 * callers from each creating one.
	 */
	public static LanguageUtil getInstance() {
		if(mInstance==null) {
			synchronized (lock) {
				if(mInstance==null) {
					mInstance = new LanguageUtil();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * LoadingLanguage
	 * @param pListener
	 */
	public void loading(final ILoadingLanguageListener pListener) {
		File file ;
        // getExternalCacheDir can return null when external storage is unavailable, so a cache
        // path is built under the app's Downloads files directory instead.
        if (MainApplication.getInstance().getExternalCacheDir() == null) {
            final String cacheDir = "/Android/data/" +  MainApplication.getInstance().getPackageName() + "/cache/";
            file = new File(MainApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + cacheDir);
        } else {
            file = MainApplication.getInstance().getExternalCacheDir();
        }
		
        final String vDirStr = file + "/language";
        FileUtil.initDir(vDirStr);
	    final File vDir = new File(vDirStr);
		Locale vLocale = MainApplication.getInstance().getResources().getConfiguration().locale;
		// Local pack names start with this prefix and contain the country; a zh_CN locale, for
		// example, gives "fengkong_zh" and "CN".
		final String vLanguage = "fengkong_" + vLocale.getLanguage();
		final String vCountry = vLocale.getCountry();
		
		requestWeb(vLanguage,vCountry,new ILoadingLanguageListener() {
			
			@Override
			public void onSuccess() {
				// When the server gave no URL, the method returns without calling pListener.
				if (mFileUrl == null) 
					return;
		        // The last path segment names the cached file, e.g. ".../fengkong_zh_CN_3.xml"
		        // gives "fengkong_zh_CN_3.xml".
		        final String vFileName = mFileUrl.substring(mFileUrl.lastIndexOf("/") + 1);
		        File[] vFiles = vDir.listFiles();
		        if (vFiles != null && vFiles.length > 0) {
		        	for (File vFile : vFiles) {
						// A cached file with exactly this name is loaded without checking its
						// hash.
						if (vFile.getName().equals(vFileName)) {
							mLanguageData = XmlUtils.xmlToMap(vFile);//加载语言包数据
		        			pListener.onSuccess();
		        			Log.e("启动页面：", "文件已存在加载本地文件-------- ");
		        			return;
						}
					}
		        }
		        final File vFile = new File(vDirStr, vFileName);
		        HttpUtils pHttpUtil = new HttpUtils();  
		        pHttpUtil.configRequestThreadPoolSize(3);
		        // Downloads into the language directory with resuming on and renaming off, so the
		        // saved file keeps the name compared above.
		        pHttpUtil.download(mFileUrl, vFile.getAbsolutePath(),true,false, new RequestCallBack<File>() {  
		  
		            @Override  
		            public void onStart() {  
		                LogUtil.log("开始下载");  
		            }  
		  
		            @Override  
		            public void onCancelled() {  
		                LogUtil.log("下载取消");  
		            }  
		  
		            @Override  
		            public void onLoading(long total, long current,  
		                    boolean isUploading) {  
		                LogUtil.log(total + "进度" + current);  
		            }  
		  
		            @Override  
		            public void onSuccess(ResponseInfo<File> responseInfo) {  
		                LogUtil.log("下载成功"); 
		                try {
		                	String vFileHash = Etag.file(vFile);
		                	// Etag.file hashes the file contents the way Qiniu computes its etag;
		                	// the pack is loaded only when this matches the server's hash exactly.
		                	if (mHash.equals(vFileHash)) {
					        	mLanguageData = XmlUtils.xmlToMap(vFile);//加载语言包数据
		                		pListener.onSuccess();
		                		Log.e("启动页面：", "检查文件的完整性 成功-------- ");
					        	File[] files = vDir.listFiles();
					        	// The name up to the last underscore identifies older versions of
					        	// the pack, e.g. "fengkong_zh_CN_3.xml" gives "fengkong_zh_CN".
					        	// Each other file containing it is deleted after the listener has
					        	// already been told of success.
					        	String part = vFileName.substring(0,vFileName.lastIndexOf("_"));
					        	if (files!=null && files.length>0) {
									for (File file : files) {
										if (file.getName().contains(part) 
												&& !file.getName().equalsIgnoreCase(vFileName)) {
											file.delete();
										}
									}
								}
		                	}else {
		                		// A hash mismatch goes through this callback's onFailure, which
		                		// deletes the file and calls the outer onFail, so the local
		                		// fallback runs.
		                		onFailure(null, null);
		                		Log.e("启动页面：", "检查文件的完整性 失败-------- ");
		                	}
		                }catch (IOException pE) {
		                	pE.printStackTrace();
                    		onFailure(null, null);
                    		Log.e("启动页面：", "检查文件的完整性 IOException-------- ");
		                }
		            }  

		            @Override  
		            public void onFailure(HttpException error, String msg) {  
		                LogUtil.log("下载失败");
		                if (vFile.exists()) {
		                	vFile.delete();
		                }
                		Log.e("启动页面：", "检查文件的完整性 下载失败-------- ");
                		// Resolves to the enclosing listener's onFail, which hands control to
                		// initDataforLocate.
                		onFail();
		            }  
		        });
			}
			
			@Override
			public void onFail() {
        		Log.e("启动页面：", "下载失败 -------- ");
				initDataforLocate(vDir.listFiles(), vLanguage, vCountry,pListener);
			}
		});
	}
	
	/**
	 * 用于启动页面加载本地数据 
	 * @param pFiles
	 * @param pLanguage
	 * @param pCountry
	 */
	private static void initDataforLocate(File[] pFiles,String pLanguage,String pCountry,ILoadingLanguageListener pListener) {
		// listFiles returns files in no fixed order, so when several cached files match, any one
		// of them may be loaded.
		if (pFiles!=null && pFiles.length>0) {
			for (File file : pFiles) {
				if (file.getName().startsWith(pLanguage) && file.getName().contains(pCountry)) {
					mLanguageData = XmlUtils.xmlToMap(file);
					if (pListener!=null) 
						pListener.onSuccess();
	        		Log.e("启动页面：", "本地有资源文件 -------- ");
					return;
				}
			}
		}
		Log.e("启动页面：", "加载默认语言 -------- ");
		try {
			AssetManager pManager = MainApplication.getInstance().getResources().getAssets();
			// Assets are matched on the language prefix only, ignoring the country, and the first
			// match in list order is used.
			String[] pEntrys = pManager.list("language");
			for (String pEntry : pEntrys) {
				if (pEntry.startsWith(pLanguage)) {
					mLanguageData = XmlUtils.xmlToMap(pManager.open("language/" + pEntry));
					if (pListener!=null) {
						pListener.onSuccess();
					}
					return;
				}
			}
			// The bundled zh_ALL pack is the last resort before reporting failure.
			for (String pEntry : pEntrys) {
				if (pEntry.startsWith("zh_ALL")) {
					mLanguageData = XmlUtils.xmlToMap(pManager.open("language/" + pEntry));
					if (pListener!=null) {
						pListener.onSuccess();
					}
					return;
				}
			}
		}catch (IOException pE) {
			pE.printStackTrace();
		}
		// Reached when nothing matched or reading the asset list failed; mLanguageData keeps its
		// earlier value.
		if (pListener!=null) {
			pListener.onFail();
		}
	}
	
	private void requestWeb(String pLanguage,String pCountry,final ILoadingLanguageListener pListener) {
		Map<String, String> params = new HashMap<>();
		// The query carries the prefixed language and the country, e.g.
		// language=fengkong_zh&region=CN.
		params.put("url", "http://down.files.example/appLanguage?language="+pLanguage+"&region="+pCountry);
		ConnectServiceImpl.DynamicUrl(params, new Observer<ResponseBody>() {
			
			@Override
			public void onError(Throwable pE) {
				pE.printStackTrace();
				pListener.onFail();
			}
			
			@Override
			public void onCompleted() {
				
			}
			
			@Override
			public void onNext(ResponseBody pResponse) {
				try {
					// The body is read once into a string because both Gson and JSONObject parse
					// it.
					String pString = pResponse.string();
					LogUtil.e(pString);
					Gson gson = new Gson();
					PackageModel<String> pModel = null;
					try{
						pModel = gson.fromJson(pString,new TypeToken<PackageModel<String>>() {}.getType());
					}catch (Exception pE) {
						pE.printStackTrace();
						pListener.onFail();
						return;
					}
					// Code 0 means the data field holds the pack URL. The hash sits at the top
					// level of the same JSON, and a missing hash throws JSONException, which
					// reports failure.
					if (pModel!=null && pModel.code == 0) {
						mFileUrl = pModel.getData();
						JSONObject pJSONObject = new JSONObject(pString);
						mHash = pJSONObject.getString("hash");
						pListener.onSuccess();
					}else {
                        pListener.onFail();
					}
				}catch (IOException pE) {
					pE.printStackTrace();
                    pListener.onFail();
				}catch (JSONException pE1) {
					pE1.printStackTrace();
                    pListener.onFail();
				}
			}
		});
	}
	
	public String getString(String pKey) {
		if (TextUtils.isEmpty(pKey)) {
			return DEFAULT_MESSAGE;
		}
		// Reads the volatile field once, so a concurrent reassignment cannot swap maps between the
		// null check and the lookup.
		Map<String, String> vData = mLanguageData;
		if (vData != null && vData.get(pKey) != null) {
			return vData.get(pKey);
		}
		// Falls back to a string resource whose name equals the key; getIdentifier returns 0 when
		// no such resource exists.
		int identifier = MainApplication.getInstance().getResources().getIdentifier(pKey, "string", MainApplication.getInstance().getPackageName());
		if (identifier!=0) {
			return MainApplication.getInstance().getString(identifier);
		}else {
			return DEFAULT_MESSAGE;
		}
	}
	
	/**
	 * Installs the given map as the pack, as is; getString then reads it directly.
	 */
	public static void setInstance(Map<String, String> pInstance) {
		mLanguageData = pInstance;
	}
	
	/**
	 * Returns true whether or not a pack has been loaded.
	 */
	public boolean isInit() {
		return true;
	}

	/**
	 * Repeats the directory and locale setup from loading but runs only the local fallback,
	 * synchronously, with no listener and no network request.
	 */
	public static void reInitInstance() {
		File file ;
        if (MainApplication.getInstance().getExternalCacheDir() == null) {
            final String cacheDir = "/Android/data/" +  MainApplication.getInstance().getPackageName() + "/cache/";
            file = new File(MainApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + cacheDir);
        } else {
            file = MainApplication.getInstance().getExternalCacheDir();
        }
        final String vDirStr = file + "/language";
        FileUtil.initDir(vDirStr);
	    final File vDir = new File(vDirStr);
		Locale vLocale = MainApplication.getInstance().getResources().getConfiguration().locale;
		final String vLanguage = "fengkong_" + vLocale.getLanguage() ;
		final String vCountry = vLocale.getCountry();
		initDataforLocate(vDir.listFiles(), vLanguage, vCountry, null);
	}
	
	public static void resetLanguage(){
		// Clearing first also empties the map for anyone holding the same reference, such as a map
		// passed to setInstance; afterwards getString answers from resources only.
		if (mLanguageData != null)
			mLanguageData.clear();
		mLanguageData = null;
	}
}
