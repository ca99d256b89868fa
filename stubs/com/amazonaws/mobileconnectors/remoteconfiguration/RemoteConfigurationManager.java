/*
 * Stand-in for the AWS remote configuration client: RemoteConfigurationManager, one per app id,
 * holding its default configuration and attributes; with no server, a sync reports the held
 * configuration (modified on a manager's first sync, unmodified after).
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigurationManager {

    private static final Map<String, RemoteConfigurationManager> MANAGERS = new HashMap<>();

    private final Attributes attributes = new Attributes();
    private final Configuration configuration;
    private boolean synced;

    private RemoteConfigurationManager(JSONObject defaultConfiguration) {
        configuration = new Configuration(defaultConfiguration);
    }

    /** The manager created for the app id, or null before one is created. */
    public static synchronized RemoteConfigurationManager getInstance(String appId) {
        return MANAGERS.get(appId);
    }

    /** A builder for the app id's manager. */
    public static Builder forAppId(Context context, String appId) {
        return new Builder(appId);
    }

    /** The attributes that go with a sync. */
    public Attributes openAttributes() {
        return attributes;
    }

    /** The configuration held. */
    public Configuration openConfiguration() {
        return configuration;
    }

    /** Reports the held configuration: modified on the first sync, unmodified on later ones. */
    public void sync(ConfigurationSyncCallback callback) {
        boolean first;
        synchronized (this) {
            first = !synced;
            synced = true;
        }
        if (first) {
            callback.onConfigurationModified(configuration);
        } else {
            callback.onConfigurationUnmodified(configuration);
        }
    }

    /** Creates the app id's manager once, with its default configuration. */
    public static class Builder {
        private final String appId;
        private JSONObject defaultConfiguration;

        Builder(String appId) {
            this.appId = appId;
        }

        public Builder withDefaultConfiguration(JSONObject defaultConfiguration) {
            this.defaultConfiguration = defaultConfiguration;
            return this;
        }

        /** The manager already made for the app id, else a new one kept for getInstance. */
        public RemoteConfigurationManager createOrGet() {
            synchronized (RemoteConfigurationManager.class) {
                RemoteConfigurationManager manager = MANAGERS.get(appId);
                if (manager == null) {
                    manager = new RemoteConfigurationManager(defaultConfiguration);
                    MANAGERS.put(appId, manager);
                }
                return manager;
            }
        }
    }
}
