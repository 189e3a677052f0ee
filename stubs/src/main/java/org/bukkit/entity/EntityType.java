// Stand-in for the Paper API (org.bukkit.entity.EntityType): only the members VortexPrisonCore calls.
package org.bukkit.entity;

public enum EntityType {
    TNT
}
