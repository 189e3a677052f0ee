// Stand-in for the Paper API (org.bukkit.Particle): only the members VortexPrisonCore calls.
package org.bukkit;

public enum Particle {
    EXPLOSION, FLAME, LAVA
}
