// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/** An entity is about to take damage. */
public class EntityDamageEvent extends EntityEvent implements Cancellable {
    /**
     * Bukkit has many more damage causes; only these eight exist in this stub.
     */
    public enum DamageCause { CUSTOM, ENTITY_ATTACK, FALL, FIRE, LAVA, DROWNING, VOID, SUFFOCATION }

    private final DamageCause cause;
    private double damage;
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.cause = cause; this.damage = damage;
    }

    public DamageCause getCause() { return cause; }
    public double getDamage() { return damage; }
    public void setDamage(double damage) { this.damage = damage; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
