// Stand-in for the game's client, the host's part alone: it opens the game window when a display is
// there, constructs the mod as NeoForge does, then posts a tooltip event for each item id given, as
// the game does while an item is hovered, and prints each line as its styled pieces.
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.List;

import forge.tooltipcreator.TooltipCreator;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.lwjgl.glfw.GLFW;

public final class Main {

    public static void main(String[] args) throws InterruptedException {
        long window = GLFW.glfwInit() ? GLFW.glfwCreateWindow(480, 160, "Hold Shift or K here", 0L, 0L) : 0L;
        // As on the game's render thread, where the mod reads the keys
        if (window != 0L) GLFW.glfwMakeContextCurrent(window);
        else System.out.println("No display: printing the tooltips once, with no key held.");

        new TooltipCreator();

        for (int second = 0; second < (window != 0L ? 15 : 1); second++) {
            if (window != 0L) GLFW.glfwPollEvents();
            for (String id : args) {
                List<Component> toolTip = new ArrayList<>(List.of(Component.literal(id)));
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
                NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, toolTip));
                for (Component line : toolTip) System.out.println(render(line));
            }
            System.out.println();
            if (window != 0L) Thread.sleep(1000);
        }

        if (window != 0L) GLFW.glfwDestroyWindow(window);
        GLFW.glfwTerminate();
    }

    // Each piece as "[style]text", or the bare text when it has no style
    private static String render(Component line) {
        List<Component> pieces = line.getSiblings().isEmpty() ? List.of(line) : line.getSiblings();
        StringBuilder out = new StringBuilder();
        for (Component piece : pieces) {
            String style = piece.getStyle().toString();
            out.append(style.isEmpty() ? "" : "[" + style + "]").append(piece.getString());
        }
        return out.toString();
    }
}
