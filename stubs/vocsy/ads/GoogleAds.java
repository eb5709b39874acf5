package vocsy.ads;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the vocsy.ads library, which no registry here serves: the banner container is left
 * empty.
 */
public class GoogleAds {

    private static final GoogleAds INSTANCE = new GoogleAds();

    public static GoogleAds getInstance() {
        return INSTANCE;
    }

    public void admobBanner(Activity activity, ViewGroup container) {
    }
}
