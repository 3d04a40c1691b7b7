/*
 * Loads per-item tooltip rules from a text config into a static map keyed by lowercase
 * "modid:item", and turns their legacy section-sign formatting into styled chat components.
 * loadOrCreate clears the shared state, writes an example file if none exists, then readConfig
 * runs each line through Latin-1 repair, '&'-code translation, newline unescaping, color-prefix
 * normalization and suffix parsing (":shift:", ":key.", ":holdkeytext:") into RuleLine entries.
 * parseApiLine and addRuleLine offer the same parsing and storing to callers in code. At display
 * time resolveEffects expands palette markers into per-character colors that shift every 200 ms,
 * legacyToComponent builds the Component, and isTriggerDown/anyTriggerDown poll the current GLFW
 * window to decide whether shift-gated lines apply.
 */
package forge.tooltipcreator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import org.lwjgl.glfw.GLFW;

public final class TooltipConfig {

    public static final String FILE_NAME = "TooltipCreator.cfg";

    /**
     * Lists keep file order and collect every rule for the same item. loadOrCreate clears the map,
     * so lines added through addRuleLine before a reload are dropped.
     */
    private static final Map<String, List<RuleLine>> RULES = new HashMap<>();
    /**
     * Prefix char of every legacy formatting code this class writes or reads.
     */
    private static final char SECTION = '\u00A7';

    /**
     * Built-in palettes of color code chars that resolveEffects cycles through, one entry per
     * visible character; a repeated entry, such as 'b' in DIAMOND, makes that color come up more
     * often in the cycle.
     */
    private static final char[] RAINBOW             = new char[]{'c', '6', 'e', 'a', 'b', '9', 'd'};
    private static final char[] DIAMOND             = new char[]{'3', 'b', 'f', 'b', '9', 'b'};
    private static final char[] BLACKNWHITE         = new char[]{'7', 'f'};
    private static final char[] ORANGENYELLOW       = new char[]{'6', 'e'};
    private static final char[] PINKNTEAL           = new char[]{'d', '3'};
    private static final char[] GOLD                = new char[]{'6', 'e', 'f', 'e', '6'};
    private static final char[] IRON                = new char[]{'7', 'f', '7', '8'};
    private static final char[] STONE               = new char[]{'8', '7', '8'};
    private static final char[] WOODEN              = new char[]{'6', '4', '6', '8'};
    private static final char[] CHRISTMAS           = new char[]{'f', 'c', 'a'};
    private static final char[] KETCHUPANDMUSTARD   = new char[]{'e', 'c'};
    private static final char[] WATER               = new char[]{'b', '9'};
    private static final char[] LAVA                = new char[]{'6', 'c', 'e', 'c', '6', '4'};

    /**
     * Set by a standalone "holdkeytext:" line, the last such line wins; getShiftHintLine falls
     * back to it when a rule has no hold text of its own.
     */
    private static String globalHoldText = null;

    private TooltipConfig() {}

    /**
     * Returns the live map rather than a copy, so changes made by callers affect lookups here.
     */
    public static Map<String, List<RuleLine>> getRules() { return RULES; }

    /**
     * Clearing happens before the null check, so a null directory leaves no rules and no global
     * hold text. A failure to create the directory is ignored; the read that follows then reports
     * its own error.
     */
    public static void loadOrCreate(Path configDir) {
        RULES.clear();
        globalHoldText = null;

        if (configDir == null) return;

        try { Files.createDirectories(configDir); } catch (IOException ignored) {}

        Path cfg = configDir.resolve(FILE_NAME);
        // The example is written only when the file is absent, so edits a user makes are never
        // overwritten; the freshly written example is then parsed like any other file.
        if (!Files.exists(cfg)) writeExample(cfg);
        readConfig(cfg);
    }

