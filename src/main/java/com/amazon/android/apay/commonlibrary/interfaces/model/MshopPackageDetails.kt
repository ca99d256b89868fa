package com.amazon.android.apay.commonlibrary.interfaces.model

/**
 * Whether the mShop app is installed, with the parts of its version name.
 */
data class MshopPackageDetails(
    val isInstalled: Boolean,
    val majorVersion: Int?,
    val minorVersion: Int?,
    val patchVersion: Int?,
    val flavorVersion: Int?
)
