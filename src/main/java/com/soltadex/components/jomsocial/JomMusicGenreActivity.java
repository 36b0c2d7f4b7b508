/*
 * Shows a grid of music albums filtered by genre, with a row of genre tabs, an advanced search
 * panel and a header search box. initComponents wires the header and panel views, fills the genre
 * spinner and advances a screen counter that shows an advertisement on every third call when it
 * starts at 0. prepareViews builds one radio tab per genre row after the first and loads the first
 * tab's albums. getGenre asks JomMusicDataProvider for a page, prepareGrid appends rows to
 * albumList while skipping album ids already in albumIdList, and a new adapter is then set on the
 * grid. The scroll listener requests further pages, and the spinner search and the header search
 * replace the list. isTabClickable stays false while a genre load is pending so that tab clicks
 * are refused.
 */
package com.soltadex.components.jomsocial;

import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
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
import android.widget.RadioGroup;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class JomMusicGenreActivity extends JomMasterActivity {
	private GridView grid;
	private ArrayList<SmartListItem> albumList;
	private RelativeLayout rvlTopBar;
	private SoltadexEditText edtSearch;
	private ImageView imgMusicSearch;
	private SoltadexTextView txtMusicHeading;
	private String menuName;
	/**
	 * Album ids already placed in albumList, which prepareGrid checks to skip duplicates across
	 * pages; it is replaced or cleared whenever a list starts over.
	 */
	public ArrayList<String> albumIdList;
	private JomMusicDataProvider musicDataProvider;
	/**
	 * Static; getGenre sets it false, and a network response sets it true again, while a response
	 * whose isFromDb equals "DATABASE" leaves it false.
	 */
	public static boolean isTabClickable;
	/**
	 * Static tag id of the checked genre tab; it is set to "100000" in initComponents until
	 * prepareViews or a tab click replaces it, and it is the genre used for paging and the header
	 * search.
	 */
	private static String selectedGenre;
	View incLayout;
	private SoltadexTextView txtSearch;
	/**
	 * Grid position restored after each page is bound; the scroll listener sets it to the index
	 * just past the last visible item.
	 */
	int positionOfAlbum;
	SmartListAdapterWithHolder listAdapterWithHolder;
	private Spinner spnGenre, spnArtist;
	private SoltadexEditText edtKeyword;
	/**
	 * Genre id sent by searchCriteria; the spinner sets it to "" for its first entry, and
	 * prepareViews also sets it to the first tab's id.
	 */
	private String genreId;
	private String artistId;
	private RadioGroup rgGenre;
	private SeekBar proSeekBar;
	ArrayAdapter<String> spinnerArrayAdapterArtist;
	/**
	 * Kept parallel to spinnerArrayAdapterArtist, so the id at index p belongs to the artist shown
	 * at spinner position p.
	 */
	private ArrayList<String> artistIdInSpiner = new ArrayList<String>();
	SoltadexRadioButton radioButton = null;
	private SmartListAdapterWithHolder gridAdapter;
	/**
	 * Album ids read from the offline cache; getArtistAdapter uses them to decide which albums get
	 * the offline overlay when no network is available.
	 */
	private ArrayList<String> albumIdFromDb;

	@Override
	public int setLayoutId() {
		return R.layout.jom_music_genres;
	}
	@Override
	public void initComponents() {
	    // Counter cycle: 0 becomes 1, 1 becomes 2, and at 2 the advertisement is shown and the
	    // counter returns to 0; a value above 2 is reset to 0 without an advertisement.
	    if (mScreenCount > 2) {
                mScreenCount = 0;
            } else if (mScreenCount == 2) {
                setOnLoadAdvertisement();
                mScreenCount = 0;
            } else if (mScreenCount < 2) {
                mScreenCount++;
            }
		// Tabs stay locked until the first genre response arrives.
		isTabClickable = false;
		positionOfAlbum = 0;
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
		rgGenre = (RadioGroup) findViewById(R.id.rgGenre);
		
		txtMusicHeading.setText(menuName);
		selectedGenre="100000";
		
		incLayout = findViewById(R.id.incLayout);
		txtSearch = (SoltadexTextView) incLayout.findViewById(R.id.txtSearch);
		spnGenre = (Spinner) incLayout.findViewById(R.id.spnGenre);
		spnArtist = (Spinner) incLayout.findViewById(R.id.spnArtist);
		edtKeyword = (SoltadexEditText) incLayout.findViewById(R.id.edtKeyword);
		
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
		// The spinner is filled in the order of getGenreList, so the spinner position p in the
		// selection listener maps to row p of that list; with a null or empty list the spinner
		// gets no adapter.
		if (SoltadexApplicationConfiguration.getGenreList() != null
				&& SoltadexApplicationConfiguration.getGenreList().size() > 0) {
			for (HashMap<String, String> tmp : SoltadexApplicationConfiguration
					.getGenreList()) {
				spinnerArrayAdapter.add(tmp.get("name"));
			}
			spnGenre.setAdapter(spinnerArrayAdapter);
		}
		// Artist spinner
		spinnerArrayAdapterArtist = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		// The adapter was just created empty, so its count is 0 here and the artist spinner stays
		// unclickable until a genre is picked in spnGenre.
		if (spinnerArrayAdapterArtist.getCount() <= 0)
			spnArtist.setClickable(false);
	}
	/**
	 * Sets the fixed heading text that initComponents writes into txtMusicHeading.
	 */
	private void getIntentData() {
		try {
			menuName = "Genres";
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void prepareViews() {
		// Reads the album ids stored in the OfflineSongs cache for the offline overlay in
		// getArtistAdapter.
		albumIdFromDb = new SoltadexCaching(this).getDataFromCacheForOfflineAlbum("OfflineSongs", "Select album_id from OfflineSongs");
		
		int count = 0;
		// If the genre list is still null when the loop below runs, its NullPointerException is
		// caught by the Throwable handler and no tabs are built.
		if(SoltadexApplicationConfiguration.getGenreList()== null || SoltadexApplicationConfiguration.getGenreList().size() <= 0)
		getGenre();
		
		try {
			// A reconnect runs this again, so the buttons of the earlier run are removed first.
			rgGenre.removeAllViews();
			for (HashMap<String, String> row : SoltadexApplicationConfiguration
					.getGenreList()) {

				// Row 0 gets no tab; buttons start at the second row and take their row index as
				// view id, so rows A, B, C give B with id 1 and C with id 2.
				if (count > 0) {
					RadioGroup.LayoutParams paramsR = new RadioGroup.LayoutParams(
							RadioGroup.LayoutParams.WRAP_CONTENT,
							RadioGroup.LayoutParams.WRAP_CONTENT, 1);
					paramsR.setMargins(convertSizeToDeviceDependent(10),
							convertSizeToDeviceDependent(0),
							convertSizeToDeviceDependent(1),
							convertSizeToDeviceDependent(0));
					radioButton = new SoltadexRadioButton(this);
					radioButton
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.jom_music_radio_selector_background));
					radioButton.setButtonDrawable(new StateListDrawable());
					radioButton.setPadding(convertSizeToDeviceDependent(3),
							convertSizeToDeviceDependent(3),
							convertSizeToDeviceDependent(3),
							convertSizeToDeviceDependent(3));
					// Tablets size the text in sp from a base of 16, while phones use dip from a
					// base of 7, both scaled by convertSizeToDeviceDependent.
					if (SoltadexUtilities.isTablet(this)) {
						radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,
								convertSizeToDeviceDependent(16));
					} else {
						radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
								convertSizeToDeviceDependent(7));
					}
					radioButton.setButtonDrawable(null);

					radioButton.setText(" " + row.get("name") + " ");
					// The tag holds the genre id; the click handler reads it, and the locked
					// branch finds the tab to re-check with findViewWithTag(selectedGenre).
					radioButton.setTag(row.get("id"));
					radioButton.setId(count);

					// The first tab is handled here. performClick runs before its click listener
					// is attached, so it only marks the button checked, which RadioGroup records
					// when the button is added; the first page load is started directly.
					if (count == 1) {
						genreId=row.get("id");
						radioButton.performClick();
						
						// Paging and the id list are reset before the load so that the first page
						// starts from scratch and none of its albums are skipped.
						albumIdList = new ArrayList<String>();
						musicDataProvider.restorePagingSettings();
						selectedGenre = genreId;
						getGenre(true,genreId);
					}
					rgGenre.addView(radioButton, paramsR);
					radioButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each tab click advances the same advertisement counter as
							// initComponents.
							if (mScreenCount > 2) {
	                        	mScreenCount = 0;
		                    } else if (mScreenCount == 2) {
		                        setOnLoadAdvertisement();
		                        mScreenCount = 0;
		                    } else if (mScreenCount < 2) {
		                        mScreenCount++;
		                    }
							
							
							((RadioGroup) v.getParent()).clearCheck();
							((RadioGroup) v.getParent()).check(v.getId());
							// This local shadows the genreId field, so a tab click does not change
							// the genre used by searchCriteria.
							String genreId = v.getTag().toString();
							// While a load is pending the click is refused: a wait message is
							// shown and the check moves back to the tab whose tag equals
							// selectedGenre.
							if (isTabClickable) {
								// Clicking the tab that is already selected starts no load.
								if (!selectedGenre.equals(genreId)) {
									if (albumList!=null && albumList.size()>0)
									albumList.clear();
									// Switching genres clears the list and ids and restores paging
									// before loading with a progress dialog, so pages of the old
									// genre are not mixed in.
									selectedGenre = genreId;
									albumIdList = new ArrayList<String>();
									musicDataProvider.restorePagingSettings();
									getGenre(true,genreId);
								}
							} else {
								tong(getString(R.string.jom_please_wait));
								((RadioGroup) v.getParent()).clearCheck();
								((RadioGroup) v.getParent()).check(((RadioGroup) v.getParent())
										.findViewWithTag(selectedGenre).getId());
							}
						}
					});
				}
				count++;
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	@Override
	public void setActionListeners() {
		// Runs the spinner and keyword search over the current genreId, artistId and keyword.
		txtSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchCriteria();
			}
		});

		spnGenre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position 0 is the first genre row, which is never a tab; other positions rebuild
				// the artist spinner from the artistDetails entries whose getGenreID equals the
				// chosen id.
				if (position > 0) {
					genreId = SoltadexApplicationConfiguration.getGenreList()
							.get(position).get("id");
					int total = artistDetails.size();
					spinnerArrayAdapterArtist.clear();
					artistIdInSpiner.clear();
					// Index 0 pairs the placeholder with "". For example, with artists X and Z in
					// genre 5 and Y in genre 7, picking genre 5 gives items Select Artist, X, Z
					// and ids "", X's id, Z's id.
					spinnerArrayAdapterArtist.add("Select Artist");
					artistIdInSpiner.add("");
					for (int t = 0; t < total; t++) {
						if (genreId.equals(artistDetails.get(t).getGenreID())) {
							Log.v("@@@ Artist ", " Details @@@");
							Log.v("$$$ GenreID ",
									artistDetails.get(t).getGenreID() + " $$$");
							spinnerArrayAdapterArtist.add(artistDetails.get(t)
									.getName());
							artistIdInSpiner.add(artistDetails.get(t).getId());
						}
					}
					spnArtist.setAdapter(spinnerArrayAdapterArtist);
					spnArtist.setClickable(true);
				} else {
					// The artist spinner keeps whatever it held for the previous genre.
					genreId = "";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		spnArtist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				String item = parent.getItemAtPosition(position).toString();
				Log.v("From SPinner@@", " value = " + item);
				// The placeholder at position 0 sends an empty artist id to the search.
				if (position > 0) {
					artistId = artistIdInSpiner.get(position);
				} else
					artistId = "";
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		
		
		// The Done key runs the same search as txtSearch; returning false lets the editor's
		// default action handling continue.
		edtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) 
				{
					hideSoftKeyboard();
					searchCriteria();
				}
				return false;
			}
	 });
		
		// Toggles the header between the heading and the search box, and moves the keyboard with
		// the box.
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
		
		
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only two trimmed lengths act: exactly 3 characters runs the header search and
				// closes the box, and 0 reloads the selected genre. For example, "ab " trims to 2
				// and does nothing, while "abc" searches.
				if (edtSearch != null) {
					String searchValue = edtSearch.getText().toString();
					if (searchValue.trim().length() == 3) {
						searchAccordingToType(searchValue);
						txtMusicHeading.setVisibility(View.VISIBLE);
						edtSearch.setVisibility(View.GONE);
						hideSoftKeyboard();
					} else if (searchValue.trim().length() == 0) {
						// The page number is reset and both lists are cleared so that the reload
						// starts at page 1 and prepareGrid skips no albums.
						musicDataProvider.setPageNo(1);
						albumList.clear();
						albumIdList.clear();
						getGenre(true,selectedGenre);
					}
				}
			}
		});
		
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Done only closes the box and consumes the action; it starts no search.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					edtSearch.setVisibility(View.GONE);
					txtMusicHeading.setVisibility(View.VISIBLE);
					hideSoftKeyboard();
					return true;
				}
				return false;
			}
		});
		
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The next page is requested only when the last item is visible, the grid holds
				// more than one item, no call is in flight and the provider reports another page.
				// It is only requested while the search box is hidden, not while the user types.
				if (((firstVisibleItem + visibleItemCount) >= totalItemCount)
						&& totalItemCount > 1
						&& !musicDataProvider.isCalling()
						&& musicDataProvider.hasNextPage()) {
					if (edtSearch.getVisibility() != View.VISIBLE) {
						// Example: with first visible item 6 and 4 visible, the next page restores
						// position 10 and the grid is moved to 6; with first 0 and 3 visible it is
						// moved to 3.
						positionOfAlbum = firstVisibleItem
								+ visibleItemCount;
						// Later pages load without a progress dialog, which onProgressUpdate also
						// respects.
						getGenre(false,selectedGenre);
						if (firstVisibleItem + visibleItemCount > 4)
							grid.setSelection((firstVisibleItem
									+ visibleItemCount) - 4);
						else
							grid.setSelection(firstVisibleItem
									+ visibleItemCount);
					}
				}

			}
		});
		
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		
	}
	/**
	 * isFirstTime clears only albumList, so callers must reset albumIdList themselves. Each row
	 * becomes an item whose single value is the row map, which the adapters read back with
	 * getValues().get(0). A null or empty feedItems adds nothing, and an exception on one row
	 * skips that row only.
	 */
	private void prepareGrid(ArrayList<HashMap<String, String>> feedItems,
			boolean isFirstTime) {
		if (isFirstTime)
			albumList.clear();
		if (feedItems != null && feedItems.size() > 0) {
			for (HashMap<String, String> row : feedItems) {
				try {
					SmartListItem smartListItem = new SmartListItem();
					smartListItem.setItemLayout(R.layout.jom_music_genres_list);
					ArrayList<Object> values = new ArrayList<Object>();
					// Items are de-duplicated by albumId across pages. albumIdList must be reset
					// whenever the list starts over, or valid albums would be skipped.
					if (!albumIdList.contains(row.get("albumId"))) {
						albumIdList.add(row.get("albumId"));
						values.add(row);
						smartListItem.setValues(values);
						albumList.add(smartListItem);
					}

				} catch (Exception e) {
				}
			}
		}
	}
	/**
	 * Locks the tabs, then appends the provider's next page for genreId. A 200 response with rows
	 * appends them, since prepareGrid is called with isFirstTime false, and rebinds the grid. A
	 * 200 response with no rows only unlocks the tabs. Any other code unlocks them and shows the
	 * error dialog.
	 */
	public void getGenre(final boolean isProgressShow,String genreId) {
		isTabClickable = false;
		if(isProgressShow)
		proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
		musicDataProvider.getGenre(this, genreId, new WebCallListener() {
			
			@Override
			public void onProgressUpdate(int progressCount){
				if(isProgressShow)
				proSeekBar.setProgress(progressCount);
			}
			
			@Override
			public void onCallComplete(int responseCode,
					String errorMessage, ArrayList<HashMap<String, String>> data,Object isFromDb) {
				try {
					if (responseCode == 200) {
						if(data!=null && data.size()>0){
							 {
								try {
									prepareGrid(data, false);
								} catch (Throwable e1) {
									e1.printStackTrace();
								}
								if(isFromDb!=null && isFromDb.equals("DATABASE"))
									isTabClickable=false;
								else
									isTabClickable=true;
								// A new adapter is built on every page, and the grid then returns
								// to positionOfAlbum.
								gridAdapter = getArtistAdapter();
								grid.setAdapter(gridAdapter);
								grid.setSelection(positionOfAlbum);
							}}
						else
							isTabClickable=true;
					} else {
						isTabClickable=true;
						responseErrorMessageHandler(responseCode, false);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Binds album cells for genre pages and header searches: the image is half the device width
	 * minus 10, the progress bar is hidden when the second Picasso load succeeds, and a tap saves
	 * the album id, image and name to shared preferences and then opens the detail screen with the
	 * same three values.
	 */
	private SmartListAdapterWithHolder getArtistAdapter() {
		listAdapterWithHolder = new SmartListAdapterWithHolder(this,
				R.layout.jom_music_genres_list, albumList,
				new ItemView() {

					@Override
					public View setItemView(int position, View v,
							final SmartListItem item, final ViewHolder holder) {
						holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
						holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
						holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);
						holder.pgrImage = (ProgressBar) v.findViewById(R.id.pgrImage);
						holder.frmOffline = (FrameLayout) v.findViewById(R.id.frmOffline);
						
						
						final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);
						// Example: a device width of 1080 gives an image width of 530.
						int setWidth = (getDeviceWidth() / 2) - 10;
						holder.imgArtist.getLayoutParams().width = setWidth;
						try {
							Picasso.with(JomMusicGenreActivity.this).load(row.get("albumImage")).into(holder.imgArtist);
							Picasso.with(JomMusicGenreActivity.this).load(row.get("albumImage")).into(holder.imgArtist,new Callback() {
								@Override
								public void onSuccess() {
									holder.pgrImage.setVisibility(View.GONE);
								}

								@Override
								public void onError() {
								}
							});
						} catch (Throwable e) {
							e.printStackTrace();
						}
						// Offline, albums missing from the cache get the overlay at the same
						// width; when the network is available the overlay's visibility is left
						// unchanged.
						if(!SoltadexUtilities.isNetworkAvailable()){
							if(!albumIdFromDb.contains(row.get("albumId"))){
								holder.frmOffline.setVisibility(View.VISIBLE);
								holder.frmOffline.getLayoutParams().width = setWidth;
								holder.pgrImage.setVisibility(View.GONE);
							}
							else
							{
								holder.frmOffline.setVisibility(View.GONE);
							}
						}
						holder.txtArtistName.setText(row.get("albumName"));
						holder.frmArtist.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									getSmartApplication().writeSharedPreferences("SP_ALBUM_ID", row.get("albumId"));
									getSmartApplication().writeSharedPreferences("SP_ALBUM_IMAGE", row.get("albumImage"));
									getSmartApplication().writeSharedPreferences("SP_ALBUM_NAME",row.get("albumName"));
								} catch (Throwable e1) {
									e1.printStackTrace();
								}
								try {
									loadNew(JomMusicAlbumDetailActivity.class,
											JomMusicGenreActivity.this, false, "IN_ALBUM_ID",
											row.get("albumId"), "IN_ALBUM_NAME",
											row.get("albumName"), "IN_ALBUM_IMAGE",
											row.get("albumImage"));
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						});
						return v;
					}

					@Override
					public View setItemView(int position, View v,
							SmartListItem item) {
						return null;
					}
				});
		return listAdapterWithHolder;
	}
	/**
	 * Shows an OK dialog under the genre heading; pressing OK clears albumList but does not rebind
	 * the grid.
	 */
	private void responseErrorMessageHandler(int responseCode,
			boolean finishActivityOnConnectionProblem) {
		// The message is looked up by resource name, for example "code204" for response code 204.
		// A code with no such string reads as code500.
		SoltadexUtilities.getCustomOkDialog(
				getString(R.string.jom_music_genre_heading),
				SoltadexUtilities.getCodeMessage(this, responseCode),
				getString(R.string.ok),
				R.layout.soltadex_ok_dialog,
				new CustomAlertNeutral() {

					@Override
					public void NeutralMethod() {
						try {
							albumList.clear();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
	};
	
	/**
	 * Binds the advanced search results with the featured layout; unlike getArtistAdapter it has
	 * no progress bar or offline overlay and writes no shared preferences before opening the
	 * detail screen.
	 */
	private SmartListAdapterWithHolder getAlbumAdapter() {
		SmartListAdapterWithHolder	listAdapterWithHolderCategory = new SmartListAdapterWithHolder(this,
				R.layout.jom_music_featured_items, albumList,
				new ItemView() {

					@Override
					public View setItemView(int position, View v,
							final SmartListItem item, ViewHolder  holder) {
						holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
						holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
						holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);
						
						final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);
						int setWidth = (getDeviceWidth() / 2) - 10;
						holder.imgArtist.getLayoutParams().width = setWidth;
						try {
							Picasso.with(JomMusicGenreActivity.this)
									.load(row.get("albumImage"))
									.into(holder.imgArtist);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						holder.txtArtistName.setText(row.get("albumName"));
						holder.frmArtist
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													try {
														loadNew(JomMusicAlbumDetailActivity.class,
																JomMusicGenreActivity.this, false,
																"IN_ALBUM_ID", row.get("albumId"),
																"IN_ALBUM_NAME",
																row.get("albumName"),
																"IN_ALBUM_IMAGE", row.get("albumImage"));
													} catch (Throwable e) {
														e.printStackTrace();
													}
												}
											});
						return v;
					}

					@Override
					public View setItemView(int position, View v,
							SmartListItem item) {
						return null;
					}

				});
		return listAdapterWithHolderCategory;
	}
	/**
	 * Every completion first clears albumList, so the results replace the genre page instead of
	 * adding to it.
	 */
	public void searchCriteria() {
		try {
			proSeekBar = SoltadexUtilities
					.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	
		musicDataProvider.submitSearch(genreId, artistId, edtKeyword.getText()
				.toString().trim(), new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {
				proSeekBar.setProgress(progressCount);
			}

			@Override
			public void onCallComplete(int responseCode, String errorMessage,
					 final ArrayList<HashMap<String, String>> data,
					Object data1) {
				albumList.clear();
				if (responseCode == 200) {
					if (data != null && data.size() > 0) {
						// A new id list means that albums already shown from genre pages are not
						// filtered out of the results.
						albumIdList = new ArrayList<String>();
						try {
							prepareGrid(data, false);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						gridAdapter = getAlbumAdapter();
						grid.setAdapter(gridAdapter);
					} else {
						// An empty result is reported as response 204, on an empty grid.
						responseErrorMessageHandler(204, false);
						gridAdapter = getAlbumAdapter();
						grid.setAdapter(gridAdapter);
					}
					
				} else {
					// On failure the dialog is shown and the grid is rebound to an empty list.
					responseErrorMessageHandler(responseCode, false);
					albumList.clear();
					prepareGrid(null, true);
					gridAdapter = getAlbumAdapter();
					grid.setAdapter(gridAdapter);

				}
			}});
	}

	/**
	 * Runs a "genre" type search for keyword within selectedGenre through the inherited
	 * getSearchResultAccordingToType; the completion handler reads the activity's own data field.
	 */
	public void searchAccordingToType(final String keyword){
		try {

			proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
			getSearchResultAccordingToType("genre", keyword,selectedGenre,new WebCallListener() {
				
				@Override
				public void onProgressUpdate(int progressCount) {
				}
				
				@Override
				public void onCallComplete(int responseCode, String errorMessage,
						ArrayList<HashMap<String, String>> data, Object data1) {
					// The progress dialog is moved to 100 only when the call completes; no
					// intermediate progress is shown.
					proSeekBar.setProgress(100);
					if(JomMusicGenreActivity.this.data!=null && JomMusicGenreActivity.this.data.size()>0){
					// The results are one whole page: the genre's paging ends until the search is
					// cleared or another genre is picked, so no genre page is added to them.
					musicDataProvider.setPagingParams(0, 0);
					// The ids are cleared before prepareGrid with isFirstTime true, so both lists
					// start over and no result album is skipped.
					albumIdList.clear();
					prepareGrid(JomMusicGenreActivity.this.data, true);
					gridAdapter = getArtistAdapter();
					grid.setAdapter(gridAdapter);
					}
					else
					{
						// No rows shows the 204 message and leaves the grid as it was.
						responseErrorMessageHandler(204, false);
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	
	}
	/**
	 * When the network returns, initComponents and prepareViews run again: the advertisement
	 * counter advances, selectedGenre is reset, the tabs are rebuilt and the first genre is loaded
	 * again. When the network is lost, only a log line is written.
	 */
	@Override
	void onConnectionChange(boolean isConnectionChange) {
		if(SoltadexUtilities.isNetworkAvailable()){
			Log.v("ISNETWORKAVAILABEL","TRUE");
			initComponents();
			prepareViews();
		}
		else
		{
			Log.v("ISNETWORKAVAILABEL","FALSE");
		}
	}
}
