package com.amazon.android.apay.commonlibrary.commonlib.manager

import android.content.Context
import android.content.Intent
import com.amazon.android.apay.commonlibrary.commonlib.service.WalletServiceConnection

/**
 * Binds to mShop's wallet service.
 */
class BoundServiceManager {

    /**
     * Binds a WalletServiceConnection to the wallet service in the mShop package.
     */
    fun createBoundServiceConnection(context: Context) {
        val intent = Intent("com.amazon.mShop.wallet.PrefetchAgreementWallet")
        intent.setPackage("in.amazon.mShop.android.shopping")
        context.bindService(intent, WalletServiceConnection(context), Context.BIND_AUTO_CREATE)
    }
}
