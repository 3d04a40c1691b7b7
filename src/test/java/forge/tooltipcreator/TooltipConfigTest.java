/*
 * Tests how TooltipConfig turns config lines into item rules and how it turns rule text into
 * styled components. Each config test writes a file into a fresh temporary directory and calls
 * loadOrCreate on it. It then reads the rules back through the static getRules map, so every
 * lookup depends on the most recent load. resolveEffects and legacyToComponent are also called
 * directly on literal section-sign strings.
 */
package forge.tooltipcreator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

// The rules that loadOrCreate reads from a config file, and how their text becomes a component
class TooltipConfigTest {

    /**
     * JUnit gives each test method a new empty directory, so a config file from one test is never
     * loaded in another.
     */
    @TempDir
    Path dir;

    private void load(String... lines) throws Exception {
        // Writes each argument as one line of the config file, under the name loadOrCreate looks
        // for in the given directory.
        Files.write(dir.resolve(TooltipConfig.FILE_NAME), List.of(lines));
        TooltipConfig.loadOrCreate(dir);
    }

    /**
     * Only the first RuleLine of an item is returned, and a key with no rules ends in a
     * NullPointerException here rather than a null.
     */
    private static TooltipConfig.RuleLine rule(String key) { return TooltipConfig.getRules().get(key).get(0); }

    private static String text(String key) { return rule(key).text; }

    // Each piece as "style:text"
    private static List<String> pieces(Component c) {
        // The style half comes from the stub Style.toString, so a sibling reads like
        // "aqua,italic:Both" or ":Plain" for no style.
        return c.getSiblings().stream().map(s -> s.getStyle() + ":" + s.getString()).toList();
    }

    @Test
    void lineFormsAndColors() throws Exception {
        load(
                "a:long:tooltip:&b:Long form",
                "a:short:red:Short form",
                "a:words:dark_aqua+bold:Words",
                "a:palette:Rainbow:Palette",
                "a:list:&e,&3:List",
                "a:empty::No color");
        assertEquals("\u00A7bLong form", text("a:long"));
        assertEquals("\u00A7cShort form", text("a:short"));
        assertEquals("\u00A73\u00A7lWords", text("a:words"));
        assertEquals("\u00A7zPalette", text("a:palette"));
        assertEquals("\u00A7e\u00A73List", text("a:list"));
        // An empty color field produces no rule at all for that item.
        assertNull(TooltipConfig.getRules().get("a:empty"));
    }

    @Test
    void suffixesInAnyOrderAndHoldTexts() throws Exception {
        // The bare holdkeytext line sets the hint for every gated rule that has no hint of its
        // own; a:two overrides it with its own hint.
        load(
                "holdkeytext:&7Press it",
                "a:one:tooltip:&a:One:key.F12:shift:true",
                "a:two:tooltip:&a:Two:holdkeytext:&cHold:key.K",
                "a:three:tooltip:&a:Three:shift:true");
        TooltipConfig.RuleLine one = rule("a:one");
        TooltipConfig.RuleLine two = rule("a:two");
        TooltipConfig.RuleLine three = rule("a:three");
        assertEquals("\u00A7aOne", one.text);
        assertTrue(one.shift);
        assertEquals(GLFW.GLFW_KEY_F12, one.keyCode);
        assertEquals("\u00A7aTwo", two.text);
        assertEquals(GLFW.GLFW_KEY_K, two.keyCode);
        // With no key suffix the key code is -1, which leaves the rule gated on shift alone.
        assertEquals(-1, three.keyCode);
        assertEquals("\u00A77Press it", TooltipConfig.getShiftHintLine("a:one"));
        // The id is given as "A:Two", so looking up a hint ignores case in the item key.
        assertEquals("\u00A7cHold", TooltipConfig.getShiftHintLine("A:Two"));
    }

    @Test
    void resolveEffectsColorsEachCharacterFromPalette() {
        // Each of the three visible characters gets its own palette code, and the space in "ab c"
        // stays uncoded after the b.
        assertTrue(TooltipConfig.resolveEffects("\u00A7zab c").matches("(\u00A7[c6eab9d]\\S ?){3}"));
        String adHoc = TooltipConfig.resolveEffects("\u00A7b\u00A7fab");
        assertTrue(adHoc.matches("\u00A7[bf]a\u00A7[bf]b"));
        // Two color codes in a row form an ad hoc palette; consecutive characters take different
        // codes from it.
        assertNotEquals(adHoc.charAt(1), adHoc.charAt(4));
        // A single color code is not a palette, so the text passes through unchanged.
        assertEquals("\u00A7bPlain", TooltipConfig.resolveEffects("\u00A7bPlain"));
    }

    @Test
    void legacyCodesBecomeStyledPieces() {
        Component c = TooltipConfig.legacyToComponent("\u00A7lBold\u00A7bAqua\u00A7oBoth\u00A7rPlain\u00A7");
        // A color code drops the bold set before it, a format code adds italic to the current
        // aqua, and a reset clears everything. A trailing lone section sign is kept as text.
        assertEquals(List.of("bold:Bold", "aqua:Aqua", "aqua,italic:Both", ":Plain\u00A7"), pieces(c));
    }

    @Test
    void shortFormTextKeepsItsColons() throws Exception {
        // The short form keeps every colon after the color as part of the text, except a trailing
        // ":shift:true", which is read as a suffix.
        load("minecraft:stick:&a:Ratio 1:2", "minecraft:apple:&a:Secret:shift:true");
        assertEquals("\u00A7aRatio 1:2", text("minecraft:stick"));
        assertEquals("\u00A7aSecret", text("minecraft:apple"));
        assertTrue(rule("minecraft:apple").shift);
    }

    @Test
    void italicIsNotAPalette() throws Exception {
        // "&o" is a format code, not a palette, so the text stays one italic piece.
        // "ketchupandmustard" is a palette of the codes e and c.
        load("a:book:&o:Quoted", "a:sauce:ketchupandmustard:Hot");
        Component book = TooltipConfig.legacyToComponent(TooltipConfig.resolveEffects(text("a:book")));
        assertEquals(List.of("italic:Quoted"), pieces(book));
        assertTrue(TooltipConfig.resolveEffects(text("a:sauce")).matches("(\u00A7[ec]\\S){3}"));
    }
}
