package com.welvidor.natives;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.standin.server.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: one stand-in server for the whole test JVM, with the proxy setting pointed at it,
 * and a wait that runs the main looper while the app's request threads answer. Tests open rooms
 * directly, so the app's file folders are set as the main screen and the splash set them.
 */
public final class StandIn {

    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer server() {
        // Started once per JVM; later calls reuse it.
        if (server == null) {
            server = StandInServer.start();
        }
        // Redone on every call, because Robolectric gives each test a new application and the
        // folders belong to it.
        server.usePropertiesProxy();
        CommonData.initGiftDirectories(RuntimeEnvironment.getApplication());
        return server;
    }

    /**
     * Runs the main looper, 50 ms at a time, until the condition holds. The bound (2 minutes) is
     * wide, so that a busy machine's slow threads do not fail a job that works.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 120000;
        while (!condition.getAsBoolean()) {
            // Fails the test once the two minutes have passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The looper's clock is fake. The sleep gives the request threads real time; an
                // interrupt is kept for the caller.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
