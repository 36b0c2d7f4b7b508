package com.soltadex.common.classes;

import android.content.Context;

import org.json.JSONObject;

/**
 * Keeps the paging state of a data provider (page number from 1, whether another page exists) and
 * the code and message of its last response.
 */
public class SoltadexPagingProvider {
    private int pageNo = 1;
    private boolean hasNextPage = true;
    private int responseCode = 0;
    private String errorMessage = "";
    protected Context context;

    public SoltadexPagingProvider(Context context) {
        this.context = context;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    public int getPageNo() {
        return pageNo;
    }

    /**
     * Goes to the given page; there is a page to fetch again.
     */
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
        this.hasNextPage = true;
    }

    /**
     * Starts paging again at page 1.
     */
    public void restorePagingSettings() {
        pageNo = 1;
        hasNextPage = true;
    }

    /**
     * Called after a page has arrived: moves to the next page, and ends paging when the pages
     * fetched so far cover total (for example limit 10, total 25: pages 1, 2 and 3, then none).
     */
    public void setPagingParams(int limit, int total) {
        if (limit > 0 && pageNo * limit < total) {
            pageNo++;
        } else {
            hasNextPage = false;
        }
    }

    /**
     * Keeps the response's code and message. True for 200; 204 (no data), 599 (no connection) and
     * every other code are false, as is a null response.
     */
    public boolean validateResponse(JSONObject response) {
        if (response == null) {
            responseCode = 599;
            errorMessage = "No response";
            return false;
        }
        responseCode = response.optInt("code", 500);
        errorMessage = response.optString("message", "");
        return responseCode == 200;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
