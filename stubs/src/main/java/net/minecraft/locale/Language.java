/* Stand-in for Minecraft's Language: the English texts of every assets/<ns>/lang/en_us.json on the class path. */
package net.minecraft.locale;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.server.packs.resources.ResourceManager;

public final class Language {
    private static Language instance;

    private final Map<String, String> texts = new HashMap<>();

    /**
     * Reads only en_us files, unlike Minecraft, whose instance follows the selected language.
     */
    private Language() {
        for (Path file : ResourceManager.list(
                Pattern.compile("assets/[^/]+/lang/en_us\\.json")).values()) {
            try (Reader reader = Files.newBufferedReader(file)) {
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                    texts.putIfAbsent(entry.getKey(), entry.getValue().getAsString());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    /** The text of a key, or the key itself when no file has it. */
    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }
}
