// Stand-in for the eSewa payment SDK's ESewaPayment (com.esewa.android.sdk), which no registry serves.
// eSewa is a billing service: this stand-in never takes a payment.
package com.esewa.android.sdk.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One payment request, passed to ESewaPaymentActivity under "com.esewa.android.sdk.payment".
 */
public class ESewaPayment implements Parcelable {

    private final String amount;
    private final String productName;
    private final String productId;
    private final String callbackUrl;

    /**
     * @param amount      the amount in NPR, as text
     * @param productName what is paid for
     * @param productId   the merchant's id of the purchase
     * @param callbackUrl where eSewa reports the payment to the merchant's server
     */
    public ESewaPayment(String amount, String productName, String productId, String callbackUrl) {
        this.amount = amount;
        this.productName = productName;
        this.productId = productId;
        this.callbackUrl = callbackUrl;
    }

    protected ESewaPayment(Parcel in) {
        amount = in.readString();
        productName = in.readString();
        productId = in.readString();
        callbackUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(productName);
        dest.writeString(productId);
        dest.writeString(callbackUrl);
    }

    public static final Creator<ESewaPayment> CREATOR = new Creator<ESewaPayment>() {
        @Override
        public ESewaPayment createFromParcel(Parcel in) {
            return new ESewaPayment(in);
        }

        @Override
        public ESewaPayment[] newArray(int size) {
            return new ESewaPayment[size];
        }
    };
}
