/*
 * Keeps one StandInServer per JVM and points the JVM's http and https proxy settings and trust
 * store at it, so requests the app makes land there. start creates the server once and resets it
 * on later calls, then writes the properties; trust also runs on its own before each application
 * is made. await lets main-looper callbacks run while the test thread waits.
 */
package com.jalriren.cet6.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test support: the backend stand-in, started once per JVM (per Robolectric sandbox) on the data folder the setting
 * names (cet6.backend.data, default stubs/data), with the JVM's http and https proxies pointed at it so the app's URLs
 * reach it, and its https certificates trusted (javax.net.ssl.trustStore).
 */
public final class Backend {
    /**
     * Created by the first start and reused by every later test in the JVM; start's lock guards
     * it.
     */
    private static StandInServer server;

    private Backend() {
    }

    /** The running stand-in, reset to the data folder's content: call it at the start of each test. */
    public static synchronized StandInServer start() {
        if (server == null) {
            try {
                server = StandInServer.start(StandInServer.defaultDataDir());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } else {
            server.reset();
        }
        // Written on every call, so the proxy ports always match the current server: plain http
        // goes to port(), https to httpsPort().
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // https through the stand-in's tunnel, its certificates trusted through the JVM's trust store setting
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.httpsPort()));
        trust();
        return server;
    }

    /**
     * Points the JVM's trust store setting at the stand-in's CA. An HTTP client takes its trust when it is built (the
     * app's, when the application is made), so this is done before each test's application too (TrustStandIn).
     */
    public static void trust() {
        try {
            System.setProperty("javax.net.ssl.trustStore", StandInServer.trustStore().getPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Idles the main looper, where the app's HTTP callbacks arrive, until done holds; fails after 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app's HTTP callback");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the client's background threads time to deliver before the
                // next check.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
