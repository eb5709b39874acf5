package vocsy.ads;

import android.app.Activity;

/**
 * Stand-in for the vocsy.ads library, which no registry here serves: the ad setup loads nothing
 * and reports at once that no ad is ready.
 */
public class GetSmartAdmob {

    public interface SmartListener {
        void onFinish(boolean adsReady);
    }

    private final SmartListener listener;

    public GetSmartAdmob(Activity activity, String[] ids, SmartListener listener) {
        this.listener = listener;
    }

    public void execute() {
        listener.onFinish(false);
    }
}
