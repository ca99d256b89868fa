/*
 * Carries the pay URL, ids and toolbar colour for one browsing run, plus two flags that record
 * whether the browser was opened and whether a new intent arrived. The four strings are fixed at
 * construction; only the flags change, through their setters, and they start false because the
 * public constructor does not set them. Parcelling writes the strings and then the flags as bytes,
 * and the parcel constructor reads them back in the same order.
 */
package com.amazon.android.apay.commonlibrary.browsinglib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What BrowsingActivity needs to open the Pay URL. Every field, the launched and new-intent flags
 * too, is parcelled, so the request travels in the intent extras and survives recreation.
 */
public class BrowsingRequest implements Parcelable {
    private final String payUrl;
    private final String stitchingId;
    private final String merchantId;
    private final String customTabToolbarColor;
    private boolean isBrowserLaunched;
    private boolean isNewIntentCalled;

    public BrowsingRequest(String payUrl, String stitchingId, String merchantId, String customTabToolbarColor) {
        this.payUrl = payUrl;
        this.stitchingId = stitchingId;
        this.merchantId = merchantId;
        this.customTabToolbarColor = customTabToolbarColor;
    }

    protected BrowsingRequest(Parcel in) {
        payUrl = in.readString();
        stitchingId = in.readString();
        merchantId = in.readString();
        customTabToolbarColor = in.readString();
        // Flags are single bytes, 1 for true and 0 for false; any non-zero byte reads back as
        // true.
        isBrowserLaunched = in.readByte() != 0;
        isNewIntentCalled = in.readByte() != 0;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getStitchingId() {
        return stitchingId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getCustomTabToolbarColor() {
        return customTabToolbarColor;
    }

    public boolean isBrowserLaunched() {
        return isBrowserLaunched;
    }

    /**
     * A change here lives only in this object; a rebuilt copy sees it only if the request is
     * parcelled again afterwards.
     */
    public void setIsBrowserLaunched(boolean isBrowserLaunched) {
        this.isBrowserLaunched = isBrowserLaunched;
    }

    public boolean isNewIntentCalled() {
        return isNewIntentCalled;
    }

    public void setIsNewIntentCalled(boolean isNewIntentCalled) {
        this.isNewIntentCalled = isNewIntentCalled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(payUrl);
        dest.writeString(stitchingId);
        dest.writeString(merchantId);
        dest.writeString(customTabToolbarColor);
        // Must stay in step with the parcel constructor: a field added or moved here but not there
        // shifts every value read after it.
        dest.writeByte((byte) (isBrowserLaunched ? 1 : 0));
        dest.writeByte((byte) (isNewIntentCalled ? 1 : 0));
    }

    public static final Creator<BrowsingRequest> CREATOR = new Creator<BrowsingRequest>() {
        @Override
        public BrowsingRequest createFromParcel(Parcel in) {
            return new BrowsingRequest(in);
        }

        @Override
        public BrowsingRequest[] newArray(int size) {
            return new BrowsingRequest[size];
        }
    };
}
