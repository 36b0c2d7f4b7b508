package com.soltadex.common.configuration;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.soltadex.common.classes.SoltadexPagingProvider;
import com.soltadex.weservice.ProgressListener;
import com.soltadex.weservice.SoltadexWebService;
import com.soltadex.weservice.WebCallListener;
import com.smart.framework.SmartApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the global configuration from the server and keeps what the app reads later: whether a
 * login is required, the radio address, the landing screen and the member redirection address go
 * to shared preferences; the membership plans and the user's active plans go to
 * SoltadexApplicationConfiguration.
 */
public class SoltadexGlobalConfiguration {
    private Context mContext;

    public SoltadexGlobalConfiguration(Context context) {
        this.mContext = context;
    }

    /**
     * As saved by the last loaded configuration; false before any has been loaded.
     */
    public static boolean isLoginRequired() {
        return SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getBoolean("loginRequired", false);
    }

    /**
     * Asks the server for the global configuration. The listener gets the response code and
     * message; the configuration is kept only when the code is 200.
     */
    public void loadGlobalConfiguration(final WebCallListener target) {
        final SoltadexPagingProvider response = new SoltadexPagingProvider(mContext);
        AsyncTask<Void, Void, Boolean> asynTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SoltadexWebService iw = new SoltadexWebService();
                iw.reset();
                iw.addWSParam("extName", "garvelia");
                iw.addWSParam("extView", "configuration");
                iw.addWSParam("extTask", "getGlobalConfiguration");
                JSONObject taskData = new JSONObject();
                try {
                    // The user's id goes along only while someone is logged in.
                    if (!SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getBoolean("isLoggedOut", true)) {
                        String userId = SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("userId", "");
                        if (userId.length() > 0) {
                            taskData.put("userId", userId);
                        }
                    }
                } catch (Throwable e) {
                }
                iw.addWSParam("taskData", taskData);

                iw.WSCall(new ProgressListener() {
                    @Override
                    public void transferred(long value) {
                        target.onProgressUpdate(value >= 100 ? 95 : (int) value);
                    }
                });

                if (response.validateResponse(iw.getJsonObject())) {
                    try {
                        JSONObject json = iw.getJsonObject();
                        String loginRequired = json.optString("loginRequired", "0");
                        SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("loginRequired", loginRequired.equals("1") || loginRequired.equalsIgnoreCase("true"));
                        SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("radioUrl", json.optString("radioUrl", ""));
                        SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("defaultLandingScreen", json.optString("defaultLandingScreen", ""));
                        SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("memberRedirectionUrl", json.optString("memberRedirectionUrl", ""));
                        if (json.optJSONObject("activePlanDetail") != null) {
                            SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("activePlanDetail", json.getJSONObject("activePlanDetail").toString());
                        }
                        SoltadexApplicationConfiguration.musicMemberPlans = toList(json.optJSONArray("memberPlans"));
                        SoltadexApplicationConfiguration.activePlans = toList(json.optJSONArray("activePlans"));
                        return true;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                target.onProgressUpdate(100);
                target.onCallComplete(response.getResponseCode(), response.getErrorMessage(), null, null);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asynTask.execute();
    }

    /**
     * One map per element of the array, its values as text. A missing array gives an empty list.
     */
    private static ArrayList<HashMap<String, String>> toList(JSONArray array) throws Exception {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.getJSONObject(i);
            HashMap<String, String> map = new HashMap<String, String>();
            Iterator<String> keys = row.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, row.getString(key));
            }
            list.add(map);
        }
        return list;
    }
}
