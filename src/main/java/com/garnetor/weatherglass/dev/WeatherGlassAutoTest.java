package com.garnetor.weatherglass.dev;

import com.garnetor.weatherglass.WeatherGlass;
import com.garnetor.weatherglass.WeatherGlassConfig;
import com.garnetor.weatherglass.WeatherGlassConfigScreen;
import com.garnetor.weatherglass.client.BreathFog;
import com.garnetor.weatherglass.client.FilmLayout;
import com.garnetor.weatherglass.client.FilmSprites;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.AccessibilityOnboardingScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.LanguageSelectScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.flat.FlatLayerInfo;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.Vec3;

/**
 * Automatic runtime check of the glass films and a set of frame grabs
 * ({@link net.minecraft.client.Screenshot}) inside and outside a test house. Active only with the
 * {@code weatherglass.autotest} system property. A fresh flat world is created from the title
 * screen, then a queue of steps runs on the client tick. Results go to the log with the marker
 * {@code [AUTOTEST]}.
 *
 * <p>Scenario selection (the {@code weatherglass.autotest.scenario} property):</p>
 * <ul>
 *   <li>nothing - rain tests in the house, frames in {@code autotest_*.png};</li>
 *   <li>{@code snow} - the same house on a snowy plain with snowfall and frost;</li>
 *   <li>{@code cover*} - evening rain frames of a small cottage;</li>
 *   <li>{@code config} - the configuration screen over rain;</li>
 *   <li>{@code mockup} - the frames for the README mockup;</li>
 *   <li>{@code breath} - the breath-fog dissipation series;</li>
 *   <li>{@code promo*} - promo frames in {@code tt_*.png}.</li>
 * </ul>
 */
public final class WeatherGlassAutoTest {

    /**
     * Filled by start and drained by tick, one step at a time.
     */
    private static final Deque<Step> STEPS = new ArrayDeque<>();
    /**
     * Ticks left to idle before the next step is taken.
     */
    private static int wait;
    private static boolean worldOpened;
    private static int titleTicks;
    /** Surface Y of the scene, set when the scene is built; zero until then. */
    private static int surface;
    /**
     * Set by start once the queue is complete; tick does nothing while it is false.
     */
    private static boolean active;

    public static void start() {
        // Without the property nothing is queued and active stays false, so tick does nothing.
        if (!Boolean.getBoolean("weatherglass.autotest")) return;
        // Keep running when the window loses focus.
        run(() -> Minecraft.getInstance().options.pauseOnLostFocus = false);
        wait(200); // Starting a world takes some time.
        command("gamemode creative");
        command("time set 6000"); // Noon.
        // Stopped time and weather for deterministic frames.
        command("gamerule advance_time false");
        command("gamerule advance_weather false");
        command("weather clear");
        run(() -> {
            Minecraft mc = Minecraft.getInstance();
            // toggle flips the state, so it is called only while the HUD is shown.
            if (!mc.gui.hud.isHidden()) mc.gui.hud.toggle();
        });
        String scenario = System.getProperty("weatherglass.autotest.scenario", "");
        if (scenario.startsWith("cover")) {
            command("weather rain");
            cover();
            return;
        }
        if ("snow".equals(scenario)) {
            snow();
            return;
        }
        if (scenario.startsWith("promo")) {
            promo(scenario);
            return;
        }
        if ("breath".equals(scenario)) {
            breath();
            return;
        }
        if ("config".equals(scenario)) {
            configScreen();
            return;
        }
        if ("mockup".equals(scenario)) {
            run(() -> WeatherGlassConfig.get().rainAmount = WeatherGlassConfig.OFF);
            command("weather rain");
            server(WeatherGlassAutoTest::buildHouse);
            wait(200);
            mockupShots();
            run(() -> Minecraft.getInstance().stop());
            active = true;
            return;
        }
        run(() -> WeatherGlassConfig.get().rainPixels = 32);
        server(WeatherGlassAutoTest::buildHouse);
        server(WeatherGlassAutoTest::buildCanopies);
        wait(200);
        double eye = 3.0;
        run(() -> log("films emitted " + FilmLayout.RAIN_FILMS.get() + " (expected 12)"));

        shotAt("dry_out_glass", -2.5, eye, 4.0, 180, 0);

        // Rain at 32 px.
        command("weather rain");
        // Reset as the rain starts, so the cost logged below covers about 30 s of rain only.
        run(WeatherGlassAutoTest::resetCost);
        wait(600);
        run(() -> {
            log("on the glass after 30 s of rain: " + FilmSprites.rainSurface().count()
                    + ", running " + FilmSprites.rainSurface().running());
            logCost("32 px");
        });
        shotAt("rain_out_glass", -2.5, eye, 4.0, 180, 0);
        shotAt("rain_in_glass", -2.5, eye, -3.0, 0, 0);
        shotAt("rain_out_color", 3.5, eye, 4.0, 180, 0);
        shotAt("rain_in_color", 3.5, eye, -3.0, 0, 0);
        shotAt("rain_out_wide", 0.5, eye, 7.0, 180, 0);
        shotAt("rain_in_wide", 0.5, eye, -5.8, 0, 0);

        run(() -> WeatherGlassConfig.get().rainStyle = WeatherGlassConfig.STYLE_STREAKS);
        wait(300);
        shotAt("streaks_out_glass", -2.5, eye, 4.0, 180, 0);
        shotAt("streaks_in_glass", -2.5, eye, -3.0, 0, 0);
        run(() -> WeatherGlassConfig.get().rainStyle = WeatherGlassConfig.STYLE_DROPS);
        wait(300);

        // Evening reference: the same scene at dusk.
        command("time set 13200");
        wait(40);
        shotAt("rain_out_glass_evening", -2.5, eye, 4.0, 180, 0);
        shotAt("rain_in_glass_evening", -2.5, eye, -3.0, 0, 0);
        command("time set 6000");

        // Rain at 64 px. The cost is reset after the rebuild so it does not count.
        run(() -> {
            WeatherGlassConfig.get().rainPixels = 64;
            // Rebuilds the chunks so the films are emitted at the new size.
            Minecraft.getInstance().levelExtractor.allChanged();
        });
        wait(100);
        run(WeatherGlassAutoTest::resetCost);
        wait(500);
        run(() -> {
            log("64 px: on the glass after 30 s of rain: " + FilmSprites.rainSurface().count()
                    + ", running " + FilmSprites.rainSurface().running()
                    + ", films emitted " + FilmLayout.RAIN_FILMS.get());
            logCost("64 px");
        });
        shotAt("rain64_out_glass", -2.5, eye, 4.0, 180, 0);
        shotAt("rain64_in_glass", -2.5, eye, -3.0, 0, 0);
        shotAt("rain64_out_color", 3.5, eye, 4.0, 180, 0);
        shotAt("rain64_out_wide", 0.5, eye, 7.0, 180, 0);

        // The same large rain, now as streaks.
        run(() -> WeatherGlassConfig.get().rainStyle = WeatherGlassConfig.STYLE_STREAKS);
        wait(300);
        shotAt("streaks64_out_glass", -2.5, eye, 4.0, 180, 0);
        shotAt("streaks64_in_glass", -2.5, eye, -3.0, 0, 0);
        run(() -> WeatherGlassConfig.get().rainStyle = WeatherGlassConfig.STYLE_DROPS);
        wait(300);

        // After the rain stops: the glass dries.
        command("weather clear");
        wait(400);
        run(() -> log("on the glass 20 s after the rain: " + FilmSprites.rainSurface().count()));
        shotAt("dry20_out_glass", -2.5, eye, 4.0, 180, 0);
        wait(240);
        run(() -> log("on the glass 33 s after the rain: " + FilmSprites.rainSurface().count()));
        shotAt("dry33_out_glass", -2.5, eye, 4.0, 180, 0);

        run(() -> Minecraft.getInstance().stop());
        // Every branch sets active only after its whole queue is built.
        active = true;
    }

