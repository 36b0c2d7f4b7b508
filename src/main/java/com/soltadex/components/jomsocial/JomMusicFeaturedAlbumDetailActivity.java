/*
 * Shows one featured album and lets the user play, download, buy, share, favourite and search from
 * it. getIntentData takes the album id, name and image from the launching intent, and
 * getAlbumDetail asks JomMusicDataProvider for the album. The callback fills the header, counts,
 * rating and artist from the first result row, and prepareList turns the rows into list items and
 * SongVO objects. Row taps hand songsArray to the shared SmartActivity.musicSrv and start songs by
 * position. When the album has no songs, a countdown to its published_up date is shown instead. A
 * TrackChangeReceiver, registered in onResume and unregistered in onPause, redraws the rows when
 * the service broadcasts "TRACK_CHANGED".
 */
package com.soltadex.components.jomsocial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import android.widget.TextView.OnEditorActionListener;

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

public class JomMusicFeaturedAlbumDetailActivity extends JomMasterActivity {

	public SongListener songListener;
	
	
	/**
	 * Countdown to the album's release, created by dropsInTimer; onPause cancels it and sets it
	 * back to null, so each visit starts at most one running timer.
	 */
	private CountDownTimer cdt;
	private Intent playIntent;
	/**
	 * Position of the row last started from this screen. 100000 is the starting value, and
	 * TrackChangeReceiver writes 1000000 on a pause broadcast or the service's own position
	 * otherwise.
	 */
	private int currentSongPosition;
	/**
	 * Stays false until the first play tap on this screen. That tap hands songsArray to the
	 * service and to the Songs table; later taps only change the position.
	 */
	private boolean isNewSongListSelected;
	/**
	 * Album ids found in the OfflineSongs cache table, read once in prepareViews. getAlbumDetail
	 * uses them to skip scheduling the offline service for an album already cached, and
	 * getAlbumAdapter uses them for the offline overlay.
	 */
	private ArrayList<String> albumIdFromDb;
	/**
	 * IN_ALBUM_ID, IN_ALBUM_IMAGE and IN_ALBUM_NAME start as the intent extras and are replaced by
	 * the server's albumId, albumImage and albumName once the detail arrives.
	 */
	private String IN_ALBUM_ID;
	private String IN_ALBUM_IMAGE;
	private String IN_ALBUM_NAME;

	/**
	 * Progress bar of the loading dialog made in getAlbumDetail; onProgressUpdate writes to it
	 * only when isProgressShow is true.
	 */
	private SeekBar proSeekBar;
	private SeekBar songProgressBar;
	private SoltadexTextView songTitleLabel;
	private SoltadexTextView songCurrentDurationLabel;
	private RelativeLayout lytMusicPane;
	private RelativeLayout rvlSongInfo;

	/**
	 * Backs both adapters: song rows from getAlbumDetail and album cells from searchCriteria.
	 * prepareList clears it before refilling.
	 */
	private ArrayList<SmartListItem> albumList;
	private SmartListAdapterWithHolder listAdapter;
	private LayoutInflater inflater;
	private ListView listView;
	private ImageView imgArtist;

	private MediaPlayerUtil mpUtil;

	/**
	 * Playable songs in the same order as the rows in albumList, because prepareList adds to both
	 * lists in the same step or to neither. The play taps rely on this when they pass a row
	 * position straight to musicSrv.setSong.
	 */
	ArrayList<SongVO> songsArray = new ArrayList<SongVO>();

	private JomMusicDataProvider musicDataProvider;

	/**
	 * Server-side favourite state of the album: set from the detail's isFavorite value and flipped
	 * only after a 200 answer to an add or remove call.
	 */
	private boolean isFavourite;

	private SoltadexTextView txtAlbumName;
	private SoltadexTextView txtReview;

	private SoltadexButton btnComments;
	private ImageView imgShare;
	private String artistName;
	private String artistImage;

	private RatingBar rbar;
	private SoltadexTextView txtBuyWholeAlbum;
	private SoltadexTextView txtDownloadWholeAlbum;

	private RelativeLayout rvlTopBar;
	private ImageView imgMusicSearch;
	private SoltadexTextView txtMusicHeading;
	/**
	 * Row whose options popup is open. 100000 means no popup, since getSongAdapter shows a popup
	 * only when a row's position equals this value.
	 */
	public int optionPositions;

	private RelativeLayout rvlMusicLayout;

	private ImageView imgFavourite;

	/**
	 * Indexes 0 and 1 are the album heart off and on; index 2 is the in-playlist icon for a row,
	 * and indexes 3 and 4 both hold the not-in-playlist icon.
	 */
	private int img_array[] = { R.drawable.music_favourite_normal, R.drawable.music_favourite, R.drawable.music_favourite_icon, R.drawable.music_favourite_icon_unselected,
			R.drawable.music_favourite_icon_unselected };

	private SoltadexTextView txtDropsIn;
	private SoltadexTextView txtDropsInDays;
	private String artistId;
	private SoltadexTextView txtArtistName;
	private SoltadexTextView txtDownloadCount;
	private SoltadexTextView txtViewCount;
	private SoltadexTextView txtPlayCount;
	private SoltadexTextView txtTotalReview;
	NotificationManager mNotificationManager;

	/**
	 * A new receiver is made on each onResume and the same one is unregistered in onPause.
	 */
	private TrackChangeReceiver trackChange;
	private IntentFilter intentFilter;

	/**
	 * Share link of the album taken from share_link; it is null until the detail callback runs,
	 * and both the share and the comments actions read it.
	 */
	public String albumShareLink;
	/**
	 * Set only by the genre spinner, and left unchanged when the first entry is picked.
	 * searchCriteria sends it as the genre filter.
	 */
	private String genreId;
	private SoltadexEditText edtKeyword;
	private Spinner spnGenre;
	private Spinner spnArtist;
	/**
	 * Taken from download_album_link in the detail; the whole-album download click passes it to
	 * startDownloadingAlbum.
	 */
	private String downloadAlbumLink;
	private String IN_ARTIST_ID;
	private String buyAlbumLink;
	private SoltadexTextView txtRadio;
	View incLayout;

	private IntentFilter intentFilterRemote;

	private final static int NOTIFICATION_ID = 1;

	protected final static int OPEN_MUSIC_PANE = 0;
	protected final static int CLOSE_MUSIC_PANE = 1;
	private AudioManager audioManager;

	/**
	 * Layout of the content area; the header views are found separately through getHeaderView.
	 */
	public int setLayoutId() {
		return R.layout.jom_music_album_detail;
	}

