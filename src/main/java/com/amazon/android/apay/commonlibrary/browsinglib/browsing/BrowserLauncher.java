package com.amazon.android.apay.commonlibrary.browsinglib.browsing;

import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

/**
 * A way of opening the Pay URL of a {@link BrowsingRequest}.
 */
public interface BrowserLauncher {

    /**
     * @throws AmazonPayError when the URL could not be launched
     */
    void open(BrowsingRequest request) throws AmazonPayError;
}
