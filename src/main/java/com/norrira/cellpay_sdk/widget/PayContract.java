/*
 * Pairs a button view with a presenter: the view is given its presenter through setPresenter, and
 * both sides declare matching text, style, custom-view, form, click and destroy operations, while
 * checkConfig on the presenter returns a String for a Config.
 */
package com.norrira.cellpay_sdk.widget;

import com.norrira.cellpay_sdk.api.Config;

public interface PayContract {
    interface View {
        void setPresenter(Presenter presenter);

        void setButtonText(String buttonText);

        void setButtonStyle(int buttonStyle);

        void setCustomButtonView();

        void openForm();

        void destroyCheckOut();

        void setButtonClick();
    }

    interface Presenter {
        void setButtonText(String buttonText);

        void setButtonStyle(int buttonStyle);

        void setCustomButtonView();

        void openForm();

        void destroyCheckOut();

        String checkConfig(Config config);

        void setButtonClick();
    }
}
