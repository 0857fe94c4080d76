/*
 * Sends the OTP request for a wallet. requestForOTP packs merchant code, msisdn and PIN into a
 * JSON body, adds the Authorization, Module and JSON content-type headers, and posts it to the
 * current IME Pay base URL plus "Web/RequestOTP" on HTTPClient's background threads. The outcome
 * reaches the given callback on the main thread, and no per-request state is kept here.
 */
package com.velvivan.imepaysdk.network;

import android.util.Log;

import com.nordera.httpclient.HTTPClient;
import com.velvivan.imepaysdk.UrlConfig;
import com.velvivan.imepaysdk.presentation.interactor.ConfirmationFragmentInteractor;
import com.velvivan.imepaysdk.presentation.presenter.ConfirmationFragmentPresenterImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body and headers for the OTP request call and queues it through HTTPClient with
 * the callback passed in.
 */
public class ConfirmationFragmentHTTPClient implements ConfirmationFragmentInteractor.ConfirmationNetworKInteractor {

    private ConfirmationFragmentInteractor confirmationInteractor;

    private String TAG  = "PAYMENTHTTP";

    public ConfirmationFragmentHTTPClient(ConfirmationFragmentInteractor confirmationInteractor) {
        this.confirmationInteractor = confirmationInteractor;
    }

    @Override
    public void requestForOTP(String msisdn, String pin, String merchantCode, String auth, String module, ConfirmationFragmentPresenterImpl.OTPRequestCallback callback) {

        JSONObject jsonObject = new JSONObject();
        // The keys are fixed literals; a null value, such as a null pin, removes that key, so the
        // body is sent without "Pin" instead of failing.
        try {
            jsonObject.put("MerchantCode", merchantCode);
            jsonObject.put("Msisdn", msisdn);
            jsonObject.put("Pin", pin);
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
        }

        Map<String, String> map = new HashMap<>();
        map.put("Authorization", auth);
        map.put("Module", module);
        map.put("Content-Type", "application/json;charset=UTF-8");

        // The base URL is read at this moment, so UrlConfig.setLive affects this very call; a base
        // URL that doesn't form a valid URL makes request throw IllegalArgumentException on the
        // caller's thread before anything is queued.
        HTTPClient.enqueue(HTTPClient.request(UrlConfig.getBaseURL() + "Web/RequestOTP", map, "POST",
                jsonObject.toString(), callback));
    }
}
