package com.velvivan.imepaysdk;

import android.content.Context;
import android.content.Intent;

import com.velvivan.imepaysdk.presentation.view.activity.IMEPayActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

public final class IMEPayment {
    private Context context = null;
    private static IMEPaymentCallback paymentCallback;

    /**
     * Only LIVE passes true to UrlConfig.setLive; every other value, including null, passes false.
     */
    public IMEPayment(Context context, ENVIRONMENT environment) {
        this.context = context;
        if (environment== ENVIRONMENT.LIVE){
            UrlConfig.setLive(true);
        }else {
            UrlConfig.setLive(false);
        }

    }

    /**
     * Validates given string as a currency
     *
     * @param amount- The string representing a amount
     * @return <code>true</code> if valid false otherwise
     */
    private boolean validateCurrency(String amount) {
        // Null or empty is rejected before the regex runs.
        if (amount == null || amount.length() < 1) {
            return false;
        }
        // With a dot, at least one digit must follow it: "10.5" and ".5" pass, while "10.",
        // "1,000" and "-5" do not.
        String regex = amount.contains(".") ? "[\\d]*\\.[\\d]+" : "[\\d]+";
        return amount.matches(regex);
    }

    /**
     * Perform the payment using version 1 of the SDK
     *
     * @param merchantCode   - Code of the merchant, at most 9 characters.
     * @param merchantName   - Name of the merchant.
     * @param merchantUrl    - Merchants app deep link url or website url.
     * @param deliveryUrl    - Delivery url passed on to the payment screen.
     * @param amount         - Amount to be transacted
     * @param refId          - Reference id for the transaction
     * @param module         - Module for the transaction
     * @param user           - Username of the merchant.
     * @param password       - Password of the merchant.
     * @param callback       - callback object for the task to return the result in.
     *                       See {@link IMEPaymentCallback} for more information
     *
     */
    public void performPaymentV1(String merchantCode, String merchantName, String merchantUrl, String deliveryUrl, String amount, String refId, String module, String user, String password, IMEPaymentCallback callback) {
        try {
            // Only the URL syntax is checked; the object is discarded.
            new URL(merchantUrl);
        } catch (MalformedURLException ex) {
            throw new IllegalArgumentException("The merchant Url is not valid");
        }
        // An empty code passes; only null or more than nine characters is rejected.
        if (merchantCode == null || merchantCode.length() > 9) {
            throw new IllegalArgumentException("Invalid Merchant Code.");
        }

        if (merchantName == null || merchantName.length() < 1) {
            throw new IllegalArgumentException("Invalid Merchant Name.");
        }

        if (!validateCurrency(amount)) {
            throw new IllegalArgumentException("Invalid Amount: " + amount + ". Please enter proper amount");
        }

        // An empty refId is accepted; only null is rejected.
        if (refId == null) {
            throw new IllegalArgumentException("Invalid Reference Id.");
        }

        if (module == null || module.length() < 1) {
            throw new IllegalArgumentException("Invalid Module.");
        }

        if (user == null || user.length() < 1) {
            throw new IllegalArgumentException("Invalid User.");
        }


        if (password == null || password.length() < 1) {
            throw new IllegalArgumentException("Invalid password.");
        }
        // Every value goes to IMEPayActivity as a string extra; deliveryUrl is passed on without
        // any check.
        Intent intent = new Intent(context, IMEPayActivity.class);
        intent.putExtra("merchantCode", merchantCode);
        intent.putExtra("merchantName", merchantName);
        intent.putExtra("merchantUrl", merchantUrl);
        intent.putExtra("amount", amount);
        intent.putExtra("refId", refId);
        intent.putExtra("module", module);
        intent.putExtra("user", user);
        intent.putExtra("password", password);
        intent.putExtra("deliveryUrl", deliveryUrl);

        // The callback lives in a static field, so each call replaces the one that MainCallback
        // forwards to.
        paymentCallback = callback;
        intent.putExtra("Listener", new MainCallback());
        // NEW_TASK is needed to start an activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Forwards results to the static callback last set by performPaymentV1 and throws
     * NullPointerException if none was set.
     */
    static class MainCallback extends IMEPaymentCallbackProxy {

        @Override
        public void onSuccess(int responseCode, String responseDescription, String transactionId, String msisdn, String amount, String refId) {
            Objects.requireNonNull(IMEPayment.paymentCallback, "IMEPaymentCallback cannot be null");
            IMEPayment.paymentCallback.onSuccess(responseCode, responseDescription, transactionId, msisdn, amount, refId);
        }

        @Override
        public void onTransactionCancelled(String refId) {
            Objects.requireNonNull(IMEPayment.paymentCallback, "IMEPaymentCallback cannot be null");
            IMEPayment.paymentCallback.onTransactionCancelled(refId);
        }
    }

}
