package com.soltadex.weservice;

import com.garvelia.R;
import com.smart.framework.SmartApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the parameters added since reset() to the server as one JSON object, POSTed to
 * domain_name + "/ws", and keeps the JSON object it answers. A second parameter set
 * (addWSParamPart2) goes along in the same body under "part2". When the server cannot be reached
 * the answer is made here: {"code":599,"message":reason}.
 */
public class SoltadexWebService {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;

    private JSONObject wsParams = new JSONObject();
    private JSONObject wsParamsPart2 = null;
    private JSONObject jsonObject = null;

    /**
     * Starts a new request: both parameter sets and the last answer are dropped.
     */
    public void reset() {
        wsParams = new JSONObject();
        wsParamsPart2 = null;
        jsonObject = null;
    }

    /**
     * Adds a parameter (text, JSONObject or JSONArray), kept in the order of addition.
     */
    public void addWSParam(String key, Object value) {
        try {
            wsParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addWSParamPart2(String key, Object value) {
        try {
            if (wsParamsPart2 == null) {
                wsParamsPart2 = new JSONObject();
            }
            wsParamsPart2.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first parameter set. Its text is the cache key, equal for equal requests.
     */
    public JSONObject getWSParameter() {
        return wsParams;
    }

    /**
     * The answer of the last WSCall, the same object until the next request; null before one.
     */
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * Sends the request and waits for the answer, reporting progress from 0 to 100.
     */
    public void WSCall(ProgressListener progressListener) {
        HttpURLConnection connection = null;
        try {
            JSONObject body = wsParams;
            if (wsParamsPart2 != null) {
                body = new JSONObject(wsParams.toString());
                body.put("part2", wsParamsPart2);
            }
            byte[] request = body.toString().getBytes("UTF-8");
            report(progressListener, 0);

            String domainName = SmartApplication.REF_SMART_APPLICATION.getString(R.string.domain_name);
            connection = (HttpURLConnection) new URL(domainName + "/ws").openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            report(progressListener, 10);

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            long length = connection.getContentLength();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    answer.write(buffer, 0, count);
                    if (length > 0) {
                        report(progressListener, 10 + 90 * answer.size() / length);
                    }
                }
                in.close();
            }
            try {
                jsonObject = new JSONObject(answer.toString("UTF-8"));
            } catch (JSONException e) {
                // Not the JSON object the protocol promises: the HTTP status, or 500, with the reason.
                jsonObject = errorObject(status == HttpURLConnection.HTTP_OK ? 500 : status, "Invalid response: " + e.getMessage());
            }
        } catch (Throwable e) {
            jsonObject = errorObject(599, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        report(progressListener, 100);
    }

    private static void report(ProgressListener progressListener, long value) {
        if (progressListener != null) {
            progressListener.transferred(value);
        }
    }

    private static JSONObject errorObject(int code, String message) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", code);
            error.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return error;
    }
}
