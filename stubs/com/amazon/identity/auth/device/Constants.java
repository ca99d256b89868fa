/*
 * Stand-in for Login with Amazon's Constants: the region and sub-region sign-in values.
 */
package com.amazon.identity.auth.device;

public final class Constants {
    public static final class AuthConstants {
        /** The region passed to AuthorizationManager.setRegion. */
        public static final String a = "IN";
        /** Whether sign-in runs on the sub-region's own page. */
        public static final boolean b = true;
    }
}
