package com.norlera.boboshop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

/** What the tests share: the update server stand-in's folder and waiting on the main thread. */
public final class BBTestSupport {
    public static final File SERVE = new File("target/serve");

    /** Starts stubs/UpdateServer.java on target/serve (once) and empties the folder. */
    public static File serve() throws Exception {
        BBStart.startUpdateServer(SERVE);
        for (File file : SERVE.listFiles()) {
            file.delete();
        }
        return SERVE;
    }

    /** Runs the main thread until CONDITION holds, for 10 s at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
