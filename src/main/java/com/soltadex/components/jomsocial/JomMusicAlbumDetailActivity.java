/*
 * Shows one music album. The album id comes from the launching intent or, failing that, from saved
 * preferences, and JomMusicDataProvider is asked for the album detail. The first returned row
 * fills the header, and all rows become a song list whose items drive the shared music service,
 * downloads, the playlist and buy links. prepareList fills albumList and songsArray side by side,
 * so a row's list position is also that song's index in the list handed to musicSrv. prepareViews
 * must create intentFilter before onResume registers TrackChangeReceiver with it, and onPause
 * unregisters that receiver. A search from the included search panel replaces the song list with
 * an album grid whose items reopen this screen.
 */
package com.soltadex.components.jomsocial;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexShareActivity;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.classes.SoltadexWebviewClient;
import com.soltadex.common.classes.ViewHolder;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.custom.interfaces.SongListener;
import com.soltadex.customviews.SoltadexButton;
import com.soltadex.customviews.SoltadexEditText;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;
import com.garvelia.MediaPlayerUtil;
import com.garvelia.MusicOfflineService;
import com.garvelia.MusicPlayerService;
import com.garvelia.R;
import com.garvelia.SongVO;
import com.smart.framework.AlertNeutral;
import com.smart.framework.CustomAlertNeutral;
import com.smart.framework.ItemView;
import com.smart.framework.SmartActivity;
import com.smart.framework.SmartApplication;
import com.smart.framework.SmartListAdapterWithHolder;
import com.smart.framework.SmartListItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Album detail screen built on JomMasterActivity. musicSrv, task, equalizerAnimation, btnPlay,
 * btnPauseCurrentTrack, mScreenCount, loadNew and tongOnUI are not declared in this class, so they
 * are inherited. Its view fields are looked up in initComponents, and each later method assumes
 * that has already run.
 */
public class JomMusicAlbumDetailActivity extends JomMasterActivity {

    /**
     * Container of the search panel; the genre spinner, artist spinner and keyword field are
     * looked up inside it rather than in the whole layout.
     */
    View incLayout;
    private SeekBar proSeekBar;
    private ImageView imgArtist, imgFavourite;
    private ImageView imgMusicSearch, imgShare;
    private ListView listView;
    private SoltadexTextView txtReview, txtAlbumName, txtMusicHeading, txtViewCount, txtPlayCount, txtDownloadCount;
    private RelativeLayout rvlMusicLayout;
    private JomMusicDataProvider musicDataProvider;
    /**
     * The IN_ALBUM_ values are first set by getIntentData, then overwritten by the server's row in
     * getAlbumDetail. artistId is written both by the artist spinner and by the album detail, so
     * the artist link and searchCriteria use whichever of those ran last.
     */
    private String IN_ALBUM_ID, IN_ALBUM_IMAGE, IN_ALBUM_NAME, IN_ARTIST_ID, artistId, genreId, artistImage;
    private String buyAlbumLink;
    private String downloadAlbumLink;
    private Spinner spnGenre, spnArtist;
    private SoltadexEditText edtKeyword;
    private RatingBar rbar;
    private SoltadexTextView txtTotalReview, txtDropsIn, txtDropsInDays, txtArtistName;
    private SoltadexButton btnComments;
    private SmartListAdapterWithHolder listAdapter;
    /**
     * isNewSongListSelected starts false in initComponents and turns true on the first song tap.
     * It makes the album's songs go to the music service only once per list. isFavourite mirrors
     * the server's isFavorite flag and chooses between adding and removing the album on a heart
     * tap.
     */
    private boolean isDownloaded = false, isNewSongListSelected, isFavourite;
    private SoltadexTextView txtDownloadWholeAlbum, txtBuyWholeAlbum;
    private String artistName;

    private RelativeLayout rvlSongInfo, rvlTopBar;
    private RelativeLayout lytMusicPane;
    public SongListener songListener;

    protected static final int OPEN_MUSIC_PANE = 0;
    protected static final int CLOSE_MUSIC_PANE = 1;

    /**
     * Album ids read from the OfflineSongs cache table; getAlbumDetail skips scheduling the
     * offline caching service for an album already listed here.
     */
    private ArrayList<String> albumIdFromDb;
    private Intent playIntent;
    private AudioManager audioManager;
    private boolean isBuyWholeAlbum;

    private CountDownTimer cdt;
    /**
     * Index 0 and 1 are the album heart's off and on images. Index 2 and 3 are a row's playlist
     * icon when the song is in, or not in, the playlist.
     */
    private int[] img_array = {R.drawable.music_favourite_normal, R.drawable.music_favourite, R.drawable.music_favourite_icon, R.drawable.music_favourite_icon_unselected};
    private MediaPlayerUtil mpUtil;
    private ArrayList<SmartListItem> albumList;
    /**
     * Row index of the song last started from this screen; 100000 is the starting value, far above
     * any real row index.
     */
    private int currentSongPosition;
    /**
     * Row whose pop-up options panel is open; only one row can have it open, and 100000 means
     * none.
     */
    public int optionPositions;
    private LayoutInflater inflater;
    private SeekBar songProgressBar;
    private SoltadexTextView songTitleLabel, songCurrentDurationLabel;
    /**
     * Kept in the same order as albumList, because prepareList appends to both in one step. Row
     * position N therefore names songsArray entry N, which is what musicSrv.setSong(position)
     * relies on after setList(songsArray).
     */
    ArrayList<SongVO> songsArray = new ArrayList<SongVO>();
    /**
     * A new receiver is made in each onResume and unregistered in onPause. The filter it listens
     * on is created in prepareViews.
     */
    private TrackChangeReceiver trackChange;
    private IntentFilter intentFilterRemote;
    private IntentFilter intentFilter;

    private File fileWithinMyDir;
    /**
     * Filled from the album detail's share_link; used by the header share icon and the comments
     * button.
     */
    public String albumShareLink;

	@Override
	public int setLayoutId() {
		return R.layout.jom_music_album_detail;
	}

