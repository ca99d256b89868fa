package com.amazon.android.apay.commonlibrary.interfaces.model

/**
 * A request to link Amazon Pay: the client id and the PKCE code challenge.
 */
class AmazonPayAuthorizationRequest(val clientId: String, val codeChallenge: String)
