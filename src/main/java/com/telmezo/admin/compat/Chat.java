/*
 * Sends chat lines to a command sender, passing the text, labels and hovers through Text.colour.
 * Players get components with click and hover actions through spigot(). Other senders get plain
 * text with each command shown after its label. If the component path throws anything, the player
 * gets a plain coloured line instead. Button carries a label, command, optional hover text, and
 * whether clicking suggests or runs the command.
 */
package com.telmezo.admin.compat;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Plain text and clickable suggestions/buttons. */
public final class Chat {

    private Chat() {}

    /**
     * Fields are final and package-visible, so send reads them directly; the run and suggest
     * factories only fix the suggest flag.
     */
    public static final class Button {
        final String label;
        final String command;
        final String hover;
        final boolean suggest;

        public Button(String label, String command, String hover, boolean suggest) {
            this.label = label;
            this.command = command;
            this.hover = hover;
            this.suggest = suggest;
        }

        public static Button run(String label, String command, String hover) {
            return new Button(label, command, hover, false);
        }

        public static Button suggest(String label, String command, String hover) {
            return new Button(label, command, hover, true);
        }
    }

    /** Sends a line of text with clickable buttons (e.g. [Ban] [Heal]). */
    public static void send(CommandSender to, String text, Button... buttons) {
        // Console and other non-player senders can't click, so each command is printed after its
        // label, e.g. "Online: [Ban] (/ban x)".
        if (!(to instanceof Player)) {
            StringBuilder plain = new StringBuilder(Text.colour(text));
            for (Button b : buttons) plain.append(' ').append(Text.colour(b.label))
                    .append(" (").append(b.command).append(')');
            to.sendMessage(plain.toString());
            return;
        }
        Player player = (Player) to;
        try {
            List<BaseComponent> line = new ArrayList<BaseComponent>();
            // fromLegacyText may split a coloured string into several components; the label loop
            // below gives every piece the same click and hover so the whole label reacts.
            for (BaseComponent c : TextComponent.fromLegacyText(Text.colour(text))) line.add(c);
            for (Button b : buttons) {
                // A separate plain space keeps buttons apart without making the gap clickable.
                line.add(new TextComponent(" "));
                for (BaseComponent c : TextComponent.fromLegacyText(Text.colour(b.label))) {
                    c.setClickEvent(new ClickEvent(b.suggest
                            ? ClickEvent.Action.SUGGEST_COMMAND : ClickEvent.Action.RUN_COMMAND, b.command));
                    // A null or empty hover means no tooltip rather than a blank one.
                    if (b.hover != null && !b.hover.isEmpty()) {
                        c.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                TextComponent.fromLegacyText(Text.colour(b.hover))));
                    }
                    line.add(c);
                }
            }
            player.spigot().sendMessage(line.toArray(new BaseComponent[0]));
        } catch (Throwable fallback) {
            StringBuilder plain = new StringBuilder(Text.colour(text));
            for (Button b : buttons) plain.append(' ').append(Text.colour(b.label)).append(" &7")
                    .append(b.command);
            // The whole line is coloured again because the &7 markers were appended after the
            // first colouring.
            player.sendMessage(Text.colour(plain.toString()));
        }
    }

    /**
     * Clickable text: clicking runs {@code command}, or inserts it into the player's chat box when
     * {@code suggest} is true.
     */
    public static void clickable(CommandSender to, String text, String command, String hover,
                                 boolean suggest) {
        if (!(to instanceof Player)) {
            to.sendMessage(Text.colour(text) + " (" + command + ")");
            return;
        }
        try {
            BaseComponent[] parts = TextComponent.fromLegacyText(Text.colour(text));
            // Each component gets the click action, as in send, so every coloured part of the text
            // is clickable.
            for (BaseComponent c : parts) {
                c.setClickEvent(new ClickEvent(suggest
                        ? ClickEvent.Action.SUGGEST_COMMAND : ClickEvent.Action.RUN_COMMAND, command));
                if (hover != null && !hover.isEmpty()) {
                    c.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                            TextComponent.fromLegacyText(Text.colour(hover))));
                }
            }
            ((Player) to).spigot().sendMessage(parts);
        } catch (Throwable fallback) {
            // This fallback sends only the text, dropping the command and hover.
            to.sendMessage(Text.colour(text));
        }
    }

}
