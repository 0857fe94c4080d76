package com.velvivan.imepaysdk.presentation.abs;

/**
 * Presenter of the splash screen: gets a payment token and registers it with the merchant.
 */
public interface SplashFragmentContract {

    void validateApplication(String username, String password, String merchantCode, String paymentUrl, String module, String amount, String refId, String deliveryUrl);

    /**
     * Drops the session values when the screen goes away.
     */
    void onFragmentDestroy();

    interface SplashFragmentViewContract {
        /**
         * code 1: message is the token; code -1: message is the error text.
         */
        void onApplicationValidated(String message, int code);

        void showLoadingDialog(boolean state, String message);

        void showMessage(String message);
    }
}