    /**
     * {@code snow}: the house and canopies on a snowy plain; snowfall, frost on the glass and the
     * melting after the snowfall ends.
     */
    private static void snow() {
        server(WeatherGlassAutoTest::buildHouse);
        server(WeatherGlassAutoTest::buildCanopies);
        wait(200);
        double eye = 3.0;
        run(() -> log("snow world: films rain " + FilmLayout.RAIN_FILMS.get()
                + ", snow " + FilmLayout.SNOW_FILMS.get()
                + " (expected 0 rain, 28 snow: 16 + 12 after the canopies)"
                + ", frost outside " + FilmLayout.FROST_FILMS.get()
                + " inside " + FilmLayout.INSIDE_FROST_FILMS.get() + " (expected 32 and 32: 16 sides"
                + " each, twice)"
                + ", frost " + FilmSprites.frost()));
        shotAt("cold_out_glass", -2.5, eye, 4.0, 180, 0);

        // On the snowy plains biome, rain weather falls as snow.
        command("weather rain");
        run(WeatherGlassAutoTest::resetCost);
        wait(600);
        run(() -> {
            log("after 30 s of snow: flakes " + FilmSprites.snowSurface().count()
                    + ", frost " + FilmSprites.frost());
            logCost("snow 32 px");
        });
        shotAt("snow_out_glass", -2.5, eye, 4.0, 180, 0);
        shotAt("snow_in_glass", -2.5, eye, -3.0, 0, 0);
        shotAt("snow_out_color", 3.5, eye, 4.0, 180, 0);
        shotAt("snow_in_color", 3.5, eye, -3.0, 0, 0);
        shotAt("snow_out_wide", 0.5, eye, 7.0, 180, 0);
        wait(1200);
        run(() -> log("after 90 s of snow: flakes " + FilmSprites.snowSurface().count()
                + ", frost " + FilmSprites.frost()));
        shotAt("snow90_out_glass", -2.5, eye, 4.0, 180, 0);
        shotAt("snow90_in_glass", -2.5, eye, -3.0, 0, 0);

        // Inside frost off and on again.
        run(() -> {
            WeatherGlassConfig.get().insideFrost = false;
            // The counters add up over chunk builds (32 after the two builds above). Zeroing them
            // first makes the next log show a single build.
            FilmLayout.INSIDE_FROST_FILMS.set(0);
            FilmLayout.FROST_FILMS.set(0);
            Minecraft.getInstance().levelExtractor.allChanged();
        });
        wait(100);
        run(() -> log("inside frost off: frost outside " + FilmLayout.FROST_FILMS.get()
                + " inside " + FilmLayout.INSIDE_FROST_FILMS.get() + " (expected 16 and 0)"));
        shotAt("snow90_in_glass_noinside", -2.5, eye, -3.0, 0, 0);
        shotAt("snow90_out_glass_noinside", -2.5, eye, 4.0, 180, 0);
        run(() -> {
            WeatherGlassConfig.get().insideFrost = true;
            Minecraft.getInstance().levelExtractor.allChanged();
        });
        wait(100);

        // Snowfall at night.
        command("time set 18000");
        wait(40);
        shotAt("snow_night_out_glass", -2.5, eye, 4.0, 180, 0);
        shotAt("snow_night_in_glass", -2.5, eye, -3.0, 0, 0);
        command("time set 6000");

        // Snow at 64 px.
        run(() -> {
            WeatherGlassConfig.get().snowPixels = 64;
            Minecraft.getInstance().levelExtractor.allChanged();
        });
        wait(100);
        run(WeatherGlassAutoTest::resetCost);
        wait(500);
        run(() -> {
            log("64 px: flakes " + FilmSprites.snowSurface().count());
            logCost("snow 64 px");
        });
        shotAt("snow64_out_glass", -2.5, eye, 4.0, 180, 0);
        shotAt("snow64_in_glass", -2.5, eye, -3.0, 0, 0);

        // After the snowfall ends: flakes and frost melt away.
        run(() -> {
            WeatherGlassConfig.get().snowPixels = 32;
            Minecraft.getInstance().levelExtractor.allChanged();
        });
        // Another 35 s of snowfall at 32 px before it stops. The 30 s and 75 s (600 + 900 ticks)
        // below are counted from the clear.
        wait(700);
        command("weather clear");
        wait(600);
        run(() -> log("30 s after the snow: flakes " + FilmSprites.snowSurface().count()
                + ", frost " + FilmSprites.frost()));
        shotAt("snowstop30_out_glass", -2.5, eye, 4.0, 180, 0);
        wait(900);
        run(() -> log("75 s after the snow: flakes " + FilmSprites.snowSurface().count()
                + ", frost " + FilmSprites.frost()));
        shotAt("snowstop75_out_glass", -2.5, eye, 4.0, 180, 0);

        run(() -> Minecraft.getInstance().stop());
        active = true;
    }

    /**
     * {@code breath}: the house in clear weather and the breath fog on the glass - a series while
     * standing close to the window, then stepping away until the fog is gone.
     */
    private static void breath() {
        server(WeatherGlassAutoTest::buildHouse);
        wait(200);
        double eye = 3.0;
        // Inside, right beside the window.
        shotAt("breath_0s", -4.0, eye, -0.6, 0, 0);
        wait(10);
        shot("breath_1s");
        wait(50);
        shot("breath_4s");
        wait(80);
        shot("breath_8s");
        run(() -> log("breathing: patches " + BreathFog.patches() + ", fog "
                + BreathFog.strongest() + ", breath films " + FilmLayout.BREATH_FILMS.get()
                + " (expected 4 sides at the corner, built at least once)"));
        // Stepping away: the fog fades.
        shotAt("breath_away2s", -4.0, eye, -2.6, 0, 0);
        run(() -> log("2 s away: fog " + BreathFog.strongest()));
        wait(30);
        shot("breath_away4s");
        wait(40);
        run(() -> log("6 s away: patches " + BreathFog.patches()
                + " (expected 0), fog " + BreathFog.strongest()));
        shot("breath_away6s");

        // Breathing at a higher spot, then looking at it from aside.
        shotAt("breath_mid_0s", -4.5, eye + 0.5, -0.6, 0, 0);
        wait(100); // 5 s.
        // Seen from the side, aimed at the spot breathed on at (-4.5, eye + 0.5).
        shotLookingAt("breath_mid_6s", -3.0, eye + 0.3, -1.6, -4.5, eye + 0.5, 0);
        run(() -> Minecraft.getInstance().stop());
        active = true;
    }

