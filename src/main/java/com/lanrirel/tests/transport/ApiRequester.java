/*
 * Sends each report type as JSON in a POST to its own path under one base URL, using the Connector
 * singleton and a shared Gson instance. Only startSession reads the reply, parsing it into a
 * SessionIdWrapper and returning its payload; the submit methods ignore the response. A
 * LanrirelException is logged and swallowed, so callers never see it.
 */
package com.lanrirel.tests.transport;

import android.content.Context;
import android.util.Log;

import com.lanrirel.tests.dto.CheckpointDto;
import com.lanrirel.tests.dto.CrashDto;
import com.lanrirel.tests.dto.FeedbackDto;
import com.lanrirel.tests.dto.LogDto;
import com.lanrirel.tests.dto.SessionDto;
import com.lanrirel.tests.dto.SessionIdWrapper;
import com.lanrirel.tests.exceptions.LanrirelException;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

public class ApiRequester{

    /**
     * The JVM system property lanrirel.api.url overrides the default base; service paths are
     * appended as they are, so getUrl(LOG_SERVICE) is the base followed by /log/log.
     */
    private static final String BASE_URL              = System.getProperty("lanrirel.api.url", "http://203.0.113.10/LanrirelTest");
    private static final String START_SESSION_SERVICE = "/session/start";
    private static final String LOG_SERVICE           = "/log/log";
    private static final String CHECKPOINT_SERVICE    = "/log/checkpoint";
    private static final String CRASH_SERVICE         = "/log/reportCrash";
    private static final String FEEDBACK_SERVICE      = "/feedback/submit";
    private static final String TAG                   = "ApiRequester";
    public  static final Gson gGson = new Gson();

    private static String getUrl(String service){
        return BASE_URL + service;
    }

    public static long startSession(SessionDto session, Context context){
        try {
            HttpResponse response = Connector.getInstance(context).getHttpResponse(getUrl(START_SESSION_SERVICE), gGson.toJson(session));
            // The body can be read here after Connector closed its client because Connector
            // buffers 200 responses in memory; any other status throws before this line.
            SessionIdWrapper wrapper = gGson.fromJson(new JsonReader(new InputStreamReader(response.getEntity().getContent())), SessionIdWrapper.class);
            Log.i(TAG, wrapper.getPayload() + " " + wrapper.getStatus());
            return wrapper.getPayload();
        } catch (LanrirelException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // -1 tells the caller no session id was obtained; LanrirelTests stores it as the session
        // id all the same.
        return -1L;
    }

    public static void submitLog(LogDto log, Context context){
        try {
             // The response is discarded; only a LanrirelException is caught, so other runtime
             // errors reach the calling thread.
             Connector.getInstance(context).getHttpResponse(getUrl(LOG_SERVICE), gGson.toJson(log));
        } catch (LanrirelException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void submitCheckpoint(CheckpointDto checkpoint, Context context){
        try {
            Connector.getInstance(context).getHttpResponse(getUrl(CHECKPOINT_SERVICE), gGson.toJson(checkpoint));
        } catch (LanrirelException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void submitCrashreport(CrashDto crash, Context context){
        try {
            Connector.getInstance(context).getHttpResponse(getUrl(CRASH_SERVICE), gGson.toJson(crash));
        } catch (LanrirelException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void submitFeedback(FeedbackDto feedback, Context context){
        try {
            Connector.getInstance(context).getHttpResponse(getUrl(FEEDBACK_SERVICE), gGson.toJson(feedback));
        } catch (LanrirelException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
