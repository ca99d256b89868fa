/*
 * Stand-in for the AWS remote configuration client: Attributes, the device attributes sent with a
 * sync.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import java.util.HashMap;
import java.util.Map;

public class Attributes {

    private final Map<String, Object> attributes = new HashMap<>();

    /** Sets the attribute, replacing any earlier value. */
    public synchronized void addAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    /** A copy of the attributes set. */
    public synchronized Map<String, Object> getAllAttributes() {
        return new HashMap<>(attributes);
    }
}
