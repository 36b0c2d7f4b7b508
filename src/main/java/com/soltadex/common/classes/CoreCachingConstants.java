package com.soltadex.common.classes;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Field lists of the core data, the search form.
 */
public class CoreCachingConstants {
    /**
     * The search form's nested fields, and the albums that the video and artist-detail screens read
     * back, kept as JSON text.
     */
    public static ArrayList<String> getUnnormlizeFields() {
        return new ArrayList<String>(Arrays.asList("genre", "artists", "videoCategories", "albums"));
    }
}
