package forge.tooltipcreator;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@Mod("tooltipcreator")
public final class TooltipCreator {

    public TooltipCreator() {
        TooltipConfig.loadOrCreate(FMLPaths.CONFIGDIR.get());
        NeoForge.EVENT_BUS.addListener(TooltipCreator::onItemTooltip);
    }

    private static void onItemTooltip(ItemTooltipEvent event) {
        String key = BuiltInRegistries.ITEM.getKey(event.getItemStack().getItem()).toString();
        List<TooltipConfig.RuleLine> lines = TooltipConfig.getRules().get(key);
        if (lines == null) return;

        boolean gated = false;
        for (TooltipConfig.RuleLine rl : lines) {
            gated |= rl.shift;
            if (!rl.shift || TooltipConfig.isTriggerDown(rl)) addLines(event.getToolTip(), rl.text);
        }
        if (gated && !TooltipConfig.anyTriggerDown(lines)) addLines(event.getToolTip(), TooltipConfig.getShiftHintLine(key));
    }

    /**
     * Effects are resolved at every redraw, so palettes move. A tooltip line shows no line break,
     * so each piece of the text gets its own line, starting with the codes that the pieces before
     * it set.
     */
    private static void addLines(List<Component> toolTip, String text) {
        String codes = "";
        for (String piece : TooltipConfig.resolveEffects(text).split("\\R")) {
            toolTip.add(TooltipConfig.legacyToComponent(codes + piece));
            codes += piece.replaceAll("(\u00A7.)|.", "$1");
        }
    }
}
