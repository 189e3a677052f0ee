// Stand-in for the Paper API (org.bukkit.Sound): only the members VortexPrisonCore calls.
package org.bukkit;

public enum Sound {
    BLOCK_AMETHYST_BLOCK_PLACE, ENTITY_GENERIC_EXPLODE
}
