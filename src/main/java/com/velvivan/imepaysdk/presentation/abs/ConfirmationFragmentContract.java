package com.velvivan.imepaysdk.presentation.abs;

/**
 * Presenter of the confirmation screen: asks the server to send an OTP for the wallet.
 */
public interface ConfirmationFragmentContract {

    /**
     * ConfirmationFragment passes, in order: msisdn, wallet PIN, merchant code, module, user and
     * password.
     */
    void proceedToRequestOTP(String msisdn, String pin, String merchantCode, String module, String user, String password);

    interface ConfirmationFragmentViewContract {
        /**
         * code 1: the OTP was sent; -1: it was not, message says why.
         */
        void onOTPRecieved(String txnid, String message, int code);

        void showPaymentLoadingDialog(boolean state, String message);

        void showLoadingDialog(boolean state, String message);

        void showMessage(String message);
    }
}
