package com.soltadex.components.jomsocial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvelia.MusicPlayerService;
import com.garvelia.MusicPlayerDownloadService;
import com.garvelia.R;
import com.smart.framework.SmartActivity;
import com.soltadex.caching.SoltadexCaching;
import com.soltadex.caching.SoltadexCachingConstants;
import com.soltadex.common.classes.CoreCachingConstants;
import com.soltadex.common.classes.SoltadexShareActivity;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.classes.SoltadexWebviewClient;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.SoltadexWebService;
import com.soltadex.weservice.WebCallListener;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the music screens: the screen's layout goes into frmContent of jom_master, between the
 * header and the music pane. It also keeps the pane current, reloads the screen when the network
 * comes back and holds the helpers that the screens share.
 */
public abstract class JomMasterActivity extends SmartActivity {

    /**
     * Counts screen loads; each screen's initComponents shows an advert when it reaches 2.
     */
    public static int mScreenCount;
    /**
     * The artists of the search form, with their genre.
     */
    public static ArrayList<JomArtistDetailsData> artistDetails = new ArrayList<JomArtistDetailsData>();

    /**
     * The rows of the last getSearchResultAccordingToType call.
     */
    public ArrayList<HashMap<String, String>> data;
    public View btnPlay;
    public View btnPauseCurrentTrack;
    public AnimationDrawable equalizerAnimation;
    public mUpdateTimeTask task;

    private View screenRootView;
    private View headerView;
    private View musicPane;
    private TextView txtPaneSong;
    private Handler handler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver connectionReceiver;

    /**
     * Called when the network comes back. Screens of other packages can't override it; they
     * override onNetworkBack, which it calls.
     */
    void onConnectionChange(boolean isConnectionChange) {
        onNetworkBack();
    }

    /**
     * What a screen of another package (Home) does when the network comes back; nothing here.
     */
    protected void onNetworkBack() {
    }

    @Override
    public View setLayoutView() {
        // The screen's field lists, before its first load: the Core list for the video screens and
        // artist detail (which read "albums" back as JSON text), the Jom list for the others.
        String name = getClass().getSimpleName();
        SoltadexCachingConstants.unNormalizeFields = name.startsWith("JomMusicVideo") || name.startsWith("JomMusicArtistDetail")
                ? CoreCachingConstants.getUnnormlizeFields() : JomCachingConstants.getUnnormlizeFields();
        SoltadexCachingConstants.unRepetedFields = JomCachingConstants.getUnRepetedField();
        screenRootView = getLayoutInflater().inflate(R.layout.jom_master, null);
        getLayoutInflater().inflate(setLayoutId(), (ViewGroup) screenRootView.findViewById(R.id.frmContent), true);
        headerView = childOfRoot(R.id.rvlTopBar);
        musicPane = childOfRoot(R.id.btnPlay);
        setUpMusicPane();
        return screenRootView;
    }

    private View childOfRoot(int id) {
        View view = screenRootView.findViewById(id);
        while (view != null && view.getParent() != screenRootView) {
            view = (View) view.getParent();
        }
        return view;
    }

