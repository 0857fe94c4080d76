/*
 * Declares what a checkout button offers: showing or closing checkout with a Config, and setting
 * its view, text and style; @Keep protects it from code shrinking.
 */
package com.norrira.cellpay_sdk.widget;

import android.view.View;

import androidx.annotation.Keep;

import com.norrira.cellpay_sdk.api.Config;

@Keep
public interface CellpayButtonInterface {
    public void showCheckOut();

    public void destroyCheckOut();

    public void showCheckOut(Config checkoutConfig);

    public void setCheckOutConfig(Config checkoutConfig);

    public void setCustomView(View view);

    public void setText(String text);

    public void setButtonStyle(ButtonStyle checkoutStyle);
}