    /**
     * The mScreenCount branches space out ads. From 0 the counter goes 0 to 1 to 2, and on the
     * call that finds 2 setOnLoadAdvertisement runs and the counter returns to 0, so the third
     * call loads an ad. A value above 2 resets to 0 without an ad.
     */
    @Override
    public void initComponents(){

        if (mScreenCount > 2) {
            mScreenCount = 0;
        } else if (mScreenCount == 2) {
            setOnLoadAdvertisement();
            mScreenCount = 0;
        } else if (mScreenCount < 2) {
            mScreenCount++;
        }

        // Both sentinels are reset here, so when onConnectionChange reruns this method no row
        // stays marked as playing or as having its options open.
        currentSongPosition = 100000;
        optionPositions = 100000;
        isNewSongListSelected = false;
        isFavourite = false;
        imgArtist = (ImageView) findViewById(R.id.imgArtist);
        txtDownloadCount = (SoltadexTextView) findViewById(R.id.txtDownloadCount);

        txtPlayCount = (SoltadexTextView) findViewById(R.id.txtPlayCount);

        txtViewCount = (SoltadexTextView) findViewById(R.id.txtViewCount);
        listView = (ListView) findViewById(R.id.listView);
        rvlMusicLayout = (RelativeLayout) findViewById(R.id.rvlMusicLayout);

        albumList = new ArrayList<SmartListItem>();

        musicDataProvider = new JomMusicDataProvider(JomMusicAlbumDetailActivity.this);


        txtReview = (SoltadexTextView) findViewById(R.id.txtReview);
        txtAlbumName = (SoltadexTextView) findViewById(R.id.txtAlbumName);

        // Header set-up for this screen: the top bar and share icon are shown, while the search
        // icon, notification area and comments button are hidden.
        rvlTopBar = (RelativeLayout) getHeaderView().findViewById(R.id.rvlTopBar);
        rvlTopBar.setVisibility(View.VISIBLE);

        imgMusicSearch = (ImageView) getHeaderView().findViewById(R.id.imgMusicSearch);
        imgMusicSearch.setVisibility(View.GONE);

        txtMusicHeading = (SoltadexTextView) getHeaderView().findViewById(R.id.txtMusicHeading);

        getHeaderView().findViewById(R.id.lnrNotification).setVisibility(View.GONE);

        btnComments = (SoltadexButton) getHeaderView().findViewById(R.id.btnComments);
        imgShare = (ImageView) getHeaderView().findViewById(R.id.imgShare);
        imgShare.setVisibility(View.VISIBLE);
        btnComments.setVisibility(View.GONE);

        txtMusicHeading.setText(getString(R.string.jom_music_album_detail_heading));
        rbar = (RatingBar) findViewById(R.id.rbar);
        txtTotalReview = (SoltadexTextView) findViewById(R.id.txtTotalReview);

        txtDropsInDays = (SoltadexTextView) findViewById(R.id.txtDropsInDays);
        txtDropsIn = (SoltadexTextView) findViewById(R.id.txtDropsIn);

        // Must run before prepareViews, which loads IN_ALBUM_IMAGE and shows IN_ALBUM_NAME, and
        // before getAlbumDetail sends IN_ALBUM_ID.
        getIntentData();

        // Resets the album purchase state. The buy button checks buyAlbumLink for blank text, so
        // an empty string keeps it inert until the detail supplies a link.
        isBuyWholeAlbum = false;
        buyAlbumLink = "";
        incLayout = findViewById(R.id.incLayout);

        spnGenre = (Spinner) incLayout.findViewById(R.id.spnGenre);
        spnArtist = (Spinner) incLayout.findViewById(R.id.spnArtist);
        edtKeyword = (SoltadexEditText) incLayout.findViewById(R.id.edtKeyword);
        txtArtistName = (SoltadexTextView) findViewById(R.id.txtArtistName);

        txtDownloadWholeAlbum = (SoltadexTextView) findViewById(R.id.txtDownloadWholeAlbum);
        txtBuyWholeAlbum = (SoltadexTextView) findViewById(R.id.txtBuyWholeAlbum);
        imgFavourite = (ImageView)findViewById(R.id.imgFavourite);

        // Spinner entries are added in the configuration list's order. The spinner position
        // therefore equals the list index that the genre listener reads the id from.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(JomMusicAlbumDetailActivity.this, android.R.layout.simple_spinner_item);
        if (SoltadexApplicationConfiguration.getGenreList() != null
                && SoltadexApplicationConfiguration.getGenreList().size() > 0) {
            for (HashMap<String, String> hmData : SoltadexApplicationConfiguration.getGenreList()) {
                spinnerArrayAdapter.add(hmData.get("name"));
            }
            spnGenre.setAdapter(spinnerArrayAdapter);
        }

        ArrayAdapter<String> spinnerArrayAdapterArtist = new ArrayAdapter<String>(JomMusicAlbumDetailActivity.this, android.R.layout.simple_spinner_item);
        if (SoltadexApplicationConfiguration.getArtistList() != null
                && SoltadexApplicationConfiguration.getArtistList().size() > 0) {
            for (HashMap<String, String> hmData : SoltadexApplicationConfiguration.getArtistList()) {
                spinnerArrayAdapterArtist.add(hmData.get("name"));
            }
            spnArtist.setAdapter(spinnerArrayAdapterArtist);
        }
        // Runs whether or not the artist list had entries, so with a null or empty list the
        // spinner still gets an adapter, just an empty one.
        spnArtist.setAdapter(spinnerArrayAdapterArtist);

    }