    public View getScreenRootView() {
        return screenRootView;
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * The caption Home sends with IN_SCREEN_CAPTION, else the screen's title.
     */
    public String getScreenCaption() {
        String caption = getIntent().getStringExtra("IN_SCREEN_CAPTION");
        return caption != null ? caption : getTitle().toString();
    }

    /**
     * Binds the pane's views once and returns the pane. It is shown while a song is current.
     */
    public View setUpMusicPane() {
        if (btnPlay == null) {
            btnPlay = musicPane.findViewById(R.id.btnPlay);
            btnPauseCurrentTrack = musicPane.findViewById(R.id.btnPauseCurrentTrack);
            txtPaneSong = (TextView) musicPane.findViewById(R.id.txtPaneSong);
            equalizerAnimation = new AnimationDrawable();
            equalizerAnimation.addFrame(new ColorDrawable(Color.GREEN), 300);
            equalizerAnimation.addFrame(new ColorDrawable(Color.DKGRAY), 300);
            musicPane.findViewById(R.id.equalizerAnimation).setBackgroundDrawable(equalizerAnimation);

            View.OnClickListener playPause = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (musicSrv == null) {
                        return;
                    }
                    boolean playing = isPlaying();
                    musicSrv.pauseSong(!playing, !playing, SoltadexApplicationConfiguration.currentAlbumType);
                    if (playing) {
                        equalizerAnimation.stop();
                        btnPauseCurrentTrack.setBackgroundResource(R.drawable.pause_small_btn);
                    } else {
                        animationOfPlayer();
                    }
                }
            };
            btnPlay.setOnClickListener(playPause);
            btnPauseCurrentTrack.setOnClickListener(playPause);
            musicPane.setVisibility(musicSrv != null && musicSrv.statusOfPlayer() ? View.VISIBLE : View.GONE);
        }
        return musicPane;
    }

    private boolean isPlaying() {
        try {
            return MusicPlayerService.player != null && MusicPlayerService.player.isPlaying();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Shows the pane, starts the equalizer and runs task (a new one when none is set) every
     * second while the screen is in front.
     */
    public void animationOfPlayer() {
        setUpMusicPane().setVisibility(View.VISIBLE);
        equalizerAnimation.start();
        btnPauseCurrentTrack.setBackgroundResource(android.R.drawable.ic_media_pause);
        if (task == null) {
            task = new mUpdateTimeTask();
        }
        handler.removeCallbacksAndMessages(null);
        handler.post(task);
    }

    /**
     * Puts the current song's title and the play state on the pane. Only the latest task
     * repeats.
     */
    public class mUpdateTimeTask implements Runnable {
        @Override
        public void run() {
            if (task != this || isFinishing()) {
                return;
            }
            try {
                if (musicSrv != null && MusicPlayerService.songs != null) {
                    txtPaneSong.setText(MusicPlayerService.songs.get(musicSrv.getSongPosition()).getTitle());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (isPlaying()) {
                equalizerAnimation.start();
            } else {
                equalizerAnimation.stop();
            }
            handler.postDelayed(this, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isInitialStickyBroadcast() && SoltadexUtilities.isNetworkAvailable()) {
                    onConnectionChange(true);
                }
            }
        };
        registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (task != null) {
            handler.removeCallbacksAndMessages(null);
            handler.post(task);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        try {
            unregisterReceiver(connectionReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setOnLoadAdvertisement() {
        ads.AdvertService.requestAdvert(this);
    }

    /**
     * Loads the search form into the configuration's genre, artist and video-category lists and
     * into artistDetails; the genre and artist lists are also kept in preferences. The callers
     * read these lists right after the call, so the form is fetched on a worker thread and awaited.
     * The form's fields are objects, kept as JSON text under either field list, so the screen's
     * list stays in force.
     */
    public void getGenre() {
        final SoltadexWebService iw = new SoltadexWebService();
        iw.addWSParam("extName", "garvelia");
        iw.addWSParam("extView", "artists");
        iw.addWSParam("extTask", "getSearchFields");
        Thread call = new Thread(new Runnable() {
            @Override
            public void run() {
                iw.WSCall(null);
            }
        });
        call.start();
        try {
            call.join();
            JSONObject form = iw.getJsonObject();
            JSONArray jsArrayGenre = new JSONArray(form.getJSONObject("genre").getString("options"));
            SoltadexApplicationConfiguration.setGenreList(new SoltadexCaching(this).parseData(jsArrayGenre));
            getSmartApplication().writeSharedPreferences("genreList", jsArrayGenre.toString());

            JSONArray jsArrayArtist = new JSONArray(form.getJSONObject("artists").getString("options"));
            SoltadexApplicationConfiguration.setArtistList(new SoltadexCaching(this).parseData(jsArrayArtist));
            getSmartApplication().writeSharedPreferences("artistList", jsArrayArtist.toString());

            // index 0 is the placeholder entry
            artistDetails.clear();
            for (int k = 1; k < jsArrayArtist.length(); k++) {
                JSONObject artist = jsArrayArtist.getJSONObject(k);
                artistDetails.add(new JomArtistDetailsData(artist.getString("id"), artist.getString("name"), artist.getString("genreID")));
            }

            JSONArray jsArrayVideo = new JSONArray(form.getJSONObject("videoCategories").getString("options"));
            SoltadexApplicationConfiguration.setVideoCategoryList(new SoltadexCaching(this).parseData(jsArrayVideo));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches type ("artist", "genre", "video", "hotMusic", "newMusic") for keyword within
     * filter. The result rows go into data before listener is called. The provider parses an
     * artist search into rows and the other types as the whole answer: under the Jom list its
     * "albums" array is already flattened into one row per album (or video); under the Core list
     * it is one row holding "albums" as JSON text, which is unpacked here into the rows.
     */
    public void getSearchResultAccordingToType(final String type, String keyword, String filter, final WebCallListener listener) {
        new JomMusicDataProvider(this).submitSearchAccordingToType(type, keyword, filter, new WebCallListener() {

            @Override
            public void onProgressUpdate(int progressCount) {
                listener.onProgressUpdate(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> result, Object source) {
                data = result;
                try {
                    String albums = !"artist".equals(type) && result != null && result.size() == 1 ? result.get(0).get("albums") : null;
                    if (albums != null && albums.trim().startsWith("[")) {
                        data = new SoltadexCaching(JomMasterActivity.this).parseData(new JSONArray(albums));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                listener.onCallComplete(responseCode, errorMessage, data, source);
            }
        });
    }

    public void tong(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void tongOnUI(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tong(message);
            }
        });
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public int getDeviceWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp to pixels.
     */
    public int convertSizeToDeviceDependent(int size) {
        return (int) (size * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * milliseconds from the epoch in UTC, so a span of time (a countdown's time left) reads as a clock.
     */
    public String convertMillisecondsToDate(long milliseconds, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date(milliseconds));
    }

    /**
     * A JSON array of objects as rows; empty for null or bad text.
     */
    public ArrayList<HashMap<String, String>> convertStringtoArraylistHashashmap(String text) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        try {
            if (text != null) {
                rows = new SoltadexCaching(this).parseData(new JSONArray(text));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return rows;
    }

    public void shareMusic(String title, String description, String link, String image) {
        Intent intent = new Intent(this, SoltadexShareActivity.class);
        intent.putExtra("IN_SHARE_CAPTION", title);
        intent.putExtra("IN_SHARE_DESCRIPTION", description);
        intent.putExtra("IN_SHARE_SHARELINK", link);
        intent.putExtra("IN_SHARE_THUMB", image);
        startActivity(intent);
    }

    /**
     * The Facebook comments of link, in the in-app web view.
     */
    public void showFacebookComments(String link) {
        try {
            loadNew(SoltadexWebviewClient.class, this, false, "url",
                    "https://www.facebook.com/plugins/comments.php?href=" + URLEncoder.encode(link, "UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the song where MusicPlayerService looks for it: .GarveLia/ + songId + the URL's file
     * name (fileName is that same name for plain URLs).
     */
    public void startDownloadingSongs(String url, String fileName, String songId, String albumName) {
        download(url, new File(MusicPlayerDownloadService.getDownloadPath(url, songId)));
    }

    /**
     * Saves the album's file in .GarveLia/ under the URL's file name.
     */
    public void startDownloadingAlbum(String url, String albumName) {
        if (url == null || url.trim().length() == 0) {
            return;
        }
        download(url, new File(Environment.getExternalStorageDirectory() + "/.GarveLia/" + URLUtil.guessFileName(url, null, null)));
    }

    /**
     * Copies url into file on a background thread; the file appears only when complete.
     */
    private void download(final String url, final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MusicPlayerDownloadService.saveFile(url, file);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
