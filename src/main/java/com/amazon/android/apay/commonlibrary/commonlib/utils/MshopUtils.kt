/*
 * Works with the shopping app on the device. It reads that package's version into
 * MshopPackageDetails and checks that the package has exactly one signing certificate whose
 * SHA-256 hash matches a fixed value. That check goes from hasValidMshopSignature to
 * matchesSignatureHash, getSignatureHash and bytesToHex. fetchDeviceBindingDetails reads the
 * walletService that WalletServiceConnection stores, so it returns an empty string until that
 * service is connected.
 */
package com.amazon.android.apay.commonlibrary.commonlib.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Build
import com.amazon.android.apay.commonlibrary.commonlib.service.WalletServiceConnection
import com.amazon.android.apay.commonlibrary.interfaces.model.MshopPackageDetails
import java.security.MessageDigest
import java.security.cert.CertificateFactory

object MshopUtils {
    private val MSHOP_SIGNATURE = "2f19adeb284eb36f7f07786152b9a1d14b21653203ad0b04ebbf9c73ab6d7625"

    @JvmStatic
    fun hasValidMshopSignature(packageInfo: PackageInfo): Boolean {
        // From API 28, signingInfo supplies the signers; older releases fall back to the
        // signatures array.
        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            packageInfo.signingInfo.apkContentsSigners
        else
            packageInfo.signatures
        // A package with zero signers or with several fails, even if one of them matches.
        return (signatures.size == 1 && matchesSignatureHash(MSHOP_SIGNATURE, signatures[0]))
    }

    private fun matchesSignatureHash(expectedHash: String?, signature: Signature): Boolean {
        return try {
            val sha256 = getSignatureHash(signature, "SHA-256")
            // bytesToHex writes upper-case hex, so the comparison ignores case.
            expectedHash.equals(sha256, ignoreCase = true)
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun getMshopPackageDetails(context: Context): MshopPackageDetails {

        return try {
            val packageName = "in.amazon.mShop.android.shopping"
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            val versionName: String? = packageInfo.versionName
            val versions = versionName?.split(".")

            MshopPackageDetails(true, majorVersion = versions?.get(0)?.toInt(), minorVersion = versions?.get(1)?.toInt(),
                patchVersion = versions?.get(2)?.toInt(), flavorVersion = versions?.get(3)?.toInt())

        } catch (e: Exception) {
            MshopPackageDetails(false, majorVersion=0, minorVersion=0, patchVersion=0,
                flavorVersion=0)
        }
    }

    private fun getSignatureHash(signature: Signature, hashingAlgorithm: String): String? {
        var dataHash: String? = null
        signature.toByteArray().inputStream().use { certStream ->
            val certificateFactory = CertificateFactory.getInstance("X.509")
            val certificate = certificateFactory.generateCertificate(certStream)
            val messageDigest = MessageDigest.getInstance(hashingAlgorithm)
            val hashBytes = messageDigest.digest(certificate.encoded)
            dataHash = bytesToHex(hashBytes)
        }
        return dataHash
    }

    private fun bytesToHex(bytes: ByteArray?): String? {
        return bytes?.joinToString("") { "%02X".format(it) }
    }

    fun fetchDeviceBindingDetails(): String{
        var dsExtensionDetails = ""
        try {

            dsExtensionDetails = WalletServiceConnection.walletService?.processRequest("{\"useCase\"=\"WALLET\", \"intentType\"=\"getDeviceBindingDetails\"}") ?: ""

        } catch (e: Exception) {

            InstrumentUtil.addMetricEvent("Error", "IncompatibleMShopVersion", "getDeviceDetailsMshopNotInstalled", e.stackTrace.toList().toString())

        }
        return dsExtensionDetails
}

}
