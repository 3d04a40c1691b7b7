// Stand-in for Minecraft's Style: an immutable color and set of effects.
package net.minecraft.network.chat;

import java.util.Locale;
import java.util.StringJoiner;

import net.minecraft.ChatFormatting;

public final class Style {

    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    private final ChatFormatting color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;

    private Style(ChatFormatting color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    public Style withColor(ChatFormatting color) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated); }
    public Style withBold(Boolean bold) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated); }
    public Style withItalic(Boolean italic) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated); }
    public Style withUnderlined(Boolean underlined) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated); }
    public Style withStrikethrough(Boolean strikethrough) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated); }
    public Style withObfuscated(Boolean obfuscated) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated); }

    // Names the color and the effects that are on, e.g. "aqua,bold"; empty for EMPTY
    @Override
    public String toString() {
        // The tests compare against this short form, such as "aqua,bold". Minecraft's own
        // Style.toString prints a braced key=value form instead.
        StringJoiner out = new StringJoiner(",");
        if (color != null) out.add(color.name().toLowerCase(Locale.ENGLISH));
        if (Boolean.TRUE.equals(bold)) out.add("bold");
        if (Boolean.TRUE.equals(italic)) out.add("italic");
        if (Boolean.TRUE.equals(underlined)) out.add("underlined");
        if (Boolean.TRUE.equals(strikethrough)) out.add("strikethrough");
        if (Boolean.TRUE.equals(obfuscated)) out.add("obfuscated");
        return out.toString();
    }
}
