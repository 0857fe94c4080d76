/*
 * Gives activities a Saripaar Validator that reports back to the activity itself; subclasses
 * override the success and failure callbacks, and a click on any view using this activity as its
 * listener starts validation.
 */
package com.norrira.cellpay_sdk.validation;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;

import java.util.List;

/**
 * Base Saripaar Activity Class for Activities that use Saripaar validation.
 */

public class SaripaarValidation extends AppCompatActivity implements
        View.OnClickListener,
        Validator.ValidationListener {
    protected Validator validator;

    /**
     * Run validation
     */
    protected void runValidation() {
        // This check lets the method be called before onCreate has built the validator.
        if (this.validator != null) {
            this.validator.validate();
        }
    }


    @Override
    public void onClick(View v) {
        // Unlike runValidation, there is no null check here, so this assumes onCreate has already
        // run.
        validator.validate();
    }

    @Override
    public void onValidationSucceeded() {
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Validation must be set up here, after super.onCreate, so that clicks and runValidation
        // have a validator to use.
        this.validator = new Validator(this);
        this.validator.setValidationListener(this);
    }
}
