package com.velrivan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apistub.ApiServer;

import org.robolectric.shadows.ShadowToast;

import com.velrivan.config.AppConfig;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the API stand-in on a free loopback port, with the app pointed at it, and a wait
 * that runs the main looper while Volley's threads talk to it.
 */
public final class Loopback {
    private Loopback() {
    }

    public static ApiServer startServer(String compatibleVersion) throws IOException {
        ApiServer server = new ApiServer(0, compatibleVersion, "1.2", "https://www.sampleapp.example/download");
        System.setProperty(AppConfig.BASE_URL_PROPERTY, server.url());
        return server;
    }

    /** Runs the main looper until the latest toast shows the text. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Runs the main looper, moving its clock on so that layout frames and delayed messages run too,
     * until the condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
