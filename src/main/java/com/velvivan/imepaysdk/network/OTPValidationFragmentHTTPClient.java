/*
 * Builds the JSON bodies and headers for three payment calls (confirming a payment, performing it
 * and validating an OTP) and hands each to HTTPClient as a POST to a path under UrlConfig's base
 * URL. Each method takes an Authorization value and a module already prepared by the caller. It
 * passes the caller's callback straight into the request, and the class keeps no per-request
 * state.
 */
package com.velvivan.imepaysdk.network;

import android.util.Log;

import com.nordera.httpclient.HTTPClient;
import com.velvivan.imepaysdk.UrlConfig;
import com.velvivan.imepaysdk.presentation.interactor.OTPValidationFragmentInteractor;
import com.velvivan.imepaysdk.presentation.presenter.OTPValidationFragmentPresenterImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPValidationFragmentHTTPClient implements OTPValidationFragmentInteractor.OTPValidationNetworkInteractor {

    private OTPValidationFragmentInteractor otpValidationInteractor;

    private String TAG  = "PAYMENTHTTP";

    public OTPValidationFragmentHTTPClient(OTPValidationFragmentInteractor otpValidationInteractor) {
        this.otpValidationInteractor = otpValidationInteractor;
    }

    @Override
    public void confirmPayment(String auth, String merchantCode, String module, String transactionID, String refId, String msisdn, OTPValidationFragmentPresenterImpl.ConfirmCallback callback) {

        // A JSONException from put is only logged; the request is still sent with the fields added
        // before the failure.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MerchantCode", merchantCode);
            jsonObject.put("TransactionId", transactionID);
            jsonObject.put("RefId", refId);
            jsonObject.put("Msisdn", msisdn);
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
        }

        // A fresh map per call keeps headers from carrying over between requests; the Content-Type
        // tells the server the body is UTF-8 JSON.
        Map<String, String> map = new HashMap<>();
        map.put("Authorization", auth);
        map.put("Module", module);
        map.put("Content-Type", "application/json;charset=UTF-8");

        // The URL is joined by plain concatenation, so any separator before "Web/Confirm" has to
        // come from the base URL.
        HTTPClient.enqueue(HTTPClient.request(UrlConfig.getBaseURL() + "Web/Confirm", map, "POST",
                jsonObject.toString(), callback));
    }


    @Override
    public void performPayment(String auth, String merchantCode, String module, String amount, String refId, String msisdn, String pin, String tokenId, OTPValidationFragmentPresenterImpl.PaymentCallback callback) {
        // Besides the merchant, reference and number fields, this body adds Amount, Pin and
        // TokenId, so the PIN travels in the JSON body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MerchantCode", merchantCode);
            jsonObject.put("Amount", amount);
            jsonObject.put("RefId", refId);
            jsonObject.put("Msisdn", msisdn);
            jsonObject.put("Pin", pin);
            jsonObject.put("TokenId", tokenId);
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
        }

        Map<String, String> map = new HashMap<>();
        map.put("Authorization", auth);
        map.put("module", module);
        map.put("Content-Type", "application/json;charset=UTF-8");

        HTTPClient.enqueue(HTTPClient.request(UrlConfig.getBaseURL() + "Web/Payment", map, "POST",
                jsonObject.toString(), callback));
    }


    @Override
    public void validateOTP(String otp, String msisdn, String auth, String module, String merchantCode, OTPValidationFragmentPresenterImpl.OTPValidateCallback callback) {

        // Only the OTP, the number and the merchant code go in the body, and this path sits under
        // Web/V2.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Otp", otp);
            jsonObject.put("Msisdn", msisdn);
            jsonObject.put("MerchantCode", merchantCode);
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
        }

        Map<String, String> map = new HashMap<>();
        map.put("Authorization", auth);
        map.put("Module", module);
        map.put("Content-Type", "application/json;charset=UTF-8");

        HTTPClient.enqueue(HTTPClient.request(UrlConfig.getBaseURL() + "Web/V2/ValidateOTP", map, "POST",
                jsonObject.toString(), callback));
    }


}
