package com.telmezo.admin.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Per-day log files.
 *
 * <p>Lines are queued, then written asynchronously by {@link Bukkit#getScheduler() the scheduler}
 * to {@code logs/<prefix>-yyyy-MM-dd.log}, so logging never does disk writes on the calling thread.
 */
public final class Audit {

    private final Plugin plugin;
    private final File directory;
    private final List<String> pending = new ArrayList<String>();
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
    private boolean scheduled;

    public Audit(Plugin plugin) {
        this.plugin = plugin;
        this.directory = new File(plugin.getDataFolder(), "logs");
        directory.mkdirs();
    }

    /**
     * Records a line under the given prefix, in a file rolled over daily.
     *
     * @param prefix  file name prefix
     * @param line    the message
     */
    public void log(String prefix, String line) {
        String stamp;
        String fileName;
        synchronized (day) {
            Date now = new Date();
            stamp = day.format(now);
            fileName = prefix + "-" + stamp + ".log";
            line = "[" + time.format(now) + "] " + line;
        }
        synchronized (pending) {
            // File name and line are joined by a NUL and split again in flush().
            pending.add(fileName + "\0" + line);
            if (pending.size() > 10000) pending.remove(0); // bound memory if the flush task stalls
            if (!scheduled && plugin.isEnabled()) {
                scheduled = true;
                Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, new Runnable() {
                    public void run() { flush(); }
                }, 40L); // two-second batch window
            }
        }
    }

    /** Writes the pending batch immediately. */
    public void flush() {
        List<String> copy;
        synchronized (pending) {
            copy = new ArrayList<String>(pending);
            pending.clear();
            scheduled = false;
        }
        for (String entry : copy) {
            int split = entry.indexOf('\0');
            File file = new File(directory, entry.substring(0, split));
            try {
                Files.write(file.toPath(),
                        (entry.substring(split + 1) + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                plugin.getLogger().log(Level.WARNING, "Could not write " + file.getName(), e);
            }
        }
    }
}
