/*
 * Shows music videos in a grid, a page at a time, for a video category picked from a row of radio
 * buttons built from the configured category list, and offers two searches. Category taps and
 * scrolling to the end go through getAllVideos, which appends parsed rows to videoList through
 * prepareGrid and rebinds a video tile adapter. The header search box starts a typed search at
 * exactly three characters and replaces the grid with its results. The criteria panel's genre and
 * artist spinners and keyword box feed searchCriteria, which replaces the grid with album tiles
 * that open album details. videoList, videoIdList, genreId and selectedGenre are shared by all
 * these paths, and each new category or search resets the lists or the provider's paging before it
 * loads; initComponents must run before prepareViews and setActionListeners, which use the views
 * and provider it creates.
 */
package com.soltadex.components.jomsocial;

import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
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

import org.json.JSONArray;

public class JomMusicVideoActivity extends JomMasterActivity
{

    private GridView grid;
    int flag = 0;

    private SmartListAdapterWithHolder gridAdapter;
    private ArrayList<SmartListItem> videoList;
    /**
     * Ids of the videos already in videoList, which prepareGrid checks so that a row whose videoId
     * was seen before is dropped; paging adds to it, while a new category or search starts it
     * over.
     */
    public ArrayList<String>         videoIdList;
    private JomMusicDataProvider     musicDataProvider;

    /**
     * Set both by the first video category in prepareViews and by the genre spinner;
     * searchCriteria sends it, and the artist spinner matches artists against it. A category tap
     * does not change it.
     */
    private String                   genreId;
    /**
     * Stays null until the artist spinner reports a selection; after that it is "" or the matching
     * artist's id.
     */
    private String                   artistId;
    /**
     * Id of the category whose videos fill the grid. Paging, the header search and clearing the
     * header search all load with it, and a tap on the category already held here loads nothing.
     */
    private String                   selectedGenre;
    private Spinner                  spnGenre;
    private Spinner                  spnArtist;
    private SoltadexEditText          edtKeyword;
    private SeekBar                  proSeekBar;
    private SoltadexTextView          txtMusicHeading;
    private ImageView                imgMusicSearch;
    private SoltadexEditText          edtSearch;
    private RelativeLayout           rvlTopBar;
    private RadioGroup               rgGenre;
    SoltadexRadioButton               radioButton = null;
    private SoltadexTextView          txtSearch;
    View                             incLayout;
    /**
     * Grid position restored after a load: 0 from initComponents, or the end of the visible rows
     * when scrolling asks for the next page.
     */
    int                              positionOfVideo;

    /**
     * One adapter object is kept for the artist spinner; the genre spinner clears and refills it
     * with the chosen genre's artists.
     */
    ArrayAdapter<String>             spinnerArrayAdapterArtist;

    @Override
    public int setLayoutId()
    {
        return R.layout.jom_music_video;
    }

