/* Stand-in for Minecraft's client: the game the mod runs in. It starts on the title screen; a client tick runs the
   integrated server's tasks, ticks the open screen, fires the loader's tick event, meshes the dirty sections once
   and draws a frame. */
package net.minecraft.client;

import java.io.File;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public final LevelExtractor levelExtractor;
    public final GameRenderer gameRenderer;
    private final Window window = new Window(854, 480);
    private final AtlasManager atlasManager = new AtlasManager();
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager(this);
    private @Nullable MinecraftServer server;
    private boolean running = true;

    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.gui = new Gui(this);
        this.levelExtractor = new LevelExtractor(this);
        this.gameRenderer = new GameRenderer(this);
        gui.setScreen(new TitleScreen());
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** One client tick; {@code tickEvent} is the loader's end-of-tick event. */
    public void tick(Runnable tickEvent) {
        if (server != null) {
            server.tick();
        }
        Screen screen = gui.screen();
        if (screen != null) {
            screen.tick();
        }
        tickEvent.run();
        levelExtractor.meshDirty();
        gameRenderer.render();
    }

    /** In a world with a screen that pauses the game open. */
    public boolean isPaused() {
        return level != null && gui.screen() != null && gui.screen().isPauseScreen();
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }

    /** Joins a world made by {@link WorldOpenFlows}. */
    public void joinWorld(MinecraftServer server, ClientLevel level, LocalPlayer player) {
        this.server = server;
        this.level = level;
        this.player = player;
        gui.setScreen(null);
        levelExtractor.allChanged();
    }

    public @Nullable MinecraftServer getSingleplayerServer() {
        return server;
    }

    public AtlasManager getAtlasManager() {
        return atlasManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public Window getWindow() {
        return window;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this);
    }
}
