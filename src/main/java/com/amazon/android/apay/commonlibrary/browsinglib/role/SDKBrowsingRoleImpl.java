/*
 * Builds and launches the browsing intent for a payment transaction request. getBrowsingIntent
 * only builds the intent and its launch options and returns them in a map, while startBrowsing
 * launches the intent for a result on the given activity. Each call makes its own BrowsingManager,
 * and that manager's stitchingId tags every metric event the call records. Failures are recorded
 * as a metric event with the stack trace, then rethrown as an AmazonPayError.
 */
package com.amazon.android.apay.commonlibrary.browsinglib.role;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.amazon.android.apay.commonlibrary.browsinglib.manager.BrowsingManager;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.internal.SDKBrowsingRole;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SDKBrowsingRoleImpl implements SDKBrowsingRole {

    @Override
    public Map<String, Object> getBrowsingIntent(AmazonPayTransactionRequest transactionRequest, Context context) {

        Map<String, Object> intents = new HashMap<>();
        String merchantId = null;
        // A fresh manager per call, so metric events from two calls never share a stitchingId.
        BrowsingManager browsingManager = new BrowsingManager();
        try {

            merchantId = browsingManager.getMerchantId(transactionRequest);
            // Build the browsing intent and its launch options from the transaction request
            Pair<String, Intent> viewTypeToIntentPair = browsingManager.resolveViewType(transactionRequest, context, merchantId);
            // Callers read the result by the keys "Intent" and "Options". The options bundle is
            // built from the view type name in viewTypeToIntentPair.first.
            intents.put("Intent", viewTypeToIntentPair.second);
            intents.put("Options", browsingManager.buildSplashBundle(viewTypeToIntentPair.first));

        } catch (Exception e) {
            // The stack trace is logged as one string, tagged with this call's stitchingId, before
            // the error leaves the method.
            InstrumentUtil.addMetricEvent(
                    "Error",
                    "BrowsingManager",
                    "BrowsingIntentBuildError",
                    Arrays.toString(e.getStackTrace()),
                    browsingManager.stitchingId
            );
            // An AmazonPayError is rethrown as is so its own code reaches the caller; any other
            // exception is wrapped with code "ERROR".
            if(e instanceof AmazonPayError) {
                throw e;
            }
            throw new AmazonPayError("ERROR", "Something went wrong!!", e);
        }
        return intents;
    }

    @Override
    public void startBrowsing(AmazonPayTransactionRequest transactionRequest, Activity activityContext, int requestCode) {
        String merchantId = null;
        Exception ex = null;
        BrowsingManager browsingManager = new BrowsingManager();
        try {
            // Recorded before any work, so a failure after this point pairs "Initiate" with
            // "Error" instead of "Completed".
            InstrumentUtil.addMetricEvent(
                    "Initiate",
                    "BrowsingManager",
                    browsingManager.stitchingId
            );
            merchantId = browsingManager.getMerchantId(transactionRequest);
            Pair<String, Intent> viewTypeToIntentPair = browsingManager.resolveViewType(transactionRequest, activityContext, merchantId);
            // This inner catch covers only the launch, not resolveViewType or getMerchantId, whose
            // failures go to the outer catch.
            try {
                activityContext.startActivityForResult(viewTypeToIntentPair.second, requestCode, browsingManager.buildSplashBundle(viewTypeToIntentPair.first));
            } catch (Exception exception) {
                // A fallback runs only for the "MSHOP" view type. For any other view type the
                // launch exception is dropped here and "Completed" is still recorded. The fallback
                // starts without the options bundle, and if it throws, the outer catch handles it.
                if ("MSHOP".equals(viewTypeToIntentPair.first)) {
                    // Fall back to a plain browsing intent if the MShop intent could not be started
                    InstrumentUtil.addMetricEvent(
                            "ViewTypeCCTFallbackMshopOpenError",
                            "BrowsingManager",
                            browsingManager.stitchingId
                    );
                    Intent browsingIntent = browsingManager.buildBrowsingIntent(activityContext, transactionRequest);
                    activityContext.startActivityForResult(browsingIntent, requestCode);
                }
            }
            InstrumentUtil.addMetricEvent(
                    "Completed",
                    "BrowsingManager",
                    browsingManager.stitchingId
            );
        } catch (Exception e) {
            // Kept so the wrapping throw below happens outside the catch block, after the metric
            // is recorded.
            ex = e;
            InstrumentUtil.addMetricEvent(
                    "Error",
                    "BrowsingManager",
                    "BrowsingError",
                    Arrays.toString(e.getStackTrace()),
                    browsingManager.stitchingId
            );
            if(e instanceof AmazonPayError) {
                throw e;
            }
        }

        if(!Objects.isNull(ex)) {
            // Unlike getBrowsingIntent, a wrapped exception here carries the code "PAYMENT_ERROR".
            throw new AmazonPayError("PAYMENT_ERROR", "Something went wrong!!", ex);
        }
    }

}
