/*
 * Shows the "New Music" albums as a grid of tiles, loaded a page at a time for one of three
 * artist-type tabs ("signed", "unsigned", "producers") through JomMusicDataProvider.getNewtMusic.
 * Two search paths replace the tab pages: a genre, artist and keyword form (searchCriteria), and a
 * header field that searches once three non-blank characters are typed (searchAccordingToType).
 * Every web response flows into prepareGrid, which fills albumList and the dedupe list
 * albumIdList, and then into a newly built adapter set on the grid. currentSelectedTab is shared
 * state: tab names choose what getAllAlbums loads, and "blank" marks search results, which stops
 * scroll paging. initComponents must run before prepareViews, because prepareViews loads through
 * musicDataProvider and the lists that initComponents creates.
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

/**
 * Relies on JomMasterActivity for mScreenCount, setOnLoadAdvertisement, getHeaderView, tong,
 * loadNew, getSearchResultAccordingToType and the shared search results field data.
 */
public class JomMusicNewMusicActivity extends JomMasterActivity
{

    private SoltadexTextView             txtMusicHeading;
    private SoltadexEditText             edtSearch;
    private ImageView                   imgMusicSearch;
    /**
     * Receives a new adapter after every load or search instead of having rows appended to an
     * existing adapter.
     */
    private GridView                    grid;
    /**
     * Album ids already in albumList, used by prepareGrid to skip duplicates. It must be cleared
     * or replaced whenever albumList is emptied, or albums from the next load are silently
     * dropped.
     */
    public ArrayList<String>            albumIdList;
    /**
     * Set only by getArtistAdapter; getAlbumAdapter builds into a local variable of the same name,
     * so form-search results never update this field.
     */
    private SmartListAdapterWithHolder  listAdapterWithHolder;
    private JomMusicDataProvider        musicDataProvider;
    /**
     * Backing list shared by both adapters; each SmartListItem wraps exactly one row HashMap,
     * which the item views read back with getValues().get(0).
     */
    private ArrayList<SmartListItem>    albumList;
    /**
     * Grid position reselected after each adapter swap; reset to 0 in initComponents and raised by
     * the scroll listener before a next-page load.
     */
    int                                 positionOfAlbum;
    private String                      menuName;
    private RelativeLayout              rvlTopBar;
    private Spinner                     spnGenre, spnArtist;
    private SoltadexEditText             edtKeyword;
    View                                incLayout;
    /**
     * txtBlank is checked after a form search, so none of the three tab buttons appears selected
     * while search results are shown.
     */
    private SoltadexRadioButton txtProducers, txtSignedArtist, txtUnSignedArtist, txtBlank;
    private SoltadexTextView             txtSearch;
    /**
     * One of "signed", "unsigned", "producers" or "blank"; the first three are passed to
     * getNewtMusic as the artist type.
     */
    private String                      currentSelectedTab;
    ArrayAdapter<String>                spinnerArrayAdapterArtist;
    /**
     * Both stay null until a spinner selection happens and become "" when the spinner's position 0
     * is chosen; searchCriteria sends them as they are.
     */
    private String                      genreId, artistId;
    /**
     * Parallel to spinnerArrayAdapterArtist: entry i holds the id for spinner row i, with "" at
     * index 0 for the "Select Artist" prompt.
     */
    private ArrayList<String>           artistIdInSpiner     = new ArrayList<String>();
    /**
     * Static, so its value is shared by every instance of this activity; it is cleared when a tab
     * load starts and set again when getAllAlbums completes.
     */
    public static boolean               isTabClickable;
    private ArrayList<String> albumIdFromDb;
    /**
     * Loading dialog progress bar, replaced by each call that opens a dialog and updated from that
     * call's listener.
     */
    private SeekBar                     proSeekBar;

    @Override
    public int setLayoutId()
    {
        return R.layout.jom_music_hottest_music;
    }

