/*
 * Loads the artist list from JomMusicDataProvider and shows it in a grid whose rows open the
 * artist detail screen when tapped. initComponents must run before setActionListeners, because the
 * listeners use the views and provider it sets up; prepareViews then fetches the first page. Each
 * later page is fetched from the scroll listener and merged into the shared artistList through
 * prepareGrid. After every successful fetch a new adapter is built over that list and the scroll
 * position is restored. The header search box filters the current adapter, and a connection change
 * rebuilds the screen from scratch.
 */
package com.soltadex.components.jomsocial;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.classes.ViewHolder;
import com.soltadex.customviews.SoltadexEditText;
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
 * Shows the "signed" artist list in a searchable, paged grid.
 */
public class JomLatestInterviewActivity extends JomMasterActivity {

    private RelativeLayout rvlTopBar;
    private ImageView imgMusicSearch;
    private SoltadexEditText edtSearch;
    private SoltadexTextView txtMusicHeading;
    private JomMusicDataProvider musicDataProvider;
    private GridView grid;
    /**
     * Backs every adapter built by getArtistAdapter; it only grows between fetches and is replaced
     * only when initComponents runs again.
     */
    private ArrayList<SmartListItem> artistList;
    /**
     * Holds the artistId of each row in artistList, in step with it, so prepareGrid can skip ids
     * it has already listed.
     */
    private ArrayList<String> artistIdList;
    private SmartListAdapterWithHolder gridAdapter;
    private SeekBar proSeekBar;
    /**
     * Grid index to scroll back to after a page loads; it is 0 for the first load and is set by
     * the scroll listener before each later one.
     */
    int positionOfArtist;

    @Override
    public int setLayoutId() {
        return R.layout.jom_music_artist;
    }

    @Override
    public void initComponents() {
        // Resetting here matters when onConnectionChange calls initComponents again, so the
        // reloaded first page starts at the top.
        positionOfArtist = 0;
        grid = (GridView) findViewById(R.id.grid);
        grid.setTextFilterEnabled(true);
        musicDataProvider = new JomMusicDataProvider(this);
        artistList = new ArrayList<>();
        artistIdList = new ArrayList<>();

        rvlTopBar = (RelativeLayout) getHeaderView().findViewById(R.id.rvlTopBar);
        rvlTopBar.setVisibility(View.VISIBLE);
        edtSearch = (SoltadexEditText) getHeaderView().findViewById(R.id.edtSearch);
        txtMusicHeading = (SoltadexTextView) getHeaderView().findViewById(R.id.txtMusicHeading);
        imgMusicSearch = (ImageView) getHeaderView().findViewById(R.id.imgMusicSearch);
        getHeaderView().findViewById(R.id.lnrNotification).setVisibility(View.GONE);
        txtMusicHeading.setText(getString(R.string.jom_music_artist_heading));
    }

    @Override
    public void prepareViews() {
        getAllArtist(true);
    }

