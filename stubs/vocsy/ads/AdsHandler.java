package vocsy.ads;

/**
 * Stand-in for the vocsy.ads library, which no registry here serves. No ad is ever served, so
 * turning ads on changes nothing.
 */
public class AdsHandler {

    public static void setAdsOn(boolean on) {
    }
}
