/* Stand-in for Mojang's Transparency. */
package com.mojang.blaze3d.platform;

public enum Transparency {
    TRANSLUCENT
}
