/*
 * Builds the home screen. initComponents finds the views and sets up the header, and prepareViews
 * fills the menu buttons and asks JomMusicDataProvider for the featured albums. Each delivery of
 * rows rebuilds albumList and puts a fresh adapter on the grid. The adapter binds each tile from
 * its row map, and when the network is down it checks the tile against the OfflineSongs album ids
 * that prepareViews read. onNetworkBack runs initComponents and prepareViews again on a live
 * screen, so both must stay safe to call more than once.
 */
package com.garvelia;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.smart.framework.ItemView;
import com.smart.framework.SmartListAdapterWithHolder;
import com.smart.framework.SmartListItem;
import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.common.classes.ViewHolder;
import com.soltadex.common.configuration.SoltadexApplicationConfiguration;
import com.soltadex.components.jomsocial.JomHottestMusicActivity;
import com.soltadex.components.jomsocial.JomLatestInterviewActivity;
import com.soltadex.components.jomsocial.JomLatestNewsActivity;
import com.soltadex.components.jomsocial.JomMasterActivity;
import com.soltadex.components.jomsocial.JomMusicArtistActivity;
import com.soltadex.components.jomsocial.JomMusicFeaturedAlbumDetailActivity;
import com.soltadex.components.jomsocial.JomMusicGenreActivity;
import com.soltadex.components.jomsocial.JomMusicMemberManagementActivity;
import com.soltadex.components.jomsocial.JomMusicNewMusicActivity;
import com.soltadex.components.jomsocial.JomMusicVideoActivity;
import com.soltadex.components.jomsocial.JomSubscriptionPlans;
import com.soltadex.components.jomsocial.JomSuffleMusic;
import com.soltadex.customviews.SoltadexButton;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home: one button per screen and the featured albums, whose tiles open the featured album
 * detail. IN_USERID comes from the splash.
 */
public class SoltadexHomeActivity extends JomMasterActivity {

    /**
     * Holds one button per screen and is emptied before each refill.
     */
    private LinearLayout lnrHomeMenu;
    private GridView grid;
    private JomMusicDataProvider musicDataProvider;
    /**
     * One grid item per featured album row; each item's values list holds that row's map as its
     * only element.
     */
    private ArrayList<SmartListItem> albumList;
    /**
     * album_id values read from OfflineSongs each time prepareViews runs; the tile binder checks
     * each tile against them.
     */
    private ArrayList<String> albumIdFromDb;
    private String userId;

    @Override
    public int setLayoutId() {
        return R.layout.soltadex_home;
    }

    @Override
    public void initComponents() {
        // Paces the advertisement with the inherited counter. Starting from 0, two calls move it
        // to 1 and then 2, and the third finds 2, shows the advertisement and resets it, so one
        // load in three shows an ad. Any value above 2 is reset without an ad.
        if (mScreenCount > 2) {
            mScreenCount = 0;
        } else if (mScreenCount == 2) {
            setOnLoadAdvertisement();
            mScreenCount = 0;
        } else if (mScreenCount < 2) {
            mScreenCount++;
        }

        userId = getIntent().getStringExtra("IN_USERID");
        lnrHomeMenu = (LinearLayout) findViewById(R.id.lnrHomeMenu);
        grid = (GridView) findViewById(R.id.grid);
        musicDataProvider = new JomMusicDataProvider(this);
        // A new list on every call, so a rerun from onNetworkBack shows no new items until the
        // next delivery sets a new adapter.
        albumList = new ArrayList<SmartListItem>();

        // Shows the top bar with the app name as its heading and hides the search, notification,
        // comments and share controls.
        getHeaderView().findViewById(R.id.rvlTopBar).setVisibility(View.VISIBLE);
        ((SoltadexTextView) getHeaderView().findViewById(R.id.txtMusicHeading)).setText(getString(R.string.app_name));
        getHeaderView().findViewById(R.id.imgMusicSearch).setVisibility(View.GONE);
        getHeaderView().findViewById(R.id.edtSearch).setVisibility(View.GONE);
        getHeaderView().findViewById(R.id.lnrNotification).setVisibility(View.GONE);
        getHeaderView().findViewById(R.id.btnComments).setVisibility(View.GONE);
        getHeaderView().findViewById(R.id.imgShare).setVisibility(View.GONE);
    }

