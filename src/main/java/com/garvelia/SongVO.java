/*
 * Plain holder of one song's fields, with a getter and a setter for each.
 * MusicPlayerDownloadService compares getSongId with IN_SONG_ID and downloads the matching song
 * from getUri.
 */
package com.garvelia;

/**
 * One song handed to MusicPlayerService and stored in the song tables.
 */
public class SongVO {

	/**
	 * A song with a null id is skipped when the download service looks for a match.
	 */
	private String songId;
	private String title;
	/**
	 * The URL that the download service saves from; getDownloadPath builds the local file name
	 * from it.
	 */
	private String uri;
	private String albumId;
	private String albumName;
	private String isSongDownloadable;
	private String songPath;

	public String getSongId() {
		return songId;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getIsSongDownloadable() {
		return isSongDownloadable;
	}

	public void setIsSongDownloadable(String isSongDownloadable) {
		this.isSongDownloadable = isSongDownloadable;
	}

	public String getSongPath() {
		return songPath;
	}

	public void setSongPath(String songPath) {
		this.songPath = songPath;
	}
}
