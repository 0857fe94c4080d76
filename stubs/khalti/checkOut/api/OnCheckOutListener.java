// Stand-in for the Khalti checkout SDK's OnCheckOutListener (khalti.checkOut), which no registry serves.
package khalti.checkOut.api;

import java.util.HashMap;

/**
 * Told how a Khalti checkout ended.
 */
public interface OnCheckOutListener {

    /**
     * A payment was made; {@code data} holds its "token" among other values.
     */
    void onSuccess(HashMap<String, Object> data);

    /**
     * No payment was made.
     *
     * @param action  the checkout step that ended it
     * @param message why
     */
    void onError(String action, String message);
}
