package com.velvivan.imepaysdk.presentation.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

/**
 * Base of the payment screens: soft keyboard handling.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Hides the keyboard from the focused view, or from this screen's view. Does nothing once the
     * fragment has left its activity.
     */
    protected void hideKeyboard() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = getView();
        }
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the keyboard for view. Uses the view's own context, because callers post this with a
     * delay and the fragment may be detached by then.
     */
    protected void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
