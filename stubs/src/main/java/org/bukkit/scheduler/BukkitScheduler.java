// Stand-in for the Bukkit API, which no registry here serves: the members the plug-in calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Runs tasks by ticks; time moves only when the server calls tick(). */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        schedule(plugin, task, delay, period);
    }

    /** A period of 0 runs the task once. */
    Task schedule(Plugin plugin, Runnable run, long delay, long period) {
        Task task = new Task(plugin, run, currentTick + Math.max(delay, 1), period);
        tasks.add(task);
        return task;
    }

    public void cancelTasks(Plugin plugin) {
        for (Task task : tasks) {
            if (task.plugin == plugin) {
                task.cancelled = true;
            }
        }
    }

    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextRun != currentTick) {
                continue;
            }
            try {
                task.run.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (task.period > 0) {
                task.nextRun += task.period;
            } else {
                task.cancelled = true;
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    static final class Task {
        private final Plugin plugin;
        private final Runnable run;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        private Task(Plugin plugin, Runnable run, long nextRun, long period) {
            this.plugin = plugin;
            this.run = run;
            this.nextRun = nextRun;
            this.period = period;
        }

        void cancel() {
            cancelled = true;
        }
    }
}
