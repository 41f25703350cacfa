// Stand-in server (stubs/, not Bukkit or CraftBukkit): entities of the stand-in worlds.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** An entity in a world (an armour stand, say); the nested classes are mobs, animals and dropped items. */
class StandInEntity implements Entity {
    private final UUID id;
    private final EntityType type;
    Location location;
    boolean dead;
    private String customName;
    private int fireTicks;

    StandInEntity(UUID id, EntityType type, Location location) { this.id = id; this.type = type; this.location = location.clone(); }

    /** A new entity of the type at the place, added to its world. */
    static StandInEntity spawn(EntityType type, Location at) {
        StandInEntity e;
        switch (type) {
            case ZOMBIE: case SKELETON: case CREEPER: e = new Mob(type, at); break;
            case COW: case PIG: case SHEEP: e = new Animal(type, at); break;
            case DROPPED_ITEM: e = new Drop(at, new ItemStack(Material.STONE)); break;
            case PLAYER: throw new IllegalArgumentException("Players join, they are not spawned");
            default: e = new StandInEntity(UUID.randomUUID(), type, at);
        }
        ((StandInWorld) at.getWorld()).entities.add(e);
        return e;
    }

    public UUID getUniqueId() { return id; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public boolean teleport(Location to) { location = to.clone(); return true; }
    public boolean isDead() { return dead; }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }

    public void remove() {
        dead = true;
        ((StandInWorld) getWorld()).entities.remove(this);
    }

    /** Health with a max-health attribute, and potion effects. */
    static class Living extends StandInEntity implements LivingEntity {
        double health = 20, maxHealth = 20;
        private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<PotionEffectType, PotionEffect>();

        Living(UUID id, EntityType type, Location location) { super(id, type, location); }

        public double getHealth() { return health; }

        public void setHealth(double health) {
            if (health < 0 || health > maxHealth) throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + ", not " + health);
            this.health = health;
            // At zero health the entity is taken off its world straight away and no death event
            // fires. In Bukkit the entity dies and EntityDeathEvent is called.
            if (health == 0) remove();
        }

        public double getMaxHealth() { return maxHealth; }
        public void setMaxHealth(double max) { maxHealth = max; health = Math.min(health, max); }

        /**
         * Every attribute asked for is backed by max health here, and getValue applies no
         * modifiers. Bukkit gives each attribute its own instance, or null where the entity lacks
         * it.
         */
        public AttributeInstance getAttribute(final Attribute attribute) {
            return new AttributeInstance() {
                public Attribute getAttribute() { return attribute; }
                public double getBaseValue() { return maxHealth; }
                public void setBaseValue(double value) { setMaxHealth(value); }
                public double getValue() { return maxHealth; }
            };
        }

        public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<PotionEffect>(effects.values()); }
        public boolean addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), effect); return true; }
        public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    }

    static final class Mob extends Living implements Monster {
        Mob(EntityType type, Location at) { super(UUID.randomUUID(), type, at); }
    }

    static final class Animal extends Living implements Animals {
        Animal(EntityType type, Location at) { super(UUID.randomUUID(), type, at); }
    }

    static final class Drop extends StandInEntity implements Item {
        private final ItemStack stack;

        Drop(Location at, ItemStack stack) { super(UUID.randomUUID(), EntityType.DROPPED_ITEM, at); this.stack = stack; }

        public ItemStack getItemStack() { return stack; }
    }
}
