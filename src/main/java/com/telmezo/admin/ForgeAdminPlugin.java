/*
 * Entry point that builds the moderation services, menus, prompts and listeners once on enable and
 * hands each one this plugin, so they reach one another through the accessors at the bottom.
 * onEnable runs in a fixed order: config, then messages, audit and hooks, then the services and
 * menus, then listener and command registration, then catch-up for players already online, and
 * finally a periodic prune. onDisable undoes live player state first and flushes the stores last,
 * guarding every field so it still works after a failed enable.
 */
package com.telmezo.admin;

import com.telmezo.admin.command.Commands;
import com.telmezo.admin.compat.Compat;
import com.telmezo.admin.compat.Hooks;
import com.telmezo.admin.config.Messages;
import com.telmezo.admin.data.PlayerStore;
import com.telmezo.admin.gui.HelpMenus;
import com.telmezo.admin.gui.Menu;
import com.telmezo.admin.gui.Menus;
import com.telmezo.admin.gui.Prompts;
import com.telmezo.admin.gui.PunishMenus;
import com.telmezo.admin.gui.ServerMenus;
import com.telmezo.admin.gui.SettingsMenus;
import com.telmezo.admin.listener.PlayerListener;
import com.telmezo.admin.moderation.AfkService;
import com.telmezo.admin.moderation.ChatService;
import com.telmezo.admin.moderation.FreezeService;
import com.telmezo.admin.moderation.Locations;
import com.telmezo.admin.moderation.MaintenanceService;
import com.telmezo.admin.moderation.ReportService;
import com.telmezo.admin.moderation.ServerMonitor;
import com.telmezo.admin.moderation.StaffService;
import com.telmezo.admin.moderation.TeleportService;
import com.telmezo.admin.moderation.VanishService;
import com.telmezo.admin.punish.PunishmentService;
import com.telmezo.admin.util.Audit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class ForgeAdminPlugin extends JavaPlugin {

    private Messages messages;
    private Audit audit;
    private Hooks hooks;
    private PlayerStore players;
    private PunishmentService punishments;
    private FreezeService freeze;
    private VanishService vanish;
    private StaffService staff;
    private ReportService reports;
    private ChatService chat;
    private MaintenanceService maintenance;
    private AfkService afk;
    private TeleportService teleports;
    private Locations locations;
    private ServerMonitor monitor;
    private Menus menus;
    private SettingsMenus settingsMenus;
    private ServerMenus serverMenus;
    private PunishMenus punishMenus;
    private Prompts prompts;
    private HelpMenus helpMenus;
    private PlayerListener listener;
    private Commands commands;

    @Override
    public void onEnable() {
        // Start time, used only for the enable duration in the startup log line.
        long start = System.currentTimeMillis();
        // Writes the bundled config.yml only if none exists yet, so the services built below can
        // read defaults.
        saveDefaultConfig();

        messages = new Messages(this);
        audit = new Audit(this);
        hooks = new Hooks();
        hooks.load();

        // Each constructor gets this plugin. One that calls an accessor for a field assigned
        // further down would get null, so keep dependencies above their users when reordering.
        players = new PlayerStore(this);
        punishments = new PunishmentService(this);
        freeze = new FreezeService(this);
        vanish = new VanishService(this);
        staff = new StaffService(this);
        reports = new ReportService(this);
        chat = new ChatService(this);
        maintenance = new MaintenanceService(this);
        afk = new AfkService(this);
        teleports = new TeleportService(this);
        locations = new Locations(this);
        monitor = new ServerMonitor(this);
        menus = new Menus(this);
        settingsMenus = new SettingsMenus(this);
        serverMenus = new ServerMenus(this);
        punishMenus = new PunishMenus(this);
        prompts = new Prompts(this);
        helpMenus = new HelpMenus(this);
        listener = new PlayerListener(this);

        // Only the listed objects receive events; monitor, locations, reports and the menu holders
        // are not registered here. Menu.Clicks is created inline and kept in no field.
        for (Listener l : new Listener[]{punishments, freeze, vanish, staff, chat, maintenance, afk,
                teleports, listener, prompts, new Menu.Clicks(this)}) {
            getServer().getPluginManager().registerEvents(l, this);
        }

        // Registered after every service exists, so command handlers can use any accessor.
        commands = new Commands(this);
        commands.registerAll();

        // Players already online when the plugin enables get their session opened and staff state
        // loaded here, because their join already happened. A null address is stored as an empty
        // string.
        for (Player online : Bukkit.getOnlinePlayers()) {
            players.get(online).join(online.getName(),
                    online.getAddress() == null ? "" : online.getAddress().getAddress().getHostAddress(),
                    System.currentTimeMillis());
            staff.load(online);
        }

        // Runs on the main thread every 6000 ticks, the first run also after 6000; at 20 ticks per
        // second that is every 5 minutes.
        Bukkit.getScheduler().runTaskTimer(this, new Runnable() {
            @Override
            public void run() {
                players.prune();
            }
        }, 6000L, 6000L);

        getLogger().info("ForgeAdmin " + getDescription().getVersion() + " enabled on "
                + Compat.describe() + " in " + (System.currentTimeMillis() - start) + " ms"
                + (hooks.vault() ? "; Vault chat hooked" : "")
                + (hooks.placeholderApi() ? "; PlaceholderAPI hooked" : "")
                + (hooks.forgeGuard() ? "; ForgeGuard detected" : "") + ".");
        // Only a warning; enabling continues on older versions.
        if (!Compat.atLeast(1, 8)) {
            getLogger().warning("This server version is older than 1.8; expect missing features.");
        }
    }

    @Override
    public void onDisable() {
        // Live effects are undone before anything is saved, so spectators and frozen players are
        // restored even if a later flush throws.
        if (listener != null) listener.restoreAllSpectators();
        if (freeze != null) freeze.unfreezeAll();
        if (monitor != null) monitor.cancelRestart();
        // Quit times are recorded before flushAll so open sessions end up in the written data.
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (players != null) players.get(online).quit(System.currentTimeMillis());
        }
        if (players != null) players.flushAll();
        if (punishments != null) punishments.store().flush();
        if (reports != null) reports.flush();
        if (locations != null) locations.flush();
        if (audit != null) audit.flush();
    }

    /**
     * Rereads config, messages and hooks only; services, menus and commands keep the objects built
     * in onEnable.
     */
    public void reloadAll() {
        reloadConfig();
        messages.reload();
        hooks.load();
    }

    /**
     * Skipped when general.staff-log is false (default true). Lines go to the staff channel as
     * "<staffName>: <action>".
     */
    public void audit(String staffName, String action) {
        if (getConfig().getBoolean("general.staff-log", true)) {
            audit.log("staff", staffName + ": " + action);
        }
    }

    /**
     * When general.notify-staff is false, nothing is sent, not even to the console.
     */
    public void staffBroadcast(String line) {
        if (!getConfig().getBoolean("general.notify-staff", true)) return;
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("forgeadmin.staff")) p.sendMessage(line);
        }
        Bukkit.getConsoleSender().sendMessage(line);
    }

    /**
     * Each accessor returns null before onEnable assigns its field or if enabling stopped before
     * that point.
     */
    public Messages messages() { return messages; }
    public Audit audit() { return audit; }
    public Hooks hooks() { return hooks; }
    public PlayerStore players() { return players; }
    public PunishmentService punishments() { return punishments; }
    public FreezeService freeze() { return freeze; }
    public VanishService vanish() { return vanish; }
    public StaffService staff() { return staff; }
    public ReportService reports() { return reports; }
    public ChatService chat() { return chat; }
    public MaintenanceService maintenance() { return maintenance; }
    public AfkService afk() { return afk; }
    public TeleportService teleports() { return teleports; }
    public Locations locations() { return locations; }
    public ServerMonitor monitor() { return monitor; }
    public Menus menus() { return menus; }
    public SettingsMenus settingsMenus() { return settingsMenus; }
    public ServerMenus serverMenus() { return serverMenus; }
    public PunishMenus punishMenus() { return punishMenus; }
    public Prompts prompts() { return prompts; }
    public HelpMenus helpMenus() { return helpMenus; }
    public PlayerListener listener() { return listener; }
    public Commands commands() { return commands; }
}