    /** {@code config}: the configuration screen over rain, in two settings. Exits the game. */
    private static void configScreen() {
        server(WeatherGlassAutoTest::buildHouse);
        command("weather rain");
        wait(200);
        run(() -> Minecraft.getInstance().gui.setScreen(new WeatherGlassConfigScreen(null)));
        wait(100);
        shot("config");
        // 32 px, streaks, 64 px snow and breath on; the screen is reopened to show them.
        run(() -> {
            WeatherGlassConfig c = WeatherGlassConfig.get();
            c.rainPixels = 32;
            c.rainStyle = WeatherGlassConfig.STYLE_STREAKS;
            c.snowPixels = 64;
            c.breath = true;
            Minecraft.getInstance().gui.setScreen(new WeatherGlassConfigScreen(null));
        });
        wait(140);
        shot("config_32_streaks_64");
        run(() -> {
            WeatherGlassConfig c = WeatherGlassConfig.get();
            c.rainPixels = 64;
            c.rainStyle = WeatherGlassConfig.STYLE_DROPS;
            c.snowPixels = 32;
            // Restores the values changed above, except breath, which stays on, and closes the
            // screen.
            Minecraft.getInstance().gui.setScreen(null);
        });
        run(() -> Minecraft.getInstance().stop());
        active = true;
    }