	@Override
	public void initComponents() {

		// Track the number of times the activity has been called.
		if (mScreenCount > 2)
			mScreenCount = 0;
		else if (mScreenCount == 2) {
			setOnLoadAdvertisement();
			mScreenCount = 0;
		} else if (mScreenCount < 2)
			mScreenCount++;

		// Both markers start at 100000, so no row is drawn with an open popup. A later comparison
		// with a real position matches only after a tap or a broadcast sets one.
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
		musicDataProvider = new JomMusicDataProvider(JomMusicFeaturedAlbumDetailActivity.this);

		rbar = (RatingBar) findViewById(R.id.rbar);
		txtTotalReview = (SoltadexTextView) findViewById(R.id.txtTotalReview);
		txtReview = (SoltadexTextView) findViewById(R.id.txtReview);
		txtAlbumName = (SoltadexTextView) findViewById(R.id.txtAlbumName);

		// The top bar controls live in the header view, not in the content layout. This search
		// screen hides search, notifications and comments, and shows share.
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

		// Must run before prepareViews, which loads the image and name from the IN_ fields it
		// sets.
		getIntentData();
		
		// Starts empty, so the buy click does nothing until the detail supplies buy_album_link.
		buyAlbumLink = "";

		incLayout = findViewById(R.id.incLayout);// include layout
		spnGenre = (Spinner) incLayout.findViewById(R.id.spnGenre);
		spnArtist = (Spinner) incLayout.findViewById(R.id.spnArtist);

		edtKeyword = (SoltadexEditText) incLayout.findViewById(R.id.edtKeyword);

		txtArtistName = (SoltadexTextView) findViewById(R.id.txtArtistName);

		txtDownloadWholeAlbum = (SoltadexTextView) findViewById(R.id.txtDownloadWholeAlbum);
		txtBuyWholeAlbum = (SoltadexTextView) findViewById(R.id.txtBuyWholeAlbum);
		imgFavourite = (ImageView) findViewById(R.id.imgFavourite);
		txtDropsInDays = (SoltadexTextView) findViewById(R.id.txtDropsInDays);
		txtDropsIn = (SoltadexTextView) findViewById(R.id.txtDropsIn);

		// Spinner entries are added in the same order as the genre list, so selected position p
		// maps to getGenreList().get(p) in the listener. A null or empty list leaves the spinner
		// without this adapter.
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		if (SoltadexApplicationConfiguration.getGenreList() != null && SoltadexApplicationConfiguration.getGenreList().size() > 0) {
			for (HashMap<String, String> row : SoltadexApplicationConfiguration.getGenreList()) {
				spinnerArrayAdapter.add(row.get("name"));
			}
			spnGenre.setAdapter(spinnerArrayAdapter);
		}
		// The artist spinner is built the same way from the artist list, keeping each position
		// aligned with getArtistList().
		ArrayAdapter<String> spinnerArrayAdapterArtist = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		if (SoltadexApplicationConfiguration.getArtistList() != null && SoltadexApplicationConfiguration.getArtistList().size() > 0) {
			for (HashMap<String, String> obj : SoltadexApplicationConfiguration.getArtistList()) {
				spinnerArrayAdapterArtist.add(obj.get("name"));
			}
			spnArtist.setAdapter(spinnerArrayAdapterArtist);
		}

		spnArtist.setAdapter(spinnerArrayAdapterArtist);
	}

	@Override
	public void prepareViews() {
		// Shows the intent's image and name at once, before the server replies; the detail
		// callback later draws the server's values over them.
		Picasso.with(JomMusicFeaturedAlbumDetailActivity.this).load(IN_ALBUM_IMAGE).into(imgArtist);
		txtAlbumName.setText(IN_ALBUM_NAME);
		// Read before getAlbumDetail, whose callback checks this list to decide whether to
		// schedule the offline service.
		albumIdFromDb = new SoltadexCaching(JomMusicFeaturedAlbumDetailActivity.this).getDataFromCacheForOfflineArtist("OfflineSongs", "Select album_id from OfflineSongs");
		getAlbumDetail(true);
		// onResume registers the receiver with this filter, so it has to exist before the first
		// onResume.
		intentFilter = new IntentFilter("TRACK_CHANGED");

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Pairs with the unregister in onPause; creating the receiver here keeps one registration
		// per resume.
		trackChange = new TrackChangeReceiver();
		registerReceiver(trackChange, intentFilter);

		// Redraws the rows after returning to the screen, so the play and pause icons follow the
		// track the service now holds.
		try {
			if (listAdapter != null && listAdapter.getCount() > 0)
				listAdapter.notifyDataSetChanged();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setActionListeners() {

		imgShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The album name is passed as both caption and description, together with the
				// share link and image from the detail.
				shareMusic(IN_ALBUM_NAME, IN_ALBUM_NAME, albumShareLink, IN_ALBUM_IMAGE);
			}

		});

