/*
 * Holds the bombs built from the keys under Bombs in the bombs config, and answers lookups by id
 * or by the id tag stored on an item. The set is static, so the component instance and the static
 * getBombs view share it. The constructor fills the set, and reload, called through the reload
 * hook, replaces it with a fresh set built the same way.
 */
package net.zenvanor.vortexprisoncore.modules.bomb;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.bomb.Bomb;
import net.zenvanor.vortexprisoncore.api.bomb.BombsManager;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.core.hooks.internal.ReloadHook;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterReloadHook;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

@Component(registerSubclasses = BombsManager.class)
@RegisterReloadHook
public class BombsManagerImpl implements BombsManager, ReloadHook {

    private static Set<Bomb> bombs;

    public BombsManagerImpl() {
         bombs = new HashSet<>();

         Config.getBombsConfig().getConfigurationSection("Bombs").getKeys(false).forEach(bombId -> {
              bombs.add(new BombImpl(bombId));
         });
    }

    public void reload() {
        // A new set is assigned rather than the old one cleared, so a view taken from getBombs
        // before the reload keeps showing the old bombs.
        bombs = new HashSet<>();

        Config.getBombsConfig().getConfigurationSection("Bombs").getKeys(false).forEach(bombId -> {
            bombs.add(new BombImpl(bombId));
        });
    }

    public static Set<Bomb> getBombs() {
        return Collections.unmodifiableSet(bombs);
    }

    @Override
    public Bomb getBomb(String id) {
        // Linear scan by exact, case-sensitive id; returns null when none matches.
        return bombs.stream().filter(bomb -> bomb.getId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public boolean isBomb(ItemStack itemStack) {
        // Only checks that the key is present. The stored id may name a bomb that is no longer
        // configured, in which case of returns null.
        return itemStack.getItemMeta().getPersistentDataContainer().has(VortexPrisonCore.BOMB_KEY);
    }

    public ItemStack getBombItemStack(String id) {
        return getBomb(id).getItem();
    }

    @Override
    public Bomb of(ItemStack itemStack) {
        String id = itemStack.getItemMeta().getPersistentDataContainer().get(VortexPrisonCore.BOMB_KEY, PersistentDataType.STRING);
        return getBomb(id);
    }

    @Override
    public NamespacedKey getBombNamespacedKey() {
        return VortexPrisonCore.BOMB_KEY;
    }

    @Override
    public Bomb createBomb(String id) {
        // Builds a fresh BombImpl from the config without adding it to the managed set.
        return new BombImpl(id);
    }

    @Override
    public void onReload() {
        reload();
    }

}
