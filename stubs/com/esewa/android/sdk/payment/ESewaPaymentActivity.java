// Stand-in for the eSewa payment SDK's ESewaPaymentActivity (com.esewa.android.sdk), which no registry
// serves. eSewa is a billing service that can't be reached here, so no payment is ever made: the
// screen closes at once with RESULT_CANCELED and no confirmation.
package com.esewa.android.sdk.payment;

import android.app.Activity;
import android.os.Bundle;

public class ESewaPaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
