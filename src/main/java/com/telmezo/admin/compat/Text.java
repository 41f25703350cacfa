package com.telmezo.admin.compat;

import java.util.Collection;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Colour codes, placeholders, durations and the small text checks the commands share. */
public final class Text {

    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");
    private static final Pattern DURATION = Pattern.compile("(\\d+)(mo|[smhdwy])");
    private static final Pattern IP = Pattern.compile("(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}");
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_-]{1,16}");

    private Text() {}

    /** Turns {@code &} colour codes into section signs, and {@code &#RRGGBB} into a hex colour where the server has them. */
    public static String colour(String text) {
        if (text == null) return "";
        Matcher hex = HEX.matcher(text);
        StringBuffer out = new StringBuffer();
        while (hex.find()) {
            String code = Compat.hex(hex.group(1));
            // quoteReplacement keeps any $ or \ in the code literal. When Compat.hex gives null,
            // the &#RRGGBB text is left as typed.
            hex.appendReplacement(out, Matcher.quoteReplacement(code != null ? code : hex.group()));
        }
        hex.appendTail(out);
        char[] chars = out.toString().toCharArray();
        // The loop stops one short of the end, so a trailing & stays. In "&&a" only the second &
        // becomes a section sign.
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == '&' && "0123456789abcdefklmnorABCDEFKLMNOR".indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00a7';
                // Lower-casing makes &A and &a give the same code.
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    /** Removes colour codes, both {@code &} and section-sign ones. */
    public static String strip(String text) {
        return text == null ? "" : text.replaceAll("(?i)\u00a7[0-9a-fk-orx]|&[0-9a-fk-or]", "");
    }

    /** Replaces each {@code {key}} with its value: fill(text, "player", name, "reason", reason). */
    public static String fill(String text, String... pairs) {
        if (text == null) return "";
        // A key left without a value at the end of pairs is ignored.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text = text.replace("{" + pairs[i] + "}", pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return text;
    }

    public static String join(Collection<String> parts, String separator) {
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (out.length() > 0) out.append(separator);
            out.append(part);
        }
        return out.toString();
    }

    /** A duration as "1d 2h 5m" (seconds only under an hour), "45s" or "0s". */
    public static String formatDuration(long millis) {
        // Negative input gives "0s". Division truncates, so 1999 ms is 1s.
        long seconds = Math.max(0, millis / 1000);
        long days = seconds / 86400, hours = seconds % 86400 / 3600, minutes = seconds % 3600 / 60;
        StringBuilder out = new StringBuilder();
        if (days > 0) out.append(days).append("d ");
        if (hours > 0) out.append(hours).append("h ");
        if (minutes > 0) out.append(minutes).append("m ");
        // Seconds appear only when there are no days or hours. 3725000 ms gives "1h 2m" and 65000
        // ms gives "1m 5s".
        if (days == 0 && hours == 0 && (seconds % 60 > 0 || out.length() == 0)) out.append(seconds % 60).append("s ");
        return out.toString().trim();
    }

    /**
     * Reads "30m", "2h30m", "14d", "1mo", "1y" (units s m h d w mo y) into millis. "perm", "permanent"
     * and "0" give 0, meaning permanent; text that cannot be read gives -1.
     */
    public static long parseDuration(String input) {
        if (input == null) return -1;
        String text = input.trim().toLowerCase(Locale.ROOT);
        if (text.equals("perm") || text.equals("permanent") || text.equals("0")) return 0;
        Matcher m = DURATION.matcher(text);
        long total = 0;
        int end = 0;
        // Each unit must start where the last one ended. "mo" comes first in the alternation, so
        // "1mo" is a month, not a minute followed by o.
        while (m.find() && m.start() == end) {
            long amount = Long.parseLong(m.group(1));
            String unit = m.group(2);
            long each = unit.equals("s") ? 1000L : unit.equals("m") ? 60000L : unit.equals("h") ? 3600000L
                    : unit.equals("d") ? 86400000L : unit.equals("w") ? 604800000L
                    : unit.equals("mo") ? 2592000000L : 31536000000L;
            total += amount * each;
            end = m.end();
        }
        // "2h30m" gives 7200000 + 1800000 = 9000000. "0s" adds up to 0 and so gives -1; only the
        // exact words above mean permanent.
        return end == 0 || end != text.length() || total <= 0 ? -1 : total;
    }

    /** A dotted IPv4 address such as 203.0.113.7. */
    public static boolean looksLikeIp(String text) {
        return text != null && IP.matcher(text).matches();
    }

    /** A warp or home name: letters, digits, _ and -, 1 to 16 of them. */
    public static boolean validName(String text) {
        return text != null && NAME.matcher(text).matches();
    }
}
