// Stand-in for the Bukkit API (stubs/, not Bukkit): only the members ForgeAdmin and the stand-in server call.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/** A mob picks a target. */
public class EntityTargetEvent extends EntityEvent implements Cancellable {
    public enum TargetReason { CLOSEST_PLAYER, TARGET_ATTACKED_ENTITY, CUSTOM }

    private Entity target;
    private final TargetReason reason;
    private boolean cancelled;

    public EntityTargetEvent(Entity entity, Entity target, TargetReason reason) {
        super(entity);
        this.target = target; this.reason = reason;
    }

    public Entity getTarget() { return target; }
    public void setTarget(Entity target) { this.target = target; }
    public TargetReason getReason() { return reason; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
