// Stand-in for the eSewa payment SDK's ESewaConfiguration (com.esewa.android.sdk), which no registry
// serves. eSewa is a billing service: this stand-in never takes a payment.
package com.esewa.android.sdk.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The merchant settings passed to ESewaPaymentActivity under "com.esewa.android.sdk.config".
 */
public class ESewaConfiguration implements Parcelable {

    public static final String ENVIRONMENT_TEST = "TEST";
    public static final String ENVIRONMENT_PRODUCTION = "LIVE";

    private String clientId;
    private String secretKey;
    private String environment = ENVIRONMENT_TEST;

    public ESewaConfiguration() {
    }

    protected ESewaConfiguration(Parcel in) {
        clientId = in.readString();
        secretKey = in.readString();
        environment = in.readString();
    }

    public ESewaConfiguration clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public ESewaConfiguration secretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    public ESewaConfiguration environment(String environment) {
        this.environment = environment;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientId);
        dest.writeString(secretKey);
        dest.writeString(environment);
    }

    public static final Creator<ESewaConfiguration> CREATOR = new Creator<ESewaConfiguration>() {
        @Override
        public ESewaConfiguration createFromParcel(Parcel in) {
            return new ESewaConfiguration(in);
        }

        @Override
        public ESewaConfiguration[] newArray(int size) {
            return new ESewaConfiguration[size];
        }
    };
}
