/*
 * Shows the member's playlist as a song list and their favourite albums as a grid, with two radio
 * buttons switching between them. Each switch fetches rows through JomMusicDataProvider and wraps
 * them as SmartListItems in albumList. Playlist rows are also turned into SongVO objects in
 * songsArray, which is handed to the shared music service so that list positions line up with
 * service track positions. Playlist rows are mirrored into the MyPlaylist cache table, and album
 * ids cached in OfflineSongs decide what can play without a network. A TrackChangeReceiver
 * registered in onResume and removed in onPause redraws rows when the track changes; onResume
 * relies on prepareViews having built intentFilter first.
 */
package com.soltadex.components.jomsocial;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexShareActivity;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.classes.ViewHolder;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.customviews.SoltadexRadioButton;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;
import com.garvelia.MusicPlayerService;
import com.garvelia.R;
import com.garvelia.SongVO;
import com.smart.framework.CustomAlertNeutral;
import com.smart.framework.ItemView;
import com.smart.framework.SmartListAdapterWithHolder;
import com.smart.framework.SmartListItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity class used to display My Playlist and My Favourite album.
 * 
 */
public class JomMusicMemberManagementActivity extends JomMasterActivity
		
{
 
	/**
	 * Static gate shared by every instance of this activity: a fetch sets it false and its
	 * callback sets it true again, and while it is false the radio buttons show a wait message
	 * instead of starting another fetch.
	 */
	private static boolean allowLoading;
	/**
	 * Index of the row whose popup panel is forced visible; 100000 serves as the value for no row.
	 */
	public int optionPositions;
	private ImageView imgMusicSearch;
	private int currentSongPosition;
	private SeekBar proSeekBar;
	private boolean isFromPlaylist;
	private TrackChangeReceiver trackChange;
	private SmartListAdapterWithHolder listAdapter;
	private JomMusicDataProvider jomMusicDataProvider;
	private android.content.IntentFilter intentFilter;
	private SoltadexRadioButton txtMyFavourite;
	private Context context;
	/**
	 * Makes musicSrv.setList(songsArray) happen only on the first online play tap after
	 * initComponents; later taps reuse the list already handed over.
	 */
	private boolean isNewSongListSelected;
	private SoltadexRadioButton txtMyPlaylist;
	private GridView grid;
	private ListView listView;
	/**
	 * Backing list for whichever adapter is current; prepareList and prepareGrid both clear and
	 * refill it, and each item holds one server row as a HashMap at values index 0.
	 */
	private ArrayList<SmartListItem> albumList;
	/**
	 * Album ids read from the OfflineSongs cache; a row whose album id is in this list can play,
	 * or shows no offline overlay, when there is no network.
	 */
	private ArrayList<String> albumIdFromDb;
	/**
	 * Index 0 is drawn on every playlist row's playlist button, and index 1 replaces it when the
	 * user taps to remove the song.
	 */
	int image_array[] = { R.drawable.music_favourite_icon,
			R.drawable.music_favourite_icon_unselected, };

	/**
	 * Song ids already taken during the current prepareList pass, used to drop duplicate ids so
	 * albumList and songsArray stay the same length and order.
	 */
	public ArrayList<String> songIdList;

	private RelativeLayout rvlTopBar;
	/**
	 * Kept index-aligned with albumList, because a row tap passes its adapter position to
	 * musicSrv.setSong to pick the matching SongVO.
	 */
	ArrayList<SongVO> songsArray = new ArrayList<SongVO>();
	private ArrayList<HashMap<String, String>> songsData;

	private SoltadexTextView txtMusicHeading;
	private ImageButton btnClose;
	private ImageButton btnNext;

	

	/**
	 * The playlist adapter is kept in a field so the remove callback can delete its row;
	 * getFavouriteAlbumAdapter declares a local variable with the same name instead.
	 */
	SmartListAdapterWithHolder listAdapterWithHolder;

	@Override
	public int setLayoutId() {
		return R.layout.jom_music_member_management;
	}

