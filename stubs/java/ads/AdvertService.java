/*
 * Stand-in for the advert service that JomMasterActivity.setOnLoadAdvertisement asks for an
 * advert. It records each request (a count and the last activity) and shows nothing.
 */
package ads;

import android.app.Activity;

public class AdvertService {
    public static int requestCount = 0;
    public static Activity lastActivity;

    public static void requestAdvert(Activity activity) {
        requestCount++;
        lastActivity = activity;
    }
}