    /**
     * Write errors are swallowed and leave whatever part of the file was written. Only the three
     * "minecraft:" lines become rules: the other lines either start with '#' or have fewer than
     * three colons and are dropped by readConfig's length check.
     */
    private static void writeExample(Path cfg) {
        try (BufferedWriter out = Files.newBufferedWriter(cfg, StandardCharsets.UTF_8)) {
            out.write("# Tooltip Creator NeoForge - 26.2.06bneof-1.4b"); out.newLine();
            out.write(" Add one tooltip per line using this format:"); out.newLine();
            out.write("# modid:item:tooltip:" + SECTION + "b:Your tooltip text"); out.newLine(); out.newLine();
            out.write("# NOTE:"); out.newLine();
            out.write("#  - Minecraft color codes can be found here: https://minecraft.fandom.com/wiki/Formatting_codes"); out.newLine();
            out.write("# - You can also use words to set colors, but color codes are recommended."); out.newLine(); out.newLine();
            out.write("# Examples:"); out.newLine();
            out.write("minecraft:diamond:tooltip:" + SECTION + "b:Shiny and valuable."); out.newLine();
            out.write("minecraft:diamond_ore:tooltip:" + SECTION + "b," + SECTION + "f:Shiny and valuable.:shift:true"); out.newLine();
            out.write("minecraft:gold_ore:tooltip:" + SECTION + "e," + SECTION + "3:Shiny and valuable.:shift:true:holdkeytext:" + SECTION + "3,"
                    + SECTION + "6Hold the K key to see more!:key.K"); out.newLine(); out.newLine();
            out.newLine(); out.newLine(); out.newLine(); out.newLine(); out.newLine();
            out.newLine(); out.newLine(); out.newLine(); out.newLine(); out.newLine(); out.newLine();
            out.newLine(); out.newLine(); out.newLine(); out.newLine(); out.newLine(); out.newLine();
            out.write("Dhua av zll zvtlaopun jvvs? zla aol jvsvy afwl av yhpuivd."); out.newLine();
        } catch (IOException ignored) {}
    }

    private static void readConfig(Path cfg) {
        try (BufferedReader br = Files.newBufferedReader(cfg, StandardCharsets.UTF_8)) {
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                // Whitespace is trimmed first, so an indented "#" line still counts as a comment.
                if (line.isEmpty() || line.startsWith("#")) continue;

                String lowerLine = line.toLowerCase(Locale.ENGLISH);
                // The prefix is matched case-insensitively, but the value is cut from the original
                // line so its case survives.
                if (lowerLine.startsWith("holdkeytext:")) {
                    String value = line.substring("holdkeytext:".length()).trim();
                    value = translateAltColorCodes(fixMojibake(value));
                    value = unescapeNewlines(value);
                    value = normalizeLeadingPalette(value);
                    globalHoldText = value.isEmpty() ? null : value;
                    continue;
                }

                // A limit of 5 keeps every colon after the fourth in p[4]. For
                // "minecraft:diamond_ore:tooltip:§b,§f:Shiny and valuable.:shift:true" the fields
                // are the mod id, item, "tooltip", "§b,§f" and "Shiny and valuable.:shift:true".
                String[] p = line.split(":", 5);
                // Any line with fewer than three colons is skipped without a message.
                if (p.length < 4) continue;

                String modid = p[0].trim();
                String item = p[1].trim();

                String colorCode;
                String text;
                // Accepts both "modid:item:tooltip:color:text" and "modid:item:color:text". In the
                // short form the text is all that follows the third colon.
                if (p.length == 5 && "tooltip".equalsIgnoreCase(p[2].trim())) {
                    colorCode = p[3].trim();
                    text = p[4].trim();
                } else {
                    colorCode = p[2].trim();
                    // A limit of 4 keeps colons inside the text: "minecraft:stone:red:Hard: very"
                    // gives the text "Hard: very".
                    text = line.split(":", 4)[3].trim();
                }

                if (modid.isEmpty() || item.isEmpty() || colorCode.isEmpty() || text.isEmpty()) continue;

                // Repair runs first so "Â§b" becomes "§b" before '&' translation and word lookup;
                // "§b,§f" ends up as "§b§f".
                colorCode = normalizeColorPrefix(translateAltColorCodes(fixMojibake(colorCode)));
                text = translateAltColorCodes(fixMojibake(text));
                text = unescapeNewlines(text);

                // Suffixes are removed here, after newline unescaping, so the stored text no
                // longer holds them.
                MetaParse meta = parseMetaSuffixes(text);

                // getShiftHintLine lowercases its argument the same way, so lookups ignore case.
                String key = (modid + ":" + item).toLowerCase(Locale.ENGLISH);
                List<RuleLine> list = RULES.computeIfAbsent(key, k -> new ArrayList<>());
                // The color codes are stored as the start of the text, which is where
                // resolveEffects and legacyToComponent look for them.
                list.add(new RuleLine(colorCode + meta.text, meta.shift, meta.holdText, meta.keyCode));
            }
        } catch (Exception e) {
            System.err.println("[Tooltip Creator] Failed reading config: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Repairs a section sign that was decoded as Latin-1 ("Â§")
    private static String fixMojibake(String s) {
        if (s == null) return null;
        return s.replace("\u00C2" + SECTION, String.valueOf(SECTION));
    }

    /**
     * Only '&' followed by a formatting code or palette letter becomes a section sign, and that
     * letter is lowercased, so "&B" gives "§b"; "5 & 6" is left as it is. A string shorter than
     * two chars cannot hold a pair and is returned unchanged.
     */
    private static String translateAltColorCodes(String s) {
        if (s == null || s.length() < 2) return s;
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '&' && i + 1 < s.length()) {
                char c = Character.toLowerCase(s.charAt(i + 1));
                if (isValidMcCode(c) || "zyxwvutsqpghj".indexOf(c) >= 0) {
                    out.append(SECTION).append(c);
                    // Skips the code letter that was just written.
                    i++;
                    continue;
                }
            }
            out.append(ch);
        }
        return out.toString();
    }

