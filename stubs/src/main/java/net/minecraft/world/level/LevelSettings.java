/* Stand-in for Minecraft's LevelSettings: only what Weather Glass calls. */
package net.minecraft.world.level;

public record LevelSettings(String levelName, GameType gameType, DifficultySettings difficulty, boolean allowCommands,
                            WorldDataConfiguration dataConfiguration) {
    public static final class DifficultySettings {
        public static final DifficultySettings DEFAULT = new DifficultySettings();
    }
}
