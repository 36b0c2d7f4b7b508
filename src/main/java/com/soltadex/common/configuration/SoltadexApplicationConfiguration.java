package com.soltadex.common.configuration;

import android.content.Context;

import com.garvelia.R;
import com.smart.framework.SmartApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the application-wide state shared by the screens and the player service: the lists of the
 * search form, the membership plans and the player flags.
 */
public class SoltadexApplicationConfiguration {
    /**
     * Membership plans offered by the server (id, title, price), filled by the global configuration.
     */
    public static ArrayList<HashMap<String, String>> musicMemberPlans = new ArrayList<HashMap<String, String>>();
    /**
     * The logged-in user's active plans (planID, ...), filled by the global configuration.
     */
    public static ArrayList<HashMap<String, String>> activePlans = new ArrayList<HashMap<String, String>>();
    /**
     * "ALBUM", "FEATURED", "PLAYLIST" or "SHUFFLELIST": the list the player service plays from.
     */
    public static String currentAlbumType = "";
    public static String currentAlbumId = "";
    public static int currentlyPlaying = 0;
    public static boolean isMusicPlayerPaused = false;
    public static boolean isRadioOn = false;
    public static boolean isMusicPlayerTrackChanged = false;
    public static boolean disableOfflineMessages = false;

    private static ArrayList<HashMap<String, String>> genreList;
    private static ArrayList<HashMap<String, String>> artistList;
    private static ArrayList<HashMap<String, String>> videoCategoryList;

    /**
     * Puts the shared state back to its start values. The search-form lists stay empty until a
     * screen loads them.
     */
    public static void setDefaultConfiguration(Context context) {
        musicMemberPlans = new ArrayList<HashMap<String, String>>();
        activePlans = new ArrayList<HashMap<String, String>>();
        currentAlbumType = "";
        currentAlbumId = "";
        currentlyPlaying = 0;
        isMusicPlayerPaused = false;
        isRadioOn = false;
        isMusicPlayerTrackChanged = false;
        disableOfflineMessages = false;
        genreList = null;
        artistList = null;
        videoCategoryList = null;
    }

    public static ArrayList<HashMap<String, String>> getGenreList() {
        return genreList;
    }

    public static void setGenreList(ArrayList<HashMap<String, String>> genreList) {
        SoltadexApplicationConfiguration.genreList = genreList;
    }

    public static ArrayList<HashMap<String, String>> getArtistList() {
        return artistList;
    }

    public static void setArtistList(ArrayList<HashMap<String, String>> artistList) {
        SoltadexApplicationConfiguration.artistList = artistList;
    }

    public static ArrayList<HashMap<String, String>> getVideoCategoryList() {
        return videoCategoryList;
    }

    public static void setVideoCategoryList(ArrayList<HashMap<String, String>> videoCategoryList) {
        SoltadexApplicationConfiguration.videoCategoryList = videoCategoryList;
    }

    /**
     * The radio stream's address, saved by the global configuration ("radioUrl"); empty before the
     * first configuration has been loaded.
     */
    public static String getRadioUrl() {
        return SmartApplication.REF_SMART_APPLICATION.readSharedPreferences().getString("radioUrl", "");
    }

    /**
     * The server's base address, the string resource domain_name.
     */
    public static String getDomainName() {
        return SmartApplication.REF_SMART_APPLICATION.getString(R.string.domain_name);
    }
}