	@Override
	public void initComponents() {

		// The inherited mScreenCount cycles 0, 1, 2: below 2 it is incremented, at 2 an
		// advertisement is shown and it resets to 0. Starting from 0, three calls give 1, 2, then
		// an ad, so every third screen load or tab tap shows one, since the click handlers below
		// share this counter.
		if ( mScreenCount > 2) {
			mScreenCount = 0;
		}
		
		else if ( mScreenCount == 2) {
			setOnLoadAdvertisement();

			mScreenCount =0;
		}
		else if (mScreenCount < 2) {
			mScreenCount++;

		}
		 
		// 100000 means no current song and no open options panel until a row or broadcast sets a
		// real position.
		currentSongPosition = 100000;
		optionPositions = 100000;
		context = this;
		isNewSongListSelected = false;

		songIdList = new ArrayList<String>();
		txtMyPlaylist = (SoltadexRadioButton) findViewById(R.id.txtMyPlaylist);
		txtMyFavourite = (SoltadexRadioButton) findViewById(R.id.txtMyFavourite);

		jomMusicDataProvider = new JomMusicDataProvider(this);
		albumList = new ArrayList<SmartListItem>();

		listView = (ListView) findViewById(R.id.listView);
		rvlTopBar = (RelativeLayout) getHeaderView().findViewById(
				R.id.rvlTopBar);
		rvlTopBar.setVisibility(View.VISIBLE);
		txtMusicHeading = (SoltadexTextView) getHeaderView().findViewById(
				R.id.txtMusicHeading);
		getHeaderView().findViewById(R.id.lnrNotification).setVisibility(
				View.GONE);
		txtMusicHeading.setText(getString(R.string.jom_music_member_management));
		txtMusicHeading.setVisibility(View.VISIBLE);
		grid = (GridView) findViewById(R.id.grid);
		imgMusicSearch = (ImageView) getHeaderView().findViewById(
				R.id.imgMusicSearch);
		imgMusicSearch.setVisibility(View.GONE);

		// Opens the loading gate for the first fetch; prepareViews then closes it again through
		// getPlayList.
		allowLoading = true;

		

	}

