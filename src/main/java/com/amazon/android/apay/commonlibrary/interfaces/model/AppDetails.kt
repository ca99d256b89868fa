package com.amazon.android.apay.commonlibrary.interfaces.model

/**
 * An installed app: its package, label and version name.
 */
data class AppDetails(val packageName: String, val appName: String, val version: String)
