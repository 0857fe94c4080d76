/*
 * Declares the three network calls of the OTP screen: validating the OTP for a wallet, performing
 * the payment with the token and PIN, and confirming it by transaction id. Each call reports
 * through its own callback type from OTPValidationFragmentPresenterImpl.
 */
package com.velvivan.imepaysdk.presentation.interactor;

import com.velvivan.imepaysdk.presentation.presenter.OTPValidationFragmentPresenterImpl;

/**
 * Implemented by the OTP presenter; its network side is {@link OTPValidationNetworkInteractor}.
 */
public interface OTPValidationFragmentInteractor {

    interface OTPValidationNetworkInteractor {
        void confirmPayment(String auth, String merchantCode, String module, String transactionID, String refId, String msisdn, OTPValidationFragmentPresenterImpl.ConfirmCallback callback);

        void performPayment(String auth, String merchantCode, String module, String amount, String refId, String msisdn, String pin, String tokenId, OTPValidationFragmentPresenterImpl.PaymentCallback callback);

        void validateOTP(String otp, String msisdn, String auth, String module, String merchantCode, OTPValidationFragmentPresenterImpl.OTPValidateCallback callback);
    }
}
