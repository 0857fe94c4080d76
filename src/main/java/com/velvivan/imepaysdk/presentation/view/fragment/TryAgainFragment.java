/*
 * Shows why a payment step failed and lets the user retry it. onViewCreated hides the keyboard and
 * reads the "tryAgainMessage" and "callerId" arguments; a tap hands callerId back to the host
 * activity through TryAgainFragmentListener, so the host decides which step to rerun.
 */
package com.velvivan.imepaysdk.presentation.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.velvivan.imepaysdk.R;
import com.velvivan.imepaysdk.presentation.abs.BaseFragmentListener;

/**
 * Shows why a step failed ("tryAgainMessage" argument) and, on tap, asks the host to retry the
 * step named by the "callerId" argument.
 */
public class TryAgainFragment extends BaseFragment implements View.OnClickListener {
    TextView messageText;
    Button tryAgainButton;
    /**
     * Copied from the arguments when the view is created, so each click reports the id the host
     * supplied.
     */
    private int callerId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_try_again, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageText = view.findViewById(R.id.fragmentTryAgain_txtMessage);
        tryAgainButton = view.findViewById(R.id.fragmentTryAgain_btnTryAgain);

        hideKeyboard();
        // The host always sets both arguments before adding this screen.
        Bundle args = getArguments();
        // Bundle.getInt returns 0 when "callerId" is absent, so the host then receives 0.
        callerId = args.getInt("callerId");
        messageText.setText(args.getString("tryAgainMessage"));
        tryAgainButton.setOnClickListener(this);
    }

    /**
     * The host activity must implement TryAgainFragmentListener; otherwise this cast throws
     * ClassCastException.
     */
    @Override
    public void onClick(View v) {
        ((TryAgainFragmentListener) getActivity()).onTryAgain(callerId);
    }

    public interface TryAgainFragmentListener extends BaseFragmentListener {
        void onTryAgain(int callerId);
    }
}
