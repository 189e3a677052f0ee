// Stand-in for the Paper API (org.bukkit.inventory.meta.Damageable): only the members VortexPrisonCore calls.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    int getDamage();

    void setDamage(int damage);
}
