/*
 * Validates the application for a payment session through two chained requests.
 * validateApplication asks for a token, ApplicationValidationCallback passes the outcome to
 * onTokenRecieved, and a success there sends postToMerchant. The merchant reply flows through
 * PostToMerchantCallback into onPostedToMerchant. The session fields are the state shared across
 * this chain: they are written before the first request and read by the second. Inside this class
 * result code 1 means success and -1 means failure, while the server sends 0 for success, and the
 * callbacks translate between the two.
 */
package com.velvivan.imepaysdk.presentation.presenter;

import android.util.Log;

import com.nordera.httpclient.Callback;
import com.nordera.httpclient.HTTPResponse;
import com.velvivan.imepaysdk.network.SplashFragmentHTTPClient;
import com.velvivan.imepaysdk.presentation.abs.SplashFragmentContract;
import com.velvivan.imepaysdk.presentation.interactor.SplashFragmentInteractor;
import com.velvivan.imepaysdk.utils.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashFragmentPresenterImpl implements SplashFragmentContract, SplashFragmentInteractor {

    SplashFragmentViewContract splashFragmentViewContract;
    SplashNetworKInteractor splashNetworkInteractor;

    /**
     * Session values for one validation run. onFragmentDestroy resets all of them to empty
     * strings.
     */
    private String  sessionAuth = "", sessionModule = "",
                    sessionMerchantCode = "",
                    sessionMerchantUrl = "",
                    sessionAmount = "",
                    sessionToken = "",
                    sessionRefId = "";

    public SplashFragmentPresenterImpl(SplashFragmentViewContract splashFragmentViewContract ) {
        this.splashFragmentViewContract  = splashFragmentViewContract;
        this.splashNetworkInteractor     = new SplashFragmentHTTPClient( this );
    }

    @Override
    public void onFragmentDestroy() {
        // Clears the session, including the token that onPostedToMerchant hands to the view.
        sessionToken         = "";
        sessionAmount        = "";
        sessionMerchantCode  = "";
        sessionMerchantUrl   = "";
        sessionAuth          = "";
        sessionModule        = "";
        sessionRefId         = "";
    }

    /**
     * Takes internal codes. With 1, message is the token: it is stored in the field before
     * postToMerchant reads it from there. Any other code ends the run, hiding the dialog and
     * passing message to the view with -1.
     */
    private void onTokenRecieved(String message, int responseCode ) {
        if ( responseCode == 1 ) {
            sessionToken = message;
            postToMerchant();

        } else {
            splashFragmentViewContract.showLoadingDialog( false, message );
            splashFragmentViewContract.onApplicationValidated( message, -1  );
        }
    }

    private void onPostedToMerchant(String result, int responseCode ) {
        // On success the view receives the stored token, not the server description. On failure it
        // receives the error text and the code, which every caller in this class passes as -1.
        splashFragmentViewContract.showLoadingDialog( false, result );
        if ( responseCode == 1 )
            splashFragmentViewContract.onApplicationValidated( sessionToken, responseCode );
        else
            splashFragmentViewContract.onApplicationValidated( result, responseCode );
    }

    @Override
    public void validateApplication(String username, String password, String merchantCode, String paymentUrl, String module, String amount, String refId, String deliveryUrl) {

        splashFragmentViewContract.showLoadingDialog( true, "" );

        // Saved in fields because postToMerchant sends the same auth, module, merchant code,
        // amount and refId after the token arrives; deliveryUrl is used only for the token request.
        sessionAuth          = "Basic "+GeneralUtils.getConvertedStringBase64( username, password );
        sessionModule        = GeneralUtils.getConvertedStringBase64(module);
        sessionMerchantCode  = merchantCode;
        sessionMerchantUrl   = paymentUrl;
        sessionAmount        = amount;
        sessionRefId         = refId;

        splashNetworkInteractor.getToken( sessionAuth, sessionModule, sessionMerchantCode, sessionAmount, sessionRefId, deliveryUrl, new ApplicationValidationCallback() );
    }

    /**
     * Reads every value from the session fields, so it depends on validateApplication having
     * stored them and onTokenRecieved having stored the token.
     */
    private void postToMerchant() {
        splashNetworkInteractor.postToMerchant( sessionToken, sessionAuth, sessionModule, sessionMerchantCode, sessionMerchantUrl, sessionAmount, sessionRefId, new PostToMerchantCallback() );
    }

    public class ApplicationValidationCallback implements Callback {

        @Override
        public void onConnectionNotEstablished(String fail) {
            onTokenRecieved("Connection could not be established. (ErrorCode: x101).", -1);
        }

        @Override
        public void onFailed(int statusCode) {

            // Each failure text carries the x101 suffix, which marks the token step; the merchant
            // step uses x102.
            switch ( statusCode ) {
                case 401:
                    onTokenRecieved( "Unauthorized. (ErrorCode: x101).", -1 );
                    break;

                case 403:
                    onTokenRecieved("Connection Forbidden. (ErrorCode: x101).", -1 );
                    break;

                case 500:
                    onTokenRecieved("Internal Server Error. (ErrorCode: x101).", -1 );
                    break;

                default:
                    onTokenRecieved("Your request could not be processed. Please contact IME pay support if you are getting this message frequently. (ErrorCode: x101).", -1 );
                    break;
            }
        }

        @Override
        public void onSuccess(HTTPResponse httpResponse ) {
            JSONObject jsonObject;

            String  message = "";
            int     responseCode = -1;

            // A missing TokenId also fails the parse, so a code-0 reply without a token becomes -1
            // and is reported as unparsed.
            try {
                jsonObject = new JSONObject( httpResponse.getResponseBody() );
                responseCode = jsonObject.getInt("ResponseCode");
                message = jsonObject.getString("TokenId");

            } catch ( JSONException e) {
                e.printStackTrace();
                message = "";
                responseCode = -1;
            }

            // Server code 1 is a failure here and becomes internal -1. Server code 0 becomes
            // internal 1 and carries the TokenId. Codes other than 1, 0 and -1 match no case, so
            // nothing is passed on.
            switch ( responseCode ) {
                case 1:
                    onTokenRecieved("Token is not generated. (ErrorCode: x101).", -1 );
                    break;

                case 0:
                    onTokenRecieved( message, 1 );
                    break;

                case -1:
                    onTokenRecieved("Response could not be parsed. (ErrorCode: x101).", -1 );
                    break;
            }
        }
    }

    public class PostToMerchantCallback implements Callback {

        @Override
        public void onConnectionNotEstablished(String fail) {
            onPostedToMerchant("Connection could not be established. (ErrorCode: x102).", -1);
        }

        @Override
        public void onFailed(int statusCode) {
            switch ( statusCode ) {
                case 401:
                    onPostedToMerchant( "Unauthorized. (ErrorCode: x102).", -1 );
                    break;

                case 403:
                    onPostedToMerchant("Connection Forbidden. (ErrorCode: x102).", -1 );
                    break;

                case 500:
                    onPostedToMerchant("Internal Server Error. (ErrorCode: x102).", -1 );
                    break;

                default:
                    onPostedToMerchant("Your request could not be processed. Please contact IME pay support if you are getting this message frequently. (ErrorCode: x102).", -1 );
                    break;
            }
        }

        @Override
        public void onSuccess(HTTPResponse httpResponse) {

            int responseCode = -1;
            String message = "";
            JSONObject jsonObject;

            try {
                Log.d("Response Pay", "Response ==" + httpResponse.getResponseBody());
                jsonObject = new JSONObject( httpResponse.getResponseBody() );
                responseCode = jsonObject.getInt("ResponseCode");
                message = jsonObject.getString("ResponseDescription");

            } catch (JSONException e) {
                e.printStackTrace();
                message = "";
                responseCode = -1;
            }

            // Server code 1 appends the x102 suffix to the server description. Server code 0
            // becomes internal 1, after which the view receives the token. As with the token
            // reply, other codes match no case.
            switch ( responseCode ) {
                case 1:
                    onPostedToMerchant( message+" (ErrorCode: x102).", -1 );
                    break;

                case 0:
                    onPostedToMerchant( message, 1 );
                    break;

                case -1:
                    onPostedToMerchant("Response could not be parsed. (ErrorCode: x102).", -1 );
                    break;
            }
        }
    }
}
