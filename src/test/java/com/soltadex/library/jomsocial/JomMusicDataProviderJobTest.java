/*
 * Tests JomMusicDataProvider against the test server: the paged calls no screen makes, how answer
 * rows are flattened into the local cache, when cached rows are sent before the server's answer,
 * the isCalling flag, the local playlist, favourite and download tables, and the handling of
 * answer codes and of an unreachable server. Each request goes through call, which hands an Answer
 * to a provider method and idles until its final answer; pages repeats one request until
 * hasNextPage is false. Answer tells the cache's early rows from the final answer by the caller
 * value "DATABASE". setUp sets the caching field lists before any provider call, because the cache
 * writes depend on them.
 */
package com.soltadex.library.jomsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Resources;

import com.garvelia.R;
import com.garvelia.TestHost;
import com.smart.framework.SmartApplication;
import com.soltadex.caching.SoltadexCaching;
import com.soltadex.caching.SoltadexCachingConstants;
import com.soltadex.components.jomsocial.JomCachingConstants;
import com.soltadex.oauth.SoltadexOauth;
import com.soltadex.weservice.WebCallListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiConsumer;

/** Job 21 (provider calls no screen uses), with the paging, answer-code and cache rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class JomMusicDataProviderJobTest {

    /** One call's answers: rows sent first from the cache ("DATABASE"), then the final answer. */
    static class Answer implements WebCallListener {
        /**
         * Rows sent from the cache before the server answers. This stays null when the cache had
         * nothing for the request.
         */
        ArrayList<HashMap<String, String>> cached;
        ArrayList<HashMap<String, String>> data;
        int code;
        String message;
        /**
         * Set only by the final answer, so waits on it never end on the cached rows alone.
         */
        boolean done;

        @Override
        public void onProgressUpdate(int progressCount) {
        }

        @Override
        public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> rows, Object caller) {
            // Comparing from the literal also treats a null caller as a final answer rather than
            // throwing.
            if ("DATABASE".equals(caller)) {
                cached = rows;
            } else {
                code = responseCode;
                message = errorMessage;
                data = rows;
                done = true;
            }
        }
    }

    /**
     * A bare Activity is enough as the Context the provider and cache need; no app screen is
     * involved.
     */
    private Activity activity;

    @Before
    public void setUp() {
        TestHost.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the field lists the master activity sets for the screens that are not core screens
        SoltadexCachingConstants.unNormalizeFields = JomCachingConstants.getUnnormlizeFields();
        SoltadexCachingConstants.unRepetedFields = JomCachingConstants.getUnRepetedField();
    }

    /**
     * Fails the test if the final answer does not come within idleUntil's wait, instead of
     * returning an unfinished Answer.
     */
    private static Answer call(JomMusicDataProvider provider, BiConsumer<JomMusicDataProvider, WebCallListener> request) {
        Answer answer = new Answer();
        request.accept(provider, answer);
        assertTrue(TestHost.idleUntil(() -> answer.done));
        return answer;
    }

    /** Calls page after page until paging ends; gives the row count of each page. */
    private List<Integer> pages(JomMusicDataProvider provider, BiConsumer<JomMusicDataProvider, WebCallListener> request) {
        List<Integer> sizes = new ArrayList<>();
        // Each answered call moves the provider to its next page, so the loop ends once the last
        // page has been read. For example, 12 albums at 5 a page give [5, 5, 2].
        while (provider.hasNextPage()) {
            Answer answer = call(provider, request);
            // Every page must answer 200; a failing page would leave the page number where it was.
            assertEquals(200, answer.code);
            sizes.add(answer.data.size());
        }
        return sizes;
    }

    @Test
    public void callsNoScreenUsesAnswerWithServerDataPageByPage() {
        // 12 producer albums, 5 a page; each page empties BeatStore, so the last read-back holds 2
        JomMusicDataProvider beats = new JomMusicDataProvider(activity);
        assertEquals(Arrays.asList(5, 5, 2), pages(beats, (p, l) -> p.getBeatStoreAlbums(activity, l)));
        // Six producer artists give pages of 5 and 1; seven signed news items give 5 and 2; six
        // unsigned interviews give 5 and 1.
        assertEquals(Arrays.asList(5, 1), pages(new JomMusicDataProvider(activity), (p, l) -> p.getAllArtistList("producer", l)));
        assertEquals(Arrays.asList(5, 2), pages(new JomMusicDataProvider(activity), (p, l) -> p.getLatestNews("signed", l)));
        assertEquals(Arrays.asList(5, 1), pages(new JomMusicDataProvider(activity), (p, l) -> p.getLatestInterviews("unsigned", l)));

        // flattened: each artist row carries the answer's plain fields, code and message on the first only
        ArrayList<HashMap<String, String>> artists = new SoltadexCaching(activity).getDataFromCache("Artist",
                "select * from Artist where artistType = 'unsigned' order by rowid");
        // The six unsigned rows from both pages, read in insertion order by rowid.
        assertEquals(6, artists.size());
        assertEquals("5", artists.get(5).get("pageLimit"));
        // The sixth row came in page 2, so it carries that answer's pageLimit 5 and pageNO 2.
        assertEquals("2", artists.get(5).get("pageNO"));
        assertEquals("200", artists.get(0).get("code"));
        // The answer's code is stored only on the first row, so later rows read null.
        assertNull(artists.get(1).get("code"));

        // genres of signed artists: 6, so 2 pages; the cache answers first for the same request only
        JomMusicDataProvider genres = new JomMusicDataProvider(activity);
        Answer first = call(genres, (p, l) -> p.getGenreList(activity, "signed", l));
        // Nothing is cached yet for this request, so no early rows are sent.
        assertNull(first.cached);
        assertEquals("Hip Hop", first.data.get(0).get("name"));
        // Resetting to page 1 repeats the same request, and this time the cache answers first with
        // page 1's 5 stored rows.
        genres.restorePagingSettings();
        Answer again = call(genres, (p, l) -> p.getGenreList(activity, "signed", l));
        assertEquals(5, again.cached.size());
        assertEquals("Hip Hop", again.cached.get(0).get("name"));
        Answer second = call(genres, (p, l) -> p.getGenreList(activity, "signed", l));
        // Page 2 is a different request from page 1, so no cached rows come before its answer.
        assertNull(second.cached);
        assertEquals(1, second.data.size());
        // Six genres at 5 a page: 5 then 1, and no page after that.
        assertFalse(genres.hasNextPage());

        // past the last page: answered at once with no rows; restore starts again at page 1
        Answer none = new Answer();
        beats.getBeatStoreAlbums(activity, none);
        // Past the last page the listener is called at once, before any idling, with no rows.
        assertTrue(none.done);
        assertNull(none.data);
        beats.restorePagingSettings();
        assertEquals(1, beats.getPageNo());
        Answer top = call(beats, (p, l) -> p.getBeatStoreAlbums(activity, l));
        // The cache now holds only the last page's 2 rows, since each page replaces the BeatStore
        // rows; these are sent before the new page 1 arrives with its 5.
        assertEquals(2, top.cached.size());
        assertEquals(5, top.data.size());
        assertEquals("5", top.data.get(0).get("limitNo"));
    }

    @Test
    public void anArtistPageAskedForIsACallRunningUntilItsAnswer() {
        // the artist grid's scroll asks for nothing more while a call runs
        JomMusicDataProvider provider = new JomMusicDataProvider(activity);
        Answer page = new Answer();
        provider.getArtistList(activity, "signed", page);
        // The flag is set as soon as the request starts, before any idling, which is what stops
        // the artist grid's scroll from asking for another page.
        assertTrue(provider.isCalling());
        assertTrue(TestHost.idleUntil(() -> page.done));
        assertFalse(provider.isCalling());
        // Answering page 1 moves the next page to 2.
        assertEquals(2, provider.getPageNo());
    }

    @Test
    public void localTablesAnswerFromTheCache() {
        JomMusicDataProvider provider = new JomMusicDataProvider(activity);
        // tables not made yet: empty answers
        assertEquals(0, provider.getMyPlayList().size());
        assertEquals(0, provider.getMyFavourite().size());
        // Runs while the download table does not exist yet and must not throw.
        provider.deleteDownloadedSongs();

        Answer login = new Answer();
        SoltadexOauth.getInstance(activity).login("member", "member123", login);
        assertTrue(TestHost.idleUntil(() -> login.done));
        // The favourites requests below need a logged-in member.
        assertEquals(200, login.code);

        // favourites come from the server into MyFavourite
        assertEquals(2, call(provider, (p, l) -> p.getFavoritePlayList("", "favourite", "", l)).data.size());
        ArrayList<HashMap<String, String>> favourites = provider.getMyFavourite();
        assertEquals(2, favourites.size());
        String albumId = favourites.get(1).get("albumId");
        assertEquals(1, provider.getMyFavouriteAlbumSongs(albumId).size());
        // Songs are looked up by albumId, so the second favourite's album gives one song with that
        // same id.
        assertEquals(albumId, provider.getMyFavouriteAlbumSongs(albumId).get(0).get("albumId"));
        provider.deleteSongFromFavourite("no-such-song");
        // Deleting an id that is not stored leaves the table unchanged.
        assertEquals(2, provider.getMyFavourite().size());

        // the playlist's songs stored as My music stores them, then one removed
        ArrayList<HashMap<String, String>> songs = call(provider, (p, l) -> p.getFavoritePlayList("", "playlist", "", l)).data;
        assertEquals(3, songs.size());
        SoltadexCaching cache = new SoltadexCaching(activity);
        for (HashMap<String, String> song : songs) {
            ContentValues values = new ContentValues();
            values.put("title", song.get("songTitle"));
            values.put("songId", song.get("songId"));
            values.put("uri", song.get("song"));
            // Each song is stored under its songId with title, songId and uri, the columns
            // getMyPlayList reads.
            cache.insertData("MyPlaylist", values, song.get("songId"));
        }
        assertEquals(3, provider.getMyPlayList().size());
        provider.deleteSongFromPlaylist(songs.get(0).get("songId"));
        assertEquals(2, provider.getMyPlayList().size());
        // After the first song is deleted, the second stored song comes first, so the rows keep
        // their insertion order.
        assertEquals(songs.get(1).get("songId"), provider.getMyPlayList().get(0).get("songId"));

        ContentValues download = new ContentValues();
        download.put("songId", "1");
        cache.insertData("DownloadSongs", download, "1");
        provider.deleteDownloadedSongs();
        // After the call the DownloadSongs table returns no rows at all.
        assertEquals(0, cache.getDataFromCache("DownloadSongs", "select * from DownloadSongs").size());
    }

    @Test
    public void answerCodesAndAServerThatIsNotThere() throws Exception {
        JomMusicDataProvider provider = new JomMusicDataProvider(activity);
        assertTrue(provider.validateResponse(new JSONObject("{\"code\":200,\"message\":\"OK\"}")));
        assertFalse(provider.validateResponse(new JSONObject("{\"code\":204,\"message\":\"Nothing found.\"}")));
        // A non-200 code makes validateResponse false and keeps that code and its message on the
        // provider.
        assertEquals(204, provider.getResponseCode());
        assertEquals("Nothing found.", provider.getErrorMessage());
        assertFalse(provider.validateResponse(null));
        // A null answer counts as failed and gives code 599.
        assertEquals(599, provider.getResponseCode());
        // a member's favourites, cached while the server answers
        Answer login = new Answer();
        SoltadexOauth.getInstance(activity).login("member", "member123", login);
        assertTrue(TestHost.idleUntil(() -> login.done));
        // This stores the two favourites in MyFavourite while the server can still answer, for the
        // failed request below.
        assertEquals(2, call(provider, (p, l) -> p.getFavoritePlayList("", "favourite", "", l)).data.size());

        // domain_name pointing at a port where no server listens
        SmartApplication app = SmartApplication.REF_SMART_APPLICATION;
        Resources real = app.getResources();
        // Swaps the application for one whose resources return an unreachable address for
        // domain_name, so the provider's requests fail to connect.
        SmartApplication.REF_SMART_APPLICATION = new SmartApplication() {
            @Override
            public Resources getResources() {
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.domain_name ? "http://127.0.0.1:9" : super.getString(id);
                    }
                };
            }
        };
        try {
            Answer answer = call(provider, (p, l) -> p.getLatestNews("signed", l));
            // A connection failure is reported as 599, with the exception's name in the message
            // and no rows.
            assertEquals(599, answer.code);
            assertTrue(answer.message, answer.message.contains("ConnectException"));
            assertNull(answer.data);
            assertEquals(1, provider.getPageNo());
            // A failed page does not advance: the page number stays at 1, so the same page can be
            // asked for again.
            assertTrue(provider.hasNextPage());
            // the failed favourites request answers with the favourites cached before
            Answer favourites = call(provider, (p, l) -> p.getFavoritePlayList("", "favourite", "", l));
            assertEquals(599, favourites.code);
            // Even when the favourites request fails, it answers with the favourites stored
            // earlier, and MyFavourite is not emptied.
            assertEquals(2, favourites.data.size());
            assertEquals(2, provider.getMyFavourite().size());
        } finally {
            // Restores the real application so later tests reach the test server again.
            SmartApplication.REF_SMART_APPLICATION = app;
        }
    }
}
