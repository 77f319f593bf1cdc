/* Stand-in for Minecraft's Component: text, plain or looked up in the language files. */
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

@FunctionalInterface
public interface Component {
    String getString();

    static Component translatable(String key) {
        return () -> Language.getInstance().getOrDefault(key);
    }

    static Component literal(String text) {
        return () -> text;
    }
}
