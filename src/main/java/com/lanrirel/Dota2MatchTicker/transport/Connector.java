/*
 * Wraps one Apache DefaultHttpClient with ten-second connect and read timeouts and fetches a URL
 * body as a string. A request first checks that the active network is connected and throws
 * NetworkConnectionException if not. It then runs a GET and wraps any failure in
 * ServerConnectionException. A static instance is shared through getInstance, while
 * produceNewInstance replaces it with a fresh client; the loading tasks each take a fresh one and
 * call closeConnection when done, which shuts down that client's connection manager.
 */
package com.lanrirel.Dota2MatchTicker.transport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanrirel.tests.exceptions.NetworkConnectionException;
import com.lanrirel.tests.exceptions.ServerConnectionException;
import com.lanrirel.tests.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Connector {

	private static final String TAG = "Connector";

	/**
	 * In milliseconds: a stalled server ends the request with ServerConnectionException, so the
	 * tasks queued after it still run.
	 */
	private static final int TIMEOUT_CONNECTION = 10000;
	/**
	 * Maximum wait in milliseconds for data on a socket read, applied as SO_TIMEOUT.
	 */
	private static final int TIMEOUT_SOCKET = 10000;

	private Context mContext;
	private DefaultHttpClient mHttpClient;

	private static Connector instance;

	private Connector(Context context) {
		mContext = context;
		mHttpClient = new DefaultHttpClient();
		HttpParams params = mHttpClient.getParams();
		
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);
		// Disables the Expect: 100-continue handshake, so a request does not wait on an interim
		// 100 reply.
		mHttpClient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance; the context passed on
	 * later calls is ignored.
	 */
	public static synchronized Connector getInstance(Context context) {
		if (instance == null) {
			instance = new Connector(context);
		}
		return instance;
	}
	
	/**
	 * Unsynchronized and unconditional: it always replaces the shared instance, so getInstance
	 * afterwards returns the most recently produced client.
	 */
	public static Connector produceNewInstance(Context context) {
		Log.d(TAG, "instance = new Connector(context);");
		instance = new Connector(context);
		return instance;
	}
	
	/**
	 * After this, the next getInstance call builds a new client.
	 */
	public static void makeInstanceNull() {
		Log.d(TAG, "instance = null;");
		instance = null;
	}
	
	public void closeConnection(){
		 // When HttpClient instance is no longer needed,
        // shut down the connection manager to ensure
        // immediate deallocation of all system resources
		Log.d(TAG, "shutdown connection");
	    if (mHttpClient != null && mHttpClient.getConnectionManager() != null) {
	        mHttpClient.getConnectionManager().shutdown();
	    }
	}

	private boolean checkNetworkStatus() {
		ConnectivityManager connMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

		// Only the CONNECTED state counts, so a network that is still connecting is reported as
		// unavailable.
		return ((activeNetwork != null) && (activeNetwork.getState() == NetworkInfo.State.CONNECTED));
	}
	
	/**
	 * Returns true or throws; it never returns false, so callers use it as a guard.
	 */
	public boolean isNetworkAvailable()
			throws NetworkConnectionException {
		// throw NetworkConnectionException if there is no connection
		boolean isConnected = checkNetworkStatus();
		if (!isConnected) {
			throw new NetworkConnectionException();
		}

		return true;
	}

	public String getResourcesFromResponse(String url)
			throws ServerConnectionException, NetworkConnectionException {
		Log.i(TAG, "Request to server - " + url);
		// When offline this throws before any request is sent; the returned value is ignored
		// because it can only be true.
		isNetworkAvailable();
		
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse httpResponse = mHttpClient.execute(get);
			Log.i(TAG, "Request to server - " + url + " ended");
			InputStream is = httpResponse.getEntity().getContent();
			return convertStreamToString(is);
		} catch (Exception e) {
			Log.e(TAG, "Exception during request execution", e);
			// Any exception from executing the request or reading the body, timeouts included,
			// reaches callers as ServerConnectionException.
			throw new ServerConnectionException(e);
		}
	}

	private String convertStreamToString(InputStream is) throws IOException {
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				// readLine drops line terminators, so a multi-line body comes back joined into one
				// line with no separators, which JSON parsing tolerates.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				// The stream is closed even when decoding or reading throws.
				is.close();
			}

			return sb.toString();
		}

		// A response without a content stream yields an empty string rather than null.
		Log.d(TAG, "Empty response");
		return "";
	}
}
