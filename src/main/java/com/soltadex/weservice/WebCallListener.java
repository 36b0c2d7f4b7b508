package com.soltadex.weservice;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the progress and then the result of a call: the response code and message, the rows
 * (null when there are none) and an extra object whose meaning each call gives.
 */
public interface WebCallListener {

    void onProgressUpdate(int progressCount);

    void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object object);
}