    @Override
    public void initComponents()
    {

        // Shows an advertisement on every third screen load.
        if (mScreenCount > 2)
            mScreenCount = 0;
        else if (mScreenCount == 2)
        {
            // With the counter at 0, the first two loads raise it to 1 and 2, and the third lands
            // here, shows the advertisement and resets the counter to 0; a value above 2 is set
            // back to 0 with no advertisement.
            setOnLoadAdvertisement();
            mScreenCount = 0;
        }
        else if (mScreenCount < 2)
            mScreenCount++;

        // Reset so the first load scrolls to the top.
        positionOfVideo = 0;

        grid = (GridView) findViewById(R.id.grid);
        grid.setTextFilterEnabled(true);

        videoIdList = new ArrayList<String>();

        musicDataProvider = new JomMusicDataProvider(this);

        videoList = new ArrayList<SmartListItem>();

        // The top bar with the music heading, search icon and search box lives in the header view,
        // not in this layout.
        rvlTopBar = (RelativeLayout) getHeaderView().findViewById(R.id.rvlTopBar);
        rvlTopBar.setVisibility(View.VISIBLE);

        edtSearch = (SoltadexEditText) getHeaderView().findViewById(R.id.edtSearch);
        txtMusicHeading = (SoltadexTextView) getHeaderView().findViewById(R.id.txtMusicHeading);
        imgMusicSearch = (ImageView) getHeaderView().findViewById(R.id.imgMusicSearch);

        getHeaderView().findViewById(R.id.lnrNotification).setVisibility(View.GONE);

        txtMusicHeading.setText(getString(R.string.jom_music_video));
        // Initial value, replaced by the first category's id in prepareViews when the category
        // list has entries.
        selectedGenre = "100000";

        incLayout = findViewById(R.id.incLayout);
        // The criteria search panel starts hidden; its spinners and keyword box are still wired in
        // setActionListeners.
        incLayout.setVisibility(View.GONE);
        txtSearch = (SoltadexTextView) incLayout.findViewById(R.id.txtSearch);
        spnGenre = (Spinner) incLayout.findViewById(R.id.spnGenre);
        spnArtist = (Spinner) incLayout.findViewById(R.id.spnArtist);
        edtKeyword = (SoltadexEditText) incLayout.findViewById(R.id.edtKeyword);

        rgGenre = (RadioGroup) findViewById(R.id.rgGenre);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item);
        // The genre spinner is filled only when the genre list is already loaded; otherwise
        // prepareViews calls getGenre. Spinner positions match list indexes in the same order, and
        // the genre listener relies on that.
        if (SoltadexApplicationConfiguration.getGenreList() != null
                && SoltadexApplicationConfiguration.getGenreList().size() > 0)
        {
            for (HashMap<String, String> genre : SoltadexApplicationConfiguration.getGenreList())
            {
                spinnerArrayAdapter.add(genre.get("name"));
            }
            spnGenre.setAdapter(spinnerArrayAdapter);
        }

