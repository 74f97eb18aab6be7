package nox.util;

import java.util.concurrent.Callable;

import bolts.Task;

/**
 * Runs work on the UI thread.
 */
public class TaskRunner {
    public static Task<Object> run(Callable<Object> callable) {
        return Task.call(callable, Task.UI_THREAD_EXECUTOR);
    }
}
