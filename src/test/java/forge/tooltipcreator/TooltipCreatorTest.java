/*
 * Runs the mod end to end: it is constructed once after its config file is deleted, so it loads
 * the example config it writes. Each tooltip is built by posting an ItemTooltipEvent on the real
 * event bus, as the stub Main does. The tests then read back the lines the listener adds. The
 * key-hold test needs an X display and xdotool to press a real key.
 */
package forge.tooltipcreator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWNativeX11;

// The mod as NeoForge loads it, constructed once, with the example config it writes
class TooltipCreatorTest {

    /**
     * Relative to the working directory, which is also where the stub FMLPaths points CONFIGDIR.
     */
    private static final Path CFG = Path.of("config", TooltipConfig.FILE_NAME);

    @BeforeAll
    static void startMod() throws Exception {
        // Removing any file left over from an earlier run makes loadOrCreate write and load the
        // example afresh.
        Files.deleteIfExists(CFG);
        new TooltipCreator();
    }

    // The lines that the mod adds below the item's name, as the game would draw them
    private static List<Component> tooltip(String id) {
        // The item name is put first, as the game does, and the subList view returned below skips
        // it.
        List<Component> toolTip = new ArrayList<>(List.of(Component.literal(id)));
        // The stub registry records the id when it is first asked for, so the handler's getKey
        // returns this same id.
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, toolTip));
        return toolTip.subList(1, toolTip.size());
    }

    private static List<String> texts(String id) {
        return tooltip(id).stream().map(Component::getString).toList();
    }

    @Test
    void startWritesExampleAndColorsTooltip() {
        assertTrue(Files.exists(CFG));
        List<Component> lines = tooltip("minecraft:diamond");
        assertEquals(1, lines.size());
        assertEquals("Shiny and valuable.", lines.get(0).getString());
        assertEquals("aqua", lines.get(0).getSiblings().get(0).getStyle().toString());
    }

    @Test
    void gatedLinesShowHintWhileNothingIsHeld() {
        // With no key held, a gated item shows only its hint: the default hint for diamond_ore and
        // gold_ore's own hint. For the stick the mod adds nothing.
        assertEquals(List.of("Hold SHIFT for more info."), texts("minecraft:diamond_ore"));
        assertEquals(List.of("Hold the K key to see more!"), texts("minecraft:gold_ore"));
        assertEquals(List.of(), texts("minecraft:stick"));
    }

    @Test
    void gatedLineShowsWhileItsKeyIsHeld() throws Exception {
        // glfwInit fails with no display, so the test stops here with that message.
        assertTrue(GLFW.glfwInit(), "needs a display: run under xvfb-run");
        long window = GLFW.glfwCreateWindow(200, 100, "key test", 0L, 0L);
        assertTrue(window != 0L);
        // xdotool addresses the window by its X11 id, given as a decimal string.
        String x11 = Long.toString(GLFWNativeX11.glfwGetX11Window(window));
        try {
            // The window is made current, as Main does for the game's render thread, before the
            // mod reads any key state.
            GLFW.glfwMakeContextCurrent(window);
            // The --sync option waits until the window has focus, so the keydown that follows
            // reaches it.
            xdotool("windowfocus", "--sync", x11);
            xdotool("keydown", "k");
            // Processes events for at most 50 rounds of 0.1 s, about five seconds, until GLFW
            // reports K as pressed.
            for (int i = 0; i < 50 && GLFW.glfwGetKey(window, GLFW.GLFW_KEY_K) != GLFW.GLFW_PRESS; i++) {
                GLFW.glfwWaitEventsTimeout(0.1);
            }
            assertEquals(List.of("Shiny and valuable."), texts("minecraft:gold_ore"));
        } finally {
            // The key is released even if an assertion fails, so the X server is not left holding
            // K down; the poll then takes in the release.
            xdotool("keyup", "k");
            GLFW.glfwPollEvents();
            GLFW.glfwMakeContextCurrent(0L);
            GLFW.glfwDestroyWindow(window);
            GLFW.glfwTerminate();
        }
    }

    private static void xdotool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("xdotool"));
        cmd.addAll(List.of(args));
        // The test fails unless xdotool exits with 0; inheritIO passes xdotool's messages through
        // to the test output.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    // As another mod calls the API once this one has loaded; "\n" gives a second line in the same color
    @Test
    void otherModsLinesAppearSplitAtNewlines() {
        // The Java literal "\\n" holds a backslash and an n, which parseApiLine turns into a break
        // that the mod splits into lines.
        TooltipConfig.ParsedLine pl = TooltipConfig.parseApiLine("&c", "From another\\nmod", false);
        TooltipConfig.addRuleLine("othermod:gem", pl.line, pl.shift, pl.holdText, pl.keyCode);
        List<Component> lines = tooltip("othermod:gem");
        assertEquals(List.of("From another", "mod"), lines.stream().map(Component::getString).toList());
        // The second line stays red because the mod starts each line with the codes set earlier in
        // the text.
        assertEquals("red", lines.get(1).getSiblings().get(0).getStyle().toString());
    }
}
