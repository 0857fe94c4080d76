/*
 * Tells the user about the wallet app's state and offers a button to open it. The status and text
 * come from the fragment's arguments under "Status" and "Description", and the status decides
 * whether the button shows and what it says. A click opens the installed wallet app through its
 * launch intent, or, if the package is not found, its store page through a market URI.
 */
package com.velvivan.imepaysdk.presentation.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.velvivan.imepaysdk.R;

public class DownloadImePayFragment extends BaseFragment implements View.OnClickListener {
    Button downloadButton;
    TextView descriptionText;
    Bundle downloadArgs;
    int status;
    String description;
    /**
     * The package looked up both to test for installation and to build the launch and store
     * intents.
     */
    private final String IMEPAY_PACKAGE_NAME = "com.velvivan.imepay";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dowload_imepay, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        downloadButton = view.findViewById(R.id.btn_downloadImepay);
        descriptionText = view.findViewById(R.id.tv_desc);

        init();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * is mapped to false.
     */
    private boolean isPackageInstalled(Context context) {
        boolean isInstalled;
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(IMEPAY_PACKAGE_NAME, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    private void showDescription(int status, String description) {
        // Codes 102 and 103 show the button, 104 hides it but keeps its space, and 105 shows it
        // with the add_now label. Any other status, including the 0 that getInt returns for a
        // missing key, leaves the text and button as inflated.
        switch (status) {
            case 103:
            case 102:
                descriptionText.setText(description);
                downloadButton.setVisibility(View.VISIBLE);
                break;
            case 104:
                descriptionText.setText(description);
                downloadButton.setVisibility(View.INVISIBLE);
                break;
            case 105:
                descriptionText.setText(description);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(R.string.add_now);
        }
    }

    /**
     * Runs from onViewCreated, after the views are found. It needs non-null arguments, since
     * getArguments() is used without a check.
     */
    public void init() {
        hideKeyboard();
        downloadArgs = getArguments();
        status = downloadArgs.getInt("Status");
        description = downloadArgs.getString("Description");
        showDescription(status, description);
        downloadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // Checked on each click, so installing the app while this screen is open changes the
            // next click's target.
            if (isPackageInstalled(getContext())) {
                Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(IMEPAY_PACKAGE_NAME);
                startActivity(launchIntent);
            } else {
                // not installed: open the app's store page
                Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                // Starts the store page in its own task.
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                storeIntent.setData(Uri.parse("market://details?id=" + IMEPAY_PACKAGE_NAME));
                startActivity(storeIntent);
            }
        } catch (Exception e) {

        }
    }
}
