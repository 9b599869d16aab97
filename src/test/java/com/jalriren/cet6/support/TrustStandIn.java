/*
 * Only delegates to Backend.trust at Robolectric's per-test application setup, so the trust
 * settings hold even in tests that never call Backend.start.
 */
package com.jalriren.cet6.support;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test support: before each test's application is made (and with it the app's HTTP client and its trust), the JVM's
 * trust store setting names the stand-in's CA, so the app's https calls reach the stand-in's tunnel (Backend).
 * Registered in META-INF/services.
 */
public class TrustStandIn implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Backend.trust();
    }
}
