/*
 * Runs the OTP and payment steps of a payment screen. It turns view requests into calls on an HTTP
 * client built with this presenter, and turns each reply into loading-dialog and result calls on
 * the view. OTP checking is a single request handled by OTPValidateCallback. Payment is a chain:
 * validatePaymentParams saves credentials and ids in fields, and PaymentCallback saves the
 * returned transaction id and calls confirmPayment after a 5 second delay. ConfirmCallback can
 * retry that confirmation once before reporting. These steps share the saved fields, so
 * validatePaymentParams must run before any confirmation.
 */
package com.velvivan.imepaysdk.presentation.presenter;

import android.os.Handler;
import android.os.Looper;

import com.nordera.httpclient.Callback;
import com.nordera.httpclient.HTTPResponse;
import com.velvivan.imepaysdk.network.OTPValidationFragmentHTTPClient;
import com.velvivan.imepaysdk.presentation.abs.OTPValidationFragmentContract;
import com.velvivan.imepaysdk.presentation.interactor.OTPValidationFragmentInteractor;
import com.velvivan.imepaysdk.utils.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPValidationFragmentPresenterImpl implements OTPValidationFragmentContract, OTPValidationFragmentInteractor {
    /**
     * Receives every dialog and result call from the callbacks below. It is set once, in the
     * constructor.
     */
    private OTPValidationFragmentContract.OTPValidationFragmentViewContract otpValidationFragmentViewContract;
    /**
     * Created in the constructor with this presenter as its argument. Each request goes through it
     * with a new callback object that reports back to the view.
     */
    private OTPValidationNetworkInteractor otpValidationNetworkInteractor;

    /**
     * Request state kept between calls. validatePaymentParams fills all of these except
     * _transactionId, PaymentCallback sets _transactionId, and confirmPayment reads them all.
     * validateOTP overwrites only the first three.
     */
    private String _uname = "", _password = "", _merchantCode = "", _refId = "", _msisdn = "", _module = "", _transactionId = "";

    /**
     * Lets ConfirmCallback retry a code-1 confirmation once. It starts true and is only ever set
     * to false, so every later code-1 reply in this presenter's life is reported straight away.
     */
    private boolean firstTimeConfirm = true;

    private String TAG = "PAYMENTHTTP";

    public OTPValidationFragmentPresenterImpl(OTPValidationFragmentContract.OTPValidationFragmentViewContract otpValidationFragmentViewContract ) {
        this.otpValidationFragmentViewContract = otpValidationFragmentViewContract;
        this.otpValidationNetworkInteractor = new OTPValidationFragmentHTTPClient( this );
    }

    /**
     * Builds the confirmation entirely from saved fields, so it relies on validatePaymentParams
     * having stored the credentials, module, merchant code, refId and msisdn. The module gets the
     * same GeneralUtils conversion as in the other requests, and the reply goes to a new
     * ConfirmCallback.
     */
    private void confirmPayment(String transactionID) {
        String authorization = "Basic "+ GeneralUtils.getConvertedStringBase64(_uname, _password);
        String module = GeneralUtils.getConvertedStringBase64(_module);
        otpValidationNetworkInteractor.confirmPayment( authorization, _merchantCode, module, transactionID, _refId, _msisdn, new ConfirmCallback());
    }

    @Override
    public void validateOTP(String otp, String msisdn, String module,String merchantCode,String uname, String password) {
        // Only the credentials and merchant code are saved here. refId, msisdn and module keep
        // whatever an earlier payment call left in them.
        _uname              = uname;
        _password           = password;
        _merchantCode       = merchantCode;

        String authorization = "Basic "+GeneralUtils.getConvertedStringBase64(uname, password);
        String moduleCode = GeneralUtils.getConvertedStringBase64(module);

        otpValidationNetworkInteractor.validateOTP( otp, msisdn, authorization, moduleCode, merchantCode, new OTPValidateCallback()  );
    }

    @Override
    public void validatePaymentParams(String uname, String password, String merchantCode, String module, String amount, String refId, String msisdn, String pin, String token ) {
        _uname = uname;
        _password = password;
        _merchantCode = merchantCode;
        _refId = refId;
        _msisdn = msisdn;
        _module = module;

        // This dialog is hidden by the empty-token branch just below or by every reply path of
        // PaymentCallback. The one exception is a parsed code 0, which replaces the dialog with
        // the confirmation message.
        otpValidationFragmentViewContract.showLoadingDialog( true, "Processing Payment Request..." );

        // token must not be null, because length() is called on it. An empty token stops the
        // payment before any request is sent and reports -1 with an empty transaction id, like the
        // other failures.
        if ( token.length() == 0 ) {
            otpValidationFragmentViewContract.showLoadingDialog( false, "" );
            otpValidationFragmentViewContract.onPaymentResultRecieved( "", "Token is not generated.", -1 );
        }
        else {
            String authorization = "Basic "+GeneralUtils.getConvertedStringBase64(uname, password);
            String moduleCode = GeneralUtils.getConvertedStringBase64(_module);

            otpValidationNetworkInteractor.performPayment( authorization, merchantCode, moduleCode, amount, refId, msisdn, pin, token, new PaymentCallback() );
        }
    }

    /**
     * Maps the OTP reply to onOTPValidation. It reports true only for a parsed server code 0 and
     * false with a message otherwise, and it hides the loading dialog first on every path.
     */
    public class OTPValidateCallback implements Callback {

        @Override
        public void onConnectionNotEstablished(String fail) {
            otpValidationFragmentViewContract.showLoadingDialog( false, "" );
            otpValidationFragmentViewContract.onOTPValidation( false, "Connection could not be established." );
        }

        @Override
        public void onFailed(int statusCode) {
            otpValidationFragmentViewContract.showLoadingDialog( false, "" );
            // Only 401, 403 and 500 get their own text. Any other status, for example 404, gets
            // the generic support message.
            switch ( statusCode ) {
                case 401:
                    otpValidationFragmentViewContract.onOTPValidation( false, "Unauthorized." );
                    break;

                case 403:
                    otpValidationFragmentViewContract.onOTPValidation( false, "Connection Forbidden." );
                    break;

                case 500:
                    otpValidationFragmentViewContract.onOTPValidation( false, "Internal Server Error." );
                    break;

                default:
                    otpValidationFragmentViewContract.onOTPValidation( false, "Your request could not be processed. Please contact IME pay support if you are getting this message frequently." );
                    break;
            }
        }

        @Override
        public void onSuccess(HTTPResponse httpResponse) {

            JSONObject jsonObject;

            String responseDescription = "";
            int responseCode = -1;
            // If either key is missing or the body is not JSON, both values are reset. So a reply
            // with ResponseCode 0 but no ResponseDescription is still reported as unparsed.
            try {
                jsonObject = new JSONObject(httpResponse.getResponseBody());
                responseCode = jsonObject.getInt( "ResponseCode" );
                responseDescription = jsonObject.getString("ResponseDescription");

            } catch ( JSONException e) {
                e.printStackTrace();
                responseCode = -1;
                responseDescription = "";
            }

            // Server codes: 0 means the OTP is valid and the view gets no message; 1 and any other
            // code carry the server description as the failure text, and an unparsed reply fails too.
            switch ( responseCode ) {
                case 1:
                default:
                    otpValidationFragmentViewContract.showLoadingDialog( false, "" );
                    otpValidationFragmentViewContract.onOTPValidation( false, responseDescription );
                    break;

                case 0:
                    otpValidationFragmentViewContract.showLoadingDialog( false, "" );
                    otpValidationFragmentViewContract.onOTPValidation( true, null );
                    break;

                // Although default is listed first, Java matches the explicit -1 label, so -1
                // reaches this branch and not default.
                case -1:
                    otpValidationFragmentViewContract.showLoadingDialog( false, "" );
                    otpValidationFragmentViewContract.onOTPValidation( false, "Response could not be parsed." );
                    break;
            }
        }
    }

    /**
     * Handles the payment reply. Transport and HTTP failures report -1 with a message and an empty
     * transaction id. A parsed code 0 does not report; it starts the delayed confirmation instead.
     */
    public class PaymentCallback implements Callback {

        @Override
        public void onConnectionNotEstablished(String fail) {
            otpValidationFragmentViewContract.showLoadingDialog( false, "" );
            otpValidationFragmentViewContract.onPaymentResultRecieved( "", "Connection could not be established.", -1  );
        }

        @Override
        public void onFailed(int statusCode) {
            otpValidationFragmentViewContract.showLoadingDialog( false, "" );

            switch ( statusCode ) {
                case 401:
                    otpValidationFragmentViewContract.onPaymentResultRecieved( "", "Unauthorized.", -1 );
                    break;

                case 403:
                    otpValidationFragmentViewContract.onPaymentResultRecieved( "", "Connection Forbidden.", -1  );
                    break;

                case 500:
                    otpValidationFragmentViewContract.onPaymentResultRecieved( "", "Internal Server Error.", -1 );
                    break;

                default:
                    otpValidationFragmentViewContract.onPaymentResultRecieved( "", "Your request could not be processed. Please contact IME pay support if you are getting this message frequently.", -1  );
                    break;
            }
        }

        @Override
        public void onSuccess(HTTPResponse httpResponse) {

            JSONObject jsonObject;

            int responseCode = -1;
            String responseDescription = "", transactionId = "";

            try {

                jsonObject = new JSONObject(httpResponse.getResponseBody());

                responseCode = jsonObject.getInt("ResponseCode");
                responseDescription = jsonObject.getString("ResponseDescription");
                transactionId = jsonObject.getString("TransactionId");

            } catch (JSONException e) {
                // All three keys must parse. A body with ResponseCode 0 but no TransactionId ends
                // up here and becomes code -1, so it is reported as unparsed and no confirmation
                // is sent without an id. responseDescription is not reset, since the -1 branch
                // does not read it.
                e.printStackTrace();
                transactionId = "";
                responseCode = -1;
            }

            switch ( responseCode ) {
                case 1:
                // Server code 1 and any unlisted code, for example 7, report the server
                // description as the failure text.
                default:
                    otpValidationFragmentViewContract.showLoadingDialog( false, "" );
                    otpValidationFragmentViewContract.onPaymentResultRecieved( "", responseDescription, -1 );
                    break;

                case 0:
                    _transactionId = transactionId;
                    otpValidationFragmentViewContract.showLoadingDialog( false, "" );
                    // Hiding and then showing the dialog changes its text to the confirmation
                    // message. It stays up until ConfirmCallback reports.
                    otpValidationFragmentViewContract.showLoadingDialog( true, "Confirming Payment Request..." );

                    // The handler posts to the main thread. After 5000 ms the runnable reads
                    // _transactionId as it is at that moment, not the local value, and sends the
                    // confirmation.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            confirmPayment(_transactionId);
                        }   
                    }, 5000);


                    break;

                case -1:
                    otpValidationFragmentViewContract.showLoadingDialog( false, "" );
                    otpValidationFragmentViewContract.onPaymentResultRecieved( "", "Response could not be parsed.", -1 );
                    break;

            }
        }
    }


    /**
     * Handles the confirmation reply. A parsed code 0 reports the saved transaction id with result
     * code 100. A code 1 is retried once after 5 seconds, and a later code 1 is reported with 101.
     * Everything else reports -1 with an empty id.
     */
    public class ConfirmCallback implements Callback {

        @Override
        public void onConnectionNotEstablished(String fail) {
            otpValidationFragmentViewContract.showLoadingDialog( false, "" );
            otpValidationFragmentViewContract.onPaymentResultRecieved( "", "Connection could not be established.", -1  );
        }

        @Override
        public void onFailed(int statusCode) {
            otpValidationFragmentViewContract.showLoadingDialog( false, "" );

            switch ( statusCode ) {
                case 401:
                    otpValidationFragmentViewContract.onPaymentResultRecieved( "", "Unauthorized.", -1 );
                    break;

                case 403:
                    otpValidationFragmentViewContract.onPaymentResultRecieved( "", "Connection Forbidden.", -1  );
                    break;

                case 500:
                    otpValidationFragmentViewContract.onPaymentResultRecieved( "", "Internal Server Error.", -1 );
                    break;

                default:
                    otpValidationFragmentViewContract.onPaymentResultRecieved( "", "Your request could not be processed. Please contact IME pay support if you are getting this message frequently.", -1  );
                    break;
            }
        }

        @Override
        public void onSuccess(HTTPResponse httpResponse) {

            JSONObject jsonObject;
            String responseDescription = "";
            int responseCode = -1;

            try {
                jsonObject = new JSONObject( httpResponse.getResponseBody() );
                responseCode = jsonObject.getInt("ResponseCode");
                responseDescription = jsonObject.getString("ResponseDescription");

            } catch (JSONException e) {
                e.printStackTrace();
                responseDescription = "";
                responseCode = -1;
            }

            switch ( responseCode ) {
                case 1:
                    // Trace: the first code 1 flips the flag and schedules confirmPayment again
                    // while the dialog stays up. The second code 1 hides the dialog and reports
                    // 101 with the saved id and the server description.
                    if ( firstTimeConfirm ) {
                        firstTimeConfirm = false;
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                confirmPayment(_transactionId);
                            }
                        }, 5000);
                    }
                    else {
                        otpValidationFragmentViewContract.showLoadingDialog( false, "" );
                        otpValidationFragmentViewContract.onPaymentResultRecieved( _transactionId, responseDescription, 101 );
                    }
                    break;

                case 0:

                    otpValidationFragmentViewContract.showLoadingDialog( false, "" );
                    otpValidationFragmentViewContract.onPaymentResultRecieved( _transactionId, responseDescription, 100 );
                    break;

                case -1:
                // Unlike the other two callbacks, an unknown code here, for example 2, is reported
                // as unparsed rather than with the server description.
                default:
                    otpValidationFragmentViewContract.showLoadingDialog( false, "" );
                    otpValidationFragmentViewContract.onPaymentResultRecieved("", "Response could not be parsed.", -1);
                    break;
            }
        }
    }
}
