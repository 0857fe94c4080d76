package com.velvivan.imepaysdk;

/**
 * Result of a payment started with IMEPayment.performPaymentV1. Both methods are called on the
 * main thread, after which the payment screen closes.
 */
public interface IMEPaymentCallback {

    /**
     * The payment reached IME Pay's confirm step.
     *
     * @param responseCode        - 100 when confirmed, 101 when the confirm step still answered
     *                            not confirmed after its retry (a failed transaction)
     * @param responseDescription - the server's description
     * @param transactionId       - IME Pay's transaction id
     * @param msisdn              - the wallet's mobile number
     * @param amount              - the amount paid
     * @param refId               - the merchant's reference id
     */
    void onSuccess(int responseCode, String responseDescription, String transactionId, String msisdn, String amount, String refId);

    /**
     * The user aborted the payment.
     *
     * @param refId - the merchant's reference id
     */
    void onTransactionCancelled(String refId);
}
