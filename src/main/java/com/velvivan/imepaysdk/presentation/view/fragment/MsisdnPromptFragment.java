/*
 * Asks for a mobile number and hands it to the host activity once it is exactly ten characters
 * long. The views and the text watcher are set up in onViewCreated. The click listener and watcher
 * are then attached in onStart and detached in onStop, so input is handled only while the fragment
 * is started. A valid submit hides the keyboard and calls MsisdnPromptListener.setMsisdn on the
 * host.
 */
package com.velvivan.imepaysdk.presentation.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.velvivan.imepaysdk.R;
import com.velvivan.imepaysdk.presentation.abs.BaseFragmentListener;

public class MsisdnPromptFragment extends BaseFragment implements View.OnClickListener {
    EditText msisdnEditText;
    Button submitButton;
    private MobileNumberTextWatcher mobileNumberTextWatcher;

    @Override
    public void onClick(View v) {

        // An invalid length does nothing on click, with no message.
        if (validateMobile()) {
            hideKeyboard();
            ((MsisdnPromptListener) getActivity()).setMsisdn(msisdnEditText.getText().toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_msisdn_prompt, container, false);
    }


    @Override
    public void onStart() {
        super.onStart();
        submitButton.setOnClickListener(this);
        // The watcher was built in onViewCreated, which runs before onStart, so it is non-null
        // here.
        msisdnEditText.addTextChangedListener(mobileNumberTextWatcher);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared so a stopped fragment does not react to clicks.
        submitButton.setOnClickListener(null);
        msisdnEditText.removeTextChangedListener(mobileNumberTextWatcher);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        msisdnEditText = view.findViewById(R.id.fragmentMsisdnPrompt_edTxtMsisdn);
        submitButton = view.findViewById(R.id.fragmentMsisdnPrompt_btnSubmit);
        mobileNumberTextWatcher = new MobileNumberTextWatcher();

        msisdnEditText.requestFocus();
        // show the keyboard after a short delay
        Handler h = new Handler();
        // The keyboard is shown 200 ms after the view is created; the Handler posts to the looper
        // of the thread that creates it.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(msisdnEditText);
            }
        }, 200);
    }

    private boolean validateMobile() {

        // Counts characters only; the content is not checked to be numeric.
        return msisdnEditText.getText().length() == 10;
    }

    private class MobileNumberTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Hides the keyboard when the length reaches ten, the same length validateMobile
            // accepts.
            if (s.toString().length() == 10) {
                hideKeyboard();
            }
        }
    }

    /**
     * The host activity must implement this, because onClick casts getActivity() to it.
     */
    public interface MsisdnPromptListener extends BaseFragmentListener {
        void setMsisdn(String msisdn);
    }
}
