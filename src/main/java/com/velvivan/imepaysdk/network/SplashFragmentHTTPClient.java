/*
 * Sends the two requests of the splash step. getToken posts merchant code, amount, reference id
 * and delivery URL to the current IME Pay base URL plus "Web/GetToken"; postToMerchant posts a
 * token as "TokenId" with merchant code, amount and reference id to the merchant's own URL. Both
 * send the same Authorization, Module and JSON content-type headers, run on HTTPClient's
 * background threads and report to the given callback on the main thread.
 */
package com.velvivan.imepaysdk.network;

import android.util.Log;

import com.nordera.httpclient.HTTPClient;
import com.velvivan.imepaysdk.UrlConfig;
import com.velvivan.imepaysdk.presentation.interactor.SplashFragmentInteractor;
import com.velvivan.imepaysdk.presentation.presenter.SplashFragmentPresenterImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body and headers for the token call (IME Pay server) and the post to the
 * merchant's URL, and queues them through HTTPClient with the callback passed in.
 */
public class SplashFragmentHTTPClient implements SplashFragmentInteractor.SplashNetworKInteractor {

    private SplashFragmentInteractor splashInteractor;

    private String TAG  = "PAYMENTHTTP";

    public SplashFragmentHTTPClient(SplashFragmentInteractor splashInteractor) {
        this.splashInteractor = splashInteractor;
    }

    @Override
    public void getToken(String auth, String module, String merchantCode, String amount, String refId, String deliveryUrl, SplashFragmentPresenterImpl.ApplicationValidationCallback callback) {

        JSONObject jsonObject = new JSONObject();
        // A null value removes its key, so a null deliveryUrl yields a body without "DeliveryUrl";
        // the fixed keys themselves never make put throw.
        try {
            jsonObject.put("MerchantCode", merchantCode);
            jsonObject.put("Amount", amount);
            jsonObject.put("RefId", refId);
            jsonObject.put("DeliveryUrl", deliveryUrl);
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
        }

        Map<String, String> map = new HashMap<>();
        map.put("Authorization", auth);
        map.put("Module", module);
        map.put("Content-Type", "application/json;charset=UTF-8");

        // UrlConfig is read per call, so switching between TEST and LIVE takes effect on the next
        // token request.
        HTTPClient.enqueue(HTTPClient.request(UrlConfig.getBaseURL() + "Web/GetToken", map, "POST",
                jsonObject.toString(), callback));
    }

    /**
     * merchantUrl is used as given, with no path appended; if it isn't a valid URL,
     * HTTPClient.request throws IllegalArgumentException here on the caller's thread and nothing
     * is queued.
     */
    @Override
    public void postToMerchant(String token, String auth, String module, String merchantCode, String merchantUrl, String amount, String refId, SplashFragmentPresenterImpl.PostToMerchantCallback callback) {

        JSONObject jsonObject = new JSONObject();
        // With a null token, put drops the "TokenId" key, so the merchant would receive only
        // merchant code, amount and reference id.
        try {
            jsonObject.put("TokenId", token);
            jsonObject.put("MerchantCode", merchantCode);
            jsonObject.put("Amount", amount);
            jsonObject.put("RefId", refId);
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
        }

        Map<String, String> map = new HashMap<>();
        map.put("Authorization", auth);
        map.put("Module", module);
        map.put("Content-Type", "application/json;charset=UTF-8");

        // The merchant's own URL, not the IME Pay server's.
        HTTPClient.enqueue(HTTPClient.request(merchantUrl, map, "POST",
                jsonObject.toString(), callback));
    }
}
