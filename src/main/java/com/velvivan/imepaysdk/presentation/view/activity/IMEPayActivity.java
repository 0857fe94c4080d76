/*
 * Runs a payment as a sequence of screens swapped into one container: MSISDN entry, a splash step
 * that yields a token, confirmation, then OTP validation. onCreate reads the launching intent's
 * extras into an ArgsModel, which is exposed through getArguments. The screens' completion
 * callbacks fill in the msisdn, token and PIN on that model. Each completion callback either moves
 * to the next screen or shows a retry screen tagged with a caller id, and onTryAgain uses that id
 * to pick where to resume. The outcome goes back through the callback object passed in the extras:
 * onSuccess after a successful payment, or onTransactionCancelled when the user confirms the exit
 * dialog, and either one then finishes the activity.
 */
package com.velvivan.imepaysdk.presentation.view.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velvivan.imepaysdk.IMEPaymentCallbackProxy;
import com.velvivan.imepaysdk.R;
import com.velvivan.imepaysdk.presentation.abs.IMEPayActivityContract;
import com.velvivan.imepaysdk.presentation.view.component.IMEProgressDialog;
import com.velvivan.imepaysdk.presentation.view.fragment.ConfirmationFragment;
import com.velvivan.imepaysdk.presentation.view.fragment.MsisdnPromptFragment;
import com.velvivan.imepaysdk.presentation.view.fragment.OtpValidationFragment;
import com.velvivan.imepaysdk.presentation.view.fragment.SplashFragment;
import com.velvivan.imepaysdk.presentation.view.fragment.TryAgainFragment;

import java.util.Objects;

