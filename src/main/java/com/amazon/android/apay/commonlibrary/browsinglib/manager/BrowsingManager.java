package com.amazon.android.apay.commonlibrary.browsinglib.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.window.SplashScreen;

import com.amazon.android.apay.commonlibrary.browsinglib.activity.BrowsingActivity;
import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.commonlib.manager.AppConfigManager;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.commonlib.utils.MshopUtils;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Each instance owns one stitching id, shared by every intent it builds and every metric it
 * records.
 */
public class BrowsingManager {

    public final String stitchingId;

    public BrowsingManager() {
        stitchingId = UUID.randomUUID().toString();
    }

    /**
     * Determines the viewType for a transaction request, based on both request data and device state.
     *
     *    (Case 1) Render in CCT:
     *      - If data explicitly says to render in WEB_BROWSER, return CCT.
     *      - If provided URL has path "/auth_sp" and query param "browserRedirect=true", return CCT.
     *    (Case 2)
     *      - Else return MSHOP if the mShop wallet container is installed with a valid signature
     *        and the config switch is on; otherwise return CCT.
     *
     * @param request SDK request to perform a transaction request
     * @return viewTypeToIntentPair Pair of viewType and Intent object.
     */
    public final Pair<String, Intent> resolveViewType(
            AmazonPayTransactionRequest request, Context appContext, String merchantId) {
        // Defaults to CCT; only a valid installed mShop app with the config switch on turns this
        // to true.
        boolean isAppView = false;

        // (Case 1)
        // Request data asks to render via WEB browser (over CCT)
        if (request.getData() != null
                && request.getData().containsKey("VIEW_TYPE")
                && "WEB_BROWSER".equals(request.getData().get("VIEW_TYPE"))) {
            InstrumentUtil.addMetricEvent("ViewTypeCCT", "BrowsingManager", stitchingId);
            return new Pair<>("CCT", buildBrowsingIntent(appContext, request));
        }
        // Also if provided URL has query param "browserRedirect=true"
        try {
            // A parse failure or null URL is swallowed and falls through to Case 2.
            // Boolean.parseBoolean ignores case, so "browserRedirect=TRUE" selects CCT but
            // "browserRedirect=1" does not.
            Uri uri = Uri.parse(request.getPaymentUrl());
            String path = uri.getPath();
            if ("/auth_sp".equals(path)
                    && uri.getQueryParameter("browserRedirect") != null
                    && Boolean.parseBoolean(uri.getQueryParameter("browserRedirect"))) {
                InstrumentUtil.addMetricEvent("ViewTypeCCT", "BrowsingManager", stitchingId);
                return new Pair<>("CCT", buildBrowsingIntent(appContext, request));
            }
        } catch (Exception ignored) { }

        // (Case 2)
        try {
            // Check if the mShop wallet container is installed with a valid signature
            Intent mshopIntent = buildMshopIntent(request);
            // Counts as installed only if the action and data resolve to an activity whose package
            // passes hasValidMshopSignature; a missing package leaves it false.
            Boolean isMagpieAppInstalled = false;
            try {
                PackageManager packageManager = appContext.getPackageManager();
                ActivityInfo resolvedActivity = mshopIntent.resolveActivityInfo(packageManager, 0);
                if (resolvedActivity != null) {
                    String packageName = resolvedActivity.packageName;
                    PackageInfo packageInfo;
                    // API 28 and later read signing certificates; older versions read the legacy
                    // signatures field.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                    } else {
                        packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                    }
                    isMagpieAppInstalled = MshopUtils.hasValidMshopSignature(packageInfo);
                }
            } catch (PackageManager.NameNotFoundException ignored) { }

            // If it is installed, then check whether switch is on
            Boolean isConfigSwitchOn = false;
            // Config is read only for an installed app, and an unreadable config defaults the
            // switch on, so an installed app then wins.
            if (isMagpieAppInstalled) {
                try {
                    AppConfigManager configManager = new AppConfigManager();
                    JSONObject config = configManager.getConfigData(appContext, merchantId);
                    isConfigSwitchOn = config.getBoolean("isSuperSDKEnabled");
                } catch (Exception e) {
                    // Default to true if config can't be read
                    isConfigSwitchOn = true;
                }
            }

            // The switch stays false when the app is absent, so the app view needs both
            // installation and the switch.
            if (isConfigSwitchOn) {
                isAppView = true;
                InstrumentUtil.addMetricEvent("ArcusConfigTrue", "BrowsingManager", stitchingId);
            } else {
                InstrumentUtil.addMetricEvent("ArcusConfigFalse", "BrowsingManager", stitchingId);
            }

            if (isMagpieAppInstalled) {
                InstrumentUtil.addMetricEvent("MshopWalletContainerPresent", "BrowsingManager", stitchingId);
            } else {
                InstrumentUtil.addMetricEvent("MshopWalletContainerNotPresent", "BrowsingManager", stitchingId);
            }
        } catch (Exception e) {
            // Any other failure in the mShop check falls back to CCT.
            InstrumentUtil.addMetricEvent("ViewTypeCCTFallbackMshopCheckError", "BrowsingManager", stitchingId);
            isAppView = false;
        }

