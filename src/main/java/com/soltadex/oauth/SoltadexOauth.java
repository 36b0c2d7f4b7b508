/*
 * Keeps one shared instance that holds the application context and runs login requests off the
 * main thread. login builds a request from a name and password. autoLogin rebuilds a request from
 * saved JSON text. Both pass the request to call, which runs WSCall on a background AsyncTask and
 * reads the answer's code and message. On success it writes the login state to shared preferences
 * and parses the answer into rows. The listener is then told on the main thread.
 */
package com.soltadex.oauth;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.soltadex.caching.SoltadexCaching;
import com.soltadex.weservice.ProgressListener;
import com.soltadex.weservice.SoltadexWebService;
import com.soltadex.weservice.WebCallListener;
import com.smart.framework.SmartApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Logs the user in on the server (extName "garvelia", extView "users", extTask "login", taskData
 * with username and password). On code 200 it saves the request's parameters as "loginReqObject"
 * (auto-login sends them again), "isLoggedOut" false and the answer's "userId" as "userId". The
 * listener gets the response code and message, and on 200 the answer as one row.
 */
public class SoltadexOauth {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SoltadexOauth soltadexOauth;
    private Context mContext;

    private SoltadexOauth() {
    }

    public static SoltadexOauth getInstance(Context context) {
        if (soltadexOauth == null) {
            soltadexOauth = new SoltadexOauth();
        }
        // Replaced on every getInstance call. The application context is stored so the shared
        // instance never holds an Activity.
        soltadexOauth.mContext = context.getApplicationContext();
        return soltadexOauth;
    }

    public void login(String username, String password, WebCallListener target) {
        SoltadexWebService iw = new SoltadexWebService();
        iw.reset();
        iw.addWSParam("extName", "garvelia");
        iw.addWSParam("extView", "users");
        iw.addWSParam("extTask", "login");
        JSONObject taskData = new JSONObject();
        try {
            taskData.put("username", username);
            taskData.put("password", password);
        } catch (Throwable e) {
        }
        // taskData goes in as a nested object, so the saved loginReqObject text keeps username and
        // password under taskData.
        iw.addWSParam("taskData", taskData);
        call(iw, target);
    }

    /**
     * Sends the saved login parameters (the text of loginReqObject) again.
     */
    public void autoLogin(String loginParams, WebCallListener target) {
        SoltadexWebService iw = new SoltadexWebService();
        iw.reset();
        try {
            JSONObject params = new JSONObject(loginParams);
            Iterator<String> keys = params.keys();
            // Each top-level key of the saved JSON is copied back, so the request sent again
            // matches the saved one key for key.
            while (keys.hasNext()) {
                String key = keys.next();
                iw.addWSParam(key, params.get(key));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The call still goes out if parsing failed, with only the keys copied before the error
        // (none if the text was not JSON).
        call(iw, target);
    }

    private void call(final SoltadexWebService iw, final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            // These fields carry the code and message from doInBackground to onPostExecute.
            int responseCode;
            String message;

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {
                iw.WSCall(new ProgressListener() {

                    @Override
                    public void transferred(long value) {
                        // Values of 100 or more are reported as 95, so WSCall's final 100 arrives
                        // as 95. The real 100 is sent only in onPostExecute, just before the
                        // result.
                        target.onProgressUpdate(value >= 100 ? 95 : (int) value);
                    }
                });

                JSONObject response = iw.getJsonObject();
                // A missing code counts as 500. When the server cannot be reached, WSCall's own
                // 599 passes through unchanged.
                responseCode = response.optInt("code", 500);
                message = response.optString("message", "");
                if (responseCode == 200) {
                    // Only the first parameter set is saved. autoLogin reads this text back.
                    SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("loginReqObject", iw.getWSParameter().toString());
                    SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("isLoggedOut", false);
                    SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("userId", response.optString("userId", ""));
                    // Rows are parsed only on 200. Any other code returns null, so the listener
                    // gets null data.
                    return new SoltadexCaching(mContext).parseData(response);
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                super.onPostExecute(hashMaps);
                target.onProgressUpdate(100);
                target.onCallComplete(responseCode, message, hashMaps, null);
            }
        };

        // From Honeycomb on, execute() runs tasks one at a time. The thread pool lets this call
        // run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asynTask.execute();
    }
}
