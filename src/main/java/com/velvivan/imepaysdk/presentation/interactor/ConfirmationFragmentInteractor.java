package com.velvivan.imepaysdk.presentation.interactor;

import com.velvivan.imepaysdk.presentation.presenter.ConfirmationFragmentPresenterImpl;

/**
 * Implemented by the confirmation presenter; its network side is
 * {@link ConfirmationNetworKInteractor}.
 */
public interface ConfirmationFragmentInteractor {

    interface ConfirmationNetworKInteractor {
        /**
         * Asks the IME Pay server to send an OTP to the wallet of msisdn, checking its PIN.
         */
        void requestForOTP(String msisdn, String pin, String merchantCode, String auth, String module, ConfirmationFragmentPresenterImpl.OTPRequestCallback callback);
    }
}
