/*
 * A settings screen with two columns of cycle buttons, rain on the left and snow on the right,
 * under a row of two live preview tiles. The constructor snapshots the current config so Cancel
 * can restore it, while the buttons write straight into the shared config instance. Changes that
 * alter meshKey go through apply(), which compares the key before and after and reloads the
 * world's chunks when it differs. Done clamps and saves the config; Cancel restores the snapshot.
 * tick() advances both previews each tick, and removed() closes them.
 */
package com.garnetor.weatherglass;

import com.garnetor.weatherglass.client.GlassPreview;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class WeatherGlassConfigScreen extends Screen {
    /** Gap between the two columns. */
    private static final int GAP = 12;

    private final @Nullable Screen parent;
    /**
     * Order: rainAmount, rainStyle, rainPixels, snowAmount, snowPixels; Cancel restores by these
     * indices.
     */
    private final int[] old;
    private final boolean[] oldFlags; // insideFrost, breath

    /* The live demo tiles — one per effect column, kept across init() calls. */
    private @Nullable GlassPreview rainPreview;
    /**
     * Created together in init() and cleared together in removed(), so both are null or both are
     * set.
     */
    private @Nullable GlassPreview snowPreview;
    private int previewSize;
    private int previewY;

    /* Column geometry, set in init(); each preview is centred over its column. */
    private int leftX;
    private int rightX;
    private int column;

    /**
     * Takes the snapshot here rather than in init(), which can run more than once, so Cancel
     * always returns to the values present when the screen opened.
     */
    public WeatherGlassConfigScreen(final @Nullable Screen parent) {
        super(Component.translatable("weatherglass.config.title"));
        this.parent = parent;
        WeatherGlassConfig config = WeatherGlassConfig.get();
        this.old = new int[]{config.rainAmount, config.rainStyle, config.rainPixels,
                config.snowAmount, config.snowPixels};
        this.oldFlags = new boolean[]{config.insideFrost, config.breath};
    }

    @Override
    protected void init() {
        WeatherGlassConfig config = WeatherGlassConfig.get();

        /* Two control columns plus a header row of two live preview tiles on top. */
        this.column = Math.min(200, (this.width - 36) / 2);
        this.leftX = this.width / 2 - GAP / 2 - this.column;
        this.rightX = this.width / 2 + GAP / 2;

        int bottom = this.height - 28;
        int rows = 4;
        // Four rows of 24 pixels sit above an 8-pixel gap over the Done/Cancel row. With height
        // 240: bottom = 212, buttonsY = 108 and previewSize = max(40, min(128, 66)) = 66.
        int buttonsY = bottom - 8 - rows * 24;
        this.previewY = 24;
        this.previewSize = Math.max(40, Math.min(128, buttonsY - this.previewY - 18));

        // Only the first init() creates the previews, so their animation state survives a later
        // init().
        if (this.rainPreview == null) {
            this.rainPreview = new GlassPreview(false);
            this.snowPreview = new GlassPreview(true);
        }

        int y = buttonsY;
        addRenderableWidget(amount("weatherglass.config.rain", config.rainAmount, this.leftX, y,
                value -> apply(c -> c.rainAmount = value)));
        // Rain style is assigned without apply() because it is not part of meshKey, so changing it
        // never needs a chunk reload.
        addRenderableWidget(CycleButton.<Integer>builder(
                value -> Component.translatable("weatherglass.config.style." + value), config.rainStyle)
                .withValues(WeatherGlassConfig.STYLE_DROPS, WeatherGlassConfig.STYLE_STREAKS)
                .create(this.leftX, y + 24, this.column, 20,
                Component.translatable("weatherglass.config.style"),
                (button, value) -> config.rainStyle = value))
                .setTooltip(Tooltip.create(Component.translatable("weatherglass.config.style.tooltip")));
        addRenderableWidget(pixels("weatherglass.config.rain_pixels", config.rainPixels, this.leftX, y + 48,
                value -> apply(c -> c.rainPixels = value)));

        addRenderableWidget(amount("weatherglass.config.snow", config.snowAmount, this.rightX, y,
                value -> apply(c -> c.snowAmount = value)));
        addRenderableWidget(pixels("weatherglass.config.snow_pixels", config.snowPixels, this.rightX, y + 24,
                value -> apply(c -> c.snowPixels = value)));
        // Inside frost goes through apply() because it is part of meshKey.
        addRenderableWidget(CycleButton.<Boolean>onOffBuilder(config.insideFrost)
                .create(this.rightX, y + 48, this.column, 20,
                Component.translatable("weatherglass.config.inside_frost"),
                (button, value) -> apply(c -> c.insideFrost = value)))
                .setTooltip(Tooltip.create(Component.translatable("weatherglass.config.inside_frost.tooltip")));
        // Breath is not part of meshKey, so it is set directly.
        addRenderableWidget(CycleButton.<Boolean>onOffBuilder(config.breath)
                .create(this.rightX, y + 72, this.column, 20,
                Component.translatable("weatherglass.config.breath"),
                (button, value) -> config.breath = value))
                .setTooltip(Tooltip.create(Component.translatable("weatherglass.config.breath.tooltip")));

        // Done and Cancel sit side by side, centred on the same gap as the columns, each at most
        // 150 pixels wide.
        int half = Math.min(150, this.column);
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> {
            // Clamps before writing so the file only holds in-range values.
            config.clampAll();
            config.save();
            onClose();
        }).bounds(this.width / 2 - GAP / 2 - half, bottom, half, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> {
            // Restoring inside a single apply() compares the whole old and new state once, so at
            // most one chunk reload follows even when several mesh settings revert.
            apply(c -> {
                c.rainAmount = this.old[0];
                c.rainStyle = this.old[1];
                c.rainPixels = this.old[2];
                c.snowAmount = this.old[3];
                c.snowPixels = this.old[4];
                c.insideFrost = this.oldFlags[0];
            });
            // Breath is outside apply() because it does not affect meshKey.
            config.breath = this.oldFlags[1];
            onClose();
        }).bounds(this.width / 2 + GAP / 2, bottom, half, 20).build());
    }

    private CycleButton<Integer> amount(final String key, final int value, final int x, final int y,
            final Consumer<Integer> set) {
        // Cycles through the four amount levels; each label is "weatherglass.config.amount." plus
        // the level number, and the tooltip key is the button key plus ".tooltip".
        CycleButton<Integer> button = CycleButton.<Integer>builder(
                v -> Component.translatable("weatherglass.config.amount." + v), value)
                .withValues(WeatherGlassConfig.OFF, WeatherGlassConfig.LIGHT,
                        WeatherGlassConfig.NORMAL, WeatherGlassConfig.HEAVY)
                .create(x, y, this.column, 20, Component.translatable(key),
                (b, selected) -> set.accept(selected));
        button.setTooltip(Tooltip.create(Component.translatable(key + ".tooltip")));
        return button;
    }

    private CycleButton<Integer> pixels(final String key, final int value, final int x, final int y,
            final Consumer<Integer> set) {
        // Cycles between 32 and 64 under a shared "pixels" label, while each button keeps its own
        // tooltip key.
        CycleButton<Integer> button = CycleButton.<Integer>builder(
                v -> Component.translatable("weatherglass.config.pixels." + v), value)
                .withValues(32, 64)
                .create(x, y, this.column, 20, Component.translatable("weatherglass.config.pixels"),
                (b, selected) -> set.accept(selected));
        button.setTooltip(Tooltip.create(Component.translatable(key + ".tooltip")));
        return button;
    }

    /**
     * Applies a change to the live config and reloads the world's chunks when a
     * setting that affects the meshes changed.
     */
    private static void apply(final Consumer<WeatherGlassConfig> change) {
        WeatherGlassConfig config = WeatherGlassConfig.get();
        // Captures the mesh-relevant state before the change runs, so only a real difference
        // triggers a reload.
        String before = meshKey(config);
        change.accept(config);
        // A reload happens only when a world is loaded. Rain NORMAL to HEAVY keeps rainOn() true
        // and reloads nothing, while OFF to LIGHT flips it and reloads.
        if (!before.equals(meshKey(config)) && Minecraft.getInstance().level != null) {
            Minecraft.getInstance().levelExtractor.allChanged();
        }
    }

    private static String meshKey(final WeatherGlassConfig c) {
        // Amounts are reduced to on/off, so only switching an effect on or off, a pixel size or
        // inside frost changes the key.
        return c.rainOn() + "/" + c.snowOn() + "/" + c.rainPixels + "/" + c.snowPixels + "/" + c.insideFrost;
    }

    @Override
    public void tick() {
        super.tick();
        WeatherGlassConfig config = WeatherGlassConfig.get();
        // Guarded because the previews are null before the first init() and after removed().
        if (this.rainPreview != null && this.snowPreview != null) {
            this.rainPreview.tick(config);
            this.snowPreview.tick(config);
        }
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX,
            final int mouseY, final float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 9, 0xFFFFFFFF);

        if (this.rainPreview != null && this.snowPreview != null) {
            /* The two preview tiles with a caption below each. */
            int size = this.previewSize;
            // Centres each tile in its column; with column 200 and size 66, rainX = leftX + 67.
            int rainX = this.leftX + (this.column - size) / 2;
            int snowX = this.rightX + (this.column - size) / 2;
            this.rainPreview.draw(graphics, rainX, this.previewY, size);
            this.snowPreview.draw(graphics, snowX, this.previewY, size);
            // Captions go 5 pixels below the tiles, centred on each tile.
            int captionY = this.previewY + size + 5;
            graphics.centeredText(this.font, Component.translatable("weatherglass.config.rain_title"),
                    rainX + size / 2, captionY, 0xFFDCE6FF);
            graphics.centeredText(this.font, Component.translatable("weatherglass.config.snow_title"),
                    snowX + size / 2, captionY, 0xFFDCE6FF);
        }
    }

    @Override
    public void removed() {
        // Checks only rainPreview because both previews are always created and cleared together.
        if (this.rainPreview != null) {
            this.rainPreview.close();
            this.rainPreview = null;
            this.snowPreview.close();
            this.snowPreview = null;
        }
        super.removed();
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one, with no save and no restore of its own.
        this.minecraft.gui.setScreen(this.parent);
    }
}
