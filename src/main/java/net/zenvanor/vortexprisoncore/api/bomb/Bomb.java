/*
 * Declares a bomb type: id, explosion radius, fuse time, sound and particle names, and its item.
 */
package net.zenvanor.vortexprisoncore.api.bomb;

import org.bukkit.inventory.ItemStack;

public interface Bomb {
    String getId();
    int getExplosionRadius();
    int getFuseTime();
    String getDropSound();
    String getExplosionSound();
    String getExplosionParticle();

    ItemStack getItem();
}