    @Override
    public void prepareViews(){

        try {
            // MusicPlayerService.player is static and may be null even when musicSrv exists. The
            // catch absorbs that case, and the animation starts only when a track is already
            // playing.
            if(SmartActivity.musicSrv != null && MusicPlayerService.player.isPlaying()){
                animationOfPlayer();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        // Picasso is only asked to load when an image URL is present. getAlbumDetail loads the
        // server's image again later.
        if (IN_ALBUM_IMAGE != null && !IN_ALBUM_IMAGE.equals("")) {
            Picasso.with(JomMusicAlbumDetailActivity.this).load(IN_ALBUM_IMAGE).into(imgArtist);
        }

        txtAlbumName.setText(IN_ALBUM_NAME);

        // onResume registers the track receiver with this filter. The filter exists only after
        // prepareViews has run.
        intentFilter = new IntentFilter("TRACK_CHANGED");
        albumIdFromDb = new SoltadexCaching(JomMusicAlbumDetailActivity.this).getDataFromCacheForOfflineAlbum("OfflineSongs", "Select album_id from OfflineSongs");
        // The detail call replaces the name and image shown above with the server's values and
        // builds the song list.
        getAlbumDetail(true);

    }

    @Override
    protected void onResume() {
        // Pairs with the unregisterReceiver call in onPause; a fresh receiver is registered each
        // time the screen returns.
        super.onResume();
        trackChange = new TrackChangeReceiver();
        registerReceiver(trackChange, intentFilter);
        try {
            // Redrawing matters because each row picks its play or pause icon by comparing its
            // songId with musicSrv's current track, which may have changed while the screen was
            // away.
            if (listAdapter != null && listAdapter.getCount() > 0) {
                listAdapter.notifyDataSetChanged();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void setActionListeners(){

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the album using its name as both caption and description, plus
                // albumShareLink and the image. Nothing happens while the image string is empty.
                if(!IN_ALBUM_IMAGE.equals("")){
                    shareMusic(IN_ALBUM_NAME, IN_ALBUM_NAME, albumShareLink, IN_ALBUM_IMAGE);
                }
            }
        });
        btnComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden in initComponents; when shown, it opens comments for the
                // album's share link.
                showFacebookComments(albumShareLink);
            }
        });
        txtBuyWholeAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Blank or missing links are ignored. Otherwise the link opens in
                // SoltadexWebviewClient under the "url" extra.
                if (buyAlbumLink != null && buyAlbumLink.trim().length() > 0) {
                    try {
                        loadNew(SoltadexWebviewClient.class, JomMusicAlbumDetailActivity.this, false, "url", buyAlbumLink);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        txtDownloadWholeAlbum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isBuyWholeAlbum is set and the list redrawn before the download begins. The
                // count call passes "album" with an empty song id to count the whole album, and
                // its reply is ignored.
                isBuyWholeAlbum = true;
                try {
                    listAdapter.notifyDataSetChanged();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                tongOnUI(getString(R.string.jom_music_starting_download));
                startDownloadingAlbum(downloadAlbumLink, IN_ALBUM_NAME);
                musicDataProvider.incrementPlayDownloadCount(IN_ALBUM_ID, "album", "", new WebCallListener() {

                    @Override
                    public void onProgressUpdate(int progressCount) {
                    }

                    @Override
                    public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object extraData) {

                    }
                });

            }
        });
        imgFavourite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The heart image switches at once, but isFavourite and the local MyFavourite rows
                // change only when the server answers 200. Any other answer leaves the flag and
                // cached rows as they were.
                if(isFavourite){
                    Picasso.with(JomMusicAlbumDetailActivity.this).load(img_array[0]).into(imgFavourite);
                    musicDataProvider.removeFromFavoutitePlayList(IN_ALBUM_ID,"favourite","",new WebCallListener() {
                        @Override
                        public void onProgressUpdate(int progressCount) {

                        }
                        @Override
                        public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object extraData) {

                            if (responseCode == 200){
                                isFavourite = false;
                                tongOnUI(getString(R.string.jom_music_album_removed_from_favorite));
                                // Removes every song of this album held in songsArray from the
                                // local favourites store, matching the album's removal on the
                                // server.
                                for (SongVO song : songsArray) {
                                    musicDataProvider.deleteSongFromFavourite(song.getSongId());
                                }
                            }

                        }
                    });
                }else{
                    Picasso.with(JomMusicAlbumDetailActivity.this).load(img_array[1]).into(imgFavourite);
                    musicDataProvider.addToFavoutitePlayList(IN_ALBUM_ID,"favourite","",new WebCallListener() {
                        @Override
                        public void onProgressUpdate(int progressCount) {

                        }
                        @Override
                        public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object extraData) {

                            if (responseCode == 200){
                                isFavourite = true;
                                tongOnUI(getString(R.string.jom_music_album_added_to_favorite));
                                // Copies every song in songsArray into the MyFavourite cache
                                // table, tagged with this album's id, name and image.
                                addToFavourite(songsArray);
                            }

                        }
                    });
                }

            }
        });
        spnArtist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position 0 never selects anything, so artistId keeps its earlier value. Choosing
                // position 3 takes the "id" of the artist list's fourth map, because the adapter
                // was filled in list order.
                if (position > 0) {
                    artistId = SoltadexApplicationConfiguration.getArtistList().get(position).get("id");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        spnGenre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Same rule as the artist spinner. genreId stays null until an entry other than
                // the first is picked, and searchCriteria sends it as it stands.
                if (position > 0) {
                    genreId = SoltadexApplicationConfiguration.getGenreList().get(position).get("id");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        edtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action hides the keyboard and searches. Returning false lets the
                // editor's default handling of the action continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    searchCriteria();
                }
                return false;
            }
        });


        txtArtistName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Opens the artist screen with the id, name and image from the album detail.
                    // Before that reply arrives, or after an artist spinner pick, these carry
                    // other values.
                    loadNew(JomMusicArtistDetailActivity.class, JomMusicAlbumDetailActivity.this, false,
                            "IN_ARTIST_ID", artistId,
                            "IN_ARTIST_NAME", artistName,
                            "IN_ARTIST_IMAGE", artistImage);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * A launch intent carrying IN_ALBUM_ID wins; the image and name are then taken from the same
     * intent, even if those extras are absent. Without it, all three come from shared preferences,
     * each defaulting to an empty string.
     */
    public void getIntentData() {
        try {
            if (getIntent().getStringExtra("IN_ALBUM_ID") != null) {
                IN_ALBUM_ID = getIntent().getStringExtra("IN_ALBUM_ID");
                IN_ALBUM_IMAGE = getIntent().getStringExtra("IN_ALBUM_IMAGE");
                IN_ALBUM_NAME = getIntent().getStringExtra("IN_ALBUM_NAME");
            } else {
                IN_ALBUM_ID = getSmartApplication().readSharedPreferences().getString("SP_ALBUM_ID", "");
                IN_ALBUM_IMAGE = getSmartApplication().readSharedPreferences().getString("SP_ALBUM_IMAGE", "");
                IN_ALBUM_NAME = getSmartApplication().readSharedPreferences().getString("SP_ALBUM_NAME", "");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }



    /**
     * Clears albumList but not songsArray; getAlbumDetail clears songsArray itself before calling.
     * Each row map gets "checkOptions" set to "0" and is stored as the list item's only value, so
     * adapters read it back with getValues().get(0).
     */
    private void prepareList(ArrayList<HashMap<String, String>> data) {
        albumList.clear();


        for (HashMap<String, String> hmData : data) {
            try {
                hmData.put("checkOptions", "0");
                SmartListItem item = new SmartListItem();
                item.setItemLayout(R.layout.jom_music_album_detail_list);
                ArrayList<Object> obj = new ArrayList<Object>();
                obj.add(hmData);
                item.setValues(obj);

                SongVO song = new SongVO();
                song.setTitle(hmData.get("songTitle"));
                song.setUri(hmData.get("song"));
                song.setSongId(hmData.get("songId"));
                song.setIsSongDownloadable(hmData.get("is_downloadable"));
                song.setAlbumId(IN_ALBUM_ID);
                // Without a network, a row is kept only if its MP3 already exists on external
                // storage. With songs 5, 7 and 9 where only 7 was downloaded, the list holds one
                // row whose position 0 maps to song 7 in songsArray.
                if (!SoltadexUtilities.isNetworkAvailable()) {
                    //create a file to represent the saved mp3 file
                    String songPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GarveLia/" + hmData.get("songId") + URLUtil.guessFileName(hmData.get("song"), null, null);
                    File myFile = new File(songPath);
                    if (myFile.exists()) {
                        albumList.add(item);
                        songsArray.add(song);
                    }
                } else {
                    albumList.add(item);
                    songsArray.add(song);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Gets the shared MediaPlayerUtil instance; the song click handlers use it to clear its
        // previous song list.
        mpUtil = MediaPlayerUtil.getInstance(getApplicationContext());

    }


    /**
     * The loading dialog is created on every call; isProgressShow only decides whether progress
     * updates move its bar.
     */
    public void getAlbumDetail(final boolean isProgressShow) {

        proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        musicDataProvider.getAlbumDetail(JomMusicAlbumDetailActivity.this, IN_ALBUM_ID, false, new WebCallListener() {

            @Override
            public void onProgressUpdate(int progressCount) {
                if (isProgressShow) {
                    proSeekBar.setProgress(progressCount);
                }
            }

            @Override
            public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object extraData) {
                // Non-200 answers go to responseErrorMessageHandler. A 200 answer with no rows
                // changes nothing on screen.
                if (responseCode == 200) {
                    if (data != null && data.size() > 0) {

                        albumShareLink =  data.get(0).get("share_link");

                        final String createdBy = data.get(0).get("created_by");
                        final String createdDate = data.get(0).get("created_date");

                        try {
                            buyAlbumLink = data.get(0).get("buy_album_link");
                            downloadAlbumLink = data.get(0).get("download_album_link");
                            // The buy-album button shows only when a non-empty link came back.
                            if (buyAlbumLink != null && !TextUtils.isEmpty(buyAlbumLink)) {
                                txtBuyWholeAlbum.setVisibility(View.VISIBLE);
                            } else {
                                txtBuyWholeAlbum.setVisibility(View.GONE);
                            }
                            if (downloadAlbumLink != null && !TextUtils.isEmpty(downloadAlbumLink)) {
                                txtDownloadWholeAlbum.setVisibility(View.GONE);
                            } else {
                                txtDownloadWholeAlbum.setVisibility(View.GONE);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        txtReview.setText("Added by " + createdBy + " on " + createdDate);
                        txtViewCount.setText(data.get(0).get("albumViews"));
                        txtPlayCount.setText(data.get(0).get("plays"));
                        txtDownloadCount.setText(data.get(0).get("albumDownloads"));


                        artistName = data.get(0).get("artistName");
                        txtArtistName.setText(artistName);
                        artistImage = data.get(0).get("artistImage");
                        artistId = data.get(0).get("artistId");

                        // A missing isFavorite key throws here, and the rest of this callback does
                        // not run. When the flag is not "1", the heart keeps whatever image it
                        // already had.
                        if (data.get(0).get("isFavorite").equals("1")) {
                            isFavourite = true;
                        } else {
                            isFavourite = false;
                        }
                        if (data.get(0).get("isFavorite").equals("1")) {
                            Picasso.with(JomMusicAlbumDetailActivity.this).load(img_array[1]).into(imgFavourite);
                        }
                        if(data.get(0).get("allow_Downloads").equals("1")){
                        }
                        // The server's values replace the launch values, so later favourite,
                        // playlist, count and offline-service calls all use the albumId the server
                        // returned.
                        IN_ALBUM_ID = data.get(0).get("albumId");
                        IN_ALBUM_IMAGE = data.get(0).get("albumImage");
                        IN_ALBUM_NAME = data.get(0).get("albumName");
                        IN_ARTIST_ID = data.get(0).get("artistId");

                        Picasso.with(JomMusicAlbumDetailActivity.this).load(IN_ALBUM_IMAGE).into(imgArtist);
                        txtAlbumName.setText(IN_ALBUM_NAME);
                        // albumRating must parse as a float, and nothing around this line catches
                        // a missing or non-numeric value. Such a value throws here, before the
                        // song list is built.
                        rbar.setRating(Float.valueOf(data.get(0).get("albumRating")));
                        txtTotalReview.setText(data.get(0).get("albumRatings"));

                        // Runs only when extraData is neither null nor "DATABASE". The cached
                        // AlbumDetail row is updated on the UI thread with the artistId just
                        // received.
                        if (extraData != null && !extraData.equals("DATABASE")) {
                            final SoltadexCaching ic = new SoltadexCaching(JomMusicAlbumDetailActivity.this);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // single quotes doubled so the values stay inside the SQL literals
                                    ic.updateTable("Update AlbumDetail set artistId = '" + String.valueOf(artistId).replace("'", "''")
                                            + "' where albumId = '" + String.valueOf(IN_ALBUM_ID).replace("'", "''") + "'");
                                }
                            });
                        }

                        // Taken from the application context rather than this activity.
                        inflater = (LayoutInflater) SmartApplication.REF_SMART_APPLICATION.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        try {
                            // A totalSongs of "0" hides the list and shows a countdown to
                            // published_up. Any exception while building the list shows the same
                            // countdown, so the screen never sits with a half-built list.
                            if (!data.get(0).get("totalSongs").equals("0")) {
                                // Cleared here because prepareList only appends. Without this
                                // step, songs from an earlier load would stay ahead of the new
                                // ones and shift every index handed to musicSrv.
                                songsArray.clear();
                                prepareList(data);
                                listAdapter = getSongAdapter();
                                listView.setAdapter(listAdapter);

                            } else {
                                listView.setVisibility(View.GONE);
                                txtDropsIn.setVisibility(View.VISIBLE);
                                txtDropsInDays.setVisibility(View.VISIBLE);
                                dropsInTimer(data.get(0).get("published_up"));
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            listView.setVisibility(View.GONE);
                            txtDropsIn.setVisibility(View.VISIBLE);
                            txtDropsInDays.setVisibility(View.VISIBLE);
                            dropsInTimer(data.get(0).get("published_up"));
                        }


                        if (extraData != null && !extraData.equals("DATABASE")) {

                            // Offline caching depends on the enableOffline preference and a live
                            // network. When the album is not yet in albumIdFromDb, or that list
                            // could not be read, MusicOfflineService is started 30 * 1000 ms, that
                            // is 30 seconds, later from a java.util.Timer background thread. It
                            // receives the album id and artist id.
                            if (SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getBoolean("enableOffline", false)) {
                                try {
                                    if (albumIdFromDb != null) {
                                        if (!albumIdFromDb.contains(IN_ALBUM_ID) && SoltadexUtilities.isNetworkAvailable()) {
                                            Timer timer = new Timer();
                                            timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    Intent i = new Intent(JomMusicAlbumDetailActivity.this, MusicOfflineService.class);
                                                    i.putExtra("IN_ALBUM_ID_OFFLINE_DATA", IN_ALBUM_ID);
                                                    i.putExtra("IN_ARTIST_ID", IN_ARTIST_ID);
                                                    startService(i);
                                                }
                                            }, 30 * 1000);
                                        }
                                    } else if (SoltadexUtilities.isNetworkAvailable()) {
                                        Timer timer = new Timer();
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                Intent i = new Intent(JomMusicAlbumDetailActivity.this, MusicOfflineService.class);
                                                i.putExtra("IN_ALBUM_ID_OFFLINE_DATA", IN_ALBUM_ID);
                                                i.putExtra("IN_ARTIST_ID", IN_ARTIST_ID);
                                                startService(i);
                                            }
                                        }, 30 * 1000);
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    responseErrorMessageHandler(responseCode, false);
                }
            }
        });
    }

    /**
     * Builds the song row adapter over albumList. Every bind looks its views up again, resets the
     * options panel to hidden and re-attaches all click listeners, so recycled views never keep
     * another row's state.
     */
    private SmartListAdapterWithHolder getSongAdapter() {
        SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(JomMusicAlbumDetailActivity.this,
                R.layout.jom_music_album_detail_list, albumList, new ItemView() {
            public View setItemView(final int position, View view, SmartListItem item, final ViewHolder holder) {
                holder.rvMainLayout = (RelativeLayout) view.findViewById(R.id.rvMainLayout);
                holder.txtSongName = (SoltadexTextView) view.findViewById(R.id.txtSongName);
                holder.imgdownloadfinish = (ImageView) view.findViewById(R.id.imgdownloadfinish);
                holder.imgPause = (ImageView) view.findViewById(R.id.imgPause);
                holder.imgPlay = (ImageView) view.findViewById(R.id.imgPlay);
                holder.imgMoreOptions = (ImageView) view.findViewById(R.id.imgMoreOptions);
                holder.imgAddToPlaylist = (ImageView) view.findViewById(R.id.imgAddToPlaylist);
                holder.imgDownload = (ImageView) view.findViewById(R.id.imgDownload);
                holder.txtNowPlaying = (SoltadexTextView) view.findViewById(R.id.txtNowPlaying);
                holder.txtLease = (SoltadexTextView) view.findViewById(R.id.txtLease);
                holder.txtExclusive = (SoltadexTextView) view.findViewById(R.id.txtExclusive);
                holder.txtBuy = (SoltadexTextView) view.findViewById(R.id.txtBuy);
                holder.lnrSong = (LinearLayout) view.findViewById(R.id.lnrSong);
                holder.lnrPopUpSongs = (LinearLayout) view.findViewById(R.id.lnrPopUpSongs);
                holder.imgComment = (ImageView) view.findViewById(R.id.imgComment);
                holder.lnrPopUpSongs.setVisibility(View.GONE);
                holder.imgShareSong = (ImageView)  view.findViewById(R.id.imgShareSong);


                // The row is the same map object stored in albumList. The playlist callbacks'
                // row.put calls therefore persist into later redraws of this row.
                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);

                // The local file name is songId followed by the URL's file name; songId "42" with
                // a song URL ending in "/track.mp3" gives ".GarveLia/42track.mp3" under
                // external storage. The download handler builds the same name, which lets this
                // check find the file.
                String songPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.GarveLia/" + row.get("songId") + URLUtil.guessFileName(row.get("song"), null, null);
                final File myFile = new File(songPath);
                // A download icon appears only for songs whose is_downloadable flag is "1".
                if (row.get("is_downloadable").equals("1")) {
                    holder.imgDownload.setVisibility(View.VISIBLE);
                } else {
                    holder.imgDownload.setVisibility(View.GONE);
                }
                if (myFile.exists()) {
                    holder.imgdownloadfinish.setVisibility(View.VISIBLE);
                } else {
                    holder.imgdownloadfinish.setVisibility(View.GONE);
                }
                // isDownloaded, when set, forces the finished mark on every row regardless of the
                // file check.
                if (isDownloaded) {
                    holder.imgdownloadfinish.setVisibility(View.VISIBLE);
                }

                if (row.get("isInPlaylist").equals("1")) {
                    Picasso.with(JomMusicAlbumDetailActivity.this).load(img_array[2]).into(holder.imgAddToPlaylist);
                } else {
                    Picasso.with(JomMusicAlbumDetailActivity.this).load(img_array[3]).into(holder.imgAddToPlaylist);
                }

                // Restores the open options panel for the one row named by optionPositions, after
                // the reset to hidden above.
                if (position == optionPositions) {
                    holder.lnrPopUpSongs.setVisibility(View.VISIBLE);
                }

                holder.imgShareSong.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.lnrPopUpSongs.setVisibility(View.GONE);
                        try {
                            // Shares the single song: the album name and image, the app's
                            // domain_name string as description, and the row's song_share_link.
                            loadNew(SoltadexShareActivity.class, SoltadexUtilities.mSmartAndroidActivity, false,
                                    "IN_SHARE_CAPTION", IN_ALBUM_NAME,
                                    "IN_SHARE_DESCRIPTION", getString(R.string.domain_name),
                                    "IN_SHARE_SHARELINK", row.get("song_share_link"),
                                    "IN_SHARE_THUMB", IN_ALBUM_IMAGE);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    }
                });
                // A tap on the row already in optionPositions toggles its panel, and closing it
                // resets the marker to 100000. A tap on another row records that row and redraws
                // the list. With row 2 open, tapping row 5 sets optionPositions to 5, and the
                // redraw hides row 2's panel and shows row 5's.
                holder.imgMoreOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (optionPositions == position) {
                            if (holder.lnrPopUpSongs.getVisibility() == View.VISIBLE) {
                                holder.lnrPopUpSongs.setVisibility(View.GONE);
                                optionPositions = 100000;
                            } else {
                                holder.lnrPopUpSongs.setVisibility(View.VISIBLE);
                            }
                        } else {
                            optionPositions = position;
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                });

                holder.imgComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFacebookComments(row.get("song_share_link"));
                    }
                });
                // Ignored when the lease link is blank. When the row also has a download_web_link,
                // it is passed as IN_DOWNLOAD_URI together with the purchase url.
                holder.txtLease.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (row.get("buy_beat_lease_link") != null && row.get("buy_beat_lease_link").trim().length() > 0) {
                            try {
                                if(row.get("download_web_link") != null && !TextUtils.isEmpty(row.get("download_web_link"))){
                                    loadNew(SoltadexWebviewClient.class, JomMusicAlbumDetailActivity.this, false, "url", row.get("buy_beat_lease_link"),"IN_DOWNLOAD_URI", row.get("download_web_link"));
                                }else{
                                    loadNew(SoltadexWebviewClient.class, JomMusicAlbumDetailActivity.this, false, "url", row.get("buy_beat_lease_link"));
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Same pattern as the lease label, using the song's buyLink.
                holder.txtBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (row.get("buyLink") != null && row.get("buyLink").trim().length() > 0) {
                            try {
                                if(row.get("download_web_link") != null && !TextUtils.isEmpty(row.get("download_web_link"))){
                                    loadNew(SoltadexWebviewClient.class, JomMusicAlbumDetailActivity.this, false, "url", row.get("buyLink"),"IN_DOWNLOAD_URI", row.get("download_web_link"));
                                }else{
                                    loadNew(SoltadexWebviewClient.class, JomMusicAlbumDetailActivity.this, false, "url", row.get("buyLink"));
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Unlike lease and buy, the exclusive link is opened without any download URI.
                holder.txtExclusive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (row.get("buy_beat_exclusive_link") != null && row.get("buy_beat_exclusive_link").trim().length() > 0) {
                            try {
                                loadNew(SoltadexWebviewClient.class, JomMusicAlbumDetailActivity.this, false, "url", row.get("buy_beat_exclusive_link"));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                holder.imgDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.lnrPopUpSongs.setVisibility(View.GONE);
                        // myFile was built when the row was bound, and existence is checked again
                        // on each tap. An already stored song only gets a notice dialog whose
                        // button does nothing more.
                        if (myFile.exists()) {
                            SoltadexUtilities.getOKDialog("", "You have already downloaded this song ", "Ok", false, new AlertNeutral() {

                                @Override
                                public void NeutralMathod(DialogInterface dialog, int id) {

                                }
                            });
                        } else {
                            tongOnUI(getString(R.string.jom_music_starting_download));

                            new SoltadexCaching(JomMusicAlbumDetailActivity.this);
                            ContentValues dataToInsert = new ContentValues();
                            dataToInsert.put("title", row.get("songTitle"));
                            dataToInsert.put("songId", row.get("songId"));
                            dataToInsert.put("uri", row.get("song"));
                            dataToInsert.put("albumId", IN_ALBUM_ID);
                            dataToInsert.put("albumName", IN_ALBUM_NAME);
                            final String songUrl = row.get("song");
                            // The file name is the text after the URL's last slash, prefixed with
                            // the songId. A song URL ending "/a/b.mp3" with songId "9" is saved as
                            // "9b.mp3".
                            String fileName = songUrl.substring(songUrl.lastIndexOf("/") + 1);
                            startDownloadingSongs(row.get("song"), row.get("songId") + fileName, row.get("songId"), "");

                            // Counts a download of this song within the album. The download count
                            // label takes the reply's "total" whenever rows come back, without
                            // checking the response code.
                            musicDataProvider.incrementPlayDownloadCount(IN_ALBUM_ID, "album", row.get("songId"), new WebCallListener() {

                                @Override
                                public void onProgressUpdate(int progressCount) {
                                }

                                @Override
                                public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object extraData) {
                                    if (data != null && data.size() > 0) {
                                        txtDownloadCount.setText(data.get(0).get("total"));
                                    }
                                }
                            });

                        }
                    }
                });
                // The icon switches before the call. The row's isInPlaylist flag is read at tap
                // time, so repeated taps alternate between remove and add only after each server
                // reply has updated it.
                holder.imgAddToPlaylist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.lnrPopUpSongs.setVisibility(View.GONE);
                        // The row's "isInPlaylist" flips in the callback when the server answers
                        // 200; the icon flips before the call.
                        if (row.get("isInPlaylist").equals("1")) {
                            Picasso.with(JomMusicAlbumDetailActivity.this).load(img_array[3]).into(holder.imgAddToPlaylist);

                            musicDataProvider.removeFromFavoutitePlayList(IN_ALBUM_ID, "playlist", row.get("songId"), new WebCallListener() {
                                @Override
                                public void onProgressUpdate(int progressCount) {

                                }
                                @Override
                                public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object extraData) {
                                    if (responseCode == 200) {
                                        row.put("isInPlaylist", "0");
                                        tongOnUI(getString(R.string.jom_music_song_removed_from_playlist));
                                        // The local MyPlaylist cache follows the server only on a
                                        // 200 answer; addToMyPlaylist does the same for the add
                                        // branch.
                                        musicDataProvider.deleteSongFromPlaylist(row.get("songId"));
                                    }
                                }
                            });
                        } else {
                            Picasso.with(JomMusicAlbumDetailActivity.this).load(img_array[2]).into(holder.imgAddToPlaylist);

                            musicDataProvider.addToFavoutitePlayList(IN_ALBUM_ID, "playlist", row.get("songId"), new WebCallListener() {
                                @Override
                                public void onProgressUpdate(int progressCount) {

                                }
                                @Override
                                public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object extraData) {
                                    if (responseCode == 200) {
                                        row.put("isInPlaylist", "1");
                                        tongOnUI(getString(R.string.jom_music_song_added_to_playlist));
                                        addToMyPlaylist(row);
                                    }
                                }
                            });
                        }
                    }
                });
                holder.txtSongName.setText(row.get("songTitle"));
                holder.txtSongName.setSelected(true);
                // Starting playback from this screen marks ALBUM and this album id as the current
                // source. The first tap clears MediaPlayerUtil's songs and hands songsArray to the
                // service, and caches those songs in the Songs table.
                holder.lnrSong.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SoltadexApplicationConfiguration.currentAlbumType = "ALBUM";
                        SoltadexApplicationConfiguration.currentAlbumId = IN_ALBUM_ID;
                        holder.imgPause.setVisibility(View.GONE);
                        holder.imgPlay.setVisibility(View.VISIBLE);

                        if (!isNewSongListSelected) {
                            isNewSongListSelected = true;
                            if (mpUtil.getSongs() != null && mpUtil.getSongs().size() > 0) {
                                mpUtil.getSongs().clear();
                            }
                            musicSrv.setList(songsArray);
                            insertSongsInDb(songsArray);
                        }
                        try {
                            // setSong(position) depends on songsArray matching the list order.
                            // Tapping the current track calls pauseSong; any other track is
                            // started with playSong under this songId.
                            musicSrv.setSong(position);
                            if (row.get("songId").equals(musicSrv.getSongIdOfCurrentTrack())) {
                                musicSrv.pauseSong(true, true, "ALBUM");
                            } else {
                                musicSrv.playSong(true, "ALBUM", row.get("songId"));
                            }
                            musicSrv.setUpMusicNotification("ALBUM");
                            currentSongPosition = position;
                            // The redraw moves the play and pause icons and the now-playing label
                            // to the new current track. A fresh mUpdateTimeTask is created before
                            // the player animation starts.
                            listAdapter.notifyDataSetChanged();
                            task = new mUpdateTimeTask();
                            animationOfPlayer();

                            // Counts a play of this song. The play count label changes only on a
                            // 200 reply.
                            musicDataProvider.incrementPlayDownloadCount(IN_ALBUM_ID, "song", row.get("songId"), new WebCallListener() {

                                @Override
                                public void onProgressUpdate(int progressCount) {
                                }

                                @Override
                                public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object extraData) {
                                    if (responseCode == 200) {
                                        txtPlayCount.setText(data.get(0).get("total"));
                                    }
                                }
                            });
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The title view takes its own clicks, so it repeats the row tap's steps, giving
                // the same result whether the user taps the title or the rest of the row.
                holder.txtSongName.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SoltadexApplicationConfiguration.currentAlbumType = "ALBUM";
                        SoltadexApplicationConfiguration.currentAlbumId = IN_ALBUM_ID;
                        holder.imgPause.setVisibility(View.GONE);
                        holder.imgPlay.setVisibility(View.VISIBLE);
                        if (!isNewSongListSelected) {
                            isNewSongListSelected = true;
                            if (mpUtil.getSongs() != null && mpUtil.getSongs().size() > 0) {
                                mpUtil.getSongs().clear();
                            }
                            musicSrv.setList(songsArray);
                            insertSongsInDb(songsArray);
                        }
                        try {
                            musicSrv.setSong(position);
                            if (row.get("songId").equals(musicSrv.getSongIdOfCurrentTrack())) {
                                musicSrv.pauseSong(true, true, "ALBUM");
                            } else {
                                musicSrv.playSong(true, "ALBUM", row.get("songId"));
                            }
                            musicSrv.setUpMusicNotification("ALBUM");
                            currentSongPosition = position;
                            listAdapter.notifyDataSetChanged();
                            task = new mUpdateTimeTask();
                            animationOfPlayer();

                            musicDataProvider.incrementPlayDownloadCount(IN_ALBUM_ID, "song", row.get("songId"), new WebCallListener() {

                                @Override
                                public void onProgressUpdate(int progressCount) {
                                }

                                @Override
                                public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object extraData) {
                                    if (responseCode == 200) {
                                        txtPlayCount.setText(data.get(0).get("total"));
                                    }
                                }
                            });
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.imgPause.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SoltadexApplicationConfiguration.currentAlbumType = "ALBUM";
                        SoltadexApplicationConfiguration.currentAlbumId = IN_ALBUM_ID;
                        holder.imgPause.setVisibility(View.GONE);
                        holder.imgPlay.setVisibility(View.VISIBLE);
                        if (!isNewSongListSelected) {
                            isNewSongListSelected = true;
                            if (mpUtil.getSongs() != null && mpUtil.getSongs().size() > 0) {
                                mpUtil.getSongs().clear();
                            }
                            musicSrv.setList(songsArray);
                            insertSongsInDb(songsArray);
                        }
                        try {
                            // Unlike the row and title taps, this path registers a SongListener.
                            // The time task and animation start only once the service reports the
                            // song has started, not right after the call.
                            musicSrv.setSongListener(new SongListener() {

                                @Override
                                public void songStarted(boolean songStarted) {
                                    if (songStarted) {
                                        task = new mUpdateTimeTask();
                                        animationOfPlayer();
                                    }
                                }
                            });
                            musicSrv.setSong(position);

                            if (row.get("songId").equals(musicSrv.getSongIdOfCurrentTrack())) {
                                musicSrv.pauseSong(true, true, "ALBUM");
                            } else {
                                musicSrv.playSong(true, "ALBUM", row.get("songId"));
                            }
                            musicSrv.setUpMusicNotification("ALBUM");
                            currentSongPosition = position;
                            listAdapter.notifyDataSetChanged();
                            try {
                                musicDataProvider.incrementPlayDownloadCount(IN_ALBUM_ID, "song", row.get("songId"), new WebCallListener() {

                                    @Override
                                    public void onProgressUpdate(int progressCount) {
                                    }

                                    @Override
                                    public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object extraData) {
                                        if (responseCode == 200) {
                                            txtPlayCount.setText(data.get(0).get("total"));
                                        }
                                    }
                                });
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The view named imgPlay is the one shown for the current track, so tapping it
                // pauses: it calls pauseSong with false as its second argument and swaps to the
                // imgPause view. The animation calls are wrapped because those inherited views may
                // not exist yet.
                holder.imgPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.imgPlay.setVisibility(View.GONE);
                        holder.imgPause.setVisibility(View.VISIBLE);
                        holder.txtNowPlaying.setVisibility(View.GONE);
                        musicSrv.pauseSong(true, false, "ALBUM");
                        try {
                            equalizerAnimation.stop();
                            btnPauseCurrentTrack.setBackgroundResource(R.drawable.pause_small_btn);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Which icon a row shows depends on matching its song id with the service's
                // current track, not on currentSongPosition.
                if (row.get("songId").equals(musicSrv.getSongIdOfCurrentTrack())) {
                    holder.imgPause.setVisibility(View.GONE);
                    holder.imgPlay.setVisibility(View.VISIBLE);
                    holder.txtNowPlaying.setVisibility(View.VISIBLE);
                } else {
                    holder.imgPause.setVisibility(View.VISIBLE);
                    holder.imgPlay.setVisibility(View.GONE);
                    holder.txtNowPlaying.setVisibility(View.GONE);
                }
                // Each purchase label shows only for a non-blank link, and any shown label hides
                // the now-playing text. A missing lease link hides the exclusive label, but the
                // exclusive check just below sets it again from its own link, so that label ends
                // up depending only on buy_beat_exclusive_link.
                if (row.get("buyLink") != null && row.get("buyLink").trim().length() > 0) {
                    holder.txtBuy.setVisibility(View.VISIBLE);
                    holder.txtNowPlaying.setVisibility(View.GONE);
                } else {
                    holder.txtBuy.setVisibility(View.GONE);
                }
                if (row.get("buy_beat_lease_link") != null && row.get("buy_beat_lease_link").trim().length() > 0) {
                    holder.txtLease.setVisibility(View.VISIBLE);
                    holder.txtNowPlaying.setVisibility(View.GONE);
                } else {
                    holder.txtLease.setVisibility(View.GONE);
                    holder.txtExclusive.setVisibility(View.GONE);
                }
                if (row.get("buy_beat_exclusive_link") != null && row.get("buy_beat_exclusive_link").trim().length() > 0) {
                    holder.txtExclusive.setVisibility(View.VISIBLE);
                    holder.txtNowPlaying.setVisibility(View.GONE);
                } else {
                    holder.txtExclusive.setVisibility(View.GONE);
                }

                // Alternating backgrounds: even positions get the normal background and odd
                // positions the selected one, so rows 0, 2, 4 share one look.
                if (position % 2 == 0) {
                    holder.rvMainLayout.setBackgroundResource(R.drawable.music_list_bg_normal);
                }else{
                    holder.rvMainLayout.setBackgroundResource(R.drawable.music_list_bg_selected);
                }
                return view;
            }

            // Only the holder variant above binds rows; this variant returns null.
            @Override
            public View setItemView(int position, View convertView, SmartListItem item) {
                return null;
            }
        });

        return listAdapterWithHolder;
    }

    /**
     * Audio focus changes are not acted on by this screen.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }


    /**
     * Requests transient focus on the music stream that allows other audio to duck. The result is
     * true only when the system answers AUDIOFOCUS_REQUEST_GRANTED.
     */
    @SuppressLint("InlinedApi")
    private boolean requestAudioFocus() {

        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * The dialog uses this screen's heading as its title and one OK button. Its callback is empty,
     * so the screen stays open after the dialog closes.
     */
    private void responseErrorMessageHandler(int responseCode, boolean finishActivityOnConnectionProblem) {
        // The message resource is looked up by name, so code 404 reads R.string.code404. A code
        // with no such resource reads as code500.
        SoltadexUtilities.getCustomOkDialog(getString(R.string.jom_music_album_detail_heading), SoltadexUtilities.getCodeMessage(this, responseCode), getString(R.string.ok), R.layout.soltadex_ok_dialog, new CustomAlertNeutral() {

            @Override
            public void NeutralMethod() {

            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }


    /**
     * genreId and artistId are sent as they stand, null until a spinner selection past the first
     * entry, or the artist id left by the album detail. Only the trimmed keyword text is read
     * fresh.
     */
    public void searchCriteria() {

        musicDataProvider.submitSearch(genreId, artistId, edtKeyword.getText().toString().trim(), new WebCallListener() {

            @Override
            public void onProgressUpdate(int progressCount) {
            }

            @Override
            public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object extraData) {
                // The search's answer ended the provider's paging, and this screen's favourite,
                // playlist and count calls are sent only while a page is left.
                musicDataProvider.restorePagingSettings();
                // albumList is emptied before the response code is checked, so a failed or empty
                // search leaves no rows behind in that list.
                albumList.clear();
                try {
                    if (responseCode == 200) {
                        if (data != null && data.size() > 0) {
                            try {
                                // submitSearch already returns the album rows.
                                prepareList(data);

                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            // Replaces the song adapter with the album grid adapter over the same
                            // albumList. From here on, list taps open albums instead of playing
                            // songs.
                            listAdapter = getAlbumAdapter();
                            listView.setAdapter(listAdapter);

                        }
                    } else {
                        responseErrorMessageHandler(responseCode, false);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds the grid of album tiles shown after a search. Each tile shows the album image and
     * name, and opens that album's detail.
     */
    private SmartListAdapterWithHolder getAlbumAdapter() {
        SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(JomMusicAlbumDetailActivity.this,
                R.layout.jom_music_featured_items, albumList, new ItemView() {
            public View setItemView(int position, View view, SmartListItem item, ViewHolder holder) {
                holder.frmArtist = (FrameLayout) view.findViewById(R.id.frmArtist);
                holder.imgArtist = (ImageView) view.findViewById(R.id.imgArtist);
                holder.txtArtistName = (SoltadexTextView) view.findViewById(R.id.txtArtistName);

                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);

                // Half the device width minus 10 pixels per tile image; a 1080-pixel-wide screen
                // gives 530.
                int setWidth = (getDeviceWidth() / 2) - 10;
                holder.imgArtist.getLayoutParams().width = setWidth;
                try {
                    Picasso.with(JomMusicAlbumDetailActivity.this).load(row.get("albumImage")).into(holder.imgArtist);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                holder.txtArtistName.setText(row.get("albumName"));
                holder.frmArtist.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // Opens a new copy of this screen. getIntentData then finds
                            // IN_ALBUM_ID in the intent and uses these extras instead of the saved
                            // preferences.
                            loadNew(JomMusicAlbumDetailActivity.class, JomMusicAlbumDetailActivity.this, false,
                                    "IN_ALBUM_ID", row.get("albumId"),
                                    "IN_ALBUM_NAME", row.get("albumName"),
                                    "IN_ALBUM_IMAGE", row.get("albumImage"));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
                return view;
            }

            @Override
            public View setItemView(int position, View convertView, SmartListItem item) {
                return null;
            }
        });
        return listAdapterWithHolder;
    }

    /**
     * Writes each song into the Songs cache table, passing its songId as the key argument and
     * tagging it with the current album id.
     */
    public void insertSongsInDb(ArrayList<SongVO> songs) {
        SoltadexCaching ic = new SoltadexCaching(JomMusicAlbumDetailActivity.this);
        for (int i = 0; i < songs.size(); i++) {
            ContentValues dataToInsert = new ContentValues();
            dataToInsert.put("songTitle", songs.get(i).getTitle());
            dataToInsert.put("songId", songs.get(i).getSongId());
            dataToInsert.put("song", songs.get(i).getUri());
            dataToInsert.put("album_id", IN_ALBUM_ID);
            ic.insertData("Songs", dataToInsert, songs.get(i).getSongId());
        }
    }

    /**
     * Stores one row map's title, id and URI in the MyPlaylist cache table, keyed by songId, under
     * the current album id.
     */
    public void addToMyPlaylist(HashMap<String, String> hashmap){
        SoltadexCaching ic = new SoltadexCaching(JomMusicAlbumDetailActivity.this);
        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put("songTitle", hashmap.get("songTitle"));
        dataToInsert.put("songId", hashmap.get("songId"));
        dataToInsert.put("song", hashmap.get("song"));
        dataToInsert.put("album_id", IN_ALBUM_ID);
        ic.insertData("MyPlaylist", dataToInsert,hashmap.get("songId"));
    }
    /**
     * Stores each song into the MyFavourite table keyed by songId, along with the album's id, name
     * and image so the favourite can be shown later without the detail call.
     */
    public void addToFavourite(ArrayList<SongVO> songs){
        SoltadexCaching ic = new SoltadexCaching(JomMusicAlbumDetailActivity.this);
        for (int i = 0; i < songs.size(); i++) {
            ContentValues dataToInsert = new ContentValues();
            dataToInsert.put("songTitle", songs.get(i).getTitle());
            dataToInsert.put("songId", songs.get(i).getSongId());
            dataToInsert.put("song", songs.get(i).getTitle());
            dataToInsert.put("albumId", IN_ALBUM_ID);
            dataToInsert.put("albumName",IN_ALBUM_NAME);
            dataToInsert.put("albumImage", IN_ALBUM_IMAGE);
            ic.insertData("MyFavourite", dataToInsert, songs.get(i).getSongId());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps onPause going in that case.
        try {
            unregisterReceiver(trackChange);
        }catch (Throwable e){
            e.printStackTrace();
        }

        try {
            // A running release countdown is cancelled and cleared. If the countdown text was
            // showing and the AlbumDetail cache holds exactly one row, that cache table is
            // dropped.
            if (cdt != null) {
                cdt.cancel();
                cdt = null;
                try {
                    if (txtDropsIn.getVisibility() == View.VISIBLE) {
                        ArrayList<HashMap<String, String>> data = new SoltadexCaching(JomMusicAlbumDetailActivity.this).getDataFromCache("AlbumDetail", "select * from AlbumDetail");
                        if (data.size() == 1) {
                            SoltadexCaching ic = new SoltadexCaching(JomMusicAlbumDetailActivity.this);
                            ic.droapTable("AlbumDetail");
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    /**
     * Builds the release countdown on the UI thread, because CountDownTimer and the views it
     * updates belong to that thread.
     */
    public void dropsInTimer(final String publishedUpDate) {

        runOnUiThread(new Runnable() {


            @Override
            public void run() {

                // Parsed in the device's default time zone. A missing or unparsable date starts no
                // countdown.
                DateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = dformat.parse(publishedUpDate);
                } catch (Throwable e) {
                    e.printStackTrace();
                    return;
                }

                // The timer runs for the time left until the release.
                cdt = new CountDownTimer(date.getTime() - System.currentTimeMillis(), 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The day count is whole days left: 90,061,000 ms divided by 86,400,000
                        // gives 1. The rest of the label comes from convertMillisecondsToDate with
                        // the "HH:mm:ss" pattern.
                        txtDropsInDays.setText(millisUntilFinished / 86400000 + "d " + convertMillisecondsToDate(millisUntilFinished, "HH:mm:ss"));
                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();

            }
        });

    }

    @Override
    void onConnectionChange(boolean isConnectionChange) {
        if (SoltadexUtilities.isNetworkAvailable()) {
            Log.v("ISNETWORKAVAILABEL", "TRUE");
            initComponents();
            prepareViews();
        }else {
            Log.v("ISNETWORKAVAILABEL", "FALSE");
        }
    }

    NotificationManager mNotificationManager;
    private static final int NOTIFICATION_ID = 1;
    /**
     * Listens for the "TRACK_CHANGED" broadcast. An IN_PAUSE of "1" clears both markers, redraws
     * and stops the equalizer animation. Any other value takes the service's song position,
     * redraws and seeks the static player to the start. A REMOVE_PANE extra of true also removes
     * the music pane from the screen's root LinearLayout.
     */
    class TrackChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String isPause = null;
            try {
                isPause = intent.getStringExtra("IN_PAUSE");
            }catch (Throwable e){
                e.printStackTrace();
            }
            try {
                if(isPause != null && isPause.equals("1")){
                    currentSongPosition = 1000000;
                    optionPositions = 100000;
                    listAdapter.notifyDataSetChanged();
                    try {
                        equalizerAnimation.stop();
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }else{
                    currentSongPosition = musicSrv.getSongPosition();
                    listAdapter.notifyDataSetChanged();
                    MusicPlayerService.player.seekTo(0);
                }

                try {

                    if(intent.getBooleanExtra("REMOVE_PANE",false)){
                        ((LinearLayout) getScreenRootView()).removeView(setUpMusicPane());
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }

            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles ACTION_AUDIO_BECOMING_NOISY, which Android sends when audio output is about to
     * switch to the speaker. A click on btnPlay is performed only when the stream volume is above
     * the idle level mpUtil derives from the maximum music volume.
     */
    public class NoisyAudioStreamReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {

                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                int idleVolume = mpUtil.getIdleVolumeLevel(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

                if (currentVolume > idleVolume) {
                    btnPlay.performClick();
                }
            }
        }
    }



 }
