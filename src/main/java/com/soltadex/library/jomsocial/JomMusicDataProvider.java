/*
 * Fetches music catalogue pages, search results, and playlist and membership changes from a web
 * service on background AsyncTasks, and hands them to a WebCallListener as lists of string maps.
 * Most request methods check hasNextPage and set isCalling. They may first deliver cached rows
 * tagged "DATABASE", then send extName, extView, extTask and taskData through WSCall, with
 * progress capped at 95. A validated reply may update paging through setPagingParams and may be
 * cached in SoltadexCaching tables keyed by the serialized request, then parsed or re-read.
 * onPostExecute clears isCalling, sends progress 100 and calls onCallComplete. The final helpers
 * read and write the playlist, favourite and download tables directly.
 */
package com.soltadex.library.jomsocial;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexPagingProvider;
import com.soltadex.weservice.SoltadexWebService;
import com.soltadex.weservice.ProgressListener;
import com.soltadex.weservice.WebCallListener;
import com.garvelia.SongVO;
import com.smart.framework.SmartApplication;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Every method of an instance reads the same inherited page number and response state and the same
 * isCalling flag. Most list methods follow one order: check hasNextPage, set isCalling, run the
 * task, then clear isCalling in onPostExecute before notifying the listener.
 */
public class JomMusicDataProvider extends SoltadexPagingProvider {
    /**
     * Set to true when a request task is started and set back to false in that task's
     * onPostExecute. It is only read through isCalling(), so callers can poll it before asking for
     * another page. cancelSubscription leaves it untouched.
     */
    private boolean isCalling = false;
    /**
     * The context given at construction. It is used for every cache write, for the helper methods
     * at the end, and for cache reads in methods whose signatures take no Context of their own.
     */
    private Context mContext;

