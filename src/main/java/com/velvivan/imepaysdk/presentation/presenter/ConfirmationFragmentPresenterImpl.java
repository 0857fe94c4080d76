/*
 * Drives the OTP request step of the confirmation screen: it shows a loading dialog, prepares
 * encoded credentials, asks the network layer for an OTP and turns each outcome into one
 * onOTPRecieved call on the view. The presenter passes itself to ConfirmationFragmentHTTPClient as
 * its interactor. OTPRequestCallback, an inner class, reaches the view through the presenter's
 * field. Each callback path first hides the dialog, then reports status 1 for a sent OTP or -1 for
 * any failure, always with an empty first argument.
 */
package com.velvivan.imepaysdk.presentation.presenter;

import com.nordera.httpclient.Callback;
import com.nordera.httpclient.HTTPResponse;
import com.velvivan.imepaysdk.network.ConfirmationFragmentHTTPClient;
import com.velvivan.imepaysdk.presentation.abs.ConfirmationFragmentContract;
import com.velvivan.imepaysdk.presentation.interactor.ConfirmationFragmentInteractor;
import com.velvivan.imepaysdk.utils.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmationFragmentPresenterImpl implements ConfirmationFragmentContract, ConfirmationFragmentInteractor {

    private ConfirmationFragmentContract.ConfirmationFragmentViewContract confirmationFragmentViewContract;
    private ConfirmationNetworKInteractor confirmationNetworKInteractor;

    private String TAG  = "PAYMENTHTTP";

    /**
     * The view must be non-null before any callback fires, because every path calls it without a
     * check.
     */
    public ConfirmationFragmentPresenterImpl(ConfirmationFragmentViewContract confirmationFragmentViewContract) {
        this.confirmationFragmentViewContract = confirmationFragmentViewContract;
        confirmationNetworKInteractor = new ConfirmationFragmentHTTPClient(this);
    }


    @Override
    public void proceedToRequestOTP(String msisdn, String pin, String merchantCode, String module, String user, String password) {
        // The dialog is shown before the request is queued and is hidden again by whichever
        // callback method runs.
        confirmationFragmentViewContract.showPaymentLoadingDialog(true, "Requesting for OTP Code...");
        // The Authorization value is the "Basic " scheme followed by the converted user and
        // password; the module is converted too.
        String auth = "Basic " + GeneralUtils.getConvertedStringBase64(user, password);
        String moduleCode = GeneralUtils.getConvertedStringBase64(module);
        confirmationNetworKInteractor.requestForOTP(msisdn, pin, merchantCode, auth, moduleCode, new OTPRequestCallback());
    }


    public class OTPRequestCallback implements Callback {
        @Override
        public void onConnectionNotEstablished(String message) {
            confirmationFragmentViewContract.showPaymentLoadingDialog(false, "");
            // Connection failures show a fixed message; the exception text in message is not
            // shown.
            confirmationFragmentViewContract.onOTPRecieved("", "Connection could not be established.", -1);

        }

        @Override
        public void onFailed(int responseCode) {
            confirmationFragmentViewContract.showPaymentLoadingDialog(false, "");
            // Only 401, 403 and 500 get their own message; any other code, such as 404, falls to
            // the generic support message.
            switch (responseCode) {
                case 401:
                    confirmationFragmentViewContract.onOTPRecieved("", "Unauthorized.", -1);
                    break;
                case 403:
                    confirmationFragmentViewContract.onOTPRecieved("", "Connection Forbidden.", -1);
                    break;
                case 500:
                    confirmationFragmentViewContract.onOTPRecieved("", "Internal Server Error.", -1);
                    break;
                default:
                    confirmationFragmentViewContract.onOTPRecieved("", "Your request could not be processed. Please contact IME pay support if you are getting this message frequently.", -1);
                    break;
            }
        }

        @Override
        public void onSuccess(HTTPResponse response) {
            confirmationFragmentViewContract.showPaymentLoadingDialog(false, "");
            // -1 doubles as the parse-failure marker, so a body whose ResponseCode is itself -1 is
            // also reported as unparsed.
            int responseCode = -1;
            String responseMessage = "";
            try {
                // A body that is not JSON, or that lacks ResponseCode or ResponseDescription,
                // throws JSONException, and both values are reset.
                JSONObject jsonObject = new JSONObject(response.getResponseBody());
                responseCode = jsonObject.getInt("ResponseCode");
                responseMessage = jsonObject.getString("ResponseDescription");

            } catch (JSONException e) {
                e.printStackTrace();
                responseCode = -1;
                responseMessage = "";
            }
            if (responseCode != -1) {
                // Only 100 means the OTP was sent; 101, 102, 115 and any other code report the
                // server's description as a failure.
                switch (responseCode) {
                    case 100:
                        confirmationFragmentViewContract.onOTPRecieved("", responseMessage, 1);
                        break;
                    case 101:
                        confirmationFragmentViewContract.onOTPRecieved("", responseMessage, -1);
                        break;

                    case 115:
                        confirmationFragmentViewContract.onOTPRecieved("", responseMessage, -1);
                        break;


                    case 102:
                    default:
                        confirmationFragmentViewContract.onOTPRecieved("", responseMessage, -1);
                        break;

                }
            } else {
                confirmationFragmentViewContract.onOTPRecieved("", "Response could not be parsed.", -1);
            }
        }
    }
}
