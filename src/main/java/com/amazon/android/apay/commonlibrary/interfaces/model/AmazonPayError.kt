package com.amazon.android.apay.commonlibrary.interfaces.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An error from the Amazon Pay SDK. It is unchecked, so Java callers may throw it from methods
 * without a throws clause, and Parcelable, so a result intent can carry it under "ERROR".
 */
class AmazonPayError @JvmOverloads constructor(
    val code: String,
    override val message: String,
    cause: Throwable? = null
) : RuntimeException(message, cause), Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(message)
    }

    override fun toString(): String = "AmazonPayError(code=$code, message=$message)"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AmazonPayError> {
            override fun createFromParcel(source: Parcel): AmazonPayError =
                AmazonPayError(source.readString() ?: "", source.readString() ?: "")

            override fun newArray(size: Int): Array<AmazonPayError?> = arrayOfNulls(size)
        }
    }
}
