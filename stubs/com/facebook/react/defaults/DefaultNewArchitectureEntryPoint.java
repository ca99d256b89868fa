/*
 * Stand-in for React Native's DefaultNewArchitectureEntryPoint: React Native's JavaScript engine
 * is native code that can't load on the JVM, so the New Architecture is never loaded here.
 */
package com.facebook.react.defaults;

/**
 * Whether the New Architecture is on. Nothing here loads it, so Fabric stays off.
 */
public final class DefaultNewArchitectureEntryPoint {
    public static boolean fabricEnabled = false;

    private DefaultNewArchitectureEntryPoint() {
    }
}
