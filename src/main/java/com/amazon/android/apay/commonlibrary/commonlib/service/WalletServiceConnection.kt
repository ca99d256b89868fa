package com.amazon.android.apay.commonlibrary.commonlib.service

import PrefetchAgreementWallet.PrefetchAgreementWalletInterface
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil
import com.amazon.android.apay.commonlibrary.commonlib.utils.MshopUtils
import com.amazon.android.apay.commonlibrary.interfaces.model.MshopPackageDetails
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Binds to the wallet service and publishes the binder through the companion fields, so every
 * caller in the process sees one shared connection state.
 */
class WalletServiceConnection(private val context: Context) : ServiceConnection {
    /**
     * A single thread runs the device detail fetches one at a time, in the order they are
     * submitted.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    init {
        // Add a shutdown hook to ensure the executor is shut down
        Runtime.getRuntime().addShutdownHook(Thread {
            executor.shutdown()
        })
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        connected = true
        walletService =
            if (service == null) null else {
                // A binder from the same process hands back its local object; any other binder is
                // wrapped in the generated proxy.
                val localInterface = service.queryLocalInterface(
                    "PrefetchAgreementWallet.PrefetchAgreementWalletInterface"
                )
                if (localInterface is PrefetchAgreementWalletInterface) {
                    localInterface
                } else {
                    PrefetchAgreementWalletInterface.Stub.Proxy(service)
                }
            }
        val mshopPackageDetails = MshopUtils.getMshopPackageDetails(context)
        // walletService is assigned above before this submit because fetchDeviceBindingDetails
        // reads it through the companion.
        // The fetch and the store run on the executor, so this callback on the main thread does not
        // wait for them, and a failed fetch stays in the future.
        deviceDetailsFuture = executor.submit<String> {
            fetchDeviceDetails(mshopPackageDetails).also { details ->
                val editor = context.getSharedPreferences("AMAZON_DEVICE_DETAILS_FILE", Context.MODE_PRIVATE).edit()
                // An empty string is stored when mShop is missing or older than 26.22.
                editor.putString("AMAZON_DEVICE_DETAILS", details)
                editor.apply()
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        InstrumentUtil.addMetricEvent("boundOnServiceDisConnected",  "BoundService", context)
        // While this is null, fetchDeviceBindingDetails returns an empty string.
        walletService = null
        connected = false
    }

    // Device binding details are only available from mShop 26.22 onwards
    private fun fetchDeviceDetails(mshopPackageDetails: MshopPackageDetails): String {
        val majorVersion = mshopPackageDetails.majorVersion
        // For example, 27.0 passes on the major version alone, 26.22 passes on the minor, and
        // 26.21 falls through. A failed package lookup reports major 0.
        if (mshopPackageDetails.isInstalled && majorVersion != null && majorVersion >= 26) {
            if (mshopPackageDetails.majorVersion != 26) {
                return MshopUtils.fetchDeviceBindingDetails()
            }
            val minorVersion = mshopPackageDetails.minorVersion
            if (minorVersion != null && minorVersion >= 22) {
                return MshopUtils.fetchDeviceBindingDetails()
            }
        }
        // Also reached when mShop is installed but too old. The null matches the stitchingId
        // overload, so nothing is logged before InstrumentUtil.init.
        InstrumentUtil.addMetricEvent("getDeviceDetailsMshopNotInstalled", "BoundService",null)
        return ""
    }

    companion object {
        var walletService: PrefetchAgreementWalletInterface? = null
        var connected = false
        private var deviceDetailsFuture: Future<String>? = null // Store the future
    }
}
