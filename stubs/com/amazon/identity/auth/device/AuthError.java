/*
 * Stand-in for Login with Amazon's AuthError: a failed sign-in call, told by its message.
 */
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
