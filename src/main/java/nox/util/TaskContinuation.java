package nox.util;

import bolts.Continuation;
import bolts.Task;

/**
 * Runs a {@link ScheduledTask} once the task it continues has ended, unless it was cancelled.
 */
public class TaskContinuation implements Continuation<Void, Void> {
    public final ScheduledTask task;

    public TaskContinuation(ScheduledTask task) {
        this.task = task;
    }

    @Override
    public Void then(Task<Void> t) throws Exception {
        if (!t.isCancelled()) {
            task.run(task.context);
        }
        return null;
    }
}