		btnComments.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					showFacebookComments(albumShareLink);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});

		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(SoltadexApplicationConfiguration.getDomainName());

		txtBuyWholeAlbum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a non-blank link opens the web view; a null or empty link does nothing.
				if (buyAlbumLink != null && buyAlbumLink.trim().length() > 0) {
					try {
						loadNew(SoltadexWebviewClient.class, JomMusicFeaturedAlbumDetailActivity.this, false,  "url", buyAlbumLink);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		});

		txtDownloadWholeAlbum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tongOnUI(getString(R.string.jom_music_starting_download));
				// The album's songs are written to the download table before the download starts,
				// and the count call's answer is not used.
				musicDataProvider.insertSongsInDbToDownload(songsArray, IN_ALBUM_ID);
				startDownloadingAlbum(downloadAlbumLink, IN_ALBUM_NAME);
				musicDataProvider.incrementPlayDownloadCount(IN_ALBUM_ID, "album", "", new WebCallListener() {

					@Override
					public void onProgressUpdate(int progressCount) {
					}

					@Override
					public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> results, Object source) {
						
					}
				});
			}
		});

		imgFavourite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-empty "loginReqObject" in shared preferences is the only login test used
				// by the favourite and playlist taps.
				if (getSmartApplication().readSharedPreferences().getString("loginReqObject", "").length() > 0) {
					if (isFavourite) {
						// The icon changes at once. isFavourite only flips when the server
						// answers 200.
						Picasso.with(JomMusicFeaturedAlbumDetailActivity.this).load(img_array[0]).into(imgFavourite);
						musicDataProvider.removeFromFavoutitePlayList(IN_ALBUM_ID, "favourite", "", new WebCallListener() {

							@Override
							public void onProgressUpdate(int progressCount) {
							}

							@Override
							public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> results, Object source) {
								if (responseCode == 200) {
									isFavourite = false;
									tongOnUI(getString(R.string.jom_music_album_removed_from_favorite));
									// On success each song of the album is also removed from the
									// local favourite table, the reverse of addToFavourite on add.
									for (SongVO song : songsArray) {
										musicDataProvider.deleteSongFromFavourite(song.getSongId());
									}
								}
							}
						});
					} else {
						Picasso.with(JomMusicFeaturedAlbumDetailActivity.this).load(img_array[1]).into(imgFavourite);
						musicDataProvider.addToFavoutitePlayList(IN_ALBUM_ID, "favourite", "", new WebCallListener() {

							@Override
							public void onProgressUpdate(int progressCount) {
							}

							@Override
							public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> results, Object source) {
								if (responseCode == 200) {
									isFavourite = true;
									tongOnUI(getString(R.string.jom_music_album_added_to_favorite));
									// Writes every song in songsArray to the MyFavourite table, so
									// the favourite state is mirrored locally only after the
									// server accepts it.
									addToFavourite(songsArray);
								}
							}
						});
					}
				} else {
					tong("Login Required");
				}

			}
		});

		spnArtist.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> argo, View arg1, int position, long arg3) {
				// Position 0 is skipped, so picking the first entry keeps the previous artistId.
				// For example, picking position 3 takes getArtistList().get(3).get("id"). The
				// field is shared with the album detail, so a pick here also changes where the
				// artist name link goes.
				if (position > 0) {
					artistId = SoltadexApplicationConfiguration.getArtistList().get(position).get("id");
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		spnGenre.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> argo, View arg1, int position, long arg3) {
				// The same rule applies to genres: only positions above 0 set genreId.
				if (position > 0) {
					genreId = SoltadexApplicationConfiguration.getGenreList().get(position).get("id");
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		edtKeyword.setOnEditorActionListener(new OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false still lets the default editor handling run.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hideSoftKeyboard();
					searchCriteria();

				}
				return false;
			}
		});

		txtArtistName.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					// artistId here comes from the detail's artistId unless a later spinner pick
					// replaced it.
					loadNew(JomMusicArtistDetailActivity.class, JomMusicFeaturedAlbumDetailActivity.this, false, "IN_ARTIST_ID", artistId, "IN_ARTIST_NAME", artistName, "IN_ARTIST_IMAGE", artistImage);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * A missing extra leaves its field null; the catch only guards against an exception from
	 * getIntent.
	 */
	public void getIntentData() {
		try {
			IN_ALBUM_ID = getIntent().getStringExtra("IN_ALBUM_ID");
			IN_ALBUM_IMAGE = getIntent().getStringExtra("IN_ALBUM_IMAGE");
			IN_ALBUM_NAME = getIntent().getStringExtra("IN_ALBUM_NAME");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps each result row as a list item whose only value is the row map, and builds a SongVO
	 * from the same row. Each row has its own try, so a row that throws is skipped while the rest
	 * are kept. mpUtil is fetched at the end for the play taps.
	 */
	private void prepareList(ArrayList<HashMap<String, String>> data) {
		albumList.clear();
		SmartListItem item;
		for (HashMap<String, String> hmData : data) {
			try {
				item = new SmartListItem();
				item.setItemLayout(R.layout.jom_music_album_detail_list);
				ArrayList<Object> obj = new ArrayList<Object>();
				obj.add(hmData);
				item.setValues(obj);
				SongVO song = new SongVO();
				String songTitle = hmData.get("songTitle");
				// Only the title given to the player is changed; the list row keeps the original
				// songTitle. The album rows of the search have none.
				if (songTitle != null && songTitle.contains(")")) {
					// Only one bracket kind is stripped. "Song (Live)" contains ")", so it becomes
					// "Song (Live", and the "(" stays.
					songTitle = songTitle.replace(")", "");
				} else if (songTitle != null && songTitle.contains("(")) {
					songTitle = songTitle.replace("(", "");
				}
				song.setTitle(songTitle);
				song.setIsSongDownloadable(hmData.get("is_downloadable"));
				song.setUri(hmData.get("song"));
				song.setSongId(hmData.get("songId"));
				song.setAlbumName(IN_ALBUM_NAME);
				song.setAlbumId(IN_ALBUM_ID);
				if (!SoltadexUtilities.isNetworkAvailable()) {
					// Offline, a song is listed only if its file exists at external storage +
					// "/.GarveLia/" + songId + file name from the URL. For songId 12 and
					// ".../track.mp3" that is "/.GarveLia/12track.mp3". The row's file check and
					// the download build the same name, so all three must stay in step.
					String songPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/." + "GarveLia/" + hmData.get("songId") + URLUtil.guessFileName(hmData.get("song"), null, null);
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
		// The play taps use mpUtil to clear its old song list before the service gets this album's
		// songs.
		mpUtil = MediaPlayerUtil.getInstance(getApplicationContext());
	}

	/**
	 * The album fields come only from results.get(0), while prepareList turns every row into a
	 * song. A new loading dialog is taken on each call.
	 */
	public void getAlbumDetail(final boolean isProgressShow) {

		proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));

		musicDataProvider.getAlbumDetailFeatured(JomMusicFeaturedAlbumDetailActivity.this, IN_ALBUM_ID, true, new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {
				// Progress is drawn only for calls that asked for it; the bar object exists either
				// way.
				if (isProgressShow)
					proSeekBar.setProgress(progressCount);
			}

			@Override
			public void onCallComplete(int responseCode, String errorMessage, final ArrayList<HashMap<String, String>> results, Object source) {				
				try {
					// A null or empty result neither changes the screen nor shows an error dialog.
					if (results != null && results.size() > 0) {
						if (responseCode == 200) {							
							String createdBy = results.get(0).get("created_by");
							String createdDate = results.get(0).get("created_date");							
							try {
								albumShareLink = results.get(0).get("share_link");
								buyAlbumLink = results.get(0).get("buy_album_link");
								downloadAlbumLink = results.get(0).get("download_album_link");
								// The buy button is shown only when buy_album_link is non-empty;
								// otherwise it is hidden.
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
							// A missing created_by or created_date prints as the word null, since
							// string concatenation turns null into "null".
							txtReview.setText("Added by " + createdBy + " on " + createdDate);
							txtViewCount.setText(results.get(0).get("albumViews"));
							txtPlayCount.setText(results.get(0).get("plays"));
							txtDownloadCount.setText(results.get(0).get("albumDownloads"));
							artistName = results.get(0).get("artistName");
							txtArtistName.setText(artistName);
							artistImage = results.get(0).get("artistImage");
							artistId = results.get(0).get("artistId");
							isFavourite = "1".equals(results.get(0).get("isFavorite"));
							// A missing "isFavorite" or "allow_Downloads" key throws here. The
							// outer catch then skips every later step of this update.
							if (results.get(0).get("isFavorite").equals("1")) {
								Picasso.with(JomMusicFeaturedAlbumDetailActivity.this).load(img_array[1]).into(imgFavourite);
							}
							if (results.get(0).get("allow_Downloads").equals("1")) {

							}
							// From here on the server's ids replace the intent's, so later taps,
							// cache writes and the offline service all use the server's albumId
							// and artistId.
							IN_ALBUM_ID = results.get(0).get("albumId");
							IN_ALBUM_IMAGE = results.get(0).get("albumImage");
							IN_ALBUM_NAME = results.get(0).get("albumName");
							IN_ARTIST_ID = results.get(0).get("artistId");
							Picasso.with(JomMusicFeaturedAlbumDetailActivity.this).load(IN_ALBUM_IMAGE).into(imgArtist);
							txtAlbumName.setText(IN_ALBUM_NAME);
							// Float.valueOf throws on a missing or non-numeric albumRating. The
							// outer catch then skips the song list and the offline scheduling
							// below.
							rbar.setRating(Float.valueOf(results.get(0).get("albumRating")));
							txtTotalReview.setText(results.get(0).get("albumRatings"));
							// Results whose source is "DATABASE" skip this write, so only results
							// from another source update the cached artistId.
							if (source != null && !source.equals("DATABASE")) {
								final SoltadexCaching ic = new SoltadexCaching(JomMusicFeaturedAlbumDetailActivity.this);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// sqlEscapeString wraps each value in single quotes and
										// doubles any quote inside it. A null id becomes the text
										// "null" through String.valueOf, and then 'null'.
										ic.updateTable("Update AlbumDetail set artistId = " + DatabaseUtils.sqlEscapeString(String.valueOf(artistId)) + " where albumId = " + DatabaseUtils.sqlEscapeString(String.valueOf(IN_ALBUM_ID)));
									}
								});
							}
							
							inflater = (LayoutInflater) SmartApplication.REF_SMART_APPLICATION.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

							try {
								// A totalSongs of "0" switches to the countdown view. The catch
								// below falls back to the same view when this block throws, for
								// example when totalSongs is missing.
								if (!results.get(0).get("totalSongs").equals("0")) {
									// Cleared first so that a second load, as from
									// onConnectionChange, does not append the songs again.
									songsArray.clear();
									prepareList(results);
									listAdapter = getSongAdapter();
									listView.setAdapter(listAdapter);
								} else {
									listView.setVisibility(View.GONE);
									txtDropsIn.setVisibility(View.VISIBLE);
									txtDropsInDays.setVisibility(View.VISIBLE);
									dropsInTimer(results.get(0).get("published_up"));
								}
							} catch (Throwable e) {
								e.printStackTrace();
								listView.setVisibility(View.GONE);
								txtDropsIn.setVisibility(View.VISIBLE);
								txtDropsInDays.setVisibility(View.VISIBLE);
								dropsInTimer(results.get(0).get("published_up"));
							}
						} else {
							responseErrorMessageHandler(responseCode, false);
						}
						
						// Offline caching runs only for results whose source is not "DATABASE",
						// when the "enableOffline" preference is on, when the album is not in
						// OfflineSongs, and when the network is up.
						if(source != null && !source.equals("DATABASE")){
							if( SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getBoolean("enableOffline", false)){
								try {
									if ((albumIdFromDb == null || !albumIdFromDb.contains(IN_ALBUM_ID)) && SoltadexUtilities.isNetworkAvailable()) {									
										// MusicOfflineService starts 30000 ms (30 s) later on the
										// Timer's thread, and reads IN_ALBUM_ID and IN_ARTIST_ID
										// when it fires, not when it is scheduled.
										Timer timer = new Timer();
										timer.schedule(new TimerTask() {
											
											@Override
											public void run() {
												Intent i = new Intent(JomMusicFeaturedAlbumDetailActivity.this,MusicOfflineService.class);
												i.putExtra("IN_ALBUM_ID_OFFLINE_DATA", IN_ALBUM_ID);
												i.putExtra("IN_ARTIST_ID", IN_ARTIST_ID);
												startService(i);
											}
										}, 30000);	
									}
								} catch (Throwable e2) {
									e2.printStackTrace();
								}
							}
						}
					}
				}catch(Throwable e){
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Each bind finds the row's child views again, hides its popup and attaches new listeners that
	 * capture this row's map, position and holder. Later changes to the map, such as isInPlaylist,
	 * carry into the next bind.
	 */
	private SmartListAdapterWithHolder getSongAdapter() {
		SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(JomMusicFeaturedAlbumDetailActivity.this, R.layout.jom_music_album_detail_list, albumList, new ItemView() {

			@Override
			public View setItemView(final int position, View v, SmartListItem item) {
				return null;
			}

			@Override
			public View setItemView(final int position, View v, SmartListItem item, final ViewHolder holder) {
				holder.rvMainLayout = (RelativeLayout) v.findViewById(R.id.rvMainLayout);
				holder.txtSongName = (SoltadexTextView) v.findViewById(R.id.txtSongName);
				holder.imgdownloadfinish = (ImageView) v.findViewById(R.id.imgdownloadfinish);
				holder.imgPause = (ImageView) v.findViewById(R.id.imgPause);
				holder.imgPlay = (ImageView) v.findViewById(R.id.imgPlay);
				holder.imgAddToPlaylist = (ImageView) v.findViewById(R.id.imgAddToPlaylist);
				holder.imgDownload = (ImageView) v.findViewById(R.id.imgDownload);
				holder.txtNowPlaying = (SoltadexTextView) v.findViewById(R.id.txtNowPlaying);
				holder.txtLease = (SoltadexTextView) v.findViewById(R.id.txtLease);
				holder.txtExclusive = (SoltadexTextView) v.findViewById(R.id.txtExclusive);
				holder.txtBuy = (SoltadexTextView) v.findViewById(R.id.txtBuy);
				holder.lnrSong = (LinearLayout) v.findViewById(R.id.lnrSong);
				holder.lnrPopUpSongs = (LinearLayout) v.findViewById(R.id.lnrPopUpSongs);
				holder.imgComment = (ImageView) v.findViewById(R.id.imgComment);
				holder.imgMoreOptions = (ImageView) v.findViewById(R.id.imgMoreOptions);
				// The popup is hidden on every bind and shown again below only when this position
				// equals optionPositions.
				holder.lnrPopUpSongs.setVisibility(View.GONE);
				holder.imgShareSong = (ImageView) v.findViewById(R.id.imgShareSong);
				final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);

				// Uses the same folder and name rule as prepareList and the single-song download,
				// so a finished download shows its tick here.
				String songPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/." + "GarveLia/" + row.get("songId") + URLUtil.guessFileName(row.get("song"), null, null);
				final File myFile = new File(songPath);

				// Only "1" shows the download icon; any other value hides it.
				if (row.get("is_downloadable").equals("1")) {
					holder.imgDownload.setVisibility(View.VISIBLE);
				} else {
					holder.imgDownload.setVisibility(View.GONE);
				}
				if (myFile.exists()) {
					Log.v("$$$From", " Featured Album Shared Preference Set scucessfully");
					holder.imgdownloadfinish.setVisibility(View.VISIBLE);
				} else {
					holder.imgdownloadfinish.setVisibility(View.GONE);
				}

				// The row's isInPlaylist value picks the icon, and the playlist listener flips the
				// same map value after the server accepts.
				if (row.get("isInPlaylist").equals("1")) {
					Picasso.with(JomMusicFeaturedAlbumDetailActivity.this).load(img_array[2]).into(holder.imgAddToPlaylist);
				} else {
					Picasso.with(JomMusicFeaturedAlbumDetailActivity.this).load(img_array[3]).into(holder.imgAddToPlaylist);
				}

				if (position == optionPositions) {
					holder.lnrPopUpSongs.setVisibility(View.VISIBLE);
				}
				holder.imgShareSong.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							holder.lnrPopUpSongs.setVisibility(View.GONE);							
							// The song's share link goes with the album name and image, and the
							// domain name string serves as the description.
							loadNew(SoltadexShareActivity.class, SoltadexUtilities.mSmartAndroidActivity, false, "IN_SHARE_CAPTION", IN_ALBUM_NAME,"IN_SHARE_DESCRIPTION",getString(R.string.domain_name), "IN_SHARE_SHARELINK", row.get("song_share_link"),  "IN_SHARE_THUMB", IN_ALBUM_IMAGE);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});

				holder.imgMoreOptions.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						// A second tap on the same row's button toggles its popup. A tap on
						// another row moves optionPositions there and redraws, which hides the old
						// popup through the reset at the top of setItemView.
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

				holder.imgComment.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showFacebookComments(row.get("song_share_link"));
					}
				});

				holder.txtLease.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A non-blank lease link opens the web view. When download_web_link is
						// present, it is also passed as IN_DOWNLOAD_URI.
						if (row.get("buy_beat_lease_link") != null && row.get("buy_beat_lease_link").trim().length() > 0) {
							try {
								if (row.get("download_web_link") != null && !TextUtils.isEmpty(row.get("download_web_link"))) {
									loadNew(SoltadexWebviewClient.class, JomMusicFeaturedAlbumDetailActivity.this, false, "url", row.get("buy_beat_lease_link"), "IN_DOWNLOAD_URI", row.get("download_web_link"));
								} else {
									loadNew(SoltadexWebviewClient.class, JomMusicFeaturedAlbumDetailActivity.this, false,"url", row.get("buy_beat_lease_link"));
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					}
				});

				holder.txtBuy.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Buying a song follows the same rule as the lease button, with buyLink as
						// the page to open.
						if (row.get("buyLink") != null && row.get("buyLink").trim().length() > 0) {
							try {
								if (row.get("download_web_link") != null && !TextUtils.isEmpty(row.get("download_web_link"))) {
									loadNew(SoltadexWebviewClient.class, JomMusicFeaturedAlbumDetailActivity.this, false, "url", row.get("buyLink"), "IN_DOWNLOAD_URI", row.get("download_web_link"));
								} else {
									loadNew(SoltadexWebviewClient.class, JomMusicFeaturedAlbumDetailActivity.this, false, "url", row.get("buyLink"));
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					}
				});

				holder.txtExclusive.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The exclusive link opens alone, with no download URI.
						if (row.get("buy_beat_exclusive_link") != null && row.get("buy_beat_exclusive_link").trim().length() > 0) {
							try {
								loadNew(SoltadexWebviewClient.class, JomMusicFeaturedAlbumDetailActivity.this, false, "url", row.get("buy_beat_exclusive_link"));
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					}
				});

				holder.imgDownload.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						holder.lnrPopUpSongs.setVisibility(View.GONE);
						// The file is checked at click time, so a download that finished after the
						// row was drawn is detected.
						if (myFile.exists()) {
							SoltadexUtilities.getOKDialog("", "You have already downloaded this song ", "Ok", false, new AlertNeutral() {

								@Override
								public void NeutralMathod(DialogInterface dialog, int id) {
									
								}
							});
						} else {
							tongOnUI(getString(R.string.jom_music_starting_download));
							final SoltadexCaching ic = new SoltadexCaching(JomMusicFeaturedAlbumDetailActivity.this);
							final ContentValues dataToInsert = new ContentValues();
							dataToInsert.put("title", row.get("songTitle"));
							dataToInsert.put("songId", row.get("songId"));
							dataToInsert.put("uri", row.get("song"));
							dataToInsert.put("albumId", IN_ALBUM_ID);
							dataToInsert.put("albumName", IN_ALBUM_NAME);
							// Saved as songId + last URL segment, e.g. "12" + "track.mp3" =
							// "12track.mp3", the name the row's file check looks for.
							String fileName = row.get("song");
							// lastIndexOf returns -1 when the URI has no "/", and adding 1 gives
							// 0, so the whole string is then kept as the file name.
							fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
							startDownloadingSongs(row.get("song"), row.get("songId") + fileName, row.get("songId"), IN_ALBUM_NAME);
							// The answer's first row carries "total", the new download count shown
							// in the header.
							musicDataProvider.incrementPlayDownloadCount(IN_ALBUM_ID, "album", row.get("songId"), new WebCallListener() {

								@Override
								public void onProgressUpdate(int progressCount) {
								}

								@Override
								public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> results, Object source) {
									if (results != null && results.size() > 0) {
										txtDownloadCount.setText(results.get(0).get("total"));
									}
								}
							});
						}
					}
				});

				// The icon changes before the call. The row map's isInPlaylist changes only on a
				// 200 answer, and since the map is the one kept in albumList, a redraw then shows
				// the confirmed state.
				holder.imgAddToPlaylist.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						holder.lnrPopUpSongs.setVisibility(View.GONE);
						if (getSmartApplication().readSharedPreferences().getString("loginReqObject", "").length() > 0) {
							if (row.get("isInPlaylist").equals("1")) {
								Picasso.with(JomMusicFeaturedAlbumDetailActivity.this).load(img_array[4]).into(holder.imgAddToPlaylist);
								musicDataProvider.removeFromFavoutitePlayList(IN_ALBUM_ID, "playlist", row.get("songId"), new WebCallListener() {

									@Override
									public void onProgressUpdate(int progressCount) {
									}

									@Override
									public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> results, Object source) {
										if (responseCode == 200) {
											row.put("isInPlaylist", "0");
											tongOnUI(getString(R.string.jom_music_song_removed_from_playlist));
											musicDataProvider.deleteSongFromPlaylist(row.get("songId"));
										}
									}
								});
							} else {
								Picasso.with(JomMusicFeaturedAlbumDetailActivity.this).load(img_array[2]).into(holder.imgAddToPlaylist);
								musicDataProvider.addToFavoutitePlayList(IN_ALBUM_ID, "playlist", row.get("songId"), new WebCallListener() {

									@Override
									public void onProgressUpdate(int progressCount) {
									}

									@Override
									public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> results, Object source) {
										if (responseCode == 200) {
											row.put("isInPlaylist", "1");
											tongOnUI(getString(R.string.jom_music_song_added_to_playlist));
											addToMyPlaylist(row);
										}
									}
								});
							}
						} else {
							tongOnUI(getString(R.string.jom_music_login_required));
						}

					}
				});
				holder.txtSongName.setText(row.get("songTitle"));
				holder.txtSongName.setSelected(true);
				// The first tap on this screen hands songsArray to the service. setSong(position)
				// then picks the row's song, and that works only because songsArray and the rows
				// stay aligned. Tapping the current track calls pauseSong; any other row calls
				// playSong.
				holder.lnrSong.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// These static values record that the service is now playing this featured
						// album.
						SoltadexApplicationConfiguration.currentAlbumType = "FEATURED";
						SoltadexApplicationConfiguration.currentAlbumId = IN_ALBUM_ID;
						final SoltadexCaching ic = new SoltadexCaching(JomMusicFeaturedAlbumDetailActivity.this);
						final ContentValues dataToInsert = new ContentValues();
						dataToInsert.put("title", row.get("songTitle"));
						dataToInsert.put("songId", row.get("songId"));
						dataToInsert.put("uri", row.get("song"));
						dataToInsert.put("albumId", IN_ALBUM_ID);
						dataToInsert.put("albumName", IN_ALBUM_NAME);
						holder.imgPause.setVisibility(View.GONE);
						holder.imgPlay.setVisibility(View.VISIBLE);
						if (!isNewSongListSelected) {
							isNewSongListSelected = true;
							if (mpUtil.getSongs() != null && mpUtil.getSongs().size() > 0)
								mpUtil.getSongs().clear();
							SmartActivity.musicSrv.setList(songsArray);
							insertSongsInDb(songsArray);
						}
						try {
							// After playback the notification is set up, the list redrawn to move
							// the now-playing marks, the progress task restarted and the play
							// count sent, with its answer shown in txtPlayCount.
							SmartActivity.musicSrv.setSong(position);
							if (row.get("songId").equals(SmartActivity.musicSrv.getSongIdOfCurrentTrack())) {
								SmartActivity.musicSrv.pauseSong(true,true,"FEATURED");
							} else {
								SmartActivity.musicSrv.playSong(true, "FEATURED",row.get("songId"));
							}
							SmartActivity.musicSrv.setUpMusicNotification("FEATURED");
							currentSongPosition = position;
							listAdapter.notifyDataSetChanged();
							task = new mUpdateTimeTask();
							animationOfPlayer();
							musicDataProvider.incrementPlayDownloadCount(IN_ALBUM_ID, "song", row.get("songId"), new WebCallListener() {

								@Override
								public void onProgressUpdate(int progressCount) {
								}

								@Override
								public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> results, Object source) {
									if (results != null && results.size() > 0) {
										txtPlayCount.setText(results.get(0).get("total"));
									}
								}
							});
						} catch (Throwable e) {
							e.printStackTrace();
						}

						if (row.get("is_downloadable").equals("1")) {

						}

					}
				});
				// Runs the same steps as the lnrSong tap, so any change to the play flow has to be
				// made in both, and in the imgPause tap.
				holder.txtSongName.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						SoltadexApplicationConfiguration.currentAlbumType = "FEATURED";
						SoltadexApplicationConfiguration.currentAlbumId = IN_ALBUM_ID;
						final SoltadexCaching ic = new SoltadexCaching(JomMusicFeaturedAlbumDetailActivity.this);
						final ContentValues dataToInsert = new ContentValues();
						dataToInsert.put("title", row.get("songTitle"));
						dataToInsert.put("songId", row.get("songId"));
						dataToInsert.put("uri", row.get("song"));
						dataToInsert.put("albumId", IN_ALBUM_ID);
						dataToInsert.put("albumName", IN_ALBUM_NAME);
						holder.imgPause.setVisibility(View.GONE);
						holder.imgPlay.setVisibility(View.VISIBLE);
						if (!isNewSongListSelected) {
							isNewSongListSelected = true;
							if (mpUtil.getSongs() != null && mpUtil.getSongs().size() > 0)
								mpUtil.getSongs().clear();
							SmartActivity.musicSrv.setList(songsArray);
							insertSongsInDb(songsArray);
						}
						try {
							SmartActivity.musicSrv.setSong(position);
							if (row.get("songId").equals(SmartActivity.musicSrv.getSongIdOfCurrentTrack())) {
								SmartActivity.musicSrv.pauseSong(true, true, "FEATURED");
							} else {
								SmartActivity.musicSrv.playSong(true, "FEATURED", row.get("songId"));
							}
							SmartActivity.musicSrv.setUpMusicNotification("FEATURED");
							currentSongPosition = position;
							listAdapter.notifyDataSetChanged();
							task = new mUpdateTimeTask();
							animationOfPlayer();
							musicDataProvider.incrementPlayDownloadCount(IN_ALBUM_ID, "song", row.get("songId"), new WebCallListener() {

								@Override
								public void onProgressUpdate(int progressCount) {
								}

								@Override
								public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> results, Object source) {
									if (results != null && results.size() > 0) {
										txtPlayCount.setText(results.get(0).get("total"));
									}
								}
							});
						} catch (Throwable e) {
							e.printStackTrace();
						}

						if (row.get("is_downloadable").equals("1")) {

						}

					}
				});
				// Same flow as the row taps. It also gives the service a SongListener that
				// restarts the progress task and player animation only when the service reports
				// the song has started.
				holder.imgPause.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						SoltadexApplicationConfiguration.currentAlbumType = "FEATURED";
						SoltadexApplicationConfiguration.currentAlbumId = IN_ALBUM_ID;
						final SoltadexCaching ic = new SoltadexCaching(JomMusicFeaturedAlbumDetailActivity.this);
						final ContentValues dataToInsert = new ContentValues();
						dataToInsert.put("title", row.get("songTitle"));
						dataToInsert.put("songId", row.get("songId"));
						dataToInsert.put("uri", row.get("song"));
						dataToInsert.put("albumId", IN_ALBUM_ID);
						dataToInsert.put("albumName", IN_ALBUM_NAME);
						holder.imgPause.setVisibility(View.GONE);
						holder.imgPlay.setVisibility(View.VISIBLE);
						if (!isNewSongListSelected) {
							isNewSongListSelected = true;
							if (mpUtil.getSongs() != null && mpUtil.getSongs().size() > 0)
								mpUtil.getSongs().clear();
							SmartActivity.musicSrv.setList(songsArray);
							insertSongsInDb(songsArray);
						}
						try {

							SmartActivity.musicSrv.setSongListener(new SongListener() {
								
								@Override
								public void songStarted(boolean songStarted) {
									if(songStarted){
										task = new mUpdateTimeTask();
										animationOfPlayer();
									}								
								}
							});
							SmartActivity.musicSrv.setSong(position);
							if (row.get("songId").equals(SmartActivity.musicSrv.getSongIdOfCurrentTrack())) {
								SmartActivity.musicSrv.pauseSong(true, true, "FEATURED");
							} else {
								SmartActivity.musicSrv.playSong(true, "FEATURED", row.get("songId"));
							}
							SmartActivity.musicSrv.setUpMusicNotification("FEATURED");
							currentSongPosition = position;
							listAdapter.notifyDataSetChanged();
							try {
								musicDataProvider.incrementPlayDownloadCount(IN_ALBUM_ID, "song", row.get("songId"), new WebCallListener() {

									@Override
									public void onProgressUpdate(int progressCount) {
									}

									@Override
									public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> results, Object source) {
										if (results != null && results.size() > 0) {
											txtPlayCount.setText(results.get(0).get("total"));
										}
									}
								});
							} catch (Throwable e) {
								e.printStackTrace();
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}

						if (row.get("is_downloadable").equals("1")) {

						}

					}
				});

				// imgPlay is the icon shown while the row's song is current, and tapping it
				// pauses. The equalizer stop and the pane button change are guarded, so the icon
				// swap stays even if they throw.
				holder.imgPlay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						holder.imgPlay.setVisibility(View.GONE);
						holder.imgPause.setVisibility(View.VISIBLE);
						holder.txtNowPlaying.setVisibility(View.GONE);
						SmartActivity.musicSrv.pauseSong(true, false, "FEATURED");
						
						try {
							equalizerAnimation.stop();
							
							btnPauseCurrentTrack.setBackgroundResource(R.drawable.pause_small_btn);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});

				// The current track's row shows imgPlay and the now-playing label, and the list
				// scrolls to it with setSelection on every bind; other rows show imgPause.
				if (row.get("songId").equals(SmartActivity.musicSrv.getSongIdOfCurrentTrack())) {
					holder.imgPause.setVisibility(View.GONE);
					holder.imgPlay.setVisibility(View.VISIBLE);
					holder.txtNowPlaying.setVisibility(View.VISIBLE);
					listView.setSelection(position);
				} else {
					holder.imgPause.setVisibility(View.VISIBLE);
					holder.imgPlay.setVisibility(View.GONE);
					holder.txtNowPlaying.setVisibility(View.GONE);
				}

				// Any buy, lease or exclusive link hides the now-playing label, even on the
				// current track's row.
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
				}
				if (row.get("buy_beat_exclusive_link") != null && row.get("buy_beat_exclusive_link").trim().length() > 0) {
					holder.txtExclusive.setVisibility(View.VISIBLE);
					holder.txtNowPlaying.setVisibility(View.GONE);
				} else {
					holder.txtExclusive.setVisibility(View.GONE);
				}

				// Rows alternate backgrounds by position: 0, 2, 4 use the normal drawable and 1,
				// 3, 5 the selected one.
				if (position % 2 == 0) {
					holder.rvMainLayout.setBackgroundResource(R.drawable.music_list_bg_normal);
				} else {
					holder.rvMainLayout.setBackgroundResource(R.drawable.music_list_bg_selected);
				}
				return v;
			}
		});
		return listAdapterWithHolder;
	}

	public void onAudioFocusChange(int focusChange) {

	}

	/**
	 * Only sets the flag kept in MediaPlayerUtil; no receiver is registered in this method. The
	 * unregister method below clears the same flag.
	 */
	private void registerNoisyAudioReceiver() {
		if (!mpUtil.isNoisyReceiverRegistered()) {
			mpUtil.setNoisyReceiverRegistered(true);
		} else {

		}
	}

	private void unregisterNoisyAudioReceiver() {
		if (mpUtil.isNoisyReceiverRegistered()) {
			mpUtil.setNoisyReceiverRegistered(false);
		} else {

		}
	}

	/**
	 * Asks for transient focus that lets other audio duck, with this activity as the listener;
	 * true only when the request is granted.
	 */
	@SuppressLint("InlinedApi")
	private boolean requestAudioFocus() {
		int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			return true;
		else
			return false;
	}

	private void releaseAudioFocus() {
		audioManager.abandonAudioFocus(this);
	}

	/**
	 * Integer.MIN_VALUE equals AudioManager.USE_DEFAULT_STREAM_TYPE, so the volume keys go back to
	 * the system's default stream choice.
	 */
	private void unregisterHardwareVolumeKey() {
		setVolumeControlStream(Integer.MIN_VALUE);
	}

	/**
	 * Makes the hardware volume keys control the music stream while this screen is in front.
	 */
	private void registerHardwareVolumeKey() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * The dialog's title is the album detail heading, and the OK button only closes it.
	 */
	private void responseErrorMessageHandler(int responseCode, final boolean finishActivityOnConnectionProblem) {
		// The message is the string resource named "code" + responseCode, e.g. 404 → "code404".
		// A code with no such string reads as code500.
		SoltadexUtilities.getCustomOkDialog(getString(R.string.jom_music_album_detail_heading), SoltadexUtilities.getCodeMessage(this, responseCode), getString(R.string.ok), R.layout.soltadex_ok_dialog, new CustomAlertNeutral() {

			@Override
			public void NeutralMethod() {
			}
		});
	}

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void searchCriteria() {
		// genreId and artistId are null until a spinner pick or, for artistId, the album detail
		// sets them. The keyword is trimmed before it is sent.
		musicDataProvider.submitSearch(genreId, artistId, edtKeyword.getText().toString().trim(), new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {
			}

			@Override
			public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> results, Object source) {
				// The search's answer ended the provider's paging, and this screen's favourite,
				// playlist and count calls are sent only while a page is left.
				musicDataProvider.restorePagingSettings();
				// The list data is cleared whatever the response, so a non-200 answer also leaves
				// albumList empty.
				albumList.clear();
				try {
					if (responseCode == 200) {
						if (results != null && results.size() > 0) {
							try {
								// submitSearch already returns the album rows.
								prepareList(results);
							} catch (Throwable e) {
								e.printStackTrace();
							}
							// Replaces the song adapter with album cells from the
							// jom_music_featured_items layout, so the song row taps no longer
							// apply until the detail reloads.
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
	 * Each album cell is half the screen width minus 10 px; for example, a 1080 px screen gives
	 * 540 − 10 = 530.
	 */
	private SmartListAdapterWithHolder getAlbumAdapter() {
		SmartListAdapterWithHolder listAdapter = new SmartListAdapterWithHolder(JomMusicFeaturedAlbumDetailActivity.this, R.layout.jom_music_featured_items, albumList, new ItemView() {

			@Override
			public View setItemView(int position, View v, SmartListItem item) {
				return null;
			}

			@Override
			public View setItemView(int position, View v, SmartListItem item, ViewHolder holder) {
				holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
				holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
				holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);
				holder.frmOffline = (FrameLayout) v.findViewById(R.id.frmOffline);
				final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);
				int setWidth = getDeviceWidth() / 2;
				setWidth = setWidth - 10;
				holder.imgArtist.getLayoutParams().width = setWidth;
				try {
					Picasso.with(JomMusicFeaturedAlbumDetailActivity.this).load(row.get("albumImage")).into(holder.imgArtist);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				holder.txtArtistName.setText(row.get("albumName"));

				// The offline overlay is set only when the network is down. It shows for albums
				// that are not in OfflineSongs; when online the overlay's visibility is left as
				// the view already had it.
				if (!SoltadexUtilities.isNetworkAvailable()) {
					if (!albumIdFromDb.contains(row.get("albumId"))) {
						holder.frmOffline.setVisibility(View.VISIBLE);
					} else {
						holder.frmOffline.setVisibility(View.GONE);
					}
				}

				holder.frmArtist.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						try {
							// Opens JomMusicAlbumDetailActivity, not this featured screen, for the
							// chosen album.
							loadNew(JomMusicAlbumDetailActivity.class, JomMusicFeaturedAlbumDetailActivity.this, false,"IN_ALBUM_ID", row.get("albumId"), "IN_ALBUM_NAME", row.get("albumName"), "IN_ALBUM_IMAGE", row.get("albumImage"));
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
				return v;
			}
		});
		return listAdapter;
	}

	/**
	 * Writes each song with this screen's album id and name to the Songs table. Only the first
	 * play tap on the screen calls it, right after the service receives the same list.
	 */
	public void insertSongsInDb(ArrayList<SongVO> songs) {
		SoltadexCaching ic = new SoltadexCaching(JomMusicFeaturedAlbumDetailActivity.this);
		for (int i = 0; i < songs.size(); i++) {
			ContentValues dataToInsert = new ContentValues();
			dataToInsert.put("songTitle", songs.get(i).getTitle());
			dataToInsert.put("songId", songs.get(i).getSongId());
			dataToInsert.put("is_downloadable", songs.get(i).getIsSongDownloadable());
			dataToInsert.put("song", songs.get(i).getUri());
			dataToInsert.put("album_id", IN_ALBUM_ID);
			dataToInsert.put("albumName", IN_ALBUM_NAME);
			ic.insertData("Songs", dataToInsert, songs.get(i).getSongId());
		}
	}

	/**
	 * Stores one row in MyPlaylist after the server has accepted the add, passing the song id as
	 * the third argument.
	 */
	public void addToMyPlaylist(HashMap<String, String> hashmap) {
		SoltadexCaching ic = new SoltadexCaching(JomMusicFeaturedAlbumDetailActivity.this);
		ContentValues dataToInsert = new ContentValues();
		dataToInsert.put("songTitle", hashmap.get("songTitle"));
		dataToInsert.put("songId", hashmap.get("songId"));
		dataToInsert.put("song", hashmap.get("song"));
		dataToInsert.put("album_id", IN_ALBUM_ID);
		ic.insertData("MyPlaylist", dataToInsert, hashmap.get("songId"));
	}

	/**
	 * Stores every song of the album in MyFavourite with the album id, name and image. The
	 * favourite tap calls it only after a 200 answer.
	 */
	public void addToFavourite(ArrayList<SongVO> songs) {
		SoltadexCaching ic = new SoltadexCaching(JomMusicFeaturedAlbumDetailActivity.this);
		for (int i = 0; i < songs.size(); i++) {
			ContentValues dataToInsert = new ContentValues();
			dataToInsert.put("songTitle", songs.get(i).getTitle());
			dataToInsert.put("songId", songs.get(i).getSongId());
			dataToInsert.put("song", songs.get(i).getTitle());
			dataToInsert.put("albumId", IN_ALBUM_ID);
			dataToInsert.put("albumName", IN_ALBUM_NAME);
			dataToInsert.put("albumImage", IN_ALBUM_IMAGE);
			ic.insertData("MyFavourite", dataToInsert, songs.get(i).getSongId());
		}

	}


	@Override
	protected void onPause() {
		super.onPause();

		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so the catch keeps onPause going in that case.
			unregisterReceiver(trackChange);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			// Leaving the countdown view cancels the timer. If the AlbumDetail cache then holds
			// exactly one row, the whole table is dropped.
			if (cdt != null) {
				cdt.cancel();
				cdt = null;
				try {
					if (txtDropsIn.getVisibility() == View.VISIBLE) {
						ArrayList<HashMap<String, String>> results = new SoltadexCaching(JomMusicFeaturedAlbumDetailActivity.this).getDataFromCache("AlbumDetail", "select * from AlbumDetail");
						if (results.size() == 1) {
							new SoltadexCaching(JomMusicFeaturedAlbumDetailActivity.this).droapTable("AlbumDetail");
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * The work is posted to the UI thread, so the timer is created there and its text updates run
	 * there, whatever thread calls this.
	 */
	public void dropsInTimer(final String publishedUpDate) {
		runOnUiThread(new Runnable() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				// publishedUpDate must match "yyyy-MM-dd HH:mm:ss"; a missing or unparsable date
				// starts no countdown.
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
					public void onTick(long millisUntilFinished) {
						// Integer division drops the part of a day: 183600000 / 86400000 = 2, so
						// the text starts "2d ". The remainder is formatted by
						// convertMillisecondsToDate.
						txtDropsInDays.setText(millisUntilFinished / 86400000 + "d " + convertMillisecondsToDate(millisUntilFinished, "HH:mm:ss"));
					}

					public void onFinish() {
					}
				}.start();
			}
		});
	}

	/**
	 * When the network comes back, initComponents and prepareViews run again. They find the views
	 * again, reset the markers, make a new data provider and reload the detail, while the
	 * listeners from setActionListeners stay on the same views.
	 */
	@Override
	void onConnectionChange(boolean isConnectionChange) {
		if (SoltadexUtilities.isNetworkAvailable()) {
			Log.v("ISNETWORKAVAILABEL", "TRUE");
			initComponents();
			prepareViews();
		} else {
			Log.v("ISNETWORKAVAILABEL", "FALSE");
		}

	}

	/**
	 * A pause broadcast ("IN_PAUSE" = "1") clears both row markers, redraws and stops the
	 * equalizer. Any other broadcast takes the service's current position, redraws and seeks the
	 * player to 0. A null listAdapter makes notifyDataSetChanged throw, which the inner catch
	 * stops.
	 */
	class TrackChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String isPause = null;
				try {
					isPause = intent.getStringExtra("IN_PAUSE");
				} catch (Throwable e) {
					try {
						e.printStackTrace();
					} catch (Throwable e2) {
						e2.printStackTrace();
						return;
					}
				}
				try {
					if (isPause != null && isPause.equals("1")) {
						currentSongPosition = 1000000;
						optionPositions = 100000;
						listAdapter.notifyDataSetChanged();
						try {
							equalizerAnimation.stop();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					} else {
						currentSongPosition = SmartActivity.musicSrv.getSongPosition();
						listAdapter.notifyDataSetChanged();
						// Each broadcast without IN_PAUSE moves the shared player back to the
						// start of its current track.
						MusicPlayerService.player.seekTo(0);
					}

					try {
						// With REMOVE_PANE true, the view returned by setUpMusicPane is removed
						// from the screen's root layout.
						if (intent.getBooleanExtra("REMOVE_PANE", false)) {
							((LinearLayout) getScreenRootView()).removeView(setUpMusicPane());
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * ACTION_AUDIO_BECOMING_NOISY is sent when audio output is about to go to the speaker, as when
	 * headphones are unplugged. btnPlay is clicked only when the music volume is above the idle
	 * level computed by mpUtil from the maximum volume.
	 */
	public class NoisyAudioStreamReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				int idleVolume = mpUtil.getIdleVolumeLevel(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				if (currentVolume > idleVolume)
					btnPlay.performClick();
			}
		}
	}

}
