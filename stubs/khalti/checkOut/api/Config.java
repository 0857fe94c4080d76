// Stand-in for the Khalti checkout SDK's Config (khalti.checkOut), which no registry serves.
package khalti.checkOut.api;

/**
 * What a Khalti checkout is for and who is told the outcome. Only the listener is kept: Khalti is
 * a billing service that can't be reached here, so the product details are never sent anywhere.
 */
public class Config {

    private final OnCheckOutListener onCheckOutListener;

    /**
     * @param amount     the amount in paisa
     * @param productUrl may be null
     */
    public Config(String publicKey, String productId, String productName, String productUrl, long amount,
                  OnCheckOutListener onCheckOutListener) {
        this.onCheckOutListener = onCheckOutListener;
    }

    public OnCheckOutListener getOnCheckOutListener() {
        return onCheckOutListener;
    }
}