        spinnerArrayAdapterArtist = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item);
        // A newly built adapter has no items, so the artist spinner always starts unclickable
        // until a genre is picked.
        if (spinnerArrayAdapterArtist.getCount() <= 0)
        {
            spnArtist.setClickable(false);
        }

    }

    @Override
    public void prepareViews()
    {
        // Fetches genres when none are cached; !(size > 0) is true for an empty list.
        if (SoltadexApplicationConfiguration.getGenreList() == null
                || !(SoltadexApplicationConfiguration.getGenreList().size() > 0))
        {
            getGenre();
        }
        if (SoltadexApplicationConfiguration.getVideoCategoryList() != null
                && SoltadexApplicationConfiguration.getVideoCategoryList().size() > 0)
        {
            // i is both the button's view id and its index, so the first category gets id 0 and
            // the click listener can check a button by that id.
            int i = 0;
            // A reconnect runs this again, so the buttons of the earlier run are removed first.
            rgGenre.removeAllViews();
            for (final HashMap<String, String> detials : SoltadexApplicationConfiguration.getVideoCategoryList())
            {
                android.widget.RadioGroup.LayoutParams paramsR = new android.widget.RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1);
                paramsR.setMargins(convertSizeToDeviceDependent(10), convertSizeToDeviceDependent(0),
                        convertSizeToDeviceDependent(1), convertSizeToDeviceDependent(0));
                // The radioButton field ends up holding the last button built.
                radioButton = new SoltadexRadioButton(this);
                radioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.jom_music_radio_selector_background));
                radioButton.setButtonDrawable(new StateListDrawable());
                radioButton.setPadding(convertSizeToDeviceDependent(3), convertSizeToDeviceDependent(3),
                        convertSizeToDeviceDependent(3), convertSizeToDeviceDependent(3));
                if (SoltadexUtilities.isTablet(JomMusicVideoActivity.this))
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            convertSizeToDeviceDependent(16));
                else radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        convertSizeToDeviceDependent(7));

                radioButton.setButtonDrawable(null);
                radioButton.setText("" + " " + detials.get("name") + " ");
                // The tag carries the category id that the click listener reads back.
                radioButton.setTag(detials.get("id"));
                radioButton.setId(i);
                // The first category is loaded here directly. performClick runs before this button
                // gets its listener, so it only checks the button, and selectedGenre is set so
                // that a later tap on the same button loads nothing.
                if (i == 0)
                {
                    genreId = detials.get("id");
                    radioButton.performClick();
                    videoIdList = new ArrayList<String>();
                    musicDataProvider.restorePagingSettings();
                    selectedGenre = genreId;
                    getAllVideos(true, genreId);
                }
                rgGenre.addView(radioButton, paramsR);
                i++;

                // Each tap counts toward the advertisement like a screen load and checks the
                // tapped button by its index id; a different category clears the grid, starts a
                // new id list and paging, and loads the first page with a progress dialog.
                radioButton.setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        if (mScreenCount > 2)
                            mScreenCount = 0;
                        else if (mScreenCount == 2)
                        {
                            setOnLoadAdvertisement();
                            mScreenCount = 0;
                        }
                        else if (mScreenCount < 2)
                            mScreenCount++;

                        ((RadioGroup) v.getParent()).clearCheck();
                        ((RadioGroup) v.getParent()).check(v.getId());
                        // This local shadows the genreId field, so a category tap leaves the
                        // criteria search's genre alone.
                        String genreId = v.getTag().toString();
                        if (!selectedGenre.equals(genreId))
                        {
                            if (videoList != null && videoList.size() > 0)
                            {
                                videoList.clear();
                            }

                            selectedGenre = genreId;
                            videoIdList = new ArrayList<String>();
                            musicDataProvider.restorePagingSettings();
                            getAllVideos(true, genreId);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setActionListeners()
    {
        // The criteria panel's search button.
        txtSearch.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                searchCriteria();
            }
        });

        imgMusicSearch.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The search icon toggles between the heading and the header search box, and shows
                // or hides the keyboard with it.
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

        edtSearch.setOnEditorActionListener(new OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // Done closes the box without searching; only the text watcher starts a search.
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

        edtSearch.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (edtSearch != null)
                {
                    String searchedWord = edtSearch.getText().toString();

                    // A search fires when the trimmed text is exactly three characters, for
                    // example "abc"; "ab " trims to two and waits, and a fourth character typed
                    // later starts nothing. Text that trims to nothing, spaces included, reloads
                    // page 1 of selectedGenre from scratch.
                    if (searchedWord.trim().length() == 3)
                    {
                        searchAccordingToType(searchedWord);
                        txtMusicHeading.setVisibility(View.VISIBLE);
                        edtSearch.setVisibility(View.GONE);
                        hideSoftKeyboard();
                    }
                    if (searchedWord.trim().length() == 0)
                    {
                        musicDataProvider.setPageNo(1);
                        videoList.clear();
                        videoIdList.clear();
                        getAllVideos(true, selectedGenre);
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

        grid.setOnScrollListener(new OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount)
            {

                // Fires once the last visible item reaches the end. totalItemCount > 2 keeps an
                // empty grid, where 0 + 0 >= 0 holds, from paging, and isCalling stops a second
                // request while one is in flight.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 2)
                {
                    if (!musicDataProvider.isCalling() && musicDataProvider.hasNextPage())
                    {
                        // Example: with first 6 and 4 visible out of 10 items, 10 is stored, the
                        // grid moves to 6, and getAllVideos restores 10 after appending; with
                        // first 0 and 3 visible, 3 is both stored and selected.
                        positionOfVideo = firstVisibleItem + visibleItemCount;
                        getAllVideos(false, selectedGenre);
                        if (firstVisibleItem + visibleItemCount > 4)
                        {
                            grid.setSelection(firstVisibleItem + visibleItemCount - 4);
                        }
                        else
                            grid.setSelection(firstVisibleItem + visibleItemCount);
                    }
                }
            }
        });

        spnArtist.setOnItemSelectedListener(new OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 means no artist filter, so artistId is set to an empty string. The
                // spinner holds only the chosen genre's artists, so the name is looked up there.
                artistId = "";
                // If several artists of the genre share the name, the last one wins.
                for (JomArtistDetailsData artist : artistDetails)
                    if (position > 0 && artist.getGenreID().equals(genreId)
                            && artist.getName().equals(parent.getItemAtPosition(position)))
                        artistId = artist.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        spnGenre.setOnItemSelectedListener(new OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The position maps straight to the genre list index. Position 0 clears genreId
                // and leaves the artist spinner's items as they were.
                if (position > 0)
                {
                    genreId = SoltadexApplicationConfiguration.getGenreList()
                            .get(position).get("id");
                    int artistCount = artistDetails.size();
                    // The same adapter is cleared and refilled with only this genre's artists, so
                    // the artist listener matches names within the genre.
                    spinnerArrayAdapterArtist.clear();
                    for (int t = 0; t < artistCount; t++)
                    {
                        if (genreId.equals(artistDetails.get(t).getGenreID()))
                        {
                            Log.v("@@@ Artist ", " Details @@@");
                            Log.v("$$$ GenreID ", artistDetails.get(t).getGenreID() + " $$$");
                            spinnerArrayAdapterArtist.add(artistDetails.get(t).getName());
                        }
                        // Runs once per artist, matching or not; with an empty artist list it
                        // never runs.
                        spnArtist.setAdapter(spinnerArrayAdapterArtist);
                        spnArtist.setClickable(true);
                    }
                }
                else genreId = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        edtKeyword.setOnEditorActionListener(new OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // handled stays false, so the editor's default Done handling still follows the
                // search.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    hideSoftKeyboard();
                    searchCriteria();
                }
                return handled;
            }
        });

    }

    /**
     * Appends one row per distinct videoId and records each id in videoIdList; album rows of the
     * criteria search carry no videoId and are all appended. isClearList
     * empties only the rows, never the id list, so callers reset videoIdList themselves when they
     * start over. Each row's values list holds exactly one map, and both adapters read it back
     * with getValues().get(0).
     */
    private void prepareGrid(ArrayList<HashMap<String, String>> responseData, boolean isClearList)
    {

        if (isClearList)
        {
            videoList.clear();
        }

        if (responseData != null && responseData.size() > 0)
        {
            for (HashMap<String, String> hmData : responseData)
            {
                try
                {
                    SmartListItem item = new SmartListItem();
                    item.setItemLayout(R.layout.jom_music_video_items);
                    ArrayList<Object> singleRowList = new ArrayList<Object>();
                    // A null videoId passes this test every time and also adds null to
                    // videoIdList, so album rows are never deduplicated.
                    if (hmData.get("videoId") == null || !videoIdList.contains(hmData.get("videoId")))
                    {
                        videoIdList.add(hmData.get("videoId"));
                        singleRowList.add(hmData);
                        item.setValues(singleRowList);
                        videoList.add(item);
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
     * Requests the next page of genreId's videos from the provider, which holds the paging state.
     * Pages append to videoList, so callers that want a fresh grid clear it and reset paging
     * first. With isProgressShow false, as when scrolling, no dialog is shown and proSeekBar keeps
     * the dialog it last held.
     */
    public void getAllVideos(final boolean isProgressShow, String genreId)
    {
        if (isProgressShow)
            proSeekBar = SoltadexUtilities
                    .getLoadingDialog(getString(R.string.dialog_loading_sending_request));

        musicDataProvider.getAllVideos(genreId, new WebCallListener()
        {

            @Override
            public void onProgressUpdate(int progressCount)
            {
                // Guarded by the same flag, since without a new dialog proSeekBar may be null or
                // belong to an earlier request.
                if (isProgressShow)
                    proSeekBar.setProgress(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage,
                    ArrayList<HashMap<String, String>> response, Object extraData)
            {
                if(responseCode == 200)
                {
                    if (response != null && response.size() > 0)
                    {
                        try
                        {
                            // The page's rows arrive as a JSON string under "albums" in the first
                            // response map, and SoltadexCaching turns that array into row maps.
                            JSONArray jsonArray = new JSONArray(response.get(0).get("albums"));

                            SoltadexCaching caching = new SoltadexCaching(JomMusicVideoActivity.this);
                            ArrayList<HashMap<String, String>> arrAlbum = caching.parseData(jsonArray);

                            // false appends, so pages reached by scrolling add to what is shown.
                            prepareGrid(arrAlbum, false);
                        }
                        catch (Throwable e)
                        {
                            e.printStackTrace();
                        }
                        // Reached even when parsing failed, so the grid is rebound over the rows
                        // it already had and jumps to positionOfVideo.
                        gridAdapter = getArtistAdapter();
                        grid.setAdapter(gridAdapter);

                        grid.setSelection(positionOfVideo);
                    }
                    else
                    {
                        // A 200 with no rows leaves the list as it was and rebinds it.
                        gridAdapter = getArtistAdapter();
                        grid.setAdapter(gridAdapter);

                        gridAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    // For any other code the error is shown and the grid is emptied, then bound to
                    // the album adapter over the empty list.
                    responseErrorMessageHandler(responseCode, false);
                    videoList.clear();
                    // With null data this only clears the rows again.
                    prepareGrid(null, true);
                    gridAdapter = getAlbumAdapter();
                    grid.setAdapter(gridAdapter);
                }
            }
        });
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
    }

    /**
     * Builds a video tile adapter over the videoList object itself, so later changes to that list
     * appear once the adapter is notified or rebound.
     */
    private SmartListAdapterWithHolder getArtistAdapter()
    {
        SmartListAdapterWithHolder gridAdapter = new SmartListAdapterWithHolder(this,
                R.layout.jom_music_video_items, videoList, new ItemView()
                {

                    @Override
                    public View setItemView(int position, View v, SmartListItem items,
                            ViewHolder holder)
                    {
                        holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
                        holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
                        holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);

                        final HashMap<String, String> row = (HashMap<String, String>) items
                                .getValues().get(0);

                        // Each image is half the device width less 10, for example 720 / 2 - 10 =
                        // 350 for a width of 720.
                        int setWidth = (getDeviceWidth() / 2) - 10;

                        holder.imgArtist.getLayoutParams().width = setWidth;

                        try
                        {
                            // An exception thrown while starting the image load is logged; the
                            // tile still gets its name and tap handler.
                            Picasso.with(JomMusicVideoActivity.this)
                                    .load(row.get("videoImage"))
                                    .into(holder.imgArtist);
                        }
                        catch (Throwable e)
                        {
                            e.printStackTrace();
                        }
                        holder.txtArtistName.setText(row.get("videoName"));

                        holder.frmArtist.setOnClickListener(new OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    // Opens the video details screen with the row's videoId.
                                    loadNew(JomMusicVideoDetailsActivity.class,
                                            JomMusicVideoActivity.this, false, "IN_VIDEO_ID",
                                            row.get("videoId"));
                                }
                                catch (Throwable e)
                                {
                                    e.printStackTrace();
                                }

                            }
                        });

                        return v;
                    }

                    @Override
                    public View setItemView(int position, View v, SmartListItem items)
                    {
                        return null;
                    }
                });

        return gridAdapter;
    }

    /**
     * The message is looked up by resource name "code" plus the response code, for example
     * "code204". A code with no such string reads as code500.
     */
    private void responseErrorMessageHandler(int responseCode,final boolean isFinish)
    {
        CustomAlertNeutral alert = new CustomAlertNeutral()
        {

            @Override
            public void NeutralMethod()
            {
            }
        };
        // Every code uses the artist heading string as the dialog title, and the neutral button's
        // method does nothing more.
        SoltadexUtilities.getCustomOkDialog(getString(R.string.jom_music_artist_heading),
                 SoltadexUtilities.getCodeMessage(this, responseCode),
                getString(R.string.ok), R.layout.soltadex_ok_dialog, alert);
    }

    /**
     * Sends the criteria panel's genreId, artistId and trimmed keyword to the provider and shows
     * the matches as album tiles, replacing whatever the grid held. artistId is null if the artist
     * spinner has not reported a selection, and genreId may still hold the first video category's
     * id from prepareViews.
     */
    public void searchCriteria()
    {
        try
        {

            // If building the dialog throws, proSeekBar keeps its previous dialog and progress
            // updates go there.
            proSeekBar = SoltadexUtilities
                    .getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        musicDataProvider.submitSearch(genreId, artistId, edtKeyword.getText().toString()
                .trim(), new WebCallListener()
        {

            @Override
            public void onProgressUpdate(int progressCount)
            {
                proSeekBar.setProgress(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage,
                    ArrayList<HashMap<String, String>> response, Object extraData)
            {
                // Every outcome starts from an empty row list, so search results never mix with
                // category pages.
                videoList.clear();
                if(responseCode == 200)
                {
                    if (response != null && response.size() > 0)
                    {
                        // A new id list lets videos shown before appear again in the results.
                        videoIdList = new ArrayList<String>();

                        try
                        {
                            // submitSearch already returns the album rows.
                            prepareGrid(response, false);
                        }
                        catch (Throwable e)
                        {
                            e.printStackTrace();
                        }

                        gridAdapter = getAlbumAdapter();
                        grid.setAdapter(gridAdapter);

                        // positionOfVideo is not reset here, so the grid scrolls to the last
                        // position set by category loading or paging.
                        grid.setSelection(positionOfVideo);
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
                    videoList.clear();
                    prepareGrid(null, true);
                    gridAdapter = getAlbumAdapter();
                    grid.setAdapter(gridAdapter);
                }
            }
        });
    }

    /**
     * Builds tiles the same way as getArtistAdapter, but with the featured layout and the album
     * fields; a tap opens the album details with the album's id, name and image.
     */
    private SmartListAdapterWithHolder getAlbumAdapter()
    {
        SmartListAdapterWithHolder gridAdapter = new SmartListAdapterWithHolder(this,
                R.layout.jom_music_featured_items, videoList, new ItemView()
                {

                    @Override
                    public View setItemView(int position, View v, SmartListItem items,
                            ViewHolder holder)
                    {
                        holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
                        holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
                        holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);

                        final HashMap<String, String> row = (HashMap<String, String>) items
                                .getValues().get(0);

                        int setWidth = (getDeviceWidth() / 2) - 10;

                        holder.imgArtist.getLayoutParams().width = setWidth;

                        try
                        {
                            Picasso.with(JomMusicVideoActivity.this)
                                    .load(row.get("albumImage"))
                                    .into(holder.imgArtist);
                        }
                        catch (Throwable e)
                        {
                            e.printStackTrace();
                        }
                        holder.txtArtistName.setText(row.get("albumName"));

                        holder.frmArtist.setOnClickListener(new OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    loadNew(JomMusicAlbumDetailActivity.class,
                                            JomMusicVideoActivity.this, false, "IN_ALBUM_ID",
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

                        return v;
                    }

                    @Override
                    public View setItemView(int position, View v, SmartListItem items)
                    {
                        return null;
                    }
                });

        return gridAdapter;
    }

    /**
     * Runs the inherited typed search for "video" within selectedGenre and, when it finds results,
     * replaces the grid with them as video tiles.
     */
    public void searchAccordingToType(String word)
    {
        try
        {
            proSeekBar = SoltadexUtilities
                    .getLoadingDialog(getString(R.string.dialog_loading_sending_request));

            getSearchResultAccordingToType("video", word, selectedGenre, new WebCallListener()
            {

                @Override
                public void onProgressUpdate(int progressCount)
                {
                }

                @Override
                public void onCallComplete(int responseCode, String errorMessage,
                        ArrayList<HashMap<String, String>> response, Object extraData)
                {
                    // The dialog is set to full only on completion; no progress in between is
                    // shown.
                    proSeekBar.setProgress(100);
                    // The search results are read from the activity's data field.
                    if (JomMusicVideoActivity.this.data != null && JomMusicVideoActivity.this.data.size() > 0)
                    {
                        // The results are one whole page: the category's paging ends until the
                        // search is cleared or another category is picked.
                        musicDataProvider.setPagingParams(0, 0);
                        // Clearing ids and rows together makes the results replace the grid, with
                        // repeated videoIds among them dropped.
                        videoIdList.clear();
                        prepareGrid(JomMusicVideoActivity.this.data, true);

                        gridAdapter = getArtistAdapter();
                        grid.setAdapter(gridAdapter);
                    }
                    else
                    {
                        // No results shows the 204 message and leaves the grid as it was.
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

    @Override
    void onConnectionChange(boolean value)
    {
        // On reconnect, initComponents and prepareViews run again: views are looked up anew, a new
        // provider and fresh lists are made, the call counts toward the advertisement like a
        // screen load, and the first category reloads. Listeners from setActionListeners are not
        // set again; they read the fields, so they use the new provider and lists.
        if (SoltadexUtilities.isNetworkAvailable())
        {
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
