/*
 * Stand-in for Login with Amazon's ScopeFactory: makes scopes by name.
 */
package com.amazon.identity.auth.device.api.authorization;

public final class ScopeFactory {
    public static Scope scopeNamed(String name) {
        return new Scope(name);
    }
}
