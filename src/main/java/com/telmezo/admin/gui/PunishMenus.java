/*
 * Builds the chest menus staff use to review punishments, notes and alternate accounts, and to
 * punish one player step by step. The overview reads only the newest 500 stored punishments, while
 * the active list scans every id in the store. Notes and alts read one player's PlayerData, and
 * alts finds other accounts through shared IPs. Guided punishing runs picker, then durations for
 * timed actions, then reasons, then run, carrying each staff member's choices in a Draft keyed by
 * their UUID. run turns the draft into a chat command, drops the draft and reopens the player menu
 * two ticks later.
 */
package com.telmezo.admin.gui;

import com.telmezo.admin.ForgeAdminPlugin;
import com.telmezo.admin.compat.Compat;
import com.telmezo.admin.compat.Mats;
import com.telmezo.admin.compat.Text;
import com.telmezo.admin.data.PlayerData;
import com.telmezo.admin.gui.Menu.Action;
import com.telmezo.admin.gui.Prompts.Answer;
import com.telmezo.admin.punish.Punishment;
import com.telmezo.admin.punish.PunishmentService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/** Punishment overview, active bans/mutes, alts, notes and guided punishing. */
public final class PunishMenus {
  private final ForgeAdminPlugin plugin;
  public PunishMenus(ForgeAdminPlugin plugin) { this.plugin = plugin; }

  /**
   * Passes when the viewer holds either the named node or the literal forgeadmin.* node, so
   * wildcard holders see every button unlocked.
   */
  private boolean can(Player p, String permission) {
    return p.hasPermission(permission) || p.hasPermission("forgeadmin.*");
  }

  /** Icon for a punishment type. */
  static ItemStack icon(Punishment pu) {
    // Timed and permanent variants share one icon, and any type not listed here, such as warnings,
    // falls through to PAPER.
    switch (pu.type) {
      case BAN: case TEMPBAN:     return Mats.item("IRON_BARS");
      case IPBAN: case TEMPIPBAN: return Mats.item("CHAIN", "IRON_BARS");
      case MUTE: case TEMPMUTE:   return Mats.item("WRITABLE_BOOK");
      case KICK:                  return Mats.item("LEATHER_BOOTS");
      default:                    return Mats.item("PAPER");
    }
  }

  /* ---------- overview ---------- */

