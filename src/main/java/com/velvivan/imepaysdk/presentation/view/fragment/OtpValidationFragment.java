/*
 * Takes the OTP and then, through the presenter, completes the payment. On attach it reads the
 * ArgsModel from the host, cast to PaymentTransactionListener. Submit sends the OTP and
 * credentials to presenter.validateOTP, which answers in onOTPValidation. A valid OTP leads to
 * validatePaymentParams, whose result arrives in onPaymentResultRecieved. Both failures and
 * payment results reach the host through onPaymentProcessCompletion. The presenter and text
 * watcher are built in init during onViewCreated, before onStart attaches the listeners.
 */
package com.velvivan.imepaysdk.presentation.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.velvivan.imepaysdk.R;
import com.velvivan.imepaysdk.presentation.abs.BaseFragmentListener;
import com.velvivan.imepaysdk.presentation.abs.IMEPayActivityContract;
import com.velvivan.imepaysdk.presentation.abs.OTPValidationFragmentContract;
import com.velvivan.imepaysdk.presentation.presenter.OTPValidationFragmentPresenterImpl;
import com.velvivan.imepaysdk.presentation.view.activity.IMEPayActivity;

public class OtpValidationFragment extends BaseFragment implements View.OnClickListener, OTPValidationFragmentContract.OTPValidationFragmentViewContract {
    EditText otpEditText;
    Button submitButton;
    private OTPValidationFragmentContract presenter;
    private OTPNumberTextWatcher otpNumberTextWatcher;
    /**
     * Set only in getDataFromActivity, and onClick and onOTPValidation read it without a null
     * check.
     */
    private IMEPayActivity.ArgsModel params;


    private void getDataFromActivity(Context context) {
        try {
            // If the host is not a PaymentTransactionListener, the cast throws, the catch only
            // logs it, and params stays as it was.
            params = (((PaymentTransactionListener) context)).getArguments();

        } catch (ClassCastException e) {
            Log.d("", context.getClass().getSimpleName() + "didn't implement PaymentTransactionListener listener");
        }
    }

    private void init() {
        // Created here rather than at field declaration, so it exists before onStart attaches the
        // click listener that uses it.
        presenter = new OTPValidationFragmentPresenterImpl(this);
        otpEditText.requestFocus();

        // show the keyboard after a short delay
        Handler h = new Handler();
        // Shows the keyboard 200 ms after setup, on the looper of the creating thread.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(otpEditText);
            }
        }, 200);

        otpNumberTextWatcher = new OTPNumberTextWatcher();
    }

    @Override
    public void onOTPValidation(final boolean state, final String message) {
        // If the OTP is rejected, the host is told right away with status -1, the presenter's
        // message and an empty refCode.
        if (state) {

            // The payment request needs the token and PIN on top of the credentials sent with the
            // OTP.
            String token = params.getToken();
            String user = params.getUser();
            String pass = params.getPassword();
            String merCode = params.getMerchantCode();
            String amount = params.getAmount();
            String refId = params.getRefId();
            String msisdn = params.getMsisdn();
            String module = params.getModule();
            // The PIN is obtained through params.takePin() rather than a plain getter.
            String pin = params.takePin();

            // Argument order differs from the getter order above and must match the presenter's
            // parameters: user, pass, merCode, module, amount, refId, msisdn, pin, token.
            presenter.validatePaymentParams(user, pass, merCode, module, amount, refId, msisdn, pin, token);

        } else {

            ((PaymentTransactionListener) getActivity()).onPaymentProcessCompletion(false, -1, message, "");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getDataFromActivity(context);

    }

    /**
     * The typed OTP is sent as entered; its length is not checked before sending.
     */
    @Override
    public void onClick(View v) {
        String msisdn = params.getMsisdn();
        String user = params.getUser();
        String password = params.getPassword();
        String module = params.getModule();
        String merchantCode = params.getMerchantCode();

        presenter.validateOTP(otpEditText.getText().toString(), msisdn, module, merchantCode, user, password);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otp_validation, container, false);
    }


    /**
     * Statuses 100 and 101 both count as success and pass on refCode; -1 is a failure with an
     * empty refCode. Any other status reaches nobody.
     */
    @Override
    public void onPaymentResultRecieved(String refCode, String message, int status) {

        // The keyboard is hidden before the result is handed to the host.
        hideKeyboard();
        switch (status) {
            case 100:
                ((PaymentTransactionListener) getActivity()).onPaymentProcessCompletion(true, status, message, refCode);
                break;
            case 101:
                ((PaymentTransactionListener) getActivity()).onPaymentProcessCompletion(true, status, message, refCode);
                break;
            case -1:
                ((PaymentTransactionListener) getActivity()).onPaymentProcessCompletion(false, status, message, "");
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        submitButton.setOnClickListener(this);
        otpEditText.addTextChangedListener(otpNumberTextWatcher);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared so a stopped fragment ignores clicks.
        submitButton.setOnClickListener(null);
        otpEditText.removeTextChangedListener(otpNumberTextWatcher);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        otpEditText = view.findViewById(R.id.fragmentOTP_edTxtOtp);
        submitButton = view.findViewById(R.id.fragmentOTP_submitBtn);
        // init needs the views found above, since it focuses otpEditText.
        init();
    }

    @Override
    public void showLoadingDialog(boolean state, String message) {
        ((IMEPayActivityContract) getActivity()).showProgressBar(state, message);
    }

    @Override
    public void showMessage(String message) {
        ((IMEPayActivityContract) getActivity()).showToast(message);
    }

    @Override
    public void onAttach(Activity context) {

        super.onAttach(context);
        getDataFromActivity(context);
    }

    private class OTPNumberTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Hides the keyboard once four characters are typed; onClick does not enforce that
            // length.
            if (s.toString().length() == 4) {
                hideKeyboard();
            }
        }
    }

    /**
     * Host callback that receives the payment outcome: success flag, status, message and reference
     * code.
     */
    public interface PaymentTransactionListener extends BaseFragmentListener {
        void onPaymentProcessCompletion(boolean state, int status, String message, String refCode);
    }
}
