/*
 * Public view references grouped into grid-cell fields and song-row fields. The class has no
 * behaviour of its own, so whatever code fills a holder decides which of its fields are set.
 */
package com.soltadex.common.classes;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.soltadex.customviews.SoltadexTextView;

/**
 * The views of one grid or list row, kept with the row by SmartListAdapterWithHolder.
 */
public class ViewHolder {

	// grid cells
	public FrameLayout frmArtist;
	public FrameLayout frmOffline;
	public ImageView imgArtist;
	public SoltadexTextView txtArtistName;
	public ProgressBar pgrImage;

	// song rows
	public RelativeLayout rvMainLayout;
	/**
	 * A holder filled only for a grid cell leaves these song-row fields null, as Java does with
	 * any field that is never assigned, so reading one from such a holder gives null.
	 */
	public SoltadexTextView txtSongName;
	public SoltadexTextView txtNowPlaying;
	public SoltadexTextView txtLease;
	public SoltadexTextView txtExclusive;
	public SoltadexTextView txtBuy;
	public ImageView imgdownloadfinish;
	public ImageView imgPause;
	public ImageView imgPlay;
	public ImageView imgMoreOptions;
	public ImageView imgAddToPlaylist;
	public ImageView imgDownload;
	public ImageView imgComment;
	public ImageView imgShareSong;
	public LinearLayout lnrSong;
	public LinearLayout lnrPopUpSongs;
}
