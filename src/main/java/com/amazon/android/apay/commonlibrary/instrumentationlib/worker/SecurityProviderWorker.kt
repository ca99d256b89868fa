/*
 * Makes sure the Play services security provider is installed. doWork ends at once if the provider
 * is already registered; otherwise ProviderInstaller installs it and the provider is moved to the
 * front. A repairable error still counts as success, while unavailable services fail the work.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import java.security.Security
import javax.net.ssl.SSLContext

class SecurityProviderWorker(
    private val context: Context,
    workerParams: WorkerParameters,
) : Worker(context, workerParams) {
    companion object {
        private val TAG = SecurityProviderWorker::class.simpleName
    }

    fun reinstallSecurityProvider() {
        val oldProvider = Security.getProvider("GmsCore_OpenSSL")
        try {
            // insertProviderAt does nothing for a provider that is already installed, so it must
            // be removed first.
            Security.removeProvider("GmsCore_OpenSSL")
            // Provider positions are 1-based, so position 1 keeps the updated provider first. An
            // exception here, such as a null provider, is ignored.
            Security.insertProviderAt(oldProvider, 1)
        } catch (e: Exception) {
        }
        // SSLContext.getInstance picks the most preferred provider that offers TLS, so this lookup
        // follows the order just set.
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.provider.name
    }

    override fun doWork(): Result {
        val updated = Security.getProvider("GmsCore_OpenSSL")
        if(updated!= null) {
            return Result.success()
        }
        return try {
            ProviderInstaller.installIfNeeded(context)
            reinstallSecurityProvider()
            Result.success()
        } catch (e: GooglePlayServicesRepairableException) {
            Result.success()
        } catch (e: GooglePlayServicesNotAvailableException) {
            Result.failure()
        }
    }

}