	@Override
	public void prepareViews() {
		// The playlist tab is the default, so it is checked and fetched while the album grid is
		// hidden.
		txtMyPlaylist.setChecked(true);
		isFromPlaylist = true;
		grid.setVisibility(View.GONE);
		getPlayList();
		albumIdFromDb = new SoltadexCaching(this).getDataFromCacheForOfflineAlbum(
				"OfflineSongs", "Select album_id from OfflineSongs");

		// Built here rather than in onResume, which registers the receiver with this filter for
		// the "TRACK_CHANGED" action.
		intentFilter = new android.content.IntentFilter("TRACK_CHANGED");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh receiver is registered on each resume and paired with the unregister in onPause.
		trackChange = new TrackChangeReceiver();
		registerReceiver(trackChange, intentFilter);

		try {
			// Redraws existing rows so play and pause icons reflect track changes made while the
			// activity was paused.
			if (listAdapter != null && listAdapter.getCount() > 0)

				listAdapter.notifyDataSetChanged();

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Closes the loading gate, shows a loading bar and asks the provider for "playlist" rows. The
	 * callback hides the bar, shows the list view and reopens the gate. With rows, it rebuilds
	 * albumList and songsArray and sets a fresh song adapter. With no rows and a network, an
	 * existing empty adapter gives a no-song message; otherwise, including when no adapter exists
	 * yet, an error dialog keyed by responseCode is shown. Without a network nothing is shown.
	 */
	public void getPlayList() {

		allowLoading = false;
		proSeekBar = SoltadexUtilities
				.getLoadingDialog(getString(R.string.dialog_loading_sending_request));

		jomMusicDataProvider.getFavoritePlayList(
				"", "playlist",
				"",
				new WebCallListener() {

					@Override
					public void onProgressUpdate(int progressCount) {
						proSeekBar.setProgress(progressCount);
					}

					@Override
					public void onCallComplete(int responseCode,
							String errorMessage,
							ArrayList<HashMap<String, String>> data,
							Object data2) {
						proSeekBar.setVisibility(View.GONE);
						grid.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);

						isFromPlaylist = true;
						allowLoading = true;

						if (data != null && data.size() > 0) {
							prepareList(data, true);
							listAdapter = getSongAdapter();

							listView.setAdapter(listAdapter);
						} else {
							if (SoltadexUtilities.isNetworkAvailable()) {
								if (listAdapter != null
										&& listAdapter.getCount() == 0) {
									tongOnUI(getString(R.string.jom_music_no_song));
								} else
									responseErrorMessageHandler(responseCode,
											false);
							}
						}
					}
				});
	}

	/**
	 * Same flow as getPlayList for "favourite" rows, but it shows the grid and replaces
	 * listAdapter with the album adapter. onResume and the receiver therefore refresh whichever
	 * adapter was set last.
	 */
	public void getFavoriteAlbums() {

		allowLoading = false;
		proSeekBar = SoltadexUtilities
				.getLoadingDialog(getString(R.string.dialog_loading_sending_request));

		jomMusicDataProvider.getFavoritePlayList(
				"", "favourite",
				"",
				new WebCallListener() {

					@Override
					public void onProgressUpdate(int progressCount) {
						proSeekBar.setProgress(progressCount);
					}

					@Override
					public void onCallComplete(int responseCode,
							String errorMessage,
							ArrayList<HashMap<String, String>> data,
							Object data2) {
						listView.setVisibility(View.GONE);
						grid.setVisibility(View.VISIBLE);
						isFromPlaylist = false;
						allowLoading = true;

						if (data != null && data.size() > 0) {
							prepareGrid(data);
							listAdapter = getFavouriteAlbumAdapter();
							grid.setAdapter(listAdapter);
						} else {
							if (SoltadexUtilities.isNetworkAvailable() ) {
								if (listAdapter != null
										&& listAdapter.getCount() == 0) {
									tongOnUI(getString(R.string.jom_music_no_song));
								} else
									responseErrorMessageHandler(responseCode,
											false);
							}
						}
					}
				});

	}

	/**
	 * Picks the message by building a string resource name from the code, so responseCode 404
	 * looks up "code404". If no such resource exists, getIdentifier returns 0, getString throws,
	 * and the exception is caught and logged, so no dialog appears. The OK callback takes no
	 * action.
	 */
	private void responseErrorMessageHandler(int responseCode,
			boolean finishActivityOnConnectionProblem) {
		try {
			SoltadexUtilities.getCustomOkDialog(
					getString(R.string.jom_music_member_management),
					getString(getResources().getIdentifier(
							"code" + responseCode, "string", getPackageName())),
					getString(R.string.ok), R.layout.soltadex_ok_dialog,
					new CustomAlertNeutral() {

						@Override
						public void NeutralMethod() {

						}
					});
		} catch (Exception je) {
			je.printStackTrace();
		}

	}

	@Override
	public void setActionListeners() {

		txtMyPlaylist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if ( mScreenCount > 2) {
					mScreenCount = 0;
				}
				
				else if ( mScreenCount == 2) {
					setOnLoadAdvertisement();

					mScreenCount =0;
				}
				else if (mScreenCount < 2) {
					mScreenCount++;

				}
				 
				// A tap while a fetch is running shows a wait message instead of starting a second
				// request.
				if (allowLoading)
					getPlayList();
				else
					tongOnUI(getString(R.string.jom_please_wait));
			}
		});

		txtMyFavourite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if ( mScreenCount > 2) {
					mScreenCount = 0;
				}
				
				else if ( mScreenCount == 2) {
					setOnLoadAdvertisement();

					mScreenCount =0;
				}
				else if (mScreenCount < 2) {
					mScreenCount++;

				}
				 
				// Same gate as the playlist button, here leading to the favourite album grid.
				if (allowLoading)
					getFavoriteAlbums();
				else
					tongOnUI(getString(R.string.jom_please_wait));
			}
		});

	}

	@Override
	public void onAudioFocusChange(int focusChange) {

	}

	/**
	 * Builds the playlist adapter over albumList. Each bound row gets listeners that capture its
	 * position and row map, so tapping, removing and pausing all act on that position in albumList
	 * and songsArray.
	 */
	private SmartListAdapterWithHolder getSongAdapter() {
		listAdapterWithHolder = new SmartListAdapterWithHolder(this,
				R.layout.jom_music_member_album_list, albumList,
				new ItemView() {

					@Override
					public View setItemView(final int position, View v,
							SmartListItem item, final ViewHolder holder) {

						holder.rvMainLayout = (RelativeLayout) v.findViewById(R.id.rvMainLayout);
						holder.txtSongName = (SoltadexTextView) v
								.findViewById(R.id.txtSongName);
						holder.imgPause = (ImageView) v
								.findViewById(R.id.imgPause);
						holder.imgPlay = (ImageView) v
								.findViewById(R.id.imgPlay);
						holder.imgAddToPlaylist = (ImageView) v
								.findViewById(R.id.imgAddToPlaylist);

						holder.txtNowPlaying = (SoltadexTextView) v
								.findViewById(R.id.txtNowPlaying);
						holder.lnrSong = (LinearLayout) v
								.findViewById(R.id.lnrSong);

						holder.imgMoreOptions = (ImageView) v
								.findViewById(R.id.imgMoreOptions);
						holder.lnrPopUpSongs = (LinearLayout) v
								.findViewById(R.id.lnrPopUpSongs);
						holder.lnrPopUpSongs.setVisibility(View.VISIBLE);
						holder.imgShareSong = (ImageView) v
								.findViewById(R.id.imgShareSong);
						holder.imgShareSong.setVisibility(View.GONE);

						holder.imgMoreOptions.setVisibility(View.GONE);
						// The row map sits at values index 0, where prepareList stored it.
						final HashMap<String, String> row = (HashMap<String, String>) item
								.getValues().get(0);

						// Every row starts with the filled icon, since each listed song is already
						// in the playlist.
						Picasso.with(JomMusicMemberManagementActivity.this)
								.load(image_array[0])
								.into(holder.imgAddToPlaylist);

						if (position == optionPositions)
							holder.lnrPopUpSongs.setVisibility(View.VISIBLE);

						holder.imgShareSong
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										try {
											loadNew(
													SoltadexShareActivity.class,
													SoltadexUtilities.mSmartAndroidActivity,
													false,
													"IN_SHARE_CAPTION",
													row.get("songTitle"),
													"IN_SHARE_DESCRIPTION",
													getString(R.string.domain_name),
													"IN_SHARE_SHARELINK",
													row.get("song_share_link")
													);
										} catch (Throwable e) {
											e.printStackTrace();
										}
									}
								});

						holder.imgMoreOptions
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

										// A second tap on the same row toggles its panel in place;
										// a tap on another row records that row and redraws all
										// rows so only the new one is forced open.
										if (optionPositions == position) {
											if (holder.lnrPopUpSongs
													.getVisibility() == View.VISIBLE)
												holder.lnrPopUpSongs
														.setVisibility(View.GONE);
											else
												holder.lnrPopUpSongs
														.setVisibility(View.VISIBLE);
										} else {
											optionPositions = position;
											listAdapter.notifyDataSetChanged();
										}
									}

								});

						holder.imgAddToPlaylist
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

										// The icon is swapped at once, before the server answers
										// the removal request.
										Picasso.with(
												JomMusicMemberManagementActivity.this)
												.load(image_array[1])
												.into(holder.imgAddToPlaylist);

										jomMusicDataProvider
												.removeFromFavoutitePlayList(
														"",
														"playlist",
														row.get("songId"),
														new WebCallListener() {

															@Override
															public void onProgressUpdate(
																	int progressCount) {
															}

															@Override
															public void onCallComplete(
																	int responseCode,
																	String errorMessage,
																	ArrayList<HashMap<String, String>> data1,
																	Object data2) {

																// Runs whatever responseCode comes back: it shows
																// the removed message, deletes the song from the
																// local playlist table, then removes the same
																// position from the adapter and from songsArray to
																// keep them aligned. Exceptions from the removal are
																// caught and logged.
																tongOnUI(getString(R.string.jom_music_song_removed_from_playlist));
																jomMusicDataProvider
																		.deleteSongFromPlaylist(row
																				.get("songId"));
																try {
																	listAdapterWithHolder
																			.remove(listAdapterWithHolder
																					.getItem(position));
																	songsArray.remove(position);
																} catch (Throwable e) {
																	e.printStackTrace();
																}

															}
														});

									}
								});

						holder.txtSongName.setText(row.get("songTitle"));
						holder.txtSongName.setSelected(true);

						holder.lnrSong.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Row tap: when online, records the album id, swaps the icons and
								// hands songsArray to the service the first time. Playback then
								// proceeds if online or if the album is cached offline. It selects
								// the position in the service, calls pauseSong if this song is
								// already the current track and playSong with its id otherwise,
								// sets up the notification, redraws, starts a new progress task
								// and the player animation, and reports a play to the server with
								// a callback that does nothing. Offline and uncached, it only
								// shows a not-available message.
								SoltadexApplicationConfiguration.currentAlbumType = "PLAYLIST";
								if (SoltadexUtilities.isNetworkAvailable()) {

									SoltadexApplicationConfiguration.currentAlbumId = row.get("album_id");
									holder.imgPause
											.setVisibility(View.GONE);
									holder.imgPlay
											.setVisibility(View.VISIBLE);

									if (!isNewSongListSelected) {
										isNewSongListSelected = true;
										musicSrv.setList(songsArray);
									}
								}
								try {

									if (SoltadexUtilities.isNetworkAvailable()
											|| albumIdFromDb
													.contains(row
															.get("album_id"))) {

										musicSrv.setSong(position);
										if (row.get("songId").equals(
												musicSrv.getSongIdOfCurrentTrack()))
											musicSrv.pauseSong(true,
													true,"PLAYLIST");
										else
											musicSrv.playSong(true,"PLAYLIST",
													row.get("songId"));
										musicSrv
												.setUpMusicNotification("PLAYLIST");

										currentSongPosition = position;
										listAdapter.notifyDataSetChanged();
										task = new mUpdateTimeTask();
										animationOfPlayer();
										SoltadexApplicationConfiguration.currentAlbumId = row.get("album_id");
										jomMusicDataProvider.incrementPlayDownloadCount("", "song", row.get("songId"), new WebCallListener() {
											
											@Override
											public void onProgressUpdate(
													int progressCount) {
												
											}
											
											@Override
											public void onCallComplete(int responseCode, String errorMessage,
													ArrayList<HashMap<String, String>> data, Object extraData) {
												
												
											}
										});
									} else {
											tongOnUI(getString(R.string.jom_not_available_offline));

									}

								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						});

						// Repeats the row-tap sequence so a tap on the title acts like a tap on
						// the row.
						holder.txtSongName
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										SoltadexApplicationConfiguration.currentAlbumType = "PLAYLIST";
										if (SoltadexUtilities.isNetworkAvailable()) {

											SoltadexApplicationConfiguration.currentAlbumId = row.get("album_id");
											holder.imgPause
													.setVisibility(View.GONE);
											holder.imgPlay
													.setVisibility(View.VISIBLE);

											if (!isNewSongListSelected) {
												isNewSongListSelected = true;
												musicSrv.setList(songsArray);
											}
										}
										try {

											if (SoltadexUtilities
													.isNetworkAvailable()
													|| albumIdFromDb
															.contains(row
																	.get("album_id"))) {

												musicSrv.setSong(position);
												if (row.get("songId")
														.equals(musicSrv
																.getSongIdOfCurrentTrack()))
													musicSrv.pauseSong(true,
															true,"PLAYLIST");
												else
													musicSrv.playSong(true,"PLAYLIST",
															row.get("songId"));
												musicSrv
														.setUpMusicNotification("PLAYLIST");

												currentSongPosition = position;
												listAdapter.notifyDataSetChanged();
												task = new mUpdateTimeTask();
												animationOfPlayer();
												
												SoltadexApplicationConfiguration.currentAlbumId = row.get("album_id");
												jomMusicDataProvider.incrementPlayDownloadCount("", "song", row.get("songId"), new WebCallListener() {
													
													@Override
													public void onProgressUpdate(
															int progressCount) {
														
													}
													
													@Override
													public void onCallComplete(int responseCode, String errorMessage,
															ArrayList<HashMap<String, String>> data, Object extraData) {
														
														
													}
												});
											} else {
													tongOnUI(getString(R.string.jom_not_available_offline));

											}

										} catch (Throwable e) {
											e.printStackTrace();
										}

									}
								});

						// imgPause is the icon visible on songs that are not the current track, so
						// tapping it runs the same start-playback sequence as a row tap.
						holder.imgPause.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								SoltadexApplicationConfiguration.currentAlbumType = "PLAYLIST";
								if (SoltadexUtilities.isNetworkAvailable()) {

									SoltadexApplicationConfiguration.currentAlbumId = row.get("album_id");
									holder.imgPause
											.setVisibility(View.GONE);
									holder.imgPlay
											.setVisibility(View.VISIBLE);

									if (!isNewSongListSelected) {
										isNewSongListSelected = true;
										musicSrv.setList(songsArray);
									}
								}
								try {

									if (SoltadexUtilities.isNetworkAvailable()
											|| albumIdFromDb
													.contains(row
															.get("album_id"))) {

										musicSrv.setSong(position);
										if (row.get("songId").equals(
												musicSrv.getSongIdOfCurrentTrack()))
											musicSrv.pauseSong(true,
													true,"PLAYLIST");
										else
											musicSrv.playSong(true,"PLAYLIST",
													row.get("songId"));
										musicSrv
												.setUpMusicNotification("PLAYLIST");

										currentSongPosition = position;
										listAdapter.notifyDataSetChanged();
										task = new mUpdateTimeTask();
										animationOfPlayer();
										
										SoltadexApplicationConfiguration.currentAlbumId = row.get("album_id");
										jomMusicDataProvider.incrementPlayDownloadCount("", "song", row.get("songId"), new WebCallListener() {
											
											@Override
											public void onProgressUpdate(
													int progressCount) {
												
											}
											
											@Override
											public void onCallComplete(int responseCode, String errorMessage,
													ArrayList<HashMap<String, String>> data, Object extraData) {
												
												
											}
										});
									} else {
										tongOnUI(getString(R.string.jom_not_available_offline));

									}

								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						});

						// imgPlay is shown only on the current track, and tapping it pauses the
						// service, swaps the icons back and stops the equalizer animation. Any
						// exception from stopping the animation is caught and logged.
						holder.imgPlay.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.imgPlay.setVisibility(View.GONE);
								holder.imgPause.setVisibility(View.VISIBLE);
								holder.txtNowPlaying.setVisibility(View.GONE);
								musicSrv.pauseSong(true, false,"PLAYLIST");
								try {

									equalizerAnimation
											.stop();

								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						});

						// Sets the icons from the service's current track: the current song shows
						// imgPlay and the now-playing label, all others show imgPause. If this
						// check throws, the exception is logged and the icons keep their previous
						// visibility.
						try {
							if (row.get("songId").equals(
									musicSrv.getSongIdOfCurrentTrack())) {
								holder.imgPause
										.setVisibility(View.GONE);
								holder.imgPlay
										.setVisibility(View.VISIBLE);
								holder.txtNowPlaying
										.setVisibility(View.VISIBLE);
							} else {

								holder.imgPause
										.setVisibility(View.VISIBLE);
								holder.imgPlay
										.setVisibility(View.GONE);
								holder.txtNowPlaying.setVisibility(View.GONE);
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
						
						// Alternates row backgrounds by position parity: rows 0 and 2 get the
						// normal drawable, rows 1 and 3 the other one.
						if(position % 2 == 0)
						{
							holder.rvMainLayout.setBackgroundResource(R.drawable.music_list_bg_normal);
						}
						else
						{
							holder.rvMainLayout.setBackgroundResource(R.drawable.music_list_bg_selected);
						}
						
						return v;
					}

					@Override
					public View setItemView(final int position, View v,
							SmartListItem item) {
						return null;
					}
				});

		return listAdapterWithHolder;
	}

	/**
	 * Builds the favourite album adapter for the grid. Each cell is sized from the device width,
	 * shows the album image and name, and opens the album detail screen when tapped. These rows
	 * use the key "albumId", whereas playlist rows use "album_id".
	 */
	private SmartListAdapterWithHolder getFavouriteAlbumAdapter() {
		SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(
				this, R.layout.jom_music_artist_item, albumList,
				new ItemView() {

					@Override
					public View setItemView(final int position, View v,
							SmartListItem item, final ViewHolder holder) {

						holder.frmArtist = (FrameLayout) v
								.findViewById(R.id.frmArtist);
						holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
						holder.txtArtistName = (SoltadexTextView) v
								.findViewById(R.id.txtArtistName);
						holder.frmOffline = (FrameLayout) v
								.findViewById(R.id.frmOffline);
						holder.pgrImage = (android.widget.ProgressBar) v.findViewById(R.id.pgrImage);
						final HashMap<String, String> row = (HashMap<String, String>) item
								.getValues().get(0);
						// Half the device width minus 10, so a 1080 px wide screen gives 530 px
						// per image.
						int setWidth = getDeviceWidth() / 2 - 10;
						holder.imgArtist.getLayoutParams().width = setWidth;
						
						// Image loading failures are caught so one bad URL does not stop the cell
						// from binding.
						try{
							Picasso.with(JomMusicMemberManagementActivity.this).load(row.get("albumImage"))

							.into(holder.imgArtist);
						}catch(Throwable e)
						{
							e.printStackTrace();
						}
						holder.txtArtistName.setText(row.get("albumName"));
						
						

						// Only when there is no network, albums missing from the offline cache get
						// the overlay at the same width as the image, with its progress bar
						// hidden.
						if (!SoltadexUtilities.isNetworkAvailable()) {
							if (!albumIdFromDb.contains(row.get("albumId"))) {
								holder.frmOffline.setVisibility(View.VISIBLE);
								holder.frmOffline.getLayoutParams().width = setWidth; 
								holder.pgrImage.setVisibility(View.GONE);
							} else
								holder.frmOffline.setVisibility(View.GONE);
						}

						// Records the album as current and opens the detail screen with its id,
						// name and image as extras.
						holder.frmArtist.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										try {
											SoltadexApplicationConfiguration.currentAlbumId = row.get("albumId");
											loadNew(
													JomMusicAlbumDetailActivity.class,
													JomMusicMemberManagementActivity.this,
													false,
													"IN_ALBUM_ID",
													row.get("albumId"),
													"IN_ALBUM_NAME",
													row.get("albumName"),
													"IN_ALBUM_IMAGE",
													row.get("albumImage"));
										} catch (Throwable e) {
											e.printStackTrace();
										}

									}
								});
						return v;
					}

					@Override
					public View setItemView(final int position, View v,
							SmartListItem item) {
						return null;
					}
				});

		return listAdapterWithHolder;
	}

	/**
	 * Clears albumList and wraps each album row as one item, with no duplicate check; a row that
	 * throws while being wrapped is skipped silently.
	 */
	private void prepareGrid(
			ArrayList<HashMap<String, String>> data) {
		albumList.clear();

		for (HashMap<String, String> hmData : data) {
			try {

				SmartListItem item = new SmartListItem();
				item.setItemLayout(R.layout.jom_music_artist_item);
				ArrayList<Object> obj = new ArrayList<Object>();
				obj.add(hmData);
				item.setValues(obj);
				albumList.add(item);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Clears albumList, songIdList and songsArray, then, if rows exist, empties the MyPlaylist
	 * table and rebuilds all three lists plus the table from the rows. Rows with a song id already
	 * seen are dropped, so input [A, B, A] yields two items and two SongVOs, A then B. A row that
	 * throws is logged and skipped.
	 */
	@SuppressWarnings("unchecked")
	private void prepareList(
			ArrayList<HashMap<String, String>> songRows, boolean isMyPlayList) {

		albumList.clear();
		songIdList.clear();
		songsArray.clear();
		if (songRows != null && songRows.size() > 0) {
			// The table is emptied before any insert, so the cache ends up holding only songs from
			// this response.
			new SoltadexCaching(this).deleteAllRecordsFromTable("MyPlaylist");
			for (HashMap<String, String> data : songRows) {
				try {
					SmartListItem item = new SmartListItem();
					item.setItemLayout(R.layout.jom_music_member_album_list);
					ArrayList<Object> obj = new ArrayList<Object>();

					if (songIdList != null && !songIdList
							.contains(data.get("songId"))) {
						songIdList.add(data.get("songId"));

						obj.add(data);
						item.setValues(obj);
						albumList.add(item);

						// Each SongVO carries the title, stream URI, album and download flag that
						// the music service plays from.
						SongVO song = new SongVO();
						song.setTitle(data.get("songTitle"));
		           		 song.setUri(data.get("song"));
		           		 song.setAlbumName(data.get("albumName"));
		           		song.setAlbumId(data.get("album_id"));
		           		song.setIsSongDownloadable(data.get("is_downloadable"));
		           		song.setSongId(data.get("songId"));
		           		insertSongsInDb(song);   
                 		songsArray.add(song);	

						
					}

				} catch (Throwable e) {
					e.printStackTrace();
				}

			}

		} else {
			if (isMyPlayList) {
				if (SoltadexUtilities.isNetworkAvailable() && listAdapter.getCount() == 0) {
					tongOnUI(getString(R.string.jom_music_no_song_playlist));
				}
			} else if (SoltadexUtilities.isNetworkAvailable() && listAdapter.getCount() == 0)
				tongOnUI(getString(R.string.jom_music_no_song));

			albumList.clear();
		}

	}


	/**
	 * Removes the song from the local playlist table when the flag is true, otherwise from the
	 * local favourites.
	 */
	public void deleteSong(
			String songId, boolean isMyPlaylist) {
		if (isMyPlaylist)

			jomMusicDataProvider.deleteSongFromPlaylist(songId);
		else
			jomMusicDataProvider.deleteSongFromFavourite(songId);
	}

	
	/**
	 * Writes each row into MyPlaylist under the keys title, songId, uri, albumId and albumName.
	 */
	public void addToMyPlaylist(ArrayList<HashMap<String, String>> songRows) {
		
		SoltadexCaching ic = new SoltadexCaching(this);

		

		for (HashMap<String, String> data : songRows) {

			ContentValues dataToInsert = new ContentValues();
			dataToInsert.put("title", data.get("songTitle"));
			dataToInsert.put("songId", data.get("songId"));
			dataToInsert.put("uri", data.get("song"));
			dataToInsert.put("albumId", data.get("album_id"));
			dataToInsert.put("albumName", data.get("albumName"));
			ic.insertData("MyPlaylist", dataToInsert, data.get("songId"));
		}
	}
	
	/**
	 * Unregisters the receiver added in onResume; a failure, for example when it was never
	 * registered, is caught and logged.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(trackChange);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}


	/**
	 * Writes one SongVO into MyPlaylist under the keys songTitle, songId, is_downloadable, song,
	 * album_id and albumName, the same names as in the server rows.
	 */
	public void insertSongsInDb(SongVO song)
	{
		
		SoltadexCaching ic = new SoltadexCaching(this);
		ContentValues dataToInsert = new ContentValues();
		dataToInsert.put("songTitle", song.getTitle());
		dataToInsert.put("songId", song.getSongId());
		dataToInsert.put("is_downloadable",song.getIsSongDownloadable());
		dataToInsert.put("song", song.getUri());
		dataToInsert.put("album_id",song.getAlbumId());
		dataToInsert.put("albumName", song.getAlbumName());
		
		ic.insertData("MyPlaylist",dataToInsert,song.getSongId());
			
	}


	/**
	 * When the network returns, reruns initComponents and prepareViews. This resets the sentinels,
	 * recreates the provider and lists, reloads the playlist tab and rereads offline album ids. It
	 * also advances the ad counter, so it can show an advertisement.
	 */
	@Override
	void onConnectionChange(boolean isConnectionChange) {
		
		if (SoltadexUtilities.isNetworkAvailable() ) {
			
			Log.v("ISNETWORKAVAILABEL","TRUE");
			initComponents();
			prepareViews();
			
		}
		
		else
		{
			Log.v("ISNETWORKAVAILABEL","FALSE");
		}
		
	}


	/**
	 * class used to handle notification of music service when track changed in
	 * music player.
	 * 
	 */
	class TrackChangeReceiver extends BroadcastReceiver {
		/**
		 * An IN_PAUSE extra of "1" clears the current and option positions, redraws rows and stops
		 * the equalizer. Any other value takes the service's position, redraws and seeks the
		 * player to 0. Separately, a true REMOVE_PANE extra removes the view returned by
		 * setUpMusicPane from the root layout.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			// Starts as null so a missing extra counts as not paused and takes the track-change
			// branch.
			String isPause = null;
			try {
				isPause = intent.getStringExtra("IN_PAUSE");
			} catch (Throwable e) {
				e.printStackTrace();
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
					try {
						currentSongPosition = musicSrv.getSongPosition();

						listAdapter.notifyDataSetChanged();

						MusicPlayerService.player.seekTo(0);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				try {
					if (intent.getBooleanExtra("REMOVE_PANE", false)) {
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
