// Stand-in for Minecraft's BuiltInRegistries, written for this project: items and sounds by id.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;

public class BuiltInRegistries {
    // The default is named by id, not by Items.AIR, so that this class never starts Items itself.
    public static final Registry<Item> ITEM = new Registry<>(new ResourceLocation("air"));
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(null);

    public record Registry<T>(ResourceLocation defaultKey, Map<ResourceLocation, T> entries) {
        Registry(ResourceLocation defaultKey) {
            this(defaultKey, new HashMap<>());
        }

        public T register(ResourceLocation id, T value) {
            entries.put(id, value);
            return value;
        }

        public T get(ResourceLocation id) {
            return entries.getOrDefault(id, entries.get(defaultKey));
        }

        public ResourceLocation getKey(T value) {
            // An unregistered item gives null here; Minecraft's item registry gives its default
            // key.
            return entries.keySet().stream().filter(id -> entries.get(id) == value).findFirst().orElse(null);
        }
    }
}
