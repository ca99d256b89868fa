/*
 * Stand-in for the Hyper SDK's HyperBridge: the Hyper SDK is not served, so this keeps the base a
 * bridge class extends (its collaborators, its name, the terminate and activity-result hooks).
 */
package in.dortarix.hyper.bridge;

import android.content.Intent;

import androidx.annotation.Nullable;

import in.dortarix.hyper.core.BridgeComponents;

/**
 * Base of an object whose methods JavaScript in the Hyper SDK's web view calls.
 */
public abstract class HyperBridge {
    private final BridgeComponents bridgeComponents;

    public HyperBridge(BridgeComponents bridgeComponents) {
        this.bridgeComponents = bridgeComponents;
    }

    public BridgeComponents getBridgeComponents() {
        return bridgeComponents;
    }

    /**
     * The name JavaScript reaches this bridge by: the class's simple name.
     */
    public String getInterfaceName() {
        return getClass().getSimpleName();
    }

    /**
     * Called when the SDK shuts down.
     */
    public abstract void terminate();

    /**
     * Offered every activity result; returns true when this bridge handled it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        return false;
    }
}