    /**
     * Suffixes are removed from the end, one per pass, in any order and any number. For "Shiny and
     * valuable.:shift:true:holdkeytext:§3,§6Hold the K key to see more!:key.K", the first pass
     * takes ":key.K", the second takes the hold text, the third ":shift:true", leaving "Shiny and
     * valuable.".
     */
    private static MetaParse parseMetaSuffixes(String text) {
        if (text == null) return new MetaParse("", false, null, -1);
        String t = text.trim();
        boolean shift = false;
        String holdText = null;
        int keyCode = -1;

        while (true) {
            String lower = t.toLowerCase(Locale.ENGLISH);
            if (lower.endsWith(":shift:true")) {
                shift = true;
                t = t.substring(0, t.length() - ":shift:true".length()).trim();
                continue;
            }
            if (lower.endsWith(":shift:false")) {
                shift = false;
                t = t.substring(0, t.length() - ":shift:false".length()).trim();
                continue;
            }

            // An unknown key name is still removed from the text and still turns on shift gating,
            // but keyCode stays -1, so the Shift keys act as the trigger. ":key." with nothing
            // after it is left in the text.
            int keyIdx = lower.lastIndexOf(":key.");
            if (keyIdx >= 0 && keyIdx + 5 < t.length()) {
                String keyName = t.substring(keyIdx + 5).trim();
                int parsedKey = keyNameToGlfw(keyName);
                if (parsedKey != -1) keyCode = parsedKey;
                // Giving a trigger key or hold text makes the line shift-gated even without
                // ":shift:true".
                shift = true;
                t = t.substring(0, keyIdx).trim();
                continue;
            }

            int holdIdx = lower.lastIndexOf(":holdkeytext:");
            if (holdIdx >= 0 && holdIdx + ":holdkeytext:".length() < t.length()) {
                String hv = t.substring(holdIdx + ":holdkeytext:".length()).trim();
                hv = translateAltColorCodes(fixMojibake(hv));
                hv = unescapeNewlines(hv);
                hv = normalizeLeadingPalette(hv);
                holdText = hv.isEmpty() ? null : hv;
                shift = true;
                t = t.substring(0, holdIdx).trim();
                continue;
            }

            break;
        }
        return new MetaParse(t, shift, holdText, keyCode);
    }