        if (isAppView) {
            InstrumentUtil.addMetricEvent("ViewTypeAPP", "BrowsingManager", stitchingId);
            // The returned intent is pinned to an explicit component, while the installation check
            // resolved the implicit action and data.
            Intent mshopIntent = buildMshopIntent(request);
            mshopIntent.setComponent(new ComponentName(
                    "in.amazon.mShop.android.shopping",
                    "com.amazon.mShop.kuber.rendering.activity.KuberRenderingActivity"));
            return new Pair<>("MSHOP", mshopIntent);
        } else {
            InstrumentUtil.addMetricEvent("ViewTypeCCTFallback", "BrowsingManager", stitchingId);
            return new Pair<>("CCT", buildBrowsingIntent(appContext, request));
        }
    }

    /**
     * @param request SDK transaction request
     * @return merchantId or null if not found.
     */
    public final String getMerchantId(AmazonPayTransactionRequest request) {
        // Returns null when data is null or has no MERCHANT_ID; the cast assumes the value is a
        // String.
        String merchantId = null;
        if (request.getData() != null && request.getData().containsKey("MERCHANT_ID")) {
            merchantId = (String) request.getData().get("MERCHANT_ID");
        }
        return merchantId;
    }

    /**
     * @param viewTypeToStartOn viewType that we're going to start delegation flow on (either CCT or MSHOP)
     * @return bundle Bundle of starting options for Mshop flow, or null in case of CCT consumption of browsing intent
     */
    public final Bundle buildSplashBundle(String viewTypeToStartOn) {
        Bundle bundle = null;
        if ("MSHOP".equals(viewTypeToStartOn)) {
            // if starting on MSHOP, set the splash screen style.
            bundle = new Bundle();
            // Splash options are built only for MSHOP; CCT gets null options.
            bundle.putInt("android.activity.splashScreenStyle", SplashScreen.SPLASH_SCREEN_STYLE_ICON);
        }

        return bundle;
    }

    /**
     * @param appContext context of the application
     * @param request SDK transaction request
     * @return CCT Intent to be consumed for browsing the payment URL
     */
    public final Intent buildBrowsingIntent(Context appContext, AmazonPayTransactionRequest request) {
        // append stitchingId as query param to the URL when it already has query params
        String url = request.getPaymentUrl();
        try {
            Uri orgUri = Uri.parse(url);
            // The stitching id is appended only when the URL already has query params, joined with
            // "&". For example, "/p?a=1" becomes "/p?a=1&stitchingId=<id>" and "/p" stays
            // unchanged.
            if (!orgUri.getQueryParameterNames().isEmpty()) {
                url = Uri.parse(url + "&" + "stitchingId" + "=" + stitchingId).toString();
            } else {
                url = orgUri.toString();
            }
        } catch (Exception e) { }

        // Client id precedence is MERCHANT_ID, then the app package name, then "UNKNOWN".
        String clientId = (request.getData() != null && request.getData().containsKey("MERCHANT_ID")) ?
                (String) request.getData().get("MERCHANT_ID") : appContext.getPackageName() != null ? appContext.getPackageName() : "UNKNOWN";

        String customTabToolbarColor;
        if (request.getData() != null && request.getData().containsKey("CUSTOM_TAB_TOOLBAR_COLOR")) {
            customTabToolbarColor = (String) request.getData().get("CUSTOM_TAB_TOOLBAR_COLOR");
        } else {
            customTabToolbarColor = "#FFFFFF";
        }

        BrowsingRequest browsingRequest = new BrowsingRequest(
                url,
                stitchingId,
                clientId,
                customTabToolbarColor);
        Intent intent = new Intent(appContext, BrowsingActivity.class);
        // This key must match the one BrowsingActivity.restoreState reads.
        intent.putExtra("BrowsingActivityRequest", browsingRequest);
        return intent;
    }

    /**
     * @param request SDK transaction request
     * @return MSHOP Intent for the mShop payment rendering service
     */
    public final Intent buildMshopIntent(AmazonPayTransactionRequest request) {
        String magpieAction = "com.amazon.mShop.kuber.rendering.activity.PaymentRenderingService";
        Intent mshopIntent = new Intent(magpieAction);
        mshopIntent.putExtra("url", request.getPaymentUrl());
        mshopIntent.putExtra("stitchingId", stitchingId);
        if (request.getData() != null && request.getData().containsKey("MERCHANT_ID")) {
            mshopIntent.putExtra("CLIENT_ID", (String) request.getData().get("MERCHANT_ID"));
        }
        // The data Uri takes part in intent resolution, so the installation check matches the
        // action together with this scheme.
        mshopIntent.setData(Uri.parse("apay_wallet_intent://pay"));
        return mshopIntent;
    }
}
