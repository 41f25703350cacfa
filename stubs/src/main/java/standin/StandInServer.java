// Stand-in server (stubs/, not Bukkit or CraftBukkit): runs plug-ins, players, worlds and ticks for ForgeAdmin.
package standin;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;

/** The server: plug-ins and their events, commands and services, players, worlds, and the tick loop. */
public final class StandInServer implements Server, PluginManager, ServicesManager {
    final PrintStream out;
    final File pluginsFolder;
    final Logger logger = Logger.getAnonymousLogger();
    final Scheduler scheduler = new Scheduler(this);
    final CommandRegistry commands = new CommandRegistry(this);
    final Console console = new Console(this);
    final List<StandInWorld> worlds = new ArrayList<StandInWorld>();
    final List<JavaPlugin> plugins = new CopyOnWriteArrayList<JavaPlugin>();
    final List<StandInPlayer> online = new CopyOnWriteArrayList<StandInPlayer>();
    final Map<String, KnownPlayer> known = new ConcurrentHashMap<String, KnownPlayer>();
    final Map<String, String> permissionDefaults = new ConcurrentHashMap<String, String>();
    final BanEntries nameBans = new BanEntries(this), ipBans = new BanEntries(this);
    private final Set<StandInPlayer> leaving = new LinkedHashSet<StandInPlayer>();
    private final List<Registered> handlers = new CopyOnWriteArrayList<Registered>();
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> services = new HashMap<Class<?>, List<RegisteredServiceProvider<?>>>();
    long tick;
    int wait;
    private long nextTick = System.nanoTime();
    private boolean stopping, stopped;

    public StandInServer(File folder, PrintStream out) {
        this.out = out;
        this.pluginsFolder = new File(folder, "plugins");
        pluginsFolder.mkdirs();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) {
                String text = new SimpleFormatter().formatMessage(record);
                print(record.getLoggerName() == null ? "[server] " : "", text);
                if (record.getThrown() != null) record.getThrown().printStackTrace();
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        worlds.add(new StandInWorld("world", World.Environment.NORMAL, 65));
        worlds.add(new StandInWorld("world_nether", World.Environment.NETHER, 32));
        worlds.add(new StandInWorld("world_the_end", World.Environment.THE_END, 49));
        commands.register("minecraft", new Command("stop") {
            @Override public boolean execute(CommandSender sender, String label, String[] args) {
                if (sender.isOp()) shutdown(); else sender.sendMessage("You do not have permission to use this command.");
                return true;
            }
        });
        Bukkit.setServer(this);
    }

    /** Starts a server in a folder: "--hooks" adds the stand-in Vault, PlaceholderAPI and ForgeGuard; other arguments are plug-in jars. */
    public static StandInServer start(File folder, PrintStream out, String... args) {
        StandInServer server = new StandInServer(folder, out);
        if (Arrays.asList(args).contains("--hooks")) {
            server.add(new VaultPlugin(), "Vault");
            server.add(new HookPlugin(), "PlaceholderAPI");
            server.add(new HookPlugin(), "ForgeGuard");
        }
        for (String arg : args) {
            if (arg.startsWith("--")) continue;
            try {
                server.add(JavaPluginLoader.load(server, new File(arg), server.pluginsFolder));
            } catch (Exception e) {
                server.error("Could not load " + arg, e);
            }
        }
        for (JavaPlugin plugin : server.plugins) {
            plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
            try {
                JavaPluginLoader.enable(plugin);
            } catch (Throwable t) {
                server.error("Error occurred while enabling " + plugin.getName(), t);
                JavaPluginLoader.disable(plugin);
            }
        }
        server.print("[server] ", "Done: " + server.getName() + " " + StandInWorld.VERSION + " with " + server.plugins.size() + " plug-ins");
        return server;
    }

    private void add(JavaPlugin plugin, String name) {
        JavaPluginLoader.init(plugin, this, new PluginDescriptionFile(name, "1.0.0-standin", plugin.getClass().getName()),
                new File(pluginsFolder, name));
        add(plugin);
    }

    /** Binds the plug-in's plugin.yml commands and aliases and takes in its permission defaults. */
    private void add(JavaPlugin plugin) {
        PluginDescriptionFile description = plugin.getDescription();
        for (Map.Entry<String, Map<String, Object>> e : description.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(e.getKey(), plugin);
            command.setDescription(text(e.getValue().get("description")));
            command.setUsage(text(e.getValue().get("usage")));
            command.setAliases(PluginDescriptionFile.aliases(e.getValue()));
            commands.register(description.getName(), command);
        }
        for (Map.Entry<String, Map<String, Object>> e : description.getPermissions().entrySet()) {
            Object def = e.getValue().get("default");
            permissionDefaults.put(e.getKey().toLowerCase(Locale.ROOT), def == null ? "op" : String.valueOf(def).toLowerCase(Locale.ROOT));
        }
        plugins.add(plugin);
        plugin.onLoad();
    }

    private static String text(Object value) { return value == null ? "" : String.valueOf(value); }

    // ---- the tick loop ----