    /**
     * Letters and digits map by offset from GLFW_KEY_A or GLFW_KEY_0, so "K" gives GLFW_KEY_A +
     * 10; "F12" gives GLFW_KEY_F1 + 11. Names are upper-cased first, so "esc" and "Esc" both work,
     * and -1 means no match.
     */
    private static int keyNameToGlfw(String name) {
        if (name == null) return -1;
        String n = name.trim().toUpperCase(Locale.ENGLISH);
        if (n.isEmpty()) return -1;
        if (n.length() == 1) {
            char c = n.charAt(0);
            if (c >= 'A' && c <= 'Z') return GLFW.GLFW_KEY_A + (c - 'A');
            if (c >= '0' && c <= '9') return GLFW.GLFW_KEY_0 + (c - '0');
        }
        if (n.startsWith("F")) {
            try {
                int f = Integer.parseInt(n.substring(1));
                if (f >= 1 && f <= 25) return GLFW.GLFW_KEY_F1 + (f - 1);
            } catch (NumberFormatException ignored) {}
        }
        if ("SPACE".equals(n)) return GLFW.GLFW_KEY_SPACE;
        if ("TAB".equals(n)) return GLFW.GLFW_KEY_TAB;
        if ("ENTER".equals(n) || "RETURN".equals(n)) return GLFW.GLFW_KEY_ENTER;
        if ("ESC".equals(n) || "ESCAPE".equals(n)) return GLFW.GLFW_KEY_ESCAPE;
        if ("LEFT_SHIFT".equals(n) || "LSHIFT".equals(n)) return GLFW.GLFW_KEY_LEFT_SHIFT;
        if ("RIGHT_SHIFT".equals(n) || "RSHIFT".equals(n)) return GLFW.GLFW_KEY_RIGHT_SHIFT;
        if ("LEFT".equals(n)) return GLFW.GLFW_KEY_LEFT;
        if ("RIGHT".equals(n)) return GLFW.GLFW_KEY_RIGHT;
        if ("UP".equals(n)) return GLFW.GLFW_KEY_UP;
        if ("DOWN".equals(n)) return GLFW.GLFW_KEY_DOWN;
        return -1;
    }

    /**
     * Reads at most four leading color tokens joined by ',' or '+' and rewrites them as section
     * pairs, but only when at least two are found. For "red+blue Hello" it yields "§c§9 Hello",
     * the space kept; a single token or an effect code leaves the string unchanged.
     */
    private static String normalizeLeadingPalette(String s) {
        if (s == null) return null;
        if (s.length() < 2) return s;

        StringBuilder codes = new StringBuilder();
        int consumed = 0;
        int count = 0;

        // The cap of four matches the four palette slots resolveEffects reads.
        while (count < 4 && consumed < s.length()) {
            int next = parseOnePaletteToken(s, consumed);
            // No progress means the end of the string was reached.
            if (next <= consumed) break;

            String token = s.substring(consumed, next);
            char mc = tokenToColorChar(token);
            if (mc == '\0') break;

            codes.append(SECTION).append(mc);
            count++;
            consumed = next;

            if (consumed >= s.length()) break;
            char sep = s.charAt(consumed);
            if (sep == ',' || sep == '+') {
                consumed++;
                continue;
            }
            break;
        }

        if (count >= 2) return codes.toString() + s.substring(consumed);
        return s;
    }

    /**
     * A token that starts with a section sign or '&' is exactly two chars; any other token runs up
     * to the next ',', '+' or space, so a word token is cut at the first space.
     */
    private static int parseOnePaletteToken(String s, int start) {
        int n = s.length();
        if (start >= n) return start;

        char c0 = s.charAt(start);
        if ((c0 == SECTION || c0 == '&') && start + 1 < n) return start + 2;

        int i = start;
        while (i < n) {
            char c = s.charAt(i);
            if (c == ',' || c == '+' || c == ' ') break;
            i++;
        }
        return i;
    }

    /**
     * '\0' marks a token that is not one of the sixteen colors; effects, resets and palette
     * letters such as "&z" are rejected this way.
     */
    private static char tokenToColorChar(String token) {
        if (token == null) return '\0';
        String t = token.trim();
        if (t.isEmpty()) return '\0';

        String code = mapSingleTokenToMcCode(t.toLowerCase(Locale.ENGLISH));
        if (code == null || code.length() != 2 || code.charAt(0) != SECTION) return '\0';
        char c = Character.toLowerCase(code.charAt(1));
        return isColorCode(c) ? c : '\0';
    }

