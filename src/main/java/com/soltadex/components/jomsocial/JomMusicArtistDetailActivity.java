/*
 * Shows one artist's details and a horizontal row of album tiles, first from the server and, when
 * that returns no data or fails, from the local album cache. initComponents binds the views and
 * reads the artist id, name and image from the intent extras, or from shared preferences when no
 * id extra is present. prepareViews must run after it: it shows the name and image, loads the
 * cached album and artist id lists, and starts the request whose callback reads those lists.
 * Server albums and cached rows are both turned into the same JSON shape so addAlbumView can build
 * tiles, offline labels and click handling for either source.
 */
package com.soltadex.components.jomsocial;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.soltadex.caching.SoltadexCaching;
import com.soltadex.common.classes.SoltadexUtilities;
import com.soltadex.customviews.SoltadexTextView;
import com.soltadex.library.jomsocial.JomMusicDataProvider;
import com.soltadex.weservice.WebCallListener;
import com.garvelia.R;
import com.smart.framework.CustomAlertNeutral;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to display detailed information of an artist. Also displays the list of albums of the artist.
 */
public class JomMusicArtistDetailActivity extends JomMasterActivity{

	/**
	 * Parameters
	 */
	private ArrayList<String> albumIdFromDb;
	/**
	 * Ids read from the ArtistDetail cache table; an artist found here can have its albums rebuilt
	 * from AlbumDetail when the server gives nothing.
	 */
	private ArrayList<String> artistIdFromDb;
	private Context context;
	private ImageView imgArtist,imgMusicSearch;
	private SoltadexTextView txtArtistName, txtArtistNameDetail,txtArtistDescription,txtMusicHeading;
	private JomMusicDataProvider musicDataProvider;
	private LinearLayout lnrArtistAlbums;
	private ProgressBar  pbr;
	private RelativeLayout rvlTopBar;
	private SeekBar proSeekBar;
	/**
	 * Set by getIntentData before prepareViews reads them; the id also keys the server request and
	 * the cache queries.
	 */
	private String IN_ARTIST_ID;
	private String IN_ARTIST_IMAGE;
	private String IN_ARTIST_NAME;

	int image_array[] = {R.drawable.not_available_offline};
	
	
	
	/* (non-Javadoc)
	 * @see com.soltadex.components.jomsocial.JomMasterActivity#setLayoutId()
	 */
	@Override
	public int setLayoutId() {
		return R.layout.jom_music_artist_detail;
	}

	/* (non-Javadoc)
	 * @see com.soltadex.components.jomsocial.JomMasterActivity#initComponents()
	 */
	@Override
	public void initComponents() {
				
		// Ad counter: starting from 0, calls move it 0 to 1, 1 to 2, then on the third call show
		// an ad and reset to 0, so an ad loads every third time this runs. A value above 2 is
		// reset without an ad.
		if(mScreenCount>2){
			mScreenCount=0;
		}
		else if(mScreenCount==2){
			setOnLoadAdvertisement();
		mScreenCount=0;
		}
		else if(mScreenCount<2){
			mScreenCount++;
		}
		
		this.context = this;
		
		musicDataProvider = new JomMusicDataProvider(this);
		imgArtist = (ImageView) findViewById(R.id.imgArtist);
		txtArtistName = (SoltadexTextView) findViewById(R.id.txtArtistName);
		// The top bar and heading views live in the header view from the base class, not in this
		// activity's layout, so they are looked up through getHeaderView().
		rvlTopBar= (RelativeLayout)getHeaderView().findViewById(R.id.rvlTopBar);
		rvlTopBar.setVisibility(View.VISIBLE);
		txtArtistNameDetail= (SoltadexTextView) findViewById(R.id.txtArtistNameDetail);
		txtArtistDescription=(SoltadexTextView)findViewById(R.id.txtArtistDescription);
		lnrArtistAlbums = (LinearLayout) findViewById(R.id.lnrArtistAlbums);
		pbr = (ProgressBar) findViewById(R.id.pbr);
		txtMusicHeading=(SoltadexTextView)getHeaderView().findViewById(R.id.txtMusicHeading);
		getHeaderView().findViewById(R.id.lnrNotification).setVisibility(View.GONE);
		txtMusicHeading.setText(getString(R.string.jom_music_artist_detail_heading));
		imgMusicSearch=(ImageView)getHeaderView().findViewById(R.id.imgMusicSearch);
		imgMusicSearch.setVisibility(View.GONE);
		// Runs last so the IN_ARTIST_* fields are set before prepareViews uses them.
		getIntentData();
	}
	
