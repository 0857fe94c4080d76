package com.velvivan.imepaysdk.presentation.interactor;

import com.velvivan.imepaysdk.presentation.presenter.SplashFragmentPresenterImpl;

/**
 * Implemented by the splash presenter; its network side is {@link SplashNetworKInteractor}.
 */
public interface SplashFragmentInteractor {

    interface SplashNetworKInteractor {
        /**
         * Asks the IME Pay server for a payment token.
         */
        void getToken(String auth, String module, String merchantCode, String amount, String refId, String deliveryUrl, SplashFragmentPresenterImpl.ApplicationValidationCallback callback);

        /**
         * Posts the token with the payment values to the merchant's URL.
         */
        void postToMerchant(String token, String auth, String module, String merchantCode, String merchantUrl, String amount, String refId, SplashFragmentPresenterImpl.PostToMerchantCallback callback);
    }
}