    /**
     * The whole string is first matched against the palette names, which map to the custom marker
     * letters; otherwise each ',' or '+' token is mapped alone and unknown tokens are dropped. So
     * "gold" alone gives "§u" (the GOLD palette), while "gold,red" gives "§6§c"; if nothing maps,
     * white "§f" is used.
     */
    private static String normalizeColorPrefix(String raw) {
        if (raw == null) return SECTION + "f";
        String s = raw.trim();
        if (s.isEmpty()) return SECTION + "f";

        if ("rainbow".equalsIgnoreCase(s)) return "" + SECTION + 'z';
        if ("diamond".equalsIgnoreCase(s)) return "" + SECTION + 'y';
        if ("blacknwhite".equalsIgnoreCase(s)) return "" + SECTION + 'x';
        if ("orangenyellow".equalsIgnoreCase(s)) return "" + SECTION + 'w';
        if ("pinknteal".equalsIgnoreCase(s)) return "" + SECTION + 'v';
        if ("gold".equalsIgnoreCase(s)) return "" + SECTION + 'u';
        if ("iron".equalsIgnoreCase(s)) return "" + SECTION + 't';
        if ("stone".equalsIgnoreCase(s)) return "" + SECTION + 's';
        if ("wooden".equalsIgnoreCase(s)) return "" + SECTION + 'q';
        if ("christmas".equalsIgnoreCase(s)) return "" + SECTION + 'p';
        if ("ketchupandmustard".equalsIgnoreCase(s)) return "" + SECTION + 'g';
        if ("water".equalsIgnoreCase(s)) return "" + SECTION + 'h';
        if ("lava".equalsIgnoreCase(s)) return "" + SECTION + 'j';

        String[] tokens = s.toLowerCase(Locale.ENGLISH).split("[,+]");
        StringBuilder out = new StringBuilder();
        for (String token : tokens) {
            if (token == null) continue;
            String t = token.trim();
            if (t.isEmpty()) continue;
            String code = mapSingleTokenToMcCode(t);
            if (code != null) out.append(code);
        }
        return out.length() == 0 ? SECTION + "f" : out.toString();
    }

    /**
     * A single bare character is accepted too, so "b" gives §b. The letters in "zyxwvutsqpghj" are
     * the palette markers read by resolveEffects.
     */
    private static String mapSingleTokenToMcCode(String t) {
        if (t == null) return null;
        if (t.length() == 2 && (t.charAt(0) == SECTION || t.charAt(0) == '&')) {
            char c = Character.toLowerCase(t.charAt(1));
            if (isValidMcCode(c) || "zyxwvutsqpghj".indexOf(c) >= 0) return "" + SECTION + c;
            return null;
        }

        // The single-char branch also lets a bare palette letter through, so "u" gives "§u".
        if (t.length() == 1) {
            char c = Character.toLowerCase(t.charAt(0));
            if (isValidMcCode(c) || "zyxwvutsqpghj".indexOf(c) >= 0) return "" + SECTION + c;
            return null;
        }

        // Colors
        if ("black".equals(t)) return SECTION + "0";
        if ("dark_blue".equals(t) || "navy".equals(t)) return SECTION + "1";
        if ("dark_green".equals(t)) return SECTION + "2";
        if ("dark_aqua".equals(t) || "teal".equals(t)) return SECTION + "3";
        if ("dark_red".equals(t)) return SECTION + "4";
        if ("dark_purple".equals(t) || "purple".equals(t)) return SECTION + "5";
        // "gold" here is plain color 6, reached only when gold is one token among several.
        if ("gold".equals(t) || "orange".equals(t)) return SECTION + "6";
        if ("gray".equals(t) || "grey".equals(t)) return SECTION + "7";
        if ("dark_gray".equals(t) || "dark_grey".equals(t)) return SECTION + "8";
        if ("blue".equals(t)) return SECTION + "9";
        if ("green".equals(t)) return SECTION + "a";
        if ("aqua".equals(t) || "cyan".equals(t)) return SECTION + "b";
        if ("red".equals(t)) return SECTION + "c";
        if ("light_purple".equals(t) || "pink".equals(t) || "magenta".equals(t)) return SECTION + "d";
        if ("yellow".equals(t)) return SECTION + "e";
        if ("white".equals(t)) return SECTION + "f";

        // Effects
        if ("obfuscated".equals(t) || "magic".equals(t)) return SECTION + "k";
        if ("bold".equals(t)) return SECTION + "l";
        if ("strikethrough".equals(t) || "strike".equals(t)) return SECTION + "m";
        if ("underline".equals(t) || "underlined".equals(t)) return SECTION + "n";
        if ("italic".equals(t) || "italics".equals(t)) return SECTION + "o";
        if ("reset".equals(t) || "normal".equals(t)) return SECTION + "r";

        return null;
    }

