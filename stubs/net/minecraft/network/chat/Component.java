// Stand-in for Minecraft's chat Component: a text with a style and child components.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {

    static MutableComponent empty() { return literal(""); }

    static MutableComponent literal(String text) { return new MutableComponent(text); }

    // The text of this component and all its children
    String getString();

    Style getStyle();

    List<Component> getSiblings();
}
