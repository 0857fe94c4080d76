package com.velvivan.imepaysdk.presentation.abs;

import androidx.fragment.app.Fragment;

/**
 * The payment activity's own operations, used by its screens.
 */
public interface IMEPayActivityContract {
    void addFragment(int containerId, Fragment fragment, boolean animate);

    void replaceFragment(int containerId, Fragment fragment, boolean animate);

    /**
     * Shows the progress dialog with message (true) or dismisses it (false).
     */
    void showProgressBar(boolean statusFlag, String message);

    void showToast(String message);

    /**
     * Throws when the activity has no action bar.
     */
    void showToolbar(boolean showToolbar) throws Exception;
}