  public void overview(final Player p, final int page) {
    // One timestamp serves every inForce check and expiry text in this render, so counts and lore
    // agree with each other.
    final long now = System.currentTimeMillis();

    List<Punishment> recent = new ArrayList<>();
    int bans = 0, mutes = 0;
    // Walks ids downward from the newest, so the list is newest first; it stops at id 1 or after
    // 500 records, and null ids are skipped without counting toward the 500.
    for (int id = plugin.punishments().store().nextId() - 1; id >= 1 && recent.size() < 500; id--) {
      Punishment pu = plugin.punishments().store().get(id);
      if (pu != null) recent.add(pu);
    }
    // The ban and mute totals only cover these recent records, not the whole store.
    for (Punishment pu : recent) {
      if (pu.type.ban && pu.inForce(now)) bans++;
      if (pu.type.mute() && pu.inForce(now)) mutes++;
    }

    Menu m = new Menu(p, "&8Punishments", 6);
    m.button(2, "IRON_BARS", "&cActive bans: " + bans, new Action() { public void click(Player q, ClickType t) { active(q, true, 0); } }, "&eClick to review and lift");
    m.button(4, "WRITABLE_BOOK", "&eActive mutes: " + mutes, new Action() { public void click(Player q, ClickType t) { active(q, false, 0); } }, "&eClick to review and lift");
    m.button(6, "PAPER", "&6Open reports: " + plugin.reports().open().size(), new Action() { public void click(Player q, ClickType t) { plugin.menus().reports(q, 0); } });

    // Recent history, newest first
    for (int i = page * 36; i < Math.min((page + 1) * 36, recent.size()); i++) {
      // Page n shows list indices n*36 to n*36+35 in slots 9 to 44; with 50 records, page 1 shows
      // indices 36 to 49 in slots 9 to 22.
      final Punishment pu = recent.get(i);
      // For lasting types the status reads Active with the expiry while in force, Expired when the
      // record is still flagged active but its time has passed, and otherwise names who lifted it;
      // other types get a blank line.
      m.button(9 + (i - page * 36), icon(pu),
               "&" + pu.type.colour + pu.type.name() + " &f" + pu.targetName + " &8#" + pu.id,
               new Action() { public void click(Player q, ClickType t) { if (pu.target != null) plugin.menus().player(q, pu.target); } },
               "By: " + pu.staffName + " · " + PunishmentService.when(pu.created),
               "Reason: " + pu.reason,
               pu.type.lasting()
                 ? (pu.inForce(now) ? "&aActive · " + plugin.punishments().expires(pu, now) : pu.active ? "&7Expired" : "&7Lifted by " + pu.removedBy) : "",
               pu.target == null ? "" : "&eClick to manage the player");
    }
    m.frame(new Action() { public void click(Player q, ClickType t) { plugin.menus().home(q); } });
    // Lower page numbers hold newer records, so Newer steps back a page.
    if (page > 0) m.button(45, "ARROW", "&eNewer", new Action() { public void click(Player q, ClickType t) { overview(q, page - 1); } });
    // Older appears only while records remain past this page; with 40 records, page 0 shows it
    // because 36 is below 40.
    if ((page + 1) * 36 < recent.size()) m.button(53, "ARROW", "&eOlder", new Action() { public void click(Player q, ClickType t) { overview(q, page + 1); } });
    m.button(49, "COMPASS", "&eLook up a player", new Action() { public void click(Player q, ClickType t) {
      // The name is resolved for online or offline players; an unknown name raises
      // IllegalArgumentException carrying the player-never-joined message, and the second callback
      // reopens this same page.
      plugin.prompts().ask(q, "&eWhich player? Online or offline names work.", new Answer() {
        @Override public void answer(Player r, String text) {
          UUID id = plugin.players().uuid(text);
          if (id == null) throw new IllegalArgumentException(plugin.messages().get("player-never-joined", "input", text));
          plugin.menus().player(r, id);
        }
      }, new Runnable() { public void run() { overview(q, page); } });
    } }, "Type a name in chat");
    m.open(p);
  }

  /* ---------- active punishments ---------- */

  public void active(final Player p, final boolean bans, final int page) {
    final long now = System.currentTimeMillis();
    List<Punishment> list = new ArrayList<>();
    // Scans every id from 1 to nextId()-1, not just the 500 the overview reads, so totals here can
    // exceed the overview's counts.
    for (int id = 1; id < plugin.punishments().store().nextId(); id++) {
      Punishment pu = plugin.punishments().store().get(id);
      if (pu == null || !pu.inForce(now)) continue;
      if (bans ? pu.type.ban : pu.type.mute()) list.add(pu);
    }
    // Sorts by creation time descending, so the newest punishments come first.
    Collections.sort(list, new Comparator<Punishment>() {
      @Override public int compare(Punishment a, Punishment b) { return Long.compare(b.created, a.created); }
    });

    Menu m = new Menu(p, bans ? "&8Active bans (" + list.size() + ")" : "&8Active mutes (" + list.size() + ")", 6);
    // 45 entries per page fill slots 0 to 44; page 2 starts at list index 90.
    for (int i = page * 45; i < Math.min((page + 1) * 45, list.size()); i++) {
      final Punishment pu = list.get(i);
      // Records without a target UUID fall back to the type icon instead of a player head.
      m.button(i - page * 45, pu.target == null ? icon(pu) : Compat.head(Bukkit.getOfflinePlayer(pu.target)),
               "&" + pu.type.colour + pu.targetName + " &8#" + pu.id,
               new Action() { public void click(Player q, ClickType t) {
                 // The IP check comes first, so IP records are lifted by address through unbanIp
                 // rather than by player.
                 if (t.isRightClick()) {
                   String permission = pu.type.ip() ? "forgeadmin.punish.unbanip"
                       : pu.type.ban ? "forgeadmin.punish.unban" : "forgeadmin.punish.unmute";
                   // Without the matching node the viewer gets a message and the menu stays
                   // unchanged.
                   if (!can(q, permission)) { plugin.messages().send(q, "no-permission", "permission", permission); return; }
                   if (pu.type.ip()) plugin.punishments().unbanIp(q, pu.ip, "GUI");
                   else if (pu.type.ban) plugin.punishments().unban(q, pu.target, pu.targetName, "GUI");
                   else plugin.punishments().unmute(q, pu.target, pu.targetName, "GUI");
                   // Rebuilds the same page so the lifted entry disappears.
                   active(q, bans, page);
                 } else if (pu.target != null) plugin.menus().player(q, pu.target);
               } },
               "Type: " + pu.type,
               "By: " + pu.staffName + " · " + PunishmentService.when(pu.created),
               "Reason: " + pu.reason, "Expires: " + plugin.punishments().expires(pu, now),
               "&eLeft: manage player  &cRight: lift");
    }
    // Slot 22 is the centre of the item area; the null action makes the placeholder inert.
    if (list.isEmpty()) m.button(22, Mats.dye("LIME"), "&aNothing active", null);
    m.frame(new Action() { public void click(Player q, ClickType t) { overview(q, 0); } });
    if (page > 0) m.button(45, "ARROW", "&ePrevious", new Action() { public void click(Player q, ClickType t) { active(q, bans, page - 1); } });
    if ((page + 1) * 45 < list.size()) m.button(53, "ARROW", "&eNext", new Action() { public void click(Player q, ClickType t) { active(q, bans, page + 1); } });
    m.open(p);
  }