	/**
	 * Method to fetch data passed from other activities to this activity
	 */
	public void getIntentData(){
		
		// The branch is chosen by the id extra alone: if it is present, name and image come from
		// the extras too, otherwise all three come from shared preferences with "" as the default.
		if(getIntent().getStringExtra("IN_ARTIST_ID")!=null){
			
			IN_ARTIST_ID = getIntent().getStringExtra("IN_ARTIST_ID");
			IN_ARTIST_NAME = getIntent().getStringExtra("IN_ARTIST_NAME");
			IN_ARTIST_IMAGE = getIntent().getStringExtra("IN_ARTIST_IMAGE");
			Log.v("IN", "TOP");
			
		}else{
			
			IN_ARTIST_ID = getSmartApplication().readSharedPreferences().getString("SP_ARTIST_ID", "");
			IN_ARTIST_IMAGE = getSmartApplication().readSharedPreferences().getString("SP_ARTIST_IMAGE", "");
			IN_ARTIST_NAME = getSmartApplication().readSharedPreferences().getString("SP_ARTIST_NAME", "");
			Log.v("IN", "BOTTOM");
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.soltadex.components.jomsocial.JomMasterActivity#prepareViews()
	 */
	@Override
	public void prepareViews() {
		Picasso.with(this).load((IN_ARTIST_IMAGE)).into(imgArtist);
		Log.v("IN_ARTIST_NAME",IN_ARTIST_NAME);
		txtArtistName.setText(IN_ARTIST_NAME);
		txtArtistNameDetail.setText(IN_ARTIST_NAME);
		
		// Both cache lists must be loaded before getArtistDetails, since its callback and the
		// tiles built by addAlbumView check membership in them.
		albumIdFromDb = new SoltadexCaching(JomMusicArtistDetailActivity.this).getDataFromCacheForOfflineAlbum("OfflineSongs","Select album_id from OfflineSongs");
		artistIdFromDb = new SoltadexCaching(JomMusicArtistDetailActivity.this).getDataFromCacheForOfflineArtist("ArtistDetail","Select artistId from ArtistDetail");
		getArtistDetails(true);
	}

	/* (non-Javadoc)
	 * @see com.soltadex.components.jomsocial.JomMasterActivity#setActionListeners()
	 */
	@Override
	public void setActionListeners() {
		
	}

	/**
	 * Method to fetch Artist details from the server 
	 * @param isProgressShow Whether the loading dialog with progress is shown
	 */
	private void getArtistDetails(final boolean isProgressShow) {
		// proSeekBar is only created when isProgressShow is true; onProgressUpdate checks the same
		// captured flag before touching it.
		if (isProgressShow)
			proSeekBar = SoltadexUtilities
					.getLoadingDialog(getString(R.string.dialog_loading_sending_request));

		musicDataProvider.getArtistDetail(this, IN_ARTIST_ID,new WebCallListener() {

					@Override
					public void onProgressUpdate(int progressCount) {

						if (isProgressShow)
							proSeekBar.setProgress(progressCount);
					}

					@Override
					public void onCallComplete(int responseCode,
							String errorMessage,
							ArrayList<HashMap<String, String>> data, Object object) {

						// On 200 with data, the first map holds "artists" as a JSON object string
						// and "albums" as a JSON array string. They are parsed in separate try
						// blocks, so a bad artist object still lets the album row be built.
						if (responseCode == 200) {

							if (data != null && data.size() > 0) {

								try {
									JSONObject jsonObject = new JSONObject(data.get(0).get("artists"));
									// Server values replace the name and image set from intent
									// data in prepareViews; txtArtistNameDetail keeps the
									// passed-in name.
									txtArtistDescription.setText((jsonObject).get("artistReview").toString());
									txtArtistName.setText((jsonObject).get("artistName").toString());
									Picasso.with(JomMusicArtistDetailActivity.this)
											.load((jsonObject).get("artistImage").toString())
											.into(imgArtist);

								} catch (Throwable e) {
									e.printStackTrace();
								}
								
								try {
									// Add AlbumsView
									JSONArray jsonArray = new JSONArray(data.get(0).get("albums"));
									addAlbumView(jsonArray);
									pbr.setVisibility(View.GONE);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							} else {								
								// A 200 with no data falls back to the cache only when this
								// artist's id was cached; otherwise no tiles are added and the
								// progress bar stays visible.
								if(artistIdFromDb.contains(IN_ARTIST_ID)){				
									
								// The artist id is quoted with escapeSql so an id containing an
								// apostrophe still forms a valid literal.
								ArrayList<HashMap<String, String>>cachedAlbums = new SoltadexCaching(context).getDataFromCache("AlbumDetail","Select albumName,albumId,albumImage from AlbumDetail where artistId = '"+escapeSql(IN_ARTIST_ID)+"'" );
								
									JSONArray js = new JSONArray();
									// Each cached row is copied into a JSON object with the same
									// three keys the server albums use, which is what addAlbumView
									// reads.
									for(HashMap<String, String> cachedAlbum : cachedAlbums){
									JSONObject jsonObject = new JSONObject();
									try {
										jsonObject.put("albumName", cachedAlbum.get("albumName"));
										jsonObject.put("albumImage", cachedAlbum.get("albumImage"));
										jsonObject.put("albumId", cachedAlbum.get("albumId"));
										js.put(jsonObject);
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
									addAlbumView(js);		
									pbr.setVisibility(View.GONE);
								}
							}

						} else {
							// Any non-200 code first shows the error dialog, then tries the same
							// cache fallback as the empty-data case. The outer try keeps a cache
							// failure from escaping the callback.
							responseErrorMessageHandler(responseCode, false);
							try{
							if(artistIdFromDb.contains(IN_ARTIST_ID)){				
								
								ArrayList<HashMap<String, String>>cachedAlbums = new SoltadexCaching(context).getDataFromCache("AlbumDetail","Select albumName,albumId,albumImage from AlbumDetail where artistId = '"+escapeSql(IN_ARTIST_ID)+"'" );
								
								JSONArray js = new JSONArray();
								
									for(HashMap<String, String> cachedAlbum : cachedAlbums){
									JSONObject jsonObject = new JSONObject();
									try {
										jsonObject.put("albumName", cachedAlbum.get("albumName"));
										jsonObject.put("albumImage", cachedAlbum.get("albumImage"));
										jsonObject.put("albumId", cachedAlbum.get("albumId"));
										js.put(jsonObject);
									}catch(Throwable e){
											e.printStackTrace();
									}
								}
									addAlbumView(js);		
									pbr.setVisibility(View.GONE);
								}
								}catch(Throwable e){
									e.printStackTrace();
							}
						}
					}
				});
	}
	
	/**
	 * Escapes single quotes for use inside a quoted SQL literal
	 * @param value raw value
	 * @return escaped value, or null when value is null
	 */
	private static String escapeSql(String value){
		// Doubles each single quote, e.g. O'Neil becomes O''Neil, which SQL reads back as O'Neil
		// inside '...'.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Method to add Albums of the Artist to Linear layout
	 * @param jsonArray array containing the album details (albumId, albumName, albumImage)
	 */
	public void addAlbumView(JSONArray jsonArray)
	{
		
		// Clears tiles from an earlier call, since onConnectionChange can rerun the whole load and
		// this would otherwise append a second set.
		if(lnrArtistAlbums!=null && lnrArtistAlbums.getChildCount()>0){
			lnrArtistAlbums.removeAllViews();
		}
		for(int i = 0; i<jsonArray.length();i++)
		{
			try
			{
				final JSONObject jsonObject = jsonArray.getJSONObject(i);
				RelativeLayout fm= new RelativeLayout(this);
				// Each tile is a RelativeLayout, 80 units high after convertSizeToDeviceDependent,
				// holding the cover image with two text views overlaid on it.
				RelativeLayout.LayoutParams paramsR= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,convertSizeToDeviceDependent(80));
				paramsR.setMargins(convertSizeToDeviceDependent(0), convertSizeToDeviceDependent(0),convertSizeToDeviceDependent(3), convertSizeToDeviceDependent(0));
				ImageView im = new ImageView(this);
				im.setLayoutParams(new ViewGroup.LayoutParams(convertSizeToDeviceDependent(80),convertSizeToDeviceDependent(80)));
				im.setScaleType(ImageView.ScaleType.FIT_XY);
				
				// Offline: albums that are not cached get a "not available offline" placeholder
				if(!SoltadexUtilities.isNetworkAvailable()){
					if(albumIdFromDb.contains(jsonObject.getString("albumId"))){
						Picasso.with(this).load(jsonObject.getString("albumImage")).into(im);
					}
					else{
						Picasso.with(JomMusicArtistDetailActivity.this).load(jsonObject.getString("albumImage")).placeholder(getResources().getDrawable(R.drawable.not_available_offline)).into(im);
					}
				}
				else{
					Picasso.with(JomMusicArtistDetailActivity.this).load(jsonObject.getString("albumImage")).into(im);
				}
				fm.addView(im);
				SoltadexTextView txtAlbum= new SoltadexTextView(this);
				SoltadexTextView txtAlbumNotAvailableOffline= new SoltadexTextView(this);
				txtAlbum.setText(jsonObject.getString("albumName"));
				txtAlbumNotAvailableOffline.setText(getString(R.string.jom_not_available_offline));
				txtAlbum.setBackgroundResource(R.color.white);
				// The later call decides the background, so the album name is drawn white on
				// black.
				txtAlbum.setBackgroundResource(R.color.black);
				RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(convertSizeToDeviceDependent(80),RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The name sits at the bottom-left of the cover, while the offline label (params2)
				// is centred vertically; both are 80 wide, wrap to at most two lines and end with
				// an ellipsis.
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
				txtAlbum.setLayoutParams(params);
				RelativeLayout.LayoutParams params2= new RelativeLayout.LayoutParams(convertSizeToDeviceDependent(80),RelativeLayout.LayoutParams.WRAP_CONTENT);
				params2.addRule(RelativeLayout.CENTER_VERTICAL);
				params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
				txtAlbumNotAvailableOffline.setLayoutParams(params2);
				txtAlbum.setSingleLine(false);
				txtAlbum.setMaxLines(2);
				txtAlbum.setEllipsize(TextUtils.TruncateAt.END);
				txtAlbum.setTextColor(Color.WHITE);
				txtAlbum.setTextSize(TypedValue.COMPLEX_UNIT_SP,9);
				txtAlbum.setGravity(Gravity.BOTTOM);
				txtAlbumNotAvailableOffline.setSingleLine(false);
				txtAlbumNotAvailableOffline.setMaxLines(2);
				txtAlbumNotAvailableOffline.setEllipsize(TextUtils.TruncateAt.END);
				txtAlbumNotAvailableOffline.setTextColor(Color.WHITE);
				txtAlbumNotAvailableOffline.setTextSize(TypedValue.COMPLEX_UNIT_SP,9);
				txtAlbumNotAvailableOffline.setGravity(Gravity.CENTER_VERTICAL);
				fm.addView(txtAlbum);
				fm.addView(txtAlbumNotAvailableOffline);
				// The offline label is hidden online, and offline when the album id is in the
				// offline songs list. Otherwise it is hidden only if AlbumDetail has at least one
				// row for the album; no rows or a failed query leave it visible.
				if(!SoltadexUtilities.isNetworkAvailable()){
					if(albumIdFromDb.contains(jsonObject.getString("albumId"))){
						txtAlbumNotAvailableOffline.setVisibility(View.GONE);
					}
					else{
						try{
							ArrayList<HashMap<String, String>> data1 =  new SoltadexCaching(context).getDataFromCache("AlbumDetail","select * from AlbumDetail where albumId='"+escapeSql(jsonObject.getString("albumId"))+"' order by songTitle");   
							if(data1!=null && data1.size()>0){
								txtAlbumNotAvailableOffline.setVisibility(View.GONE);
							}
							else{
								txtAlbumNotAvailableOffline.setVisibility(View.VISIBLE);
							}
						} catch(Throwable e){
							txtAlbumNotAvailableOffline.setVisibility(View.VISIBLE);
							e.printStackTrace();
						}
					}
				}
				else{
					txtAlbumNotAvailableOffline.setVisibility(View.GONE);
				}
				fm.setPadding(0, 0, convertSizeToDeviceDependent(5), 0);
				lnrArtistAlbums.addView(fm,paramsR);
				// jsonObject is final per loop pass, so each tile's listener opens its own album.
				fm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							//open details of album
							if(!SoltadexUtilities.isNetworkAvailable()){
								if(albumIdFromDb.contains(jsonObject.getString("albumId"))){
									// Passes id, name and image as extras under the IN_ALBUM_*
									// keys, in the same three-key form for every branch.
									loadNew(JomMusicAlbumDetailActivity.class,JomMusicArtistDetailActivity.this,
											false, "IN_ALBUM_ID", jsonObject.getString("albumId"),
											"IN_ALBUM_NAME", jsonObject.getString("albumName"),
											"IN_ALBUM_IMAGE", jsonObject.getString("albumImage"));	
								}
								else{
									try{
										ArrayList<HashMap<String, String>> data = new SoltadexCaching(context).getDataFromCache("AlbumDetail","select * from AlbumDetail where albumId='"+escapeSql(jsonObject.getString("albumId"))+"' order by songTitle");	
										if(data!=null && data.size()>0){
											loadNew(JomMusicAlbumDetailActivity.class,JomMusicArtistDetailActivity.this,
													false, "IN_ALBUM_ID", jsonObject.getString("albumId"),
													"IN_ALBUM_NAME", jsonObject.getString("albumName"),
													"IN_ALBUM_IMAGE", jsonObject.getString("albumImage"));	
										}
										else{
											tongOnUI(getString(R.string.jom_not_available_offline));
										}
									} catch(Throwable e){
										tongOnUI(getString(R.string.jom_not_available_offline));
										e.printStackTrace();
									}
								}
							}
							else{
									loadNew(JomMusicAlbumDetailActivity.class,JomMusicArtistDetailActivity.this,
										false, "IN_ALBUM_ID", jsonObject.getString("albumId"),
										"IN_ALBUM_NAME", jsonObject.getString("albumName"),
										"IN_ALBUM_IMAGE", jsonObject.getString("albumImage"));	
							}
						}catch(Throwable e){
							e.printStackTrace();
						}
					}
				});
			}catch(Throwable e)
				{
					e.printStackTrace();
				}
			}		
		}
	
	/**
	 * Required by the base class; audio focus changes have no effect on this screen.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		
	}
	
	/**
	 * Method to show the error message for a server response code
	 * @param responseCode response code returned by the server
	 * @param finishActivityOnConnectionProblem whether the activity should finish on a connection problem (not used)
	 */
	private void responseErrorMessageHandler(int responseCode,
			final boolean finishActivityOnConnectionProblem) {
		// The message is looked up as a string resource named "code" plus the response code, for
		// example 404 becomes "code404". A code with no such resource reads as code500.
		SoltadexUtilities.getCustomOkDialog(
				getString(R.string.jom_music_artist_detail_heading),
				SoltadexUtilities.getCodeMessage(this, responseCode), getString(R.string.ok),
				R.layout.soltadex_ok_dialog, new CustomAlertNeutral() {
					// The OK button runs no extra action.
					@Override
					public void NeutralMethod() {
					}
				});
	}

	/* (non-Javadoc)
	 * @see com.soltadex.components.jomsocial.JomMasterActivity#onConnectionChange(boolean)
	 */
	@Override
	void onConnectionChange(boolean isConnectionChange) {
		// The argument is ignored; the current network state decides. When online, rerunning
		// initComponents and prepareViews rebinds views, rereads intent data, re-queries both
		// caches and resends the request. This also advances the ad counter.
		if(SoltadexUtilities.isNetworkAvailable()){	
			Log.v("ISNETWORKAVAILABEL","TRUE");
			initComponents();
			prepareViews();
		}
			
		else{
			Log.v("ISNETWORKAVAILABEL","FALSE");
		}
		
	}



}
