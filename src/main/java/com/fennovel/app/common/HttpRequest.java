/*
 * Wraps loopj AsyncHttpClient for JSON GET and POST calls, a multipart file upload and a binary
 * download. Each request method first checks Functions.getNetworkState; with no network it calls
 * the handler's onFailure at once and returns. Otherwise the JSON methods build a fresh client
 * through getClient, which attaches the persistent cookie store, and pass the handler to it so
 * results arrive asynchronously. In those methods, exceptions thrown while building or sending are
 * caught and reported through the same onFailure with status -1. The httpPost overloads all lead
 * to one of two bodies: form parameters or a raw string body.
 */
package com.fennovel.app.common;

import android.content.Context;

import com.fennovel.app.utils.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HttpRequest {
	/**
	 * Milliseconds given to setTimeout, so 20 seconds, before each GET and each form or string
	 * POST; the upload and download calls do not set it.
	 */
	public static final int TIMEOUT = 20000;
	public static final String SERVER_HOST = "http://www.cloud-host.example";
	public static final String SERVER_PORT = "";
	public static final String WEB_PROJECT = "/api";
	public static final String API_FILE_UPLOAD = "http://resource.files.example/upload?type=1";
	public static final String API_HOST = Constant.API_HOST;

	/**
	 * Holds the client made by the latest getClient call; each request replaces it, so no client
	 * is reused across requests.
	 */
	private static AsyncHttpClient mClient = null;

	/**
	 * Sends a GET with an empty path, so the URL becomes API_HOST followed by "?" and the encoded
	 * parameters.
	 */
	public static void httpGet(Context pContext,
			List<TwoValues<String, String>> pParams,
			JsonHttpResponseHandler pJsonHttpResponse) {
		httpGet(pContext, "", pParams, pJsonHttpResponse);
	}

	/**
	 * get请求
	 * 
	 * @param pContext
	 * @param pUrl
	 *            为全路径时不会拼接API_HOST
	 * @param pParams
	 * @param pJsonHttpResponse
	 */
	public static void httpGet(Context pContext, String pUrl,
			List<TwoValues<String, String>> pParams,
			JsonHttpResponseHandler pJsonHttpResponse) {
		// With no network the handler fails synchronously with status -1, null headers and an
		// exception with an empty message, and no client is created.
		if (Functions.getNetworkState(pContext) == Functions.NETWORK_NONE) {
			pJsonHttpResponse.onFailure(-1, null, "未连接网络",
					new RuntimeException(""));
			return;
		}

		try {
			mClient = getClient(pContext);
			String url = pUrl;
			// A full http or https URL is used as given and pParams are ignored. Any other value
			// is treated as a path: path "/book" with pairs (id,5) and (q,a b) gives API_HOST +
			// "/book?id=5&q=a+b". An empty list still leaves a trailing "?".
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = API_HOST + pUrl + "?" + buildParamsToString(pParams);
			}
			LogUtil.log(url);

			LogUtil.log("======= get_comming ======");

			mClient.setTimeout(TIMEOUT);
			mClient.get(pContext, url, pJsonHttpResponse);
		} catch (Exception e) {
			e.printStackTrace();
			pJsonHttpResponse.onFailure(-1, null, e.toString(), e);
		}
	}

	public static void httpPost(Context pContext, List<TwoValues<String, String>> pParams,
			JsonHttpResponseHandler pJsonHttpResponse) {
		// Posts form parameters to API_HOST itself, with no path appended.
		httpPost(pContext, API_HOST, "", pParams, pJsonHttpResponse);
	}

	public static void httpPost(Context pContext, List<TwoValues<String, String>> pParams,
			JsonHttpResponseHandler pJsonHttpResponse, String url) {
		// Appends the trailing url argument to API_HOST, so only a relative path should be passed.
		httpPost(pContext, API_HOST, url, pParams, pJsonHttpResponse);
	}

	/**
	 * post请求
	 * @param pContext
	 * @param pUrl 服务器地址，请使用API_HOST
	 * @param pParams
	 * @param pJsonHttpResponse
	 */
	public static void httpPost(Context pContext, String pUrl,
			List<TwoValues<String, String>> pParams,
			JsonHttpResponseHandler pJsonHttpResponse) {
		// pUrl becomes the whole address here, since an empty path is appended to it.
		httpPost(pContext, pUrl, "", pParams, pJsonHttpResponse);
	}

	/**
	 * post请求
	 * @param pContext
	 * @param pUrl 服务器地址，请使用API_HOST
	 * @param pParams
	 * @param pJsonHttpResponse
	 */
	public static void httpPost(Context pContext, String pUrl, String url,
			List<TwoValues<String, String>> pParams,
			JsonHttpResponseHandler pJsonHttpResponse) {
		if (Functions.getNetworkState(pContext) == Functions.NETWORK_NONE) {
			pJsonHttpResponse.onFailure(-1, null, "未连接网络",
					new RuntimeException(""));
			return;
		}
		
		try {
			mClient = getClient(pContext);

			// Plain concatenation with no separator, e.g. API_HOST + "/user/login". The parameters
			// travel in the form body; the "?" form exists only in the log line.
			String mainUrl = pUrl + url;
			RequestParams params = buildParams(pParams);
			LogUtil.log(mainUrl + "?" + params.toString());
			mClient.setTimeout(TIMEOUT);
			mClient.post(pContext, mainUrl, params, pJsonHttpResponse);

		} catch (Exception e) {
			e.printStackTrace();
			pJsonHttpResponse.onFailure(-1, null, e.toString(), e);
		}

	}


	/**
	 * post请求
	 * @param pContext
	 * @param pUrl
	 * @param pJsonHttpResponse
	 */
	public static void httpPost(Context pContext, String pUrl,
			JsonHttpResponseHandler pJsonHttpResponse) {
		// This call resolves to the raw-body overload below with an empty path, so pUrl is sent as
		// the request body to API_HOST, not used as an address.
		httpPost(pContext, "", pUrl, pJsonHttpResponse);
	}


	/**
	 * post请求
	 * @param pContext
	 * @param pUrl 推荐使用httpPost(Context pContext,String pUrl,JsonHttpResponseHandler pJsonHttpResponse)发送请求
	 * @param pRequestJsonString
	 * @param pJsonHttpResponse
	 */
	public static void httpPost(Context pContext, String pUrl,
			String pRequestJsonString, final JsonHttpResponseHandler pJsonHttpResponse) {
		if (Functions.getNetworkState(pContext) == Functions.NETWORK_NONE) {
			pJsonHttpResponse.onFailure(-1, null, "未连接网络", new RuntimeException(""));
			return;
		}
		
		try {
			mClient = getClient(pContext);

			// pUrl is always treated as a path under API_HOST, unlike httpGet, which accepts full
			// URLs.
			String url = API_HOST + pUrl;

			mClient.setTimeout(TIMEOUT);
			// The string is encoded as UTF-8 and sent as the body under the octet-stream content
			// type, not as form fields.
			mClient.post(pContext, url,
					new cz.msebera.android.httpclient.entity.StringEntity(
							pRequestJsonString, "utf-8"),
					"application/octet-stream", pJsonHttpResponse);

		} catch (Exception e) {
			e.printStackTrace();
			pJsonHttpResponse.onFailure(-1, null, e.toString(), e);
		}
	}



	/**
	 * 上传文件
	 * @param pContext
	 * @param pFilePath
	 * @param pJsonHttpResponse
	 */
	public static void httpPostFile(Context pContext,
			String pFilePath, JsonHttpResponseHandler pJsonHttpResponse) {
		if (Functions.getNetworkState(pContext) == Functions.NETWORK_NONE) {
			pJsonHttpResponse.onFailure(-1, null, "未连接网络",
					new RuntimeException(""));
			return;
		}
		
		try {
			mClient = getClient(pContext);
			RequestParams params = new RequestParams();
			File file = new File(pFilePath);
			// The file goes in a multipart part named "file" and is sent to API_FILE_UPLOAD
			// whatever API_HOST is.
			params.put("file", file);
			mClient.post(API_FILE_UPLOAD, params, pJsonHttpResponse);

		} catch (Exception e) {
			e.printStackTrace();
			pJsonHttpResponse.onFailure(-1, null, e.toString(), e);
		}
	}

	/**
	 * 下载文件
	 * @param pContext
	 * @param pUrl
	 * @param pBinaryHttpResponse
	 */
	public static void httpDownloadFile(Context pContext, String pUrl,
			final BinaryHttpResponseHandler pBinaryHttpResponse) {
		if (Functions.getNetworkState(pContext) == Functions.NETWORK_NONE) {
			pBinaryHttpResponse.onFailure(-1, null, "未连接网络".getBytes(),
					new RuntimeException(""));
			return;
		}
		// Uses its own client without the cookie store and leaves mClient unchanged; pUrl must be
		// a full address.
		AsyncHttpClient client = new AsyncHttpClient();

		client.get(pUrl, pBinaryHttpResponse);
	}

	public static PersistentCookieStore getCookie(Context pContext) {
		return new PersistentCookieStore(pContext.getApplicationContext());
	}

	/**
	 * loopj keeps persisted cookies in shared preferences, so clearing this new store instance
	 * also empties the store that getClient attaches to later requests.
	 */
	public static void removeCookie(Context pContext) {
		PersistentCookieStore cookieStore = new PersistentCookieStore(
				pContext.getApplicationContext());
		cookieStore.clear();
	}

	/**
	 * When a key repeats, later pairs replace earlier ones in RequestParams, unlike
	 * buildParamsToString, which keeps every pair.
	 */
	private static RequestParams buildParams(
			List<TwoValues<String, String>> pParams) {
		RequestParams params = new RequestParams();
		for (TwoValues<String, String> value : pParams) {
			String key = value.mFirst;
			String values = value.mSecond;
			params.put(key, values);
		}
		return params;
	}

	private static String buildParamsToString(
			List<TwoValues<String, String>> pParams) throws UnsupportedEncodingException {
		// Joins pairs as key=value with "&" between them and encodes only the values as UTF-8;
		// keys are appended raw. The separator starts empty, so no leading "&" appears.
		StringBuffer buffer = new StringBuffer();
		String separator = "";
		for (TwoValues<String, String> value : pParams) {
			buffer.append(separator);
			String key = value.mFirst;
			String values = value.mSecond;
			buffer.append(key);
			buffer.append("=");
			buffer.append(URLEncoder.encode(values, "UTF-8"));
			separator = "&";
		}
		return buffer.toString();
	}

	/**
	 * Each call builds a new client and cookie store over the same persisted cookies, so cookies
	 * saved from one response are sent with the next request.
	 */
	private static AsyncHttpClient getClient(Context pContext) {
		mClient = new AsyncHttpClient();
		PersistentCookieStore cookieStore = new PersistentCookieStore(pContext);
		mClient.setCookieStore(cookieStore);
		return mClient;
	}


	/**
	 * 创建参数
	 * @param params
	 * @return
	 */
	public static List<TwoValues<String, String>> createrParams(TwoValues<String,String>... values){
		// Copies the varargs in order into a new mutable list; calling with no arguments gives an
		// empty list.
		List<TwoValues<String, String>> params = new ArrayList<TwoValues<String,String>>();
		for (TwoValues<String, String> twoValues : values) {
			params.add(twoValues);
		}
		return params;
	}

}