  /* ---------- notes ---------- */

  public void notes(final Player p, final UUID id) {
    // The permission check runs before any player data is loaded.
    if (!can(p, "forgeadmin.moderation.notes")) { plugin.messages().send(p, "no-permission", "permission", "forgeadmin.moderation.notes"); return; }
    final PlayerData d = plugin.players().get(id);
    List<PlayerData.Note> notes = d.notes();

    Menu m = new Menu(p, "&8Notes: " + d.name(), 6);
    for (int i = 0; i < Math.min(45, notes.size()); i++) {
      // Reads from the end of the list so the newest note comes first; with 3 notes, i=0 shows
      // index 2, and only the newest 45 are shown.
      PlayerData.Note n = notes.get(notes.size() - 1 - i);
      List<String> lore = new ArrayList<>();
      lore.add("&7" + PunishmentService.when(n.time) + " by &f" + n.staff);
      lore.add("");
      // Note text is wrapped to 38 characters per lore line.
      for (String part : ServerMenus.wrap(n.text, 38)) lore.add("&f" + part);
      // The title keeps only the first ten characters of the formatted time.
      m.button(i, "PAPER", "&e" + n.staff + " &7" + PunishmentService.when(n.time).substring(0, 10),
               null, lore.toArray(new String[0]));
    }
    if (notes.isEmpty()) m.button(22, "NAME_TAG", "&7No notes yet", null, "Add the first one below");
    m.frame(new Action() { public void click(Player q, ClickType t) { plugin.menus().player(q, id); } });
    m.button(48, "LIME_DYE", "&aAdd a note", new Action() { public void click(Player q, ClickType t) {
      plugin.prompts().ask(q, "&eType the note about &6" + d.name() + "&e.", new Answer() {
        @Override public void answer(Player r, String text) {
          // The note records the typing staff member's name and the current time, is audited, and
          // the menu is rebuilt to show it.
          d.addNote(r.getName(), text, System.currentTimeMillis());
          plugin.audit(r.getName(), "note " + d.name() + ": " + text);
          plugin.messages().send(r, "server.notes-added");
          notes(r, id);
        }
      }, new Runnable() { public void run() { notes(q, id); } });
    } });
    if (!notes.isEmpty()) {
      m.button(50, "BARRIER", "&cClear all notes", new Action() { public void click(Player q, ClickType t) {
        // A plain click does nothing; only a shift click clears and audits, which serves as the
        // confirmation step.
        if (t.isShiftClick()) { d.clearNotes(); plugin.audit(q.getName(), "notes cleared " + d.name()); notes(q, id); }
      } }, "&cShift click to confirm");
    }
    m.open(p);
  }

  /* ---------- alternate accounts ---------- */

