package com.telmezo.admin.punish;

import java.util.UUID;

/** A record of one punishment plus its mutable lift state. */
public final class Punishment {

    /** The eight punishment kinds. Case names double as config-action names. */
    public enum Type {
        BAN("c", true), TEMPBAN("c", true), IPBAN("4", true), TEMPIPBAN("4", true),
        MUTE("e", false), TEMPMUTE("e", false), KICK("6", false), WARN("d", false);

        /** Colour code per type. */
        public final String colour;
        /** True for the four bans. */
        public final boolean ban;

        Type(String colour, boolean ban) { this.colour = colour; this.ban = ban; }

        public boolean mute() { return this == MUTE || this == TEMPMUTE; }

        public boolean ip() { return this == IPBAN || this == TEMPIPBAN; }

        public boolean temporary() { return this == TEMPBAN || this == TEMPIPBAN || this == TEMPMUTE; }

        /** True for the types that stay in force until expiry or a lift. */
        public boolean lasting() { return this != KICK; }
    }

    public final int id;
    public final Type type;
    /** The punished player, or {@code null} for an IP ban. */
    public final UUID target;
    public final String targetName;
    /** The punished address for IP bans, otherwise empty. */
    public final String ip;
    /** The staff member, or {@code null} for the console. */
    public final UUID staff;
    public final String staffName;
    public final String reason;
    /** Creation time in millis. */
    public final long created;
    /** Expiry time in millis, or {@code 0} for permanent. */
    public final long expires;
    /** Whether the action was issued with {@code -s}. */
    public final boolean silent;

    /** Mutable lift state. */
    public boolean active;
    public String removedBy = "";
    public String removedReason = "";
    public long removedAt;

    public Punishment(int id, Type type, UUID target, String targetName, String ip, UUID staff,
               String staffName, String reason, long created, long expires, boolean silent) {
        this.id = id;
        this.type = type;
        this.target = target;
        this.targetName = targetName;
        this.ip = ip == null ? "" : ip;
        this.staff = staff;
        this.staffName = staffName;
        this.reason = reason;
        this.created = created;
        this.expires = expires;
        this.silent = silent;
        this.active = type.lasting();
    }

    /** True when the punishment never expires on its own. */
    public boolean permanent() { return expires <= 0; }

    /** True when the timer has run out, independent of any manual lift. */
    public boolean expired(long now) { return !permanent() && now >= expires; }

    /** True when the punishment is currently in force at {@code now}. */
    public boolean inForce(long now) { return active && !expired(now); }

    /** Remaining duration in millis, {@code 0} for permanent, clamped at 0. */
    public long remaining(long now) {
        return permanent() ? 0 : Math.max(0, expires - now);
    }
}