    /**
     * Keeps the context both in the superclass and in mContext. Methods that also take a Context
     * parameter use that one for some cache reads, so the two contexts can differ within one call.
     */
    public JomMusicDataProvider(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * True from the start of a request until its onPostExecute has run. It is not touched on the
     * branch where hasNextPage is false, because no task is started there.
     */
    public boolean isCalling() {
        return isCalling;
    }

    /**
     * Turns any value into a quoted SQL string literal for the raw queries below. String.valueOf
     * runs first, so a null becomes the text null and the literal is 'null'.
     * DatabaseUtils.sqlEscapeString then wraps the text in single quotes and doubles every single
     * quote inside it; for example Rock'n'Roll becomes 'Rock''n''Roll'. A non-null request
     * parameter object passes through toString here, so the literal matches the text stored by
     * setReqObject(...toString()).
     */
    private static String sqlString(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }


    /**
     * Loads one page of artists of artistType. On page 1 the listener may first get cached Artist
     * rows for that type, tagged "DATABASE". After the request it gets the rows cached for exactly
     * this request, or null on any failure, with the request parameter object as the fourth
     * argument.
     */
    public void getArtistList(final Context context, final String artistType, final WebCallListener target) {
        // Each call has its own instance, so calls running side by side do not share parameters
        // or responses.
        SoltadexWebService iw = new SoltadexWebService();


        // If the inherited paging state reports no further page, the else branch answers at once
        // instead of sending a request.
        if (hasNextPage()) {
            isCalling = true;
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    // onPreExecute runs on the thread that calls execute, before doInBackground
                    // starts, so cached rows reach the listener before any network progress is
                    // reported.
                    try {
                        // The query selects every cached artist of the type regardless of page, so
                        // it is only shown for page 1; on later pages it would repeat rows the
                        // listener already has.
                        if (getPageNo() == 1) {
                            ArrayList<HashMap<String, String>> data = null;

                            // The cache read happens synchronously on the calling thread; any
                            // exception from it is printed by the catch below, and the request
                            // still runs.
                            data = new SoltadexCaching(context).getDataFromCache("Artist", "select artistImage,artistName,artistId from Artist where artistType=" + sqlString(artistType) + " order by artistName ");


                            // An empty or missing cache sends nothing, so the listener gets
                            // onCallComplete either once or twice per request.
                            if (data != null && data.size() > 0) {
                                target.onCallComplete(HttpURLConnection.HTTP_OK, "", data, "DATABASE");
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                    // Parameters are added after reset, in the same order in every method:
                    // extension name, view, task, then the taskData object.
                    iw.reset();
                    iw.addWSParam("extName", "garvelia");
                    iw.addWSParam("extView", "artists");
                    iw.addWSParam("extTask", "getArtists");
                    JSONObject taskData = new JSONObject();
                    try {
                        // The page number is sent as text and is read when the task runs, not when
                        // getArtistList was called.
                        taskData.put("pageNO", getPageNo() + "");
                        taskData.put("type", artistType);

                    } catch (Throwable e) {
                    }

                    // taskData is added even if a put above failed, because the empty catch
                    // swallows the error; the request then goes out without the missing keys.
                    iw.addWSParam("taskData", taskData);


                    // WSCall returns before the reply is read on the next lines. The progress
                    // listener passes values below 100 through and caps the rest at 95, so 100 is
                    // sent only by onPostExecute once parsing and caching are done. For example,
                    // 40 gives 40, and 100 or 130 gives 95.
                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });

                    // When validateResponse is false the task returns null, and the listener still
                    // gets the code and message from getResponseCode and getErrorMessage in
                    // onPostExecute.
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // getString throws if limit or total is missing, and parseInt throws
                            // on text that is not an integer, such as "10.5". Either exception is
                            // swallowed by the empty catch, so nothing is cached and the task
                            // returns null.
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("total")));

                            // total is taken out of the reply once it has been read. limit stays,
                            // because it is still needed for the limitNo column below.
                            iw.getJsonObject().remove("total");

                            // Each cache write uses a fresh SoltadexCaching built on mContext.
                            // setReqObject with the serialized request ties the stored rows to
                            // this exact page and type.
                            SoltadexCaching ic = new SoltadexCaching(JomMusicDataProvider.this.mContext);
                            ic.setReqObject(iw.getWSParameter().toString());


                            // Extra columns are added to every stored row: artistType is the
                            // column the page-1 preview filters on, and limitNo holds the reply's
                            // limit as text.
                            ic.addExtraColumn("artistType", artistType);
                            ic.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                            // Only the artists array is cached into Artist; if the reply has no
                            // such array, getJSONArray throws and the task returns null.
                            ic.cacheData(iw.getJsonObject().getJSONArray("artists"), false, "Artist");


                            // The result is re-read from the cache rather than parsed, and selects
                            // only rows stored for this request, so it has the same columns and
                            // artistName order as the page-1 preview.
                            return new SoltadexCaching(context).getDataFromCache("Artist", "select artistImage,artistName,artistId from Artist where reqObject=" + sqlString(iw.getWSParameter()) + " order by artistName");
                        } catch (Throwable e) {
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    // Cleared before the listener is called, so a listener that requests the next
                    // page from inside onCallComplete finds isCalling false.
                    isCalling = false;
                    target.onProgressUpdate(100);
                    // The fourth argument is the request parameter object, not the "DATABASE" tag
                    // of the preview, so the listener can tell the two deliveries apart.
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, iw.getWSParameter());

                }
            };

            // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run in parallel with
            // others instead of queuing on the default serial executor. That method does not exist
            // before Honeycomb, so older platforms fall back to execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else asynTask.execute();

        } else {
            // With no next page, the listener is answered synchronously on the caller's thread
            // with null data and a null tag. It carries whatever response code and message the
            // provider holds from earlier calls.
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Loads one page of an artist's detail. The request is built before the task, and the cached
     * preview is shown for every page, looked up by the exact request text. The network result is
     * parsed from the reply instead of being re-read from the cache, and paging comes from
     * totalAlbums.
     */
    public void getArtistDetail(final Context context, final String artistId, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;

            // Built on the calling thread, so onPreExecute and doInBackground share one parameter
            // set, and the preview query and the cache write use identical reqObject text.
            SoltadexWebService iw = new SoltadexWebService();
            iw.reset();
            iw.addWSParam("extName", "garvelia");
            iw.addWSParam("extView", "artists");
            iw.addWSParam("extTask", "getArtistDetail");
            JSONObject taskData = new JSONObject();
            try {
                // The page number is fixed here, when the method is called, and becomes part of
                // the reqObject key, so each page has its own cached rows.
                taskData.put("pageNO", getPageNo() + "");
                taskData.put("artistId", artistId);

            } catch (Throwable e) {
            }

            iw.addWSParam("taskData", taskData);

            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    try {
                        ArrayList<HashMap<String, String>> data = null;

                        // Cached rows for this exact page come back in rowid order, the order in
                        // which they were inserted into ArtistDetail.
                        data = new SoltadexCaching(context).getDataFromCache("ArtistDetail", "select * from ArtistDetail where reqObject=" + sqlString(iw.getWSParameter()) + " order by rowid");


                        if (data != null && data.size() > 0) {
                            target.onCallComplete(HttpURLConnection.HTTP_OK, "", data, "DATABASE");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {
                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });

                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // Paging reads limit and totalAlbums from the reply. Both must be
                            // present and numeric, or the catch prints the trace and the task
                            // returns null without caching.
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));

                            // totalAlbums and limit are both removed before cacheData and
                            // parseData see the reply; limit survives only as the limitNo column.
                            iw.getJsonObject().remove("totalAlbums");

                            SoltadexCaching ic = new SoltadexCaching(JomMusicDataProvider.this.mContext);
                            ic.setReqObject(iw.getWSParameter().toString());

                            ic.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                            iw.getJsonObject().remove("limit");

                            // The whole remaining reply object is cached, not a single array as in
                            // getArtistList.
                            ic.cacheData(iw.getJsonObject(), false, "ArtistDetail");


                            // The listener gets a fresh parse of the same object that was just
                            // cached, so the result and the cache hold the same data without a
                            // second query.
                            return new SoltadexCaching(JomMusicDataProvider.this.mContext).parseData(iw.getJsonObject());

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    // The fourth argument is null here, so listeners tell the preview from the
                    // result only by the "DATABASE" tag.
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);

                }
            };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else asynTask.execute();

        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Loads an album's songs. Two parameter sets are built: the main taskData has type featured
     * only when isFeatured is true, while the second set, added through addWSParamPart2, always
     * asks for the featured type. The preview reads cached songs by albumId, and onPostExecute
     * stamps albumId onto the rows this request cached, so later previews for the album can find
     * them.
     */
    public void getAlbumDetail(final Context context, final String albumId, boolean isFeatured, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;

            SoltadexWebService iw = new SoltadexWebService();
            iw.reset();
            iw.addWSParam("extName", "garvelia");
            iw.addWSParam("extView", "artists");
            iw.addWSParam("extTask", "getAlbumDetail");
            JSONObject taskData = new JSONObject();
            // taskData1 differs from taskData only in always carrying type featured; when
            // isFeatured is true the two hold the same keys and values.
            JSONObject taskData1 = new JSONObject();
            try {
                taskData.put("albumId", albumId);
                taskData1.put("albumId", albumId);
                taskData1.put("type", "featured");
                if (isFeatured) {
                    taskData.put("type", "featured");
                }
            } catch (Throwable e) {
            }
            iw.addWSParam("taskData", taskData);

            // The second set repeats the extension, view and task names of the main set, with
            // taskData1 in place of taskData.
            iw.addWSParamPart2("extName", "garvelia");
            iw.addWSParamPart2("extView", "artists");
            iw.addWSParamPart2("extTask", "getAlbumDetail");
            iw.addWSParamPart2("taskData", taskData1);


            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    try {
                        ArrayList<HashMap<String, String>> data = null;
                        // Looked up by albumId, not reqObject, so any cached rows whose albumId
                        // was stamped by an earlier call match, whichever parameter set stored
                        // them.
                        data = new SoltadexCaching(context).getDataFromCache("AlbumDetail", "select * from AlbumDetail where albumId=" + sqlString(albumId) + " order by songTitle");


                        if (data != null && data.size() > 0) {
                            target.onCallComplete(HttpURLConnection.HTTP_OK, "", data, "DATABASE");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {
                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });
                    // The validation result is kept in a local so that the cache write and the
                    // read-back share one outer try block.
                    boolean resValidate = validateResponse(iw.getJsonObject());

                    try {
                        if (resValidate) {

                            SoltadexCaching ic = new SoltadexCaching(JomMusicDataProvider.this.mContext);
                            ic.setReqObject(iw.getWSParameter().toString());

                            try {
                                // A failed cache write is caught on its own, so the read below
                                // still runs and returns whatever rows this request cached on
                                // earlier calls.
                                ic.cacheData(iw.getJsonObject(), false, "AlbumDetail");
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            // A totalSongs of "0" reads back without an ORDER BY, and any other
                            // value sorts by songTitle. If totalSongs is missing, getString
                            // throws, the outer catch prints it, and the task returns null even if
                            // the cache write above succeeded.
                            if (iw.getJsonObject().getString("totalSongs").equals("0")) {
                                return new SoltadexCaching(context).getDataFromCache("AlbumDetail", "select * from AlbumDetail where reqObject=" + sqlString(iw.getWSParameter()));
                            } else {
                                return new SoltadexCaching(context).getDataFromCache("AlbumDetail", "select * from AlbumDetail where reqObject=" + sqlString(iw.getWSParameter()) + " order by songTitle");
                            }
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    try {
                        // Runs on the UI thread after every outcome, success or failure. cacheData
                        // was given no albumId extra column, so this update writes albumId onto
                        // every row stored under this request's reqObject. If nothing is cached
                        // for the request, it changes no rows.
                        SoltadexCaching ic2 = new SoltadexCaching(JomMusicDataProvider.this.mContext);


                        ic2.updateTable("Update AlbumDetail set albumId = " + sqlString(albumId) + " where reqObject =" + sqlString(iw.getWSParameter()));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    target.onProgressUpdate(100);
                    // Tagged "result" and sent after the albumId stamp, so a listener that
                    // re-reads AlbumDetail by albumId from onCallComplete sees the stamped rows.
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, "result");
                }
            };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asynTask.execute();

        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Loads one page of featured albums. Its preview runs on every page and calls onCallComplete
     * even when the cache read gives null or no rows, so the listener must accept a null or empty
     * "DATABASE" delivery. The result is the rows cached for this request, in descending albumName
     * order.
     */
    public void getFeaturedAlbumList(final Context context, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;

            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    try {
                        ArrayList<HashMap<String, String>> data = null;
                        // Reads the whole Featured table, every page cached so far, not only rows
                        // for the coming request.
                        data = new SoltadexCaching(context).getDataFromCache("Featured", "select *  from Featured order by albumName desc");
                        target.onCallComplete(HttpURLConnection.HTTP_OK, "", data, "DATABASE");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                    // Built inside doInBackground, so the request exists only on the worker thread
                    // and the preview has no reqObject to filter on.
                    SoltadexWebService iw = new SoltadexWebService();

                    iw.reset();
                    iw.addWSParam("extName", "garvelia");
                    iw.addWSParam("extView", "featuredAlbum");
                    iw.addWSParam("extTask", "getFeaturedAlbums");
                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", getPageNo() + "");

                    } catch (Throwable e) {
                    }

                    iw.addWSParam("taskData", taskData);


                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });

                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // Paging reads limit and totalAlbums; a missing or non-numeric value
                            // ends the task with null before anything is cached.
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));

                            iw.getJsonObject().remove("total");

                            SoltadexCaching ic = new SoltadexCaching(JomMusicDataProvider.this.mContext);
                            ic.setReqObject(iw.getWSParameter().toString());

                            ic.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));

                            // Only the albums array is stored in Featured, each row tagged with
                            // this request's reqObject and limitNo.
                            ic.cacheData(iw.getJsonObject().getJSONArray("albums"), false, "Featured");


                            // Re-reads only this request's rows, so the result holds just this
                            // page, while the preview showed every cached page.
                            return new SoltadexCaching(context).getDataFromCache("Featured", "select * from Featured where reqObject=" + sqlString(iw.getWSParameter()) + " order by albumName desc ");
                        } catch (Throwable e) {
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asynTask.execute();

        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Loads one page of beat store albums. The page-1 preview sorts cached rows by view count as
     * an integer. After a validated reply the whole reply object is cached with the flag true, and
     * the whole BeatStore table is returned without an ORDER BY.
     */
    public void getBeatStoreAlbums(final Context context, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;

            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    try {
                        if (getPageNo() == 1) {

                            ArrayList<HashMap<String, String>> data = null;
                            // cast(albumViews as INTEGER) sorts numerically: views stored as the
                            // text "100" and "20" come out 100 then 20, whereas text order would
                            // put "20" first.
                            data = new SoltadexCaching(context).getDataFromCache("BeatStore", "select * from BeatStore order by cast(albumViews as INTEGER) desc");

                            if (data != null && data.size() > 0) {
                                target.onCallComplete(HttpURLConnection.HTTP_OK, "", data, "DATABASE");
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                    SoltadexWebService iw = new SoltadexWebService();

                    iw.reset();
                    iw.addWSParam("extName", "garvelia");
                    iw.addWSParam("extView", "featuredAlbum");
                    iw.addWSParam("extTask", "getBeatStoreAlbums");
                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", getPageNo() + "");

                    } catch (Throwable e) {
                    }

                    iw.addWSParam("taskData", taskData);


                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });

                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // limit and totalAlbums set the paging; parseInt on a non-numeric
                            // value throws, the empty catch swallows it, and the listener gets
                            // null.
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));

                            iw.getJsonObject().remove("total");

                            SoltadexCaching ic = new SoltadexCaching(JomMusicDataProvider.this.mContext);
                            ic.setReqObject(iw.getWSParameter().toString());

                            ic.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                            // limit is removed before caching and kept only as the limitNo column
                            // on each stored row.
                            iw.getJsonObject().remove("limit");
                            // Unlike getArtistList and the album methods, this call passes true as
                            // cacheData's second argument; its effect lies inside SoltadexCaching.
                            ic.cacheData(iw.getJsonObject(), true, "BeatStore");


                            // Returns every BeatStore row, not only this request's, in no defined
                            // order.
                            return new SoltadexCaching(context).getDataFromCache("BeatStore", "select * from BeatStore");
                        } catch (Throwable e) {
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asynTask.execute();

        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Sends the same getAlbumDetail request as getAlbumDetail, but with one parameter set whose
     * type is featured only when isFeatured is true. The preview and the read-back both use this
     * request's reqObject, and onPostExecute stamps albumId onto the cached rows in the same way.
     */
    public void getAlbumDetailFeatured(final Context context, final String albumId, boolean isFeatured, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;

            SoltadexWebService iw = new SoltadexWebService();
            iw.reset();
            iw.addWSParam("extName", "garvelia");
            iw.addWSParam("extView", "artists");
            iw.addWSParam("extTask", "getAlbumDetail");
            JSONObject taskData = new JSONObject();
            try {
                taskData.put("albumId", albumId);
                if (isFeatured) {
                    taskData.put("type", "featured");
                }
            } catch (Throwable e) {
            }

            iw.addWSParam("taskData", taskData);


            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    try {

                        ArrayList<HashMap<String, String>> data = null;

                        // Matching on the exact request text keeps featured and non-featured
                        // requests for one album in separate previews, unlike the albumId lookup
                        // in getAlbumDetail.
                        data = new SoltadexCaching(context).getDataFromCache("AlbumDetail", "select * from AlbumDetail where reqObject=" + sqlString(iw.getWSParameter()) + " order by songTitle");


                        if (data != null && data.size() > 0) {
                            target.onCallComplete(HttpURLConnection.HTTP_OK, "", data, "DATABASE");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {


                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });

                    // The result of validateResponse is held here so that the nested cache write
                    // can fail without skipping the read-back.
                    boolean resValidate = validateResponse(iw.getJsonObject());


                    try {
                        if (resValidate) {

                            SoltadexCaching ic = new SoltadexCaching(JomMusicDataProvider.this.mContext);
                            ic.setReqObject(iw.getWSParameter().toString());

                            try {
                                ic.cacheData(iw.getJsonObject(), false, "AlbumDetail");
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            // Same rule as getAlbumDetail: a totalSongs of "0" reads back
                            // unsorted, any other count sorts by songTitle, and a missing key
                            // yields null.
                            if (iw.getJsonObject().getString("totalSongs").equals("0")) {
                                return new SoltadexCaching(context).getDataFromCache("AlbumDetail", "select * from AlbumDetail where reqObject=" + sqlString(iw.getWSParameter()));

                            } else {
                                return new SoltadexCaching(context).getDataFromCache("AlbumDetail", "select * from AlbumDetail where reqObject=" + sqlString(iw.getWSParameter()) + " order by songTitle");

                            }
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    try {
                        SoltadexCaching ic2 = new SoltadexCaching(JomMusicDataProvider.this.mContext);


                        // Stamps albumId onto this request's cached rows, which lets the
                        // albumId-based preview in getAlbumDetail see them too.
                        ic2.updateTable("Update AlbumDetail set albumId = " + sqlString(albumId) + " where reqObject =" + sqlString(iw.getWSParameter()));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, "result");
                }
            };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asynTask.execute();

        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Loads one page of genres for artistType. There is no onPreExecute: the cached preview is
     * read on the worker thread after the request is built and posted to the UI thread through the
     * Activity, and then the request runs. The result is parsed from the reply, and the Genre
     * cache write uses the flag true.
     */
    public void getGenreList(final Context context, final String artistType, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;

            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                    SoltadexWebService iw = new SoltadexWebService();

                    iw.reset();
                    iw.addWSParam("extName", "garvelia");
                    iw.addWSParam("extView", "artists");
                    iw.addWSParam("extTask", "getGenres");


                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", getPageNo() + "");
                        taskData.put("type", artistType);

                    } catch (Throwable e) {
                    }

                    iw.addWSParam("taskData", taskData);

                    // Deliver the cached rows on the UI thread before the network call
                    try {
                        final ArrayList<HashMap<String, String>> data;
                        // The lookup key is this request's full parameter text, so only rows
                        // cached for the same page and type match.
                        data = new SoltadexCaching(context).getDataFromCache("Genre", "select * from Genre where reqObject=" + sqlString(iw.getWSParameter()) + " order by rowid");

                        // runOnUiThread needs context to be an Activity. Any other Context throws
                        // ClassCastException, which the catch below prints, so no preview is shown
                        // but the request still runs.
                        if (data != null && data.size() > 0) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The preview sends progress 100 from a posted runnable while
                                    // WSCall may already be reporting lower values on the worker
                                    // thread, so a listener's progress can go back down.
                                    target.onProgressUpdate(100);
                                    target.onCallComplete(HttpURLConnection.HTTP_OK, "", data, "DATABASE");
                                }
                            });
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }


                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // limit and totalAlbums set paging; if either is missing or not an
                            // integer, the task returns null and no Genre row is written.
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));


                            iw.getJsonObject().remove("total");

                            SoltadexCaching ic = new SoltadexCaching(JomMusicDataProvider.this.mContext);
                            ic.setReqObject(iw.getWSParameter().toString());

                            ic.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                            iw.getJsonObject().remove("limit");


                            // The reply, with limit removed, is cached in Genre under this
                            // request's reqObject, the same key the preview reads.
                            ic.cacheData(iw.getJsonObject(), true, "Genre");

                            // The result is parsed from the reply object instead of being re-read
                            // from Genre.
                            return new SoltadexCaching(JomMusicDataProvider.this.mContext).parseData(iw.getJsonObject());


                        } catch (Throwable e) {
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
                }
            };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asynTask.execute();

        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Sends the same getArtists request as getArtistList, paged by getPageNo and filtered by
     * artistType, but neither reads nor writes the cache. A validated reply has limit and total
     * removed and is parsed straight into rows.
     */
    public void getAllArtistList(final String artistType, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;

            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                    SoltadexWebService iw = new SoltadexWebService();

                    iw.reset();
                    iw.addWSParam("extName", "garvelia");
                    iw.addWSParam("extView", "artists");
                    iw.addWSParam("extTask", "getArtists");


                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", getPageNo() + "");
                        taskData.put("type", artistType);

                    } catch (Throwable e) {
                    }

                    iw.addWSParam("taskData", taskData);


                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // limit and total set paging first; both keys are then removed, so
                            // parseData does not turn them into rows.
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("total")));


                            iw.getJsonObject().remove("limit");
                            iw.getJsonObject().remove("total");


                            return new SoltadexCaching(JomMusicDataProvider.this.mContext).parseData(iw.getJsonObject());

                        } catch (Throwable e) {
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asynTask.execute();

        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Sends a getArtists request in the artists view with the caller's artistType and the current
     * page, the same parameters as getAllArtistList, and returns the parsed reply without caching.
     */
    public void getLatestNews(final String artistType, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;

            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                    SoltadexWebService iw = new SoltadexWebService();

                    iw.reset();
                    iw.addWSParam("extName", "garvelia");
                    iw.addWSParam("extView", "artists");
                    iw.addWSParam("extTask", "getArtists");


                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", getPageNo() + "");
                        taskData.put("type", artistType);

                    } catch (Throwable e) {
                    }

                    iw.addWSParam("taskData", taskData);


                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // Paging again comes from limit and total, which are removed before
                            // parsing; a failure at any step gives the listener null.
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("total")));


                            iw.getJsonObject().remove("limit");
                            iw.getJsonObject().remove("total");


                            return new SoltadexCaching(JomMusicDataProvider.this.mContext).parseData(iw.getJsonObject());

                        } catch (Throwable e) {
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asynTask.execute();

        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Sends the same getArtists request as getAllArtistList, then caches the reply into the Artist
     * table with a pageLimit column before returning the parsed reply. The reply must carry
     * pageLimit as well as limit and total, or the task returns null and nothing is cached.
     */
    public void getLatestInterviews(final String artistType, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;

            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                    SoltadexWebService iw = new SoltadexWebService();

                    iw.reset();
                    iw.addWSParam("extName", "garvelia");
                    iw.addWSParam("extView", "artists");
                    iw.addWSParam("extTask", "getArtists");


                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", getPageNo() + "");
                        taskData.put("type", artistType);

                    } catch (Throwable e) {
                    }

                    iw.addWSParam("taskData", taskData);


                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("total")));


                            iw.getJsonObject().remove("limit");
                            iw.getJsonObject().remove("total");

                            SoltadexCaching ic = new SoltadexCaching(JomMusicDataProvider.this.mContext);
                            ic.setReqObject(iw.getWSParameter().toString());


                            // pageLimit is read after limit and total have been removed, and is
                            // stored on each cached row as the pageLimit extra column.
                            ic.addExtraColumn("pageLimit", iw.getJsonObject().getString("pageLimit"));
                            // The whole reply object, not just an artists array, is cached into
                            // Artist under this request's reqObject, with no artistType column
                            // added.
                            ic.cacheData(iw.getJsonObject(), false, "Artist");


                            return new SoltadexCaching(JomMusicDataProvider.this.mContext).parseData(iw.getJsonObject());

                        } catch (Throwable e) {
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asynTask.execute();

        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Loads one page of videos for the category id and returns the parsed reply without caching.
     * Paging is read from limit and totalAlbums, which are then removed.
     */
    public void getAllVideos(final String id, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;

            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                    SoltadexWebService iw = new SoltadexWebService();

                    iw.reset();
                    iw.addWSParam("extName", "garvelia");
                    iw.addWSParam("extView", "videos");
                    iw.addWSParam("extTask", "getVideos");


                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", getPageNo() + "");
                        taskData.put("category", id);

                    } catch (Throwable e) {
                    }

                    iw.addWSParam("taskData", taskData);


                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // Both keys must parse as integers, or the empty catch ends the task
                            // with null.
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));


                            iw.getJsonObject().remove("limit");
                            iw.getJsonObject().remove("totalAlbums");


                            return new SoltadexCaching(JomMusicDataProvider.this.mContext).parseData(iw.getJsonObject());

                        } catch (Throwable e) {
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asynTask.execute();

        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Asks the featuredAlbum view for the album years of one genre. No page number is sent and
     * setPagingParams is not called, yet the call is still gated by hasNextPage, so whether it
     * runs depends on paging state left by earlier calls on this instance.
     */
    public void getAlbumYearsByGenre(final String genreId, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;

            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                    SoltadexWebService iw = new SoltadexWebService();

                    iw.reset();
                    iw.addWSParam("extName", "garvelia");
                    iw.addWSParam("extView", "featuredAlbum");
                    iw.addWSParam("extTask", "getAlbumYearsByGenre");


                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("genreID", genreId);

                    } catch (Throwable e) {
                    }

                    iw.addWSParam("taskData", taskData);


                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {


                            // Logs the web service object's text at verbose level before parsing;
                            // what that text contains depends on SoltadexWebService.toString.
                            Log.v("@@@WWE", "Data : " + iw.toString());

                            return new SoltadexCaching(JomMusicDataProvider.this.mContext).parseData(iw.getJsonObject());

                        } catch (Throwable e) {
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asynTask.execute();

        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Fetches songs of a genre between fromDate and toDate. The page number is the caller's pageNo
     * string, not getPageNo, and setPagingParams is never called, so hasNextPage only reflects
     * paging set by other calls on this instance.
     */
    public void getSongsByYears(final String genreId,
                                final String fromDate,
                                final String toDate,
                                final String pageNo,
                                final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;

            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                    SoltadexWebService iw = new SoltadexWebService();

                    iw.reset();
                    iw.addWSParam("extName", "garvelia");
                    iw.addWSParam("extView", "featuredAlbum");
                    iw.addWSParam("extTask", "getSongs");


                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("genreID", genreId);
                        taskData.put("from", fromDate);
                        taskData.put("to", toDate);
                        // pageNo is sent exactly as given. A null value removes the key instead,
                        // because JSONObject.put with a null value removes the mapping.
                        taskData.put("pageNO", pageNo);

                    } catch (Throwable e) {
                    }

                    iw.addWSParam("taskData", taskData);


                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {


                            Log.v("@@@WWE", "Data : " + iw.toString());

                            // The whole reply is parsed, including any count keys, since none are
                            // removed here.
                            return new SoltadexCaching(JomMusicDataProvider.this.mContext).parseData(iw.getJsonObject());

                        } catch (Throwable e) {
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asynTask.execute();

        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Fetches one video's details by id, also sending the current page number, and returns the
     * parsed reply; paging state is left unchanged.
     */
    public void getVideoDetails(final String id, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;

            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                    SoltadexWebService iw = new SoltadexWebService();

                    iw.reset();
                    iw.addWSParam("extName", "garvelia");
                    iw.addWSParam("extView", "videos");
                    iw.addWSParam("extTask", "getVideoDetails");


                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", getPageNo() + "");
                        taskData.put("videoid", id);

                    } catch (Throwable e) {
                    }

                    iw.addWSParam("taskData", taskData);


                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // Any exception from parseData is swallowed and the listener gets null
                            // data with the validated response code.
                            return new SoltadexCaching(JomMusicDataProvider.this.mContext).parseData(iw.getJsonObject());

                        } catch (Throwable e) {
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asynTask.execute();

        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Loads one page of hottest music for artistGroup. Both the page-1 preview and the final read
     * select every cached HottestMusic row of that group; only the preview sorts them, by view
     * count as an integer.
     */
    public void getHottestMusic(final Context context, final String artistGroup, final WebCallListener target) {
        if (hasNextPage()) {

            isCalling = true;

            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    // This onPreExecute has no try block, so an exception from the cache read
                    // propagates out of executeOnExecutor or execute to the caller of
                    // getHottestMusic, after isCalling was set.
                    if (getPageNo() == 1) {
                        ArrayList<HashMap<String, String>> data = null;
                        data = new SoltadexCaching(context).getDataFromCache("HottestMusic", "select * from HottestMusic where artistGroup =" + sqlString(artistGroup) + " order by cast(albumViews as INTEGER) desc");

                        if (data != null && data.size() > 0) {
                            target.onCallComplete(HttpURLConnection.HTTP_OK, "", data, "DATABASE");
                        }
                    }
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                    SoltadexWebService iw = new SoltadexWebService();

                    iw.reset();
                    iw.addWSParam("extName", "garvelia");
                    iw.addWSParam("extView", "hottestmusic");
                    iw.addWSParam("extTask", "getHottestMusic");
                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", getPageNo() + "");
                        taskData.put("artistGroup", artistGroup);

                    } catch (Throwable e) {
                    }

                    iw.addWSParam("taskData", taskData);


                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // Paging reads limit and totalAlbums; a missing or non-numeric value
                            // ends the task with null before the cache is touched.
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));


                            iw.getJsonObject().remove("total");

                            SoltadexCaching ic = new SoltadexCaching(JomMusicDataProvider.this.mContext);
                            ic.setReqObject(iw.getWSParameter().toString());

                            ic.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                            iw.getJsonObject().remove("limit");
                            // artistGroup is stored as a column so that the preview and the read
                            // below can filter by it.
                            ic.addExtraColumn("artistGroup", artistGroup);
                            ic.cacheData(iw.getJsonObject(), false, "HottestMusic");

                            // Returns every cached row of the group from all pages so far,
                            // unsorted, not only this page.
                            return new SoltadexCaching(context).getDataFromCache("HottestMusic", "select * from HottestMusic where artistGroup =" + sqlString(artistGroup));
                        } catch (Throwable e) {
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asynTask.execute();

        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Follows the same flow as getHottestMusic, using the getNewMusic task and the NewMusic table.
     * The page-1 preview sorts by albumName descending and is wrapped in a try block, and the
     * final read again returns every cached row of the group.
     */
    public void getNewtMusic(final Context context, final String artistGroup, final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;

            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    try {
                        if (getPageNo() == 1) {
                            ArrayList<HashMap<String, String>> data = null;
                            data = new SoltadexCaching(context).getDataFromCache("NewMusic", "select * from NewMusic where artistGroup =" + sqlString(artistGroup) + " order by albumName desc");

                            if (data != null && data.size() > 0) {
                                target.onCallComplete(HttpURLConnection.HTTP_OK, "", data, "DATABASE");
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                    SoltadexWebService iw = new SoltadexWebService();

                    iw.reset();
                    iw.addWSParam("extName", "garvelia");
                    iw.addWSParam("extView", "hottestmusic");
                    iw.addWSParam("extTask", "getNewMusic");
                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", getPageNo() + "");
                        taskData.put("artistGroup", artistGroup);

                    } catch (Throwable e) {
                    }

                    iw.addWSParam("taskData", taskData);


                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));


                            iw.getJsonObject().remove("total");

                            SoltadexCaching ic = new SoltadexCaching(JomMusicDataProvider.this.mContext);
                            ic.setReqObject(iw.getWSParameter().toString());

                            ic.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                            ic.addExtraColumn("artistGroup", artistGroup);
                            iw.getJsonObject().remove("limit");
                            // The reply, with limit removed, is stored in NewMusic with limitNo
                            // and artistGroup columns under this request's reqObject.
                            ic.cacheData(iw.getJsonObject(), false, "NewMusic");

                            return new SoltadexCaching(context).getDataFromCache("NewMusic", "select * from NewMusic where artistGroup =" + sqlString(artistGroup));


                        } catch (Throwable e) {
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asynTask.execute();

        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Loads one page of a genre's albums. It has no hasNextPage gate and starts a request on every
     * call. The request is built before the task, so the page-1 preview and the cache write share
     * one reqObject. The result is re-read from Genre for this request, sorted by albumName
     * descending.
     */
    public void getGenre(final Context context, String genreid, final WebCallListener target) {
        final SoltadexWebService iw = new SoltadexWebService();

        iw.reset();
        iw.addWSParam("extName", "garvelia");
        iw.addWSParam("extView", "genres");
        iw.addWSParam("extTask", "getGenres");

        JSONObject taskData = new JSONObject();

        try {
            taskData.put("genreid", genreid);
            // The page number is captured into the request here, so it is part of the reqObject
            // key used by both the preview and the cache write.
            taskData.put("pageNO", getPageNo() + "");
        } catch (Throwable e) {
            e.printStackTrace();
        }


        iw.addWSParam("taskData", taskData);

        isCalling = true;
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected void onPreExecute() {

                // No try block: a failing cache read here propagates to the caller of getGenre.
                if (getPageNo() == 1) {
                    ArrayList<HashMap<String, String>> data = null;
                    data = new SoltadexCaching(context).getDataFromCache("Genre", "select * from Genre where reqObject = " + sqlString(iw.getWSParameter()) + " order by albumName desc");

                    if (data != null && data.size() > 0) {
                        target.onCallComplete(HttpURLConnection.HTTP_OK, "", data, "DATABASE");
                    }
                }

            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {


                iw.WSCall(new ProgressListener() {

                    @Override
                    public void transferred(long value) {
                        if (value >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) value);
                        }
                    }
                });

                if (validateResponse(iw.getJsonObject())) {
                    try {
                        // A reply lacking limit or totalAlbums, or holding non-numeric text,
                        // throws here; the empty catch turns that into a null result with nothing
                        // cached.
                        setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));
                        iw.getJsonObject().remove("total");

                        SoltadexCaching ic = new SoltadexCaching(JomMusicDataProvider.this.mContext);
                        ic.setReqObject(iw.getWSParameter().toString());

                        ic.addExtraColumn("limitNo", iw.getJsonObject().getString("limit"));
                        iw.getJsonObject().remove("limit");

                        ic.cacheData(iw.getJsonObject(), false, "Genre");

                        // Reads back by the same reqObject the preview uses, so the network result
                        // and a later page-1 preview show the same rows in the same order.
                        return new SoltadexCaching(context).getDataFromCache("Genre", "select * from Genre where reqObject = " + sqlString(iw.getWSParameter()) + " order by albumName desc");


                    } catch (Throwable e) {
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                super.onPostExecute(hashMaps);
                isCalling = false;
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asynTask.execute();


    }

    /**
     * Fetches the search fields. No taskData is sent and nothing is cached; the parsed reply goes
     * to the listener. The call is still gated by hasNextPage.
     */
    public void getSearchForm(final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;

            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                    SoltadexWebService iw = new SoltadexWebService();

                    iw.reset();
                    iw.addWSParam("extName", "garvelia");
                    iw.addWSParam("extView", "artists");
                    iw.addWSParam("extTask", "getSearchFields");

                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });
                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // Parsed with mContext, the only context this method has.
                            return new SoltadexCaching(mContext).parseData(iw.getJsonObject());
                        } catch (Throwable e) {
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asynTask.execute();
        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Runs a search by genreid, artistsid and keyword. It is not gated by hasNextPage. Paging is
     * set from the reply's limit and totalAlbums; when the reply has an albums key, only that
     * array is parsed, otherwise the whole reply.
     */
    public void submitSearch(
            final String genreid,
            final String artistsid,
            final String keyword,

            final WebCallListener target) {
        isCalling = true;

        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                SoltadexWebService iw = new SoltadexWebService();


                iw.reset();
                iw.addWSParam("extName", "garvelia");
                iw.addWSParam("extView", "artists");
                iw.addWSParam("extTask", "getSearchResult");

                JSONObject taskData = new JSONObject();
                try {
                    taskData.put("genreid", genreid);
                    taskData.put("artistsid", artistsid);
                    taskData.put("keyword", keyword);


                } catch (Throwable e) {
                }

                iw.addWSParam("taskData", taskData);


                iw.WSCall(new ProgressListener() {

                    @Override
                    public void transferred(long value) {
                        if (value >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) value);
                        }
                    }
                });

                boolean resValidate = validateResponse(iw.getJsonObject());

                try {
                    if (resValidate) {
                        // A reply lacking limit or totalAlbums throws here, and the search result
                        // is null.
                        setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));

                        iw.getJsonObject().remove("limit");
                        iw.getJsonObject().remove("totalAlbums");

                        // has checks only for the key; if albums exists but is not an array,
                        // getJSONArray throws and the result is null.
                        if (iw.getJsonObject().has("albums")) {
                            return new SoltadexCaching(mContext).parseData(iw.getJsonObject().getJSONArray("albums"));
                        } else return new SoltadexCaching(mContext).parseData(iw.getJsonObject());

                    }

                } catch (Throwable e) {
                }

                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                super.onPostExecute(hashMaps);
                isCalling = false;
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asynTask.execute();

    }

    /**
     * Asks the service to cancel a membership for planid and subscriptionID. It neither checks
     * hasNextPage nor touches isCalling, and it hands null data to the listener in every case, so
     * only the code and message report the outcome.
     */
    public void cancelSubscription(final String planid,
                                   final String subscriptionID,
                                   final WebCallListener target) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                SoltadexWebService iw = new SoltadexWebService();


                iw.reset();
                iw.addWSParam("extName", "garvelia");
                iw.addWSParam("extView", "artists");
                iw.addWSParam("extTask", "cancelMembership");

                JSONObject taskData = new JSONObject();
                try {
                    taskData.put("SubPlan", planid);
                    taskData.put("subscriptionID", subscriptionID);

                } catch (Throwable e) {
                }

                iw.addWSParam("taskData", taskData);


                iw.WSCall(new ProgressListener() {

                    @Override
                    public void transferred(long value) {
                        if (value >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) value);
                        }
                    }
                });

                // Only sets the response code and error message for the callback
                validateResponse(iw.getJsonObject());

                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                super.onPostExecute(hashMaps);
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asynTask.execute();
    }

    /**
     * Searches by keyword within one type. For type artist the artists array is parsed; for any
     * other type the whole reply is parsed, minus totalAlbums.
     */
    public void submitSearchAccordingToType(
            final String type,
            final String keyword,
            final String genreId,

            final WebCallListener target) {
        isCalling = true;

        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                SoltadexWebService iw = new SoltadexWebService();


                iw.reset();
                iw.addWSParam("extName", "garvelia");
                iw.addWSParam("extView", "artists");
                iw.addWSParam("extTask", "SearchByType");

                JSONObject taskData = new JSONObject();
                try {
                    taskData.put("type", type);

                    // genreId is sent under a key chosen by type: video uses videoCat, genre uses
                    // genreid, artist uses artistGroup, and any other type sends no id. A null
                    // type makes equals throw, so the catch leaves keyword unsent, and the same
                    // test after the reply throws again, giving a null result.
                    if (type.equals("video")) {
                        taskData.put("videoCat", genreId);

                    } else if (type.equals("genre")) {
                        taskData.put("genreid", genreId);

                    } else if (type.equals("artist")) {
                        taskData.put("artistGroup", genreId);
                    }

                    taskData.put("keyword", keyword);


                } catch (Throwable e) {
                }

                iw.addWSParam("taskData", taskData);


                iw.WSCall(new ProgressListener() {

                    @Override
                    public void transferred(long value) {
                        if (value >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) value);
                        }
                    }
                });

                if (validateResponse(iw.getJsonObject())) {
                    try {
                        // No paging is set from this reply; totalAlbums is only removed.
                        iw.getJsonObject().remove("totalAlbums");

                        if (type.equals("artist"))
                            return new SoltadexCaching(mContext).parseData(iw.getJsonObject().getJSONArray("artists"));
                        else
                            return new SoltadexCaching(mContext).parseData(iw.getJsonObject());

                    } catch (Throwable e) {
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                super.onPostExecute(hashMaps);
                isCalling = false;
                target.onProgressUpdate(100);
                target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asynTask.execute();

    }

    /**
     * Reports a play or download of songId in albumId, with type sent as given, and returns the
     * parsed reply. It is gated by hasNextPage like the list methods, so when paging reports no
     * next page the count is not sent and the listener gets null at once.
     */
    public void incrementPlayDownloadCount(final String albumId,
                                           final String type,
                                           final String songId,

                                           final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;

            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                    SoltadexWebService iw = new SoltadexWebService();


                    iw.reset();
                    iw.addWSParam("extName", "garvelia");
                    iw.addWSParam("extView", "artists");
                    iw.addWSParam("extTask", "addDownloadPlay");

                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("albumId", albumId);
                        taskData.put("type", type);
                        taskData.put("songId", songId);

                    } catch (Throwable e) {
                    }

                    iw.addWSParam("taskData", taskData);


                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });

                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // The whole validated reply is parsed; no keys are removed first.
                            return new SoltadexCaching(mContext).parseData(iw.getJsonObject());

                        } catch (Throwable e) {
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
                }
            };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asynTask.execute();

        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Adds songId of albumId to the list named by type, also sending the current page number. A
     * validated reply sets paging from limit and totalAlbums, so the call changes this instance's
     * paging state. It is skipped when hasNextPage is false.
     */
    public void addToFavoutitePlayList(final String albumId,
                                       final String type,
                                       final String songId,

                                       final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;

            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                    SoltadexWebService iw = new SoltadexWebService();


                    iw.reset();
                    iw.addWSParam("extName", "garvelia");
                    iw.addWSParam("extView", "artists");
                    iw.addWSParam("extTask", "addToPlaylistFavorite");

                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", getPageNo() + "");
                        taskData.put("albumId", albumId);
                        taskData.put("type", type);
                        taskData.put("songId", songId);

                    } catch (Throwable e) {
                    }

                    iw.addWSParam("taskData", taskData);


                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });

                    if (validateResponse(iw.getJsonObject())) {
                        try {

                            // Changes the shared paging state that later hasNextPage checks on
                            // this instance read; a missing key leaves it unchanged and yields
                            // null.
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));

                            iw.getJsonObject().remove("limit");
                            iw.getJsonObject().remove("totalAlbums");

                            return new SoltadexCaching(mContext).parseData(iw.getJsonObject());

                        } catch (Throwable e) {
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
                }
            };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asynTask.execute();

        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Mirrors addToFavoutitePlayList using the removeToPlaylistFavorite task: the same parameters,
     * the same paging update, and the parsed reply without limit and totalAlbums.
     */
    public void removeFromFavoutitePlayList(final String albumId,
                                            final String type,
                                            final String songId,

                                            final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;

            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                    SoltadexWebService iw = new SoltadexWebService();


                    iw.reset();
                    iw.addWSParam("extName", "garvelia");
                    iw.addWSParam("extView", "artists");
                    iw.addWSParam("extTask", "removeToPlaylistFavorite");

                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("pageNO", getPageNo() + "");
                        taskData.put("albumId", albumId);
                        taskData.put("type", type);
                        taskData.put("songId", songId);

                    } catch (Throwable e) {
                    }

                    iw.addWSParam("taskData", taskData);


                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });

                    if (validateResponse(iw.getJsonObject())) {
                        try {

                            // As in addToFavoutitePlayList, the reply's limit and totalAlbums
                            // overwrite the paging state shared by every method of this instance.
                            setPagingParams(Integer.parseInt(iw.getJsonObject().getString("limit")), Integer.parseInt(iw.getJsonObject().getString("totalAlbums")));

                            iw.getJsonObject().remove("limit");
                            iw.getJsonObject().remove("totalAlbums");

                            return new SoltadexCaching(mContext).parseData(iw.getJsonObject());

                        } catch (Throwable e) {
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
                }
            };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asynTask.execute();

        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Not gated by hasNextPage(). For type "favourite", a validated response is cached into
     * MyFavourite in onPostExecute and the whole table is returned. Any other type returns the
     * parsed response, and MyPlaylist is used only for the page-1 preview. albumId and songId are
     * not sent.
     */
    public void getFavoritePlayList(final String albumId,
                                    final String type,
                                    final String songId,

                                    final WebCallListener target) {


        isCalling = true;
        // Kept outside the task so onPostExecute can cache the same reply under the same reqObject
        // after doInBackground has filled it.
        SoltadexWebService iw = new SoltadexWebService();

        AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            // A field of the task, null unless the page-1 branch below fills it, so the size check
            // after it can only pass on page 1.
            ArrayList<HashMap<String, String>> data = null;

            @Override
            protected void onPreExecute() {
                try {
                    if (getPageNo() == 1) {
                        if (type.equals("favourite")) {
                            data = new SoltadexCaching(mContext).getDataFromCache("MyFavourite", "Select * from MyFavourite");

                        } else {
                            data = new SoltadexCaching(mContext).getDataFromCache("MyPlaylist", "Select * from MyPlaylist");
                        }

                    }
                    // Sent only when rows exist; they come from the whole table for the chosen
                    // type.
                    if (data != null && data.size() > 0) {
                        target.onCallComplete(HttpURLConnection.HTTP_OK, "", data, "DATABASE");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {


                iw.reset();
                iw.addWSParam("extName", "garvelia");
                iw.addWSParam("extView", "artists");
                iw.addWSParam("extTask", "getPlaylistFavorites");

                JSONObject taskData = new JSONObject();
                try {
                    taskData.put("type", type);


                } catch (Throwable e) {
                }

                iw.addWSParam("taskData", taskData);


                iw.WSCall(new ProgressListener() {

                    @Override
                    public void transferred(long value) {
                        if (value >= 100) {
                            target.onProgressUpdate(95);
                        } else {
                            target.onProgressUpdate((int) value);
                        }
                    }
                });

                boolean resValidate = validateResponse(iw.getJsonObject());

                try {
                    if (resValidate) {

                        // limit and total are removed without setting paging, so this call leaves
                        // the provider's paging state as it was.
                        iw.getJsonObject().remove("limit");
                        iw.getJsonObject().remove("total");

                        // Favourites are cached and read back in onPostExecute
                        if (type.equals("favourite")) {
                            return null;

                        } else {
                            // For any type other than favourite, the listener gets the parsed
                            // reply and no table is written.
                            return new SoltadexCaching(mContext).parseData(iw.getJsonObject());

                        }

                    }

                } catch (Throwable e) {
                }

                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                super.onPostExecute(hashMaps);
                isCalling = false;
                target.onProgressUpdate(100);
                // Only a validated response replaces the cached favourites; after a failure the
                // favourites cached before stay. Either way the whole MyFavourite table is
                // returned.
                if (type.equals("favourite")) {
                    // Checks the response code held by the provider rather than the
                    // validateResponse result local to doInBackground. Both the check and the
                    // cache write run on the UI thread.
                    if (getResponseCode() == HttpURLConnection.HTTP_OK) {
                        SoltadexCaching ic = new SoltadexCaching(JomMusicDataProvider.this.mContext);
                        ic.setReqObject(iw.getWSParameter().toString());


                        // cacheData receives the reply with limit and total already removed by
                        // doInBackground, stored under this request's reqObject with the flag
                        // true.
                        ic.cacheData(iw.getJsonObject(), true, "MyFavourite");
                    }
                    target.onCallComplete(getResponseCode(), getErrorMessage(), new SoltadexCaching(mContext).getDataFromCache("MyFavourite", "Select * from MyFavourite"), null);
                } else
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asynTask.execute();
    }

    /**
     * Records a membership purchase with planId, transaction_id and sub_code. A validated reply's
     * activePlanDetail object is saved as JSON text under the activePlanDetail key of the
     * application's shared preferences, and then the whole reply is parsed for the listener. Gated
     * by hasNextPage like the list methods.
     */
    public void addMemberShip(final String planId,
                              final String transaction_id,
                              final String sub_code,

                              final WebCallListener target) {
        if (hasNextPage()) {
            isCalling = true;

            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> asynTask = new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                @Override
                protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {

                    SoltadexWebService iw = new SoltadexWebService();


                    iw.reset();
                    iw.addWSParam("extName", "garvelia");
                    iw.addWSParam("extView", "artists");
                    iw.addWSParam("extTask", "addMembership");

                    JSONObject taskData = new JSONObject();
                    try {
                        taskData.put("SubPlan", planId);
                        taskData.put("transaction_id", transaction_id);
                        taskData.put("sub_code", sub_code);

                    } catch (Throwable e) {
                    }

                    iw.addWSParam("taskData", taskData);


                    iw.WSCall(new ProgressListener() {

                        @Override
                        public void transferred(long value) {
                            if (value >= 100) {
                                target.onProgressUpdate(95);
                            } else {
                                target.onProgressUpdate((int) value);
                            }
                        }
                    });

                    if (validateResponse(iw.getJsonObject())) {
                        try {
                            // If activePlanDetail is missing or not an object, getJSONObject
                            // throws before anything is written, and the listener gets null data.
                            SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("activePlanDetail", iw.getJsonObject().getJSONObject("activePlanDetail").toString());
                            return new SoltadexCaching(mContext).parseData(iw.getJsonObject());

                        } catch (Throwable e) {
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
                    super.onPostExecute(hashMaps);
                    isCalling = false;
                    target.onProgressUpdate(100);
                    target.onCallComplete(getResponseCode(), getErrorMessage(), hashMaps, null);
                }
            };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                asynTask.execute();

        } else {
            target.onProgressUpdate(100);
            target.onCallComplete(getResponseCode(), getErrorMessage(), null, null);
        }
    }

    /**
     * Reads every cached MyPlaylist row on the calling thread. Any failure is printed and null
     * returned, so callers must handle null as well as an empty list.
     */
    public ArrayList<HashMap<String, String>> getMyPlayList() {
        ArrayList<HashMap<String, String>> data = null;
        try {
            data = new SoltadexCaching(mContext).getDataFromCache("MyPlaylist", "SELECT * FROM MyPlaylist");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Returns the favourite rows of one album, matched on the albumId column. The id is quoted by
     * sqlString, so a null albumId matches the text 'null' rather than SQL NULL.
     */
    public ArrayList<HashMap<String, String>> getMyFavouriteAlbumSongs(String albumId) {
        ArrayList<HashMap<String, String>> data = null;
        try {
            SoltadexCaching ic = new SoltadexCaching(mContext);
            data = ic.getDataFromCache("MyFavourite", "SELECT * FROM MyFavourite where albumId = " + sqlString(albumId));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Same as getMyPlayList, for the MyFavourite table; getFavoritePlayList with type favourite
     * returns these same rows.
     */
    public ArrayList<HashMap<String, String>> getMyFavourite() {
        ArrayList<HashMap<String, String>> data = null;
        try {
            data = new SoltadexCaching(mContext).getDataFromCache("MyFavourite", "SELECT * FROM MyFavourite ");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Deletes every MyPlaylist row with this songId on the calling thread; nothing in this method
     * catches a failure.
     */
    public void deleteSongFromPlaylist(String songId) {
        SoltadexCaching ic = new SoltadexCaching(mContext);
        ic.deleteDataFromCache("Delete  from MyPlaylist where songId = " + sqlString(songId));
    }

    /**
     * Same as deleteSongFromPlaylist, for MyFavourite. A later getFavoritePlayList call with a
     * validated reply caches the service's favourites into MyFavourite again.
     */
    public void deleteSongFromFavourite(String songId) {
        SoltadexCaching ic = new SoltadexCaching(mContext);
        ic.deleteDataFromCache("Delete  from MyFavourite where songId = " + sqlString(songId));
    }

    /**
     * Empties DownloadSongs completely; there is no per-album filter.
     */
    public void deleteDownloadedSongs() {
        new SoltadexCaching(mContext).deleteDataFromCache("Delete  from DownloadSongs");
    }

    /**
     * Inserts one DownloadSongs row per song, each with title, songId, uri and the shared albumId,
     * passing songId to insertData as its third argument. An empty list inserts nothing, and a
     * null list throws on size().
     */
    public void insertSongsInDbToDownload(ArrayList<SongVO> songs, String albumId) {
        SoltadexCaching ic = new SoltadexCaching(mContext);
        for (int i = 0; i < songs.size(); i++) {
            ContentValues data = new ContentValues();
            data.put("title", songs.get(i).getTitle());
            data.put("songId", songs.get(i).getSongId());
            data.put("uri", songs.get(i).getUri());
            data.put("albumId", albumId);
            ic.insertData("DownloadSongs", data, songs.get(i).getSongId());

        }
    }

    /**
     * Writes songPath into tableName for songId. songPath goes both into the values and as
     * updateData's third argument, while updateBytes passes an empty string there.
     */
    public void updateInDb(String songPath, String songId, String tableName) {
        SoltadexCaching ic = new SoltadexCaching(mContext);
        ContentValues data = new ContentValues();
        data.put("songPath", songPath);
        ic.updateData(tableName, data, songPath, songId);
    }

    /**
     * Stores bytesData as text in the bytesData column of tableName for songId, passing an empty
     * string where updateInDb passes the path.
     */
    public void updateBytes(String bytesData, String songId, String tableName) {
        SoltadexCaching ic = new SoltadexCaching(mContext);
        ContentValues data = new ContentValues();
        data.put("bytesData", bytesData);
        ic.updateData(tableName, data, "", songId);
    }
}
