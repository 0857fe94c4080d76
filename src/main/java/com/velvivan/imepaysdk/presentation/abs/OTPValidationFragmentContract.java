package com.velvivan.imepaysdk.presentation.abs;

/**
 * Presenter of the OTP screen: checks the OTP, then performs and confirms the payment.
 */
public interface OTPValidationFragmentContract {

    void validateOTP(String otp, String msisdn, String module, String merchantCode, String uname, String password);

    void validatePaymentParams(String uname, String password, String merchantCode, String module, String amount, String refId, String msisdn, String pin, String token);

    interface OTPValidationFragmentViewContract {
        /**
         * state true: the OTP is valid (message null); false: message says why not.
         */
        void onOTPValidation(boolean state, String message);

        /**
         * status 100: confirmed, 101: not confirmed after the retry, refCode is the transaction id
         * for both; -1: failed before the confirm step.
         */
        void onPaymentResultRecieved(String refCode, String message, int status);

        void showLoadingDialog(boolean state, String message);

        void showMessage(String message);
    }
}
