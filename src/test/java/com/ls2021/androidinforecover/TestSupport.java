package com.ls2021.androidinforecover;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.AppServer;

/** Starts the server stand-in on a free loopback port and waits on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    public static AppServer startServer() throws Exception {
        AppServer server = new AppServer(0);
        ZZApplication.serverUrl = server.url();
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
