/*
 * Shows a paged grid of musicians split into producer, signed and unsigned tabs, with a search
 * panel that swaps the grid for album results. initComponents binds the views and fills the genre
 * spinner, either from the configuration or through loadGenreSpinner. prepareViews reads the
 * offline artist ids and loads the first signed page, and setActionListeners wires the tabs, the
 * search inputs and the scroll pager. Each artist request goes through getAllArtist, whose
 * callback appends rows without duplicates through prepareGrid, rebuilds the adapter and returns
 * the grid to positionOfArtist. The static isTabClickable flag is cleared before each request and
 * set again by the callback unless the rows came from the local cache, so tab taps are refused
 * while a page loads; currentSelectedTab picks the tab to page, and its "blank" value stops paging
 * while search results show.
 */
package com.soltadex.components.jomsocial;

import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltadex.caching.SoltadexCaching;
import com.soltadex.caching.SoltadexCachingConstants;
import com.soltadex.common.classes.CoreCachingConstants;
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
import com.smart.framework.SmartApplication;
import com.smart.framework.SmartListAdapterWithHolder;
import com.smart.framework.SmartListItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends JomMasterActivity, which declares the hooks overridden here and provides mScreenCount,
 * getHeaderView, tong, getSearchResultAccordingToType and the shared artistDetails list used
 * below.
 */
public class JomMusicArtistActivity extends JomMasterActivity {

    private GridView grid;
    private SmartListAdapterWithHolder gridAdapter;
    private JomMusicDataProvider musicDataProvider;
    /**
     * Backing list of the artist grid. Each new adapter from getArtistAdapter is built over this
     * same list, so clearing or appending here changes what the next adapter shows.
     */
    private ArrayList<SmartListItem> artistList;
    /**
     * Backing list of the album grid that shows search results.
     */
    private ArrayList<SmartListItem> albumList;
    /**
     * Artist ids that have rows in OfflineSongs. The list is read once in prepareViews and checked
     * by each artist cell while the device is offline.
     */
    private ArrayList<String> artistIdFromDb;
    private RelativeLayout rvlTopBar;
    private SoltadexEditText edtSearch;
    private ImageView imgMusicSearch;
    private SoltadexTextView txtMusicHeading;
    /**
     * Heading shown in the header bar.
     */
    private String menuName;
    View incLayout;
    private Spinner spnGenre, spnArtist;
    private SoltadexTextView txtSearch;
    /**
     * An empty string means no genre or artist filter; both values are passed to submitSearch as
     * they stand.
     */
    private String genreId, artistId;
    /**
     * Holds one of "signed", "unsigned" or "producers", or "blank" while search results are shown;
     * it decides which tab the scroll pager requests.
     */
    private String currentSelectedTab;
    private SoltadexEditText edtKeyword;
    /**
     * Ids already in artistList. prepareGrid uses it to skip repeats across pages, and each tab
     * switch replaces it with an empty list.
     */
    public ArrayList<String> artistIdList;
    /**
     * Ids gathered from album search results by prepareGridAlbums.
     */
    public ArrayList<String> albumIdList;
    SmartListAdapterWithHolder listAdapterWithHolder;
    ArrayAdapter<String> spinnerArrayAdapter;
    ArrayAdapter<String> spinnerArrayAdapterArtist;
    /**
     * Static, so the flag is shared by every instance of this activity rather than kept per
     * screen.
     */
    public static boolean isTabClickable;
    private static String selectedGenre;
    private SeekBar proSeekBar;

    /**
     * txtBlank is the radio button that gets checked for search mode, when none of the three tabs
     * applies.
     */
    private SoltadexRadioButton txtProducers, txtSignedArtist, txtUnSignedArtist, txtBlank;
    /**
     * Parallel to the artist spinner entries: index i holds the id of the entry at position i.
     */
    private ArrayList<String> artistIdInSpiner;
    /**
     * positionOfArtist is the grid position restored each time the adapter is replaced.
     */
    int positionOfArtist, scrCount;

    LinearLayout mMusicArtistActLinearLayoutSuperParent;

    /**
     * The list is created here, before initComponents runs, so the spinner listeners always find
     * it.
     */
    public JomMusicArtistActivity() {
        artistIdInSpiner = new ArrayList<String>();
    }

    @Override
    public int setLayoutId() {
        return R.layout.jom_music_artist;
    }