    /**
     * {@code promo*}: promo frames. A cottage with a lane and trees; the scenario (the property's
     * value) picks the sequence.
     *
     * <ul>
     *   <li>{@code promobreath} - snowy scene; breath fog frames while stepping to the window and
     *       back.</li>
     *   <li>{@code promosettings} - frames of the configuration screen over rain.</li>
     *   <li>anything else - rain frames, then a still at 64 px ({@code promorain32} starts at
     *       32 px, the others at 64 px).</li>
     * </ul>
     */
    private static void promo(String scenario) {
        boolean snowy = scenario.equals("promobreath");
        run(() -> {
            WeatherGlassConfig c = WeatherGlassConfig.get();
            c.rainAmount = WeatherGlassConfig.NORMAL;
            c.rainStyle = WeatherGlassConfig.STYLE_DROPS;
            c.rainPixels = scenario.equals("promorain32") ? 32 : 64;
            c.snowAmount = WeatherGlassConfig.NORMAL;
            c.snowPixels = 32;
            c.insideFrost = true;
            c.breath = true;
        });
        server(server -> buildScene(server, snowy));
        wait(40);
        // These queue client commands that read surface when they run. The wait(40) after
        // buildScene is what puts them after the scene.
        plantTrees(snowy);
        plantWood(snowy);
        if (snowy) {
            // The snow pass comes after the tree commands, so its air test sees the trunks
            // standing at surface + 1.
            wait(40);
            server(WeatherGlassAutoTest::promoSnowGround);
        }
        command("time set " + (snowy ? "11000" : "12600"));
        // Rebuild the chunks after changing the time.
        run(() -> Minecraft.getInstance().levelExtractor.allChanged());
        if (!snowy) command("weather rain");
        wait(snowy ? 600 : 900);
        switch (scenario) {
            case "promobreath" -> {
                // Move the barrel and its lantern away from the window spot.
                server(server -> {
                    ServerLevel level = server.overworld();
                    // The lantern is removed before the barrel under it and set again after the
                    // new barrel, so it always has a block below it.
                    level.setBlock(new BlockPos(-3, surface + 2, -2), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    level.setBlock(new BlockPos(-3, surface + 1, -2), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    level.setBlock(new BlockPos(-3, surface + 1, -3), Blocks.BARREL.defaultBlockState(), Block.UPDATE_ALL);
                    level.setBlock(new BlockPos(-3, surface + 2, -3), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);
                });
                // On the snowy biome this falls as snow: 55 s of it, then 7 s of clear weather
                // before the frames.
                command("weather rain");
                wait(1100);
                command("weather clear");
                wait(140);
                standAt(-2.0, -1.2);
                // 145 frames at two ticks each (pose, then grab), about 14.5 s: 10 frames at z
                // -1.2, 15 easing in to -0.35, 60 held there (6 s), 10 easing back, and 50 at
                // -1.2.
                for (int i = 0; i < 145; i++) {
                    // Step to the window, stay, then step back.
                    double z;
                    // Each ramp divides by its frame count minus one (14 for i 10..24, 9 for i
                    // 85..94), so the last ramp frame lands exactly on the next segment's z.
                    if (i < 10) z = -1.2;
                    else if (i < 25) z = -1.2 + 0.85 * ease((i - 10) / 14.0);
                    else if (i < 85) z = -0.35;
                    else if (i < 95) z = -0.35 - 0.85 * ease((i - 85) / 9.0);
                    else z = -1.2;
                    // Copies for the lambdas, since z and i are not effectively final.
                    double at = z;
                    int n = i;
                    // Pose and grab are separate steps, so the grab comes one tick after the pose.
                    run(() -> pose(-2.0, 3.0, at, 0, 0));
                    run(() -> promoFrame("breath_" + String.format("%03d", n)));
                }
                run(() -> log("breath frames done: patches " + BreathFog.patches()
                        + ", fog " + BreathFog.strongest()));
            }
            case "promosettings" -> {
                standAt(-2.0, -2.6);
                run(() -> pose(-2.0, 3.0, -2.6, 0, 0));
                wait(20);
                run(() -> Minecraft.getInstance().gui.setScreen(new WeatherGlassConfigScreen(null)));
                wait(60);
                run(() -> promoFrame("settings_still"));
                // A run plus wait(0) is two ticks per frame, so 80 frames take 8 s. The rain loop
                // below uses the same pacing.
                for (int i = 0; i < 80; i++) {
                    int n = i;
                    run(() -> promoFrame("settings_" + String.format("%03d", n)));
                    wait(0);
                }
                run(() -> Minecraft.getInstance().gui.setScreen(null));
            }
            default -> {
                standAt(-2.0, -2.6);
                run(() -> pose(-2.0, 3.0, -2.6, 0, 0));
                wait(20);
                run(() -> promoFrame("rain32_still"));
                for (int i = 0; i < 80; i++) {
                    int n = i;
                    run(() -> promoFrame("rain32_" + String.format("%03d", n)));
                    wait(0);
                }
                run(() -> {
                    WeatherGlassConfig.get().rainPixels = 64;
                    Minecraft.getInstance().levelExtractor.allChanged();
                });
                wait(700);
                run(() -> pose(-2.0, 3.0, -2.6, 0, 0));
                wait(20);
                run(() -> promoFrame("rain64_still"));
            }
        }
        run(() -> Minecraft.getInstance().stop());
        active = true;
    }

    /** Teleports the player to the given spot, eye three blocks above the surface, looking south. */
    private static void standAt(double x, double z) {
        server(server -> {
            ServerPlayer player = server.getPlayerList().getPlayers().getFirst();
            // Feet Y is chosen so the eye lands at surface + 3. Yaw 0 looks south (+z), toward the
            // front wall.
            player.teleportTo(server.overworld(), x, surface + 3.0 - player.getEyeHeight(),
                    z, Set.of(), 0, 0, true);
        });
        wait(40);
    }

    /** A smooth-step ease. */
    private static double ease(double t) {
        // Maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends; t is expected in [0,
        // 1].
        return t * t * (3 - 2 * t);
    }

    /** Poses the client player: flying, eye height above the surface, and the head. */
    private static void pose(double x, double eyeY, double z, float yaw, float pitch) {
        Minecraft mc = Minecraft.getInstance();
        // Flying, so gravity does not move the player between the pose and the grab.
        mc.player.getAbilities().flying = true;
        // eyeY is counted above the surface, as in shotAt.
        mc.player.setPos(x, surface + eyeY - mc.player.getEyeHeight(), z);
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.setYRot(yaw);
        mc.player.setXRot(pitch);
        mc.player.setYHeadRot(yaw);
    }

    /** A spruce stairs block turned by facing, for the roof slopes. */
    private static BlockState stairs(Direction facing) {
        return Blocks.SPRUCE_STAIRS.defaultBlockState().setValue(StairBlock.FACING, facing);
    }

    /**
     * The promo scene: a stone cottage with a gabled roof, a lane with fences in front of it,
     * bushes and, unless snowy, grass and flowers.
     */
    private static void buildScene(MinecraftServer server, boolean snowy) {
        ServerLevel level = server.overworld();
        // The heightmap gives the first free Y above the top block, so minus one is the grass
        // block. The whole scene is placed relative to it.
        int s = level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0) - 1;
        surface = s;
        // One fixed seed serves both the wall moss and the plants below. Changing how many draws
        // the walls make moves every flower too.
        Random random = new Random(7);
        // Cottage 9×7, door on the south (+z) side.
        for (int x = -4; x <= 4; x++) {
            for (int z = -6; z <= 0; z++) {
                boolean wall = x == -4 || x == 4 || z == -6 || z == 0;
                boolean corner = (x == -4 || x == 4) && (z == -6 || z == 0);
                level.setBlock(new BlockPos(x, s, z),
                        wall ? Blocks.COBBLESTONE.defaultBlockState()
                                : Blocks.SPRUCE_PLANKS.defaultBlockState(), Block.UPDATE_CLIENTS);
                for (int y = s + 1; y <= s + 4; y++) {
                    BlockState state = Blocks.AIR.defaultBlockState();
                    if (corner) {
                        state = Blocks.SPRUCE_LOG.defaultBlockState();
                    } else if (wall && y == s + 1) {
                        // About one in three bottom wall blocks is mossy.
                        state = random.nextInt(3) == 0
                                ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                                : Blocks.COBBLESTONE.defaultBlockState();
                    } else if (wall && y == s + 4 && (z == 0 || z == -6)) {
                        state = Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState()
                                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
                    } else if (wall) {
                        state = Blocks.OAK_PLANKS.defaultBlockState();
                    }
                    level.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_CLIENTS);
                }
            }
            for (int z : new int[] {-6, 0}) {
                // Gable height is 4 - |x|: four blocks at x = 0, none at |x| = 4.
                for (int y = s + 5; y <= s + 4 + (4 - Math.abs(x)); y++) {
                    level.setBlock(new BlockPos(x, y, z),
                            Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        // Gabled roof with an eave overhang: stairs facing outward, planks along the ridge.
        for (int x = -5; x <= 5; x++) {
            for (int z = -7; z <= 0; z++) {
                // The roof sits one block above the gable top at each x: the ridge is at s + 9 for
                // x = 0 and s + 5 for |x| = 4. The eave at |x| = 5 drops to s + 4. The roof
                // reaches z = -7, one block past the back wall.
                int y = Math.abs(x) == 5 ? s + 4 : s + 5 + (4 - Math.abs(x));
                BlockState state = x == 0 ? Blocks.SPRUCE_PLANKS.defaultBlockState()
                        : stairs(x < 0 ? Direction.EAST : Direction.WEST);
                level.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_CLIENTS);
            }
        }
        // A cobblestone chimney behind the back wall with a campfire on top.
        for (int y = s + 1; y <= s + 9; y++) {
            level.setBlock(new BlockPos(2, y, -7),
                    Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        level.setBlock(new BlockPos(2, s + 10, -7), Blocks.CAMPFIRE.defaultBlockState(),
                Block.UPDATE_ALL);
        // The windows are panes. Pane joints need the neighboring shape recomputed: set directly
        // into the world, the panes are isolated posts.
        for (int y = s + 2; y <= s + 3; y++) {
            for (int x : new int[] {-3, -2, 2, 3}) {
                level.setBlock(new BlockPos(x, y, 0),
                        Blocks.GLASS_PANE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        // A second pass, after every pane is placed. Recomputing inside the first loop would let a
        // pane see only the panes set before it.
        for (int y = s + 2; y <= s + 3; y++) {
            for (int x : new int[] {-3, -2, 2, 3}) {
                BlockPos pos = new BlockPos(x, y, 0);
                level.setBlock(pos, Block.updateFromNeighbourShapes(level.getBlockState(pos), level, pos),
                        Block.UPDATE_CLIENTS);
            }
        }
        // A glass block in the gable above the door.
        level.setBlock(new BlockPos(0, s + 6, 0), Blocks.GLASS.defaultBlockState(), Block.UPDATE_CLIENTS);
        // Spruce door.
        BlockState door = Blocks.SPRUCE_DOOR.defaultBlockState().setValue(DoorBlock.FACING, Direction.SOUTH);
        // Each setBlock places a single state, so both door halves are set explicitly with the
        // same facing.
        level.setBlock(new BlockPos(0, s + 1, 0), door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER), Block.UPDATE_CLIENTS);
        level.setBlock(new BlockPos(0, s + 2, 0), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_CLIENTS);
        // Interior: bookshelves with lanterns, a lit furnace and a crafting table at the back wall.
        for (int x = -3; x <= -1; x++) {
            for (int y = s + 1; y <= s + 2; y++) {
                level.setBlock(new BlockPos(x, y, -5),
                        Blocks.BOOKSHELF.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        level.setBlock(new BlockPos(-3, s + 3, -5), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(-1, s + 3, -5), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(2, s + 1, -5),
                Blocks.FURNACE.defaultBlockState().setValue(AbstractFurnaceBlock.FACING, Direction.SOUTH)
                        .setValue(AbstractFurnaceBlock.LIT, true), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(3, s + 1, -5), Blocks.CRAFTING_TABLE.defaultBlockState(), Block.UPDATE_CLIENTS);
        // Barrels with lanterns along the side walls.
        level.setBlock(new BlockPos(-3, s + 1, -2), Blocks.BARREL.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(new BlockPos(-3, s + 2, -2), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(3, s + 1, -2), Blocks.BARREL.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(new BlockPos(3, s + 2, -2), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        // The lane: a dirt path from the door along +z, with fences on both sides.
        for (int z = 1; z <= 12; z++) {
            level.setBlock(new BlockPos(0, s, z),
                    Blocks.DIRT_PATH.defaultBlockState(), Block.UPDATE_CLIENTS);
            if (z >= 3 && z <= 9) {
                for (int x : new int[] {-2, 2}) {
                    level.setBlock(new BlockPos(x, s + 1, z),
                            Blocks.SPRUCE_FENCE.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        // The fences are recomputed so they join.
        for (int z = 3; z <= 9; z++) {
            for (int x : new int[] {-2, 2}) {
                BlockPos pos = new BlockPos(x, s + 1, z);
                level.setBlock(pos, Block.updateFromNeighbourShapes(level.getBlockState(pos), level, pos),
                        Block.UPDATE_CLIENTS);
            }
        }
        // Lanterns on the fences left and right of the lane.
        level.setBlock(new BlockPos(-2, s + 2, 3), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(2, s + 2, 9), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        // A fence post with a lantern beside the door.
        level.setBlock(new BlockPos(1, s + 1, 1), Blocks.SPRUCE_FENCE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(1, s + 2, 1), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        // Bushes along the side walls.
        BlockState bush = (snowy ? Blocks.SPRUCE_LEAVES : Blocks.FLOWERING_AZALEA_LEAVES)
                .defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        // {x, z} spots just outside the side walls. PERSISTENT keeps these leaves from decaying,
        // since there is no log near them.
        for (int[] b : new int[][] {{-5, -1}, {-5, -2}, {-6, -1}, {5, -1}, {5, -3}, {6, -2}, {-5, -4}}) {
            level.setBlock(new BlockPos(b[0], s + 1, b[1]), bush, Block.UPDATE_CLIENTS);
        }
        if (!snowy) {
            // Grass and flowers around the lot, off the cottage and the lane.
            Block[] plants = {Blocks.SHORT_GRASS, Blocks.SHORT_GRASS, Blocks.SHORT_GRASS,
                    Blocks.POPPY, Blocks.DANDELION, Blocks.CORNFLOWER, Blocks.AZURE_BLUET,
                    Blocks.OXEYE_DAISY, Blocks.ALLIUM, Blocks.RED_TULIP};
            for (int i = 0; i < 160; i++) {
                int x = random.nextInt(31) - 15;
                int z = random.nextInt(27) - 12;
                BlockPos pos = new BlockPos(x, s + 1, z);
                // Only outside the cottage and roof footprint (x -5..5, z -7..1) and off the lane
                // column x = 0. Misses are not retried, so fewer than 160 plants land. Short grass
                // makes up three of the ten entries.
                if ((x < -5 || x > 5 || z < -7 || z > 1) && x != 0
                        && level.getBlockState(pos).isAir()
                        && level.getBlockState(pos.below()).is(Blocks.GRASS_BLOCK)) {
                    level.setBlock(pos, plants[random.nextInt(plants.length)].defaultBlockState(),
                            Block.UPDATE_CLIENTS);
                }
            }
        }
        // The player starts flying on the lane in front of the cottage.
        ServerPlayer player = server.getPlayerList().getPlayers().getFirst();
        player.getAbilities().flying = true;
        player.onUpdateAbilities();
        player.teleportTo(0.5, s + 1.4, 14.0);
    }

    /** Scatters one or two snow layers on the grass around the house. */
    private static void snowGround(MinecraftServer server) {
        ServerLevel level = server.overworld();
        int s = surface;
        Random random = new Random(11);
        for (int x = -22; x <= 22; x++) {
            for (int z = -20; z <= 20; z++) {
                BlockPos pos = new BlockPos(x, s + 1, z);
                if (level.getBlockState(pos).isAir()
                        && level.getBlockState(pos.below()).is(Blocks.GRASS_BLOCK)) {
                    level.setBlock(pos,
                            Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, 1 + random.nextInt(2)),
                            Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /** Plants the scene's trees around the cottage through the {@code place feature} command. */
    private static void plantTrees(boolean snowy) {
        // Each entry is {feature, x, z}; both lists use the same eight positions.
        String[][] trees = snowy ? new String[][] {
                {"spruce", "-9", "-3"}, {"pine", "9", "-5"}, {"spruce", "-13", "5"},
                {"spruce", "12", "4"}, {"pine", "-5", "-12"}, {"spruce", "6", "-12"},
                {"spruce", "-16", "-6"}, {"pine", "16", "-2"}}
                : new String[][] {
                {"fancy_oak", "-9", "-3"}, {"oak", "9", "-5"}, {"birch", "-13", "5"},
                {"fancy_oak", "12", "4"}, {"oak", "-5", "-12"}, {"birch", "6", "-12"},
                {"oak", "-16", "-6"}, {"birch", "16", "-2"}};
        for (String[] tree : trees) {
            // surface is read when this step runs, after buildScene has set it on the server.
            // Reading it while queueing would give zero.
            run(() -> Minecraft.getInstance().player.connection.sendCommand(
                    "place feature minecraft:" + tree[0] + " " + tree[1] + " " + (surface + 1) + " " + tree[2]));
            wait(3);
        }
    }

    /** Plants a seeded wood beyond the lane through the {@code place feature} command. */
    private static void plantWood(boolean snowy) {
        String[] kinds = snowy
                ? new String[] {"spruce", "pine", "spruce", "mega_spruce"}
                : new String[] {"fancy_oak", "oak", "birch", "oak"};
        // Fixed seed. Each tree draws x, then z, then kind, so any change to the draws moves the
        // whole wood. Snowy trees go to x -32..32, z 26..46, the others to x -20..20, z 14..30;
        // both stay past the lane, which ends at z 12.
        Random random = new Random(23);
        int count = snowy ? 48 : 34;
        for (int i = 0; i < count; i++) {
            int x = snowy ? random.nextInt(65) - 32 : random.nextInt(41) - 20;
            int z = snowy ? 26 + random.nextInt(21) : 14 + random.nextInt(17);
            String kind = kinds[random.nextInt(kinds.length)];
            // As in plantTrees, surface is read when the step runs, not when it is queued.
            run(() -> Minecraft.getInstance().player.connection.sendCommand(
                    "place feature minecraft:" + kind + " " + x + " " + (surface + 1) + " " + z));
            wait(2);
        }
    }

    /** Snow layers for the promo scene on grass, podzol and coarse dirt, over the whole wood. */
    private static void promoSnowGround(MinecraftServer server) {
        ServerLevel level = server.overworld();
        int s = surface;
        Random random = new Random(11);
        // The area x -48..48, z -24..60 covers the snowy wood (x -32..32, z 26..46). Only air
        // above grass, podzol or coarse dirt gets one or two layers. The cottage, lane, fences,
        // bushes and trunks stay bare.
        for (int x = -48; x <= 48; x++) {
            for (int z = -24; z <= 60; z++) {
                BlockPos pos = new BlockPos(x, s + 1, z);
                BlockState below = level.getBlockState(pos.below());
                if (level.getBlockState(pos).isAir()
                        && (below.is(Blocks.GRASS_BLOCK) || below.is(Blocks.PODZOL)
                        || below.is(Blocks.COARSE_DIRT))) {
                    level.setBlock(pos,
                            Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, 1 + random.nextInt(2)),
                            Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /** A promo frame under a chosen name, without logging. */
    private static void promoFrame(String name) {
        Minecraft mc = Minecraft.getInstance();
        Screenshot.grab(mc.gameDirectory, "tt_" + name + ".png", mc.gameRenderer.mainRenderTarget(), 1,
                msg -> {});
    }

    /** Resets {@link FilmSprites}'s cost counters before a measured stretch. */
    private static void resetCost() {
        FilmSprites.nanos = 0;
        FilmSprites.ticks = 0;
    }

    /** Logs the measured cost in milliseconds per tick. */
    private static void logCost(String what) {
        log(String.format(Locale.ROOT,
                "%s: rain on glass costs %.3f ms per tick while raining (simulation + upload, %d ticks)",
                what, FilmSprites.nanos / 1e6 / Math.max(1, FilmSprites.ticks), FilmSprites.ticks));
    }

    /**
     * The shots for the README mockup: outside and inside views of the windows, and a cover view
     * by day and in the evening.
     */
    private static void mockupShots() {
        double eye = 3.0;
        shotAt("out_wide", 0.5, eye, 7.0, 180, 0);
        shotAt("out_glass", -2.5, eye, 4.0, 180, 0);
        shotAt("out_color", 3.5, eye, 4.0, 180, 0);
        shotAt("in_wide", 0.5, eye, -5.8, 0, 0);
        shotAt("in_glass", -2.5, eye, -3.0, 0, 0);
        shotAt("in_color", 3.5, eye, -3.0, 0, 0);
        shotLookingAt("cover_day", -6.5, 2.6, 6.5, 0.5, 3.0, 1.0);
        command("time set 13200");
        wait(40);
        shotLookingAt("cover_evening", -6.5, 2.6, 6.5, 0.5, 3.0, 1.0);
        shotAt("out_glass_evening", -2.5, eye, 4.0, 180, 0);
        shotAt("in_glass_evening", -2.5, eye, -3.0, 0, 0);
    }

    /** {@code cover*}: evening rain frames of the cottage window, named after the scenario. */
    private static void cover() {
        // Never null here, since start only calls this when the property starts with cover.
        String scenario = System.getProperty("weatherglass.autotest.scenario");
        server(WeatherGlassAutoTest::buildCottage);
        command("time set 13300"); // Evening.
        wait(900);
        shotLookingAt(scenario + "_close_side", -1.4, 3.0, 2.9, 0.9, 3.0, 0.5);
        shotAt(scenario + "_close", 0.5, 3.0, 2.8, 180, 0);
        shotLookingAt(scenario + "_b", -1.8, 2.2, 3.4, 1.0, 3.4, 0.5);
        shotLookingAt(scenario + "_c", -5.5, 2.0, 7.0, 0.5, 4.2, 0.0);
        run(() -> Minecraft.getInstance().stop());
        active = true;
    }

    /** A small cottage with a three-pane window in the south wall under a gabled roof. */
    private static void buildCottage(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // Same surface rule as in buildScene.
        int s = level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0) - 1;
        surface = s;
        log("surface y " + s);
        // 7×7 floor and walls, the window on the south (z = 0) side.
        for (int x = -3; x <= 3; x++) {
            for (int z = -6; z <= 0; z++) {
                boolean wall = x == -3 || x == 3 || z == -6 || z == 0;
                boolean corner = (x == -3 || x == 3) && (z == -6 || z == 0);
                level.setBlock(new BlockPos(x, s, z),
                        Blocks.SPRUCE_PLANKS.defaultBlockState(), Block.UPDATE_CLIENTS);
                for (int y = s + 1; y <= s + 4; y++) {
                    BlockState state = Blocks.AIR.defaultBlockState();
                    if (corner) {
                        state = Blocks.SPRUCE_LOG.defaultBlockState();
                    } else if (wall) {
                        // Cobblestone at the bottom, planks above.
                        state = y == s + 1
                                ? Blocks.COBBLESTONE.defaultBlockState()
                                : Blocks.OAK_PLANKS.defaultBlockState();
                    }
                    level.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_CLIENTS);
                }
            }
            // The gables above the front and back walls.
            for (int z : new int[] {-6, 0}) {
                // Gable height is 3 - |x|: three blocks at x = 0, none at |x| = 3.
                for (int y = s + 5; y <= s + 4 + (3 - Math.abs(x)); y++) {
                    level.setBlock(new BlockPos(x, y, z),
                            Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        // Roof with an overhang to ±4, rising to a ridge at x = 0.
        for (int x = -4; x <= 4; x++) {
            for (int z = -7; z <= 0; z++) {
                // One block above the gable top at each x: the ridge is at s + 8, s + 5 at |x| =
                // 3, and the eave at s + 4 for |x| = 4.
                BlockPos pos = new BlockPos(x, s + 4 + (4 - Math.abs(x)), z);
                BlockState state = x == 0
                        ? Blocks.SPRUCE_PLANKS.defaultBlockState()
                        : Blocks.SPRUCE_STAIRS.defaultBlockState()
                                .setValue(StairBlock.FACING, x < 0 ? Direction.EAST : Direction.WEST);
                level.setBlock(pos, state, Block.UPDATE_CLIENTS);
            }
        }
        // The window in the south wall is panes; they need the neighbor shape updated after being
        // set directly into the world.
        for (int x = -1; x <= 1; x++) {
            for (int y = s + 2; y <= s + 3; y++) {
                level.setBlock(new BlockPos(x, y, 0),
                        Blocks.GLASS_PANE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        // Same two-pass rule: all three panes per row exist before any shape is recomputed.
        for (int x = -1; x <= 1; x++) {
            for (int y = s + 2; y <= s + 3; y++) {
                BlockPos pos = new BlockPos(x, y, 0);
                level.setBlock(pos, Block.updateFromNeighbourShapes(level.getBlockState(pos), level, pos),
                        Block.UPDATE_CLIENTS);
            }
        }
        // A glass block in the gable above the window.
        level.setBlock(new BlockPos(0, s + 6, 0), Blocks.GLASS.defaultBlockState(), Block.UPDATE_CLIENTS);
        // Interior: bookshelves with lanterns at the back wall and a lantern on the floor.
        for (int x = -2; x <= 2; x++) {
            for (int y = s + 1; y <= s + 2; y++) {
                level.setBlock(new BlockPos(x, y, -5),
                        Blocks.BOOKSHELF.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        level.setBlock(new BlockPos(-2, s + 3, -5), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(2, s + 3, -5), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(0, s + 1, -2), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(4, s + 1, 2), Blocks.OAK_FENCE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(4, s + 2, 2), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        // Grass and flowers around the cottage.
        Random random = new Random(4);
        Block[] plants = {Blocks.SHORT_GRASS, Blocks.SHORT_GRASS, Blocks.SHORT_GRASS,
                Blocks.POPPY, Blocks.DANDELION, Blocks.CORNFLOWER, Blocks.AZURE_BLUET};
        for (int i = 0; i < 70; i++) {
            // x -8..8, z -2..9. There is no air or grass check, so a later plant can replace an
            // earlier one.
            int x = random.nextInt(17) - 8;
            int z = random.nextInt(12) - 2;
            if (z <= 0 && x >= -4 && x <= 4) continue; // Not in the cottage.
            if (x == 4 && z == 2) continue; // Not on the fence post.
            level.setBlock(new BlockPos(x, s + 1, z),
                    plants[random.nextInt(plants.length)].defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // The player starts flying in front of the cottage; the camera is set per shot.
        ServerPlayer player = server.getPlayerList().getPlayers().getFirst();
        player.getAbilities().flying = true;
        player.onUpdateAbilities();
        player.teleportTo(0.5, s + 1.4, 9.0);
    }

    /**
     * The test house: 13×8 walls with four kinds of glass in the south wall, a flat roof and
     * lanterns inside.
     */
    private static void buildHouse(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // Same surface rule as in buildScene.
        int s = level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0) - 1;
        surface = s;
        log("surface y " + s);
        // x -6..6 by z -7..0 is 13 by 8. The flat roof at s + 5 spans the whole footprint.
        for (int x = -6; x <= 6; x++) {
            for (int z = -7; z <= 0; z++) {
                boolean wall = x == -6 || x == 6 || z == -7 || z == 0;
                level.setBlock(new BlockPos(x, s, z),
                        Blocks.SPRUCE_PLANKS.defaultBlockState(), Block.UPDATE_CLIENTS);
                for (int y = s + 1; y <= s + 4; y++) {
                    BlockState state = Blocks.AIR.defaultBlockState();
                    if (wall) {
                        // Oak log corners and columns between the windows of the south wall.
                        boolean column = (x == -6 || x == 6) && (z == -7 || z == 0)
                                || (z == 0 && (x == -3 || x == 0 || x == 3));
                        state = column
                                ? Blocks.OAK_LOG.defaultBlockState()
                                : Blocks.OAK_PLANKS.defaultBlockState();
                    }
                    level.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_CLIENTS);
                }
                // Flat roof.
                level.setBlock(new BlockPos(x, s + 5, z),
                        Blocks.SPRUCE_PLANKS.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        // Four windows side by side: glass, panes, light blue stained glass and tinted glass.
        for (int y = s + 2; y <= s + 3; y++) {
            for (int x : new int[] {-5, -4}) {
                level.setBlock(new BlockPos(x, y, 0),
                        Blocks.GLASS.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            for (int x : new int[] {-2, -1}) {
                level.setBlock(new BlockPos(x, y, 0),
                        Blocks.GLASS_PANE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            for (int x : new int[] {1, 2}) {
                level.setBlock(new BlockPos(x, y, 0),
                        Blocks.STAINED_GLASS.pick(DyeColor.LIGHT_BLUE).defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            for (int x : new int[] {4, 5}) {
                level.setBlock(new BlockPos(x, y, 0),
                        Blocks.TINTED_GLASS.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        // The panes need the neighboring shape recomputed, or they stay separate posts.
        for (int y = s + 2; y <= s + 3; y++) {
            for (int x : new int[] {-2, -1}) {
                BlockPos pos = new BlockPos(x, y, 0);
                level.setBlock(pos, Block.updateFromNeighbourShapes(level.getBlockState(pos), level, pos),
                        Block.UPDATE_CLIENTS);
            }
        }
        // Three lanterns inside along the back wall.
        level.setBlock(new BlockPos(-5, s + 1, -6), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(5, s + 1, -6), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(0, s + 1, -6), Blocks.LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        // The player starts flying in front of the south wall.
        ServerPlayer player = server.getPlayerList().getPlayers().getFirst();
        player.getAbilities().flying = true;
        player.onUpdateAbilities();
        player.teleportTo(0.5, s + 1.4, 9.0);
    }

    /**
     * Three slab canopies of different depths in front of the south wall, over the windows, at
     * roof height.
     */
    private static void buildCanopies(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // Same Y as the flat roof. This must run after buildHouse has set surface.
        int y = surface + 5;
        // The ranges overlap only at x = -3 and x = 0, where the later canopy reaches further out.
        // Depth over each window: glass (x -5, -4) 1, panes (-2, -1) 2, stained glass (1, 2) 3,
        // and tinted glass (4, 5) none.
        int[][] canopies = {{-6, -3, 1}, {-3, 0, 2}, {0, 3, 3}}; // {x1, x2, depth}
        for (int[] c : canopies) {
            for (int x = c[0]; x <= c[1]; x++) {
                for (int z = 1; z <= c[2]; z++) {
                    level.setBlock(new BlockPos(x, y, z),
                            Blocks.SPRUCE_SLAB.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /**
     * Teleports to the given eye point (eye height above the surface) on the server, waits, stops
     * the client player's motion, sets the view to yaw/pitch and takes a frame.
     */
    private static void shotAt(String name, double x, double eyeY, double z, float yaw, float pitch) {
        // Absolute coordinates (empty relative set). Feet Y is chosen so the eye lands at surface
        // + eyeY.
        server(server -> {
            ServerPlayer player = server.getPlayerList().getPlayers().getFirst();
            player.teleportTo(server.overworld(), x, surface + eyeY - player.getEyeHeight(),
                    z, Set.of(), yaw, pitch, true);
        });
        wait(30);
        // Motion and rotation are set again on the client before the frame, so nothing left over
        // turns or moves the view.
        run(() -> {
            Minecraft mc = Minecraft.getInstance();
            mc.player.setDeltaMovement(Vec3.ZERO);
            mc.player.setYRot(yaw);
            mc.player.setXRot(pitch);
        });
        wait(10);
        // A whole shotAt spans 62 ticks (about 3.1 s) and grabs on its 51st tick. Times logged
        // after several shots are therefore later than the waits alone add up to.
        shot(name);
    }

    /** Turns the view from the eye point toward a world point and takes a frame. */
    private static void shotLookingAt(String name, double x, double eyeY, double z, double tx, double ty, double tz) {
        double dx = tx - x;
        double dy = ty - eyeY;
        double dz = tz - z;
        // Yaw 0 faces +z and grows toward -x, hence atan2(-dx, dz); a negative pitch looks up. ty
        // is above the surface like eyeY, so both points share one frame. Example: eye (0, 3, 0)
        // and target (0, 4, 1) give yaw 0 and pitch -45. The cover_day view from (-6.5, 2.6, 6.5)
        // to (0.5, 3.0, 1.0) gives yaw about -128.2 and pitch about -2.6.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        shotAt(name, x, eyeY, z, yaw, pitch);
    }

    /** Logs the camera parameters and captures a frame. */
    private static void shot(String name) {
        run(() -> {
            Minecraft mc = Minecraft.getInstance();
            Camera camera = mc.gameRenderer.mainCamera();
            Vec3 p = camera.position();
            // One line per frame: the name, camera x, y and z, yaw, pitch, FOV, and window width
            // and height. Locale.ROOT keeps the decimals dot-separated.
            log(String.format(Locale.ROOT,
                    "cam %s %.5f %.5f %.5f %.4f %.4f %d %d %d", name,
                    p.x, p.y, p.z, camera.yRot(), camera.xRot(),
                    mc.options.fov().get(), mc.getWindow().getWidth(), mc.getWindow().getHeight()));
            Screenshot.grab(mc.gameDirectory, "autotest_" + name + ".png",
                    mc.gameRenderer.mainRenderTarget(), 1, msg -> log("screenshot " + msg.getString()));
        });
        wait(10);
    }

    /** Logs with the {@code [AUTOTEST]} marker. */
    private static void log(String message) {
        WeatherGlass.LOG.info("[AUTOTEST] {}", message);
    }

    private static void command(String command) {
        run(() -> {
            log("/" + command);
            Minecraft.getInstance().player.connection.sendCommand(command);
        });
        wait(5); // Wait till the server replies
    }

    /** Runs an action on the integrated server thread; failures are logged. */
    private static void server(Consumer<MinecraftServer> action) {
        run(() -> {
            MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
            // The action runs later on the server thread, and this client step returns at once.
            // Its exceptions are caught here because the try in tick only covers the client side.
            // The wait(5) after it is a pause, not a join, so steps that need what the action
            // builds, such as surface, wait longer.
            server.execute(() -> {
                try {
                    action.accept(server);
                } catch (Throwable t) {
                    WeatherGlass.LOG.error("[AUTOTEST] Server step failed", t);
                }
            });
        });
        wait(5);
    }

    private static void wait(int ticks) {
        // A null action makes a pure pause of ticks + 1 ticks, counting the tick that takes it
        // from the queue.
        STEPS.add(new Step(ticks, null));
    }

    private static void run(Runnable action) {
        // No wait, so the next step runs on the following tick.
        STEPS.add(new Step(0, action));
    }

    /** A flat world: bedrock, stone, dirt and grass on top. */
    private static WorldDimensions flatPlains(HolderLookup.Provider registries) {
        WorldDimensions normal = WorldPresets.createNormalWorldDimensions(registries);
        var biomes = registries.lookupOrThrow(Registries.BIOME);
        String scenario = System.getProperty("weatherglass.autotest.scenario", "");
        // Snowy scenarios get snowy plains, the others plains.
        ResourceKey<Biome> biome = scenario.equals("snow") || scenario.equals("coversnow")
                || scenario.equals("breath") || scenario.equals("promobreath") ? Biomes.SNOWY_PLAINS : Biomes.PLAINS;
        FlatLevelGeneratorSettings flat = new FlatLevelGeneratorSettings(
                Optional.empty(), biomes.getOrThrow(biome), List.of());
        // Layers go from the bottom up: 1 + 60 + 3 + 1 = 65 blocks, with grass on top.
        flat.getLayersInfo().add(new FlatLayerInfo(1, Blocks.BEDROCK));
        flat.getLayersInfo().add(new FlatLayerInfo(60, Blocks.STONE));
        flat.getLayersInfo().add(new FlatLayerInfo(3, Blocks.DIRT));
        flat.getLayersInfo().add(new FlatLayerInfo(1, Blocks.GRASS_BLOCK));
        // Needed after editing the layer list so the generator uses the new layers.
        flat.updateLayers();
        return normal.replaceOverworldGenerator(registries, new FlatLevelSource(flat));
    }

    /** Called every client tick; opens the test world, then runs one step at a time. */
    public static void tick(Minecraft mc) {
        if (!active) return;
        if (!worldOpened) {
            // The first-launch screens are skipped to reach the title screen.
            if (mc.gui.screen() instanceof AccessibilityOnboardingScreen
                    || mc.gui.screen() instanceof LanguageSelectScreen) {
                log("Skipping the first launch screen");
                // Marks onboarding as done so the screen does not come back, then goes straight to
                // the title screen; the next tick checks again.
                mc.options.onboardingAccessibilityFinished();
                mc.gui.setScreen(new TitleScreen());
                return;
            }
            if (!(mc.gui.screen() instanceof TitleScreen)) return;
            // The title screen must be up for more than 40 ticks (about 2 s) before the world is
            // created. The counter is never reset.
            if (++titleTicks <= 40) return;
            // Set before the world is created, so creation happens only once. From here on only
            // the step queue runs.
            worldOpened = true;
            // The name is also passed as the level id below. Dots instead of colons keep it valid
            // as a folder name.
            String name = "Weather Glass test "
                    + new SimpleDateFormat("MM-dd HH.mm").format(new Date());
            log("Creating new world " + name);
            LevelSettings settings = new LevelSettings(name, GameType.CREATIVE,
                    LevelSettings.DifficultySettings.DEFAULT, true, WorldDataConfiguration.DEFAULT);
            // A fixed seed, no structures and no bonus chest; the terrain comes from flatPlains.
            mc.createWorldOpenFlows().createFreshLevel(
                    name, settings, new WorldOptions(20261010L, false, false),
                    WeatherGlassAutoTest::flatPlains, mc.gui.screen());
            return;
        }
        // Steps are held until the world and the client player exist, so the first wait in start
        // counts from the loaded world, not from launch. Once the queue is empty nothing more
        // happens; the last queued step stops the game.
        if (mc.level == null || mc.player == null || STEPS.isEmpty()) return;
        // A pause screen would cover the frames.
        if (mc.gui.screen() instanceof PauseScreen) {
            mc.gui.setScreen(null);
        }
        // Checked after the pause screen is closed, so a pause screen is also closed during long
        // waits.
        if (wait > 0) {
            wait--;
            return;
        }
        // Never null, because the isEmpty check above returns first. A step runs on the tick it is
        // taken from the queue and then idles for its waitTicks. So wait(n) spans n + 1 ticks and
        // run(...) takes one tick; at 20 ticks per second, wait(600) is about 30 s.
        Step step = STEPS.poll();
        if (step.action() != null) {
            try {
                step.action().run();
            } catch (Throwable t) {
                // A failing step must not stop the test.
                WeatherGlass.LOG.error("[AUTOTEST] Step failed", t);
            }
        }
        // Set even when the action threw, so a failed step does not shift the timing of the steps
        // after it.
        wait = step.waitTicks();
    }

    /**
     * waitTicks is how long to idle after this step; action is null for a pure wait.
     */
    private record Step(int waitTicks, Runnable action) {}
}
