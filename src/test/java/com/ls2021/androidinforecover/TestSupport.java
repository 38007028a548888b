package com.ls2021.androidinforecover;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.ls2021.androidinforecover.activity.LoginMainActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stubserver.AppServer;

/** Starts the server stand-in on a free loopback port and waits on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    public static AppServer startServer() throws Exception {
        // Port 0 lets the system pick a free port.
        AppServer server = new AppServer(0);
        // serverUrl must be set before any activity sends a request, so call this before building
        // screens.
        ZZApplication.serverUrl = server.url();
        return server;
    }

    /** Signs in through LoginMainActivity, as a user would; an unknown phone is registered. */
    public static void login(String phone, String password) throws InterruptedException {
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishes only after a successful reply. Waiting on isFinishing
        // therefore waits for the server.
        waitFor(login::isFinishing);
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each pass runs work posted to the main looper, such as replies from background
            // threads. The sleep gives those threads time between passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Polls every 20 ms until the 20 s deadline set above.
            Thread.sleep(20);
        }
    }
}
