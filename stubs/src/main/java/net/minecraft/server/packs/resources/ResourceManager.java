/* Stand-in for Minecraft's resource manager: finds the files under assets/ on the class path (directories and
   jars), the first one on the path winning. */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class ResourceManager {
    private ResourceManager() {
    }

    /** The files under assets/ whose path (from the class path root) matches, by their match. */
    public static Map<Matcher, Path> list(Pattern pattern) {
        Map<String, Matcher> seen = new LinkedHashMap<>();
        Map<Matcher, Path> found = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources("assets");
            for (URL url : Collections.list(roots)) {
                Path assets = path(url);
                try (Stream<Path> files = Files.walk(assets)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String name = assets.getParent().relativize(file).toString().replace('\\', '/');
                        Matcher matcher = pattern.matcher(name);
                        if (matcher.matches() && seen.putIfAbsent(name, matcher) == null) {
                            found.put(matcher, file);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    /** The path of a class path resource, in a directory or inside a jar. */
    public static Path path(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    // opened before
                }
            }
            return Path.of(uri);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