    @Override
    public void initComponents() {

        // Counts screen openings so the advertisement loads on every third run: starting from 0,
        // two runs raise the count to 2, and the third run shows the ad and resets it to 0. Any
        // count above 2 is reset without showing the ad.
        if (mScreenCount > 2) {
            mScreenCount = 0;
        } else if (mScreenCount == 2) {
            setOnLoadAdvertisement();
            mScreenCount = 0;
        } else if (mScreenCount < 2) {
            mScreenCount = mScreenCount + 1;
        }
        isTabClickable = false;
        positionOfArtist = 0;

        // Starts empty; the genre listener and the getAllArtist callback fill the artist choices
        // later.
        spinnerArrayAdapterArtist = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item);

        grid = (GridView) findViewById(R.id.grid);
        grid.setTextFilterEnabled(true);
        //---------------------------------------------------
        getIntentData();
        // These lists are rebuilt on each run, including the run triggered from
        // onConnectionChange, so any earlier grid state is dropped.
        artistIdList = new ArrayList<String>();
        albumIdList = new ArrayList<String>();
        musicDataProvider = new JomMusicDataProvider(this);
        artistList = new ArrayList<SmartListItem>();
        albumList = new ArrayList<SmartListItem>();

        //---------------------------------------------------

        rvlTopBar = (RelativeLayout) getHeaderView().findViewById(R.id.rvlTopBar);
        // The music top bar is shown and the notification area hidden for this screen.
        rvlTopBar.setVisibility(View.VISIBLE);

        edtSearch = (SoltadexEditText) getHeaderView().findViewById(R.id.edtSearch);
        txtMusicHeading = (SoltadexTextView) getHeaderView().findViewById(R.id.txtMusicHeading);
        imgMusicSearch = (ImageView) getHeaderView().findViewById(R.id.imgMusicSearch);
        View lnrNotification = getHeaderView().findViewById(R.id.lnrNotification);
        lnrNotification.setVisibility(View.GONE);

        txtMusicHeading.setText(menuName);

        selectedGenre = "100000";

        incLayout = findViewById(R.id.incLayout);
        txtSearch = (SoltadexTextView) incLayout.findViewById(R.id.txtSearch);
        spnGenre = (Spinner) incLayout.findViewById(R.id.spnGenre);
        spnArtist = (Spinner) incLayout.findViewById(R.id.spnArtist);
        edtKeyword = (SoltadexEditText) incLayout.findViewById(R.id.edtKeyword);

        isTabClickable = false;

        txtProducers = (SoltadexRadioButton) findViewById(R.id.txtProducers);
        txtSignedArtist = (SoltadexRadioButton) findViewById(R.id.txtSignedArtist);
        txtUnSignedArtist = (SoltadexRadioButton) findViewById(R.id.txtUnSignedArtist);
        txtBlank = (SoltadexRadioButton) findViewById(R.id.txtBlank);

        // Starts on the signed tab, which is the tab prepareViews loads first.
        currentSelectedTab = "signed";
        genreId = "";
        artistId = "";

        spinnerArrayAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item);


        // When genres are already in the configuration the spinner is filled at once, in list
        // order, so spinner positions match list indexes for the genre listener.
        if (SoltadexApplicationConfiguration.getGenreList() != null && SoltadexApplicationConfiguration.getGenreList().size() > 0) {
            for (HashMap<String, String> data : SoltadexApplicationConfiguration.getGenreList()) {
                spinnerArrayAdapter.add(data.get("name"));
            }

            // The caching field sets are switched to this module's sets here; loadGenreSpinner
            // picks its own sets after its fetch.
            SoltadexCachingConstants.unNormalizeFields = JomCachingConstants.getUnnormlizeFields();
            SoltadexCachingConstants.unRepetedFields = JomCachingConstants.getUnRepetedField();
            spnGenre.setAdapter(spinnerArrayAdapter);

        } else {
            // genres not loaded yet: fetch them from the search form
            try {
                // The fetch answers through a callback, so the spinner stays empty until the
                // search form arrives.
                loadGenreSpinner();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }


        // The artist adapter was created at the start of this method, so it is empty here and the
        // spinner starts unclickable; the genre listener makes it clickable once it is filled.
        if (spinnerArrayAdapterArtist.getCount() <= 0) {
            spnArtist.setClickable(false);

        }

    }

    /**
     * Sets the screen heading; "HOME" is replaced by the screen caption from the parent class.
     */
    private void getIntentData() {
        try {
            menuName = "Musicians";
            if (menuName.equalsIgnoreCase("HOME")) {
                menuName = getScreenCaption();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public void prepareViews() {
        isTabClickable = false;
        // Artist ids are read from the OfflineSongs table before the first page loads, because the
        // grid cells check them when the device is offline.
        SoltadexCaching soltadexCaching = new SoltadexCaching(this);
        artistIdFromDb = soltadexCaching.getDataFromCacheForOfflineArtist("OfflineSongs", "Select artistId from OfflineSongs");
        // First load of the signed tab with the loading dialog shown, no clearing and not from a
        // scroll.
        getAllArtist(true, "signed", false, false);
    }

    @Override
    public void setActionListeners() {

        txtProducers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while a page loads is refused, as on the signed and unsigned tabs.
                if (!isTabClickable) {
                    tong(getString(R.string.jom_please_wait));
                    setTab();
                    return;
                }
                // Tapping the tab that is already shown does nothing, so a page is never reloaded
                // by a repeat tap.
                if (!currentSelectedTab.equals("producers")) {
                    if (artistList != null && artistList.size() > 0) {
                        artistList.clear();
                    }

                    // The provider's paging goes back to page 1, and a fresh artistIdList keeps
                    // ids from the old tab from filtering out artists of the new one.
                    musicDataProvider.restorePagingSettings();

                    currentSelectedTab = "producers";
                    artistIdList = new ArrayList<String>();
                    isTabClickable = false;
                    musicDataProvider.setPageNo(1);
                    // The new tab's grid opens at its top.
                    positionOfArtist = 0;

                    getAllArtist(true, "producers", false, false);
                }
            }
        });

        // Same flow as the producers tab: a tap during a load is refused and the checked button
        // goes back to the current tab through setTab.
        txtSignedArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTabClickable) {
                    if (!currentSelectedTab.equals("signed")) {
                        currentSelectedTab = "signed";

                        if (artistList != null && artistList.size() > 0) {
                            artistList.clear();
                        }
                        artistIdList = new ArrayList<String>();
                        musicDataProvider.setPageNo(1);
                        musicDataProvider.restorePagingSettings();
                        positionOfArtist = 0;
                        isTabClickable = false;
                        getAllArtist(true, "signed", false, false);
                    }
                } else {
                    tong(getString(R.string.jom_please_wait));
                    setTab();
                }
            }
        });

        // Same flow for the unsigned tab.
        txtUnSignedArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTabClickable) {
                    if (!currentSelectedTab.equals("unsigned")) {
                        currentSelectedTab = "unsigned";
                        if (artistList != null && artistList.size() > 0) {
                            artistList.clear();
                        }
                        artistIdList = new ArrayList<String>();
                        musicDataProvider.restorePagingSettings();
                        isTabClickable = false;
                        musicDataProvider.setPageNo(1);
                        positionOfArtist = 0;

                        getAllArtist(true, "unsigned", false, false);
                    }
                } else {
                    tong(getString(R.string.jom_please_wait));
                    setTab();
                }
            }
        });

        // Toggles the header between the heading text and the search field, moving focus and the
        // soft keyboard along with the field.
        imgMusicSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // Runs the genre, artist and keyword search, then checks txtBlank, in line with the
        // "blank" mode that searchCriteria sets when its results come back.
        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchCriteria();
                txtBlank.setChecked(true);
            }
        });

        spnGenre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // Position 0 is the placeholder entry. The spinner was filled in the same order as
                // getGenreList(), so position indexes that list directly.
                if (position > 0) {
                    genreId = SoltadexApplicationConfiguration.getGenreList().get(position).get("id");

                    // The artist spinner is rebuilt from scratch: "Select Artist" is paired with
                    // an empty id at index 0, so both lists stay the same length.
                    int size = JomMasterActivity.artistDetails.size();
                    spinnerArrayAdapterArtist.clear();
                    artistIdInSpiner.clear();
                    spinnerArrayAdapterArtist.add("Select Artist");
                    artistIdInSpiner.add("");

                    // only list the artists of the selected genre
                    for (int t = 0; t < size; t++) {

                        // Only artists whose genre id equals the selected one are added. With
                        // genre "7" and two matching artists A and B, the spinner shows Select
                        // Artist, A, B and the ids are "", idA, idB.
                        if (genreId.equals(JomMasterActivity.artistDetails.get(t).getGenreID())) {

                            spinnerArrayAdapterArtist.add(JomMasterActivity.artistDetails.get(t).getName());
                            artistIdInSpiner.add(JomMasterActivity.artistDetails.get(t).getId());
                        }

                    }


                    spnArtist.setAdapter(spinnerArrayAdapterArtist);
                    // Clickable from now on, since the spinner now has entries.
                    spnArtist.setClickable(true);
                } else {
                    // Position 0 clears the genre filter but leaves the artist spinner as it was.
                    genreId = "";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnArtist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                adapterView.getItemAtPosition(position).toString();

                if (position > 0) {
                    // This relies on the alignment set up in the genre listener and after each page.
                    artistId = artistIdInSpiner.get(position);

                } else {
                    // Position 0 is the placeholder and clears the artist filter.
                    artistId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        edtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search runs on the keyboard's done action. Returning false lets the default
                // handling of that action go on as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    searchCriteria();

                }
                return false;
            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the done action is consumed; it hides the field and shows the heading
                // again.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    edtSearch.setVisibility(View.GONE);
                    txtMusicHeading.setVisibility(View.VISIBLE);
                    hideSoftKeyboard();
                    handled = true;
                }
                return handled;
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (edtSearch != null) {
                    String keyword = edtSearch.getText().toString();
                    // A previous header search leaves "blank" set, so the signed tab is restored
                    // before the next search is built.
                    if (currentSelectedTab.equals("blank")) {
                        currentSelectedTab = "signed";
                    }
                    // search starts once exactly three characters are typed
                    if (keyword.trim().length() == 3) {
                        // The search is sent with the current tab type, before the mode changes to
                        // "blank" below.
                        searchAccordingToType(keyword);
                        txtMusicHeading.setVisibility(View.VISIBLE);
                        currentSelectedTab = "blank";
                        hideSoftKeyboard();
                    }
                }
            }
        });

        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Fetch the next page only when the last visible cell reaches the end of the list,
                // more than one item is shown, a tab is shown (search results, "blank", have no
                // tab pages), no call is running, and the provider reports another page.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {

                    if (totalItemCount > 1 && !currentSelectedTab.equals("blank") && !musicDataProvider.isCalling() && musicDataProvider.hasNextPage()) {

                        // Example: with firstVisibleItem 6, visibleItemCount 4 and totalItemCount
                        // 10, the end is reached, positionOfArtist becomes 10, the next page is
                        // requested and the grid is set to position 6.
                        positionOfArtist = firstVisibleItem + visibleItemCount;

                        // When four or fewer cells are visible up to the end, no page is
                        // requested; the grid is only set to that end position.
                        if ((firstVisibleItem + visibleItemCount) > 4) {

                            getAllArtist(false, currentSelectedTab, false, false);
                            grid.setSelection((firstVisibleItem + visibleItemCount) - 4);
                        } else {
                            grid.setSelection(firstVisibleItem + visibleItemCount);
                        }
                    }
                }
            }
        });
    }


    /**
     * Turns rows into artist grid items. With clearData false, rows from each page are appended to
     * the earlier pages.
     */
    private void prepareGrid(ArrayList<HashMap<String, String>> data, boolean clearData) {
        if (clearData) {
            artistList.clear();
        }
        if (data != null && data.size() > 0) {
            for (HashMap<String, String> hmData : data) {
                try {
                    SmartListItem item = new SmartListItem();
                    item.setItemLayout(R.layout.jom_music_artist_item);
                    ArrayList<Object> obj = new ArrayList<Object>();

                    // A row whose artistId is already in artistIdList is skipped, so an artist
                    // sent on two pages shows once. A failing row is logged and the rest still
                    // load.
                    if (!artistIdList.contains(hmData.get("artistId"))) {
                        artistIdList.add(hmData.get("artistId"));
                        obj.add(hmData);
                        item.setValues(obj);
                        artistList.add(item);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds album items for search results, using the artist item layout for the item records.
     */
    private void prepareGridAlbums(ArrayList<HashMap<String, String>> data, boolean clearData) {
        if (clearData) {
            albumList.clear();
        }
        if (data != null && data.size() > 0) {
            for (HashMap<String, String> hmData : data) {
                try {
                    SmartListItem item = new SmartListItem();
                    item.setItemLayout(R.layout.jom_music_artist_item);
                    ArrayList<Object> obj = new ArrayList<Object>();

                    // Only the id list skips repeats; every row is still added to albumList.
                    if (!albumIdList.contains(hmData.get("albumId"))) {
                        albumIdList.add(hmData.get("albumId"));
                    }

                    obj.add(hmData);
                    item.setValues(obj);
                    albumList.add(item);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests one page of artists of the given type. isProgressShow controls the loading dialog;
     * clearData and isFromScroll only matter in the fallback path of the callback.
     */
    public void getAllArtist(final boolean isProgressShow, String artistType, final boolean clearData, final boolean isFromScroll) {
        // Tabs are locked before the request goes out; the callback unlocks them.
        isTabClickable = false;
        // The radio button of the current tab is checked again, so the UI matches the tab being
        // loaded.
        if (currentSelectedTab.equals("producers")) {
            txtProducers.setChecked(true);
        } else if (currentSelectedTab.equals("unsigned")) {
            txtUnSignedArtist.setChecked(true);
        } else if (currentSelectedTab.equals("signed")) {
            txtSignedArtist.setChecked(true);
        }

        // proSeekBar is replaced only when progress is shown. Scroll loads pass false, so their
        // updates never touch it.
        if (isProgressShow) {
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        }

        musicDataProvider.getArtistList(this, artistType, new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
                if (isProgressShow) {
                    proSeekBar.setProgress(progressCount);
                }
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object source) {


                try {


                    // Only a non-empty 200 response rebuilds the grid. Otherwise the old content
                    // stays, and the tabs unlock: no other answer to this request follows.
                    if (responseCode == 200 && data != null && data.size() > 0) {
                        // Both branches append without clearing; tab switches empty artistList
                        // beforehand.
                        if (isFromScroll) {
                            prepareGrid(data, false);
                        } else {
                            prepareGrid(data, false);

                        }
                        // A new adapter scrolls the grid back to the top, so setSelection returns
                        // the grid to positionOfArtist: the old end for a scroll load, 0 after a
                        // tab switch.
                        gridAdapter = getArtistAdapter();
                        grid.setAdapter(gridAdapter);
                        grid.setSelection(positionOfArtist);

                        // tabs stay locked while the list comes from the local cache
                        if (source != null && source.equals("DATABASE")) {
                            isTabClickable = false;

                        } else {
                            isTabClickable = true;
                        }
                    } else {
                        isTabClickable = true;
                    }


                    // After each page the genre spinner is rebuilt from the configuration list, so
                    // its positions keep matching the list indexes the genre listener reads.
                    try {

                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>
                                (JomMusicArtistActivity.this, android.R.layout.simple_spinner_item);


                        if (SoltadexApplicationConfiguration.getGenreList() != null && SoltadexApplicationConfiguration.getGenreList().size() > 0) {
                            for (HashMap<String, String> map : SoltadexApplicationConfiguration.getGenreList()) {
                                spinnerArrayAdapter.add(map.get("name"));
                            }

                            spnGenre.setAdapter(spinnerArrayAdapter);
                        } else {
                            try {
                                // When the configuration has no genres, getGenre is called and the
                                // list is read again. If that throws, the genres are read from the
                                // "genreList" string in shared preferences.
                                getGenre();
                                for (HashMap<String, String> map : SoltadexApplicationConfiguration.getGenreList()) {
                                    spinnerArrayAdapter.add(map.get("name"));
                                }

                            } catch (Throwable e) {
                                e.printStackTrace();

                                SharedPreferences pref = SmartApplication.REF_SMART_APPLICATION.readSharedPreferences();
                                String str = pref.getString("genreList", null);

                                ArrayList<HashMap<String, String>> objArrayList = new ArrayList<HashMap<String, String>>();
                                objArrayList.addAll(convertStringtoArraylistHashashmap(str));
                                for (HashMap<String, String> map : objArrayList) {
                                    spinnerArrayAdapter.add(map.get("name"));
                                }
                            }
                            spnGenre.setAdapter(spinnerArrayAdapter);
                        }


                        /////////////////////////ARTIST//////////////////////////////////////////////////////////////////////////////
                        ArrayAdapter<String> spinnerArrayAdapterArtist = new ArrayAdapter<String>
                                (JomMusicArtistActivity.this, android.R.layout.simple_spinner_item);

                        // The artist spinner is rebuilt from the full configuration artist list,
                        // without a placeholder. Position 0 is then a real artist, but the artist
                        // listener still reads it as "no artist".
                        if (SoltadexApplicationConfiguration.getArtistList() != null && SoltadexApplicationConfiguration.getArtistList().size() > 0) {
                            // artistIdInSpiner follows the new entries, so a picked position reads
                            // the id of the artist shown there.
                            artistIdInSpiner.clear();
                            for (HashMap<String, String> map : SoltadexApplicationConfiguration.getArtistList()) {
                                spinnerArrayAdapterArtist.add(map.get("name"));
                                artistIdInSpiner.add(map.get("id"));
                            }

                            spnArtist.setAdapter(spinnerArrayAdapterArtist);
                        }


                    } catch (Throwable e) {

                        e.printStackTrace();

                        // If building the spinners failed, the artist spinner is rebuilt from the
                        // "artistList" string in shared preferences, keeping artistIdInSpiner
                        // aligned with its entries.
                        ArrayAdapter<String> spinnerArrayAdapterArtist = new ArrayAdapter<String>
                                (JomMusicArtistActivity.this, android.R.layout.simple_spinner_item);

                        SharedPreferences pref = SmartApplication.REF_SMART_APPLICATION.readSharedPreferences();
                        String str = pref.getString("artistList", null);
                        ArrayList<HashMap<String, String>> objArrayList = new ArrayList<HashMap<String, String>>();

                        objArrayList.addAll(convertStringtoArraylistHashashmap(str));

                        if (objArrayList != null && objArrayList.size() > 0) {
                            artistIdInSpiner.clear();
                            for (HashMap<String, String> map : objArrayList) {
                                spinnerArrayAdapterArtist.add(map.get("name"));
                                artistIdInSpiner.add(map.get("id"));
                            }
                            spnArtist.setAdapter(spinnerArrayAdapterArtist);
                        }


                    }


                } catch (Throwable e) {
                    e.printStackTrace();


                    // Fallback when handling the response threw: the grid is rebuilt with the same
                    // steps, and scroll loads pass clearData through.
                    if (isFromScroll) {
                        prepareGrid(data, clearData);
                    } else {
                        prepareGrid(data, false);
                    }

                    gridAdapter = getArtistAdapter();
                    grid.setAdapter(gridAdapter);
                    grid.setSelection(positionOfArtist);

                    // The rule is the same as above: rows from the local cache keep the tabs
                    // locked.
                    if (source != null && source.equals("DATABASE")) {
                        isTabClickable = false;

                    } else {
                        isTabClickable = true;
                    }
                }
            }
        });
    }

    /**
     * Builds the artist grid adapter over artistList. Each cell shows the image and name, marks
     * offline gaps and opens the artist detail on tap.
     */
    private SmartListAdapterWithHolder getArtistAdapter() {

        SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(this, R.layout.jom_music_artist_item, artistList, new ItemView() {

            @Override
            public View setItemView(int position, View v, SmartListItem item, ViewHolder holder) {


                holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
                holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
                holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);
                holder.pgrImage = (ProgressBar) v.findViewById(R.id.pgrImage);
                holder.frmOffline = (FrameLayout) v.findViewById(R.id.frmOffline);

                // Each item holds one row map, put there by prepareGrid.
                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);
                // The image gets half the device width minus 10 pixels, two cells per row: 1080
                // wide gives 530.
                int setWidth = getDeviceWidth() / 2 - 10;
                holder.imgArtist.getLayoutParams().width = setWidth;

                try {
                    // The cell's progress bar is hidden when the image loads. On an error it stays
                    // visible, since the base callback does nothing.
                    Picasso.with(JomMusicArtistActivity.this).load(row.get("artistImage")).into(holder.imgArtist, new ImageLoadedCallback(holder.pgrImage) {
                        @Override
                        public void onSuccess() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                holder.txtArtistName.setText(row.get("artistName"));

                // offline: mark artists that have neither saved songs nor cached albums
                if (!SoltadexUtilities.isNetworkAvailable()) {
                    if (!artistIdFromDb.contains(row.get("artistId"))) {

                        try {
                            SoltadexCaching cacging = new SoltadexCaching(JomMusicArtistActivity.this);
                            // Single quotes in the id are doubled inside the SQL literal, so an id
                            // such as 12'3 becomes '12''3'. Any cached album row for the artist
                            // clears the offline mark.
                            ArrayList<HashMap<String, String>> cachedAlbums = cacging.getDataFromCache("AlbumDetail", "select * from AlbumDetail where artistId='" + String.valueOf(row.get("artistId")).replace("'", "''") + "'");

                            if (cachedAlbums != null && cachedAlbums.size() > 0) {
                                holder.frmOffline.setVisibility(View.GONE);
                            } else {
                                holder.frmOffline.setVisibility(View.VISIBLE);
                                holder.pgrImage.setVisibility(View.GONE);
                                holder.frmOffline.getLayoutParams().width = setWidth;

                            }
                        } catch (Throwable e) {
                            // If the cache query throws, the artist counts as unavailable and the
                            // offline overlay is shown.
                            holder.frmOffline.setVisibility(View.VISIBLE);
                            holder.pgrImage.setVisibility(View.GONE);
                            holder.frmOffline.getLayoutParams().width = setWidth;
                            e.printStackTrace();
                        }
                    } else {
                        // Artists with saved songs are never marked.
                        holder.frmOffline.setVisibility(View.GONE);
                    }
                }


                holder.frmArtist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The chosen artist is stored in shared preferences as well as passed
                            // in the intent extras below.
                            getSmartApplication().writeSharedPreferences("SP_ARTIST_ID", row.get("artistId"));
                            getSmartApplication().writeSharedPreferences("SP_ARTIST_IMAGE", row.get("artistImage"));
                            getSmartApplication().writeSharedPreferences("SP_ARTIST_NAME", row.get("artistName"));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        try {
                            loadNew(JomMusicArtistDetailActivity.class, JomMusicArtistActivity.this, false
                                    , "IN_ARTIST_ID", row.get("artistId")
                                    , "IN_ARTIST_NAME", row.get("artistName")
                                    , "IN_ARTIST_IMAGE", row.get("artistImage")
                            );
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
     * Carries the cell's progress bar into the Picasso callback; both base handlers are empty, so
     * subclasses choose what to do.
     */
    private class ImageLoadedCallback implements com.squareup.picasso.Callback {
        ProgressBar progressBar;

        public ImageLoadedCallback(ProgressBar progBar) {
            progressBar = progBar;
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
        }
    }

    /**
     * Audio focus changes are ignored on this screen.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Shows a one-button dialog under the artist heading with the message for the response code;
     * its OK handler does nothing.
     */
    private void responseErrorMessageHandler(int responseCode, boolean finishActivityOnConnectionProblem) {
        // The message is looked up as a string resource named "code" followed by the response
        // code, e.g. code404. A code without such a resource reads as code500.
        SoltadexUtilities.getCustomOkDialog(getString(R.string.jom_music_artist_heading), SoltadexUtilities.getCodeMessage(this, responseCode), getString(R.string.ok), R.layout.soltadex_ok_dialog, new CustomAlertNeutral() {

            @Override
            public void NeutralMethod() {

            }
        });
    }

    /**
     * Searches artists by keyword for the current tab type. The grid is rebuilt only when results
     * exist; otherwise the tabs are unlocked and the old grid stays.
     */
    public void searchAccordingToType(String word) {

        try {
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
            getSearchResultAccordingToType("artist", word, currentSelectedTab, new WebCallListener() {
                @Override
                public void onProgressUpdate(int progressCount) {

                }

                @Override
                public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> result, Object source) {
                    // The dialog opened above is set to full progress once any answer comes back.
                    proSeekBar.setProgress(100);

                    // the search results are read from the inherited data field
                    if (data != null && data.size() > 0) {
                        // Results replace the grid: the id list and artistList are cleared and the
                        // grid opens at its top.
                        artistIdList.clear();
                        positionOfArtist = 0;
                        prepareGrid(data, true);
                        gridAdapter = getArtistAdapter();
                        grid.setAdapter(gridAdapter);
                        grid.setSelection(positionOfArtist);
                    } else {
                        isTabClickable = true;
                    }


                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the album adapter over albumList, stores it in listAdapterWithHolder and opens the
     * album detail on tap.
     */
    private SmartListAdapterWithHolder getAlbumAdapter() {
        listAdapterWithHolder = new SmartListAdapterWithHolder(this, R.layout.jom_music_featured_items, albumList, new ItemView() {
            @Override
            public View setItemView(int position, View v, SmartListItem item, ViewHolder holder) {

                holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);


                holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);

                holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);

                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);

                // Same half-width sizing as the artist cells.
                holder.imgArtist.getLayoutParams().width = getDeviceWidth() / 2 - 10;
                try {
                    Picasso.with(JomMusicArtistActivity.this).load(row.get("albumImage")).into(holder.imgArtist);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                holder.txtArtistName.setText(row.get("albumName"));

                holder.frmArtist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            loadNew(JomMusicAlbumDetailActivity.class, JomMusicArtistActivity.this, false, "IN_ALBUM_ID", row.get("albumId") , "IN_ALBUM_NAME", row.get("albumName") , "IN_ALBUM_IMAGE", row.get("albumImage"));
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
     * Checks the radio button of currentSelectedTab again, used after a refused tap. In "blank"
     * mode no button is changed.
     */
    public void setTab() {
        if (currentSelectedTab.equals("producers")) {
            txtProducers.setChecked(true);
        } else if (currentSelectedTab.equals("unsigned")) {
            txtUnSignedArtist.setChecked(true);
        } else if (currentSelectedTab.equals("signed")) {
            txtSignedArtist.setChecked(true);
        }
    }

    /**
     * Runs the panel search with the genre, artist and trimmed keyword values. Results replace the
     * grid with albums, and the mode becomes "blank" so scrolling loads no tab pages.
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
                // Uses the dialog opened above. If opening it threw, proSeekBar still holds the
                // earlier dialog or null.
                proSeekBar.setProgress(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object source) {

                // albumList is cleared only when an earlier search recorded album ids.
                if (albumIdList != null && albumIdList.size() > 0) {
                    albumList.clear();
                }
                currentSelectedTab = "blank";

                // A 200 response with no rows leaves the grid as it was. Any other code shows the
                // error dialog and an empty album grid.
                if (responseCode == 200) {
                    if (data != null && data.size() > 0) {
                        albumIdList = new ArrayList<String>();
                        try {
                            prepareGridAlbums(data, true);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        gridAdapter = getAlbumAdapter();
                        grid.setAdapter(gridAdapter);
                    }
                } else {

                    responseErrorMessageHandler(responseCode, false);
                    albumList.clear();
                    prepareGridAlbums(null, true);
                    gridAdapter = getAlbumAdapter();
                    grid.setAdapter(gridAdapter);
                }
            }
        });
    }


    /**
     * Fetches the search form, stores the genre, artist and video category options in the
     * configuration, fills artistDetails and then the genre spinner. Any failure is logged and the
     * spinner stays unfilled.
     */
    public void loadGenreSpinner() {

        // The core field set is active during the fetch; the set is switched again after parsing.
        SoltadexCachingConstants.unNormalizeFields = CoreCachingConstants.getUnnormlizeFields();
        musicDataProvider.getSearchForm(new WebCallListener() {

            @Override
            public void onProgressUpdate(int progressCount) {

            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object source) {

                try {

                    // Each option group sits under its key in the first row as a JSON object whose
                    // "options" string holds the array.
                    JSONObject jsObjectGenre = new JSONObject(data.get(0).get("genre"));
                    JSONArray jsArrayGenre = new JSONArray(jsObjectGenre.getString("options"));
                    SoltadexApplicationConfiguration.setGenreList(new SoltadexCaching(JomMusicArtistActivity.this).parseData(jsArrayGenre));

                    JSONObject jsObjectArtist = new JSONObject(data.get(0).get("artists"));
                    JSONArray jsonArrayArtist = new JSONArray(jsObjectArtist.getString("options"));
                    SoltadexApplicationConfiguration.setArtistList(new SoltadexCaching(JomMusicArtistActivity.this).parseData(jsonArrayArtist));

                    // index 0 is skipped
                    for (int k = 1; k < jsonArrayArtist.length(); k++) {

                        // Each artist keeps its id, name and genreID, which the genre listener
                        // filters on.
                        artistDetails.add(new JomArtistDetailsData(jsonArrayArtist.getJSONObject(k).getString("id")
                                , jsonArrayArtist.getJSONObject(k).getString("name")
                                , jsonArrayArtist.getJSONObject(k).getString("genreID")));

                    }

                    JSONObject jsObjectVideoCategories = new JSONObject(data.get(0).get("videoCategories"));
                    JSONArray jsonArrayVideoCategories = new JSONArray(jsObjectVideoCategories.getString("options"));
                    SoltadexApplicationConfiguration.setVideoCategoryList(new SoltadexCaching(JomMusicArtistActivity.this).parseData(jsonArrayVideoCategories));

                    // When the runtime class is this activity, none of the three prefixes match
                    // and the else branch applies.
                    if (getClass().getSimpleName().startsWith("JomMusicVideoActivity") ||
                            getClass().getSimpleName().startsWith("JomMusicArtistDetailActivity")
                            || getClass().getSimpleName().startsWith("JomMusicVideoDetailsActivity")) {

                        SoltadexCachingConstants.unNormalizeFields = CoreCachingConstants.getUnnormlizeFields();
                        SoltadexCachingConstants.unRepetedFields = JomCachingConstants.getUnRepetedField();

                    } else {
                        SoltadexCachingConstants.unNormalizeFields = JomCachingConstants.getUnnormlizeFields();
                        SoltadexCachingConstants.unRepetedFields = JomCachingConstants.getUnRepetedField();
                    }



                    Log.v("COMES IN","Gene1");
                    // Genres are appended to the same adapter field that initComponents created,
                    // in configuration order.
                    for (HashMap<String, String> genre : SoltadexApplicationConfiguration.getGenreList()) {
                        spinnerArrayAdapter.add(genre.get("name"));
                        Log.v("NAME",genre.get("name"));
                    }
                    spnGenre.setAdapter(spinnerArrayAdapter);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * When the network comes back, the whole screen is set up again and the signed tab reloaded.
     * Losing the network only logs.
     */
    @Override
    void onConnectionChange(boolean val) {
        if (SoltadexUtilities.isNetworkAvailable()) {

            Log.v("ISNETWORKAVAILABEL", "TRUE");
            initComponents();
            prepareViews();


        } else {
            Log.v("ISNETWORKAVAILABEL", "FALSE");
        }
    }
}
