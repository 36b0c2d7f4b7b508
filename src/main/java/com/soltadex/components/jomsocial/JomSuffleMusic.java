/*
 * Shows a list of songs chosen by genre and album year range, and plays them through the inherited
 * music service `musicSrv`. `prepareViews` runs a first fetch, creates the broadcast filter and
 * loads the album ids stored for offline use. Picking a genre fetches its album years into the
 * From/To spinners, and the search label calls `getSongs`. Each non-empty response is stripped of
 * metadata keys and cached in SHUFFLETABLE. `prepareList` then rebuilds `songList`, `songsArray`
 * and the MyPlaylist table, and a new adapter is set. Row taps hand `songsArray` to the service
 * once per list and then play or pause by row position, while `TrackChangeReceiver` (registered in
 * `onResume`, unregistered in `onPause`) refreshes the rows when the track changes.
 */
package com.soltadex.components.jomsocial;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.classes.ViewHolder;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.customviews.SoltadexEditText;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;
import com.garvelia.MediaPlayerUtil;
import com.garvelia.MusicPlayerService;
import com.garvelia.R;
import com.garvelia.SongVO;
import com.smart.framework.ItemView;
import com.smart.framework.SmartListAdapterWithHolder;
import com.smart.framework.SmartListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JomSuffleMusic extends JomMasterActivity {
	public ArrayList<String> artistIdList;
	/**
	 * Ids already taken into the current list; `prepareList` uses it to drop rows whose songId
	 * repeats.
	 */
	public ArrayList<String> songIdList;
	private SoltadexEditText edtSearch;
	private JomMusicDataProvider musicDataProvider;
	private SmartListAdapterWithHolder listAdapter;
	/**
	 * Set to 100000 in `initComponents` and again when a pause broadcast arrives.
	 */
	public int optionPositions;
	private ListView listView;
	private ArrayList<SmartListItem> songList;
	private ArrayList<SmartListItem> artistList;
	private SoltadexTextView txtMusicHeading;
	private ImageView imgMusicSearch;
	private RelativeLayout rvlTopBar;
	/**
	 * Row position of the track last started from this screen, or the service's position after a
	 * track-change broadcast.
	 */
	private int currentSongPosition;
	private ArrayList<SmartListItem> albumList;
	private TrackChangeReceiver trackChange;
	private IntentFilter intentFilter;
	private AudioManager audioManager;
	private SeekBar proSeekBar;
	private String genreId;
	View incLayout;

	private Spinner spnGenre, spnFrom, spnTo;
	ArrayAdapter<String> spinnerArrayAdapterFrom, spinnerArrayAdapterTo;
	private SoltadexTextView txtSearch;
	private ArrayList<String> albumIdFromDb;
	/**
	 * False after each `prepareList`, true once `songsArray` has been given to the service by a
	 * row tap, so the list is handed over once per fetch.
	 */
	private boolean isNewSongListSelected;
	private MediaPlayerUtil mpUtil;
	/**
	 * Name of the table that each fetched song list is written to and read back from.
	 */
	private String SHUFFLETABLE = "SHUFFLETABLE";
	/**
	 * Rows read back from SHUFFLETABLE by `getDataFromCacheShuffle` after each successful fetch.
	 */
	private ArrayList<SongVO> songsTemp = new ArrayList<SongVO>();
	/**
	 * SongVO list built in the same loop as `songList` in `prepareList`; row positions are passed
	 * to `musicSrv.setSong` against this list once it is handed to the service.
	 */
	ArrayList<SongVO> songsArray = new ArrayList<SongVO>();
	

	@Override
	protected void onResume() {
		super.onResume();
		trackChange = new TrackChangeReceiver();
		registerReceiver(trackChange, intentFilter);
		try {
			if (listAdapter != null && listAdapter.getCount() > 0) {
				listAdapter.notifyDataSetChanged();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public int setLayoutId() {
		return com.garvelia.R.layout.jom_music_shuffle;
	}

	@Override
	public void initComponents() {
		// `mScreenCount` cycles 0→1→2. At 2 the advertisement loads and the count returns to 0, so
		// every third call shows it. A value above 2 resets to 0 with no advertisement.
		if (mScreenCount > 2) {
			mScreenCount = 0;
		} else if (mScreenCount == 2) {
			setOnLoadAdvertisement();
			mScreenCount = 0;
		} else if (mScreenCount < 2) {
			mScreenCount++;
		}

		artistIdList = new ArrayList<String>();
		songList = new ArrayList<SmartListItem>();
		songIdList = new ArrayList<String>();
		musicDataProvider = new JomMusicDataProvider(this);
		artistList = new ArrayList<SmartListItem>();
		listView = (ListView) findViewById(R.id.listView);
		rvlTopBar = (RelativeLayout) getHeaderView().findViewById(
				R.id.rvlTopBar);
		rvlTopBar.setVisibility(View.VISIBLE);

		edtSearch = (SoltadexEditText) getHeaderView().findViewById(
				R.id.edtSearch);
		txtMusicHeading = (SoltadexTextView) getHeaderView().findViewById(
				R.id.txtMusicHeading);
		imgMusicSearch = (ImageView) getHeaderView().findViewById(
				R.id.imgMusicSearch);
		(getHeaderView().findViewById(R.id.lnrNotification))
				.setVisibility(View.GONE);
		txtMusicHeading.setText(getScreenCaption());
		albumList = new ArrayList<SmartListItem>();
		// Both markers start at 100000, the same value the pause broadcast writes into
		// `optionPositions`.
		currentSongPosition = 100000;
		optionPositions = 100000;

		incLayout = findViewById(R.id.incLayout);
		txtSearch = (SoltadexTextView) incLayout.findViewById(R.id.txtSearch);
		spnGenre = (Spinner) incLayout.findViewById(R.id.spnGenre);
		spnFrom = (Spinner) incLayout.findViewById(R.id.spnFrom);
		spnTo = (Spinner) incLayout.findViewById(R.id.spnTo);

	
		// Genre names are added in genre-list order, so a spinner position is also an index into
		// `getGenreList()`; both spinner handlers rely on this to read the matching "id". When the
		// list is null or empty, no adapter is set on `spnGenre`.
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item);
		if (SoltadexApplicationConfiguration.getGenreList() != null
				&& SoltadexApplicationConfiguration.getGenreList().size() > 0) {
			for (HashMap<String, String> hm : SoltadexApplicationConfiguration.getGenreList()) {
				spinnerArrayAdapter.add(hm.get("name"));
			}
			spnGenre.setAdapter(spinnerArrayAdapter);
		}

		// Both year adapters start empty, so the From and To spinners are not clickable until
		// `getAlbumYearsByGenre` fills them and turns clicking back on.
		spinnerArrayAdapterFrom = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		spinnerArrayAdapterTo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		
		if(spinnerArrayAdapterFrom.getCount() <= 0 ){
			spnFrom.setClickable(false);
		}
		
		if(spinnerArrayAdapterTo.getCount() <= 0){
			spnTo.setClickable(false);
		}
		

	}

	@Override
	public void prepareViews() {
		mpUtil = MediaPlayerUtil.getInstance(getApplicationContext());
		// Fetches a first list with fixed genre, year and page arguments before the user picks
		// anything.
		getSongs("1", "1985", "1985", "1");
		intentFilter = new IntentFilter("TRACK_CHANGED");
		// Album ids of songs stored offline. When there is no network, the row play icon only
		// plays songs whose `album_id` is in this list.
		albumIdFromDb = new SoltadexCaching(JomSuffleMusic.this).getDataFromCacheForOfflineAlbum("OfflineSongs", "Select album_id from OfflineSongs");
	}

	@Override
	public void setActionListeners() {
		
		txtSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Spinner positions index the genre list, whose "id" is sent.
				String genreID = SoltadexApplicationConfiguration.getGenreList().get(spnGenre.getSelectedItemPosition()).get("id");
				String genreName = spnGenre.getSelectedItem().toString();
				String fromDate = "";
				String toDate = "";

				// Position 0 holds the "-- From --" / "-- To --" prompt, which sends no year ("").
				if (spnFrom != null && spnFrom.getSelectedItemPosition() > 0) {
					fromDate = spnFrom.getSelectedItem().toString();
				}

				if (spnTo != null && spnTo.getSelectedItemPosition() > 0) {
					toDate = spnTo.getSelectedItem().toString();
				}

				// With empty year adapters both selected items are null, so "0","0" is sent. With
				// years loaded but a prompt still selected, that side is sent as "". For example,
				// From "2001" with To left on "-- To --" sends ("2001", "") for the chosen genre.
				if (spnFrom.getSelectedItem() != null && spnTo.getSelectedItem() != null) {
					getSongs(genreID, fromDate, toDate, "1");
				} else {
					getSongs(genreID, "0", "0", "1");
				}
				Log.v("@@@WWE", " genreID " + genreID + " genreName "+ genreName + " FromDAte : " + fromDate+ " toDate "+ toDate + " toDateCount : "+ spnFrom.getCount());
			}
		});

		spnGenre.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 clears `genreId` and leaves the year spinners as they are. Any other
				// position empties both year adapters first; the callback of
				// `getAlbumYearsByGenre` refills them.
				if (position > 0) {
					genreId = SoltadexApplicationConfiguration.getGenreList().get(position).get("id");
					spinnerArrayAdapterFrom.clear();
					spinnerArrayAdapterTo.clear();
					getAlbumYearsByGenre(genreId);
				} else {
					genreId = "";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		imgMusicSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the header between the heading text and the search field, moving focus
				// and the soft keyboard with it.
				if (edtSearch.getVisibility() == View.VISIBLE) {
					txtMusicHeading.setVisibility(View.VISIBLE);
					edtSearch.setVisibility(View.GONE);
					hideSoftKeyboard();
				} else {
					txtMusicHeading.setVisibility(View.GONE);
					edtSearch.setVisibility(View.VISIBLE);
					edtSearch.requestFocus();
					showSoftKeyboard();
				}
			}
		});

		edtSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					edtSearch.setVisibility(View.GONE);
					txtMusicHeading.setVisibility(View.VISIBLE);
					hideSoftKeyboard();
					return true;
				}
				return false;
			}
		});

		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (edtSearch != null) {
					String text = edtSearch.getText().toString();
					// The field closes once the trimmed text reaches exactly 3 characters.
					// Clearing it resets the provider to page 1 and empties both artist lists.
					if (text.trim().length() == 3) {
						txtMusicHeading.setVisibility(View.VISIBLE);
						edtSearch.setVisibility(View.GONE);
						hideSoftKeyboard();
					} else if (text.trim().length() == 0) {
						musicDataProvider.setPageNo(1);
						artistList.clear();
						artistIdList.clear();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onAudioFocusChange(int focusChange) {

	}

	@Override
	void onConnectionChange(boolean isConnectionChange) {
		// When the network returns, `initComponents` and `prepareViews` run again. This recreates
		// the lists, the provider and the year adapters, advances `mScreenCount` and issues a
		// fresh first fetch. `setActionListeners` is not called again.
		if (SoltadexUtilities.isNetworkAvailable()) {
			Log.v("ISNETWORKAVAILABEL", "TRUE");
			initComponents();
			prepareViews();
		} else {
			Log.v("ISNETWORKAVAILABEL", "FALSE");
		}
	}

	public void getAlbumYearsByGenre(String genreID) {
		Log.v("@@@WWE", " Call init");
		musicDataProvider.getAlbumYearsByGenre(genreID, new WebCallListener() {
			@Override
			public void onProgressUpdate(int progressCount) {
			}

			@Override
			public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extra) {

				try {
					// The years come as a JSON array string under "albumYears" in the first row.
					// For example, ["2001","2003"] makes both adapters "-- From --"/"-- To --",
					// "2001", "2003", with the prompt at position 0. An empty array adds nothing
					// and leaves clickability unchanged. A `JSONException` is logged and the
					// spinners keep their state.
					if (data != null && data.size() > 0 && data.get(0).containsKey("albumYears")) {
						JSONArray albumYears = new JSONArray(data.get(0).get("albumYears"));
						if (albumYears != null && albumYears.length() > 0) {
							spinnerArrayAdapterTo.add("-- To --");
							spinnerArrayAdapterFrom.add("-- From --");
							for (int i = 0; i < albumYears.length(); i++) {
								spinnerArrayAdapterTo.add(albumYears.getString(i));
								spinnerArrayAdapterFrom.add(albumYears.getString(i));
							}
							spnTo.setAdapter(spinnerArrayAdapterTo);
							spnFrom.setAdapter(spinnerArrayAdapterFrom);
							spnTo.setClickable(true);
							spnFrom.setClickable(true);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}

			}
		});

	}

	private SmartListAdapterWithHolder getSongAdapter() {

		// Each `songList` item holds one value, the song's HashMap from `prepareList`, which
		// supplies the title, id, album and link fields used below.
		SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(JomSuffleMusic.this, R.layout.jom_music_album_detail_list,
				songList, new ItemView() {

					@Override
					public View setItemView(final int position, View v, SmartListItem item, final ViewHolder holder) {
						// The holder's views are looked up and all listeners are set again on
						// every bind, so each listener sees that bind's `position` and `row`.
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
						holder.lnrPopUpSongs.setVisibility(View.GONE);
						holder.imgShareSong = (ImageView) v.findViewById(R.id.imgShareSong);
						final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);
						holder.txtSongName.setText(row.get("songTitle"));
						holder.txtSongName.setSelected(true);
						// Tapping the row area and tapping the title run the same steps.
						holder.lnrSong.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								SoltadexApplicationConfiguration.currentAlbumType = "SHUFFLELIST";
								holder.imgPause.setVisibility(View.GONE);
								holder.imgPlay.setVisibility(View.VISIBLE);
								// The first row tap of a list replaces the service playlist with
								// songsArray and clears mpUtil's songs. Later taps only move the
								// position, until prepareList sets the flag back for a new list.
								if (isNewSongListSelected == false) {
									isNewSongListSelected = true;
									if (mpUtil.getSongs() != null && mpUtil.getSongs().size() > 0) {
										mpUtil.getSongs().clear();
									}
									musicSrv.setList(songsArray);
								}
								try {
									// The service is moved to this position first. If the row's
									// song is already the current track, `pauseSong` is called;
									// otherwise `playSong` starts it. Then the notification, the
									// highlighted position, the refresh, a new time task and the
									// player animation follow.
									musicSrv.setSong(position);
									if (row.get("songId").equals(musicSrv.getSongIdOfCurrentTrack())) {
										musicSrv.pauseSong(true, true, "SHUFFLELIST");
									} else {
										musicSrv.playSong(true, "SHUFFLELIST", row.get("songId"));
									}
									musicSrv.setUpMusicNotification("SHUFFLELIST");
									currentSongPosition = position;
									listAdapter.notifyDataSetChanged();
									task = new mUpdateTimeTask();
									animationOfPlayer();
								} catch (Throwable e) {
									e.printStackTrace();
								}
								if (row.get("is_downloadable").equals("1")) {

								}
							}
						});

						holder.txtSongName.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								SoltadexApplicationConfiguration.currentAlbumType = "SHUFFLELIST";
								holder.imgPause.setVisibility(View.GONE);
								holder.imgPlay.setVisibility(View.VISIBLE);
								if (isNewSongListSelected == false) {
									isNewSongListSelected = true;
									if (mpUtil.getSongs() != null && mpUtil.getSongs().size() > 0) {
										mpUtil.getSongs().clear();
									}
									musicSrv.setList(songsArray);
								}
								try {
									musicSrv.setSong(position);
									if (row.get("songId").equals(musicSrv.getSongIdOfCurrentTrack())) {
										musicSrv.pauseSong(true, true, "SHUFFLELIST");
									} else {
										musicSrv.playSong(true, "SHUFFLELIST", row.get("songId"));
									}
									musicSrv.setUpMusicNotification("SHUFFLELIST");
									currentSongPosition = position;
									listAdapter.notifyDataSetChanged();
									task = new mUpdateTimeTask();
									animationOfPlayer();
								} catch (Throwable e) {
									e.printStackTrace();
								}
								if (row.get("is_downloadable").equals("1")) {

								}
							}
						});

						// This icon is the one shown on rows that are not the current track. The
						// service list is handed over only while online. Offline, playback goes
						// ahead only if the song's album is among the offline album ids; otherwise
						// a message is shown.
						holder.imgPause.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								SoltadexApplicationConfiguration.currentAlbumType = "SHUFFLELIST";
								if (SoltadexUtilities.isNetworkAvailable()) {
									SoltadexApplicationConfiguration.currentAlbumId = row.get("album_id");
									holder.imgPause.setVisibility(View.GONE);
									holder.imgPlay.setVisibility(View.VISIBLE);
									if (isNewSongListSelected == false) {
										isNewSongListSelected = true;
										musicSrv.setList(songsArray);
									}
								}

								try {
									if (!SoltadexUtilities.isNetworkAvailable() && !albumIdFromDb.contains(row.get("album_id"))) {
										tongOnUI(getString(R.string.jom_not_available_offline));
									} else {
										musicSrv.setSong(position);
										if (row.get("songId").equals(musicSrv.getSongIdOfCurrentTrack())) {
											musicSrv.pauseSong(true, true, "SHUFFLELIST");
										} else {
											musicSrv.playSong(true, "SHUFFLELIST", row.get("songId"));
										}
										musicSrv.setUpMusicNotification("SHUFFLELIST");
										currentSongPosition = position;
										listAdapter.notifyDataSetChanged();
										task = new mUpdateTimeTask();
										animationOfPlayer();
										SoltadexApplicationConfiguration.currentAlbumId = row.get("album_id");

										// Reports a play for this song id with an empty first
										// argument and the type "song"; the response is ignored.
										musicDataProvider.incrementPlayDownloadCount("", "song", row.get("songId"), new WebCallListener() {
											@Override
											public void onProgressUpdate(int progressCount) {
											}

											@Override
											public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data,
													Object extra) {

											}
										});
									}

								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						});

						// This icon is shown only on the current track's row. Tapping it pauses
						// through the service, hides "now playing", stops the equalizer animation
						// and sets the pause-button drawable. Errors from the animation step are
						// only logged.
						holder.imgPlay.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.imgPlay.setVisibility(View.GONE);
								holder.imgPause.setVisibility(View.VISIBLE);
								holder.txtNowPlaying.setVisibility(View.GONE);
								musicSrv.pauseSong(true, false, "SHUFFLELIST");
								{
									try {
										equalizerAnimation.stop();
										btnPauseCurrentTrack.setBackgroundResource(R.drawable.pause_small_btn);
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
							}
						});

						// Row state comes from the service's current song id, not from
						// `currentSongPosition`. The matching row also scrolls the list to itself
						// through `setSelection`.
						if (row.get("songId").equals(musicSrv.getSongIdOfCurrentTrack())) {
							holder.imgPause.setVisibility(View.GONE);
							holder.imgPlay.setVisibility(View.VISIBLE);
							holder.txtNowPlaying.setVisibility(View.VISIBLE);
							listView.setSelection(position);

						} else {
							holder.imgPause.setVisibility(View.VISIBLE);
							holder.imgPlay.setVisibility(View.GONE);
							holder.txtNowPlaying.setVisibility(View.GONE);
						}

						// Each non-blank link (buy, lease, exclusive) shows its own label and
						// hides "now playing", so the current track loses that label if any link
						// is present.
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

						// Backgrounds alternate by row index: even rows use the normal drawable,
						// odd rows the selected one.
						if (position % 2 == 0) {
							holder.rvMainLayout.setBackgroundResource(R.drawable.music_list_bg_normal);
						} else {
							holder.rvMainLayout.setBackgroundResource(R.drawable.music_list_bg_selected);
						}
						return v;
					}

					@Override
					public View setItemView(int position, View v, SmartListItem item) {
						return null;
					}
				});
		return listAdapterWithHolder;
	}

	private void prepareList(ArrayList<HashMap<String, String>> data, boolean isMyPlayList) {
		// songList and songIdList are reset here, songsArray starts anew, and the service is
		// handed the new songsArray at the next row tap.
		songList.clear();
		songIdList.clear();
		songsArray = new ArrayList<SongVO>();
		isNewSongListSelected = false;
		if (data != null && data.size() > 0) {
			
			// MyPlaylist is emptied and then refilled with this fetch's songs. An empty fetch
			// skips this branch and leaves the table as it was.
			new SoltadexCaching(JomSuffleMusic.this).deleteAllRecordsFromTable("MyPlaylist");
			for (HashMap<String, String> hmData : data) {
				try {
					SmartListItem item = new SmartListItem();
					item.setItemLayout(R.layout.jom_music_member_album_list);
					ArrayList<Object> obj = new ArrayList<Object>();
					// A repeated songId is skipped for `songList`, `songsArray` and the database
					// alike. For ids a, b, a the list gets two rows, a and b.
					if (songIdList != null && !songIdList.contains(hmData.get("songId"))) {
						songIdList.add(hmData.get("songId"));
						obj.add(hmData);
						
						item.setValues(obj);
						songList.add(item);
						
						SongVO song = new SongVO();
						song.setTitle(hmData.get("songTitle"));
						song.setUri(hmData.get("song"));
						song.setAlbumName(hmData.get("albumName"));
						song.setAlbumId(hmData.get("album_id"));
						song.setIsSongDownloadable(hmData.get("is_downloadable"));
						song.setSongId(hmData.get("songId"));
						insertSongsInDb(song);
						songsArray.add(song);
					}
					// Any exception while building a row is logged, and the loop goes on to the
					// next row.
					Log.v("@@@WWE"," SonglisSise : "+songList.size());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

		} else {
			if (isMyPlayList) {
				// `getSongs` reaches this branch with empty data only when `listAdapter` exists. A
				// message is shown only while online and when the adapter reports no rows.
				if (SoltadexUtilities.isNetworkAvailable() && listAdapter.getCount() == 0) {
					tongOnUI(getString(R.string.jom_music_no_song_playlist));
				}
			} else {
				if (SoltadexUtilities.isNetworkAvailable() && listAdapter.getCount() == 0) {
					tongOnUI(getString(R.string.jom_music_no_song));
				}
			}
			songList.clear();
		}
	}

	public void getSongs(String genreId, String fromDate, String toDate,
			String pageNo) {
		// The loading dialog's progress bar is stored so `onProgressUpdate` can move it.
		proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
		Log.v("@@@WWE", "get Songs Init ");
		musicDataProvider.getSongsByYears(genreId, fromDate, toDate, pageNo,
				new WebCallListener() {

					@Override
					public void onProgressUpdate(int progressCount) {
						proSeekBar.setProgress(progressCount);
					}

					@Override
					public void onCallComplete(int responseCode,
							String errorMessage,
							ArrayList<HashMap<String, String>> data,
							Object extra) {

						// On a non-empty response, a new adapter is built over the rebuilt
						// `songList` and set on the list view. Any exception along the way is
						// logged, and the list keeps its previous adapter.
						if (data != null && data.size() > 0) {
							try {

								ArrayList<HashMap<String, String>> shuffleSongList = new ArrayList<HashMap<String, String>>();
								if (data != null && data.size() > 0) {
									for (int i = 0; i < data.size(); i++) {
										HashMap<String, String> tempHash = new HashMap<String, String>();
										HashMap<String, String> hashMap = data
												.get(i);
										// Strip response metadata keys before the songs are cached.
										Iterator<Map.Entry<String, String>> iter = hashMap
												.entrySet().iterator();
										while (iter.hasNext()) {
											Map.Entry<String, String> entry = iter
													.next();

											// The five metadata keys are removed from the response
											// maps themselves. The same map objects go into
											// `shuffleSongList`, so `prepareList(data, …)` also
											// sees the stripped rows.
											if ("limit".equalsIgnoreCase(entry
													.getKey())) {
												iter.remove();
											}
											if ("code".equalsIgnoreCase(entry
													.getKey())) {
												iter.remove();
											}
											if ("removeAdds"
													.equalsIgnoreCase(entry
															.getKey())) {
												iter.remove();
											}
											if ("totalSongs"
													.equalsIgnoreCase(entry
															.getKey())) {
												iter.remove();
											}
											if ("membertype"
													.equalsIgnoreCase(entry
															.getKey())) {
												iter.remove();
											}

										}
										shuffleSongList.add(hashMap);
									}
								}

								// The stripped rows are written to SHUFFLETABLE and read back into
								// `songsTemp` before the list is built.
								new SoltadexCaching(JomSuffleMusic.this)
										.createTableAllowDelete(shuffleSongList, true, SHUFFLETABLE);
								songsTemp = new SoltadexCaching(JomSuffleMusic.this)
										.getDataFromCacheShuffle(SHUFFLETABLE, "SELECT * from SHUFFLETABLE ", JomSuffleMusic.this);
							    Log.v("@@@YYY"," Song from Database Size  "+songsTemp.size());
								prepareList(data, false);
								listAdapter = getSongAdapter();
								listView.setAdapter(listAdapter);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						} else if (listAdapter != null) {
							// No songs: the earlier search's songs leave the list, which says so.
							prepareList(data, false);
							listAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	

	/**
	 * Writes each song's title, id, downloadable flag and URI to the Songs table, keyed by songId.
	 * No album fields are written here.
	 */
	public void insertSongsInDb(ArrayList<SongVO> songs) {
		SoltadexCaching ic = new SoltadexCaching(JomSuffleMusic.this);
		for (int i = 0; i < songs.size(); i++) {
			ContentValues dataToInsert = new ContentValues();
			dataToInsert.put("songTitle", songs.get(i).getTitle());
			dataToInsert.put("songId", songs.get(i).getSongId());
			dataToInsert.put("is_downloadable", songs.get(i).getIsSongDownloadable());
			dataToInsert.put("song", songs.get(i).getUri());
			ic.insertData("Songs", dataToInsert, songs.get(i).getSongId());
		}
	}

	/**
	 * Writes one song to MyPlaylist keyed by songId, including its album id and album name.
	 * `prepareList` calls this for each new row.
	 */
	public void insertSongsInDb(SongVO song) {
		SoltadexCaching ic = new SoltadexCaching(JomSuffleMusic.this);
		ContentValues dataToInsert = new ContentValues();
		dataToInsert.put("songTitle", song.getTitle());
		dataToInsert.put("songId", song.getSongId());
		dataToInsert.put("is_downloadable", song.getIsSongDownloadable());
		dataToInsert.put("song", song.getUri());
		dataToInsert.put("album_id", song.getAlbumId());
		dataToInsert.put("albumName", song.getAlbumName());
		ic.insertData("MyPlaylist", dataToInsert, song.getSongId());
	}


	@Override
	protected void onPause() {
		super.onPause();
		// The exception is caught because `unregisterReceiver` throws when the receiver was not
		// registered.
		try {
			unregisterReceiver(trackChange);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public class NoisyAudioStreamReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When audio is about to become noisy, `btnPlay` is clicked, but only if the music
			// stream volume is above the idle level `mpUtil` derives from the stream's maximum
			// volume.
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent
					.getAction())) {
				int currentVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				int idleVolume = mpUtil.getIdleVolumeLevel(audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				if (currentVolume > idleVolume) {
					btnPlay.performClick();
				}
			}
		}
	}

	class TrackChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An "IN_PAUSE" extra of "1" means paused; a missing extra is treated as a track
			// change.
			String isPause = null;
			try {
				isPause = intent.getStringExtra("IN_PAUSE");
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
			try {
				// On pause, both markers move to large values, the rows are refreshed and the
				// equalizer animation stops.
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
					// On a track change, the highlight follows the service's position, and the
					// shared player is sought to 0 so the new track starts from its beginning.
					currentSongPosition = musicSrv.getSongPosition();
					listAdapter.notifyDataSetChanged();
					MusicPlayerService.player.seekTo(0);
				}
				try {
					// A "REMOVE_PANE" extra of true removes the view returned by `setUpMusicPane`
					// from the root LinearLayout. Errors there are only logged.
					if (intent.getBooleanExtra("REMOVE_PANE",
							false)) {
						((LinearLayout) getScreenRootView())
								.removeView(setUpMusicPane());
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

	}
}