  /** Other accounts that share a known IP with this player. */
  public void alts(final Player p, final UUID id) {
    if (!can(p, "forgeadmin.punish.alts")) { plugin.messages().send(p, "no-permission", "permission", "forgeadmin.punish.alts"); return; }
    final PlayerData data = plugin.players().get(id);

    // The LinkedHashSet merges accounts found through several shared IPs into one entry and keeps
    // discovery order; the viewed player is skipped.
    Set<UUID> seen = new LinkedHashSet<>();
    for (String ip : data.ips()) for (PlayerData other : plugin.players().byIp(ip)) {
      if (other.id().equals(id)) continue;
      seen.add(other.id());
    }

    Menu m = new Menu(p, "&8Alts: " + data.name(), 6);
    long now = System.currentTimeMillis();
    int slot = 0;
    for (final UUID alt : seen) {
      // At most 45 alts are shown, matching the item slots.
      if (slot >= 45) break;
      PlayerData other = plugin.players().get(alt);
      Punishment ban = plugin.punishments().store().activeBan(alt, now);
      Punishment mute = plugin.punishments().store().activeMute(alt, now);
      // Colour and status follow one priority: banned, then muted, then online, else plain; a
      // lastQuit of 0 reads as "now" when online and "unknown" otherwise.
      m.button(slot++, Compat.head(Bukkit.getOfflinePlayer(alt)),
               (ban != null ? "&c" : mute != null ? "&e" : Bukkit.getPlayer(alt) != null ? "&a" : "&f") + other.name(),
               new Action() { public void click(Player q, ClickType t) { plugin.menus().player(q, alt); } },
               ban != null ? "&cBanned #" + ban.id : mute != null ? "&eMuted #" + mute.id
                 : Bukkit.getPlayer(alt) != null ? "&aOnline" : "&7Clean",
               "Last seen: " + (other.lastQuit() == 0 ? (Bukkit.getPlayer(alt) != null ? "now" : "unknown")
                 : Text.formatDuration(now - other.lastQuit()) + " ago"),
               "Shared IPs: " + shared(data, other), "&eClick to manage");
    }
    // slot stays 0 only when the set was empty.
    if (slot == 0) m.button(22, Mats.dye("LIME"), "&aNo other accounts share an IP", null);
    m.frame(new Action() { public void click(Player q, ClickType t) { plugin.menus().player(q, id); } });
    m.open(p);
  }

  /**
   * Counts each of a's IPs that b also has; if a has three IPs and b shares two of them, the
   * result is 2.
   */
  private static int shared(PlayerData a, PlayerData b) {
    int n = 0;
    for (String ip : a.ips()) if (b.ips().contains(ip)) n++;
    return n;
  }

  /* ---------- guided punishing ---------- */

  /** A staff member's in-progress punishment, carried through the wizard. */
  private static final class Draft {
    /**
     * action holds the command name to run, an empty duration means none is given, and silent adds
     * the -s flag.
     */
    String action; String duration = ""; boolean silent;
  }

  /**
   * One draft per staff member, kept across menus until run removes it; the silent choice survives
   * new action picks because those reset only action and duration.
   */
  private final Map<UUID, Draft> drafts = new HashMap<>();
  /**
   * Creates the draft on first use, so callers never get null.
   */
  private Draft draft(Player p) {
    Draft d = drafts.get(p.getUniqueId());
    if (d == null) drafts.put(p.getUniqueId(), d = new Draft());
    return d;
  }

