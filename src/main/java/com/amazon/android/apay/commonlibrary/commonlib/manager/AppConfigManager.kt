package com.amazon.android.apay.commonlibrary.commonlib.manager

import android.content.Context
import com.amazon.android.apay.commonlibrary.commonlib.arcus.ConfigSyncListener
import com.amazon.android.apay.commonlibrary.commonlib.utils.RemoteConfigLoader
import org.json.JSONObject

/**
 * Entry point to the remote (Arcus) configuration: loads it, syncs it and reads it.
 */
class AppConfigManager {

    /**
     * Loads the configuration for the merchant and syncs it; the listener schedules AppConfigWorker.
     */
    fun createArcusConnection(context: Context, merchantId: String?) {
        RemoteConfigLoader.loadRemoteConfig(context, merchantId).sync(ConfigSyncListener(context))
    }

    /**
     * The configuration currently held, as JSON.
     */
    fun getConfigData(context: Context, merchantId: String?): JSONObject {
        return RemoteConfigLoader.loadRemoteConfig(context, merchantId).openConfiguration().asJsonObject
    }
}
