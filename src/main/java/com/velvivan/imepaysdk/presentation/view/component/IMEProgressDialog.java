/*
 * Shows a non-cancelable dialog with a spinner and a text message. The caller sets the message
 * with setMessage before showing it. onCreateDialog then inflates the layout, writes that message
 * into it and tints the spinner with the primary color, and onDestroyView resets the message to
 * empty.
 */
package com.velvivan.imepaysdk.presentation.view.component;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.velvivan.imepaysdk.R;

public class IMEProgressDialog extends DialogFragment {
    private ProgressBar progressBar;
    private String message = "";
    TextView messageView;
    /**
     * Below API 23 it uses the single-argument Resources.getColor; from 23 on it uses the overload
     * taking a theme, passed null. SRC_IN paints the color over the spinner drawable's own shape.
     */
    private void setProgressBarRed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            progressBar.getIndeterminateDrawable().setColorFilter(
                    getResources().getColor(R.color.ime_paycolorPrimary),
                    PorterDuff.Mode.SRC_IN);
        } else {

            progressBar.getIndeterminateDrawable().setColorFilter(
                    getResources().getColor(R.color.ime_paycolorPrimary, null),
                    PorterDuff.Mode.SRC_IN);
        }

    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_imeprogressbar, null);
        messageView = view.findViewById(R.id.imeProgressDialogTextView);
        progressBar = view.findViewById(R.id.imePayProgressDialog);

        messageView.setText(message);
        setProgressBarRed();

        builder.setView(view);
        // Not cancelable, so Back or a tap outside cannot close it; only a dismiss call from the
        // host does.
        setCancelable(false);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the message so a view built later without a new setMessage shows empty text.
        message = "";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView.setText(message);
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
