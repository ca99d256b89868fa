/*
 * Stand-in for Login with Amazon's ThirdPartyAuthorizationHelper: the sign-in service connection's
 * current state.
 */
package com.amazon.identity.auth.device.authorization;

public final class ThirdPartyAuthorizationHelper {
    public static ServiceConnectionState serviceStatus = ServiceConnectionState.UNINITIATED;
}