public final class IMEPayActivity extends AppCompatActivity implements OtpValidationFragment.PaymentTransactionListener, SplashFragment.SplashFragmentListener,
        TryAgainFragment.TryAgainFragmentListener, MsisdnPromptFragment.MsisdnPromptListener, ConfirmationFragment.OTPRequestListener, IMEPayActivityContract {

    /**
     * Holds the merchant settings from the intent plus the per-attempt values (msisdn, token, PIN,
     * OTP). The setters are private, so only the enclosing activity can change it, while holders
     * of the model get only getters.
     */
    public final class ArgsModel {
        private String merchantCode = "";
        private String merchantName = "";
        /**
         * merchantUrl, pin and otpCode start as null, unlike the other fields, which start as
         * empty strings.
         */
        private String merchantUrl;
        private String user = "";
        private String password = "";
        private String module = "";

        private String msisdn = "";
        private String refId = "";
        private String amount = "";
        private String pin;
        private String otpCode;
        private String token = "";

        private String deliveryUrl = "";

        protected ArgsModel() {

        }


        /**
         * Clears only the values tied to one attempt; merchant settings, msisdn, refId and amount
         * stay, so a retry repeats the payment for the same number and amount.
         */
        private void resetTemporaryData() {
            otpCode = "";
            pin = "";
            token = "";
        }

        private void setAmount(String amount) {
            this.amount = amount;
        }


        private void setDeliveryUrl(String deliveryUrl) {
            this.deliveryUrl = deliveryUrl;
        }


        private void setMerchantCode(String merchantCode) {
            this.merchantCode = merchantCode;
        }


        private void setMerchantName(String merchantName) {
            this.merchantName = merchantName;
        }


        private void setMerchantUrl(String merchantUrl) {
            this.merchantUrl = merchantUrl;
        }


        private void setModule(String module) {
            this.module = module;
        }


        private void setMsisdn(String msisdn) {
            this.msisdn = msisdn;
        }


        private void setOtpCode(String otpCode) {
            this.otpCode = otpCode;
        }


        private void setPassword(String password) {
            this.password = password;
        }


        private void setPin(String pin) {
            this.pin = pin;
        }


        private void setRefId(String refId) {
            this.refId = refId;
        }


        private void setToken(String token) {
            this.token = token;
        }


        private void setUser(String user) {
            this.user = user;
        }

        public String getAmount() {
            return amount;
        }

        public String getDeliveryUrl() {
            return deliveryUrl;
        }

        public String getMerchantCode() {
            return merchantCode;
        }

        public String getMerchantName() {
            return merchantName;
        }

        public String getMerchantUrl() {
            return merchantUrl;
        }

        public String getModule() {
            return module;
        }

        public String getMsisdn() {
            return msisdn;
        }

        public String getOtpCode() {
            return otpCode;
        }

        public String getPassword() {
            return password;
        }

        public String getRefId() {
            return refId;
        }

        public String getToken() {
            return token;
        }

        public String getUser() {
            return user;
        }

        /**
         * Reads and clears the PIN in one step: after setPin stores a value, the first call
         * returns it and a second call returns an empty string until the PIN is set again.
         */
        public String takePin() {
            String value = pin;
            pin = "";

            return value;
        }

        @Override
        public String toString() {
            return "ArgsModel{" +
                    "merchantCode='" + merchantCode + '\'' +
                    ", merchantName='" + merchantName + '\'' +
                    ", merchantUrl='" + merchantUrl + '\'' +
                    ", user='" + user + '\'' +
                    ", password='" + password + '\'' +
                    ", module='" + module + '\'' +
                    ", msisdn='" + msisdn + '\'' +
                    ", refId='" + refId + '\'' +
                    ", amount='" + amount + '\'' +
                    ", pin='" + pin + '\'' +
                    ", otpCode='" + otpCode + '\'' +
                    ", token='" + token + '\'' +
                    '}';
        }
    }

    FragmentManager fragmentManager;

    private ArgsModel params;
    Bundle extras;
    private IMEProgressDialog dialog;
    /**
     * Supplied by the caller as a Serializable under the "Listener" extra; it receives the final
     * success or cancellation.
     */
    private IMEPaymentCallbackProxy paymentCallback;
    ActionBar actionBar;
    ImageView backButton;

    /**
     * Must run after extras is assigned, since it builds the model from it and throws when it is
     * null.
     */
    private void init() {
        backButton = findViewById(R.id.imageView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Any exception from hiding the action bar or tinting the status bar is only printed, so a
        // missing action bar does not stop the payment from starting.
        try {
            actionBar = getSupportActionBar();
            showToolbar(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Do something for lollipop and above versions
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // finally change the color
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.setStatusBarColor(getColor(R.color.ime_paycolorPrimaryDark));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(getResources().getColor(R.color.ime_paycolorPrimaryDark));
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        fragmentManager = getSupportFragmentManager();

        params = new ArgsModel();
        // Having no extras at all is fatal, because the activity has no merchant or payment data
        // to work with.
        if (extras == null) {
            throw new IllegalArgumentException("No data is sent.");
        }


        // Bundle.getString returns null for a missing key, so an absent extra replaces the
        // empty-string default with null rather than failing here; a NullPointerException raised
        // while reading is reported as incomplete data.
        try {
            params.setAmount(extras.getString("amount"));
            params.setMerchantCode(extras.getString("merchantCode"));
            params.setMerchantName(extras.getString("merchantName"));
            params.setMerchantUrl(extras.getString("merchantUrl"));
            params.setModule(extras.getString("module"));
            params.setPassword(extras.getString("password"));
            params.setUser(extras.getString("user"));
            params.setRefId(extras.getString("refId"));
            params.setDeliveryUrl(extras.getString("deliveryUrl"));

            paymentCallback = (IMEPaymentCallbackProxy) extras.getSerializable("Listener");
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("Incomplete data is sent.");
        }

        // The first screen is the MSISDN prompt, whose listener call setMsisdn advances to the
        // splash step.
        MsisdnPromptFragment fragment = new MsisdnPromptFragment();
        addFragment(R.id.activity_sajilo_pay_viewcontainer, fragment, false);
    }


    /**
     * The caller id marks which step failed (700 splash, 701 OTP request, 702 payment) and travels
     * in the retry screen's arguments so onTryAgain can route on it; the message is the text shown
     * there.
     */
    private void showTryAgainFragment(int callerId, String message) {
        Bundle data = new Bundle();
        data.putInt("callerId", callerId);
        data.putString("tryAgainMessage", message);

        Fragment fragment = new TryAgainFragment();
        fragment.setArguments(data);
        replaceFragment(R.id.activity_sajilo_pay_viewcontainer, fragment, true);
    }

    @Override
    public void addFragment(int containerId, Fragment fragment, boolean animate) {
        // Despite its name this also replaces whatever is in the container; it differs from
        // replaceFragment only in committing with commitAllowingStateLoss, which does not throw if
        // the activity's state has already been saved.
        Objects.requireNonNull(fragment, "Fragment cannot be null.");

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animate) {
            int enterAnimation = R.anim.enter_from_right;
            int exitAnimation = R.anim.exit_to_left;
            transaction.setCustomAnimations(enterAnimation, exitAnimation, enterAnimation, exitAnimation);
        }

        transaction.replace(containerId, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public ArgsModel getArguments() {
        return params;
    }

    /**
     * Back never pops screens; it always asks whether to abort, and only a confirmed abort
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ime_pay);

        // Null when the intent carries no extras, which makes init throw.
        extras = getIntent().getExtras();

        init();
    }

    @Override
    public void onOTPRequestCompletion(boolean statusFlag, String message, String walletPin) {
        // On success the wallet PIN is kept, and takePin hands it out once. On failure the
        // message becomes the retry screen's text.
        if (statusFlag) {
            params.setPin(walletPin);

            Fragment fragment = new OtpValidationFragment();
            replaceFragment(R.id.activity_sajilo_pay_viewcontainer, fragment, true);
        } else {
            showTryAgainFragment(701, message);
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPaymentProcessCompletion(boolean statusFlag, int status, String message, String refCode) {
        if (statusFlag) {
            // The msisdn, amount and refId reported are the values held in the model when the
            // payment completes.
            paymentCallback.onSuccess(status, message, refCode, params.getMsisdn(), params.getAmount(), params.getRefId());
            finish();
        } else {
            showTryAgainFragment(702, message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onSplashProcessCompletion(boolean statusFlag, String message) {
        if (statusFlag) {
            // On success the message string carries the token, which is stored for the later
            // steps.
            params.setToken(message);

            Fragment fragment = new ConfirmationFragment();
            replaceFragment(R.id.activity_sajilo_pay_viewcontainer, fragment, true);
        } else {
            // Cleared so no token from an earlier attempt survives into the retry.
            params.setToken("");

            showTryAgainFragment(700, message);
        }
    }

    @Override
    public void onTryAgain(int callerId) {
        // 700 (no token) and 702 (OTP or payment failed) restart from the splash step with the
        // per-attempt data cleared. 701 returns to the confirmation step. Any other id does nothing.
        switch (callerId) {
            case 700:
            case 702: {
                if (params != null) {
                    params.resetTemporaryData();
                }

                Fragment fragment = new SplashFragment();
                replaceFragment(R.id.activity_sajilo_pay_viewcontainer, fragment, true);
            }
            break;

            case 701: {
                Fragment fragment = new ConfirmationFragment();
                replaceFragment(R.id.activity_sajilo_pay_viewcontainer, fragment, true);
            }
            break;

        }
    }

    @Override
    public void replaceFragment(int containerId, Fragment fragment, boolean animate) {
        Objects.requireNonNull(fragment, "Fragment cannot be null.");

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (animate) {
            int enterAnimation = R.anim.enter_from_right;
            int exitAnimation = R.anim.exit_to_left;
            transaction.setCustomAnimations(enterAnimation, exitAnimation, enterAnimation, exitAnimation);
        }

        transaction.replace(containerId, fragment);
        // Plain commit throws IllegalStateException if called after the activity has saved its
        // state, unlike addFragment. No transaction is added to the back stack, which fits
        // onBackPressed never popping screens.
        transaction.commit();
    }

    @Override
    public void setMsisdn(String msisdn) {
        // Advances to the splash step only once the model exists; it uses addFragment with
        // animation, which still replaces the prompt screen.
        if (params != null) {
            params.setMsisdn(msisdn);

            SplashFragment fragment = new SplashFragment();
            addFragment(R.id.activity_sajilo_pay_viewcontainer, fragment, true);
        }
    }

    @Override
    public void showExitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Cancelable, so tapping outside or pressing Back on the dialog just closes it, like
        // answering No, without reporting a cancellation.
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage("Do you really want to abort the payment?");
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A missing "Listener" extra leaves the callback null; this then fails with a
                // named NullPointerException before finish is reached.
                Objects.requireNonNull(paymentCallback, "IMEPaymentCallback cannot be null");

                paymentCallback.onTransactionCancelled(params.getRefId());
                finish();
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        alertDialogBuilder.show();
    }

    @Override
    public void showProgressBar(boolean statusFlag, String message) {
        // Dismisses any dialog still held before showing a new one, so repeated true calls do not
        // stack progress dialogs; a false call dismisses the last one but keeps the reference.
        if (statusFlag) {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new IMEProgressDialog();
            dialog.setMessage(message);

            // IMEProgressDialog is a platform android.app.DialogFragment, so it is shown through
            // the platform fragment manager rather than the support one used for the screens.
            dialog.show(getFragmentManager(), "IMEProgressBar");
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToolbar(boolean showToolbar) throws Exception {
        // Throws a NullPointerException when the activity has no support action bar; init catches
        // it.
        if (showToolbar) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }
}
