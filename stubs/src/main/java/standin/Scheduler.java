// Stand-in server (stubs/, not Bukkit or CraftBukkit): the scheduler.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Tasks due at a tick run on the main thread at that tick; asynchronous ones go to a worker thread when due. */
final class Scheduler implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new CopyOnWriteArrayList<Task>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "StandIn async tasks");
            t.setDaemon(true);
            return t;
        }
    });

    Scheduler(StandInServer server) { this.server = server; }

    /**
     * Nothing here checks that the plug-in is enabled, so a disabled plug-in can still schedule
     * tasks; Bukkit's scheduler throws IllegalPluginAccessException instead.
     */
    private Task add(Plugin plugin, Runnable task, boolean sync, long delay, long period) {
        Task t = new Task(plugin, task, sync, period);
        t.due = server.tick + Math.max(1, delay);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, true, 0, 0); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, true, delay, 0); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, true, delay, Math.max(1, period)); }
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return add(plugin, task, false, delay, 0); }
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, false, delay, Math.max(1, period)); }

    /**
     * The task goes to the worker right away. All asynchronous tasks share one worker thread and
     * run one at a time, while Bukkit's scheduler can run them at the same time on a thread pool.
     */
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task t = new Task(plugin, task, false, 0);
        worker.execute(t);
        return t;
    }

    public void cancelTask(int taskId) {
        for (Task t : tasks) if (t.id == taskId) t.cancel();
    }

    public void cancelTasks(Plugin plugin) {
        for (Task t : tasks) if (t.plugin == plugin) t.cancel();
    }

    /** Runs (or hands to the worker) every task due at this tick, in the order they were scheduled. */
    void run(long tick) {
        for (Task t : tasks) {
            if (t.due > tick || t.cancelled) continue;
            if (t.period > 0) t.due = tick + t.period; else tasks.remove(t);
            if (t.sync) t.run(); else worker.execute(t);
        }
    }

    /** Cancels what is left and lets the worker finish what it has (up to ten seconds). */
    void shutdown() {
        for (Task t : tasks) t.cancel();
        worker.shutdown();
        try { worker.awaitTermination(10, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    private final class Task implements BukkitTask, Runnable {
        final int id = ids.incrementAndGet();
        final Plugin plugin;
        final Runnable task;
        final boolean sync;
        final long period;
        volatile long due;
        volatile boolean cancelled;

        Task(Plugin plugin, Runnable task, boolean sync, long period) {
            this.plugin = plugin; this.task = task; this.sync = sync; this.period = period;
        }

        public void run() {
            if (cancelled) return;
            try {
                task.run();
            } catch (Throwable t) {
                server.error("Task #" + id + " for " + plugin.getName() + " generated an exception", t);
            }
        }

        public int getTaskId() { return id; }
        public Plugin getOwner() { return plugin; }
        public boolean isSync() { return sync; }
        public boolean isCancelled() { return cancelled; }
        public void cancel() { cancelled = true; tasks.remove(this); }
    }
}
