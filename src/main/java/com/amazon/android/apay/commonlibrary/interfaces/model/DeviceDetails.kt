package com.amazon.android.apay.commonlibrary.interfaces.model

/**
 * The device attributes sent with a remote configuration request.
 */
data class DeviceDetails(
    val isMshop: Boolean,
    val merchantId: String,
    val os: String,
    val osReleaseVersion: String,
    val osSdkVersion: Int,
    val mshopMajorVersion: Int?,
    val mshopReleaseVersion: Int?,
    val mshopPatchVersion: Int?,
    val mshopFlavorVersion: Int?,
    val superSdkVersion: String
)
