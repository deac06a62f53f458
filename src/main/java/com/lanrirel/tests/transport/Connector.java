/*
 * Performs JSON POST requests for the testing library over Android's Apache-based HTTP client,
 * held as a process-wide singleton. getHttpResponse checks for a connected network, then builds a
 * fresh client, sends the body and closes the client on every path. Only a 200 response is
 * returned, with its body buffered; 403 and other statuses become exceptions. The method is
 * synchronized because each call replaces and closes the shared client field.
 */
package com.lanrirel.tests.transport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.lanrirel.tests.exceptions.AuthenticationException;
import com.lanrirel.tests.exceptions.NetworkConnectionException;
import com.lanrirel.tests.exceptions.ServerConnectionException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Connector {

    private static final String TAG = "Connector";
    private Context mContext;
    /**
     * Created once; the context from the first getInstance call is kept and later arguments are
     * ignored.
     */
    private static Connector gInstance;
    private AndroidHttpClient mHttpClient;
    /**
     * In HttpConnectionParams a value of 0 means no timeout, so connects and reads wait
     * indefinitely.
     */
    private static final int TIMEOUT_SOCKET = 0;
    private static final int TIMEOUT_CONNECTION = 0;


    private Connector(Context context) {
        mContext = context;
    }

    /**
     * Replaces any previous client with a new one; the caller must close it, as getHttpResponse
     * does in its finally block.
     */
    public void initHttpClient(){
        mHttpClient = AndroidHttpClient.newInstance("Leeeeeeeeeeroy");
        final HttpParams httpParams = mHttpClient.getParams();

        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
        // Turns off the Expect: 100-continue handshake so the body is sent straight after the
        // request headers.
        mHttpClient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
    }

    public static synchronized Connector getInstance(Context context){
        if(gInstance == null)
            gInstance = new Connector(context);
        return gInstance;
    }

    public void assertNetworkAvailable() throws NetworkConnectionException {

        if (!checkNetworkStatus()) {
            throw new NetworkConnectionException();
        }
    }

    public boolean checkNetworkStatus() {

        boolean isAvailable                    = false;

        ConnectivityManager connMgr            = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo          = connMgr.getActiveNetworkInfo();

        if (activeNetworkInfo != null) {

            final NetworkInfo.State networkState = activeNetworkInfo.getState();

            // Only CONNECTED counts; states such as CONNECTING report no network.
            if (networkState == NetworkInfo.State.CONNECTED) {
                isAvailable                    = true;
            }
        }

        return isAvailable;
    }

    public synchronized HttpResponse getHttpResponse(String url, String body) {
        // Kept outside the try so a missing network throws before the finally block, which would
        // otherwise close a client that may not exist yet.
        assertNetworkAvailable();
        HttpPost httpPost = new HttpPost(url);
        HttpResponse response;
        try {
            initHttpClient();
            Log.i(TAG, "url:\n" + url);

            StringEntity entity = new StringEntity(body, "UTF-8");
            entity.setContentType("application/json");

            httpPost.setEntity(entity);
            response = mHttpClient.execute(httpPost);
            switch (response.getStatusLine().getStatusCode()) {

                case HttpStatus.SC_OK:
                    // Read into memory, since the client is closed before the caller reads it.
                    response.setEntity(new BufferedHttpEntity(response.getEntity()));
                    break;

                // Status exceptions are not IOExceptions, so they pass the catch unchanged while
                // finally still closes the client; e.g. a 500 yields the message Server return
                // status code - 500.
                case HttpStatus.SC_FORBIDDEN:
                    throw new AuthenticationException("Authentication Failed");

                default:
                    throw new ServerConnectionException("Server return status code - " + response.getStatusLine().getStatusCode());

            }
        }
        catch (IOException e) {
            throw new ServerConnectionException(e);
        }finally{
            mHttpClient.close();
        }
        return response;

    }

}