    @Override
    public void prepareViews() {
        // Without this, each rerun from onNetworkBack would add a second set of buttons below the
        // first.
        lnrHomeMenu.removeAllViews();
        // Buttons appear in the order of these calls.
        addMenu(R.string.jom_music_artist_heading, JomMusicArtistActivity.class);
        addMenu(R.string.jom_music_hottest_music, JomHottestMusicActivity.class);
        addMenu(R.string.jom_music_new_music, JomMusicNewMusicActivity.class);
        addMenu(R.string.jom_music_genre_heading, JomMusicGenreActivity.class);
        addMenu(R.string.jom_music_video, JomMusicVideoActivity.class);
        addMenu(R.string.jom_music_latest_news, JomLatestNewsActivity.class);
        addMenu(R.string.jom_music_latest_interviews, JomLatestInterviewActivity.class);
        addMenu(R.string.jom_music_shuffle, JomSuffleMusic.class);
        addMenu(R.string.jom_music_member_management, JomMusicMemberManagementActivity.class);
        addMenu(R.string.jom_music_subscription_plan, JomSubscriptionPlans.class);

        if (SoltadexApplicationConfiguration.getGenreList() == null) {
            // the search form that the music screens' genre and artist spinners are filled from
            getGenre();
        }
        // Read before the request, so the tile binder already has it when the first delivery
        // arrives.
        albumIdFromDb = new SoltadexCaching(this).getDataFromCacheForOfflineAlbum("OfflineSongs", "Select album_id from OfflineSongs");
        musicDataProvider.getFeaturedAlbumList(this, new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object source) {
                // The cached rows come first ("DATABASE"), then the server's; either replaces the
                // grid when it has rows.
                if (data != null && data.size() > 0) {
                    // Clearing before adding keeps the second delivery from adding to the first
                    // delivery's tiles. A null or empty delivery skips this block, so the grid
                    // keeps what it already shows.
                    albumList.clear();
                    for (HashMap<String, String> row : data) {
                        SmartListItem item = new SmartListItem();
                        item.setItemLayout(R.layout.jom_music_featured_items);
                        ArrayList<Object> obj = new ArrayList<Object>();
                        obj.add(row);
                        item.setValues(obj);
                        albumList.add(item);
                    }
                    // A new adapter for each delivery, over the same albumList.
                    grid.setAdapter(getAlbumAdapter());
                }
            }
        });
    }

    /**
     * Adds a button that shows caption and opens screen without finishing Home, passing the
     * caption text as IN_SCREEN_CAPTION. Any failure in loadNew is only printed.
     */
    private void addMenu(final int caption, final Class<?> screen) {
        SoltadexButton button = new SoltadexButton(this);
        button.setText(getString(caption));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    loadNew(screen, SoltadexHomeActivity.this, false, "IN_SCREEN_CAPTION", getString(caption));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        lnrHomeMenu.addView(button);
    }

    private SmartListAdapterWithHolder getAlbumAdapter() {
        return new SmartListAdapterWithHolder(this, R.layout.jom_music_featured_items, albumList, new ItemView() {
            @Override
            public View setItemView(int position, View v, SmartListItem item, ViewHolder holder) {
                // Looked up on every bind, whether v is newly inflated or recycled.
                holder.frmArtist = (FrameLayout) v.findViewById(R.id.frmArtist);
                holder.imgArtist = (ImageView) v.findViewById(R.id.imgArtist);
                holder.txtArtistName = (SoltadexTextView) v.findViewById(R.id.txtArtistName);
                holder.frmOffline = (FrameLayout) v.findViewById(R.id.frmOffline);

                final HashMap<String, String> row = (HashMap<String, String>) item.getValues().get(0);
                // Half the device width less 10, so a width of 1080 gives 530.
                holder.imgArtist.getLayoutParams().width = getDeviceWidth() / 2 - 10;
                try {
                    // A throw while starting the image load is only printed, so the tile still
                    // gets its name and its click.
                    Picasso.with(SoltadexHomeActivity.this).load(row.get("albumImage")).into(holder.imgArtist);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                holder.txtArtistName.setText(row.get("albumName"));
                // Offline, an album without songs kept for offline play is marked unavailable.
                if (!SoltadexUtilities.isNetworkAvailable() && !albumIdFromDb.contains(row.get("albumId"))) {
                    holder.frmOffline.setVisibility(View.VISIBLE);
                } else {
                    holder.frmOffline.setVisibility(View.GONE);
                }

                // row is this binding's own final copy, so a recycled view gets a listener for its
                // new row, not the old one.
                holder.frmArtist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A null among these three row values can make loadNew throw; the
                            // throw is printed and the tap opens nothing.
                            loadNew(JomMusicFeaturedAlbumDetailActivity.class, SoltadexHomeActivity.this, false,
                                    "IN_ALBUM_ID", row.get("albumId"),
                                    "IN_ALBUM_NAME", row.get("albumName"),
                                    "IN_ALBUM_IMAGE", row.get("albumImage"));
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
    }

    /**
     * Empty because the listeners are set in addMenu and in the tile binder.
     */
    @Override
    public void setActionListeners() {
    }

    /**
     * The network came back: loads the screen again, as the music screens do.
     */
    @Override
    protected void onNetworkBack() {
        // Besides reloading, initComponents also moves the advertisement counter and replaces
        // albumList and the provider.
        initComponents();
        prepareViews();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}
