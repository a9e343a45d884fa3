/*
 * Shared static helpers for the SDK. The class holds process-wide state: the API key and secret,
 * the application context, and a cached WebView user agent. Callers set this state once and the
 * other helpers read it. The GET and POST helpers build a request and pass it to makeHttpRequest,
 * which makes a new timed HttpClient and can add the WebView user agent as a header. Other helpers
 * check storage and the calling thread, read the install id and last network location, escape
 * separator characters, and read streams into strings.
 */
package com.mivelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.mivelix.sdk.exception.InvalidApiKeyException;
import com.mivelix.sdk.exception.InvalidThreadException;
import com.mivelix.sdk.utils.Logger;
import com.mivelix.sdk.utils.Permissions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public final class Utils {

	private static Logger LOG = Logger.getInstance();

	/**
	 * A pool with one thread, so tasks submitted here run one at a time in the order they were
	 * submitted.
	 */
	public static ExecutorService sExecutor = Executors.newFixedThreadPool(1);

	/**
	 * Both values are in milliseconds, so each is 10 seconds. getHttpClient applies them to the
	 * connect wait and the read wait.
	 */
	private static final int HTTP_CONNECTION_TIMEOUT = 10000;
	private static final int HTTP_SOCKET_TIMEOUT = 10000;

	// Api key member
	private static String sApiKey;

	// Api secret code
	private static String sSecret;

	private static Context sApplicationContext;

	private static String sWebViewUserAgentString;

	/**
	 * Returns true only when the storage state is MEDIA_MOUNTED and the directory is both readable
	 * and writable. A read-only mount fails the state check.
	 */
	public static boolean canWriteToSDCard() {
		File path = Environment.getExternalStorageDirectory();
		String state = Environment.getExternalStorageState();

		if (!state.equals(Environment.MEDIA_MOUNTED) || !path.canWrite()
				|| !path.canRead()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Compares the calling thread with the thread of the context's main looper; a call from any
	 * other thread throws.
	 */
	public static void confirmMainThread(Context pApplicationContext)
			throws InvalidThreadException {

		if (!Thread.currentThread().equals(
				pApplicationContext.getMainLooper().getThread())) {
			throw new InvalidThreadException(
					"Code must be called from the UI thread");
		}
	}

	/**
	 * Both values are checked before either is stored, so a rejected call leaves the previous key
	 * and secret in place.
	 */
	public static void setApiKey(String pApiKey, String pSecret)
			throws InvalidApiKeyException {

		if (pApiKey == null || pApiKey.equals("") || pSecret == null
				|| pSecret.equals("")) {
			throw new InvalidApiKeyException(
					"Must include valid ApiKey and Secret");
		}

		sApiKey = pApiKey;
		sSecret = pSecret;
	}

	public static String getApiKey() {

		return sApiKey;
	}

	public static String getSecret() {

		return sSecret;
	}

	/**
	 * Only the first context is kept and later calls are ignored. Storing the application context,
	 * rather than pContext itself, avoids keeping an Activity alive.
	 */
	public static void setApplicationContext(Context pContext) {
		if (sApplicationContext == null)
			sApplicationContext = pContext.getApplicationContext();
	}

	public static Context getApplicationContext() {
		return sApplicationContext;

	}

	/**
	 * Reads "UniqueUidKey" from the private preferences file "AnalyticsInstall" and returns an
	 * empty string if no id is stored. setApplicationContext must have run first, or ctx is null.
	 */
	public static String getInstallUid() {

		Context ctx = getApplicationContext();

		SharedPreferences prefs = ctx.getApplicationContext()
				.getSharedPreferences("AnalyticsInstall",
						Context.MODE_PRIVATE);

		return prefs.getString("UniqueUidKey", "");

	}

	/**
	 * The method is synchronized so that concurrent first calls create only one WebView. The
	 * string is cached for the life of the process and the temporary WebView is destroyed.
	 */
	public static synchronized String getWebViewUserAgentString(Context pContext) {

		if (sWebViewUserAgentString == null) {
			WebView webView = new WebView(pContext);
			sWebViewUserAgentString = webView.getSettings().getUserAgentString();
			webView.destroy();
		}

		return sWebViewUserAgentString;
	}

	public static int getTimeZoneOffsetMin() {

		TimeZone tz = TimeZone.getDefault();
		Date now = new Date();
		// getOffset includes daylight saving for this instant and returns milliseconds. For
		// UTC+5:30 it gives 19800000 / 60000 = 330; zones west of UTC give negative values.
		int offsetFromUtc = tz.getOffset(now.getTime()) / 60000;

		return offsetFromUtc;
	}

	/**
	 * Builds a new client on every call, so no connections are shared between requests.
	 */
	private static HttpClient getHttpClient() {

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params,
				HTTP_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, HTTP_SOCKET_TIMEOUT);

		HttpClient client = new DefaultHttpClient(params);

		return client;
	}

	public static HttpResponse makeHttpRequest(HttpHost pHttpHost,
			HttpRequestBase pHttpRequest, boolean pAddWebUserAgent)
			throws ClientProtocolException, IOException {

		HttpClient client = getHttpClient();

		// A WebView can only be made on the main thread; elsewhere the agent is added once it is cached.
		if (pAddWebUserAgent && sApplicationContext != null
				&& (sWebViewUserAgentString != null || Looper.myLooper() == Looper.getMainLooper())) {
			pHttpRequest.setHeader(HTTP.USER_AGENT,
					getWebViewUserAgentString(sApplicationContext));
		}

		//
		// Execute the HTTP request
		//
		if (pHttpHost != null) {
			// With a host, the request target is resolved against it. The GET and POST helpers
			// pass null, so they rely on the absolute URL.
			return client.execute(pHttpHost, pHttpRequest);

		} else {
			return client.execute(pHttpRequest);
		}
	}

	public static HttpResponse makeHttpGetRequest(String pUrl,
			boolean pAddWebUserAgent) throws ClientProtocolException,
			IOException {

		// Construct data
		HttpGet request = new HttpGet(pUrl);

		return makeHttpRequest(null, request, pAddWebUserAgent);
	}

	public static HttpResponse makeHttpPostRequest(String pUrl,
			String pPostData, boolean pAddWebUserAgent)
			throws ClientProtocolException, IOException,
			UnsupportedEncodingException {

		HttpPost request = new HttpPost(pUrl);
		// Sends the body as UTF-8 text.
		StringEntity stringEntity = new StringEntity(pPostData, "UTF-8");
		request.setEntity(stringEntity);

		return makeHttpRequest(null, request, pAddWebUserAgent);
	}

	public static HttpResponse makeHttpPostRequest(String pUrl,
			byte[] pPostData, boolean pAddWebUserAgent)
			throws ClientProtocolException, IOException,
			UnsupportedEncodingException {

		HttpPost request = new HttpPost(pUrl);
		// Sends the bytes unchanged as the body.
		ByteArrayEntity byteArraysEntity = new ByteArrayEntity(pPostData);

		request.setEntity(byteArraysEntity);

		return makeHttpRequest(null, request, pAddWebUserAgent);
	}

	/**
	 * Returns null when no context is set, when coarse location permission is not flagged, or when
	 * the network provider has no cached fix. It never asks for a new fix.
	 */
	public static Location getLastKnownLocation() {

		if (sApplicationContext == null)
			return null;

		Location l = null;

		if (Permissions.allowAccessCoarseLocation) {
			LocationManager lm = (LocationManager) sApplicationContext
					.getSystemService(Context.LOCATION_SERVICE);
			l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return l;
	}

	/**
	 * Replaces =, comma and | with their percent codes, so "a=b,c" becomes "a%3Db%2Cc".
	 */
	public static String encodeDataValues(String pData) {

		if (pData == null)
			return null;

		pData = pData.replace("=", "%3D");
		pData = pData.replace(",", "%2C");
		pData = pData.replace("|", "%7C");
		
		return pData;
	}

	/**
	 * Undoes encodeDataValues, so "a%3Db%2Cc" becomes "a=b,c" again.
	 */
	public static String decodeDataValues(String pData) {

		if (pData == null)
			return null;

		pData = pData.replace("%3D", "=");
		pData = pData.replace("%2C", ",");
		pData = pData.replace("%7C", "|");

		return pData;
	}

	/**
	 * A rejected priority is logged under "MivelixTools" and not rethrown, so the thread keeps
	 * running at its current priority.
	 */
	public static void setCurrentThreadPriority(int pPriority) {
		try {
			android.os.Process.setThreadPriority(pPriority);
		} catch (SecurityException exs) {
			LOG.e("MivelixTools",
					"exception in: Process.setThreadPriority:" + exs.getStackTrace());

		} catch (IllegalArgumentException exia) {
			LOG.e("MivelixTools",
					"exception in: Process.setThreadPriority:" + exia.getStackTrace());
		}
	}

	/**
	 * Uses the platform default charset and joins lines with "\n" without a trailing one, so
	 * "a\nb\n" yields "a\nb". The finally block closes the reader even if reading fails.
	 */
	public static String streamToString(InputStream in) throws IOException {
		final StringBuilder out = new StringBuilder();
		final BufferedReader br = new BufferedReader(new InputStreamReader(in));
		try {
			String separator = "";
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				out.append(separator).append(line);
				separator = "\n";
			}
		} finally {
			br.close();
		}
		return out.toString();
	}

}
