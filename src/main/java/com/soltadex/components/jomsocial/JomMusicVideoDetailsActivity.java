/*
 * Shows the details of one video, chosen by the "IN_VIDEO_ID" intent extra. initComponents reads
 * that ID and binds the header and content views. prepareViews sends the details request, and its
 * callback fills the views. The callback also stores the link, type, share link and thumbnail
 * fields that the click listeners read. Until that response arrives those fields are null, so the
 * play taps do nothing. onConnectionChange runs initComponents and prepareViews again once the
 * network is available.
 */
package com.soltadex.components.jomsocial;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.customviews.SoltadexButton;
import com.soltadex.customviews.SoltadexEditText;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.media.player.SoltadexMediaPlayer;
import com.soltadex.weservice.WebCallListener;
import com.garvelia.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JomMusicVideoDetailsActivity extends JomMasterActivity {

    private SoltadexTextView txtVideoName;
    private ImageView imgVideoThumb;
    private ImageView imgPlay;
    private ScrollView scrollLayout;
    private JomMusicDataProvider musicDataProvider;
    private SoltadexTextView txtVideoDescription;
    /**
     * Comes from the intent in initComponents and is null if the extra is absent; prepareViews
     * sends it as the request ID, so initComponents has to run first.
     */
    private String IN_VIDEO_ID;
    private String videoLink;
    private String videoType;
    private SoltadexTextView txtCreatedBy;
    private SoltadexTextView txtCreatedDate;
    private SoltadexTextView txtVideoViews;
    /**
     * Set from the response's "share_link"; the share and comments handlers pass it on, and it is
     * null before the response.
     */
    public String videoShareLink;
    private RelativeLayout rvlTopBar;
    private SoltadexButton btnComments;
    private SoltadexEditText edtSearch;
    private SoltadexTextView txtMusicHeading;
    private ImageView imgMusicSearch;
    private String videoWebLink;
    private ImageView imgShare;
    /**
     * Thumbnail image URL from "videoImage", loaded into imgVideoThumb and also handed to
     * shareMusic.
     */
    String videothumb;
    private RatingBar rbar;
    private SoltadexTextView txtTotalReview;
    private SeekBar proSeekBar;

    @Override
    public int setLayoutId() {
        return R.layout.jom_music_video_details;
    }

    @Override
    public void initComponents() {
        // mScreenCount throttles advertisements across screens. Starting from 0, the first call
        // makes it 1, the second makes it 2, and the third shows an ad and resets it to 0. A value
        // above 2 resets to 0 with no ad.
        if (mScreenCount > 2) {
            mScreenCount = 0;
        } else if (mScreenCount == 2) {
            setOnLoadAdvertisement();
            mScreenCount = 0;
        } else if (mScreenCount < 2) {
            mScreenCount++;
        }

        txtVideoDescription = (SoltadexTextView) findViewById(R.id.txtVideoDescription);
        IN_VIDEO_ID = getIntent().getStringExtra("IN_VIDEO_ID");
        imgVideoThumb = (ImageView) findViewById(R.id.imgVideoThumb);
        // Created here so it exists before getVideoDetails uses it from prepareViews.
        musicDataProvider = new JomMusicDataProvider(this);

        // These controls come from the shared header view, not from this screen's layout; the
        // search icon and notifications are hidden and the heading is set for this screen.
        rvlTopBar = (RelativeLayout) getHeaderView().findViewById(R.id.rvlTopBar);
        rvlTopBar.setVisibility(View.VISIBLE);
        edtSearch = (SoltadexEditText) getHeaderView().findViewById(R.id.edtSearch);
        txtMusicHeading = (SoltadexTextView) getHeaderView().findViewById(R.id.txtMusicHeading);
        imgMusicSearch = (ImageView) getHeaderView().findViewById(R.id.imgMusicSearch);
        imgMusicSearch.setVisibility(View.GONE);

        getHeaderView().findViewById(R.id.lnrNotification).setVisibility(View.GONE);

        txtMusicHeading.setText(getString(R.string.jom_music_video_detail));
        txtVideoName = (SoltadexTextView) findViewById(R.id.txtVideoName);
        rbar = (RatingBar) findViewById(R.id.rbar);
        txtTotalReview = (SoltadexTextView) findViewById(R.id.txtTotalReview);
        imgPlay = (ImageView) findViewById(R.id.imgPlay);
        scrollLayout = (ScrollView) findViewById(R.id.scrollLayout);
        txtCreatedBy = (SoltadexTextView) findViewById(R.id.txtCreatedBy);
        txtCreatedDate = (SoltadexTextView) findViewById(R.id.txtCreatedDate);
        txtVideoViews = (SoltadexTextView) findViewById(R.id.txtVideoViews);
        // The header's comments button is hidden and its share icon shown, so sharing is the only
        // header action here.
        btnComments = (SoltadexButton) getHeaderView().findViewById(R.id.btnComments);
        btnComments.setVisibility(View.GONE);
        imgShare = (ImageView) getHeaderView().findViewById(R.id.imgShare);
        imgShare.setVisibility(View.VISIBLE);
    }

    @Override
    public void prepareViews() {
        getVideoDetails(IN_VIDEO_ID);
    }

    @Override
    public void setActionListeners() {
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title comes from the view's current text, while the link and thumbnail stay
                // null until the details response arrives.
                shareMusic(txtVideoName.getText().toString(),getString(R.string.domain_name), videoShareLink, videothumb);
            }
        });

        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This branch checks videoType, while the thumbnail tap checks videoLink. Both
                // fields stay null until the details response arrives, and until then a tap does
                // nothing.
                if (videoType == null) {
                    return;
                }
                // Any videoType containing "youtube" opens the YouTube player with the link under
                // "YOUTUBE_VIDEO_URL". Every other type opens the generic media player under
                // "VIDEO_URL".
                if (videoType.contains("youtube")) {
                    Intent lVideoIntent = new Intent(JomMusicVideoDetailsActivity.this, JomYoutubePlayer.class);
                    lVideoIntent.putExtra("YOUTUBE_VIDEO_URL", videoLink);
                    startActivity(lVideoIntent);
                } else {
                    Intent lVideoIntent = new Intent(JomMusicVideoDetailsActivity.this, SoltadexMediaPlayer.class);
                    lVideoIntent.putExtra("VIDEO_URL", videoLink);
                    startActivity(lVideoIntent);
                }
            }
        });

        imgVideoThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoLink == null) {
                    return;
                }
                // The thumbnail tap picks the player by searching the link itself for "youtube"
                // rather than the reported type.
                if (videoLink.contains("youtube")) {
                    Intent lVideoIntent = new Intent(JomMusicVideoDetailsActivity.this, JomYoutubePlayer.class);
                    lVideoIntent.putExtra("YOUTUBE_VIDEO_URL", videoLink);
                    startActivity(lVideoIntent);
                } else {
                    Intent lVideoIntent = new Intent(JomMusicVideoDetailsActivity.this, SoltadexMediaPlayer.class);
                    lVideoIntent.putExtra("VIDEO_URL", videoLink);
                    startActivity(lVideoIntent);
                }
            }
        });

        btnComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the stored share link, which is null until the details response arrives.
                showFacebookComments(videoShareLink);
            }
        });
    }

    /**
     * Audio focus changes cause no action on this screen.
     */
    @Override
    public void onAudioFocusChange(int state) {

    }

    public void getVideoDetails(String videoId) {
        // The loading dialog's SeekBar is kept so onProgressUpdate can move it as the request
        // reports progress.
        proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
        musicDataProvider.getVideoDetails(IN_VIDEO_ID, new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
                proSeekBar.setProgress(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage,
                                       ArrayList<HashMap<String, String>> data, Object extra) {
                // A null or empty result leaves every view and field as it was.
                if (data != null) {
                    int count = data.size();
                    try {
                        if (count > 0) {
                            HashMap<String, String> mapData = data.get(0);
                            // Only the first row is used. Its "albums" value is parsed as a JSON
                            // array and its first object is read. If a key is missing, the
                            // JSONException stops the rest, but the fields already set stay. For
                            // example, with no "videoLink", the share link, description and
                            // thumbnail are filled, while videoLink and videoType stay null and
                            // both play taps do nothing.
                            JSONObject lJsonObject = new JSONArray(mapData.get("albums")).getJSONObject(0);
                            videoShareLink = lJsonObject.getString("share_link").toString();
                            txtVideoDescription.setText(lJsonObject.getString("videoDescription").toString());
                            // The scroll area shows only when the description has non-whitespace
                            // text; a description of "  " hides it.
                            if (txtVideoDescription != null && txtVideoDescription.getText().toString().trim().length() > 0) {
                                scrollLayout.setVisibility(View.VISIBLE);
                            } else {
                                scrollLayout.setVisibility(View.GONE);
                            }
                            videothumb = lJsonObject.getString("videoImage");
                            Picasso.with(JomMusicVideoDetailsActivity.this).load(videothumb).into(imgVideoThumb);
                            videoLink = lJsonObject.getString("videoLink");
                            videoType = lJsonObject.getString("videoType");
                            txtVideoName.setText(lJsonObject.getString("videoName").toString());
                            try {
                                // The star count is the integer in "videoRatingCount". A
                                // non-integer such as "4.5" makes Integer.valueOf throw, and the
                                // catch leaves the bar unchanged so the remaining fields still
                                // fill.
                                rbar.setNumStars(Integer.valueOf(lJsonObject.getString("videoRatingCount").toString()));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            txtTotalReview.setText(lJsonObject.getString("videoRating").toString());
                            // The leading space separates each value from the label beside it in
                            // the layout.
                            txtCreatedBy.setText(" " + lJsonObject.getString("created_by").toString());
                            txtCreatedDate.setText(" " + lJsonObject.getString("created_date").toString());
                            txtVideoViews.setText(" " + lJsonObject.getString("videoViews").toString());

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    void onConnectionChange(boolean isConnectionChange) {
        // Each call with the network available binds the views again, advances the ad counter in
        // initComponents and sends a fresh details request. Listeners are not attached again.
        if (SoltadexUtilities.isNetworkAvailable()) {
            Log.v("ISNETWORKAVAILABEL", "TRUE");
            initComponents();
            prepareViews();
        } else {
            Log.v("ISNETWORKAVAILABEL", "FALSE");
        }
    }
}
