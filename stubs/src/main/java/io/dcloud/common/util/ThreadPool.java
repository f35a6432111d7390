// Stand-in for the host runtime's thread pool (the runtime's core is not in the repo): one
// background thread that runs the tasks in the order they come.
package io.dcloud.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ThreadPool SELF = new ThreadPool();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ThreadPool");
        thread.setDaemon(true);
        return thread;
    });

    public static ThreadPool self() {
        return SELF;
    }

    public void addThreadTask(Runnable task) {
        executor.execute(task);
    }
}
