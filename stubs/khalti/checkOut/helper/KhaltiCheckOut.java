// Stand-in for the Khalti checkout SDK's KhaltiCheckOut (khalti.checkOut), which no registry serves.
// Khalti is a billing service that can't be reached here, so no payment is ever made: every checkout
// ends as cancelled.
package khalti.checkOut.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import khalti.checkOut.api.Config;
import khalti.checkOut.api.OnCheckOutListener;

public class KhaltiCheckOut {

    private final Config config;

    public KhaltiCheckOut(Context context, Config config) {
        this.config = config;
    }

    /**
     * Ends the checkout as cancelled: the config's listener gets onError (on the main thread,
     * after this call returns), never onSuccess.
     */
    public void show() {
        final OnCheckOutListener listener = config.getOnCheckOutListener();
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError("checkout", "Payment cancelled: Khalti is not available");
            }
        });
    }
}