    @Override
    public void initComponents()
    {

        // Advertisement counter: starting from 0, entries move it to 1 and then 2, and the third
        // entry shows the advertisement and resets it to 0; a value above 2 only resets.
        if (mScreenCount > 2)
        {
            mScreenCount = 0;
        }
        else if (mScreenCount == 2)
        {
            setOnLoadAdvertisement();
            mScreenCount = 0;
        }
        else if (mScreenCount < 2)
        {
            mScreenCount++;
        }
        // Makes the first load select the top of the grid.
        positionOfAlbum = 0;
        grid = (GridView) findViewById(R.id.grid);
        grid.setTextFilterEnabled(true);


        // Must run before setText(menuName) below, which reads the heading it sets.
        getIntentData();

        // Fresh lists; when onConnectionChange reruns this method, the previous lists are
        // discarded and the grid keeps its old adapter until the next load replaces it.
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
        // Tabs stay locked until the first getAllAlbums call completes.
        isTabClickable = false;

        incLayout = findViewById(R.id.incLayout);

        txtSearch = (SoltadexTextView) incLayout.findViewById(R.id.txtSearch);
        spnGenre = (Spinner) incLayout.findViewById(R.id.spnGenre);
        spnArtist = (Spinner) incLayout.findViewById(R.id.spnArtist);
        edtKeyword = (SoltadexEditText) incLayout.findViewById(R.id.edtKeyword);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item);

        // The genre spinner gets an adapter only when the configured list has entries; its rows
        // are added in list order, so spinner position equals list index, which onItemSelected
        // relies on.
        if(SoltadexApplicationConfiguration.getGenreList()!=null&&
                SoltadexApplicationConfiguration.getGenreList().size()>0)
        {
            for (HashMap<String, String> hmData : SoltadexApplicationConfiguration.getGenreList())
            {
                spinnerArrayAdapter.add(hmData.get("name"));
            }
            spnGenre.setAdapter(spinnerArrayAdapter);
        }