    @Override
    public void setActionListeners() {

        // Tapping the search icon only swaps the heading for the search box; filtering begins once
        // text is typed.
        imgMusicSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                txtMusicHeading.setVisibility(View.GONE);
                edtSearch.setVisibility(View.VISIBLE);
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = edtSearch.getText().toString();
                // Empty text shows every artist again, and gridAdapter stays null until the first
                // page has arrived.
                if (gridAdapter != null) {
                    gridAdapter.getFilter().filter(text);
                    // The listener refreshes the grid once filtering has finished; the match count
                    // it receives is not used.
                    gridAdapter.getFilter().filter(text, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            gridAdapter.notifyDataSetChanged();
                        }
                    });

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
              
            }

            @Override
            public void afterTextChanged(Editable s) {
             
            }
        });

        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // A page is requested only when the last item is visible, more than two items
                // exist, no call is in flight and the provider reports another page. For example,
                // firstVisibleItem 6 with 4 visible out of 10 gives 6 + 4 >= 10, so a fetch
                // starts.
                if (firstVisibleItem + visibleItemCount >= totalItemCount &&
                        totalItemCount > 2 && !musicDataProvider.isCalling() && musicDataProvider.hasNextPage()) {
                    // In that example positionOfArtist becomes 10, the index of the first row the
                    // new page will add.
                    positionOfArtist = firstVisibleItem + visibleItemCount;
                    getAllArtist(false);
                    grid.setSelection(firstVisibleItem + visibleItemCount);
                }
            }
        });

    }

    /**
     * Appends one item per row whose artistId is not listed yet (the cached rows come before the
     * server's), each holding the row map as its only value at index 0; setItemView reads it back
     * from that index.
     */
    private void prepareGrid(ArrayList<HashMap<String, String>> data) {

        for (HashMap<String, String> hmData : data) {
            try {
                SmartListItem item = new SmartListItem();
                item.setItemLayout(R.layout.jom_music_artist_item);
                ArrayList<Object> obj = new ArrayList<>();
                obj.add(hmData);
                item.setValues(obj);
                if (!artistIdList.contains(hmData.get("artistId"))) {
                    artistIdList.add(hmData.get("artistId"));
                    artistList.add(item);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The first load passes true to show a loading dialog, while scroll-triggered loads pass false
     * and fetch quietly.
     */
    public void getAllArtist(final boolean isProgressShow) {
        if (isProgressShow){
            // proSeekBar is only assigned when isProgressShow is true, and onProgressUpdate checks
            // the same flag, so it is never read while unassigned.
            proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        }

        musicDataProvider.getArtistList(this, "signed" , new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
                if (isProgressShow){
                    proSeekBar.setProgress(progressCount);
                }
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage,
                                       ArrayList<HashMap<String, String>> data, Object object) {

                if (responseCode == 200) {
                    // A 200 response with no rows leaves the grid and adapter as they were.
                    if (data != null && data.size() > 0) {
                        prepareGrid(data);
                        // setAdapter returns the grid to its first row, so setSelection then moves
                        // it back to positionOfArtist, the spot where the user was scrolling.
                        gridAdapter = getArtistAdapter();
                        grid.setAdapter(gridAdapter);
                        grid.setSelection(positionOfArtist);
                    }
                } else {
                    responseErrorMessageHandler(responseCode, false);
                }
            }
        });

    }

    private SmartListAdapterWithHolder getArtistAdapter() {
        final SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(JomLatestInterviewActivity.this,
                R.layout.jom_music_artist_item, artistList, new ItemView() {

            @Override
            public View setItemView(final int position, View v, final SmartListItem item,
                                    ViewHolder holder) {

                holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
                holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
                holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);

                // This cast relies on prepareGrid storing the row map at index 0 of each item's
                // values.
                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);

                // Each image is given half the device width minus 10 pixels, so a 1080-pixel-wide
                // screen gives 530.
                int setWidth = (getDeviceWidth() / 2) - 10;
                holder.imgArtist.getLayoutParams().width = setWidth;

                // Image loading errors are caught and printed, so one bad artistImage does not
                // stop the name and click handler from being set.
                try {
                    Picasso.with(JomLatestInterviewActivity.this)
                            .load(row.get("artistImage"))
                            .into(holder.imgArtist);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                holder.txtArtistName.setText(row.get("artistName"));

                holder.frmArtist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The detail screen receives the row's id, name and image under the
                            // IN_ARTIST_ID, IN_ARTIST_NAME and IN_ARTIST_IMAGE keys.
                            loadNew(JomMusicArtistDetailActivity.class, JomLatestInterviewActivity.this, false, "IN_ARTIST_ID", row.get("artistId"), "IN_ARTIST_NAME", row.get("artistName"), "IN_ARTIST_IMAGE", row.get("artistImage"));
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

    private void responseErrorMessageHandler(int responseCode,
                                             boolean finishActivityOnConnectionProblem) {

        // The message is taken from a string resource named "code" followed by the response code,
        // for example "code404". A code with no such resource reads as code500.
        SoltadexUtilities.getCustomOkDialog(getString(R.string.jom_music_artist_heading),
                SoltadexUtilities.getCodeMessage(this, responseCode),
                getString(R.string.ok), R.layout.soltadex_ok_dialog, new CustomAlertNeutral() {

                    @Override
                    public void NeutralMethod() {
                        // Do nothing
                    }
                });
    }

    @Override
    void onConnectionChange(boolean isConnectionChange) {
        if (SoltadexUtilities.isNetworkAvailable()) {
            Log.v("ISNETWORKAVAILABEL", "TRUE");
            // Running initComponents again creates a new provider and empty lists, so prepareViews
            // then reloads the first page with the loading dialog. setActionListeners is not
            // called again.
            initComponents();
            prepareViews();
        } else {
            Log.v("ISNETWORKAVAILABEL", "FALSE");
        }
    }
}
