/*
 * Watches server health with two repeating main-thread scheduler tasks started in the constructor.
 * The per-tick task times the gap between ticks into a smoothed tickMillis. The per-second task
 * turns that into TPS, records it in a 60-slot ring buffer, raises a throttled low-TPS alert and
 * drives the announcer and the timed item clear. A scheduled restart adds a third per-second task
 * whose id sits in restartTask, with -1 meaning none is pending. All of these tasks run on the
 * main thread, so they share the fields without locking.
 */
package com.telmezo.admin.moderation;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Compat;
import com.telmezo.admin.compat.Text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;

/**
 * Measures real server TPS from the tick interval, keeps a one-minute average,
 * warns staff when it drops, runs the scheduled-restart countdown, and owns the
 * optional auto-announcer and item-clear timer.
 */
public final class ServerMonitor {

    private final ForgeAdminPlugin plugin;
    /**
     * Taken at construction, so uptime counts from when the monitor was created.
     */
    private final long started = System.currentTimeMillis();

    /**
     * Seeded at construction so the first tick measures from then.
     */
    private long lastTick = System.nanoTime();
    /**
     * Starts at 50 ms, the length of a tick at 20 TPS.
     */
    private double tickMillis = 50.0;
    private double tps = 20.0;
    /**
     * Unfilled slots stay 0, and tpsMinute skips them.
     */
    private final double[] history = new double[60];
    private int historyIndex;
    private int announcerIndex;
    private long lastLowAlert;
    private long lastAnnounce;
    private long lastClear;
    private int restartTask = -1;
    private int restartSeconds = -1;

