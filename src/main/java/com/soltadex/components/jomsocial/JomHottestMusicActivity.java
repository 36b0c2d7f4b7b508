/*
 * Shows hottest-music albums in a grid whose cells are sized to half the device width, under three
 * tabs (signed, unsigned, producers) loaded page by page from JomMusicDataProvider. It also has
 * two searches that replace the grid: a header field that fires a type search at three characters,
 * and a genre/artist/keyword panel. Every load goes through prepareGrid, which appends rows to
 * albumList while albumIdList drops repeated album IDs; a fresh adapter is then built and the grid
 * scrolled to positionOfAlbum. currentSelectedTab records whose data is shown, with "blank"
 * marking search results, and isTabClickable locks tab switches while a tab load is in flight.
 * prepareViews and the listeners rely on the views and provider that initComponents creates.
 */
package com.soltadex.components.jomsocial;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.classes.ViewHolder;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.customviews.SoltadexEditText;
import com.soltadex.customviews.SoltadexRadioButton;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;
import com.garvelia.R;
import com.smart.framework.CustomAlertNeutral;
import com.smart.framework.ItemView;
import com.smart.framework.SmartListAdapterWithHolder;
import com.smart.framework.SmartListItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class JomHottestMusicActivity extends JomMasterActivity {

	public ArrayList<String> albumIdList;
	private JomMusicDataProvider musicDataProvider;
	private SeekBar proSeekBar;

	private RelativeLayout rvlTopBar;
	private SoltadexEditText edtSearch;
	private SoltadexTextView txtMusicHeading;
	private ImageView imgMusicSearch;
	private SmartListAdapterWithHolder gridAdapter;
	private GridView grid;

	private String menuName;

	private ArrayList<SmartListItem> albumList;

	/**
	 * Which list the grid shows: "signed", "unsigned" or "producers" for paged tabs, or "blank"
	 * after a search, which stops scroll paging and leaves setTab with no radio to check.
	 */
	private String currentSelectedTab;
	private SoltadexRadioButton txtProducers;
	private SoltadexRadioButton txtSignedArtist, txtUnSignedArtist;
	private SoltadexRadioButton txtBlank;
	SmartListAdapterWithHolder listAdapterWithHolder;

	/**
	 * Static, so one value is shared by every instance of this activity. It is cleared before each
	 * tab load and set again when the load completes, except for results tagged DATABASE, which
	 * keep tabs locked.
	 */
	public static boolean isTabClickable = false;

	/**
	 * Album IDs stored for offline play, read in prepareViews; getArtistAdapter overlays albums
	 * not in this list while the network is down.
	 */
	private ArrayList<String> albumIdFromDb;
	ArrayAdapter<String> spinnerArrayAdapterArtist;
	private Spinner spnGenre, spnArtist;
	/**
	 * Artist IDs kept index for index with spinnerArrayAdapterArtist, including an empty ID at
	 * position 0 for the "Select Artist" entry.
	 */
	private ArrayList<String> artistIdInSpiner = new ArrayList<String>();
	private SoltadexEditText edtKeyword;
	private String genreId, artistId;

	/**
	 * Grid index to scroll to after the adapter is rebuilt: 0 for a fresh load, the end of the
	 * previous page when paging.
	 */
	int positionOfAlbum;
	private SoltadexTextView txtSearch;
	View incLayout;

	@Override
	public int setLayoutId() {
		return R.layout.jom_music_hottest_music;
	}

	@Override
	public void initComponents() {

		/*
		 * Advertisement Funcationality
		 */
		if (mScreenCount > 2) {
			// A counter above 2 resets to 0 with no ad.
			mScreenCount = 0;
		} else if (mScreenCount == 2) {
			// The counter steps 0 to 1 to 2 on each pass; the pass that finds 2 shows an ad and
			// resets, so starting from 0 every third pass shows one.
			setOnLoadAdvertisement();
			mScreenCount = 0;

		} else if (mScreenCount < 2) {
			mScreenCount++;
		}

		// Starts empty; only the genre listener fills it, so the artist spinner stays unclickable
		// until a genre above position 0 is chosen.
		spinnerArrayAdapterArtist = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);

		positionOfAlbum = 0;
		// Sets menuName, which must happen before the heading text is set below.
		getIntentData();

		grid = (GridView) findViewById(R.id.grid);
		grid.setTextFilterEnabled(true);

		albumIdList = new ArrayList<String>();

		musicDataProvider = new JomMusicDataProvider(this);

		albumList = new ArrayList<SmartListItem>();

		rvlTopBar = (RelativeLayout) getHeaderView().findViewById(R.id.rvlTopBar);
		rvlTopBar.setVisibility(View.VISIBLE);

		edtSearch = (SoltadexEditText) getHeaderView().findViewById(R.id.edtSearch);
		txtMusicHeading = (SoltadexTextView) getHeaderView().findViewById(R.id.txtMusicHeading);
		imgMusicSearch = (ImageView) getHeaderView().findViewById(R.id.imgMusicSearch);

		getHeaderView().findViewById(R.id.lnrNotification).setVisibility(View.GONE);
		txtMusicHeading.setText(menuName);

		isTabClickable = false;

		incLayout = findViewById(R.id.incLayout);

		txtSearch = (SoltadexTextView) incLayout.findViewById(R.id.txtSearch);

		spnGenre = (Spinner) incLayout.findViewById(R.id.spnGenre);
		spnArtist = (Spinner) incLayout.findViewById(R.id.spnArtist);
		edtKeyword = (SoltadexEditText) incLayout.findViewById(R.id.edtKeyword);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		// Genre names are added in list order so a spinner position maps back to the same index of
		// getGenreList in the genre listener; with no genres the spinner gets no adapter.
		if (SoltadexApplicationConfiguration.getGenreList() != null && SoltadexApplicationConfiguration.getGenreList().size() > 0) {
			for (HashMap<String, String> hashMap : SoltadexApplicationConfiguration.getGenreList()) {
				spinnerArrayAdapter.add(hashMap.get("name"));
			}
			spnGenre.setAdapter(spinnerArrayAdapter);
		}

		if (spinnerArrayAdapterArtist.getCount() <= 0) {
			spnArtist.setClickable(false);
		}

		txtProducers = (SoltadexRadioButton) findViewById(R.id.txtProducers);
		txtSignedArtist = (SoltadexRadioButton) findViewById(R.id.txtSignedArtist);
		txtUnSignedArtist = (SoltadexRadioButton) findViewById(R.id.txtUnSignedArtist);

		txtBlank = (SoltadexRadioButton) findViewById(R.id.txtBlank);

		// The first load in prepareViews fetches the signed tab, so the state starts out matching
		// it.
		currentSelectedTab = "signed";
	}

	private void getIntentData() {
		try {
			// The heading is a fixed string; nothing is read from the launching intent.
			menuName = "Hottest Music";

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void prepareViews() {
		isTabClickable = false;

		SoltadexCaching soltadexCaching = new SoltadexCaching(this);
		// Offline album IDs are loaded before the first grid build, because the item view reads
		// albumIdFromDb when the network is down.
		albumIdFromDb = soltadexCaching.getDataFromCacheForOfflineAlbum("OfflineSongs", "Select album_id from OfflineSongs");

		// Shows the loading dialog and fetches the first page of the signed tab.
		getAllAlbums(true, "signed");
		Log.v("@#@#", " From prepare view JomHottestMusic");
	}

	@Override
	public void setActionListeners() {

		txtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the panel search, then checks txtBlank so the radio selection matches the
				// "blank" state the search callback sets.
				searchCriteria();
				txtBlank.setChecked(true);
			}
		});

		imgMusicSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtMusicHeading.setVisibility(View.GONE);
				edtSearch.setVisibility(View.VISIBLE);
			}
		});
		// Returning false lets the editor still do its default Done handling after the search
		// starts.
		edtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hideSoftKeyboard();
					searchCriteria();
				}
				return false;
			}
		});
		// Toggles the header search field: when open it closes it and restores the heading;
		// otherwise it opens it, focuses it and raises the keyboard.
		imgMusicSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done hides the field and returns true so the event counts as handled.
				if(actionId == EditorInfo.IME_ACTION_DONE) {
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
				Log.v("@#@#", " onTextChanged");
				if (edtSearch != null) {
					String searchText = edtSearch.getText().toString();

					// A search leaves the state as "blank", and other text keeps it. Clearing the
					// field maps it back to "signed", so the reload below gets a real tab.
					if (currentSelectedTab.equals("blank") && searchText.trim().length() == 0) {
						currentSelectedTab = "signed";
					}
					// The type search fires when the trimmed text is exactly three characters,
					// e.g. "roc"; the field is then hidden and the state set to "blank" so
					// scrolling does not page a tab into the results.
					if (searchText.trim().length() == 3) {
						searchAccordingToType(searchText);
						txtMusicHeading.setVisibility(View.VISIBLE);
						edtSearch.setVisibility(View.GONE);
						currentSelectedTab = "blank";
						hideSoftKeyboard();
					} else if (searchText.trim().length() == 0) {
						// Empty text restarts the current tab from page 1 with both lists cleared,
						// so the dedupe list does not reject the reloaded albums.
						musicDataProvider.setPageNo(1);
						positionOfAlbum = 0;
						albumList.clear();
						albumIdList.clear();
						getAllAlbums(true, currentSelectedTab);
					}

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.v("@#@#", " onBeforeTextChanged");
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.v("@#@#", " onafterTextChanged");
			}
		});

		txtProducers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				/*
				 * Advertisement Functionality
				 */
				if (mScreenCount > 2) {
					mScreenCount = 0;
				} else if (mScreenCount == 2) {
					setOnLoadAdvertisement();
					mScreenCount = 0;

				} else if (mScreenCount < 2) {
					mScreenCount++;

				}

				// While a load is running the click is refused: a wait toast is shown and setTab
				// re-checks the radio of the tab whose data is shown.
				if (isTabClickable) {
					// Clicking the tab already shown does nothing.
					if (!currentSelectedTab.equals("producers")) {
						if (albumList != null && albumList.size() > 0)
							albumList.clear();
						musicDataProvider.restorePagingSettings();
						currentSelectedTab = "producers";
						// A new albumIdList lets albums seen on the previous tab appear again;
						// isTabClickable stays false until this load's callback runs.
						albumIdList = new ArrayList<String>();
						isTabClickable = false;
						musicDataProvider.setPageNo(1);
						positionOfAlbum = 0;
						getAllAlbums(true, "producers");
					}
				} else {
					tong(getString(R.string.jom_please_wait));
					setTab();
				}
			}
		});

		txtSignedArtist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				/*
				 * Advertisement Functionality
				 */
				if (mScreenCount > 2) {
					mScreenCount = 0;
				} else if (mScreenCount == 2) {
					setOnLoadAdvertisement();
					mScreenCount = 0;

				} else if (mScreenCount < 2) {
					mScreenCount++;

				}

				if (isTabClickable) {
					// Same reset as the producers tab: cleared list, fresh ID list, page 1, locked
					// tabs, then a load with the dialog.
					if (!currentSelectedTab.equals("signed")) {
						currentSelectedTab = "signed";
						if (albumList != null && albumList.size() > 0)
							albumList.clear();
						albumIdList = new ArrayList<String>();
						musicDataProvider.setPageNo(1);
						musicDataProvider.restorePagingSettings();
						positionOfAlbum = 0;
						isTabClickable = false;
						getAllAlbums(true, "signed");
					}
				} else {
					tong(getString(R.string.jom_please_wait));
					setTab();
				}
			}
		});

		txtUnSignedArtist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				/*
				 * Advertisement Functionality
				 */
				if (mScreenCount > 2) {
					mScreenCount = 0;
				} else if (mScreenCount == 2) {
					setOnLoadAdvertisement();
					mScreenCount = 0;

				} else if (mScreenCount < 2) {
					mScreenCount++;

				}

				if (isTabClickable) {
					// Same reset as the other tabs before loading the unsigned list.
					if (!currentSelectedTab.equals("unsigned")) {
						currentSelectedTab = "unsigned";
						if (albumList != null && albumList.size() > 0)
							albumList.clear();
						albumIdList = new ArrayList<String>();
						musicDataProvider.restorePagingSettings();

						isTabClickable = false;
						musicDataProvider.setPageNo(1);
						positionOfAlbum = 0;
						getAllAlbums(true, "unsigned");
					}
				} else {
					tong(getString(R.string.jom_please_wait));
					setTab();
				}
			}
		});

		spnGenre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
				// Position 0 sets genreId to empty; any other position reads the id at the same
				// index of getGenreList, since the adapter was filled in that order.
				if (pos > 0) {
					genreId = SoltadexApplicationConfiguration.getGenreList().get(pos).get("id");
					int artistListSize = artistDetails.size();
					spinnerArrayAdapterArtist.clear();
					artistIdInSpiner.clear();
					// Position 0 of the artist spinner is a placeholder with an empty ID, keeping
					// artistIdInSpiner index for index with the adapter.
					spinnerArrayAdapterArtist.add("Select Artist");
					artistIdInSpiner.add("");
					for (int index = 0; index < artistListSize; index++) {
						// Only artists whose genre ID equals the chosen genreId are listed.
						if (genreId.equals(artistDetails.get(index).getGenreID())) {
							Log.v("@@@ Artist ", " Details @@@");
							Log.v("$$$ GenreID ", artistDetails.get(index).getGenreID() + " $$$");
							spinnerArrayAdapterArtist.add(artistDetails.get(index).getName());
							artistIdInSpiner.add(artistDetails.get(index).getId());
						}
					}

					spnArtist.setAdapter(spinnerArrayAdapterArtist);
					// The artist spinner becomes clickable only here, once a genre has filled its
					// list.
					spnArtist.setClickable(true);
				} else {
					genreId = "";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		spnArtist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id) {
				parent.getItemAtPosition(pos).toString();
				// Reads the ID at the same position as the chosen name; the placeholder at
				// position 0 gives an empty artistId.
				if (pos > 0) {
					artistId = artistIdInSpiner.get(pos);
				} else {
					artistId = "";
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		grid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				Log.v("@#@#333", " Bro i m in");
				// load the next page once the end of the grid is reached; search results ("blank")
				// have no tab pages
				if ((firstVisibleItem + visibleItemCount >= totalItemCount) && (totalItemCount > 1) && !currentSelectedTab.equals("blank") && !musicDataProvider.isCalling() && musicDataProvider.hasNextPage()) {
					// Example: first 6, visible 6, total 12 loads the next page without a dialog,
					// stores 12 for the callback's scroll restore and selects item 8 now, 4 back
					// from the end; when the sum is 4 or less it selects the sum itself.
					positionOfAlbum = firstVisibleItem + visibleItemCount;
					getAllAlbums(false, currentSelectedTab);
					if (firstVisibleItem + visibleItemCount > 4) {
						grid.setSelection(firstVisibleItem + visibleItemCount - 4);
					} else {
						grid.setSelection(firstVisibleItem + visibleItemCount);
					}
				}

			}
		});
	}

	/**
	 * When clearData is true, the visible list is cleared first. Paging callers pass false, so each new
	 * page is appended to the albums already shown. Null or empty data adds nothing.
	 */
	private void prepareGrid(ArrayList<HashMap<String, String>> data, boolean clearData) {

		if (clearData) {
			albumList.clear();
		}

		if (data != null && data.size() > 0) {
			for (HashMap<String, String> hmData : data) {
				// Each row is wrapped in its own try, so a row that throws is skipped and the rest
				// still load.
				try {
					SmartListItem item = new SmartListItem();

					item.setItemLayout(R.layout.jom_music_hottest_music_items);
					ArrayList<Object> obj = new ArrayList<Object>();
					// albumId serves as the dedupe key across pages. An album that is already
					// listed, or one whose ID is still in albumIdList from an earlier tab, is
					// skipped. That is why every tab switch or fresh query replaces or clears
					// albumIdList first.
					if (!albumIdList.contains(hmData.get("albumId"))) {
						albumIdList.add(hmData.get("albumId"));
						// The row map is the item's only value; both item views read it back with
						// getValues().get(0).
						obj.add(hmData);
						item.setValues(obj);
						albumList.add(item);
					}

				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Requests one page of artistType albums and appends it to the grid. isProgressShow decides
	 * whether a loading dialog opens, and proSeekBar is updated only then, since paging calls open
	 * no dialog of their own.
	 */
	public void getAllAlbums(final boolean isProgressShow, final String artistType) {
		if (isProgressShow) {
			proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
		}
		musicDataProvider.getHottestMusic(this, artistType, new WebCallListener() {
					@Override
					public void onProgressUpdate(int progressCount) {
						if (isProgressShow)
							proSeekBar.setProgress(progressCount);
					}

					@Override
					public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> responseData, Object extra) {
						try {
							if (responseCode == 200) {

								if (responseData != null && responseData.size() > 0) {
									// A new adapter is built on every page because prepareGrid
									// changed albumList, and the grid is scrolled back to
									// positionOfAlbum.
									prepareGrid(responseData, false);
									gridAdapter = getArtistAdapter();
									grid.setAdapter(gridAdapter);
									grid.setSelection(positionOfAlbum);
									// Results tagged DATABASE keep tab switching locked; any other
									// source unlocks it.
									if (extra != null && extra.equals("DATABASE"))
										isTabClickable = false;
									else
										isTabClickable = true;
								} else {
									// An empty page still unlocks the tabs.
									isTabClickable = true;
								}

							} else {
								isTabClickable = true;
								// No dialog for a 204 when the current artist adapter already has
								// items, e.g. at the end of paging; other failures show the code's
								// message.
								if (!(listAdapterWithHolder != null && listAdapterWithHolder.getCount() > 0 && responseCode == 204))
									responseErrorMessageHandler(responseCode, false);
							}
						} catch (Throwable e) {
							e.printStackTrace();
							// On an exception the rows are merged and the grid rebuilt again, and
							// the tab lock follows the same DATABASE rule.
							prepareGrid(responseData, false);
							gridAdapter = getArtistAdapter();
							grid.setAdapter(gridAdapter);
							grid.setSelection(positionOfAlbum);
							if (extra != null && extra.equals("DATABASE"))
								isTabClickable = false;
							else
								isTabClickable = true;
						}
					}
				}

		);

	}

	@SuppressWarnings("deprecation")
	private SmartListAdapterWithHolder getArtistAdapter() {

		// Kept in the field listAdapterWithHolder, which getAllAlbums checks for items before
		// showing a 204 error.
		listAdapterWithHolder = new SmartListAdapterWithHolder(this, R.layout.jom_music_hottest_music_items, albumList, new ItemView() {

			@Override
			public View setItemView(int index, View v, SmartListItem item, final ViewHolder holder) {
				holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
				holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
				holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);
				holder.pgrImage = (ProgressBar) v.findViewById(R.id.pgrImage);
				holder.frmOffline = (FrameLayout) v.findViewById(R.id.frmOffline);
				// Each item holds its album map as its first value, set in prepareGrid.
				final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);

				// Image width is half the device width less 10; for example, 1080 gives 530.
				int setWidth = (getDeviceWidth() / 2) - 2 * 5;
				holder.imgArtist.getLayoutParams().width = setWidth;
				try {
					Picasso.with(JomHottestMusicActivity.this).load(row.get("albumImage")).into(holder.imgArtist);

				} catch (Throwable e) {
					e.printStackTrace();
				}

				holder.txtArtistName.setText(row.get("albumName"));

				// Offline, albums whose ID is not among the cached offline IDs get the overlay at
				// image width and their progress bar hidden, while cached albums have the overlay
				// hidden. Online, the overlay's visibility is not changed here.
				if (!SoltadexUtilities.isNetworkAvailable()) {
					if (!albumIdFromDb.contains(row.get("albumId"))) {
						holder.frmOffline.setVisibility(View.VISIBLE);
						holder.frmOffline.getLayoutParams().width = setWidth;
						holder.pgrImage.setVisibility(View.GONE);
					} else {
						holder.frmOffline.setVisibility(View.GONE);
					}
				}
				// Opens the album detail screen with the album's ID, name and image as extras.
				holder.frmArtist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							loadNew(JomMusicAlbumDetailActivity.class, JomHottestMusicActivity.this, false, "IN_ALBUM_ID", row.get("albumId"),
									"IN_ALBUM_NAME", row.get("albumName"), "IN_ALBUM_IMAGE",
									row.get("albumImage"));
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});

				return v;
			}

			@Override
			public View setItemView(int position, View v, SmartListItem item) {
				return null;
			}
		});
		return listAdapterWithHolder;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {

	}

	/**
	 * Shows the error in an OK dialog titled with this screen's name; the OK action does nothing
	 * further.
	 */
	private void responseErrorMessageHandler(int respCode, final boolean appExit) {
		// The message comes from the string resource named "code" plus the response code. For
		// example, 204 looks up code204. A code with no such resource reads as code500.
		SoltadexUtilities.getCustomOkDialog(getString(R.string.jom_music_hottest_music), SoltadexUtilities.getCodeMessage(this, respCode), getString(R.string.ok),
				R.layout.soltadex_ok_dialog, new CustomAlertNeutral() {
					@Override
					public void NeutralMethod() {
					}
				});
	}

	/**
	 * Runs the panel search with the chosen genreId, artistId and trimmed keyword, and replaces
	 * the grid with the results.
	 */
	public void searchCriteria() {
		try {
			proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		musicDataProvider.submitSearch(genreId, artistId, edtKeyword.getText().toString().trim(), new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {

				proSeekBar.setProgress(progressCount);
			}

			@Override
			public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> responseData, Object extra) {
				// albumList is cleared first, whatever the result.
				albumList.clear();
				try {

					// "blank" stops onScroll from paging a tab into the search results.
					currentSelectedTab = "blank";

					if (responseCode == 200) {
						if (responseData != null && responseData.size() > 0) {
							// A fresh ID list keeps albums from the previous tab from being
							// filtered out of the results.
							albumIdList = new ArrayList<String>();
							positionOfAlbum = 0;

							try {
								prepareGrid(responseData, false);
							} catch (Throwable e) {
								e.printStackTrace();
							}

							gridAdapter = getAlbumAdapter();
							grid.setAdapter(gridAdapter);
							grid.setSelection(positionOfAlbum);
						}
					} else {
						// Any non-200 code shows an empty grid built with the featured item
						// layout.
						albumList.clear();
						prepareGrid(null, true);
						gridAdapter = getAlbumAdapter();
						grid.setAdapter(gridAdapter);

					}

				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private SmartListAdapterWithHolder getAlbumAdapter() {

		// A local variable, so the field listAdapterWithHolder keeps pointing at the last artist
		// adapter. Cells use the featured layout and have no offline overlay.
		SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(this, R.layout.jom_music_featured_items, albumList, new ItemView() {

			@Override
			public View setItemView(int index, View v, SmartListItem item, final ViewHolder holder) {
				holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
				holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
				holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);

				final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);

				int setWidth = (getDeviceWidth() / 2) - 2 * 5;
				holder.imgArtist.getLayoutParams().width = setWidth;
				try {
					Picasso.with(JomHottestMusicActivity.this).load(row.get("albumImage")).into(holder.imgArtist);

				} catch (Throwable e) {
					e.printStackTrace();
				}

				holder.txtArtistName.setText(row.get("albumName"));

				holder.frmArtist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							loadNew(JomMusicAlbumDetailActivity.class, JomHottestMusicActivity.this, false, "IN_ALBUM_ID", row.get("albumId"),
									"IN_ALBUM_NAME", row.get("albumName"), "IN_ALBUM_IMAGE",
									row.get("albumImage"));
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
				return v;
			}

			@Override
			public View setItemView(int position, View v, SmartListItem item) {
				return null;
			}
		});
		return listAdapterWithHolder;
	}

	/**
	 * Sends the header-field text as a "hotMusic" type search; progress updates are ignored and
	 * the dialog is set to 100 when the reply arrives.
	 */
	public void searchAccordingToType(String typedText) {
		try {
			proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
			getSearchResultAccordingToType("hotMusic", typedText, "", new WebCallListener() {

				@Override
				public void onProgressUpdate(int progressCount) {
				}

				@Override
				public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> responseData, Object extra) {
					proSeekBar.setProgress(100);

					// The grid is rebuilt from data. responseData and extra are only logged. The
					// old IDs are cleared and the list is reset (clearData true), so the grid shows
					// only the typed search results.
					if (data != null && data.size() > 0) {
						albumIdList.clear();
						Log.v("@#@#", " WS Data1: " + responseData);
						Log.v("@#@#", " WS Data2: " + extra);
						Log.v("@#@#", " WS Data: " + data);
						prepareGrid(data, true);
						// Type results use the artist adapter, so they get the offline overlay
						// like tab pages do.
						gridAdapter = getArtistAdapter();
						grid.setAdapter(gridAdapter);
					} else {
						// With no data the grid keeps what it showed before.
						Log.v("@#@#else", " WS Data1: " + responseData);
						Log.v("@#@#else", " WS Data2: " + extra);
						Log.v("@#@#else", " WS Data: " + data);
					}
				}

			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-checks the radio of the tab whose data is shown, undoing a refused click; for "blank" no
	 * radio is checked here.
	 */
	public void setTab() {
		if (currentSelectedTab.equals("producers"))
			txtProducers.setChecked(true);
		else if (currentSelectedTab.equals("unsigned"))
			txtUnSignedArtist.setChecked(true);
		else if (currentSelectedTab.equals("signed"))
			txtSignedArtist.setChecked(true);
	}

	@Override
	void onConnectionChange(boolean connection) {
		// On reconnect the screen rebuilds. initComponents re-finds views, creates new lists and a
		// new provider, resets the tab to signed and advances the ad counter; prepareViews then
		// rereads the offline IDs and reloads the signed tab. Losing the connection only logs.
		if (SoltadexUtilities.isNetworkAvailable()) {
			Log.v("ISNETWORKAVAILABEL", "TRUE");
			initComponents();
			prepareViews();
		} else {
			Log.v("ISNETWORKAVAILABEL", "FALSE");
		}
	}
}
