/*
 * Stand-in for the AWS remote configuration client: Configuration, the configuration's JSON.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import org.json.JSONObject;

public class Configuration {

    private final JSONObject json;

    public Configuration(JSONObject json) {
        this.json = json;
    }

    /** The configuration as JSON. */
    public JSONObject getAsJsonObject() {
        return json;
    }
}