    /**
     * The sixteen colors, effects k to o, and reset r.
     */
    private static boolean isValidMcCode(char c) {
        return "0123456789abcdefklmnor".indexOf(c) >= 0;
    }

    /**
     * Colors only, no effects or reset.
     */
    private static boolean isColorCode(char c) {
        return "0123456789abcdef".indexOf(c) >= 0;
    }

    /**
     * The "\r\n" escape is replaced first; replacing "\n" first would leave "\r" plus a line feed,
     * which would then give a carriage return followed by a line feed instead of one line feed.
     */
    private static String unescapeNewlines(String s) {
        if (s == null) return null;
        String out = s.replace("\\r\\n", "\n");
        out = out.replace("\\n", "\n");
        out = out.replace("\\r", "\r");
        return out;
    }

    /**
     * Leading resets are kept as a prefix. When two to four color codes follow, they form a custom
     * palette; otherwise the next code letter may pick a built-in palette. The phase grows by one
     * every 200 ms, so calling this again later moves the colors along the text.
     */
    public static String resolveEffects(String line) {
        if (line == null || line.length() < 2) return line;
        int start = 0;

        while (start + 1 < line.length() && line.charAt(start) == SECTION &&
                Character.toLowerCase(line.charAt(start + 1)) == 'r') start += 2;

        // After the resets the line must start with a section sign followed by a code letter.
        if (start + 1 >= line.length() || line.charAt(start) != SECTION) return line;

        // Needs two full color pairs at the start, such as "§b§f" in "§b§fShiny", before a custom
        // palette is tried.
        if (start + 3 < line.length() && line.charAt(start) == SECTION &&
                isColorCode(Character.toLowerCase(line.charAt(start + 1))) && line.charAt(start + 2) == SECTION &&
                isColorCode(Character.toLowerCase(line.charAt(start + 3)))) {
            char[] pal = new char[4];
            int count = 0;
            int i = start;
            // Reads colors until a non-color code, a non-section char or the fourth slot is
            // filled.
            while (count < 4 && i + 1 < line.length() && line.charAt(i) == SECTION) {
                char c = Character.toLowerCase(line.charAt(i + 1));
                if (!isColorCode(c)) break;
                pal[count++] = c;
                i += 2;
            }
            if (count >= 2) {
                String prefix = start == 0 ? "" : line.substring(0, start);
                String text = line.substring(i);
                int phase = (int)(System.currentTimeMillis() / 200L);
                char[] palette = new char[count];
                System.arraycopy(pal, 0, palette, 0, count);
                return prefix + applyShiftedPalette(text, palette, phase);
            }
        }

        // Only the custom letters below select a built-in palette. Any other code, including plain
        // colors and effects, returns the line unchanged.
        char mode = Character.toLowerCase(line.charAt(start + 1));
        String prefix = (start == 0) ? "" : line.substring(0, start);
        String text = line.substring(start + 2);
        int phase = (int)(System.currentTimeMillis() / 200L);

        if (mode == 'z') return prefix + applyShiftedPalette(text, RAINBOW, phase);
        if (mode == 'y') return prefix + applyShiftedPalette(text, DIAMOND, phase);
        if (mode == 'x') return prefix + applyShiftedPalette(text, BLACKNWHITE, phase);
        if (mode == 'w') return prefix + applyShiftedPalette(text, ORANGENYELLOW, phase);
        if (mode == 'v') return prefix + applyShiftedPalette(text, PINKNTEAL, phase);
        if (mode == 'u') return prefix + applyShiftedPalette(text, GOLD, phase);
        if (mode == 't') return prefix + applyShiftedPalette(text, IRON, phase);
        if (mode == 's') return prefix + applyShiftedPalette(text, STONE, phase);
        if (mode == 'q') return prefix + applyShiftedPalette(text, WOODEN, phase);
        if (mode == 'p') return prefix + applyShiftedPalette(text, CHRISTMAS, phase);
        if (mode == 'g') return prefix + applyShiftedPalette(text, KETCHUPANDMUSTARD, phase);
        if (mode == 'h') return prefix + applyShiftedPalette(text, WATER, phase);
        if (mode == 'j') return prefix + applyShiftedPalette(text, LAVA, phase);

        return line;
    }

