package com.velvivan.imepaysdk.presentation.abs;

import com.velvivan.imepaysdk.presentation.view.activity.IMEPayActivity;

/**
 * What every payment screen needs from its host activity.
 */
public interface BaseFragmentListener {
    /**
     * The payment inputs and per-attempt values shared by the screens.
     */
    IMEPayActivity.ArgsModel getArguments();

    /**
     * Asks the user whether to abort the payment.
     */
    void showExitDialog();
}
