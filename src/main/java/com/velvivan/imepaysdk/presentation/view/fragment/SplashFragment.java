/*
 * Shows a pulsing logo while the presenter checks the merchant's application details taken from
 * the host's ArgsModel. On attach, the host is cast to SplashFragmentListener and its arguments
 * are read. onViewCreated starts the animation and calls validateApplication with the values,
 * using empty strings if there are no arguments. The presenter answers through
 * onApplicationValidated, which passes codes 1 and -1 on to the host. The presenter is created
 * with the fragment, is told of destruction in onDestroy, and drives the in-layout progress view
 * through showLoadingDialog.
 */
package com.velvivan.imepaysdk.presentation.view.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.velvivan.imepaysdk.R;
import com.velvivan.imepaysdk.presentation.abs.BaseFragmentListener;
import com.velvivan.imepaysdk.presentation.abs.IMEPayActivityContract;
import com.velvivan.imepaysdk.presentation.abs.SplashFragmentContract;
import com.velvivan.imepaysdk.presentation.presenter.SplashFragmentPresenterImpl;
import com.velvivan.imepaysdk.presentation.view.activity.IMEPayActivity;

public final class SplashFragment extends BaseFragment implements SplashFragmentContract.SplashFragmentViewContract {
    private Context context;
    private IMEPayActivity.ArgsModel params;
    /**
     * Built at field initialisation, so it exists before any lifecycle callback and holds this
     * fragment as its view.
     */
    private SplashFragmentContract splashFragmentContract = new SplashFragmentPresenterImpl(this);
    private ImageView imgViewLogo;
    private ProgressBar progressBar;
    /**
     * The host activity cast to SplashFragmentListener; it is both the source of params and the
     * receiver of the result.
     */
    private SplashFragmentListener caller;
    private View progressView;
    /** The logo's pulse, which restarts itself until onDestroyView ends it. */
    private AnimatorSet logoAnimation;

    @Override
    public void onApplicationValidated(String message, int code) {
        // Code 1 means success and -1 failure; any other code is ignored, so the host gets no
        // completion call for it.
        switch (code) {
            case 1:
                caller.onSplashProcessCompletion(true, message);
                break;
            case -1:
                caller.onSplashProcessCompletion(false, message);
                break;
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
        try {
            // A ClassCastException here skips getDataFromActivity, leaving params null and the
            // empty defaults in onViewCreated.
            caller = (SplashFragmentListener) context;
            getDataFromActivity(context);
        } catch (ClassCastException e) {
            Log.d("", this.context.getClass().getSimpleName() + "didn't implement SplashFragmentListener listener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(this.context);
        this.context = context;

        try {
            caller = (SplashFragmentListener) context;
            getDataFromActivity(context);

        } catch (ClassCastException e) {
            Log.d("", this.context.getClass().getSimpleName() + "didn't implement SplashFragmentListener listener");
        }
    }

    /**
     * Repeats the cast so params always comes from the same listener as caller.
     */
    private void getDataFromActivity(Context context) {

        try {
            caller = (SplashFragmentListener) context;
            params = caller.getArguments();
        } catch (ClassCastException e) {
            Log.d("", context.getClass().getSimpleName() + "didn't implement SplashFragmentListener listener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_splash, container, false);
        imgViewLogo = v.findViewById(R.id.fragmentSplash_imgViewLogo);
        progressBar = v.findViewById(R.id.fragmentSplash_prgBarLoading);
        progressView = v.findViewById(R.id.fragmentSplash_prgView);

        // Done before the view is returned so the bar is tinted when first drawn.
        setProgressBarRed();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter react to the fragment's end.
        splashFragmentContract.onFragmentDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are removed before cancel because cancel ends the set, which calls
        // onAnimationEnd, and that listener would start the set again. This relies on
        // onViewCreated having run, since logoAnimation is set only by animateLogo.
        logoAnimation.removeAllListeners();
        logoAnimation.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        String uname = "";
        String password = "";
        String module = "";
        String merchantCode = "";
        String refId = "";
        String amount = "";
        String merchantURL = "";
        String deliveryUrl = "";
        // Started before validation so the logo pulses while the presenter works.
        animateLogo();

        // Without host arguments, every value stays empty and is still sent for validation.
        if (params != null) {
            uname = params.getUser();
            password = params.getPassword();
            merchantCode = params.getMerchantCode();
            merchantURL = params.getMerchantUrl();
            amount = params.getAmount();
            refId = params.getRefId();
            module = params.getModule();
            deliveryUrl = params.getDeliveryUrl();
        }

        // No mobile number is read or sent at this step.
        splashFragmentContract.validateApplication(uname, password, merchantCode, merchantURL, module, amount, refId, deliveryUrl);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void showLoadingDialog(boolean state, String message) {
        // Unlike the other fragments, this toggles a view in this layout rather than the host's
        // progress bar; GONE also frees its space.
        if (state) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        ((IMEPayActivityContract) getActivity()).showToast(message);
    }

    private void setProgressBarRed() {
        // Below API 23 the one-argument getColor is used; from API 23 the overload taking a Theme
        // is called with null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.ime_paycolorPrimary), PorterDuff.Mode.SRC_IN);
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.ime_paycolorPrimary, null), PorterDuff.Mode.SRC_IN);
        }
    }

    public void animateLogo() {

        // One cycle fades alpha from 1.0 to 0.3 over 1200 ms, then back to 1.0 over 1500 ms, so
        // each pulse lasts 2700 ms.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(imgViewLogo, "alpha", 1f, .3f);
        fadeOut.setDuration(1200);

        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(imgViewLogo, "alpha", .3f, 1f);
        fadeIn.setDuration(1500);

        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());

        final AnimatorSet mAnimationSet = new AnimatorSet();

        // Plays fadeIn only after fadeOut has finished.
        mAnimationSet.play(fadeIn).after(fadeOut);

        mAnimationSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                super.onAnimationEnd(animation);
                // Restarting on each end makes the pulse loop until onDestroyView removes this
                // listener.
                mAnimationSet.start();  // loop the animation
            }
        });

        mAnimationSet.start();
        // Kept so onDestroyView can stop the loop.
        logoAnimation = mAnimationSet;
    }

    /**
     * Must be implemented by the host activity, which also supplies the arguments read on attach.
     */
    public interface SplashFragmentListener extends BaseFragmentListener {
        void onSplashProcessCompletion(boolean state, String message);
    }
}
