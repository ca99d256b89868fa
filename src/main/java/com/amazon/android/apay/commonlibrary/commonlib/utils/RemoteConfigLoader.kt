/*
 * Builds the remote configuration manager for one app configuration and tags it with device and
 * shopping-app attributes. loadRemoteConfig first reuses an existing instance. Otherwise it
 * resolves the merchant id, saves it, builds the manager with a default configuration read from an
 * asset file, and adds the attributes. getMerchantId and setMerchantId share the lpaconfig file
 * and the merchant_id key, so a saved id is what later lookups return.
 */
package com.amazon.android.apay.commonlibrary.commonlib.utils

import android.content.Context
import android.os.Build
import com.amazon.android.apay.commonlibrary.interfaces.model.AppConfigRequestMetaData
import com.amazon.android.apay.commonlibrary.interfaces.model.DeviceDetails
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager
import org.json.JSONObject
import java.io.IOException
import java.util.Scanner

object RemoteConfigLoader {

    fun loadRemoteConfig(context: Context, merchantId: String?): RemoteConfigurationManager {

        val remoteConfigurationManager = RemoteConfigurationManager.getInstance("arn:aws:remote-config:us-west-2:YOUR_ACCOUNT_ID:appConfig:YOUR_APP_CONFIG_ID")
        // When getInstance already returns a manager, it is returned as is, and no merchant id is
        // saved and no attributes are added.
        if (remoteConfigurationManager != null) {
            return remoteConfigurationManager
        }
        // An explicit merchantId wins; otherwise the stored one is used, or ALL when none is
        // stored.
        val merchantId = merchantId ?: getMerchantId(context)
        val mshopPackageDetails = MshopUtils.getMshopPackageDetails(context)
        val deviceDetails = DeviceDetails(mshopPackageDetails.isInstalled, merchantId, "Android", Build.VERSION.RELEASE,
            Build.VERSION.SDK_INT, mshopPackageDetails.majorVersion,
            mshopPackageDetails.minorVersion,
            mshopPackageDetails.patchVersion, mshopPackageDetails.flavorVersion, "L.1.3.5")
        val appConfigRequestMetaData = AppConfigRequestMetaData("arn:aws:remote-config:us-west-2:YOUR_ACCOUNT_ID:appConfig:YOUR_APP_CONFIG_ID",
            "defaultArcusConfig.json", "UTF-8")
        setMerchantId(context, deviceDetails.merchantId)
        val manager = RemoteConfigurationManager
            .forAppId(context, appConfigRequestMetaData.appId)
            .withDefaultConfiguration(loadDefaultConfiguration(context, appConfigRequestMetaData))
            .createOrGet()
        // The shopping-app version attributes come from getMshopPackageDetails, so they are zeros
        // when that app is absent; mshop_release_version carries the minor version.
        manager.openAttributes().addAttribute("is_mshop",deviceDetails.isMshop)
        manager.openAttributes().addAttribute("merchant_id",deviceDetails.merchantId)
        manager.openAttributes().addAttribute("os",deviceDetails.os)
        manager.openAttributes().addAttribute("os_release_version",deviceDetails.osReleaseVersion)
        manager.openAttributes().addAttribute("os_sdk_version",deviceDetails.osSdkVersion)
        manager.openAttributes().addAttribute("mshop_major_version",deviceDetails.mshopMajorVersion)
        manager.openAttributes().addAttribute("mshop_release_version",deviceDetails.mshopReleaseVersion)
        manager.openAttributes().addAttribute("mshop_patch_version",deviceDetails.mshopPatchVersion)
        manager.openAttributes().addAttribute("mshop_flavor_version",deviceDetails.mshopFlavorVersion)
        manager.openAttributes().addAttribute("super_sdk_version",deviceDetails.superSdkVersion)
        return manager
    }


    @Throws(IOException::class)
    fun loadDefaultConfiguration(context: Context, appConfigRequestMetaData: AppConfigRequestMetaData): JSONObject {
        val assets = context.applicationContext.assets
        val appConfigFileName = appConfigRequestMetaData.filename
        val encoding = appConfigRequestMetaData.encoding
        val inputStream = assets.open(appConfigFileName)
        val content = Scanner(inputStream, encoding)
            .useDelimiter("\\A").use { s -> if (s.hasNext()) s.next() else "" }
        return JSONObject(content)
    }

    fun getMerchantId(context: Context): String {
        val sharedPreferences = context.getSharedPreferences("lpaconfig", Context.MODE_PRIVATE)
        return sharedPreferences.getString("merchant_id", "ALL")!!
    }

    private fun setMerchantId(context: Context, merchantId: String) {
        val sharedPreferences = context.getSharedPreferences("lpaconfig", Context.MODE_PRIVATE)
        sharedPreferences.edit().putString("merchant_id", merchantId).apply()
    }
}