    /** One tick, 50 ms after the last: at most one input line (unless a !wait is running), then the due tasks. */
    public void tick(Queue<String> input) {
        long delay = nextTick - System.nanoTime();
        if (delay > 0) {
            try { Thread.sleep(delay / 1000000L, (int) (delay % 1000000L)); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        nextTick = Math.max(nextTick, System.nanoTime()) + 50000000L;
        tick++;
        if (wait > 0) wait--;
        else if (input != null && !input.isEmpty()) line(input.poll());
        scheduler.run(tick);
        if (stopping && !stopped) stop();
    }

    public boolean waiting() { return wait > 0; }
    public boolean isRunning() { return !stopped; }

    /** A console line: a command, "@NAME text" (a player types it), or "!..." (see Console). */
    public void line(String line) {
        line = line.trim();
        if (line.isEmpty()) return;
        if (line.startsWith("@")) {
            int space = line.indexOf(' ');
            StandInPlayer player = space < 0 ? null : player(line.substring(1, space));
            if (player == null) print("[server] ", "No such player online: " + line);
            else player.chat(line.substring(space + 1));
        } else if (line.startsWith("!")) {
            console.run(line.substring(1).split(" +"));
        } else {
            dispatchCommand(console, line);
        }
    }

    private void stop() {
        stopped = true;
        print("[server] ", "Stopping the server");
        for (int i = plugins.size() - 1; i >= 0; i--) {
            JavaPlugin plugin = plugins.get(i);
            if (!plugin.isEnabled()) continue;
            plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
            try { JavaPluginLoader.disable(plugin); } catch (Throwable t) { error("Error occurred while disabling " + plugin.getName(), t); }
            scheduler.cancelTasks(plugin);
        }
        scheduler.shutdown();
        // Players are dropped from the online list with no quit or kick events, and their
        // KnownPlayer still points at the session. Bukkit disconnects each player on shutdown, so
        // quit events fire.
        online.clear();
    }

    // ---- output ----

    /** Prints each line of the text with the prefix, colour codes stripped. */
    void print(String prefix, String text) {
        synchronized (out) {
            for (String line : strip(text).split("\n")) out.println(prefix + line);
        }
    }

    static String strip(String text) { return String.valueOf(text).replaceAll("\u00a7[0-9a-fA-Fk-oK-OrRxX]", ""); }

    void error(String message, Throwable t) {
        print("[server] ", message + ": " + t);
        t.printStackTrace();
    }

    // ---- players ----

    KnownPlayer known(String name) {
        KnownPlayer k = known.get(name.toLowerCase(Locale.ROOT));
        if (k == null) {
            k = new KnownPlayer(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
            known.put(name.toLowerCase(Locale.ROOT), k);
        }
        return k;
    }

    StandInPlayer player(String name) { return (StandInPlayer) getPlayerExact(name); }

    StandInWorld world() { return worlds.get(0); }

    /** Pre-login, login (with the server's ban lists), then join, or "[NAME kicked] message". */
    void join(String name, String address) throws Exception {
        if (player(name) != null) { print("[server] ", name + " is already online"); return; }
        KnownPlayer k = known(name);
        InetAddress ip = InetAddress.getByName(address);
        AsyncPlayerPreLoginEvent pre = new AsyncPlayerPreLoginEvent(k.getName(), ip, k.getUniqueId());
        callEvent(pre);
        if (pre.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) { print("[" + name + " kicked] ", pre.getKickMessage()); return; }
        StandInPlayer player = new StandInPlayer(this, k, new InetSocketAddress(ip, 25565));
        PlayerLoginEvent login = new PlayerLoginEvent(player, "localhost", ip);
        String ban = nameBans.reason(k.getName()) != null ? nameBans.reason(k.getName()) : ipBans.reason(ip.getHostAddress());
        if (ban != null) login.disallow(PlayerLoginEvent.Result.KICK_BANNED, "You are banned from this server." + (ban.isEmpty() ? "" : "\nReason: " + ban));
        callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) { print("[" + name + " kicked] ", login.getKickMessage()); return; }
        k.online = player;
        online.add(player);
        PlayerJoinEvent join = new PlayerJoinEvent(player, "\u00a7e" + k.getName() + " joined the game");
        callEvent(join);
        if (join.getJoinMessage() != null && !join.getJoinMessage().isEmpty()) broadcastMessage(join.getJoinMessage());
        k.played = true;
    }

    /** Closes the open menu, runs PlayerQuitEvent and takes the player off the server. */
    void quit(StandInPlayer player) {
        if (!online.contains(player) || !leaving.add(player)) return; // a kick during the quit event: one quit
        player.closeInventory();
        PlayerQuitEvent quit = new PlayerQuitEvent(player, "\u00a7e" + player.getName() + " left the game");
        callEvent(quit);
        online.remove(player);
        leaving.remove(player);
        player.known.online = null;
        player.known.location = player.getLocation();
        if (quit.getQuitMessage() != null && !quit.getQuitMessage().isEmpty()) broadcastMessage(quit.getQuitMessage());
    }

    /** Ops, plugin.yml defaults (undefined nodes: op) and grants. */
    boolean permission(KnownPlayer k, String node) {
        node = node.toLowerCase(Locale.ROOT);
        Boolean grant = k.grants.get(node);
        if (grant != null) return grant;
        String def = permissionDefaults.get(node);
        if (def == null) return k.op;
        if (def.equals("true") || def.equals("false")) return def.equals("true");
        return def.startsWith("!") || def.startsWith("not") ? !k.op : k.op;
    }

    // ---- Server ----

    public String getName() { return "StandIn"; }
    public String getVersion() { return "1.0.0 (MC: " + StandInWorld.VERSION + ")"; }
    public String getBukkitVersion() { return StandInWorld.VERSION + "-R0.1-SNAPSHOT"; }
    public Logger getLogger() { return logger; }
    public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableList(online); }

    public Player getPlayer(UUID id) {
        for (StandInPlayer p : online) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    /** The online player of that name, or else the one whose name starts with it most closely. */
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) return found;
        for (StandInPlayer p : online) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))
                    && (found == null || p.getName().length() < found.getName().length())) found = p;
        }
        return found;
    }

    public Player getPlayerExact(String name) {
        for (StandInPlayer p : online) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        return player != null ? player : known(name);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        if (player != null) return player;
        for (KnownPlayer k : known.values()) if (k.getUniqueId().equals(id)) return k;
        return new KnownPlayer(null, id);
    }

    public World getWorld(String name) {
        for (StandInWorld w : worlds) if (w.getName().equals(name)) return w;
        return null;
    }

    public List<World> getWorlds() { return new ArrayList<World>(worlds); }
    /**
     * The player limit is fixed at 20 here; Bukkit reads it from the server settings.
     */
    public int getMaxPlayers() { return 20; }
    public PluginManager getPluginManager() { return this; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ServicesManager getServicesManager() { return this; }
    public ConsoleCommandSender getConsoleSender() { return console; }

    public int broadcastMessage(String message) {
        for (StandInPlayer p : online) p.sendMessage(message);
        console.sendMessage(message);
        return online.size() + 1;
    }

    /** Runs a command line; "minecraft:" commands are echoed as the server got them; an unknown command says so. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        // A "minecraft:" command is only printed and reports success; nothing runs, not even the
        // "stop" registered under that prefix. Bukkit runs the vanilla command.
        if (line.toLowerCase(Locale.ROOT).startsWith("minecraft:")) {
            print("[server] ", line);
            return true;
        }
        if (commands.dispatch(sender, line)) return true;
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    public BanList getBanList(BanList.Type type) { return type == BanList.Type.NAME ? nameBans : ipBans; }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (size <= 0 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 up to 54, not " + size);
        return new StandInInventory(size, title, holder);
    }

    public PluginCommand getPluginCommand(String name) {
        Command command = commands.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }

    public CommandRegistry getCommandMap() { return commands; }

    /** Stops at the end of this tick: plug-ins disabled, "[server] Stopping the server". */
    public void shutdown() { stopping = true; }

    // ---- PluginManager ----

    public Plugin getPlugin(String name) {
        for (JavaPlugin p : plugins) if (p.getName().equals(name)) return p;
        return null;
    }

    public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    /** Takes each @EventHandler method, kept in priority order (registration order within one priority). */
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<Method>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null || m.isBridge() || m.getParameterTypes().length != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            int at = 0;
            while (at < handlers.size() && handlers.get(at).handler.priority().ordinal() <= h.priority().ordinal()) at++;
            handlers.add(at, new Registered(listener, m, h, plugin));
        }
    }

    /**
     * Nothing checks the thread here, so events fire on the caller's thread whatever their
     * asynchronous flag. Bukkit throws IllegalStateException when a synchronous event is called
     * off the main thread.
     */
    public void callEvent(Event event) {
        for (Registered r : handlers) {
            if (!r.method.getParameterTypes()[0].isInstance(event) || !r.plugin.isEnabled()) continue;
            if (r.handler.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
            try {
                r.method.invoke(r.listener, event);
            } catch (InvocationTargetException e) {
                error("Could not pass event " + event.getEventName() + " to " + r.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                error("Could not pass event " + event.getEventName() + " to " + r.plugin.getName(), e);
            }
        }
    }

    private static final class Registered {
        final Listener listener;
        final Method method;
        final EventHandler handler;
        final Plugin plugin;

        Registered(Listener listener, Method method, EventHandler handler, Plugin plugin) {
            this.listener = listener; this.method = method; this.handler = handler; this.plugin = plugin;
        }
    }

    // ---- ServicesManager ----

    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> list = services.get(service);
        if (list == null) services.put(service, list = new ArrayList<RegisteredServiceProvider<?>>());
        int at = 0;
        while (at < list.size() && list.get(at).getPriority().ordinal() >= priority.ordinal()) at++;
        list.add(at, new RegisteredServiceProvider<T>(service, provider, priority, plugin));
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> list = services.get(service);
        return list == null || list.isEmpty() ? null : (RegisteredServiceProvider<T>) list.get(0);
    }

    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> registration = getRegistration(service);
        return registration == null ? null : registration.getProvider();
    }
}
