package nox.util;

import android.content.Context;

/**
 * A piece of work run later with the context it was created with.
 */
public abstract class ScheduledTask {
    public final Context context;

    public ScheduledTask(Context context) {
        this.context = context;
    }

    public abstract void run(Context context);
}
