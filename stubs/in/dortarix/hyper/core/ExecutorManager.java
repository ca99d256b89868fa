/*
 * Stand-in for the Hyper SDK's ExecutorManager: the Hyper SDK is not served; work still runs on a
 * real background thread.
 */
package in.dortarix.hyper.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs SDK work off the calling thread, one task at a time, in order.
 */
public final class ExecutorManager {
    // A daemon thread, so pending work does not keep the JVM alive.
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "hyper-background");
        thread.setDaemon(true);
        return thread;
    });

    private ExecutorManager() {
    }

    public static void runOnBackgroundThread(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
