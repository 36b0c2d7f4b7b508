package com.soltadex.components.jomsocial;

/**
 * One artist of the search spinners: id, name and the genre it belongs to.
 */
public class JomArtistDetailsData {

	private String id;
	private String name;
	private String genreID;

	public JomArtistDetailsData(String id, String name, String genreID) {
		this.id = id;
		this.name = name;
		this.genreID = genreID;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGenreID() {
		return genreID;
	}
}
