/*
 * Sets up a remote testing session and forwards logs, checkpoints, feedback and crash reports to a
 * server through ApiRequester. letsDoThis must run first: it stores the context and token, looks
 * up an account email, queues the session start and installs ACRA with its own report sender. Each
 * report method wraps its data in a DTO and queues the send on one background thread, so requests
 * run one at a time in call order. The session id from the start request lives in a static field
 * that later tasks read when they run.
 */
package com.lanrirel.tests;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.lanrirel.tests.dto.CheckpointDto;
import com.lanrirel.tests.dto.CrashDto;
import com.lanrirel.tests.dto.FeedbackDto;
import com.lanrirel.tests.dto.LogDto;
import com.lanrirel.tests.dto.SessionDto;
import com.lanrirel.tests.transport.ApiRequester;
import com.lanrirel.tests.util.CrashReportManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.acra.ACRA;

public class LanrirelTests {

    private static final String TAG = "LanrirelTests";
    /**
     * Must match the whole account name: a local part of 1 to 256 allowed characters, an @, a
     * domain label, then one or more dot-separated labels.
     */
    public static final Pattern EMAIL_ADDRESS
            = Pattern.compile(
                    "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
                  );
    private static Context gContext;
    private static String  gToken;
    private static String  gEmail;

    /**
     * Stays 0 until the start-session task finishes and becomes -1 if that request fails; tasks
     * queued after it run later on the same thread and so see the final value.
     */
    private static long    gSessionId;

    /**
     * A single worker runs queued tasks in submission order, which is what makes gSessionId set
     * before later sends read it.
     */
    private static final ExecutorService gPool = Executors.newSingleThreadExecutor();

    public static void letsDoThis(Application appContext, String token){
        gContext = appContext.getApplicationContext();
        gToken   = token;
        // Looked up before startSession is queued so the session request carries it; null when no
        // account name matches the pattern.
        gEmail   = getEmail();
        startSession();
        ACRA.setConfig(ACRA.getNewDefaultConfig(appContext));
        ACRA.init(appContext);
        // Crash reports go to CrashReportManager instead of ACRA's default sender.
        ACRA.getErrorReporter().setReportSender(new CrashReportManager());
    }

    private static void startSession(){
        gPool.execute(new Runnable() {

            @Override
            public void run() {
                try{
                    PackageInfo pInfo        = gContext.getPackageManager().getPackageInfo(gContext.getPackageName(), 0);
                    SessionDto session       = new SessionDto();
                    session.setToken(gToken);
                    session.setRealVersion(pInfo.versionCode);
                    session.setDeviceInfo(Build.MODEL);
                    session.setEmail(gEmail);
                    gSessionId               = ApiRequester.startSession(session, gContext);
                }
                catch (PackageManager.NameNotFoundException e){
                    // On this failure gSessionId keeps its previous value.
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    private static String getEmail(){
        String possibleEmail = null;
        Account[] accounts   = AccountManager.get(gContext).getAccounts();
        for (Account account : accounts) {
            if (EMAIL_ADDRESS.matcher(account.name).matches()) {
                possibleEmail = account.name;
                break;
            }
        }
        return possibleEmail;
    }

    public static void log(final String tag, final String message){
        gPool.execute(new Runnable() {

            @Override
            public void run() {
                LogDto log = new LogDto();
                log.setMessage(message);
                log.setTag(tag);
                // Read when the task runs, not when log is called, so it reflects the session
                // start if that was queued first.
                log.setSessionId(gSessionId);
                log.setToken(gToken);
                ApiRequester.submitLog(log, gContext);
            }
        });
    }

    public static void checkpoint(final String message){
        gPool.execute(new Runnable() {

            @Override
            public void run() {
                CheckpointDto checkpoint = new CheckpointDto();
                checkpoint.setMessage(message);
                checkpoint.setSessionId(gSessionId);
                checkpoint.setToken(gToken);
                ApiRequester.submitCheckpoint(checkpoint, gContext);
            }
        });
    }

    public static void sendFeedback(final String message){
        gPool.execute(new Runnable() {

            @Override
            public void run() {
                FeedbackDto feedback = new FeedbackDto();
                feedback.setMessage(message);
                feedback.setEmail(gEmail);
                feedback.setSessionId(gSessionId);
                feedback.setToken(gToken);
                ApiRequester.submitFeedback(feedback, gContext);
            }
        });
    }

    public static void sendCrashReport(final String report){
        gPool.execute(new Runnable() {

            @Override
            public void run() {
                CrashDto crash = new CrashDto();
                crash.setStackTrace(report);
                crash.setSessionId(gSessionId);
                crash.setToken(gToken);
                ApiRequester.submitCrashreport(crash, gContext);
            }
        });
    }
}
