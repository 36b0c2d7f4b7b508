package com.soltadex.components.jomsocial;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Field lists of the music screens' data.
 */
public class JomCachingConstants {
    /**
     * Nested fields the music screens read back as JSON text.
     */
    public static ArrayList<String> getUnnormlizeFields() {
        return new ArrayList<String>(Arrays.asList("albumYears"));
    }

    /**
     * A response's own code and message, not repeated on its rows.
     */
    public static ArrayList<String> getUnRepetedField() {
        return new ArrayList<String>(Arrays.asList("code", "message"));
    }
}
