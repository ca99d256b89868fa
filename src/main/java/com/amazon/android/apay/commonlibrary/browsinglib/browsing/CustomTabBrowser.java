package com.amazon.android.apay.commonlibrary.browsinglib.browsing;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Browser;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

/**
 * Opens the Pay URL in a Chrome Custom Tab, with the request's toolbar colour and the SDK headers.
 */
public class CustomTabBrowser implements BrowserLauncher {
    private final Context context;

    public CustomTabBrowser(Context context) {
        this.context = context;
    }

    /**
     * Any failure, a bad toolbar colour included, becomes BROWSING_EXPERIENCE_ERROR, which lets
     * BrowsingLauncher fall back to the external browser.
     */
    @Override
    public void open(BrowsingRequest request) throws AmazonPayError {
        try {
            CustomTabColorSchemeParams colors = new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(Color.parseColor(request.getCustomTabToolbarColor()))
                    .build();
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setDefaultColorSchemeParams(colors)
                    .build();
            customTabsIntent.intent.setPackage("com.android.chrome");
            customTabsIntent.intent.putExtra(Browser.EXTRA_HEADERS, BrowsingLauncher.buildHeaders(request));
            customTabsIntent.launchUrl(context, Uri.parse(request.getPayUrl()));
        } catch (Exception e) {
            throw new AmazonPayError(
                    "BROWSING_EXPERIENCE_ERROR",
                    "Unable to launch url on custom tab",
                    e
            );
        }
    }
}
