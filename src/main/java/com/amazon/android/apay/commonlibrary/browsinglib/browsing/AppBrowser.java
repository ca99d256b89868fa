package com.amazon.android.apay.commonlibrary.browsinglib.browsing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;

import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

/**
 * Opens the Pay URL in the browser app with ACTION_VIEW and the SDK headers; used when Chrome
 * does not support Custom Tabs.
 */
public class AppBrowser implements BrowserLauncher {
    private final Context context;

    public AppBrowser(Context context) {
        this.context = context;
    }

    @Override
    public void open(BrowsingRequest request) throws AmazonPayError {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getPayUrl()));
            intent.putExtra(Browser.EXTRA_HEADERS, BrowsingLauncher.buildHeaders(request));
            context.startActivity(intent);
        } catch (Exception e) {
            throw new AmazonPayError(
                    "BROWSING_EXPERIENCE_ERROR",
                    "Unable to launch url on app browser",
                    e
            );
        }
    }
}
