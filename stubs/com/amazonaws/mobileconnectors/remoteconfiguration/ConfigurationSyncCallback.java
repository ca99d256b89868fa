/*
 * Stand-in for the AWS remote configuration client: ConfigurationSyncCallback, told a sync's outcome.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

public interface ConfigurationSyncCallback {

    void onConfigurationModified(Configuration configuration);

    void onConfigurationUnmodified(Configuration configuration);

    void onFailure(Exception exception);

    void onThrottle(long waitPeriodMillis);
}
