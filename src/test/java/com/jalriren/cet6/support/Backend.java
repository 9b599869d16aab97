package com.jalriren.cet6.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test support: the backend stand-in, started once per JVM (per Robolectric sandbox) on the data folder the setting
 * names (cet6.backend.data, default stubs/data), with the JVM's http proxy pointed at it so the app's URLs reach it.
 */
public final class Backend {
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
        // https too, so that nothing leaves the machine: the stand-in opens no tunnel, an https call fails at once.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /** Idles the main looper, where the app's HTTP callbacks arrive, until done holds; fails after 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app's HTTP callback");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