  /** Action picker for one player: current state plus the available punishment actions. */
  public void picker(final Player p, final UUID id) {
    final String name = plugin.players().name(id);
    final Draft d = draft(p);
    long now = System.currentTimeMillis();
    Punishment ban = plugin.punishments().store().activeBan(id, now);
    Punishment mute = plugin.punishments().store().activeMute(id, now);
    int warnings = plugin.punishments().store().activeWarnings(id, 0).size();

    Menu m = new Menu(p, "&8Punish: " + name, 5);
    m.button(4, Compat.head(Bukkit.getOfflinePlayer(id)), "&e" + name, null,
             ban != null ? "&cBanned #" + ban.id : "&7Not banned",
             mute != null ? "&eMuted #" + mute.id : "&7Not muted",
             "Active warnings: " + warnings,
             "History: " + plugin.punishments().store().history(id).size() + " entries");

    // Each call supplies the slot, required node, icon, label, command name and whether a duration
    // step follows.
    action(m, p, 10, "forgeadmin.punish.warn", "PAPER", "&eWarn", "warn", false, id, "Adds a warning; escalation may follow");
    action(m, p, 11, "forgeadmin.punish.kick", "LEATHER_BOOTS", "&6Kick", "kick", false, id,
           Bukkit.getPlayer(id) == null ? "&cPlayer is offline" : "Disconnects the player");
    action(m, p, 12, "forgeadmin.punish.mute", "WRITABLE_BOOK", "&eTemp-mute", "tempmute", true, id, "Choose a duration next");
    action(m, p, 13, "forgeadmin.punish.mute", "WRITABLE_BOOK", "&eMute (permanent)", "mute", false, id, "Until unmuted");
    action(m, p, 14, "forgeadmin.punish.tempban", "IRON_BARS", "&cTemp-ban", "tempban", true, id, "Choose a duration next");
    action(m, p, 15, "forgeadmin.punish.ban", "IRON_BARS", "&cBan (permanent)", "ban", false, id, "Until unbanned");
    action(m, p, 16, "forgeadmin.punish.ipban", "CHAIN", "&4IP ban", "ipban", false, id, "Bans the player's last IP; alts included");

    // Unmute, unban and unwarn run as commands issued by the viewer using the player's name, then
    // rebuild the picker; without the node the click does nothing.
    if (mute != null) m.button(21, Mats.dye("LIME"), "&aUnmute", new Action() { public void click(Player q, ClickType t) {
      if (can(q, "forgeadmin.punish.unmute")) { q.performCommand("unmute " + name); picker(q, id); } } }, "Lift mute #" + mute.id);
    if (ban != null) m.button(22, Mats.dye("LIME"), "&aUnban", new Action() { public void click(Player q, ClickType t) {
      if (can(q, "forgeadmin.punish.unban")) { q.performCommand("unban " + name); picker(q, id); } } }, "Lift ban #" + ban.id);
    if (warnings > 0) m.button(23, Mats.dye("LIME"), "&aRemove a warning", new Action() { public void click(Player q, ClickType t) {
      // Shift click appends " all" to remove every warning instead of the newest.
      if (can(q, "forgeadmin.punish.unwarn")) { q.performCommand("unwarn " + name + (t.isShiftClick() ? " all" : "")); picker(q, id); } } },
      "&eClick: newest warning  &cShift: all");

    // Toggling flips the viewer's own draft and rebuilds so the dye colour and label update.
    m.button(30, d.silent ? Mats.dye("LIME") : Mats.dye("GRAY"),
             "&7Silent: " + (d.silent ? "&aon" : "&coff"),
             new Action() { public void click(Player q, ClickType t) { if (can(q, "forgeadmin.punish.silent")) { draft(q).silent = !draft(q).silent; picker(q, id); } } },
             "Only staff see silent punishments");
    m.button(32, "BOOK", "&7History", new Action() { public void click(Player q, ClickType t) { plugin.menus().history(q, id, name, 0); } });
    m.frame(new Action() { public void click(Player q, ClickType t) { plugin.menus().player(q, id); } });
    m.open(p);
  }

  /**
   * A punishment button, or a locked placeholder when the viewer lacks the permission.
   */
  private void action(Menu m, final Player p, int slot, final String permission, String icon, final String label,
                      final String command, final boolean timed, final UUID id, String... lore) {
    // Locked entries show a gray dye with a null action, so they can't start a draft.
    if (!can(p, permission)) {
      m.button(slot, Mats.dye("GRAY"), label + " &8(locked)", null, "Requires " + permission);
      return;
    }
    m.button(slot, icon, label, new Action() { public void click(Player q, ClickType t) {
      // Resets the duration on each new pick so a value from an earlier draft doesn't carry into
      // this one.
      draft(q).action = command; draft(q).duration = "";
      if (timed) durations(q, id); else reasons(q, id);
    } }, lore);
  }

