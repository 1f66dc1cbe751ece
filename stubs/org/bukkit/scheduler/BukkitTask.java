// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.scheduler;

/** A task on the server's scheduler: due at a tick, then again every period ticks when period > 0. */
public class BukkitTask {
    private final Runnable runnable;
    private final long period;
    private long dueTick;
    private boolean cancelled;

    public BukkitTask(Runnable runnable, long dueTick, long period) {
        this.runnable = runnable;
        this.dueTick = dueTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Runs the task when it is due at this tick; answers whether it stays scheduled. */
    public boolean tick(long currentTick) {
        if (!cancelled && currentTick >= dueTick) {
            runnable.run();
            // Period 0 runs once here; Bukkit repeats it every tick.
            if (period <= 0) {
                cancelled = true;
            }
            dueTick += period;
        }
        return !cancelled;
    }
}
