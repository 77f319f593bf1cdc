/* The example: the stand-in game's main class, the host's part and no more. It makes the game on the title screen
   with a game directory, loads Weather Glass as the named loader finds it (Fabric: the client entrypoints of
   fabric.mod.json; NeoForge: the @Mod class whose id neoforge.mods.toml names, given a mod bus and a container),
   bakes the models through that loader's hook, then runs client ticks until the game stops or the count is reached.
   Run as: <fabric|neoforge> [ticks] [config]; with config it opens the mod's config screen the way Mod Menu or
   NeoForge's mod list does and saves a picture of it as screenshots/config.png. */
package net.minecraft.client.main;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Main {
    private static final Logger LOG = LoggerFactory.getLogger("Minecraft");

    public final Minecraft minecraft;
    private final Runnable tickEvent;
    private final UnaryOperator<Screen> configScreens;

    private Main(Minecraft minecraft, Runnable tickEvent, UnaryOperator<Screen> configScreens) {
        this.minecraft = minecraft;
        this.tickEvent = tickEvent;
        this.configScreens = configScreens;
    }

    public static void main(String[] args) throws Exception {
        Main game = start(args.length > 0 ? args[0] : "fabric", new File("."));
        boolean config = args.length > 2 && args[2].equals("config");
        if (config) {
            game.openConfigScreen();
        }
        int ran = game.run(args.length > 1 ? Integer.parseInt(args[1]) : 100);
        if (config) {
            Screenshot.grab(game.minecraft.gameDirectory, "config.png", game.minecraft.gameRenderer.mainRenderTarget(), 1,
                    message -> LOG.info(message.getString()));
        }
        LOG.info("Stopping after {} ticks", ran);
    }

    /** Makes the game, loads the mod through the named loader and bakes the models through its hook. */
    public static Main start(String loader, File gameDirectory) throws Exception {
        Minecraft minecraft = new Minecraft(gameDirectory);
        return switch (loader) {
            case "fabric" -> fabric(minecraft);
            case "neoforge" -> neoForge(minecraft);
            default -> throw new IllegalArgumentException("Loader is fabric or neoforge, not " + loader);
        };
    }

    private static Main fabric(Minecraft minecraft) throws Exception {
        JsonObject entrypoints;
        try (Reader reader = reader("fabric.mod.json")) {
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        for (JsonElement entrypoint : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(entrypoint.getAsString())).onInitializeClient();
        }
        minecraft.getModelManager().bakeFabric();
        String modMenu = entrypoints.getAsJsonArray("modmenu").get(0).getAsString();
        return new Main(minecraft, () -> ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft),
                parent -> ((ModMenuApi) create(modMenu)).getModConfigScreenFactory().create(parent));
    }

    private static Main neoForge(Minecraft minecraft) throws Exception {
        URL toml = Main.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (toml == null) {
            throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
        }
        String modId;
        try (Reader reader = reader("META-INF/neoforge.mods.toml")) {
            List<Config> mods = new TomlParser().parse(reader).get("mods");
            modId = mods.getFirst().get("modId");
        }
        Class<?> modClass = modClass(ResourceManager.path(toml).getParent().getParent(), modId);
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId);
        Constructor<?> constructor = modClass.getConstructors()[0];
        constructor.newInstance(Arrays.stream(constructor.getParameterTypes())
                .map(type -> type == IEventBus.class ? modBus : type == ModContainer.class ? container : Dist.CLIENT)
                .toArray());
        minecraft.getModelManager().bakeNeoForge(modBus);
        return new Main(minecraft, () -> NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()),
                parent -> container.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                        .createScreen(container, parent));
    }

    /** The class in the mod file whose @Mod has this id and loads on the client. */
    private static Class<?> modClass(Path root, String modId) throws Exception {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.').replaceAll("\\.class$", "");
                Mod mod = Class.forName(name, false, Main.class.getClassLoader()).getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
                    return Class.forName(name, true, Main.class.getClassLoader());
                }
            }
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class in " + root);
    }

    private static Reader reader(String resource) {
        return new InputStreamReader(Main.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8);
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    /** One client tick, with the loader's tick event. */
    public void tick() {
        minecraft.tick(tickEvent);
    }

    /** Runs client ticks until the game stops or {@code ticks} have run; gives the number run. */
    public int run(int ticks) {
        int ran = 0;
        while (ran < ticks && minecraft.isRunning()) {
            tick();
            ran++;
        }
        return ran;
    }

    /** Opens the mod's config screen over the current screen, as the loader's config button does. */
    public Screen openConfigScreen() {
        Screen screen = configScreens.apply(minecraft.gui.screen());
        minecraft.gui.setScreen(screen);
        return screen;
    }
}
