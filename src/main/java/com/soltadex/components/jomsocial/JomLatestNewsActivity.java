/*
 * Shows a grid of artists fetched page by page through JomMusicDataProvider, with a search box in
 * the header that filters the grid and a tap on a tile that opens the artist detail screen.
 * initComponents must run before prepareViews and setActionListeners, because both use the views,
 * lists and provider that it creates. Each page that arrives is merged into artistList, and a new
 * adapter is then built over the whole list. Scrolling to the end asks for the next page. When the
 * network comes back, onConnectionChange runs initComponents and prepareViews again, which drops
 * the loaded pages and reloads from the first one.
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

public class JomLatestNewsActivity extends JomMasterActivity {


	private JomMusicDataProvider musicDataProvider;
	private GridView grid;

	/**
	 * list to contain artists
	 */
	private ArrayList<SmartListItem> artistList;
	/**
	 * Holds the artistId of each item in artistList, in the same order, so that prepareGrid can
	 * skip an artist that is already listed.
	 */
	private ArrayList<String> artistIdList;

	private SoltadexEditText edtSearch;
	private SoltadexTextView txtMusicHeading;
	private ImageView imgMusicSearch;
	
	private SmartListAdapterWithHolder gridAdapter;
	/**
	 * Grid index to select after the adapter is rebuilt. It is 0 for the first page and is set by
	 * onScroll to the first index past the visible items.
	 */
	int positionOfArtist;
	private SeekBar proSeekBar;
	
	private RelativeLayout rvlTopBar;

	@Override
	public int setLayoutId() {
		return R.layout.jom_music_artist;
	}

	@Override
	public void initComponents() {
		positionOfArtist = 0;
		grid=(GridView)findViewById(R.id.grid);
		grid.setTextFilterEnabled(true);
		// A new provider is created on each init, so paging state such as isCalling and
		// hasNextPage starts over with it.
		musicDataProvider = new JomMusicDataProvider(this);
		
		// Fresh lists mean a second call to initComponents discards every artist loaded earlier.
		artistList=new ArrayList<SmartListItem>();	
		artistIdList=new ArrayList<String>();
		
		rvlTopBar=(RelativeLayout)getHeaderView().findViewById(R.id.rvlTopBar);
		rvlTopBar.setVisibility(View.VISIBLE);
		
		edtSearch = (SoltadexEditText) getHeaderView().findViewById(R.id.edtSearch);
		txtMusicHeading = (SoltadexTextView) getHeaderView().findViewById(R.id.txtMusicHeading);
		imgMusicSearch = (ImageView) getHeaderView().findViewById(R.id.imgMusicSearch);
		getHeaderView().findViewById(R.id.lnrNotification).setVisibility(View.GONE);
		txtMusicHeading.setText(getString(R.string.jom_music_artist_heading));
		
	}

	@Override
	public void prepareViews() {
		// Only this first request shows the loading dialog; the paging requests from onScroll pass
		// false.
		getAllArtist(true);
		
		
	}

	@Override
	public void setActionListeners() {

		imgMusicSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the icon hides the heading and shows the search box in its place.
				txtMusicHeading.setVisibility(View.GONE);
				edtSearch.setVisibility(View.VISIBLE);

			}
		});
		
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				String searchSt = edtSearch.getText().toString();

				// Empty search text shows every artist again. gridAdapter stays null until the
				// first page has arrived.
				if (gridAdapter != null) {
					
					gridAdapter.getFilter().filter(searchSt);
					
					// When filtering finishes, the listener calls notifyDataSetChanged so that the
					// grid redraws with the filtered items.
					gridAdapter.getFilter().filter(searchSt,
							new Filter.FilterListener() {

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
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				// load the next page once the end of the grid is reached
				if (((firstVisibleItem + visibleItemCount) >= totalItemCount && totalItemCount > 2 && !musicDataProvider.isCalling() && musicDataProvider.hasNextPage())) {
					
					// With the numbers above this stores 10, and onCallComplete selects that index
					// after it sets the new adapter.
					positionOfArtist = firstVisibleItem + visibleItemCount;
					getAllArtist(false);
					grid.setSelection(firstVisibleItem+visibleItemCount);
				}
				
			}
		});
		
	}
	
	/**
	 * Wraps each artist map as a one-value item. An artistId already listed is skipped, since the
	 * cached rows come before the server's. A row that throws is skipped, and the remaining rows are
	 * still added.
	 */
	private void prepareGrid(ArrayList<HashMap<String, String>> data) {
		for (HashMap<String, String> hmData : data) {
			try {
				SmartListItem item = new SmartListItem();
				item.setItemLayout(R.layout.jom_music_artist_item);
				ArrayList<Object> obj=new ArrayList<Object>();
				obj.add(hmData);
				item.setValues(obj);
				// ArrayList.contains also matches null, so among rows with no artistId only the
				// first is added.
				if (!artistIdList.contains(hmData.get("artistId"))) {
					artistIdList.add(hmData.get("artistId"));
					artistList.add(item);
				}
			} catch (Exception e) {
			
			}
		}
	}
	
	/**
	 * function for calling JomMusicDataProvider for getting all the list of artist
	 */
	public void getAllArtist(final boolean isProgressShow) {
		
		// proSeekBar is only assigned here, so onProgressUpdate checks the same flag before it
		// touches the dialog.
		if (isProgressShow) {
			proSeekBar = SoltadexUtilities.getLoadingDialog(getString(R.string.dialog_loading_sending_request));
		}
		
		musicDataProvider.getArtistList(JomLatestNewsActivity.this,"signed", new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {

				if (isProgressShow)
					proSeekBar.setProgress(progressCount);

			}

			@Override
			public void onCallComplete(int responseCode, String errorMessage, final ArrayList<HashMap<String, String>> data, Object caller) {
				
				// Only 200 counts as success. A 200 with null or empty data leaves the grid and
				// the adapter as they were.
				if (responseCode == 200) {

					if (data != null && data.size() > 0) {

						// Pages accumulate: prepareGrid appends the artists not listed yet to
						// artistList. A new adapter is then built over the whole list, so the
						// selection must be restored afterwards.
						prepareGrid(data);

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
	

	
	/**
	 * adapter for artist list to set view of artist list item
	 * 
	 * @return SmartListAdapterWithHolder
	 */
	private SmartListAdapterWithHolder  getArtistAdapter() {

		SmartListAdapterWithHolder listAdapterWithHolder = new SmartListAdapterWithHolder(JomLatestNewsActivity.this, R.layout.jom_music_artist_item, artistList,
		       new ItemView() {
					
					@Override
					public View setItemView(int position, View itemLayoutView, SmartListItem item, ViewHolder vHolder) {
						
						vHolder.frmArtist = (FrameLayout) itemLayoutView.findViewById(R.id.frmArtist);
						vHolder.imgArtist = (ImageView) itemLayoutView.findViewById(R.id.imgArtist);
						vHolder.txtArtistName = (SoltadexTextView) itemLayoutView.findViewById(R.id.txtArtistName);
						// prepareGrid stores exactly one value, the artist map, so index 0 is that
						// row.
						final HashMap<String, String> row = (HashMap<String, String>)item.getValues().get(0);
						
						// Integer math: on a device 1080 pixels wide the image is 1080 / 2 - 10 =
						// 530 pixels wide.
						int setWidth = getDeviceWidth() / 2 - 10;
						vHolder.imgArtist.getLayoutParams().width = setWidth;
						try {
							// An image load failure is caught and printed, so the name is still
							// set and the click listener is still attached.
							Picasso.with(JomLatestNewsActivity.this).load(row.get("artistImage")).into(vHolder.imgArtist);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						vHolder.txtArtistName.setText(row.get("artistName"));
						
						vHolder.frmArtist.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// The row's id, name and image are passed as extras under the
									// IN_ARTIST_* keys.
									loadNew(
											JomMusicArtistDetailActivity.class,
											JomLatestNewsActivity.this,
											false,
											"IN_ARTIST_ID", row.get("artistId"),
											"IN_ARTIST_NAME", row.get("artistName"),
											"IN_ARTIST_IMAGE", row.get("artistImage"));
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						});
						  
						return itemLayoutView;
					}

					@Override
					public View setItemView(int position, View itemLayoutView, SmartListItem listItem) {
		
						return null;
					}
				});
		
		return listAdapterWithHolder;
	}


	@Override
	public void onAudioFocusChange(int focusChange) {

	}


	/**
	 * handler for getting error messages defined by developer
	 * @param responseCode errorCode
	 * @param finishActivityOnConnectionProblem on connection problem
	 */
	private void responseErrorMessageHandler(  int responseCode,  boolean finishActivityOnConnectionProblem  )
	{
		// The message comes from a string resource named "code" plus the response code, for
		// example "code404" for 404; a code with no such resource reads as code500.
		SoltadexUtilities.getCustomOkDialog(getString(R.string.jom_music_artist_heading),  SoltadexUtilities.getCodeMessage(this, responseCode),  getString(R.string.ok), R.layout.soltadex_ok_dialog,
				new CustomAlertNeutral() {
			
			@Override
			public void NeutralMethod() {
			}
		});
	}
	@Override
	void onConnectionChange(boolean isConnectionChange) {
			
		// The shown code does not call setActionListeners again here. Its listeners read the
		// fields when they fire, so after the re-init they use the new provider and the new lists.
		if(SoltadexUtilities.isNetworkAvailable())
		{
			Log.v("ISNETWORKAVAILABEL","TRUE");
			initComponents();
			prepareViews();
			
		}
		else
			Log.v("ISNETWORKAVAILABEL","FALSE");
		
	}
}
