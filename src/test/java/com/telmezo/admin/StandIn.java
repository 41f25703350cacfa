package com.telmezo.admin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInServer;

/**
 * ForgeAdmin on the stand-in server, in a test's folder and on the test's thread: the build's classes folder is loaded
 * as the server loads a plug-in jar (a class loader of its own, so plugin() is typed by the Bukkit API only).
 */
public final class StandIn implements AutoCloseable {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final Path folder;
    private final StandInServer server;
    private int read;

    private StandIn(Path folder, String... options) throws Exception {
        this.folder = folder;
        List<String> args = new ArrayList<>(Arrays.asList(options));
        // The compiled classes folder goes last, as the plug-in to load.
        args.add(new File(ForgeAdminPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        server = StandInServer.start(folder.toFile(), new PrintStream(buffer, true, "UTF-8"), args.toArray(new String[0]));
    }

    /** Starts the server in the folder; "--hooks" adds the stand-in Vault, PlaceholderAPI and ForgeGuard. */
    public static StandIn start(Path folder, String... options) throws Exception { return new StandIn(folder, options); }

    /** Feeds the console lines one a tick, ticks twice more, and returns the output since the last run (the first: since the start). */
    public List<String> run(String... lines) {
        Queue<String> input = new ArrayDeque<>(Arrays.asList(lines));
        while (server.isRunning() && (!input.isEmpty() || server.waiting())) server.tick(input);
        // Two more ticks let actions scheduled a tick later finish before the output is read.
        for (int i = 0; i < 2 && server.isRunning(); i++) server.tick(input);
        byte[] all = buffer.toByteArray();
        int end = all.length;
        while (end > read && all[end - 1] != '\n') end--;
        String text = new String(all, read, end - read, StandardCharsets.UTF_8);
        read = end;
        return text.isEmpty() ? new ArrayList<String>() : Arrays.asList(text.split("\r?\n"));
    }

    /**
     * Cast to JavaPlugin only: ForgeAdminPlugin here is another class loader's class, so a cast to
     * it would fail.
     */
    public JavaPlugin plugin() { return (JavaPlugin) server.getPlugin("ForgeAdmin"); }
    public StandInServer server() { return server; }
    public Path folder() { return folder; }

    /** Stops the server (plug-ins disabled, their files flushed) unless a line already did. */
    @Override public void close() {
        server.shutdown();
        // One more tick, with no input, lets the shutdown finish.
        if (server.isRunning()) server.tick(null);
    }

    /** True when some output line contains the text. */
    public static boolean has(List<String> out, String text) {
        for (String line : out) if (line.contains(text)) return true;
        return false;
    }
}