        // The new adapter is always empty here, so the artist spinner starts unclickable until a
        // genre other than position 0 is picked.
        spinnerArrayAdapterArtist = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item);
        if (spinnerArrayAdapterArtist.getCount() <= 0)
        {
            spnArtist.setClickable(false);
        }

        txtProducers = (SoltadexRadioButton) findViewById(R.id.txtProducers);
        txtSignedArtist = (SoltadexRadioButton) findViewById(R.id.txtSignedArtist);
        txtUnSignedArtist = (SoltadexRadioButton) findViewById(R.id.txtUnSignedArtist);
        txtBlank = (SoltadexRadioButton) findViewById(R.id.txtBlank);
        // Matches the "signed" load that prepareViews starts.
        currentSelectedTab = "signed";
    }

    /**
     * Sets a fixed heading; nothing is read from the intent.
     */
    private void getIntentData()
    {
        try
        {
            menuName = "New Music";
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void prepareViews()
    {
        isTabClickable = false;
        SoltadexCaching soltadexCaching = new SoltadexCaching(this);
        // Ids of albums that have offline songs. It is loaded before the first getAllAlbums
        // because the artist adapter reads it when the device is offline.
        albumIdFromDb = soltadexCaching.getDataFromCacheForOfflineAlbum(
                "OfflineSongs", "Select album_id from OfflineSongs");
        // First load, with the loading dialog, for the tab set in initComponents.
        getAllAlbums( true,"signed");
    }

    @Override
    public void setActionListeners()
    {
        // Runs the form search and then checks txtBlank, so no tab button looks selected while its
        // results are shown.
        txtSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                searchCriteria();
                txtBlank.setChecked(true);

            }
        });
        imgMusicSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                txtMusicHeading.setVisibility(View.GONE);
                edtSearch.setVisibility(View.VISIBLE);
            }
        });
        // Done hides the keyboard and runs the form search; returning false leaves the editor
        // action unconsumed.
        edtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_DONE)
                {
                    hideSoftKeyboard();
                    searchCriteria();
                }
                return false;
            }
        });
        // Toggles between the heading and the search field, showing the keyboard only while the
        // field is open.
        imgMusicSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (edtSearch.getVisibility() == View.VISIBLE)
                {
                    txtMusicHeading.setVisibility(View.VISIBLE);
                    edtSearch.setVisibility(View.GONE);
                    hideSoftKeyboard();
                }
                else
                {
                    txtMusicHeading.setVisibility(View.GONE);
                    edtSearch.setVisibility(View.VISIBLE);
                    edtSearch.requestFocus();
     		        showSoftKeyboard();
                }
            }
        });
        // Done only closes the field; the search itself is started by the text watcher below.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    edtSearch.setVisibility(View.GONE);
                    txtMusicHeading.setVisibility(View.VISIBLE);
                    hideSoftKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
        // Searches fire only when the trimmed text reaches exactly three characters, and emptying
        // the field reloads the current tab from page 1.
        edtSearch.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (edtSearch != null)
                {
                    String value = edtSearch.getText().toString();
                    // Leaving the search state: when the text is emptied, the reload below needs
                    // a real tab, not "blank". Other text keeps the shown results' "blank".
                    if (currentSelectedTab.equals("blank") && value.trim().length() == 0)
                        currentSelectedTab = "signed";
                    // Example: typing "roc" searches at the third letter; a fourth letter gives
                    // length 4 and starts nothing, and deleting back to three letters searches
                    // again.
                    if (value.trim().length() == 3)
                    {
                        searchAccordingToType(value);
                        txtMusicHeading.setVisibility(View.VISIBLE);
                        edtSearch.setVisibility(View.GONE);
                        currentSelectedTab = "blank";
                     	hideSoftKeyboard();

                    }
                    else if (value.trim().length() == 0)
                    {
                        // Paging, results and the dedupe list are all reset before the reload, so
                        // the tab's first page is not filtered out as duplicates.
                        musicDataProvider.setPageNo(1);
                        albumList.clear();
                        albumIdList.clear();
                        getAllAlbums(true,currentSelectedTab);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        // All three tab listeners advance the same advertisement counter as initComponents, then
        // switch tab only when tabs are unlocked.
        txtProducers.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mScreenCount > 2) {
                    mScreenCount = 0;
                } else if (mScreenCount == 2) {
                    setOnLoadAdvertisement();
                    mScreenCount = 0;
                } else if (mScreenCount < 2) {
                    mScreenCount++;
                }
                // While a load is running, the click has already checked this radio button, so
                // setTab checks the button of currentSelectedTab again.
                if(isTabClickable)
                {
                    // Clicking the tab that is already selected loads nothing.
                    if (!currentSelectedTab.equals("producers"))
                    {

                        // Clear the results left from the previously selected tab
                        if (albumList != null && albumList.size() > 0) {
                            albumList.clear();
                        }
                        musicDataProvider.restorePagingSettings();
                        currentSelectedTab = "producers";
                        // A new list empties the dedupe set, as albumIdList requires whenever
                        // albumList is emptied.
                        albumIdList = new ArrayList<String>();
                        // Locks the other tabs until getAllAlbums completes for this tab.
                        isTabClickable = false;
                        musicDataProvider.setPageNo(1);
                        getAllAlbums(true,"producers");
                    }
                }
                else
                {
                    tong(getString(R.string.jom_please_wait));
                    setTab();
                }
            }
        });
        // Same steps as the producers listener, for the "signed" artist type.
        txtSignedArtist.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mScreenCount > 2) {
                    mScreenCount = 0;
                } else if (mScreenCount == 2) {
                    setOnLoadAdvertisement();
                    mScreenCount = 0;
                } else if (mScreenCount < 2) {
                    mScreenCount++;
                }
                if(isTabClickable)
                {
                    if (!currentSelectedTab.equals("signed"))
                    {
                        currentSelectedTab = "signed";
                        // Clear the results left from the previously selected tab
                        if (albumList != null && albumList.size() > 0) {
                            albumList.clear();
                        }

                        albumIdList = new ArrayList<String>();
                        musicDataProvider.setPageNo(1);
                        musicDataProvider.restorePagingSettings();
                        isTabClickable = false;
                        getAllAlbums(true,"signed");
                    }
                }
                else
                {
                    tong(getString(R.string.jom_please_wait));
                    setTab();
                }
            }
        });
        // Same steps as the producers listener, for the "unsigned" artist type.
        txtUnSignedArtist.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mScreenCount > 2) {
                    mScreenCount = 0;
                } else if (mScreenCount == 2) {
                    setOnLoadAdvertisement();
                    mScreenCount = 0;
                } else if (mScreenCount < 2) {
                    mScreenCount++;
                }
                if(isTabClickable)
                {
                    if (!currentSelectedTab.equals("unsigned"))
                    {
                        currentSelectedTab = "unsigned";

                        // Clear the results left from the previously selected tab
                        if (albumList != null && albumList.size() > 0) {
                            albumList.clear();
                        }


                        albumIdList = new ArrayList<String>();
                        musicDataProvider.restorePagingSettings();
                        isTabClickable = false;
                        musicDataProvider.setPageNo(1);
                        getAllAlbums(true,"unsigned");
                    }
                }
                else
                {
                    tong(getString(R.string.jom_please_wait));
                    setTab();
                }
            }
        });
        spnGenre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // Position 0 clears genreId, so the first genre list entry is never used as a
                // filter and leaves the artist spinner's entries as they were.
                if (position > 0)
                {

                    genreId = SoltadexApplicationConfiguration.getGenreList().get(position).get("id");

                    // Example: with three artists, two of them in genre "5", choosing genre "5"
                    // gives spinner rows ["Select Artist", A, B] and ids ["", idA, idB], keeping
                    // both lists index-aligned.
                    int length = JomMasterActivity.artistDetails.size();
                    spinnerArrayAdapterArtist.clear();
                    artistIdInSpiner.clear();
                    spinnerArrayAdapterArtist.add("Select Artist");
                    artistIdInSpiner.add("");

                    for (int t = 0; t < length; t++)
                    {
                        if (genreId.equals(JomMasterActivity.artistDetails.get(t).getGenreID()))
                        {
                            Log.v("@@@ Artist ", " Details @@@");
                            Log.v("$$$ GenreID ", JomMasterActivity.artistDetails.get(t)
                                    .getGenreID() + " $$$");
                            spinnerArrayAdapterArtist.add(JomMasterActivity.artistDetails.get(t)
                                    .getName());
                            artistIdInSpiner.add(JomMasterActivity.artistDetails.get(t).getId());
                        }
                    }
                    spnArtist.setAdapter(spinnerArrayAdapterArtist);
                    spnArtist.setClickable(true);

                }
                else
                {
                    genreId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }
        });
        spnArtist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3)
            {

                String selectedItem = parent.getItemAtPosition(position).toString();
                Log.v("From SPinner@@", " value = " + selectedItem);
                // The spinner position maps to an id through artistIdInSpiner; position 0 is the
                // prompt and gives "".
                if (position > 0)
                {
                    artistId = artistIdInSpiner.get(position);
                }
                else
                {
                    artistId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
        // Paging applies only to tab pages; the call without a dialog does not lock the tabs.
        grid.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            // Example: with 10 items, first visible 6 and 4 visible, 6 + 4 >= 10, so the next page
            // loads and positionOfAlbum becomes 10; totalItemCount > 1 keeps an empty or one-item
            // grid from paging.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount)
            {
                // Load the next page when the bottom item is visible and nothing is loading yet;
                // search results ("blank") have no tab pages

                if ((firstVisibleItem + visibleItemCount >= totalItemCount)
                        && totalItemCount > 1 && !currentSelectedTab.equals("blank")
                        && !musicDataProvider.isCalling() && musicDataProvider.hasNextPage())
                {
                    // Remembered so getAllAlbums can reselect this position after the grid adapter
                    // is replaced.
                    positionOfAlbum = firstVisibleItem + visibleItemCount;
                    // isCalling() keeps repeated scroll events from starting a second request
                    // while this one is running.
                    getAllAlbums(false, currentSelectedTab);
                    // Example: first visible 6 plus 4 visible gives 10, so the grid moves to 6; a
                    // sum of 4 or less is selected as it is.
                    if ((firstVisibleItem + visibleItemCount) > 4)
                    {
                        grid.setSelection((firstVisibleItem + visibleItemCount) - 4);
                    }
                    else
                    {
                        grid.setSelection(firstVisibleItem + visibleItemCount);
                    }
                }
            }
        });

    }

    /**
     * Wraps each row map as the single value of a SmartListItem, which the adapters read back with
     * getValues().get(0). Rows whose "albumId" is already in albumIdList are skipped. isClear
     * empties albumList only, not albumIdList. Null or empty adapterData adds nothing, and a
     * failing row is skipped without stopping the rest.
     */
    private void prepareGrid(ArrayList<HashMap<String, String>> adapterData, boolean isClear)
    {
        if (isClear)
            albumList.clear();
        if (adapterData != null && adapterData.size() > 0)
        {
            for (HashMap<String, String> hmData : adapterData)
            {
                try
                {
                    SmartListItem listItem = new SmartListItem();
                    listItem.setItemLayout(R.layout.jom_music_hottest_music_items);
                    ArrayList<Object> obj = new ArrayList<Object>();
                    // ArrayList.contains also matches null, so only the first row without an
                    // "albumId" is kept.
                    if (!albumIdList.contains(hmData.get("albumId")))
                    {
                        albumIdList.add(hmData.get("albumId"));
                        obj.add(hmData);
                        listItem.setValues(obj);
                        albumList.add(listItem);
                    }
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pages are appended with isClear false, so all loaded pages accumulate and the grid is
     * rebuilt with all of them; callers must empty albumList and albumIdList before loading a
     * different tab.
     */
    public void getAllAlbums(final boolean isProgressShow,final String artistType)
    {
        if(isProgressShow)
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));

        musicDataProvider.getNewtMusic(this,artistType, new WebCallListener()
        {
            @Override
            public void onProgressUpdate(int progressCount) {
                // proSeekBar is assigned only when isProgressShow is true, so progress goes to the
                // dialog only then.
                if(isProgressShow)
                 proSeekBar.setProgress(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String message,
                                       ArrayList<HashMap<String, String>> adapterData,
                                       Object extraObject)
            {
                try
                {
                    if (responseCode == 200)
                    {
                        // A 200 response with no rows only unlocks the tabs and leaves the grid as
                        // it is.
                        if(adapterData!=null && adapterData.size() > 0)
                        {
                            try {
                                prepareGrid(adapterData, false);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            gridAdapter = getArtistAdapter();
                            grid.setAdapter(gridAdapter);
                            grid.setSelection(positionOfAlbum);

                            // Rows reported as coming from "DATABASE" keep the tabs locked.
                            if (extraObject != null && extraObject.equals("DATABASE"))
                            {
                                isTabClickable = false;
                            }
                            else
                            {
                                isTabClickable = true;
                            }
                        }
                        else
                        {
                            isTabClickable = true;
                        }
                    }
                    else
                    {
                        // Example: a next-page load returning 204 while albums are shown shows no
                        // dialog; a first load returning 204 on an empty grid shows the 204
                        // message.
                        isTabClickable = true;
                        // listAdapterWithHolder is the tab adapter from getArtistAdapter, so
                        // form-search results shown in the grid are not counted here.
                        if (listAdapterWithHolder != null && listAdapterWithHolder.getCount() > 0)
                        {
                            if (responseCode != 204)
                                responseErrorMessageHandler(responseCode, false);
                        }
                        else
                        {
                            responseErrorMessageHandler(responseCode, false);
                        }

                    }
                }
                catch (Throwable e)
                {
                    // The grid is still rebuilt after a failure; prepareGrid skips ids it already
                    // added, so rows added before the failure are not doubled, and null
                    // adapterData adds nothing.
                    e.printStackTrace();
                    prepareGrid(adapterData, false);
                    gridAdapter = getArtistAdapter();
                    grid.setAdapter(gridAdapter);
                    grid.setSelection(positionOfAlbum);

                    if (extraObject != null && extraObject.equals("DATABASE"))
                    {
                        isTabClickable = false;
                    }
                    else
                    {
                        isTabClickable = true;
                    }

                }
            }
        });
    }

    /**
     * The adapter last set on the grid, from whichever builder ran most recently.
     */
    private SmartListAdapterWithHolder gridAdapter;

    /**
     * Builds the adapter for tab pages and stores it in listAdapterWithHolder, the field the error
     * handling in getAllAlbums checks to see whether albums are shown.
     */
    private SmartListAdapterWithHolder getArtistAdapter()
    {
        listAdapterWithHolder = new SmartListAdapterWithHolder(this,
                R.layout.jom_music_hottest_music_items, albumList, new ItemView()
        {
            @Override
            public View setItemView(int position, View convertView, SmartListItem item)
            {
                return null;
            }

            @Override
            public View setItemView(int position, View convertView, SmartListItem item,
                                    final ViewHolder holder)
            {
                // Views are looked up again on every bind and stored in the holder.
                holder.frmArtist = (FrameLayout) convertView.findViewById(R.id.frmArtist);
                holder.imgArtist = (ImageView) convertView.findViewById(R.id.imgArtist);
                holder.txtArtistName = (SoltadexTextView) convertView.findViewById(R.id.txtArtistName);
                holder.pgrImage = (ProgressBar) convertView.findViewById(R.id.pgrImage);
                holder.frmOffline = (FrameLayout) convertView.findViewById(R.id.frmOffline);

                @SuppressWarnings("unchecked")
                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);
                // Example: on a 1080-pixel-wide device, 1080 / 2 - 10 gives a tile image width of
                // 530.
                int setWidth = getDeviceWidth() / 2 - 10;
                holder.imgArtist.getLayoutParams().width = setWidth;
                try
                {
                        Picasso.with(JomMusicNewMusicActivity.this)
                                .load(row.get("albumImage"))
                                .into(holder.imgArtist);

                        // This second load into the same view carries the callback that hides
                        // pgrImage once the image arrives; on error the spinner stays visible.
                        Picasso.with(JomMusicNewMusicActivity.this)
                                .load(row.get("albumImage"))
                                .into(holder.imgArtist, new com.squareup.picasso.Callback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                holder.pgrImage.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError()
                            {
                            }
                        });
                }
                catch (Throwable e1)
                {
                    e1.printStackTrace();
                }

                holder.txtArtistName.setText(row.get("albumName"));

                // Offline, tiles of albums without cached songs get the frmOffline overlay at the
                // tile width; when the network is available the overlay's visibility is not
                // changed here.
                if (!SoltadexUtilities.isNetworkAvailable())
                {
                    // albumIdFromDb is set in prepareViews, which must have run before any tile
                    // binds.
                    if (!albumIdFromDb.contains(row.get("albumId")))
                    {
                        holder.frmOffline.setVisibility(View.VISIBLE);
                        holder.frmOffline.getLayoutParams().width = setWidth;
                        holder.pgrImage.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.frmOffline.setVisibility(View.GONE);
                    }
                }
                // A tap opens the album detail screen with the album id, name and image passed as
                // extras.
                holder.frmArtist.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            JomMusicNewMusicActivity.this.loadNew(JomMusicAlbumDetailActivity.class,
                                    JomMusicNewMusicActivity.this, false, "IN_ALBUM_ID",
                                    row.get("albumId"),
                                    "IN_ALBUM_NAME",
                                    row.get("albumName"),
                                    "IN_ALBUM_IMAGE",
                                    row.get("albumImage"));
                        }
                        catch (Throwable e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                return convertView;
            }
        });
        return listAdapterWithHolder;
    }

    @Override
    public void onAudioFocusChange(int arg0)
    {

    }

    private void responseErrorMessageHandler(int responseCode, boolean finishActivityOnConnectionProblem)
    {
        // The message is looked up by resource name, so response code 404 reads R.string.code404.
        // A code with no matching "code<n>" string reads as code500.
        SoltadexUtilities.getCustomOkDialog("New Music", SoltadexUtilities.getCodeMessage(this, responseCode),
                getString(R.string.ok), R.layout.soltadex_ok_dialog,
                new CustomAlertNeutral()
        {
            // OK closes the dialog with no further action.
            @Override
            public void NeutralMethod()
            {
            }
        });
    }

    /**
     * Searches with the genre and artist picked in the spinners and the trimmed keyword, then
     * shows the results through getAlbumAdapter, which has no offline overlay; the tab lock is not
     * changed.
     */
    public void searchCriteria()
    {
        // A failure opening the dialog is logged and the search is still sent.
        try
        {
            proSeekBar = SoltadexUtilities
                    .getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        }
        catch (Throwable e1)
        {
            e1.printStackTrace();
        }

        musicDataProvider.submitSearch(genreId, artistId, edtKeyword.getText().toString()
                .trim(), new WebCallListener()
        {
            @Override
            public void onProgressUpdate(int progressCount)
            {
                // Updates the dialog opened at the start of this call.
                proSeekBar.setProgress(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String message,
                                       ArrayList<HashMap<String, String>> adapterData,
                                       Object extraObject)
            {
                // Cleared on every response, so a failed search leaves an empty grid instead of
                // the previous tab's albums.
                albumList.clear();
                try
                {

                    // Set before the response is checked, so even a failed search stops scroll
                    // paging until the search field is emptied.
                    currentSelectedTab = "blank";
                    if (responseCode == 200)
                    {
                        if (adapterData != null && adapterData.size() > 0)
                        {
                            // A new dedupe list, so duplicates are filtered only within these
                            // results.
                            albumIdList = new ArrayList<String>();
                            try {
                                prepareGrid(adapterData, false);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            gridAdapter = getAlbumAdapter();
                            grid.setAdapter(gridAdapter);
                            // positionOfAlbum may still hold a position from earlier tab
                            // scrolling.
                            grid.setSelection(positionOfAlbum);
                        }
                        else
                        {
                            // An empty result is reported as response 204, on an empty grid.
                            responseErrorMessageHandler(204, false);
                            gridAdapter = getAlbumAdapter();
                            grid.setAdapter(gridAdapter);
                        }
                    }
                    else
                    {
                        responseErrorMessageHandler(responseCode, false);
                        albumList.clear();
                        // With null data this only empties albumList, so the adapter built next
                        // shows an empty grid.
                        prepareGrid(null, true);
                        gridAdapter = getAlbumAdapter();
                        grid.setAdapter(gridAdapter);
                    }
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the adapter for form-search results with the featured-items layout and no offline
     * overlay; listAdapterWithHolder here is a local variable, so the field stays on the last tab
     * adapter.
     */
    private SmartListAdapterWithHolder getAlbumAdapter()
    {
        SmartListAdapterWithHolder listAdapterWithHolder;
        listAdapterWithHolder = new SmartListAdapterWithHolder(this,
                R.layout.jom_music_featured_items, albumList, new ItemView()
        {

            @Override
            public View setItemView(int position, View convertView, SmartListItem item)
            {
                return null;
            }

            @Override
            public View setItemView(int position, View convertView, SmartListItem item,
                                    final ViewHolder holder)
            {
                holder.frmArtist = (FrameLayout) convertView.findViewById(R.id.frmArtist);
                holder.imgArtist = (ImageView) convertView.findViewById(R.id.imgArtist);
                holder.txtArtistName = (SoltadexTextView) convertView
                        .findViewById(R.id.txtArtistName);

                @SuppressWarnings("unchecked")
                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);

                // Same tile width as in getArtistAdapter: half the device width minus 10.
                int setWidth = getDeviceWidth() / 2 - 10;
                holder.imgArtist.getLayoutParams().width = setWidth;
                try
                {
                        Picasso.with(JomMusicNewMusicActivity.this)
                                .load(row.get("albumImage"))
                                .into(holder.imgArtist);
                }
                catch (Throwable e1)
                {
                    e1.printStackTrace();
                }
                holder.txtArtistName.setText(row.get("albumName"));
                holder.frmArtist.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            JomMusicNewMusicActivity.this.loadNew(JomMusicAlbumDetailActivity.class,
                                    JomMusicNewMusicActivity.this, false, "IN_ALBUM_ID",
                                    row.get("albumId"),
                                    "IN_ALBUM_NAME",
                                    row.get("albumName"),
                                    "IN_ALBUM_IMAGE",
                                    row.get("albumImage"));
                        }
                        catch (Throwable e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                return convertView;
            }
        });
        return listAdapterWithHolder;
    }

    /**
     * Searches the "newMusic" section for the text as typed, before trimming; the results are read
     * from the inherited data field, not from adapterData, and the response code is not checked.
     */
    public void searchAccordingToType(final String searchFor)
    {
        try
        {
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
            getSearchResultAccordingToType("newMusic", searchFor, "", new WebCallListener()
            {
                @Override
                public void onProgressUpdate(int progressCount) {

                }

                @Override
                public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> adapterData, Object extraObject)
                {
                    // onProgressUpdate ignores progress, so the bar goes straight to 100 on
                    // completion.
                    proSeekBar.setProgress(100);
                    // Results are read from the activity's shared search data
                    if(data!=null&&data.size()>0)
                    {
                        // The dedupe list is emptied and prepareGrid replaces albumList, so only
                        // the search results remain.
                        albumIdList.clear();
                        prepareGrid(data,true);
                        // The tab adapter is used here, so these results get the offline overlay
                        // and update listAdapterWithHolder.
                        gridAdapter = getArtistAdapter();
                        grid.setAdapter(gridAdapter);
                        gridAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // With no results the 204 message is shown and the grid keeps its previous
                        // contents.
                        responseErrorMessageHandler(204, false);
                    }
                }
            });

        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * "blank" matches none of the branches, so after a search the radio buttons are left as they
     * are.
     */
    public void setTab()
    {
        if (currentSelectedTab.equals("producers")) {
            txtProducers.setChecked(true);
        } else if(currentSelectedTab.equals("unsigned")){
            txtUnSignedArtist.setChecked(true);
        }
        else if(currentSelectedTab.equals("signed")){
            txtSignedArtist.setChecked(true);
        }
    }

    /**
     * Runs on every call whatever isConnectionChange holds; with a connection it restarts the
     * screen: the advertisement counter advances, the lists are recreated and the "signed" tab
     * loads again, while the listeners set earlier stay attached to the same views.
     */
    @Override
    void onConnectionChange(boolean isConnectionChange)
    {
        if(SoltadexUtilities.isNetworkAvailable()){
            Log.v("ISNETWORKAVAILABEL","TRUE");
            initComponents();
            prepareViews();
        }
        else {
            Log.v("ISNETWORKAVAILABEL","FALSE");
        }
    }
}
