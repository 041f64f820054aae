// Stand-in for Forge's mod loader, written for this project: finds the mod through META-INF/mods.toml, registers
// its event subscribers, constructs its @Mod class, and reads and watches its config files.
package net.minecraftforge.fml;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileWatcher;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.Mod.EventBusSubscriber.Bus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public class ModLoadingContext {
    private static ModLoadingContext current;
    private final MinecraftServer server;
    private final Path folder;
    private final String modId;
    private final List<Method> modBus = new ArrayList<>();
    private final List<Method> forgeBus = new ArrayList<>();

    private ModLoadingContext(MinecraftServer server, Path folder, String modId) {
        this.server = server;
        this.folder = folder;
        this.modId = modId;
    }

    /**
     * Gives the last loaded context, unlike Forge, where it belongs to the mod now loading.
     */
    public static ModLoadingContext get() {
        return current;
    }

    // The mod's classes are the ones in the class path folder that holds its META-INF/mods.toml.
    public static ModLoadingContext load(MinecraftServer server, Path folder) {
        ClassLoader loader = ModLoadingContext.class.getClassLoader();
        URL modsToml = loader.getResource("META-INF/mods.toml");
        Path root = Path.of(URI.create(modsToml.toString())).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            List<Config> mods = TomlFormat.instance().createParser().parse(modsToml).get("mods");
            // Only the first mod in mods.toml is read, unlike Forge, which loads each one it
            // lists.
            current = new ModLoadingContext(server, folder, mods.get(0).get("modId"));
            List<Class<?>> classes = new ArrayList<>();
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
            }
            for (Class<?> type : classes) {
                // Classes are taken whatever their modid, unlike Forge, which registers only the
                // mod's own subscribers.
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                for (Method method : subscriber == null ? new Method[0] : type.getDeclaredMethods()) {
                    if (!method.isAnnotationPresent(SubscribeEvent.class)) continue;
                    method.setAccessible(true);
                    (subscriber.bus() == Bus.MOD ? current.modBus : current.forgeBus).add(method);
                }
            }
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(current.modId)) type.getConstructor().newInstance();
            }
            return current;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load the mod", e);
        }
    }

    // Each static subscriber gets the events that are instances of its parameter type.
    public void post(Bus bus, Object event) {
        try {
            for (Method method : bus == Bus.MOD ? modBus : forgeBus) {
                if (method.getParameterTypes()[0].isInstance(event)) method.invoke(null, event);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        Path path = folder.resolve("config").resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
        try {
            Files.createDirectories(path.getParent());
            // Saved at once, not on a background thread, so a save cannot land after the watch starts or over an edit.
            CommentedFileConfig file = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder().build();
            spec.load(file);
            post(Bus.MOD, new ModConfigEvent.Loading());
            // The watcher can fire on the truncation before the new text is written; reading at once would
            // see an empty file and write the defaults over the edit, so the reload waits a moment.
            Executor reload = CompletableFuture.delayedExecutor(200, TimeUnit.MILLISECONDS, server::execute);
            FileWatcher.defaultInstance().addWatch(path, () -> reload.execute(() -> {
                // Only the newest server drives the mod's static config values (tests start several).
                if (current != this) return;
                spec.load(file);
                post(Bus.MOD, new ModConfigEvent.Reloading());
            }));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }
}
