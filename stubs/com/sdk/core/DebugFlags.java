/*
 * Stand-in for the app SDK's debug flag (the SDK is not served): the stand-in is never in debug.
 */
package com.sdk.core;

public final class DebugFlags {
    private DebugFlags() {
    }

    public static boolean isDebug() {
        return false;
    }
}