  public void durations(final Player p, final UUID id) {
    Menu m = new Menu(p, "&8Duration", 3);
    String[][] options = {{"10m", "10 minutes"}, {"30m", "30 minutes"}, {"1h", "1 hour"},
                          {"6h", "6 hours"}, {"1d", "1 day"}, {"7d", "7 days"}, {"30d", "30 days"}};
    // The seven presets fill slots 10 to 16.
    for (int i = 0; i < options.length; i++) {
      final String duration = options[i][0];
      m.button(10 + i, "CLOCK", "&e" + options[i][1], new Action() { public void click(Player q, ClickType t) {
        draft(q).duration = duration; reasons(q, id);
      } });
    }
    m.button(17, "BEDROCK", "&cPermanent", new Action() { public void click(Player q, ClickType t) {
      // Removing "temp" turns tempban into ban and tempmute into mute, and the duration is
      // cleared, so the command runs without one.
      Draft d = draft(q); d.duration = ""; d.action = d.action.replace("temp", ""); reasons(q, id);
    } });
    m.frame(new Action() { public void click(Player q, ClickType t) { picker(q, id); } });
    m.button(22, "WRITABLE_BOOK", "&7Type a duration", new Action() { public void click(Player q, ClickType t) {
      plugin.prompts().ask(q, "&eDuration, e.g. &f45m&e, &f2h30m&e, &f14d&e, &f1mo&e:", new Answer() {
        @Override public void answer(Player r, String text) {
          // The typed text must parse to a positive duration; the raw text, not the parsed value,
          // is stored and later passed to the command.
          if (Text.parseDuration(text) <= 0) throw new IllegalArgumentException(plugin.messages().get("invalid-duration", "input", text));
          draft(r).duration = text; reasons(r, id);
        }
      }, new Runnable() { public void run() { durations(q, id); } });
    } }, "Any duration like 45m, 2h30m or 14d");
    m.open(p);
  }

  public void reasons(final Player p, final UUID id) {
    final String name = plugin.players().name(id);
    final Draft d = draft(p);
    Menu m = new Menu(p, "&8Reason", 4);
    // Previews the command the draft will produce, including duration and silent flag.
    m.button(4, "BOOK", "&e" + d.action + " " + name + (d.duration.isEmpty() ? "" : " " + d.duration) + (d.silent ? " &8(silent)" : ""),
             null, "Pick a reason to run this punishment");

    String[] presets = {"Hacking / cheating", "Griefing", "Toxicity / harassment", "Advertising",
                        "Spam", "Inappropriate name or skin", "Exploiting bugs", "Alt account evasion",
                        "Staff disrespect", "Breaking the rules"};
    for (int i = 0; i < presets.length; i++) {
      final String reason = presets[i];
      // Slots skip 16 and 17: presets 0 to 6 land in slots 9 to 15, and preset 7 lands at 9+7+2 =
      // 18.
      m.button(9 + i + (i >= 7 ? 2 : 0), "PAPER", "&e" + reason, new Action() { public void click(Player q, ClickType t) { run(q, id, reason); } });
    }
    m.frame(new Action() { public void click(Player q, ClickType t) {
      // Back goes to durations only while the action still starts with temp; choosing Permanent
      // removed that prefix, so back then returns to the picker.
      if (d.action != null && d.action.startsWith("temp")) durations(q, id); else picker(q, id);
    } });
    m.button(31, "WRITABLE_BOOK", "&aType a custom reason", new Action() { public void click(Player q, ClickType t) {
      plugin.prompts().ask(q, "&eReason for the " + d.action + " of &6" + name + "&e:", new Answer() {
        // The custom text is used as the reason unchanged.
        @Override public void answer(Player r, String text) { run(r, id, text); }
      }, new Runnable() { public void run() { reasons(q, id); } });
    } }, "Type it in chat");
    m.open(p);
  }

  /** Runs the assembled punishment as a command issued by the staff member. */
  private void run(final Player q, final UUID id, String reason) {
    Draft d = draft(q);
    String name = plugin.players().name(id);
    q.closeInventory();
    // Builds the command in the order action, name, optional duration, optional -s, reason; for
    // example "tempban Steve 1d -s Griefing".
    q.performCommand(d.action + " " + name + (d.duration.isEmpty() ? "" : " " + d.duration) + (d.silent ? " -s" : "") + " " + reason);
    // Dropping the draft means the next punishment starts fresh, with silent off.
    drafts.remove(q.getUniqueId());
    // Reopens the player menu two ticks later, and only if the staff member is still online.
    Bukkit.getScheduler().runTaskLater(plugin, new Runnable() { public void run() {
      if (q.isOnline()) plugin.menus().player(q, id); } }, 2L);
  }
}
