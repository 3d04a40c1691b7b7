// Stand-in for Minecraft's DefaultedRegistry: entries by id and ids by entry. The game's registry holds
// every entry from the start; here an id is registered when it is first asked for.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class DefaultedRegistry<T> {

    private final Supplier<T> factory;
    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> byEntry = new HashMap<>();

    public DefaultedRegistry(Supplier<T> factory) { this.factory = factory; }

    public T get(ResourceLocation id) {
        return byId.computeIfAbsent(id, k -> {
            T entry = factory.get();
            byEntry.put(entry, k);
            return entry;
        });
    }

    public ResourceLocation getKey(T entry) { return byEntry.get(entry); }
}