    /**
     * Each visible char gets the palette code at (phase + idx) modulo the palette length. Spaces
     * are copied without a code and do not advance idx, so colors run on across words: with phase
     * 0 and palette {b, f}, "Hi yo" becomes "§bH§fi §by§fo".
     */
    private static String applyShiftedPalette(String text, char[] palette, int phase) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder();
        int idx = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == ' ') { out.append(ch); continue; }
            int p = (phase + idx) % palette.length;
            out.append(SECTION).append(palette[p]);
            out.append(ch);
            idx++;
        }
        return out.toString();
    }

    /**
     * Lines without shift gating are never triggered. With no current GLFW context there is no
     * window to poll, so the result is false.
     */
    public static boolean isTriggerDown(RuleLine rl) {
        if (rl == null || !rl.shift) return false;

        long window = GLFW.glfwGetCurrentContext();
        if (window == 0L) return false;

        // A custom key replaces the Shift keys entirely instead of being added to them.
        if (rl.keyCode != -1) {
            return GLFW.glfwGetKey(window, rl.keyCode) == GLFW.GLFW_PRESS;
        }

        return GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
    }

    /**
     * Each gated line may use a different key, so the result is true as soon as any one of them is
     * held.
     */
    public static boolean anyTriggerDown(List<RuleLine> lines) {
        if (lines == null) return false;
        for (RuleLine rl : lines) {
            if (rl == null || !rl.shift) continue;
            if (isTriggerDown(rl)) return true;
        }
        return false;
    }

    /**
     * The hint comes from the item's first shift-gated line, then the global hold text, then a
     * white default. The key is lowercased to match how rules are stored.
     */
    public static String getShiftHintLine(String key) {
        String text = null;
        if (key != null) {
            List<RuleLine> list = RULES.get(key.toLowerCase(Locale.ENGLISH));
            if (list != null) {
                // Only the first shift-gated line decides the hold text
                for (RuleLine rl : list) {
                    if (rl == null || !rl.shift) continue;
                    if (rl.holdText != null && !rl.holdText.isEmpty()) text = rl.holdText;
                    break;
                }
            }
        }
        if (text == null || text.isEmpty()) {
            text = (globalHoldText != null && !globalHoldText.isEmpty()) ? globalHoldText : (SECTION + "fHold SHIFT for more info.");
        }
        return text;
    }

    /**
     * The text already starts with its color prefix. keyCode -1 means either Shift key triggers
     * the line, and a null holdText means getShiftHintLine falls back.
     */
    public static final class RuleLine {
        public final String text;
        public final boolean shift;
        public final String holdText;
        public final int keyCode;

        public RuleLine(String text, boolean shift, String holdText, int keyCode) {
            this.text = text;
            this.shift = shift;
            this.holdText = holdText;
            this.keyCode = keyCode;
        }
    }

    /**
     * Result of parseMetaSuffixes: the text with suffixes removed, plus what those suffixes set.
     */
    private static final class MetaParse {
        final String text;
        final boolean shift;
        final String holdText;
        final int keyCode;
        MetaParse(String text, boolean shift, String holdText, int keyCode) {
            this.text = text;
            this.shift = shift;
            this.holdText = holdText;
            this.keyCode = keyCode;
        }
    }

    /**
     * Same data as RuleLine, returned to callers, who can store it through addRuleLine.
     */
    public static final class ParsedLine {
        public final String line;
        public final boolean shift;
        public final String holdText;
        public final int keyCode;
        public ParsedLine(String line, boolean shift, String holdText, int keyCode) {
            this.line = line;
            this.shift = shift;
            this.holdText = holdText;
            this.keyCode = keyCode;
        }
    }

    /**
     * Uses the same pipeline as a config line, but null inputs become empty, an empty color
     * becomes "§f", and the text is kept even if empty. Shift gating is on if either the parameter
     * or a suffix asks for it.
     */
    public static ParsedLine parseApiLine(String color, String text, boolean shiftParam) {
        if (color == null) color = "";
        if (text == null) text = "";

        String colorCode = normalizeColorPrefix(translateAltColorCodes(fixMojibake(color)));
        String t = translateAltColorCodes(fixMojibake(text));
        t = unescapeNewlines(t);

        MetaParse meta = parseMetaSuffixes(t);
        boolean finalShift = shiftParam || meta.shift;

        return new ParsedLine(colorCode + meta.text, finalShift, meta.holdText, meta.keyCode);
    }

    /**
     * The line is stored as given, with no color or suffix processing. The key is lowercased, as
     * in readConfig.
     */
    public static void addRuleLine(String itemKey, String line, boolean shift, String holdText, int keyCode) {
        if (itemKey == null || line == null) return;
        String key = itemKey.toLowerCase(Locale.ENGLISH);
        // Appends to the same lists readConfig fills, after any lines from the file.
        List<RuleLine> list = RULES.computeIfAbsent(key, k -> new ArrayList<>());
        list.add(new RuleLine(line, shift, holdText, keyCode));
    }

    /**
     * Builds one literal child per run of equally styled text. A color code clears all effects, as
     * in legacy formatting, and 'r' clears color too. Unknown codes, palette letters included, are
     * dropped with no style change, and a section sign at the very end is kept as text. Example:
     * "§cA§lB" gives "A" in red and "B" in red bold.
     */
    public static Component legacyToComponent(String s) {
        if (s == null) return Component.empty();
        // Null and empty input give different components.
        if (s.isEmpty()) return Component.literal("");

        MutableComponent out = Component.literal("");
        ChatFormatting color = null;
        boolean bold = false;
        boolean italic = false;
        boolean under = false;
        boolean strike = false;
        boolean obf = false;

        StringBuilder seg = new StringBuilder();

        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == SECTION && i + 1 < s.length()) {
                // Flushing before the code is applied keeps the earlier text in the style it had.
                flushSeg(out, seg, color, bold, italic, under, strike, obf);

                char code = Character.toLowerCase(s.charAt(i + 1));
                if (code == 'r') {
                    color = null; bold = false; italic = false; under = false; strike = false; obf = false;
                } else if (isColorCode(code)) {
                    color = ChatFormatting.getByCode(code);
                    bold = false; italic = false; under = false; strike = false; obf = false;
                } else if (code == 'l') bold = true;
                else if (code == 'o') italic = true;
                else if (code == 'n') under = true;
                else if (code == 'm') strike = true;
                else if (code == 'k') obf = true;

                // Skips the code letter so it is not added as text.
                i++;
                continue;
            }
            seg.append(ch);
        }

        flushSeg(out, seg, color, bold, italic, under, strike, obf);
        return out;
    }

    /**
     * Empty runs are skipped, so back-to-back codes add no empty children. Clearing the builder
     * lets the caller reuse it for the next run.
     */
    private static void flushSeg(MutableComponent out, StringBuilder seg, ChatFormatting color, boolean bold, boolean italic, boolean under, boolean strike, boolean obf) {
        if (seg.length() == 0) return;
        MutableComponent c = Component.literal(seg.toString());
        Style style = Style.EMPTY;
        if (color != null) style = style.withColor(color);
        if (bold) style = style.withBold(true);
        if (italic) style = style.withItalic(true);
        if (under) style = style.withUnderlined(true);
        if (strike) style = style.withStrikethrough(true);
        if (obf) style = style.withObfuscated(true);
        c = c.setStyle(style);
        out.append(c);
        seg.setLength(0);
    }
}