    public ServerMonitor(ForgeAdminPlugin plugin) {
        this.plugin = plugin;
        Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            @Override public void run() { tick(); }
        }, 1L, 1L);
        Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            @Override public void run() { second(); }
        }, 20L, 20L);
    }

    /** Called every server tick; timing the tick interval is how TPS is derived. */
    private void tick() {
        long now = System.nanoTime();
        // The nanosecond gap is converted to milliseconds.
        double elapsed = (now - lastTick) / 1_000_000.0;
        lastTick = now;
        // Smooth it so one slow tick does not read as a catastrophe.
        tickMillis = tickMillis * 0.9 + Math.min(1000.0, elapsed) * 0.1;
    }

    /** Once a second: derive TPS, record history, fire the low-TPS alert, run timers. */
    private void second() {
        // A tickMillis of 62.5 gives 16 TPS, and anything at or under 50 ms reads 20. The floor of
        // 1.0 keeps the divisor away from zero.
        tps = Math.min(20.0, 1000.0 / Math.max(1.0, tickMillis));
        // The modulo wraps the index, so the 61st reading overwrites the first.
        history[historyIndex++ % history.length] = tps;

        long now = System.currentTimeMillis();

        // Low TPS alert, throttled to one per minute so it cannot spam.
        double threshold = plugin.getConfig().getDouble("performance.low-tps-alert", 16.0);
        // A threshold of 0 or below turns the alert off. Otherwise an alert fires at most once per
        // 60 seconds.
        if (threshold > 0 && tps < threshold && now - lastLowAlert > 60_000) {
            lastLowAlert = now;
            plugin.staffBroadcast(plugin.messages().get("server.low-tps", "tps", String.format("%.1f", tps)));
        }

        announcer(now);
        timedClear(now);
    }

    // ---- TPS ----------------------------------------------------------------

    public double tps() { return tps; }

    public double tpsMinute() {
        double sum = 0;
        int n = 0;
        // Zero slots are skipped, so during the first minute the average covers only the readings
        // taken so far. With none at all it falls back to the current TPS.
        for (double v : history) if (v > 0) { sum += v; n++; }
        return n == 0 ? tps : sum / n;
    }

    public double tickMillis() { return tickMillis; }

    public long uptimeMillis() { return System.currentTimeMillis() - started; }

    /** A colour-coded TPS figure, so a struggling server reads at a glance. */
    public String tpsColoured(double value) {
        // 18 and above is green, 15 to just under 18 is yellow, and anything lower is red, shown
        // to two decimals.
        String colour = value >= 18 ? "&a" : value >= 15 ? "&e" : "&c";
        return Text.colour(colour + String.format("%.2f", value));
    }

    // ---- Announcer ----------------------------------------------------------

    private void announcer(long now) {
        if (!plugin.getConfig().getBoolean("announcer.enabled", false)) return;
        List<String> messages = plugin.getConfig().getStringList("announcer.messages");
        // Returning here leaves lastAnnounce unchanged, so once someone joins, a message can go
        // out on the very next second if the interval has passed.
        if (messages.isEmpty() || Bukkit.getOnlinePlayers().isEmpty()) return;

        // lastAnnounce starts at 0, so the first eligible second announces at once.
        long interval = plugin.getConfig().getInt("announcer.interval-seconds", 300) * 1000L;
        if (now - lastAnnounce < interval) return;
        lastAnnounce = now;

        // Random order picks any message each time. Otherwise the index steps through the list and
        // wraps with modulo.
        String message = plugin.getConfig().getBoolean("announcer.random-order", false)
                ? messages.get((int) (Math.random() * messages.size()))
                : messages.get(announcerIndex++ % messages.size());
        Bukkit.broadcastMessage(Text.colour(message));
    }

    // ---- Item/mob clearing --------------------------------------------------

    /** Counts the non-player entities on a world: items, monsters, animals and other. */
    public int[] count(World world) {
        int items = 0, monsters = 0, animals = 0, other = 0;
        for (Entity e : world.getEntities()) {
            // Item is tested before Monster and Animals, and anything else that is not a player is
            // counted as other.
            if (e instanceof Player) continue;
            if (e instanceof Item) items++;
            else if (e instanceof Monster) monsters++;
            else if (e instanceof Animals) animals++;
            else other++;
        }
        return new int[]{items, monsters, animals, other};
    }

    /** Clear unnamed items and/or hostile mobs. Returns how many were removed. */
    public int clear(World world, boolean items, boolean mobs) {
        int removed = 0;
        // The loop runs over a copy because entities are removed during it.
        for (Entity e : new ArrayList<Entity>(world.getEntities())) {
            if (e instanceof Player) continue;
            boolean item = e instanceof Item;
            boolean monster = e instanceof Monster;
            // Only items, or monsters when asked, are ever removed. Animals and other entities are
            // always kept.
            if (!((item && items) || (monster && mobs))) continue;
            // A named entity is somebody's pet project; leave it.
            if (e.getCustomName() != null) continue;
            e.remove();
            removed++;
        }
        return removed;
    }

    private void timedClear(long now) {
        if (!plugin.getConfig().getBoolean("performance.clear-items-on-timer", false)) return;
        long interval = plugin.getConfig().getInt("performance.clear-items-interval-seconds", 600) * 1000L;
        // On the first run the interval starts counting from now instead of clearing at once.
        if (lastClear == 0) lastClear = now;
        long remaining = interval - (now - lastClear);

        // Broadcast the configured countdown warnings.
        for (int warn : plugin.getConfig().getIntegerList("performance.clear-items-warnings")) {
            // With warnings [60, 10], the 60 s warning fires on the second when 60000 to 60999 ms
            // remain.
            if (remaining / 1000 == warn) {
                Bukkit.broadcastMessage(plugin.messages().get("server.clear-warning", "seconds", String.valueOf(warn)));
            }
        }
        if (remaining > 0) return;
        lastClear = now;

        int total = 0;
        // Only items are cleared on the timer, on every loaded world.
        for (World w : Bukkit.getWorlds()) total += clear(w, true, false);
        Bukkit.broadcastMessage(plugin.messages().get("server.entities-cleared",
                "count", String.valueOf(total), "type", "items", "worlds", String.valueOf(Bukkit.getWorlds().size())));
    }

    // ---- Scheduled restart --------------------------------------------------

    public boolean restartScheduled() { return restartTask != -1; }

    public int restartSeconds() { return restartSeconds; }

    /** Announce and count down a cancellable restart, then kick everyone and shut down. */
    public void scheduleRestart(int seconds, String staff) {
        // Any pending countdown is cancelled first, so a new call replaces it.
        cancelRestart();
        restartSeconds = seconds;
        Bukkit.broadcastMessage(plugin.messages().get("server.restart-scheduled", "time", Text.formatDuration(seconds * 1000L)));
        plugin.audit(staff, "restart scheduled in " + seconds + "s");

        // The task first runs after one second and decrements before checking. scheduleRestart(5)
        // therefore announces 4, 3, 2 and 1, then restarts on its fifth run.
        restartTask = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            @Override public void run() {
                restartSeconds--;
                if (restartSeconds <= 0) {
                    // Cancelling first stops the task from running again and resets restartSeconds
                    // to -1 before the kicks and shutdown.
                    cancelRestart();
                    Bukkit.broadcastMessage(plugin.messages().get("server.restart-now"));
                    for (Player p : new ArrayList<Player>(Bukkit.getOnlinePlayers())) {
                        p.kickPlayer(plugin.messages().raw("server.restart-now"));
                    }
                    Bukkit.shutdown();
                    return;
                }
                // Announce at sensible intervals, not every second.
                if (restartSeconds <= 10 || restartSeconds == 30 || restartSeconds == 60 || restartSeconds % 300 == 0) {
                    String line = plugin.messages().raw("server.restart-countdown", "seconds", String.valueOf(restartSeconds));
                    for (Player p : Bukkit.getOnlinePlayers()) Compat.title(p, line, "", 0, 25, 5);
                    Bukkit.broadcastMessage(plugin.messages().prefix() + line);
                }
            }
        }, 20L, 20L).getTaskId();
    }

    /**
     * Returns false when no restart is pending.
     */
    public boolean cancelRestart() {
        if (restartTask == -1) return false;
        Bukkit.getScheduler().cancelTask(restartTask);
        restartTask = -1;
        restartSeconds = -1;
        return true;
    }

    /**
     * World names are sorted alphabetically for display.
     */
    public List<String> sortedWorlds() {
        List<String> names = new ArrayList<String>();
        for (World w : Bukkit.getWorlds()) names.add(w.getName());
        Collections.sort(names);
        return names;
    }
}
