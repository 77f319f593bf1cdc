/* Stand-in for Minecraft's QuadCollection: quads by the side they are culled with, and the unculled ones. */
package net.minecraft.client.resources.model.geometry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.Transparency;

import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

public class QuadCollection {
    private final List<BakedQuad> unculled;
    private final Map<Direction, List<BakedQuad>> culled;

    private QuadCollection(List<BakedQuad> unculled, Map<Direction, List<BakedQuad>> culled) {
        this.unculled = unculled;
        this.culled = culled;
    }

    public List<BakedQuad> getQuads(@Nullable Direction side) {
        return side == null ? unculled : culled.getOrDefault(side, List.of());
    }

    /** 1 (translucent) when any quad is translucent. */
    public int materialFlags() {
        List<BakedQuad> all = new ArrayList<>(unculled);
        culled.values().forEach(all::addAll);
        return all.stream().anyMatch(q -> q.materialInfo().transparency() == Transparency.TRANSLUCENT) ? 1 : 0;
    }

    public static class Builder {
        private final List<BakedQuad> unculled = new ArrayList<>();
        private final Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);

        public void addUnculledFace(BakedQuad quad) {
            unculled.add(quad);
        }

        public void addCulledFace(Direction side, BakedQuad quad) {
            culled.computeIfAbsent(side, s -> new ArrayList<>()).add(quad);
        }

        public QuadCollection build() {
            return new QuadCollection(List.copyOf(unculled), new EnumMap<>(culled));
        }
    }
}
