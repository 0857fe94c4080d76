/*
 * Shows the payment amount, merchant name and mobile number from the host's ArgsModel and collects
 * the wallet PIN before an OTP is requested. On attach, the host is cast to
 * OtpValidationFragment.PaymentTransactionListener, which supplies the ArgsModel and the exit
 * dialog. On submit, the PIN and the model's credentials go to
 * ConfirmationFragmentPresenterImpl.proceedToRequestOTP. The presenter answers through
 * onOTPRecieved, which hands the outcome and the PIN to the host as an OTPRequestListener.
 * Progress and toasts go through the host's IMEPayActivityContract.
 */
package com.velvivan.imepaysdk.presentation.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.velvivan.imepaysdk.R;
import com.velvivan.imepaysdk.presentation.abs.BaseFragmentListener;
import com.velvivan.imepaysdk.presentation.abs.ConfirmationFragmentContract;
import com.velvivan.imepaysdk.presentation.abs.IMEPayActivityContract;
import com.velvivan.imepaysdk.presentation.presenter.ConfirmationFragmentPresenterImpl;
import com.velvivan.imepaysdk.presentation.view.activity.IMEPayActivity;

public final class ConfirmationFragment extends BaseFragment implements ConfirmationFragmentContract.ConfirmationFragmentViewContract, View.OnClickListener {
    Context hostContext;
    /**
     * The host activity cast to this interface; it supplies argsModel and is asked to show the
     * exit dialog on cancel.
     */
    OtpValidationFragment.PaymentTransactionListener paymentListener;
    IMEPayActivity.ArgsModel argsModel;
    ConfirmationFragmentContract confirmationPresenter;
    EditText pinEditText;
    TextView amountText, merchantNameText, mobileText, cancelButton;
    Button submitButton;
    private PinTextWatcher pinTextWatcher;
    /**
     * Filled again on each submit click from argsModel and the PIN field, so no values carry over
     * from an earlier attempt.
     */
    private String uname, password, msisdn, pin, module, merchantCode;
    private RelativeLayout cashbackLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostContext = activity;
        getDataFromActivity(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(hostContext);
        this.hostContext = context;
        getDataFromActivity(context);
    }

    /**
     * The cast throws ClassCastException when the host does not implement
     * PaymentTransactionListener, and the catch only logs it. argsModel is then read again after
     * the try.
     */
    private void getDataFromActivity(Context context) {

        try {
            paymentListener = (OtpValidationFragment.PaymentTransactionListener) context;
            argsModel = paymentListener.getArguments();

        } catch (ClassCastException e) {
            Log.d("", context.getClass().getSimpleName() + "didn't implement PaymentTransactionListener listener");
        }

        argsModel = paymentListener.getArguments();
    }

    private void setCashBack() {
        Double.parseDouble(argsModel.getAmount());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragmentConfirmation_btnSubmit) {

            // Reset to empty strings first, so a null argsModel sends empty credentials to the
            // presenter instead of values from the last click.
            uname = "";
            password = "";
            msisdn = "";
            pin = "";
            module = "";
            merchantCode = "";

            if (argsModel != null) {

                uname = argsModel.getUser();
                password = argsModel.getPassword();
                msisdn = argsModel.getMsisdn();
                module = argsModel.getModule();
                merchantCode = argsModel.getMerchantCode();
            }

            pin = pinEditText.getText().toString();

            // Only the character count is checked, so any four characters pass, and the request is
            // not sent otherwise.
            if (pin.length() != 4) {
                this.showMessage("Pin must be of four digit length.");
                return;
            }

            hideKeyboard();

            // The presenter's later answer arrives in onOTPRecieved, which reads the pin field set
            // just above.
            confirmationPresenter.proceedToRequestOTP(msisdn, pin, merchantCode, module, uname, password);
        } else if (v.getId() == R.id.fragmentConfirmation_btnCancel) {

            // Cancel does not reach the presenter; the host decides whether to leave.
            paymentListener.showExitDialog();
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_confirmation, container, false);

        amountText = view.findViewById(R.id.fragmentConfirmation_txtAmount);
        merchantNameText = view.findViewById(R.id.fragmentConfirmation_txtMerchantName);
        mobileText = view.findViewById(R.id.fragmentConfirmation_txtMobile);
        pinEditText = view.findViewById(R.id.fragmentConfirmation_edTxtWalletPin);
        submitButton = view.findViewById(R.id.fragmentConfirmation_btnSubmit);
        cancelButton = view.findViewById(R.id.fragmentConfirmation_btnCancel);
        cashbackLayout = view.findViewById(R.id.rlCashbackLayout);
        TextView cashbackText = view.findViewById(R.id.tv_cashback);

        // The cashback row is always hidden here, and nothing in this class shows it again.
        cashbackLayout.setVisibility(View.GONE);


        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        setCashBack();


        // The presenter is given this view so it can call showLoadingDialog, showMessage and
        // onOTPRecieved.
        confirmationPresenter = new ConfirmationFragmentPresenterImpl(this);
        // Created here because onCreateView runs before onStart, which attaches this watcher.
        pinTextWatcher = new PinTextWatcher();

        return view;
    }

    /**
     * Only code 1 counts as success; any other code is reported as failure. Either way the entered
     * PIN is passed on with the message.
     */
    @Override
    public void onOTPRecieved(String txnid, String message, int code) {

        if (code == 1) {
            ((OTPRequestListener) getActivity()).onOTPRequestCompletion(true, message, pin);

        } else {
            ((OTPRequestListener) getActivity()).onOTPRequestCompletion(false, message, pin);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        pinEditText.addTextChangedListener(pinTextWatcher);
    }

    @Override
    public void onStop() {
        super.onStop();
        pinEditText.removeTextChangedListener(pinTextWatcher);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // argsModel must be non-null here. An amount of "150" is shown as "Rs. 150".
        amountText.setText("Rs. " + argsModel.getAmount());
        merchantNameText.setText(argsModel.getMerchantName());
        mobileText.setText(argsModel.getMsisdn());
        // Focuses the PIN field so the user can type right away.
        pinEditText.requestFocus();
    }

    /**
     * Routes to the host's progress bar, the same target as showPaymentLoadingDialog below.
     */
    @Override
    public void showLoadingDialog(boolean state, String message) {
        ((IMEPayActivityContract) getActivity()).showProgressBar(state, message);
    }


    @Override
    public void showMessage(String message) {
        ((IMEPayActivityContract) getActivity()).showToast(message);
    }

    @Override
    public void showPaymentLoadingDialog(boolean state, String message) {
        ((IMEPayActivityContract) getActivity()).showProgressBar(state, message);
    }


    private class PinTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Hides the keyboard once the fourth character is typed, which is the length onClick
            // accepts.
            if (s.toString().length() == 4) {
                hideKeyboard();
            }
        }
    }

    /**
     * Must be implemented by the host activity, because onOTPRecieved casts getActivity() to it.
     */
    public interface OTPRequestListener extends BaseFragmentListener {
        void onOTPRequestCompletion(boolean state, String message, String walletPin);
    }
}
