// Stand-in server (stubs/, not Bukkit or CraftBukkit): a world of flat ground with blocks, entities, time and weather.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Difficulty;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * world: bedrock 0, stone 1-60, dirt 61-63, grass_block 64; world_nether: bedrock 0, netherrack 1-30, lava 31;
 * world_the_end: end_stone 1-48; air above. Blocks set through Block.setType are kept.
 */
final class StandInWorld implements World {
    static final String VERSION = "1.20.4";
    private final String name;
    private final Environment environment;
    private final Map<String, Material> blocks = new ConcurrentHashMap<String, Material>();
    final List<Entity> entities = new CopyOnWriteArrayList<Entity>();
    private Location spawn;
    private volatile long time = 1000;
    private volatile boolean storm, thundering, pvp = true;
    private volatile int weatherDuration;
    private volatile Difficulty difficulty = Difficulty.EASY;

    StandInWorld(String name, Environment environment, int spawnY) {
        this.name = name; this.environment = environment;
        spawn = new Location(this, 0.5, spawnY, 0.5);
    }

    Material ground(int y) {
        if (environment == Environment.NORMAL) {
            return y == 0 ? Material.BEDROCK : y >= 1 && y <= 60 ? Material.STONE : y >= 61 && y <= 63 ? Material.DIRT
                    : y == 64 ? Material.GRASS_BLOCK : Material.AIR;
        }
        if (environment == Environment.NETHER) {
            return y == 0 ? Material.BEDROCK : y >= 1 && y <= 30 ? Material.NETHERRACK : y == 31 ? Material.LAVA : Material.AIR;
        }
        return y >= 1 && y <= 48 ? Material.END_STONE : Material.AIR;
    }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }

    public List<Player> getPlayers() {
        List<Player> out = new ArrayList<Player>();
        for (Player p : Bukkit.getOnlinePlayers()) if (p.getWorld() == this) out.add(p);
        return out;
    }

    /** The players in this world and its other entities. */
    public List<Entity> getEntities() {
        List<Entity> out = new ArrayList<Entity>(getPlayers());
        out.addAll(entities);
        return out;
    }

    /** The chunks that hold the spawn, a player or an entity. */
    public Chunk[] getLoadedChunks() {
        Map<String, Chunk> chunks = new LinkedHashMap<String, Chunk>();
        List<Location> places = new ArrayList<Location>();
        places.add(spawn);
        for (Entity e : getEntities()) places.add(e.getLocation());
        for (Location l : places) {
            final int x = l.getBlockX() >> 4, z = l.getBlockZ() >> 4;
            chunks.put(x + "," + z, new Chunk() {
                public World getWorld() { return StandInWorld.this; }
                public int getX() { return x; }
                public int getZ() { return z; }
            });
        }
        return chunks.values().toArray(new Chunk[0]);
    }

    public long getTime() { return time; }
    public void setTime(long time) { this.time = (time % 24000 + 24000) % 24000; }
    public boolean hasStorm() { return storm; }
    public void setStorm(boolean storm) { this.storm = storm; if (!storm) thundering = false; }
    public boolean isThundering() { return thundering; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }
    /**
     * The duration is stored but never counts down, so storm and thunder stay as set, unlike
     * Bukkit, where the weather changes when the duration runs out.
     */
    public void setWeatherDuration(int ticks) { weatherDuration = ticks; }
    public boolean getPVP() { return pvp; }
    public void setPVP(boolean pvp) { this.pvp = pvp; }
    public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    public Location getSpawnLocation() { return spawn.clone(); }

    public boolean setSpawnLocation(int x, int y, int z) {
        spawn = new Location(this, x + 0.5, y, z + 0.5);
        return true;
    }

    public Block getBlockAt(final int x, final int y, final int z) {
        final String key = x + "," + y + "," + z;
        return new Block() {
            public Material getType() { Material m = blocks.get(key); return m != null ? m : ground(y); }
            public void setType(Material type) { blocks.put(key, type); }
            public World getWorld() { return StandInWorld.this; }
            public int getX() { return x; }
            public int getY() { return y; }
            public int getZ() { return z; }
            public Location getLocation() { return new Location(StandInWorld.this, x, y, z); }
        };
    }

    public Block getHighestBlockAt(int x, int z) { return getBlockAt(x, getHighestBlockYAt(x, z), z); }

    /** The highest solid block (-64 when there is none). */
    public int getHighestBlockYAt(int x, int z) {
        int y = 319;
        while (y > -64 && !getBlockAt(x, y, z).getType().isSolid()) y--;
        return y;
    }

    /** A copy of the item, lying at the place. */
    public Item dropItemNaturally(Location location, ItemStack item) {
        // The drop lies exactly at the given place, unlike Bukkit, whose dropItemNaturally adds a
        // random offset.
        StandInEntity.Drop drop = new StandInEntity.Drop(location, item.clone());
        entities.add(drop);
        return drop;
    }

    @Override public String toString() { return "World{" + name + "}"; }
}
