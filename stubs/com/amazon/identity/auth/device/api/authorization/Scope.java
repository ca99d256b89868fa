/*
 * Stand-in for Login with Amazon's Scope: one named permission asked for at sign-in.
 */
package com.amazon.identity.auth.device.api.authorization;

public final class Scope {
    private final String name;

    Scope(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
