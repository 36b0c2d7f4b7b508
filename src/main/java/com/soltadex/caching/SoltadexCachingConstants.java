package com.soltadex.caching;

import java.util.ArrayList;

/**
 * The field lists SoltadexCaching honours while it writes rows. The screens set them before they
 * load data (from CoreCachingConstants or JomCachingConstants).
 */
public class SoltadexCachingConstants {
    /**
     * Nested fields (objects or arrays) kept whole as JSON text in a row instead of being flattened.
     */
    public static ArrayList<String> unNormalizeFields = new ArrayList<String>();
    /**
     * Plain fields of a response object that are not repeated on every flattened row.
     */
    public static ArrayList<String> unRepetedFields = new ArrayList<String>();
}
