/*
 * Stand-in for Login with Amazon's ServiceConnectionState: the state of the sign-in service
 * connection. This stand-in signs in through the browser only and never starts one.
 */
package com.amazon.identity.auth.device.authorization;

public enum ServiceConnectionState {
    UNINITIATED
}
